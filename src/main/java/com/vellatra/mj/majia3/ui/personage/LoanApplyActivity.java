/*
 * Shows the current user's loan applications as a paged list with pull-to-refresh and load-more.
 * Each load goes through onLoanApply, which posts a signed request for the page held in the shared
 * page field. jsonCallBack either builds a fresh adapter for page 1 or appends to the existing one
 * for later pages, then switches between the list and an empty-state label. onResume resets to
 * page 1, so the list is reloaded every time the screen comes to the front, including its first
 * display after onCreate.
 */
package com.vellatra.mj.majia3.ui.personage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.LoanApplyAdapter;
import com.vellatra.mj.majia3.interfaces.OnItemClickListener;
import com.vellatra.mj.majia3.model.LoanApply;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.RefreshListenerAdapter;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.TwinklingRefreshLayout;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.header.SinaRefreshView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanApplyActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView rlList;
    private LoanApplyAdapter mAdapter;
    private TextView tvEmpty;
    /**
     * User id read from the launching Intent's "uId" extra; it is sent as a request parameter and
     * is part of every request signature.
     */
    private String uId;
    /**
     * Page number for the next request, starting at 1. Refresh and onResume reset it to 1, and
     * load-more increments it before sending. jsonCallBack reads it to choose between replacing
     * the list and appending to it.
     */
    private int page = 1;
    private TwinklingRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_apply);
        init();
    }

    private void init() {
        ImageView ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        TextView tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvEmpty = (TextView) findViewById(R.id.tvLoan_empty);
        rlList = (RecyclerView) findViewById(R.id.rlLoan_Apply);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.svLoan_Apply);

        uId = getIntent().getStringExtra("uId");
        tvTitle.setText("我的贷款申请");
        rlList.setLayoutManager(new LinearLayoutManager(this));
        rlList.setItemAnimator(new DefaultItemAnimator());

        SinaRefreshView header = new SinaRefreshView(this);
        refreshLayout.setHeaderView(header);
        // The listener only sets page and calls onLoanApply; the spinners are stopped later, in
        // jsonCallBack.onAfter, once the request ends.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                page = 1;
                onLoanApply();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                page += 1;
                onLoanApply();
            }
        });

        ivBack.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        page = 1;
        // init starts no load, so this call provides the first load as well as the reload after
        // returning from another screen such as SubmitActivity.
        onLoanApply();
    }

    private OnItemClickListener onItemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // The item is read from the adapter's own list, which also holds appended pages, so
            // position matches what is on screen. Passing it to putExtra requires LoanApply to be
            // Serializable or Parcelable; SubmitActivity receives it with type 2.
            LoanApply loanApply = mAdapter.getList().get(position);
            Intent intent = new Intent(LoanApplyActivity.this, SubmitActivity.class);
            intent.putExtra("loanApply", loanApply);
            intent.putExtra("type",2);
            startActivity(intent);
        }

        @Override
        public void onItemLongClick(View view, int position) {
            Toast.makeText(LoanApplyActivity.this, "" + position + " onItemLongClick", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivHeader_Back){
            finish();
        }
    }

    private void onLoanApply(){
        // request signature: MD5 over page, page size, user id and a shared salt
        String sign = MD5.stringToMD5(page+""+"10"+uId+"YOUR_SIGN_SALT");
        // The signature depends on page, so it is recomputed on every call. For example, page 2
        // makes the hashed string start with "210", followed by uId and the salt.
        OkHttpUtils.post().url("http://app.example/api/GetProduct.aspx?")
                .tag(this)
                .addParams("sign",sign)
                .addParams("page",page+"")
                .addParams("action","GetMyProductList")
                .addParams("pageCount","10")
                .addParams("uId",uId)
                .build().execute(jsonCallBack);
    }

    private JSONCallBack jsonCallBack = new JSONCallBack() {
        @Override
        public void onError(Call call, Exception e, int id) {
            LogTest.showShort(R.string.NetWork_Error);
        }

        @Override
        public void onResponse(JSONObject response, int id) {
            LogTest.d(response.toString());
            try {
                // Any ret other than "1" only updates the empty-state view. A missing ret or total
                // key throws JSONException, which is printed and leaves the list unchanged.
                if (response.getString("ret").equals("1")){
                    Gson gson = new Gson();
                    ArrayList<LoanApply> list = gson.fromJson(response.optString("myProInfoList"), new TypeToken<List<LoanApply>>() {
                    }.getType());
                    // A total of "0" shows tvEmpty and hides both the refresh layout and the list;
                    // any other total reverses this.
                    toVisibility(response.getString("total").equals("0"));
                    // Page 1 replaces the adapter and reattaches the click listener, discarding
                    // earlier pages. Later pages are appended to the existing adapter's list,
                    // which requires a page-1 response to have created mAdapter already.
                    if (page == 1) {
                        mAdapter = new LoanApplyAdapter(LoanApplyActivity.this, list);
                        rlList.setAdapter(mAdapter);
                        mAdapter.setOnItemClickListener(onItemClickListener);
                    } else {
                        for (LoanApply loanApply:list
                             ) {
                            mAdapter.getList().add(loanApply);
                        }
                        mAdapter.notifyDataSetChanged();
                    }

                }else {
                    toVisibility(response.getString("total").equals("0"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAfter(int id) {
            // Runs after either onError or onResponse, so both spinners are stopped whichever
            // gesture started the request.
            super.onAfter(id);
            refreshLayout.finishLoadmore();
            refreshLayout.finishRefreshing();
        }
    };

    private void toVisibility(boolean isEmpty){
        if (isEmpty){
            tvEmpty.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            rlList.setVisibility(View.GONE);
        }else {
            tvEmpty.setVisibility(View.GONE);
            rlList.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }

}
