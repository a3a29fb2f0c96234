/*
 * Shows a paged list of banks fetched by a signed form POST, filtered by the launch extra "flag",
 * and opens a web page or the bank service screen when a row is tapped. The pull-to-refresh layout
 * drives getBankData: a refresh resets page and maxId, a load-more advances page, and onAfter
 * stops both animations. Each successful response stores the server's maxId for the next request,
 * then either replaces the adapter's list (page 1) or appends to it. The field banks holds only
 * the latest parsed page, which getBankList filters before it reaches the adapter.
 */
package com.vellatra.mj.majia3.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.BankListAdapter;
import com.vellatra.mj.majia3.interfaces.OnItemClickListener;
import com.vellatra.mj.majia3.model.Bank;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.builder.PostFormBuilder;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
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

/**
 * Describe：银行列表
 * 分页加载：page 为页码，pageCount=40，maxId 为上一页返回的最大 ID；
 * 点击条目按 flag 打开对应链接或银行服务页面。
 */

public class BankListActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;//返回按钮
    private TextView tvTitle;//标题显示

    private RecyclerView rvList;
    private BankListAdapter mAdapter;
    private List<Bank> banks;
    private TwinklingRefreshLayout refreshLayout;

    private Intent intent;
    /**
     * maxId "0" with page 1 asks for the first page; flag is read once in init and chooses both
     * the row filter and what a tap opens.
     */
    private String maxId = "0", flag;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_list);

        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        rvList = (RecyclerView) findViewById(R.id.rlBank);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.spBankList);

        flag = getIntent().getStringExtra("flag");

        tvTitle.setText("银行列表");

        rvList.setLayoutManager(new LinearLayoutManager(this));

        SinaRefreshView headerView = new SinaRefreshView(this);
        refreshLayout.setHeaderView(headerView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter(){
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // Resetting the cursor makes the response land in the page == 1 branch, so the
                // list is replaced rather than appended to.
                page = 1;
                maxId = "0";
                getBankData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // The page is advanced before the request. A failed request rolls it back.
                page++;
                getBankData();
            }
        });
        refreshLayout.startRefresh();//加载数据
        banks = new ArrayList<>();
        mAdapter = new BankListAdapter(this, banks);
        rvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int postion) {
                // The position indexes the adapter's own accumulated, filtered list, not the field
                // banks, which holds only the last page received.
                Bank bank = mAdapter.getBanks().get(postion);

                // "BankSchedule" opens the bank's first link, "BankActivation" its second, and any
                // other flag opens the service screen.
                switch (flag) {
                    case "BankSchedule":
                        intent = new Intent(BankListActivity.this, WebActivity.class);
                        intent.putExtra("url", bank.getUrl1Str());
                        startActivity(intent);
                        break;
                    case "BankActivation":
                        intent = new Intent(BankListActivity.this, WebActivity.class);
                        intent.putExtra("url", bank.getUrl2Str());
                        startActivity(intent);
                        break;
                    default:
                        intent = new Intent(BankListActivity.this, BankServiceActivity.class);
                        // BankServiceActivity reads this object back with getSerializableExtra
                        // under the same "bank" key.
                        intent.putExtra("bank", bank);
                        startActivity(intent);
                        break;
                }

            }

            @Override
            public void onItemLongClick(View view, int postion) {

            }
        });

        ivBack.setOnClickListener(this);
    }

    private void initEmpty() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

    private void getBankData() {

        String strUrl = "https://api.example/api/GetCard.aspx?";//地址
        String action = "GetBankList";
        String pageCount = "40";

        StringBuilder sb = new StringBuilder();
        // The digest input is maxId, page and the page size written as a literal 40, joined with
        // no separator and followed by a fixed suffix; the first page starts with "0140". The
        // literal is separate from pageCount, so the two must change together.
        sb.append(maxId).append(page).append("40YOUR_SIGN_KEY");

        String sign = MD5.stringToMD5(sb.toString());//参数签名
        // LinkedHashMap keeps the form fields in the order they are put.
        Map<String, String> parms = new LinkedHashMap<>();

        parms.put("maxId", maxId);
        parms.put("page", page + "");
        parms.put("pageCount", pageCount);        parms.put("sign", sign);
        parms.put("action", action);

        OkHttpUtils.post().url(strUrl).params(parms).tag(this).build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogTest.showShort(R.string.NetWork_Error);
                // Only pages above 1 are decremented: a failed load-more of page 3 sets page back
                // to 2 so the next pull asks for 3 again, while a failed refresh leaves page at 1.
                if (page > 1) {
                    page--;
                }
            }

            @Override
            public void onResponse(JSONObject response, int id) {
                Log.d("BankList", "onResponse: "+response.toString());
                try {
                    // A missing "ret" or "maxId" throws JSONException, caught below, so the list
                    // is left unchanged.
                    String ret = response.getString("ret");
                    if (ret.equals("1")) {//数据获取成功

                        // maxId is updated before the list is touched, so the next load-more
                        // continues from this page.
                        maxId = response.getString("maxId");//同步最大maxId,方便数据上拉加载

                        Gson gson = new Gson();
                        // banks is replaced by this page alone; earlier pages live only in the
                        // adapter.
                        banks = gson.fromJson(response.optString("bankInfoList"), new TypeToken<List<Bank>>() {
                        }.getType());
                        //页码同步刷新
                        if (page == 1) {
                            // Without a filter, getBankList returns the parsed list itself, so the
                            // adapter now holds that list and later pages are appended into it.
                            mAdapter.setBanks(getBankList());//设置银行数据
                            mAdapter.notifyDataSetChanged();//刷新数据
                        } else {
                            // Appends only this page's filtered rows to what the adapter already
                            // shows.
                            mAdapter.getBanks().addAll(getBankList());
                            mAdapter.notifyDataSetChanged();//刷新数据
                        }
                    } else {
                        String msg = response.getString("msg");
                        LogTest.showShort(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Both calls are made because the same request serves a pull-down refresh and a
                // pull-up load-more.
                refreshLayout.finishRefreshing();
                refreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * 按 flag 筛选出有对应链接的银行
     */
    private List<Bank> getBankList() {
        List<Bank> bankList;
        // Filtering is per page: if 3 of 40 banks have an empty first link, 37 rows are added
        // under "BankSchedule".
        switch (flag) {
            case "BankSchedule":
                bankList = new ArrayList<>();
                for (Bank bank : banks) {
                    if (!bank.getUrl1Str().isEmpty()) {
                        bankList.add(bank);
                    }
                }
                break;
            case "BankActivation":
                bankList = new ArrayList<>();
                for (Bank bank : banks) {
                    if (!bank.getUrl2Str().isEmpty()) {
                        bankList.add(bank);
                    }
                }
                break;
            default:
                // Every bank is kept, and the same list object is returned, not a copy.
                bankList = banks;
                break;
        }
        return bankList;
    }
}
