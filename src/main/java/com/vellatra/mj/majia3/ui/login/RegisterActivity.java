/*
 * Runs a registration screen. Text watchers enable the code button once the mobile number matches
 * the pattern. The code button asks the server for a verification code and starts a 180-second
 * countdown, and the register button checks every field before posting a signed registration. A
 * successful registration chains updateData, getData and saveBitmap, each started only from the
 * previous request's success callback, and ends with a broadcast and a delayed app exit. The
 * isCode flag ties these together: the code response sets it, the countdown clears it, and
 * registration requires it.
 */
package com.vellatra.mj.majia3.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.vellatra.mj.majia3.Constants;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.model.User;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.okhttp.callback.StringCallback;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.utils.Des2;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.NetworkUtil;
import com.vellatra.mj.majia3.utils.SimulateDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack;
    private TextView tvTitle;
    private EditText etName, etMobile, etCode, etPassword, etAgain;
    private Button btnCode, btnRegister;
    private CheckBox checkBox, cbPinAn;
    private TextView tvProtocol, tvPinAn, tvLogin;
    @SuppressWarnings("all")
    private Intent intent;
    @SuppressWarnings("all")
    private Map<String, String> params;
    /**
     * Set once in init; key is appended last to every signature string, so init must run before
     * any request is built.
     */
    private String userId, url, key;
    /**
     * True only after the server answered ret "1" to a code request and before the countdown
     * finishes; it gates both re-enabling the code button and sending the registration.
     */
    private boolean isCode = false;
    @SuppressWarnings("all")
    private UserInfo userInfo;
    @SuppressWarnings("all")
    private User user;

    /**
     * Created lazily in onRegister's onBefore and reused on later attempts; failures anywhere in
     * the registration chain dismiss it, and so does runnable at the end.
     */
    private SimulateDialog dialog;
    private Handler handler = new Handler();
    /**
     * Posted 100 ms after saveBitmap broadcasts the new user; it closes the loading dialog and
     * asks the app to exit, which ends the registration flow.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (dialog != null)
                dialog.dismiss();
            MyApp.getInstance().exit();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Registering with the application object lets exit() in runnable close this activity
        // along with the others it tracks.
        MyApp.getInstance().addActivity(this);
        init();
    }

    private void init() {
        ivBack = findViewById(R.id.ivHeader_Back);
        tvTitle = findViewById(R.id.tvHeader_Title);
        etName = findViewById(R.id.etRegister_name);
        etMobile = findViewById(R.id.etRegister_mobile);
        etCode = findViewById(R.id.etRegister_code);
        etPassword = findViewById(R.id.etRegister_password);
        etAgain = findViewById(R.id.etRegister_again);
        btnCode = findViewById(R.id.btnRegister_code);
        btnRegister = findViewById(R.id.btnRegister);
        checkBox = findViewById(R.id.cbRegister);
        cbPinAn = findViewById(R.id.cbRegister_pa);
        tvProtocol = findViewById(R.id.tvRegister_protocol);
        tvPinAn = findViewById(R.id.tvRegister_pa);
        tvLogin = findViewById(R.id.tvRegister_Login);

        // Java string concatenation turns a null channel into the text "null", so an id such as
        // "abc" with no channel gives "abc—null_" followed by the app name.
        userId = Constants.getAndroidId(this) + "—" + getChannel(this) + "_" + getResources().getString(R.string.app_name);
        url = "https://app.api-host.example/api/GetInfo.aspx?";
        key = "SIGN_KEY_PLACEHOLDER";

        tvTitle.setText("注册");

        ivBack.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        tvPinAn.setOnClickListener(this);
        tvLogin.setOnClickListener(this);

        // All five fields share one watcher, but only the mobile text affects what it decides.
        etMobile.addTextChangedListener(watcher);
        etAgain.addTextChangedListener(watcher);
        etName.addTextChangedListener(watcher);
        etPassword.addTextChangedListener(watcher);
        etCode.addTextChangedListener(watcher);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The code button is enabled only for a matching number while no code is active;
            // during the countdown onTick disables it again every second anyway.
            if (isMatches()) {
                if (!isCode)
                    btnCode.setEnabled(true);
            } else
                btnCode.setEnabled(false);
        }
    };

    /**
     * Enables the register button only when every rule holds, e.g. name "Li" (2 chars), a valid
     * number, a non-empty code and both passwords "123456" (6 chars, equal).
     */
    private void setRegisterEnabled() {
        if (isMatches() && etAgain.getText().toString().equals(etPassword.getText().toString()) &&
                etCode.length() > 0 && etName.length() >= 2 && etAgain.length() >= 6 && etPassword.length() >= 6)
            btnRegister.setEnabled(true);
        else
            btnRegister.setEnabled(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.btnRegister_code:
                if (!isMatches()) {
                    etMobile.setError("请输入正确电话号码");
                    break;
                }
                // The countdown starts right after the request is sent, whatever the server
                // answers, so a failed send still locks the button for 180000 ms.
                onGetCode();
                new TimeCount(1000 * 180, 1000).start();
                break;
            // Checks run in order and stop at the first failure, so only one error is shown per
            // tap.
            case R.id.btnRegister:
                if (etName.length() == 0) {
                    etName.setError("姓名不得为空");
                    break;
                }
                // length() counts UTF-16 chars, so a two-character Chinese name counts as 2 and
                // passes.
                if (etName.length() < 2 || etName.length() > 20) {
                    etName.setError("请输入2 ~ 20 大小之间的中英文");
                    break;
                }
                if (!isMatches()) {
                    etMobile.setError("请输入正确电话号码");
                    break;
                }
                // A length of 5 or less fails, so at least 6 characters are required.
                if (etPassword.length() <= 5) {
                    etPassword.setError("请输入最少6位数的密码");
                    break;
                }
                if (etAgain.length() <= 5) {
                    etAgain.setError("请确认您的密码");
                    break;
                }

                if (etCode.length() <= 0) {
                    etCode.setError("请填写验证码");
                    break;
                }
                // A typed code alone is not enough: the server must have confirmed sending one,
                // and the 180 seconds must not have run out.
                if (!isCode) {
                    LogTest.showShort("验证码过期");
                    break;
                }
                if (!etAgain.getText().toString().equals(etPassword.getText().toString())) {
                    LogTest.showShort("俩次输入的密码不一致");
                    break;
                }
                onRegister();
                break;
            case R.id.tvRegister_protocol:
                intent = new Intent(this, WebActivity.class);
                // Only the protocol page passes the "type" extra.
                intent.putExtra("url", "file:///android_asset/yaqi.html");
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.tvRegister_pa:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", "file:///android_asset/pinan.html");
                startActivity(intent);
                break;
            case R.id.tvRegister_Login:
                finish();
                break;
        }
    }

    private boolean isMatches() {
        String mobile = etMobile.getText().toString();
        // Optional leading 0, one of the listed two-digit prefixes, then nine digits. Because
        // matches() needs the whole string, "13812345678" and "013812345678" pass, while
        // "12812345678" or a trailing space fails.
        String format = "0?(13|14|15|18|17|16|19)[0-9]{9}";
        Pattern pattern = Pattern.compile(format);
        Matcher matcher = pattern.matcher(mobile);
        return matcher.matches();
    }

    private void onGetCode() {
        String mobile = etMobile.getText().toString();
        String sname = "验证码";
        // Values are joined in alphabetical order of their parameter names (mobile, sname,
        // userId), and key comes last.
        String string = mobile + sname + userId + key;
        String sign = MD5.stringToMD5(string);
        params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("sname", sname);
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("action", "SendCode");
        OkHttpUtils.post().url(url).params(params).tag(this).build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogTest.showShort("网络出错");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                try {
                    // ret is compared as the string "1"; a missing field throws JSONException,
                    // which is only printed, and isCode keeps its old value.
                    if (response.getString("ret").equals("1")) {
                        LogTest.showShort(response.getString("msg"));
                        isCode = true;
                    } else {
                        LogTest.showShort(response.getString("msg"));
                        isCode = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onRegister() {
        String mobile = etMobile.getText().toString();
        String name = etName.getText().toString();
        String code = etCode.getText().toString();
        String password = etPassword.getText().toString();
        String device = "Android";

        // If encryption throws, pwd stays empty, and the empty string is both signed and sent.
        String pwd = "";
        try {
            pwd = Des2.encrypt(password, "YOUR_DES_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same signing rule as onGetCode: the values of code, device, mobile, name, password and
        // userId in alphabetical order of their names, then key.
        String string = code + device + mobile + name + pwd + userId + key;
        String sign = MD5.stringToMD5(string);
        params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("name", name);
        params.put("code", code);
        params.put("password", pwd);
        params.put("userId", userId);
        params.put("sign", sign);
        params.put("device", device);
        params.put("action", "RegUser");
        OkHttpUtils.post().url(url).tag(this).params(params).build().execute(new JSONCallBack() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                if (dialog == null) {
                    dialog = new SimulateDialog(RegisterActivity.this);
                }
                dialog.showLoading();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogTest.showShort("网络出错");
                if (dialog != null)
                    dialog.dismiss();
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                try {
                    // On success the dialog stays open while updateData continues the chain.
                    // commitPingAn runs alongside it, and its result is not used.
                    if (response.getString("ret").equals("1")) {
                        LogTest.showShort(response.getString("msg"));
                        updateData();
                        if (cbPinAn.isChecked()) {
                            commitPingAn();
                        }
                    } else {
                        LogTest.showShort(response.getString("msg"));
                        if (dialog != null)
                            dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void commitPingAn() {
        String mobile = etMobile.getText().toString();
        String name = etName.getText().toString();
        // The prefix plus the channel from the manifest, e.g. a null channel gives the prefix
        // followed by "null".
        String src = "贷呗_" + getChannel(this);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("sex", "男士");
        params.put("name", name);
        params.put("birth", "19820606");
        params.put("src", src);
        params.put("site", "app");
        params.put("action", "UserInfo");
        String urlPingAn = "https://hd.api-host.example/pingansx/m/Ajax.aspx?";
        // Both callbacks are empty, so this request's outcome never changes the screen or the
        // chain.
        OkHttpUtils.post().url(urlPingAn).params(params).tag(this).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {

            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }
        });
    }

    private void updateData() {
        String mobile = etMobile.getText().toString();
        String name = etName.getText().toString();
        final String city = MyApp.getInstance().city();
        String province = MyApp.getInstance().province();
        String pic = "";
        String gender = "男";
        // Alphabetical by parameter name again, but pic is left out of the signature even though
        // it is posted, and userId is not sent here.
        String string = city + gender + mobile + name + province + key;
        String sign = MD5.stringToMD5(string);
        final String ACTION = "ModifyInfo";
        Map<String, String> params = new LinkedHashMap<>();
        params.put("mobile", mobile);
        params.put("gender", gender);
        params.put("name", name);
        params.put("province", province);
        params.put("city", city);
        params.put("pic", pic);
        params.put("sign", sign);
        params.put("action", ACTION);
        String url = "https://app.api-host.example/api/GetInfo.aspx?";
        OkHttpUtils.post().url(url).params(params).tag(this).build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogTest.showShort("网络出错");
                if (dialog != null)
                    dialog.dismiss();
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                try {
                    if (response.getString("ret").equals("1")) {
                        // Only this success path moves on to fetching the stored profile; on any
                        // other ret the chain stops and the dialog closes.
                        getData(mobile);
                    } else {
                        LogTest.showShort(response.getString("msg"));
                        if (dialog != null)
                            dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }
        });
    }

    private void getData(final String mobile) {
        String action = "UserInfo";
        // The signature here is just the mobile followed by key.
        String sign = MD5.stringToMD5(mobile + key);
        final String URL = "https://app.api-host.example/api/GetInfo.aspx?";
        params = new LinkedHashMap<>();
        try {
            // Decoding leaves plain digits and letters unchanged, because it only alters "%"
            // sequences and "+", so a mobile such as "13812345678" is sent as typed.
            params.put("mobile", URLDecoder.decode(mobile, "UTF-8"));
            params.put("sign", URLDecoder.decode(sign, "UTF-8"));
            params.put("action", URLDecoder.decode(action, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post().url(URL).params(params).tag(this).build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogTest.showShort("网络出错");
                if (dialog != null)
                    dialog.dismiss();
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                try {
                    if (response.getString("ret").equals("1")) {
                        // userInfo is created here, before saveBitmap, whose Glide callback writes
                        // through it.
                        userInfo = new UserInfo(RegisterActivity.this);
                        user = NetworkUtil.getObjFromJson(response.optString("userInfo"), User.class);
                        saveBitmap(user);
                    } else {
                        LogTest.showShort(response.getString("msg"));
                        if (dialog != null)
                            dialog.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void saveBitmap(final User user) {
        // Glide loads the profile picture asynchronously as a Bitmap and calls back on success or
        // failure.
        Glide.with(this).load(user.getPic()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                user.setPortrait(resource);
                // Updates the stored record if one exists and saves a new one otherwise, so
                // repeated registrations don't add a second copy.
                if (userInfo.hasData()) {
                    userInfo.updateData(user);
                } else {
                    userInfo.saveData(user);
                }
                // The "Address" broadcast carries the mobile and the type "Register" for any
                // receiver listening for that action.
                Intent intent = new Intent("Address");
                intent.putExtra("mobile", user.getMobile());
                intent.putExtra("type", "Register");
                sendBroadcast(intent);
                handler.postDelayed(runnable, 100);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {//头像加载失败 用默认头像
                // Sends the bundled default portrait through the same success path, so storing,
                // broadcasting and the exit still happen when the picture fails to load.
                onResourceReady(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_default_portrait), null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no callback touches views or the
        // dialog after the screen is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    /**
     * Counts down the time a requested code stays usable, relabelling the code button each second
     * and releasing it when time runs out.
     */
    private class TimeCount extends CountDownTimer {

        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            btnCode.setEnabled(false);
            // Integer division drops the fraction, e.g. 179999 ms left shows "179秒".
            btnCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            // Expiry clears isCode, so registering shows the expired-code message until a new code
            // is confirmed.
            isCode = false;
            btnCode.setText("重新获取");
            btnCode.setEnabled(true);
        }
    }

    // 获取渠道号
    public String getChannel(Context context) {
        // Returns null for a null context, an unknown package, missing meta-data or a missing key.
        if (context == null)
            return null;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    // Reads the channel string from the application's manifest meta-data.
                    return appInfo.metaData.getString("UMENG_CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
