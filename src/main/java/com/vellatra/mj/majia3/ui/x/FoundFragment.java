/*
 * Shows a paged list of discover items in a pull-to-refresh RecyclerView, loaded by signed POST
 * requests. Pull-down resets paging and pull-up asks for the next page; both go through onFound.
 * Its FoundCallback either replaces or extends the adapter's list, depending on pages. The pages
 * and maxId fields are the shared paging state: maxId comes back in each successful response and
 * is sent with the next request. When a request fails, the list is hidden and a tappable error
 * frame is shown, and tapping it reloads from page one.
 */
package com.vellatra.mj.majia3.ui.x;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.FoundAdapter;
import com.vellatra.mj.majia3.model.Found;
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

/**
 * 发现
 */

public class FoundFragment extends Fragment implements View.OnClickListener {

    private RecyclerView rlFound;
    private ArrayList<Found> data;
    private FoundAdapter mAdapter;
    private FrameLayout frameLayout;
    private ImageView ivError;
    private ProgressBar pbError, progressBar;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Page number sent to the server; 1 makes the response replace the list, while any higher
     * value makes it append to the list.
     */
    private int pages = 1;
    /**
     * Paging cursor: starts at "0", is reset to "0" on pull-down refresh, and is overwritten from
     * every successful response.
     */
    private String maxId = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_found, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        rlFound = (RecyclerView) view.findViewById(R.id.rlFound);
        frameLayout = (FrameLayout) view.findViewById(R.id.flFound_error);
        ivError = (ImageView) view.findViewById(R.id.ivError_Network);
        pbError = (ProgressBar) view.findViewById(R.id.pbError);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.svFound);
        progressBar = (ProgressBar) view.findViewById(R.id.pbFound);
        rlFound.setLayoutManager(new LinearLayoutManager(getActivity()));
        rlFound.setItemAnimator(new DefaultItemAnimator());

        SinaRefreshView sinaRefreshView = new SinaRefreshView(getActivity());
        refreshLayout.setHeaderView(sinaRefreshView);
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A refresh restarts paging, so both the page and the cursor go back to their
                // start values before the request is built.
                pages = 1;
                maxId = "0";
                onFound();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more only advances the page; maxId keeps the value from the last successful
                // response.
                pages++;
                onFound();
            }
        });
        // The first load runs as soon as the view is built, with pages 1 and maxId "0".
        onFound();
        frameLayout.setOnClickListener(this);
    }

    /**
     * 请求发现数据
     */
    private void onFound() {
        // The signature is the MD5 of maxId, the page number, the page size 40 and a fixed key,
        // joined as text. For example, with maxId "0" and page 1 the hashed text starts with
        // "0140". The 40 here has to match the pageCount parameter below.
        String s = MD5.stringToMD5(maxId + pages + "40SIGN_SECRET_PLACEHOLDER");
        // tag(this) is what onDestroy later passes to cancelTag.
        OkHttpUtils.post().url("http://app.newsservice.example/api/GetNews.aspx?").tag(this)
                .addParams("page", pages + "")
                .addParams("pageCount", "40")
                .addParams("sign", s)
                .addParams("maxId", maxId)
                .addParams("action", "GetDiscover")
                .build().execute(new FoundCallback());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flFound_error:
                // Swaps the error icon for a spinner while the retry runs.
                ivError.setVisibility(View.GONE);
                pbError.setVisibility(View.VISIBLE);
                // A retry reloads the first page; maxId is left as it is.
                pages = 1;
                onFound();
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this fragment once it is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    private class FoundCallback extends JSONCallBack {

        @Override
        public void onAfter(int requestId) {
            super.onAfter(requestId);
            // Hides both progress bars and restores the error icon, so the error frame is ready
            // for another tap.
            ivError.setVisibility(View.VISIBLE);
            pbError.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(Call call, Exception e, int requestId) {
            // Hides the list and shows the error frame instead.
            refreshLayout.setVisibility(View.GONE);
            ivError.setVisibility(View.VISIBLE);
            pbError.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
            // Both animations are ended because the failed request may have come from either a
            // refresh or a load-more.
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
        }

        @Override
        public void onResponse(JSONObject response, int requestId) {
            try {
                if (response.getString("ret").equals("1")) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    ivError.setVisibility(View.VISIBLE);
                    pbError.setVisibility(View.GONE);
                    frameLayout.setVisibility(View.GONE);
                    // Stores the new cursor before parsing the list, so the next load-more sends
                    // it.
                    maxId = response.getString("maxId");
                    Gson gson = new Gson();
                    data = gson.fromJson(response.optString("discoverInfoList"),
                            new TypeToken<List<Found>>() {
                            }.getType());
                    // On page 1 the adapter is created on first use; after that its list is
                    // replaced.
                    if (pages == 1) {
                        if (mAdapter == null) {
                            mAdapter = new FoundAdapter(getActivity(), data);
                            rlFound.setAdapter(mAdapter);
                        } else {
                            mAdapter.setList(data);
                            mAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Later pages are added to the adapter's own list, so the items already
                        // shown stay in place.
                        mAdapter.getList().addAll(data);
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Shows the server's msg text when ret is not "1"; in that case the list is
                    // left unchanged.
                    LogTest.showShort(response.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs even after a JSONException or a ret other than "1", so the spinner never stays
            // on; pages decides which gesture to end.
            if (pages == 1) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
        }
    }

}
