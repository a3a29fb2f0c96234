/*
 * Screen listing loan product categories fetched from the server. init wires the views and the
 * pull-to-refresh header, then starts a refresh whose listener calls getLoanList, and every later
 * pull-down runs the same path. A successful response is parsed with Gson into toLoans and shown
 * through ToLoanAdapter2. Tapping a category passes that category's product list and name to
 * ToLoanDActivity. Requests are tagged with this activity so onDestroy can cancel any that are
 * still pending.
 */
package com.vellatra.mj.majia3.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.ToLoanAdapter2;
import com.vellatra.mj.majia3.interfaces.OnItemClickListener;
import com.vellatra.mj.majia3.model.ToLoan;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.ToastUtil;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.RefreshListenerAdapter;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.TwinklingRefreshLayout;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.header.SinaRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ToLoanActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView rvList;
    private ImageView ivBack;
    private TextView tvTitle;
    private TwinklingRefreshLayout refreshLayout;
    private ProgressBar progressBar;

    /**
     * Replaced as a whole on each successful load; the item click listener indexes it by adapter
     * position, so it must stay the list the current adapter was built from.
     */
    private ArrayList<ToLoan> toLoans;
    private ToLoanAdapter2 mAdapter;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_loan);
        init();
    }

    private void init() {
        ivBack = findViewById(R.id.ivHeader_Back);
        tvTitle = findViewById(R.id.tvHeader_Title);
        rvList = findViewById(R.id.lvToLoan);
        progressBar = findViewById(R.id.pbToLoan);
        refreshLayout = findViewById(R.id.spToLoan);
        rvList.setLayoutManager(new LinearLayoutManager(this));

        tvTitle.setText("我要贷款");
        ivBack.setOnClickListener(this);

        SinaRefreshView headerView = new SinaRefreshView(this);
        refreshLayout.setHeaderView(headerView);
        // Load-more is turned off, so the only way to reload is pull-down refresh.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getLoanList();
            }
        });
        // getLoanList is called only from the refresh listener, so starting a refresh here is what
        // performs the first load.
        refreshLayout.startRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

    private void getLoanList() {
        // The sign value depends only on a constant string, so every request sends the same sign.
        String sign = MD5.stringToMD5("YOUR_SIGN_KEY");
        OkHttpUtils.post()
                .url("https://app.lender.example/api/GetProduct.aspx?")
                .tag(ToLoanActivity.this)
                .addParams("sign", sign)
                .addParams("action", "GetKindProductList")
                .build()
                .execute(new JSONCallBack() {
                    // The spinner is hidden and the refresh ended here; onResponse and onError do
                    // neither.
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.finishRefreshing();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On a network error only a toast is shown, and any list already on screen
                        // stays as it was.
                        ToastUtil.showInfo(R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        LogTest.d(object.toString());
                        try {
                            // Only "ret" equal to "1" counts as success; any other value leaves
                            // the list unchanged with no message, and a missing "ret" makes
                            // getString throw a JSONException that is caught below.
                            if (object.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                // The category array is read as JSON text with optString and
                                // turned into a List of ToLoan through a TypeToken, which keeps
                                // the generic element type at runtime.
                                toLoans = gson.fromJson(object.optString("productKindInfoList"), new TypeToken<List<ToLoan>>(){}.getType());

                                // Each successful load builds a new adapter and listener instead
                                // of updating the old one.
                                mAdapter = new ToLoanAdapter2(ToLoanActivity.this, toLoans);
                                rvList.setAdapter(mAdapter);
                                mAdapter.setOnItemClickListener(new OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        intent = new Intent(ToLoanActivity.this, ToLoanDActivity.class);
                                        // The chosen category's product list goes under "loan",
                                        // which ToLoanDActivity reads back with
                                        // getSerializableExtra and casts to ArrayList of Loan.
                                        intent.putExtra("loan", toLoans.get(position).getProductInfoList());
                                        String title = toLoans.get(position).getKind();
                                        intent.putExtra("title", title);
                                        Map<String, String> analyticsParams = new HashMap<>();
                                        // Category taps report under "um_majia_main" with the
                                        // category name put into the "url" value.
                                        analyticsParams.put("url", "贷款推荐分类 : " + title);
                                        analyticsParams.put("type", "贷款推荐分类");
                                        MobclickAgent.onEvent(ToLoanActivity.this, "um_majia_main", analyticsParams);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onItemLongClick(View view, int position) {
                                        
                                    }
                                });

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
        // Cancels any request still tagged with this activity, so its callbacks do not touch views
        // after the screen is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
