/*
 * Shows the personal-profile tab. It has a header that reflects login state and a set of menu rows
 * that open other screens and log an analytics event; one row also copies an account name to the
 * clipboard. Each onResume checks MyApp's login flag. When logged in, it fills the header from the
 * locally stored UserInfo, then posts a signed request for fresh user data. A successful reply is
 * parsed into a User, its picture is loaded as a bitmap by Glide, and the result is written back
 * to UserInfo before the header is redrawn. The request is tagged so onDestroy can cancel it.
 */
package com.vellatra.mj.majia3.ui.personage;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.model.User;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.ui.MainActivity;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.ui.main.BankListActivity;
import com.vellatra.mj.majia3.ui.main.HelpActivity;
import com.vellatra.mj.majia3.ui.main.InsuranceActivity;
import com.vellatra.mj.majia3.ui.personage.setting.SettingActivity;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.NetworkUtil;
import com.vellatra.mj.majia3.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in initView as the click listener for every menu row, the settings and back icons and
 * the header block; onClick tells them apart by view id.
 */
public class PersonageFragment extends Fragment implements View.OnClickListener {

    private TextView tvName, tvMobile;
    private ImageView ivPortrait, ivBack, ivSetting;
    private LinearLayout lyInsure, lyStaging, lySchedule, lyWeChat, lyHelp, lyGJJ;
    private RelativeLayout rlPersonage;
    private Map<String, String> params;
    /**
     * Reused by whichever screen onClick starts, so it only ever holds the most recent Intent.
     */
    private Intent intent;
    /**
     * Rebuilt on each tap with a single "type" entry naming the tapped row; every row reports
     * under the same event id, so "type" is what separates them.
     */
    private Map<String, String> eventParams;
    /**
     * Recreated on every setView call and reused by saveBitmap to decide between update and first
     * save.
     */
    private UserInfo userInfo;
    /**
     * Set from storage in setView and replaced by the server reply in getData; getData reads its
     * mobile, so setView must run first on each resume.
     */
    private User user;

    public PersonageFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_personage, container, false);
        // Binds the views and listeners here because onResume, which runs after onCreateView,
        // already writes to tvName, tvMobile and ivPortrait.
        initView(view);
        return view;
    }

    private void initView(View v) {
        tvName = (TextView) v.findViewById(R.id.tvMy_name);
        tvMobile = (TextView) v.findViewById(R.id.tvMy_mobile);
        ivPortrait = (ImageView) v.findViewById(R.id.ivMy_portrait);
        ivBack = (ImageView) v.findViewById(R.id.ivMy_back);
        ivSetting = (ImageView) v.findViewById(R.id.ivMy_setting);
        lyInsure = (LinearLayout) v.findViewById(R.id.lyMy_insure);
        lyStaging = (LinearLayout) v.findViewById(R.id.lyMy_staging);
        lySchedule = (LinearLayout) v.findViewById(R.id.lyMy_schedule);
        lyWeChat = (LinearLayout) v.findViewById(R.id.lyMy_wechat);
        lyHelp = (LinearLayout) v.findViewById(R.id.lyMy_help);
        lyGJJ = (LinearLayout) v.findViewById(R.id.lyMy_gjj);
        rlPersonage = (RelativeLayout) v.findViewById(R.id.rlMy_personage);

        lyInsure.setOnClickListener(this);
        lyStaging.setOnClickListener(this);
        lySchedule.setOnClickListener(this);
        lyWeChat.setOnClickListener(this);
        lyHelp.setOnClickListener(this);
        lyGJJ.setOnClickListener(this);

        ivSetting.setOnClickListener(this);
        ivBack.setOnClickListener(this);

        rlPersonage.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlMy_personage://登录或我的资料

                // The header opens the profile-data screen for a logged-in user and the login
                // screen otherwise.
                if (MyApp.getInstance().isLogin()) {
                    intent = new Intent(getActivity(), DataActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.ivMy_setting:

                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.ivMy_back:
                ((MainActivity)getActivity()).showMain();
                break;

            case R.id.lyMy_insure://保险

                intent = new Intent(getActivity(), InsuranceActivity.class);

                eventParams = new HashMap<String, String>();
                eventParams.put("type", "保险");
                MobclickAgent.onEvent(getActivity(), "um_majia_my", eventParams);
                startActivity(intent);
                break;
            case R.id.lyMy_staging://分期计算器

                intent = new Intent(getActivity(), RateActivity.class);

                eventParams = new HashMap<String, String>();
                eventParams.put("type", "分期计算");
                MobclickAgent.onEvent(getActivity(), "um_majia_my", eventParams);
                startActivity(intent);
                break;
            case R.id.lyMy_schedule://卡片激活
                intent = new Intent(getActivity(), BankListActivity.class);
                intent.putExtra("flag", "BankActivation");

                eventParams = new HashMap<String, String>();
                eventParams.put("type", "卡片激活");
                MobclickAgent.onEvent(getActivity(), "um_majia_my", eventParams);
                startActivity(intent);
                break;
            case R.id.lyMy_wechat://微信公众号
                // Copies the account name and offers a Snackbar action that opens the app only
                // when its package is installed; otherwise only a toast is shown.
                if (ContactActivity.isInstalled(getActivity(),"com.tencent.mm")){
                    Clip();
                    Snackbar.make(lyWeChat,"微信公众号复制成功",Snackbar.LENGTH_SHORT)
                            .setAction("打开微信", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ContactActivity.openApp("com.tencent.mm",getActivity());
                                }
                            }).show();
                }else{
                    ToastUtil.showInfo(getActivity(),"微信未安装");
                }
                // Logged whether or not the app was installed, unlike the other rows, which log
                // just before starting their screen.
                eventParams = new HashMap<String, String>();
                eventParams.put("type", "通用计算器");
                MobclickAgent.onEvent(getActivity(), "um_majia_my", eventParams);
                break;
            case R.id.lyMy_help://使用帮助
                intent = new Intent(getActivity(), HelpActivity.class);

                eventParams = new HashMap<String, String>();
                eventParams.put("type", "使用帮助");
                MobclickAgent.onEvent(getActivity(), "um_majia_my", eventParams);

                startActivity(intent);
                break;
            case R.id.lyMy_gjj://公积金
                intent = new Intent(getActivity(), WebActivity.class);
                // WebActivity receives the page address and a "type" extra of 0.
                intent.putExtra("url", "http://act.appvendor.example/fund/m/Index.aspx?src=77");
                intent.putExtra("type", 0);

                eventParams = new HashMap<String, String>();
                eventParams.put("type", "公积金");
                MobclickAgent.onEvent(getActivity(), "um_majia_my", eventParams);

                startActivity(intent);
                break;
        }
    }

    /**
     * Puts a fixed plain-text account name on the system clipboard; the null check skips the copy
     * if the clipboard service is unavailable.
     */
    private void Clip() {
        ClipboardManager clp = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("simple text", "exampleaccount");
        if (clp != null) {
            clp.setPrimaryClip(clip);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from login, profile data or settings redraws the
        // header with the current state.
        if (MyApp.getInstance().isLogin()) {
            setView();
            getData();
        } else {
            setDefaultView();
        }
    }

    /**
     * The logged-out header hides the mobile row entirely instead of leaving it blank.
     */
    private void setDefaultView() {
        ivPortrait.setImageResource(R.mipmap.icon_default_portrait);
        tvName.setText("登录/注册");
        tvMobile.setVisibility(View.GONE);
    }

    private void setView() {
        userInfo = new UserInfo(getActivity());
        // With no stored data, the header keeps its previous contents and user keeps its previous
        // value.
        if (userInfo.hasData()) {
            user = userInfo.getUser();
            tvName.setText(user.getName());
            tvMobile.setVisibility(View.VISIBLE);
            tvMobile.setText("手机号: " + user.getMobile());
            ivPortrait.setImageBitmap(user.getPortrait());
        }
    }

    private void getData() {
        String mobile = user.getMobile();
        // The signature is the MD5 of the mobile number followed by a fixed string, sent alongside
        // the number itself.
        String sign = MD5.stringToMD5(mobile + "YOUR_SIGN_SALT");
        LogTest.d(mobile);
        // LinkedHashMap keeps the posted fields in insertion order: mobile, sign, action.
        params = new LinkedHashMap<>();
        try {
            params.put("mobile", URLDecoder.decode(mobile, "UTF-8"));
            params.put("sign", URLDecoder.decode(sign, "UTF-8"));
            params.put("action", URLDecoder.decode("UserInfo", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The "Personage" tag matches the cancelTag call in onDestroy, so a pending request is
        // dropped with the fragment.
        OkHttpUtils.post().url("https://app.appvendor.example/api/GetInfo.aspx?").params(params).tag("Personage")
                .build().execute(new JSONCallBack() {
            // Network errors are ignored; the header keeps the values loaded from storage by
            // setView.
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(JSONObject obj, int id) {
                try {
                    // A "ret" of "1" marks success; any other value shows the server's "msg" text
                    // instead.
                    if (obj.getString("ret").equals("1")) {
                        LogTest.d(obj.toString());
                        // The "userInfo" field carries a JSON string that is parsed into a new
                        // User, replacing the stored one.
                        user = NetworkUtil.getObjFromJson(obj.optString("userInfo"), User.class);

                        // Links the analytics session to the user's mobile number once the server
                        // confirms the profile.
                        MobclickAgent.onProfileSignIn(user.getMobile());
                        saveBitmap(user);

                    } else {
                        LogTest.showShort(obj.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Once Glide delivers the picture bitmap, it is attached to the user and stored. The record is
     * updated if one exists, or saved for the first time otherwise. setView then reloads the
     * header from storage, so what is shown is what was saved.
     */
    private void saveBitmap(final User user) {
        Glide.with(getActivity()).load(user.getPic()).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                user.setPortrait(resource);
                if (userInfo.hasData()) {
                    userInfo.updateData(user);
                } else {
                    userInfo.saveData(user);
                }
                setView();
            }
        });
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Cancels any in-flight profile request tagged in getData so its callback does not run
        // after the fragment is gone.
        OkHttpUtils.getInstance().cancelTag("Personage");
    }
}
