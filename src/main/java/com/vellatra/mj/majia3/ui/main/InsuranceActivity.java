/*
 * Shows insurance products in a two-column grid with pull-to-refresh and load-more, fetched from
 * the server in pages of 30. page and maxId are shared between the refresh listener and the
 * request callbacks: refresh resets them to 1 and "0", load-more moves page forward, and each
 * successful reply stores the server's maxId for the next request. A reply for page 1 replaces the
 * adapter while later pages append to the adapter's own list, and onAfter ends both the refresh
 * and the load-more animation whatever the outcome.
 */
package com.vellatra.mj.majia3.ui.main;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.InsuranceAdapter;
import com.vellatra.mj.majia3.model.Insurance;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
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

public class InsuranceActivity extends AppCompatActivity {

    private ImageView ivBack;
    private TextView tvTitle;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView rlInsurance;

    private ArrayList<Insurance> list;
    private InsuranceAdapter mAdapter;
    /**
     * Sent with every request, replaced from each successful reply and reset to "0" on refresh.
     */
    private String maxId = "0";
    /**
     * One-based page number sent with each request; shared with the load-more logic and rolled
     * back on network errors.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insurance);

        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.spInsurance);
        rlInsurance = (RecyclerView) findViewById(R.id.rlInsurance);

        tvTitle.setText("保险");


        //创建两列的网格布局管理器
        rlInsurance.setLayoutManager(new GridLayoutManager(this, 2));

        list = new ArrayList<>();

        //下拉刷新头部
        SinaRefreshView sinaRefreshView = new SinaRefreshView(this);

        refreshLayout.setHeaderView(sinaRefreshView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                page = 1;
                maxId = "0";
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Page is advanced before the request (to 1 again while no first page has come)
                // and rolled back on error, so a failed load-more asks for that page on the next try.
                page = mAdapter == null ? 1 : page + 1;
                getData();
            }
        });

        // First load uses page 1 and maxId "0", the same state a refresh sets up.
        getData();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void getData() {
        String sign, url;

        // The sign covers maxId, page, page size and salt in that order, so the page size here
        // must stay the same as the pageCount parameter; the first load signs "0130" followed by
        // the salt.
        sign = MD5.stringToMD5(maxId + page + "30" + "YOUR_SIGN_SALT");
        Map<String, String> map = new LinkedHashMap<>();
        map.put("maxId", maxId);
        map.put("page", page + "");
        map.put("pageCount", "30");
        map.put("sign", sign);
        map.put("action", "GetInsurance");
        url = "http://app.server.example/api/GetProduct.aspx?";

        OkHttpUtils.post()
                .url(url)
                .tag(this)
                .params(map)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Runs after both success and error, so the refresh and load-more
                        // indicators stop either way.
                        refreshLayout.finishLoadmore();
                        refreshLayout.finishRefreshing();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogTest.showShort(R.string.NetWork_Error);
                        // Keeps page at 1 or more; if load-more moves from 2 to 3 and fails, page
                        // returns to 2 and the next load-more asks for 3 again.
                        if (page > 1) {
                            page--;
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            String ret = response.getString("ret");
                            if (ret.equals("1")) {
                                // maxId is read before the list, so a reply without maxId throws
                                // and the list is left unchanged.
                                maxId = response.getString("maxId");
                                Gson gson = new Gson();
                                // The list field is replaced by this page's items rather than
                                // accumulated.
                                list = gson.fromJson(response.optString("insuranceInfoList"), new TypeToken<List<Insurance>>() {
                                }.getType());
                                // Page 1 builds a new adapter over this page alone, which drops
                                // rows from earlier loads on refresh.
                                if (page == 1) {
                                    mAdapter = new InsuranceAdapter(InsuranceActivity.this, list);
                                    rlInsurance.setAdapter(mAdapter);
                                } else {
                                    // Later pages append to the adapter's list; mAdapter is only
                                    // set after a successful page 1, and load-more asks for page 1
                                    // until then.
                                    mAdapter.getList().addAll(list);
                                    mAdapter.notifyDataSetChanged();
                                }

                            } else {
                                String msg = response.getString("msg");
                                // Unlike onError, this path leaves page as load-more advanced it.
                                LogTest.showShort(msg);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

}
