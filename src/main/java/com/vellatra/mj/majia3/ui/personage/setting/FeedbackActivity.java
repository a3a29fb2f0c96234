/*
 * Collects feedback text and posts it, with the user's mobile number and Android ID, to a feedback
 * endpoint. The header's send label stays disabled until the text reaches five characters. Tapping
 * it builds a signed form and posts it tagged with this activity. On a reply whose ret is "1" the
 * screen shows the server message and closes; any other ret only shows the message. Requests still
 * tagged with the activity are cancelled in onDestroy.
 */
package com.vellatra.mj.majia3.ui.personage.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatra.mj.majia3.Constants;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/*
    意见反馈
 */

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvTitle, tvRight;
    private ImageView ivBack;
    private EditText editText;

    /**
     * Rebuilt on every send, so parameters never carry over between attempts.
     */
    private Map<String, String> param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvRight = (TextView) findViewById(R.id.tvHeader_Right);
        editText = (EditText) findViewById(R.id.etFeedback);

        tvTitle.setText("意见反馈");
        tvRight.setText("发送");

        tvRight.setVisibility(View.VISIBLE);
        // Starts disabled because the field starts empty; the watcher below keeps it in step with
        // the text length.
        tvRight.setEnabled(false);

        tvRight.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after every edit, including deletions: with 4 characters the send label is
            // disabled, typing a fifth enables it, and deleting back to 4 disables it again.
            @Override
            public void afterTextChanged(Editable s) {
                // 当长度满足时，”发送“亮起
                if (s.length() >= 5) {
                    tvRight.setEnabled(true);
                } else {
                    tvRight.setEnabled(false);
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
            case R.id.tvHeader_Right:
                onFeedback();
                break;
        }
    }

    /**
     * 意见反馈
     */
    private void onFeedback() {
        String mobile = MyApp.getInstance().mobile();
        String userId = Constants.getAndroidId(FeedbackActivity.this);
        String fContent = editText.getText().toString();

        // LinkedHashMap keeps the form fields in insertion order.
        param = new LinkedHashMap<>();
        param.put("device", "Android");
        param.put("fContent", fContent);
        param.put("mobile", mobile);
        param.put("userId", userId);
        // The signature is the MD5 of device, content, mobile and userId concatenated in that
        // order plus a fixed suffix; action is added after signing, so it is not covered by the
        // sign.
        String sign = MD5.stringToMD5("Android" + fContent + mobile + userId + "SIGN_SALT_PLACEHOLDER");
        param.put("sign", sign);

        param.put("action", "GetFeedback");

        OkHttpUtils.post().url("https://api.example/api/GetFeedback.aspx?").params(param).tag(this).build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogTest.showShort("网络出错");
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                try {
                    // If ret or msg is missing, getString throws and the catch only prints the
                    // stack trace, so the user sees no message and the screen stays open.
                    String ret = response.getString("ret");

                    // ret 为 1 表示成功

                    if (ret.equals("1")) {
                        LogTest.showShort(response.getString("msg"));
                        finish();
                    } else {
                        LogTest.showShort(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels requests carrying this activity as their tag, matching the tag(this) set when
        // posting.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
