/*
 * Logs a user in with an SMS code and stores their profile on the device. The code button sends a
 * code request and starts a three-minute lock. The login button sends the code check. On success,
 * getData fetches the profile, and saveBitmap loads the portrait with Glide, stores the user
 * through UserInfo and asks the host to close. The host activity must implement OnLoginListener,
 * which shows and hides the loading dialog and switches to password login.
 */
package com.vellatra.mj.majia3.ui.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.sina.weibo.sdk.utils.LogUtil;
import com.vellatra.mj.majia3.Constants;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.model.User;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.NetworkUtil;
import com.vellatra.mj.majia3.utils.ToastUtil;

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

public class LoginCodeFragment extends Fragment implements View.OnClickListener {
    private ImageView ivBack;
    private Button btnPasswordLogin, btnCode, btnLogin;
    private EditText etMobile, etCode;
    private TextView tvRegister;

    /**
     * Set to true as soon as a code request is sent and back to false if the server rejects it. It
     * blocks the login request until a code has been asked for.
     */
    private boolean isCode = false;
    private Map<String, String> params;

    /**
     * This is the host activity, set in onAttach and cleared in onDetach. Callbacks that arrive
     * after detach would find it null.
     */
    private OnLoginListener mListener;
    private User user;//JSON解析类
    /**
     * Both are filled only when the profile request succeeds, and saveBitmap then uses them.
     */
    private UserInfo userInfo;//保存用户信息类


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_code, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        ivBack = (ImageView) view.findViewById(R.id.ivLogin_back);
        btnPasswordLogin = (Button) view.findViewById(R.id.btnLogin_2);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnCode = (Button) view.findViewById(R.id.btnLogin_code);
        etMobile = (EditText) view.findViewById(R.id.etLogin_mobile);
        etCode = (EditText) view.findViewById(R.id.etLogin_code);
        tvRegister = (TextView) view.findViewById(R.id.tvLogin_register);

        tvRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        tvRegister.getPaint().setAntiAlias(true);//抗锯齿

        btnLogin.setOnClickListener(this);
        btnCode.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnPasswordLogin.setOnClickListener(this);
        etMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The code button is enabled only for a valid number. Edits during a countdown can
                // re-enable it until the next tick disables it again.
                if (isMatches()) {
                    btnCode.setEnabled(true);
                } else {
                    btnCode.setEnabled(false);
                }
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Login is enabled when the number is valid and the code has at least 4
                // characters, for example "1234". This check runs only when the code text changes,
                // but onClick checks the number again.
                if (isMatches() && etCode.getText().length() >= 4) {
                    btnLogin.setEnabled(true);
                } else {
                    btnLogin.setEnabled(false);
                }
            }
        });
    }

    /**
     * 挂载
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnLoginListener; any other host makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnLoginListener) {
            mListener = (OnLoginListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * 验证电话号码是否匹配
     */
    private boolean isMatches() {
        String mobile = etMobile.getText().toString();
        Pattern p = Pattern.compile("0?(13|14|15|18|17)[0-9]{9}");
        Matcher m = p.matcher(mobile);
        return m.matches();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivLogin_back:
                getActivity().finish();
                break;
            case R.id.btnLogin_2:
                //更换登陆模式
                mListener.showPasswordLogin();
                break;
            case R.id.btnLogin_code:
                //获取验证码
                if (!isMatches()) {
                    ToastUtil.showInfo(getActivity(), "请输入正确电话号码");
                } else {
                    onGetInfo(1);
                    // The lock starts as soon as the request is queued, whatever the server
                    // answers.
                    new TimeCount(180000, 1000).start();//构造CountDownTimer对象
                }
                break;
            case R.id.btnLogin:
                if (!isCode) {
                    ToastUtil.showInfo(getActivity(), "请先获取验证码");
                } else if (!isMatches()) {
                    ToastUtil.showInfo(getActivity(), "请输入正确电话号码");
                } else {
                    // The code check runs only after a code was requested and the number still
                    // matches.
                    onGetInfo(2);
                }
                break;
            case R.id.tvLogin_register:
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
        }
    }

    /**
     * index is a final parameter captured by the callback, so each reply is handled for the step
     * that sent it. mobile is read once here and reused for the profile request.
     */
    private void onGetInfo(final int index) {
        String mobile = etMobile.getText().toString();
        String code = etCode.getText().toString();
        String android = Constants.getAndroidId(getActivity());
        String sign;
        if (index == 1) {
            // Marked before the reply arrives so the login button works right away. The failure
            // branch resets it for step 1.
            isCode = true;
            sign = MD5.stringToMD5(mobile + "验证码" + android + "YOUR_SIGN_SALT");//加密验证  手机号 + 短信公众号 + 设备Id(android) + 后缀
            params = new LinkedHashMap<>();
            params.put("mobile", mobile);
            params.put("sname", "验证码");
            params.put("userId", android);
            params.put("sign", sign);
            params.put("action", "SendCode");
        } else {
            // The login sign joins code, the literal "Android", mobile, the device ID and the salt
            // in that order, and these match the code, device, mobile and userId params.
            sign = MD5.stringToMD5(code + "Android" + mobile + android + "YOUR_SIGN_SALT");//加密验证 //验证码 + 系统（Android） + 手机号 + 设备Id（Android） + 后缀
            params = new LinkedHashMap<>();
            params.put("mobile", mobile);
            params.put("code", code);
            params.put("userId", android);
            params.put("device", "Android");
            params.put("sign", sign);
            params.put("action", "UserLoginByCode");
        }

        OkHttpUtils
                .post()
                .url("https://api.example/api/GetInfo.aspx?")
                .params(params)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showInfo(getActivity(), "网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        LogUtil.e("Data", object.toString());
                        try {
                            if (object.getString("ret").equals("1")) {
                                // A successful login goes straight on to fetch the profile with
                                // the number used for this request. A successful send only shows
                                // the server's message.
                                if (index != 1) {
                                    getData(mobile);
                                } else {
                                    ToastUtil.showInfo(getActivity(), object.getString("msg"));
                                    isCode = true;
                                }
                            } else {
                                if (index == 1) {
                                    isCode = false;
                                }
                                ToastUtil.showInfo(getActivity(), object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // Loading is shown and hidden through the host, so the host owns the
                        // dialog.
                        mListener.showLoading();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        mListener.onDismiss();
                    }
                });
    }

    //登录成功 获取用户信息
    private void getData(String mobile) {
        // The profile request's sign is the MD5 of mobile plus the salt.
        String sign = MD5.stringToMD5(mobile + "YOUR_SIGN_SALT");
        params = new LinkedHashMap<>();
        try {
            // URL-decoding leaves a digit-only number and the word "UserInfo" unchanged. UTF-8 is
            // always supported in Java, so the catch is not reached for that reason.
            params.put("mobile", URLDecoder.decode(mobile, "UTF-8"));
            params.put("sign", URLDecoder.decode(sign, "UTF-8"));
            params.put("action", URLDecoder.decode("UserInfo", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // This request overrides neither onBefore nor onAfter, so no loading dialog is shown while
        // the profile loads.
        OkHttpUtils
                .post()
                .url("https://api.example/api/GetInfo.aspx?")
                .params(params)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showInfo(getActivity(), "网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        try {
                            if (object.getString("ret").equals("1")) {
                                LogUtil.d("Login", object.toString());
                                userInfo = new UserInfo(getActivity());//获取用户表
                                // The "userInfo" field is read with optString, which returns an
                                // empty string when it is missing, and is then parsed into a User.
                                user = NetworkUtil.getObjFromJson(object.optString("userInfo"), User.class);
                                saveBitmap(user);
                            } else {
                                ToastUtil.showInfo(getActivity(), object.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this fragment so their callbacks do not run after it is
        // destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    //保存用户头像 数据 等待回调
    private void saveBitmap(final User user) {
        Glide.with(getActivity())
                .load(user.getPic())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        user.setPortrait(resource);//加载头像资源到BitMap 在对象中
                        // Updates the stored user when UserInfo already has data, and otherwise
                        // inserts it. The host is closed only after this save.
                        if (userInfo.hasData()) {
                            userInfo.updateData(user);
                        } else {
                            userInfo.saveData(user);
                        }
                        mListener.onFinish();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {//头像加载失败 用默认头像
                        // A failed portrait load feeds the bundled default portrait into
                        // onResourceReady, so the user is still saved and the screen still closes.
                        onResourceReady(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_default_portrait), null);
                    }
                });
    }

    //Timer Class
    private class TimeCount extends CountDownTimer {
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
            // Integer division shows whole seconds, so 59999 ms left shows as "59秒".
            btnCode.setText((millisUntilFinished / 1000) + "秒");
        }
    }
}
