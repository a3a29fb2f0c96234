/*
 * Collects a name and mobile number, prefilled from the stored user when one exists. On the next
 * button it checks login, runtime permissions and input format, then starts the FastPay module and
 * posts a product registration form signed with MD5. methodRequiresTwoPermission gates everything
 * on permissions, and EasyPermissions reruns it after a grant through the request code. onSubmit
 * builds the signed form, and ApplyDataCallBack handles the reply. Location and region strings are
 * read from the Address shared preferences.
 */
package com.vellatra.mj.majia3.ui.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.model.User;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.builder.PostFormBuilder;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.RegularUtils;
import com.vellatra.mj.majia3.views.MobileText;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import me.andpay.ma.fastpay.sdk.FastPaySdkConfig;
import me.andpay.ma.fastpay.sdk.FastPaySdkManager;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class HeFuActivity extends AppCompatActivity {

    private UserInfo userInfo;
    private MobileText mobileText;
    private EditText etName;
    /**
     * Replaced in onCreate by the pid intent extra, which is null when the extra is absent.
     */
    private String pId = "95";
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_he_fu);
        // On Lollipop and later the layout extends under a white status bar; from M the
        // light-status-bar flag makes its icons dark, and the combined flags drop LAYOUT_STABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            getWindow().getDecorView().setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        sp = getSharedPreferences("Address", Context.MODE_PRIVATE);

        mobileText = (MobileText) findViewById(R.id.etHE_mobile);
        etName = (EditText) findViewById(R.id.etHE_name);

        pId = getIntent().getStringExtra("pid");

        userInfo = new UserInfo(HeFuActivity.this);
        // The form is prefilled only when a stored user exists.
        if (userInfo.hasData()) {
            User user = userInfo.getUser();
            etName.setText(user.getName());
            mobileText.setText(user.getMobile());
        }

        // The SDK is initialised with debug off before any call to startFastPayModule.
        FastPaySdkConfig config = new FastPaySdkConfig();
        config.setDebug(false);
        FastPaySdkManager.init(config);

        /**
         * 下一步
         */
        findViewById(R.id.flHE_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // UserInfo is rebuilt on each tap, so a login completed after onCreate is seen.
                userInfo = new UserInfo(HeFuActivity.this);

                //判断是否登陆
                if (userInfo.hasData()) {
                    methodRequiresTwoPermission();
                } else {
                    startActivity(new Intent(HeFuActivity.this, LoginActivity.class));
                }
            }
        });
        findViewById(R.id.ivHeFu_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mobileText.setOnPinEnteredListener(new MobileText.OnPinEnteredListener() {

            @Override
            public void onPinEntered(CharSequence str) {
            }
        });
    }

    private static final int RC_CAMERA_AND_LOCATION = 13952;

    @AfterPermissionGranted(RC_CAMERA_AND_LOCATION)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void methodRequiresTwoPermission() {
        // Every listed permission must be held before validation runs; otherwise they are
        // requested with the app name as the rationale.
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Have permission, do the thing!
            if (RegularUtils.isUsername(etName.getText().toString())) {
                //姓名正确
                if (RegularUtils.isMobileExact(mobileText.getText().toString())) {
                    // Parameters for the FastPay module: the mobile number, env set to prd, and
                    // coordinates only when a stored longitude exists.
                    Map<String, Object> parameters;
                    parameters = new HashMap<>();
                    parameters.put("mobileNo", mobileText.getText().toString());
                    parameters.put("env", "prd");
                    // A single space is the sentinel for a missing longitude; when a value exists
                    // both coordinates are read, each with its own fallback.
                    if (!sp.getString("Address_longitude", " ").equals(" ")) {
                        parameters.put("longitude", sp.getString("Address_longitude", "31.23788"));
                        parameters.put("latitude", sp.getString("Address_latitude", "121.409117"));
                    }
                    // The module is started and the registration request sent in the same pass,
                    // without waiting for the module's result.
                    FastPaySdkManager.startFastPayModule(this, parameters);

                    onSubmit();

                } else {
                    Toast.makeText(HeFuActivity.this, "请输入正确手机号", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(HeFuActivity.this, "请输入正确的姓名,取值范围为a-z,A-Z,0-9,\"_\",汉字，不能以\"_\"结尾,用户名必须是2-20位", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this,
                    getString(R.string.app_name),
                    RC_CAMERA_AND_LOCATION, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards results to EasyPermissions, which calls back the annotated method when all
        // permissions for the request code are granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    private void onSubmit() {
        String userName = etName.getText().toString();
        String mobile = mobileText.getText().toString();
        // getUser is reached only after hasData passed in the click handler.
        String uId = userInfo.getUser().getId();
        // Province and city fall back to empty strings when the preferences have none.
        String province = sp.getString("Address_AdminArea", "");
        String city = sp.getString("Address_Locality", "");

        String action = "ProductReg";
        String age = "18";
        String device = "Android";
        String sdcp = "1822";

        //签名：md5(固定参数 + 城市 + 设备 + 手机号 + 姓名 + pId + 省份 + 用户id + 密钥)
        String s = sdcp + city + "2" + device + "2482" + mobile + userName + pId + province + uId + "22" + "YOUR_SIGN_KEY";
        // The signature is the MD5 of the fixed parts, city, device, mobile, name, pId, province
        // and user id in exactly this order; changing any value or the order yields a different
        // signature.
        String sign = MD5.stringToMD5(s);

        // LinkedHashMap keeps insertion order, so the form fields are sent in the order listed.
        Map<String, String> hashmap = new LinkedHashMap<>();
        hashmap.put("age", age);
        hashmap.put("city", city);
        hashmap.put("dateLimit", "2");
        hashmap.put("device", device);
        hashmap.put("income", "2");
        hashmap.put("loan", "48");
        hashmap.put("mobile", mobile);
        hashmap.put("name", userName);
        hashmap.put("pId", pId);
        hashmap.put("province", province);
        hashmap.put("uId", uId);
        hashmap.put("useFor", "2");
        hashmap.put("action", action);
        hashmap.put("loaned", "2");
        hashmap.put("card", "2");
        hashmap.put("career", "2");
        hashmap.put("workDate", "2");
        hashmap.put("sign", sign);

        // The request is tagged with this activity, and JSONCallBack parses the reply as JSON
        // before onResponse.
        PostFormBuilder post = OkHttpUtils.post();
        post.url("https://app.loanapi.example/api/GetProduct.aspx?")
                .tag(this)
                .params(hashmap)
                .build()
                .execute(new ApplyDataCallBack());
    }

    private class ApplyDataCallBack extends JSONCallBack {

        @Override
        public void onError(Call call, Exception e, int id) {
            // Network failures only show a short message; nothing on screen changes.
            LogTest.showShort("网络异常");
        }

        @Override
        public void onResponse(JSONObject response, int id) {
            try {
                // Only a ret of "1" is logged and other replies are ignored; a reply without ret
                // throws JSONException, which is printed.
                if (response.getString("ret").equals("1")) {
                    LogTest.d(response.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


}
