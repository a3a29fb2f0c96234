/*
 * Collects a name, phone number and ID card number, checks them, and once location, storage,
 * camera, phone-state and contacts permissions are all held, hands a JSON profile to
 * KeplerAgent.startILoan. When that flow completes, getData(1) posts the form and the stored
 * location to the server, saves a registered flag and the phone in the "Address" preferences, then
 * calls getData(2) to fetch the saved profile. On a later launch with the flag set, onCreate
 * prefills the phone and calls getData(2), whose reply fills the form and, while isfirst is still
 * true, starts the permission check and the hand-off again without a tap. The iLoan field carries
 * the fetched profile into initData, which prefers its location over the locally stored one.
 */
package com.vellatra.mj.majia3.ui.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quanora.kepler.api.KeplerAgent;
import com.quanora.kepler.api.KeplerCallback;
import com.umeng.analytics.AnalyticsConfig;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.ILoan;
import com.vellatra.mj.majia3.model.ILoan2;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.RegularUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 收集用户信息，并将信息传递给第三方（接口对接）
 */
public class ILoanActivity extends AppCompatActivity implements View.OnClickListener {

    private static final int RC_LOCATION_CONTACTS_PERM = 1224;
    private ImageView ivBack;
    private ImageView ivApply;
    private EditText etName;
    private EditText etMobile;
    private EditText etCard;

    /**
     * "Address" preferences: read for location values in initData and getData(1), and holding the
     * registered flag and phone number written after a successful getData(1).
     */
    private SharedPreferences sp;

    private String titleBarColor;
    private String buttonColor;
    private String lat;//纬度
    private String lng;//经度
    private String proName;//产品名称
    private String newChannelId;
    private String city;
    private String mobile;
    private String address;
    private String custName;
    private String id;
    /**
     * 第三方环境参数
     */
    private String ssENV = "prd";
    /**
     * Both environment values are sent inside the JSON profile as ssEnv and pafEnv.
     */
    private String pafENV = "prd";


    /**
     * Built by initData; enterKepler does nothing while it is still null.
     */
    private String jsonILoan;
    //定义ILoan对象
    private ILoan iLoan;

    /**
     * Starts true and is cleared by the first getData(1), so only a fetch made before any
     * registration upload in this screen's life relaunches the hand-off automatically.
     */
    private boolean isfirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iloan);
        init();

        // Assigned after init and before the check below, since getData and initData read it.
        sp = getSharedPreferences("Address", Context.MODE_PRIVATE);
        //用于判断是否注册过

        if (sp.getBoolean("isILoan_register", false)) {
            //从本地读取手机号
            etMobile.setText(sp.getString("isILoan_mobile", ""));
            //从服务器去赋值
            getData(2);
        }
    }

    //初始化布局
    private void init() {
        //绑定控件
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        ivApply = (ImageView) findViewById(R.id.ivILoan_apply);
        etName = (EditText) findViewById(R.id.etILoan_name);
        etMobile = (EditText) findViewById(R.id.etILoan_mobile);
        etCard = (EditText) findViewById(R.id.etILoan_card);

        //设置点击事件
        ivApply.setOnClickListener(this);
        ivBack.setOnClickListener(this);
    }

    /**
     * Builds jsonILoan from the current form fields and a location. Must run after sp is assigned,
     * which onCreate does before any path reaches here.
     */
    private void initData() {

        newChannelId = "your_channel_id";
        //绑定经纬度，没有服务器数据时使用本地保存的位置
        if (iLoan == null) {
            iLoan = new ILoan();
        }
        // Each of lat, lng, city and address takes the fetched profile's value when it is
        // non-null, otherwise the stored preference, otherwise a fixed default; with neither a
        // fetched nor a stored latitude, lat becomes "30.000000".
        if (iLoan.getLat() == null) {
            lat = sp.getString("Address_latitude", "30.000000");

        } else {
            lat = iLoan.getLat();

        }
        if (iLoan.getLng() == null) {
            lng = sp.getString("Address_longitude", "120.000000");
        } else {
            lng = iLoan.getLng();

        }
        if (iLoan.getCity() == null) {
            city = sp.getString("Address_Locality", "上海市");
        } else {
            city = iLoan.getCity();
        }
        if (iLoan.getAddress() == null) {
            // The address joins sub-locality and thoroughfare with no separator, and each part
            // falls back to its own default separately.
            address = sp.getString("Address_SubLocality", "示例区") + sp.getString("Address_Thoroughfare", "示例路");
        } else {
            address = iLoan.getAddress();
        }

        mobile = etMobile.getText().toString();
        custName = etName.getText().toString();
        id = etCard.getText().toString();
        titleBarColor = "#f85103";
        proName = "i贷";
        buttonColor = "#ec4e04";

        // This local ILoan2 shadows the field of the same name; only it is serialized, and the
        // field keeps the fetched profile.
        ILoan2 iLoan = new ILoan2();
        iLoan.setLat(lat);
        iLoan.setLng(lng);
        iLoan.setCity(city);
        iLoan.setAddress(address);
        iLoan.setProName(proName);
        iLoan.setTitleBarColor(titleBarColor);
        iLoan.setButtonColor(buttonColor);
        iLoan.setChannelId(newChannelId);
        iLoan.setId(id);
        iLoan.setName(custName);
        iLoan.setMobile(mobile);
        // The channel uid is the channel configured for the analytics library in this app.
        iLoan.setChannelUid(AnalyticsConfig.getChannel(ILoanActivity.this));
        iLoan.setSsEnv(ssENV);
        iLoan.setPafEnv(pafENV);

        jsonILoan = new Gson().toJson(iLoan);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On an OK result for request 1021 the permission check and hand-off are tried again.
        if (requestCode == 1021 && resultCode == RESULT_OK) {
            locationAndContactsTask();
        }
    }

    //进入第三方的方法
    private void enterKepler() {
        // Skipped when initData has not yet built the JSON.
        if (jsonILoan != null) {
            KeplerAgent.startILoan(this,
                    jsonILoan,
                    new KeplerCallback() {
                        @Override
                        public void onCompleted(Bundle bundle) {
                            // Completion starts the registration upload, which on success chains
                            // into the profile fetch.
                            getData(1);
                        }

                        @Override
                        public void onExit(Bundle bundle) {
                        }

                        @Override
                        public void onFailure(int code, Bundle bundle) {
                            // Shows the "msg" value that the failure bundle carries.
                            String msg = bundle.getString("msg");
                            Toast.makeText(ILoanActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    @AfterPermissionGranted(RC_LOCATION_CONTACTS_PERM)
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void locationAndContactsTask() {
        // hasPermissions is false if any one of these seven is missing, so a partial grant leads
        // to another request rather than the hand-off.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // initData runs first so the JSON reflects the form and location as they are at this
            // moment.
            initData();
            enterKepler();
        } else {
            // If the user grants everything in the dialog, EasyPermissions calls this method again
            // through the annotation and the first branch runs.
            EasyPermissions.requestPermissions(this, "需要一些权限",
                    RC_LOCATION_CONTACTS_PERM, perms);
        }
    }

    @Override
    public void
    onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result is what lets EasyPermissions invoke the @AfterPermissionGranted
        // method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //传递用户信息到服务器，并将本地化注册成功标识
    public void getData(final int index) {
        //获取界面输入的信息
        final String mobile = etMobile.getText().toString();
        String userCard = etCard.getText().toString();
        String name = etName.getText().toString();

        //根据不同值，进行不同操作
        String sign, url;
        Map<String, String> map = new LinkedHashMap<>();

        switch (index) {
            case 1:
                // Location here comes only from preferences with empty defaults, unlike initData,
                // which prefers fetched values and uses fixed defaults.
                String locality = sp.getString("Address_Locality", "");
                String latitude = sp.getString("Address_latitude", "");
                String longitude = sp.getString("Address_longitude", "");
                String address = sp.getString("Address_SubLocality", "") + sp.getString("Address_Thoroughfare", "");

                // Values are concatenated in exactly this order before the salt; changing the
                // order or any value changes the hash.
                sign = MD5.stringToMD5(address + locality + latitude + longitude + mobile + name + userCard + "YOUR_SIGN_SALT");

                map.put("address", address);
                map.put("city", locality);
                map.put("lat", latitude);
                map.put("lng", longitude);
                map.put("mobile", mobile);
                map.put("name", name);
                map.put("userCard", userCard);
                map.put("sign", sign);
                map.put("action", "UserAddInfo");
                // Cleared when the upload is sent, so the fetch chained after it fills the form
                // without relaunching the hand-off.
                isfirst = false;

                break;
            case 2:
                // The fetch signs only the phone number plus the salt.
                sign = MD5.stringToMD5(mobile + "YOUR_SIGN_SALT");
                map.put("mobile", mobile);
                map.put("sign", sign);
                map.put("action", "GetUserInfo");

                break;
        }

        url = "https://act.server.example/iLoanApp/m/ajax.aspx";

        OkHttpUtils.post()
                .url(url)
                .tag(this)
                .params(map)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogTest.showShort(R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            // A missing "ret" throws and lands in the catch below; any value other
                            // than "1" shows the server's msg instead.
                            String ret = response.getString("ret");
                            if (ret.equals("1")) {
                                Gson gson = new Gson();
                                switch (index) {
                                    //注册成功，保存到本地，再从服务器获取用户信息
                                    case 1:
                                        SharedPreferences.Editor edit = sp.edit();
                                        edit.putBoolean("isILoan_register", true);
                                        edit.putString("isILoan_mobile", mobile);
                                        edit.apply();
                                        // Chains a fetch so the iLoan field and the form reflect
                                        // the profile just saved.
                                        getData(2);
                                        break;
                                    case 2:
                                        // optString yields "" when userInfo is absent; Gson then
                                        // returns null and the form is left as it is.
                                        iLoan = gson.fromJson(response.optString("userInfo"), ILoan.class);
                                        if (iLoan == null) {
                                            break;
                                        }
                                        //刷新
                                        etName.setText(iLoan.getName());
                                        etCard.setText(iLoan.getUserCard());
                                        etMobile.setText(iLoan.getMobile());
                                        //自动跳转
                                        if (isfirst) {
                                            // Reached with isfirst still true when the fetch came
                                            // from onCreate for a registered user, so the hand-off
                                            // starts without pressing apply.
                                            locationAndContactsTask();
                                        }
                                        break;
                                }
                            } else {
                                String msg = response.getString("msg");
                                Toast.makeText(ILoanActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            // JSON errors are only printed; the user sees no message.
                            e.printStackTrace();
                        }

                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;

            // The card must pass the 18-digit or 15-digit check first, then the name must pass
            // isChz and be 2 to 20 characters long; for example a valid card with a one-character
            // name shows the name message and requests nothing.
            case R.id.ivILoan_apply:
                //判断身份证号码是否合法

                if (RegularUtils.isIDCard18(etCard.getText().toString()) || RegularUtils.isIDCard15(etCard.getText().toString())) {

                    if (RegularUtils.isChz(etName.getText().toString()) && (etName.getText().length() >= 2) && (etName.getText().length() <= 20)) {

                        locationAndContactsTask();
                    } else {
                        Toast.makeText(this, "请输入中文名字", Toast.LENGTH_SHORT).show();
                    }

                } else {

                    Toast.makeText(this, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                }

                break;

            default:
                break;
        }


    }


}
