/*
 * Shows the credit-card banks as a two-column grid that reloads by pull-to-refresh, using the same
 * signed bank-list request as the card tab. onCreate sets the layout and calls init, which binds
 * the header and grid, attaches an adapter over an empty list, and then starts the refresh that
 * calls getBankData. Each successful response swaps the adapter's list. A tapped bank with no show
 * URL opens its bank classification screen; a bank with a show URL opens that page if the app
 * reports a login, otherwise LoginActivity.
 */
package com.vellatra.mj.majia3.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.utils.LogUtil;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.CreditAdapter;
import com.vellatra.mj.majia3.interfaces.OnItemClickListener;
import com.vellatra.mj.majia3.model.Bank;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.ToastUtil;
import com.vellatra.mj.majia3.widget.DividerGridItemDecoration;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.RefreshListenerAdapter;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.TwinklingRefreshLayout;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.header.SinaRefreshView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardActivity extends AppCompatActivity implements View.OnClickListener {
    private RecyclerView rvList;
    private TwinklingRefreshLayout refreshLayout;
    private CreditAdapter mAdapter;
    /**
     * Starts as an empty list from initData so the adapter has data before the first response;
     * each successful response replaces it.
     */
    private List<Bank> list;
    private Intent intent;
    private ImageView ivBack;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rvList = (RecyclerView) findViewById(R.id.rvCredit);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.spCard);
        // Must run before the adapter is built, so the adapter starts with an empty list instead
        // of null.
        initData();
        rvList.setLayoutManager(new GridLayoutManager(this, 2));
        rvList.addItemDecoration(new DividerGridItemDecoration(this));
        // Because the adapter is created here, responses normally take the setList path in
        // getBankData.
        mAdapter = new CreditAdapter(this, list);
        rvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The bank is read from the adapter's current list, so positions match what is
                // drawn after a refresh.
                Bank info = mAdapter.getList().get(position);
                // An empty show URL means the bank is listed in the classification screen,
                // filtered by its id and name; any other value is opened as a web page.
                if (info.getShowUrl().isEmpty()) {
                    intent = new Intent(CreditCardActivity.this, BankClassifyActivity.class);
                    intent.putExtra("bank", info.getId());
                    intent.putExtra("name", info.getBankName());
                    intent.putExtra("theme", "0");
                    intent.putExtra("isAll", false);
                    startActivity(intent);
                } else {
                    // Login is checked through the app instance here, not through UserInfo as in
                    // the card tab.
                    if (MyApp.getInstance().isLogin()) {
                        intent = new Intent(CreditCardActivity.this, WebActivity.class);
                        intent.putExtra("url", info.getShowUrl());
                        startActivity(intent);
                    } else {
                        intent = new Intent(CreditCardActivity.this, LoginActivity.class);
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        SinaRefreshView headerView = new SinaRefreshView(this);
        refreshLayout.setHeaderView(headerView);
        // Load-more is off, so pull-to-refresh is the only reload and it always fetches page 1
        // again.
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getBankData();
            }
        });
        // Runs onRefresh at once, which makes the first getBankData call.
        refreshLayout.startRefresh();
        tvTitle.setText("信用卡");
        ivBack.setOnClickListener(this);
    }


    private void initData() {
        list = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivHeader_Back) {
            finish();
        }
    }

    /**
     * Posts the same request as the card tab's bank list, with eight banks, type 1 and a sign over
     * "0181" followed by the key. It ends the refresh after any response or error.
     */
    private void getBankData() {
        String action = "GetBankListNew";
        int maxId = 0;
        int page = 1;
        int pageCount = 8;
        int type = 1;
        String keyCode = "YOUR_SIGN_KEY";

        String sign = "" + maxId + page + pageCount + type + keyCode;

        sign = MD5.stringToMD5(sign);

        Map<String, String> params = new LinkedHashMap<>();
        params.put("maxId", maxId + "");
        params.put("page", page + "");
        params.put("pageCount", pageCount + "");
        params.put("type", type + "");
        params.put("sign", sign);
        params.put("action", action);

        OkHttpUtils
                .post()
                .url("http://card.cardapi.example/api/GetCard.aspx?")
                .params(params)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onResponse(JSONObject json, int id) {
                        LogUtil.e("TAG", json.toString());
                        try {
                            // "ret" equal to "1" replaces the grid's data, and any other value
                            // shows "msg" as a toast; a JSON error is only printed, and the
                            // refresh still finishes below.
                            if (json.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                list = gson
                                        .fromJson(json.optString("bankInfoList"),
                                                new TypeToken<List<Bank>>() {
                                                }.getType());
                                if (mAdapter != null) {
                                    mAdapter.setList(list);
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    mAdapter = new CreditAdapter(CreditCardActivity.this, list);
                                    rvList.setAdapter(mAdapter);
                                }
                            } else {
                                ToastUtil.showInfo(CreditCardActivity.this, json.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Runs after the try block on every response, including a failed "ret" or
                        // a caught JSONException, so the header always closes.
                        refreshLayout.finishRefreshing();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        refreshLayout.finishRefreshing();
                    }

                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the tagged bank request when the activity is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }

}
