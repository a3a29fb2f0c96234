/*
 * Shows the detail of either a news item or a message, chosen by the "type" intent extra. Type 0
 * fetches the news from the server by its "id" extra. Type 1 shows the Msg object passed in the
 * intent and reports it as read. Both paths end in setWeb, which renders an HTML body in the
 * WebView. The fetched NewsPerInfo and its title are kept in fields so that the share dialog
 * opened from the more button can use them, and the dialog's refresh callback reloads the news.
 * Requests are tagged with the activity and cancelled in onDestroy, and activity results are
 * passed on to the share library.
 */
package com.vellatra.mj.majia3.ui.x;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.model.Msg;
import com.vellatra.mj.majia3.model.NewsPerInfo;
import com.vellatra.mj.majia3.model.User;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.NetworkUtil;
import com.vellatra.mj.majia3.utils.SharpDialog;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯详情
 */
public class InformationActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack, ivMore;
    private TextView tvTitle, tvContent, tvTime, tvSource;
    private WebView webView;
    private User user;
    private UserInfo userInfo;
    private Msg msg;
    private String id;
    /**
     * 0 means news and 1 means message; any other value loads nothing and keeps the default title.
     */
    private int type;
    /**
     * Makes sure the fetched NewsPerInfo is handed to the share dialog only once, on the first tap
     * after it has arrived.
     */
    private boolean isFirst = true;
    private NewsPerInfo newsPerInfo;
    private SharpDialog dialog;
    private LinearLayout lyTop;
    /**
     * Filled from the news response and copied into the share dialog when the dialog is first
     * created.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivInformation_Back);
        ivMore = (ImageView) findViewById(R.id.ivInformation_more);
        tvTitle = (TextView) findViewById(R.id.tvInformation_title);
        tvContent = (TextView) findViewById(R.id.tvInformation_content);
        tvTime = (TextView) findViewById(R.id.tvInformation_time);
        tvSource = (TextView) findViewById(R.id.tvInformation_source);
        webView = (WebView) findViewById(R.id.wbInformation);
        lyTop = (LinearLayout) findViewById(R.id.lyInformation_top);
        id = getIntent().getStringExtra("id");
        type = getIntent().getIntExtra("type", 0);
        // Default title, which the message branch replaces.
        tvTitle.setText("资讯详情");
        switch (type) {
            case 0:
                onData();
                break;
            case 1:
                // The message arrives complete in the intent, so no fetch is needed; the "id"
                // extra is used only to mark it read.
                msg = (Msg) getIntent().getSerializableExtra("msg");
                tvTitle.setText("消息详情");
                tvTime.setText(msg.getStamp());
                tvSource.setText("示例公司");
                tvContent.setText(msg.getName());
                // Messages cannot be shared, so the more button is hidden.
                ivMore.setVisibility(View.GONE);
                Log.d("Information", msg.getnContent());
                setWeb(msg.getnContent());
                updateMsg();
                break;
        }
        ivBack.setOnClickListener(this);
        ivMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.ivInformation_Back:
                finish();
                break;
            // 分享
            case R.id.ivInformation_more:
                // The dialog is built once and reused, and its id and title are fixed at that
                // moment.
                if (dialog == null) {
                    dialog = new SharpDialog(this);
                    dialog.setId(id);
                    dialog.setTitle(title);
                }
                // Passes the news data only once it has loaded; a tap before that leaves isFirst
                // true, so a later tap can still pass it.
                if (isFirst && newsPerInfo != null) {
                    dialog.setNewsPerInfo(newsPerInfo);
                    isFirst = false;
                }
                // The listener is set again on each tap; refresh closes the dialog and, for news
                // only, fetches the item again.
                dialog.setRefreshViewListener(new SharpDialog.RefreshViewListener() {
                    @Override
                    public void refresh() {
                        dialog.dismiss();
                        if (type == 0) {
                            onData();
                        }
                    }
                });
                dialog.show(1);
                break;
        }
    }

    /**
     * 获取资讯数据
     */
    private void onData() {
        // UserInfo is created on first use and shared with updateMsg.
        if (userInfo == null) {
            userInfo = new UserInfo(this);
        }
        // Falls back to "0" when no user is stored, so requests without a login are still signed.
        String uId = "0";
        if (userInfo.hasData()) {
            user = userInfo.getUser();
            uId = user.getId();
        }
        // The signature is the MD5 of id, uId and a fixed key joined as text; for example, id "12"
        // with no user hashes text starting with "120".
        String s = MD5.stringToMD5(id + uId + "SIGN_SECRET_PLACEHOLDER");
        OkHttpUtils.post().url("http://app.newsservice.example/api/GetNews.aspx?").tag(this)
                .addParams("id", id)
                .addParams("uId", uId)
                .addParams("sign", s)
                .addParams("action", "GetNewsInfo")
                .build().execute(new InformationCallBack());
    }

    /**
     * 更新消息已读
     */
    private void updateMsg() {
        if (userInfo == null) {
            userInfo = new UserInfo(this);
        }
        String uId = "0";
        if (userInfo.hasData()) {
            user = userInfo.getUser();
            uId = user.getId();
        }
        // Signed the same way as onData, but the id goes out as mId to the message endpoint to
        // mark it read.
        String s = MD5.stringToMD5(id + uId + "SIGN_SECRET_PLACEHOLDER");
        OkHttpUtils.post().tag(this).url("http://app.newsservice.example/api/GetMessage.aspx?")
                .addParams("mId", id)
                .addParams("uId", uId)
                .addParams("sign", s)
                .addParams("action", "SetRead")
                .build().execute(new PVCallBack());
    }

    /**
     * 数据回调
     */
    private class InformationCallBack extends JSONCallBack {

        @Override
        public void onError(Call call, Exception e, int requestId) {
            // Only a short notice is shown; the screen keeps whatever it already displays.
            LogTest.showShort("网络异常");
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public void onResponse(JSONObject response, int requestId) {
            LogTest.d(response.toString());
            try {
                // Any ret other than "1" leaves the screen unchanged; a missing ret throws
                // JSONException, which is only printed.
                if (response.getString("ret").equals("1")) {
                    newsPerInfo = NetworkUtil
                            .getObjFromJson(response.optString("newsPerInfo"), NewsPerInfo.class);
                    String content = newsPerInfo.getnContent();
                    title = newsPerInfo.getTitle();
                    tvContent.setText(title);
                    tvSource.setText(newsPerInfo.getSource());
                    tvTime.setText(newsPerInfo.getStamp());
                    setWeb(content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * PV回调
     */
    private class PVCallBack extends JSONCallBack {

        @Override
        public void onError(Call call, Exception e, int requestId) {
            LogTest.showShort("网络异常");
        }

        @Override
        public void onResponse(JSONObject response, int requestId) {
            // The read-mark result is only logged; nothing on screen depends on it.
            LogTest.d(response.toString());
        }
    }

    /**
     * 填入数据
     */
    private void setWeb(String content) {
        // The HTML is loaded as a UTF-8 string with an about:blank base URL. JavaScript is then
        // enabled and the WebClient is installed on each call.
        webView.loadDataWithBaseURL("about:blank", content, "text/html", "utf-8",null);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebClient());
    }

    private class WebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load clicked links itself, so they stay inside this
            // activity.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history, and closes the activity only when there is nothing
        // to go back to.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the share library can finish share flows started from the dialog.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both news and message views are reported under the page name "Message", and onPause ends
        // the same page name.
        MobclickAgent.onPageStart("Message");
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Message");
        MobclickAgent.onPause(this);
    }

}
