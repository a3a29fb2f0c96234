/*
 * Drives a phone-and-password login screen. Two text watchers enable the login button only for
 * plausible input, and the click handler checks the number, toggles password visibility or opens
 * other screens. A valid login goes through onLogin, which posts a signed UserLogin request. On
 * success, getData posts a UserInfo request, and saveBitmap loads the returned portrait with
 * Glide, stores the user through UserInfo and tells the host to finish. The host activity, held as
 * mListener between onAttach and onDetach, shows and dismisses loading. Every request is tagged
 * with this fragment so onDestroy can cancel it.
 */
package com.vellatra.mj.majia3.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.vellatra.mj.majia3.Constants;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.model.User;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.utils.Des2;
import com.vellatra.mj.majia3.utils.LogTest;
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

/**
 * The host activity must implement OnLoginListener; this instance is also the click listener for
 * the six clickable views wired in initView.
 */
public class LoginFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and reset to null in onDetach; the network and Glide callbacks below
     * dereference it.
     */
    private OnLoginListener mListener;

    private Intent intent;
    private Button btnLogin, btnCode;
    private User user;
    private UserInfo userInfo;
    /**
     * Request body shared by onLogin and getData; each call replaces it with a new LinkedHashMap,
     * which keeps the keys in insertion order.
     */
    private Map<String, String> params;
    private TextView tvForget, tvRegister;
    private EditText etMobile, etPassword;
    private ImageView ivPassword, ivBack;
    private String url, userId;
    /**
     * True while the password is treated as masked; each tap on ivPassword flips it and swaps the
     * eye icon.
     */
    private boolean isShow = true;

    public LoginFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        initView(view);
        return view;
    }

    private void initView(View view) {
        ivPassword = (ImageView) view.findViewById(R.id.ivLogin_password);
        ivBack = (ImageView) view.findViewById(R.id.ivLogin_back);
        etMobile = (EditText) view.findViewById(R.id.etLogin_mobile);
        etPassword = (EditText) view.findViewById(R.id.etLogin_password);
        btnLogin = (Button) view.findViewById(R.id.btnLogin);
        btnCode = (Button) view.findViewById(R.id.btnLogin_1);
        tvForget = (TextView) view.findViewById(R.id.tvLogin_forget);
        tvRegister = (TextView) view.findViewById(R.id.tvLogin_register);

        // setFlags replaces every paint flag, so anti-aliasing is switched back on after
        // underlining each link.
        tvForget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvForget.getPaint().setAntiAlias(true);
        tvRegister.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvRegister.getPaint().setAntiAlias(true);

        url = "https://app.example/api/GetInfo.aspx?";
        // Device identifier sent as userId and folded into the login signature.
        userId = Constants.getAndroidId(getActivity());
        // Above Lollipop the vector eye icon is set here; otherwise ivPassword keeps the image the
        // layout gave it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.svg_eye, null);
            ivPassword.setImageDrawable(drawable);
        }


        etPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Login is enabled only when the password has at least 6 characters and the mobile
                // at least 11. For example, 11 digits with a 5-character password stays disabled.
                // The mobile watcher applies the same rule, so editing either field updates the
                // button.
                if (editable.length() < 6 || etMobile.length() <= 10) {
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.setEnabled(true);
                }
            }
        });


        etMobile.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Same rule as the password watcher, evaluated when the mobile text changes.
                if (etPassword.length() < 6 || (editable.length() <= 10)) {
                    btnLogin.setEnabled(false);
                } else {
                    btnLogin.setEnabled(true);
                }
            }
        });

        ivPassword.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvRegister.setOnClickListener(this);
        tvForget.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        btnCode.setOnClickListener(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // Whole-string match: an optional leading 0, then 13, 14, 15, 17 or 18, then
                // exactly nine digits. So 13812345678 passes, while 12812345678 or a 10-digit
                // number fails.
                Pattern p = Pattern.compile("0?(13|14|15|18|17)[0-9]{" + 9 + "}");
                Matcher m = p.matcher(etMobile.getText().toString());
                if (!m.matches()) {
                    Toast.makeText(getActivity(), "请输入正确手机号码", Toast.LENGTH_SHORT).show();
                } else if (etPassword.length() <= 5) {
                    ToastUtil.showInfo(getActivity(), "请输入不得小于6位数的密码");
                } else {
                    onLogin();// 登陆等操作
                }
                break;
            case R.id.btnLogin_1:
                Log.d("Fragment", "onClick: ");
                // Asks the host to switch to the code-based login view.
                mListener.showCodeLogin();
                break;
            case R.id.ivLogin_back:
                getActivity().finish();
                break;
            case R.id.ivLogin_password:
                // From Lollipop the icon change is animated with vector drawables; below it,
                // static mipmap icons are swapped. Both branches apply the same input-type changes
                // and flip isShow.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (isShow) {
                        Drawable drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.svg_animated_eye2eyeclose, null);
                        ivPassword.setImageDrawable(drawable);
                        beginAnimation(drawable);

                        // Shows the password as plain text, then moves the caret back to the end,
                        // because changing the input type can reset the selection.
                        etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        Editable etable = etPassword.getText();
                        Selection.setSelection(etable, etable.length());
                        isShow = false;
                    } else {
                        Drawable drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.svg_animated_eyeclose2eye, null);
                        ivPassword.setImageDrawable(drawable);
                        beginAnimation(drawable);
                        isShow = true;

                        // Masks the text again, combining the password variation with the text
                        // class, and keeps the caret at the end.
                        etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
                                | InputType.TYPE_CLASS_TEXT);
                        Editable etable = etPassword.getText();
                        Selection.setSelection(etable, etable.length());
                    }

                } else {
                    if (isShow) {
                        Drawable drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.mipmap.icon_eyeclose, null);
                        ivPassword.setImageDrawable(drawable);

                        etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        Editable etable = etPassword.getText();
                        Selection.setSelection(etable, etable.length());
                        isShow = false;
                    } else {
                        Drawable drawable = ResourcesCompat.getDrawable(getActivity().getResources(), R.mipmap.icon_eye, null);
                        ivPassword.setImageDrawable(drawable);
                        isShow = true;

                        etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                        Editable etable = etPassword.getText();
                        Selection.setSelection(etable, etable.length());
                    }
                }

                break;
            case R.id.tvLogin_forget:
                intent = new Intent(getActivity(), ForgetActivity.class);
                startActivity(intent);
                break;
            case R.id.tvLogin_register:
                intent = new Intent(getActivity(), RegisterActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Starts the animation only when the drawable implements Animatable and returns true; a null
     * or static drawable returns false and nothing runs.
     */
    private boolean beginAnimation(Drawable drawable) {
        if (drawable == null || !(drawable instanceof Animatable)) {
            return false;
        }
        Animatable animatable = (Animatable) drawable;
        animatable.start();
        return true;

    }

    /**
     * 登陆操作
     */
    private void onLogin() {

        // 发送网络登陆请求
        final String mobile = etMobile.getText().toString();
        // Only the mobile is final, because the response callback passes it on to getData.
        String password = etPassword.getText().toString();

        params = new LinkedHashMap<>();
        try {
            // The password is replaced by its Des2-encrypted form. The sign digest covers the
            // device name, mobile, encrypted password, userId and salt, joined in that order.
            password = Des2.encrypt(password, "YOUR_DES_KEY");
            String sign = MD5.stringToMD5("Android" + mobile + password + userId + "YOUR_SIGN_SALT");

            params.put("mobile", mobile);
            params.put("password", password);
            params.put("userId", userId);
            params.put("sign", sign);
            params.put("device", "Android");
            params.put("action", "UserLogin");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tagging with this fragment lets onDestroy cancel the request.
        OkHttpUtils.post().url(url).params(params).tag(this).build().execute(new JSONCallBack() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Loading is shown before the request is sent. An error or a ret other than 1
                // calls onDismiss; on success it stays up through getData and saveBitmap.
                mListener.showLoading();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                mListener.onDismiss();
                LogTest.showShort("网络出错");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                try {
                    String code = response.getString("ret");

                    // A ret of "1" chains the profile request; any other value clears the password
                    // field and shows the server's msg.
                    if (code.equals("1")) {
                        getData(mobile);
                    } else {
                        etPassword.setText("");
                        mListener.onDismiss();
                        LogTest.showShort(response.getString("msg"));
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

    /**
     * 获取个人信息
     *
     */
    private void getData(String mobile) {
        String action = "UserInfo";
        // The profile request is signed with the mobile and the salt only.
        String sign = MD5.stringToMD5(mobile + "YOUR_SIGN_SALT");
        LogTest.d(mobile);
        params = new LinkedHashMap<>();
        try {
            // Each value goes through URLDecoder with UTF-8 before being put in the map.
            params.put("mobile", URLDecoder.decode(mobile, "UTF-8"));
            params.put("sign", URLDecoder.decode(sign, "UTF-8"));
            params.put("action", URLDecoder.decode(action, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post().url("https://app.example/api/GetInfo.aspx?").params(params).tag(this)
                .build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                mListener.onDismiss();
                LogTest.showShort("网络出错");
            }

            @Override
            public void onResponse(JSONObject response, int id) {

                try {
                    String code = response.getString("ret");
                    if (code.equals("1")) {
                        // userInfo must be assigned before saveBitmap, because its Glide callback
                        // reads it.
                        userInfo = new UserInfo(getActivity());
                        // The nested userInfo JSON string is mapped onto a User by NetworkUtil.
                        user = NetworkUtil.getObjFromJson(response.optString("userInfo"), User.class);

                        saveBitmap(user);

                    } else {
                        mListener.onDismiss();
                        LogTest.showShort(response.getString("msg"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

    }

    /**
     * Loads user.getPic() as a Bitmap and sets it as the portrait. It then updates the stored
     * record if one exists or saves a new one, and finally dismisses loading and tells the host
     * login is finished.
     */
    private void saveBitmap(final User user) {
        Glide.with(getActivity())
                .load(user.getPic())
                .asBitmap()
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        user.setPortrait(bitmap);

                        if (userInfo.hasData()) {
                            userInfo.updateData(user);
                        } else {
                            userInfo.saveData(user);
                        }
                        mListener.onDismiss();
                        mListener.onFinish();
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {//头像加载失败 用默认头像
                        // A failed download reuses the success path with the bundled default
                        // portrait, so the user is still stored and the host still finishes.
                        onResourceReady(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_default_portrait), null);
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending login or profile request, since both were tagged with this fragment.
        OkHttpUtils.getInstance().cancelTag(this); // 取消标记为tag的请求
    }
}
