/*
 * Runs a three-step password reset against one server endpoint: send an SMS code to the typed
 * mobile number, check that code, then submit a new password. Every step goes through onGetInfo.
 * It builds a form whose action and MD5 sign depend on the field index. The shared response
 * handler moves the screen forward by reading index and setting the flags isCode and isCodeTrue.
 * onClick sets index before each call, and those flags decide what the main button does next. A
 * TimeCount countdown locks the code button for three minutes after each send.
 */
package com.vellatra.mj.majia3.ui.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatra.mj.majia3.Constants;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.utils.Des2;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.SimulateDialog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnForget, btnCode;
    private LinearLayout lyMobile, lyPassword;
    private EditText etMobile, etCode;
    private EditText etPassword, etAgain;

    /**
     * Selects the request onGetInfo builds: 1 sends a code, 2 checks it, 3 submits the new
     * password. The response callback reads this field when the reply arrives, so its branch
     * follows whatever value onClick set last.
     */
    private int index = 1;
    /**
     * isCode becomes true after any reply with ret "1". isCodeTrue becomes true only after a
     * successful code check, which also swaps the mobile layout for the password layout. Nothing
     * in this class sets either flag back to false.
     */
    private boolean isCode = false, isCodeTrue = false;
    private Map<String, String> params;

    private SimulateDialog dialog;
    private String url, userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget);

        init();
    }

    private void init() {
        ImageView ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        TextView tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        lyPassword = (LinearLayout) findViewById(R.id.lyForget_password);
        lyMobile = (LinearLayout) findViewById(R.id.lyForget_mobile);
        btnForget = (Button) findViewById(R.id.btnForget);
        btnCode = (Button) findViewById(R.id.btnForget_code);
        etMobile = (EditText) findViewById(R.id.etForget_mobile);
        etCode = (EditText) findViewById(R.id.etForget_code);
        etPassword = (EditText) findViewById(R.id.etForget_password);
        etAgain = (EditText) findViewById(R.id.etForget_again);

        url = "https://api.example/api/GetInfo.aspx?";
        // The device's Android ID is sent as userId with the send-code request and is mixed into
        // that request's sign.
        userId = Constants.getAndroidId(this);
        tvTitle.setText("忘记密码");
        ivBack.setOnClickListener(this);
        btnForget.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code button is enabled only while the number matches. Editing the number
                // during a countdown can re-enable it, but the next tick, at most a second later,
                // disables it again.
                if (isMatches()) {
                    btnCode.setEnabled(true);
                } else {
                    btnCode.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.btnForget_code:
                //获取验证码
                index = 1;
                if (!isMatches()) {
                    LogTest.showShort("请输入正确电话号码");
                } else {
                    onGetInfo();
                    // The three-minute lock starts as soon as the request is queued, whatever the
                    // server later answers.
                    new TimeCount(180000, 1000).start();//构造CountDownTimer对象
                }
                break;
            case R.id.btnForget:
                // With no code requested yet, only the toast appears. isCodeTrue can only be true
                // once isCode is, and the isCode branch below is skipped, so nothing is sent.
                if (!isCode) {
                    LogTest.showShort("请先获取验证码");
                } else if (!isMatches()) {
                    LogTest.showShort("请输入正确电话号码");
                    break;
                }
                //修改密码
                if (isCodeTrue) {
                    if (etPassword.length() <= 5) {
                        LogTest.showShort("请输入最少6位数的密码");
                    } else if (etAgain.length() <= 5) {
                        LogTest.showShort("请再次输入最少6位数的密码");
                    } else if (!etAgain.getText().toString().equals(etPassword.getText().toString())) {
                        LogTest.showShort("俩次密码不一致");
                    } else {
                        index = 3;
                        onGetInfo();
                    }
                } else if (isCode) {
                    index = 2;
                    onGetInfo();
                }
                break;
        }
    }

    /**
     * 验证电话号码是否匹配
     */
    private boolean isMatches() {
        String mobile = etMobile.getText().toString();
        // Accepts 11 digits starting with 13, 14, 15, 17 or 18, with an optional leading 0. For
        // example, 13812345678 and 013812345678 match, while 12812345678 does not.
        Pattern p = Pattern.compile("0?(13|14|15|18|17)[0-9]{9}");
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    // 发送网络请求
    private void onGetInfo() {
        String mobile = etMobile.getText().toString();
        String code = etCode.getText().toString();
        String sign = "", password = "", passwordAgain = "";
        // Both password fields are encrypted on every call, although only step 3 sends them. If
        // encryption throws, the values stay empty strings and the request still goes out.
        try {
            password = Des2.encrypt(etPassword.getText().toString(), "YOUR_DES_KEY");
            passwordAgain = Des2.encrypt(etAgain.getText().toString(), "YOUR_DES_KEY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (index) {
            case 1:
                // The sign is the MD5 of mobile, the fixed sname text, userId and the salt, joined
                // in that order. The server can only verify it if the order and values match the
                // params sent.
                sign = MD5.stringToMD5(mobile + "验证码" + userId + "YOUR_SIGN_SALT");//加密验证
                params = new LinkedHashMap<>();
                params.put("mobile", mobile);
                params.put("sname", "验证码");
                params.put("userId", userId);
                params.put("sign", sign);
                params.put("action", "SendCode");
                break;
            case 2:
                // For the code check, the sign covers code then mobile then salt; userId is not
                // included here.
                sign = MD5.stringToMD5(code + mobile + "YOUR_SIGN_SALT");//加密验证
                params = new LinkedHashMap<>();
                params.put("mobile", mobile);
                params.put("code", code);
                params.put("sign", sign);
                params.put("action", "ValidCode");
                break;
            case 3:
                // The sign uses the encrypted password strings, the same ones put in params, not
                // the typed text.
                sign = MD5.stringToMD5(code + mobile + password + passwordAgain + "YOUR_SIGN_SALT");//加密验证
                params = new LinkedHashMap<>();
                params.put("mobile", mobile);
                params.put("password", password);
                params.put("passwordAgain", passwordAgain);
                params.put("code", code);
                params.put("sign", sign);
                params.put("action", "ForgetPassword");
                break;
        }
        // The tag ties this request to the activity, so onDestroy can cancel it.
        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogTest.showShort("网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        try {
                            // Only ret "1" counts as success. Any other value just shows the
                            // server's msg and changes no state. A reply without "ret" or "msg"
                            // throws a JSONException, which is only printed, so no toast appears.
                            if (object.getString("ret").equals("1")) {
                                isCode = true;
                                LogTest.showShort(object.getString("msg"));
                                switch (index) {
                                    case 1:
                                        isCode = true;
                                        break;
                                    case 2:
                                        // A confirmed code hides the mobile/code inputs, shows the
                                        // two password inputs and relabels the button as submit.
                                        // From then on, onClick takes the isCodeTrue branch.
                                        lyMobile.setVisibility(View.GONE);
                                        lyPassword.setVisibility(View.VISIBLE);
                                        btnForget.setText("提交");
                                        isCodeTrue = true;
                                        break;
                                    case 3:
                                        // A successful reset closes the screen.
                                        finish();
                                        break;
                                }
                            } else {
                                LogTest.showShort(object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The dialog is created on first use and reused afterwards. onAfter
                        // dismisses it and relies on this method having created it first.
                        if (dialog == null) {
                            dialog = new SimulateDialog(ForgetActivity.this);
                        }
                        dialog.showLoading();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Counts down on the code button: each tick disables it and shows the remaining seconds, and
     * the finish re-enables it with a retry label.
     */
    class TimeCount extends CountDownTimer {
        TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            btnCode.setText("重新获取");
            btnCode.setEnabled(true);
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onTick(long millisUntilFinished) {
            btnCode.setEnabled(false);
            // Integer division drops the fraction, so 179600 ms left shows as "179秒".
            btnCode.setText((millisUntilFinished / 1000) + "秒");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity so their callbacks are not run against a
        // destroyed screen.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
