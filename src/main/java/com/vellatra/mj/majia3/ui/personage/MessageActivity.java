/*
 * Shows the logged-in user's messages with pull-to-refresh, load-more and a tap-to-retry error
 * panel. getMessage posts a signed request built from the shared maxId, page and uId fields. Its
 * callback replaces the adapter on page 1 or appends on later pages, and saves the server's maxId
 * for the next request. Refresh resets both page and maxId, while load-more only advances page, so
 * later pages are requested relative to the maxId from the previous response. Tapping a message
 * opens a web page or a detail screen depending on its type, and both the back key and the header
 * back icon lead to MainActivity.
 */
package com.vellatra.mj.majia3.ui.personage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.MessageAdapter;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.interfaces.OnItemClickListener;
import com.vellatra.mj.majia3.model.Msg;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.ui.MainActivity;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.x.InformationActivity;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import android.support.v7.widget.DividerItemDecoration;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.RefreshListenerAdapter;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.TwinklingRefreshLayout;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.header.SinaRefreshView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private RecyclerView rlMessage;
    private FrameLayout frameLayout;
    private ImageView ivError;
    private ProgressBar pbError;
    /**
     * Cursor returned by the server with each successful page, with "0" meaning none yet. It is
     * sent back as a parameter and forms the first part of the signed string.
     */
    private String maxId = "0";
    private String uId;
    private int page = 1;
    private TwinklingRefreshLayout refreshLayout;
    private Intent intent;
    /**
     * Overwritten by every successful response; earlier pages are reached only through
     * mAdapter.getList().
     */
    private ArrayList<Msg> list;
    private MessageAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        init();
    }


    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        frameLayout = (FrameLayout) findViewById(R.id.flMessage_error);
        ivError = (ImageView) findViewById(R.id.ivError_Network);
        pbError = (ProgressBar) findViewById(R.id.pbError);
        rlMessage = (RecyclerView) findViewById(R.id.rlMessage);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.svMessage);

        tvTitle.setText("消息中心");
        UserInfo userInfo = new UserInfo(this);
        // The user id comes from the stored user rather than the Intent. It is used in every
        // request and in the web item click.
        uId = userInfo.getUser().getId();
        rlMessage.setLayoutManager(new LinearLayoutManager(this));
        rlMessage.setItemAnimator(new DefaultItemAnimator());
        rlMessage.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.VERTICAL));

        SinaRefreshView header = new SinaRefreshView(this);
        refreshLayout.setHeaderView(header);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                page = 1;
                maxId = "0";
                getMessage();
            }

            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                page += 1;
                getMessage();
            }
        });

        // The first load runs once here; unlike a resume-driven screen, this list is not reloaded
        // when the activity comes back to the front.
        getMessage();
        ivBack.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
    }

    /**
     * Both back paths go through here: they start MainActivity before finishing, rather than just
     * closing this screen.
     */
    private void onFinish() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        onFinish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                onFinish();
                break;
            // Retry from the error panel. The icon is replaced by a progress bar until onAfter
            // swaps it back when the request ends. page goes back to 1, but maxId keeps its last
            // value.
            case R.id.flMessage_error:
                ivError.setVisibility(View.GONE);
                pbError.setVisibility(View.VISIBLE);
                page = 1;
                getMessage();
                break;
        }
    }

    private void getMessage() {
        // request signature: MD5 over maxId, page, page size, user id and a shared salt
        String sign = MD5.stringToMD5(maxId + page + "" + 10 + uId + "YOUR_SIGN_SALT");
        OkHttpUtils.post().url("http://app.example/api/GetMessage.aspx?")
                .tag(this)
                .addParams("sign", sign)
                .addParams("uId", uId)
                .addParams("maxId", maxId)
                .addParams("page", page + "")
                .addParams("pageCount", 10 + "")
                .addParams("action", "GetMessageList")
                .build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed request hides the list and shows the error panel for retry. The refresh
                // spinners are not stopped on this path, because finishRefreshing and
                // finishLoadmore are called only in onResponse.
                LogTest.showShort(R.string.NetWork_Error);
                refreshLayout.setVisibility(View.GONE);
                frameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                LogTest.d(response.toString() + " ==== " + uId);
                try {
                    // On ret "1" the list is shown again and maxId is replaced with the server's
                    // value before parsing, so the next load-more sends the new cursor. Any other
                    // ret shows the server's msg as a toast and leaves the view as it was.
                    if (response.getString("ret").equals("1")) {
                        refreshLayout.setVisibility(View.VISIBLE);
                        frameLayout.setVisibility(View.GONE);
                        maxId = response.getString("maxId");
                        Gson gson = new Gson();
                        list = gson.fromJson(response.optString("messageInfoList"), new TypeToken<List<Msg>>() {
                        }.getType());
                        // Page 1 builds a new adapter, dropping older messages. Later pages insert
                        // each message at the current end through addData, which requires page 1
                        // to have created mAdapter already.
                        if (page == 1) {
                            mAdapter = new MessageAdapter(MessageActivity.this, list);
                            rlMessage.setAdapter(mAdapter);
                            mAdapter.setOnItemClickListener(onItemClickListener);
                        } else {
                            for (Msg msg : list) {
                                mAdapter.addData(mAdapter.getList().size(), msg);
                            }
                        }
                    } else {
                        LogTest.showShort(response.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached after success, a server error or a JSONException alike, so the spinners
                // stop in each of those cases.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Returns the retry panel to its idle icon after every request, so the next
                // failure shows the icon instead of a spinning progress bar.
                ivError.setVisibility(View.VISIBLE);
                pbError.setVisibility(View.GONE);
            }
        });
    }

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            Msg msg = mAdapter.getList().get(position);
            // pType "1" opens WebActivity with the message's URL, type 4 and the user id. Any
            // other pType opens InformationActivity with the whole Msg, which putExtra requires to
            // be Serializable or Parcelable, and type 1. Both receive the message id.
            if (msg.getpType().equals("1")) {
                intent = new Intent(MessageActivity.this, WebActivity.class);
                intent.putExtra("url", msg.getUrlStr());
                intent.putExtra("type", 4);
                intent.putExtra("uId", uId);
                intent.putExtra("id", msg.getId());
                startActivity(intent);
            } else {
                intent = new Intent(MessageActivity.this, InformationActivity.class);
                intent.putExtra("msg", msg);
                intent.putExtra("type", 1);
                intent.putExtra("id", msg.getId());
                startActivity(intent);
            }
        }

        @Override
        public void onItemLongClick(View view, int position) {
            Toast.makeText(MessageActivity.this, "" + position + " onItemLongClick", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests that getMessage tagged with this same activity object.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
