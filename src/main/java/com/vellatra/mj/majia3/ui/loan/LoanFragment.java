/*
 * Loads a product catalogue from the server and shows it in one RecyclerView as stacked sections,
 * each made of a header row for a kind followed by a two-column grid of that kind's products. init
 * connects the list to a VirtualLayoutManager and a DelegateAdapter, installs a pull-to-refresh
 * listener that calls onData, and ends by calling startRefresh. onData posts a request tagged with
 * this fragment. A reply with ret "1" rebuilds the adapter list and swaps it into the
 * DelegateAdapter, while a network error shows an overlay that retries when tapped. onDestroy
 * cancels pending requests by the same tag.
 */
package com.vellatra.mj.majia3.ui.loan;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.VirtualLayoutManager;
import com.alibaba.android.vlayout.layout.GridLayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.LoanHeaderAdapter;
import com.vellatra.mj.majia3.adapter.LoanVirtualAdapter;
import com.vellatra.mj.majia3.model.ToLoan;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.ToastUtil;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.RefreshListenerAdapter;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.TwinklingRefreshLayout;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.header.SinaRefreshView;

import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class LoanFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "LoanFragment";
    private static final String ARG_PARAM = "param";
    /**
     * Keeps "0" unless onCreate finds arguments, so a fragment built with the empty constructor
     * still has a value.
     */
    private String kind = "0";
    public LoanFragment() {
        // Required empty public constructor
    }
    /**
     * Puts the parameter in the arguments Bundle rather than a field, because the framework
     * restores arguments when it recreates the fragment.
     */
    public static LoanFragment newInstance(String param) {
        LoanFragment fragment = new LoanFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            kind = getArguments().getString(ARG_PARAM);
        }
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_loan, container, false);
        init(view);
        return view;
    }

    /**
     * These are fields because the network callbacks in onData update them long after init has
     * returned.
     */
    private FrameLayout frameLayout;
    private ProgressBar progressBar;
    private TwinklingRefreshLayout refreshLayout;
    private DelegateAdapter delegateAdapter;
    private List<DelegateAdapter.Adapter> adapters;

    private void init(View view) {
        //顶部 Error 提示信息
        frameLayout = ((FrameLayout) view.findViewById(R.id.flLoan_error));
        progressBar = ((ProgressBar) view.findViewById(R.id.pbLoan));
        //RecyclerView 负责滑动
        RecyclerView recyclerView = ((RecyclerView) view.findViewById(R.id.rlLoan));
        refreshLayout = ((TwinklingRefreshLayout) view.findViewById(R.id.svLoan));
        //设置VirtualLayoutManager
        VirtualLayoutManager layoutManager = new VirtualLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        //设置复用池
        RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
        recyclerView.setRecycledViewPool(viewPool);
        // The shared pool may hold up to 30 recycled views of view type 0, and other view types
        // keep the pool's default limit.
        viewPool.setMaxRecycledViews(0, 30);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //DelegateAdapter
        delegateAdapter = new DelegateAdapter(layoutManager, true);
        recyclerView.setAdapter(delegateAdapter);
        // Starts empty, and each successful response in onData refills it.
        adapters = new LinkedList<>();
        SinaRefreshView sinaRefreshView = new SinaRefreshView(getActivity());
        refreshLayout.setHeaderView(sinaRefreshView);
        //屏蔽上拉加载
        refreshLayout.setEnableLoadmore(false);
        // Both refresh and load-more reload the complete list through onData, so no request
        // depends on how far the user has scrolled.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                onData();
            }
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                onData();
            }
        });
        // Called last, after the header view and listener are set up, to start the first load.
        refreshLayout.startRefresh();
        //初始化其他
        frameLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The progress bar is shown before the retry, and onAfter hides it again when the request
        // ends.
        if (v.getId() == R.id.flLoan_error){
            progressBar.setVisibility(View.VISIBLE);
            onData();
        }
    }
    private int page = 1;
    private String loanOp = "0";
    private String dateOp = "0";
    private String maxId = "0";
    private String rateOp = "0";
    private void onData(){
        // The digest covers only a fixed string, so every request from this screen carries the
        // same sign value.
        String sign = MD5.stringToMD5("your_sign_salt");
        // tag(this) links the request to this fragment so that cancelTag in onDestroy can find it.
        OkHttpUtils.post()
                .url("http://api.example/api/GetProduct.aspx?")
                .tag(this)
                .addParams("sign",sign)
                .addParams("action","GetKindOtherProductList")
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Clears both loading indicators, the progress bar from an error-overlay
                        // tap and the refresh header from a pull.
                        progressBar.setVisibility(View.GONE);
                        refreshLayout.finishRefreshing();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showInfo(R.string.NetWork_Error);
                        // Leaves the current sections on screen and shows the error overlay on top
                        // so the user can tap it to retry.
                        frameLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            // Only ret "1" changes the list. Any other value leaves the old
                            // sections and the overlay state unchanged, and a missing "ret" key
                            // makes getString throw the JSONException caught below.
                            if (response.getString("ret").equals("1")){
                                frameLayout.setVisibility(View.GONE);
                                Gson gson = new Gson();
                                List<ToLoan> loanList = gson.fromJson(response.optString("productKindInfoList"),new TypeToken<List<ToLoan>>(){}.getType());
                                if (adapters == null)
                                    adapters = new LinkedList<>();
                                // Clearing first makes a refresh replace the sections instead of
                                // appending a second copy after the old ones.
                                adapters.clear();
                                // Each kind adds two adapters in a fixed order, header then grid.
                                // For example, two kinds with 3 and 4 products give four adapters:
                                // header, grid of 3, header, grid of 4.
                                for (ToLoan loan :loanList){
                                    LinearLayoutHelper linearLayoutHelper = new LinearLayoutHelper();
                                    adapters.add(new LoanHeaderAdapter(linearLayoutHelper,getActivity(),loan.getKind()));
                                    //创建一个GridLayoutHelper对象
                                    GridLayoutHelper gridLayoutHelper = new GridLayoutHelper(2, loan.getProductInfoList().size());
                                    gridLayoutHelper.setHGap(2);//水平间距，单位为px
                                    gridLayoutHelper.setVGap(2);
                                    //创建一个Adapter对象
                                    LoanVirtualAdapter loanVirtualAdapter = new LoanVirtualAdapter(gridLayoutHelper,
                                            getActivity(), loan.getProductInfoList(),
                                            loan.getProductInfoList().size());
                                    //添加该Adapter
                                    adapters.add(loanVirtualAdapter);
                                }
                                // The old delegates are dropped before the rebuilt list is added,
                                // so the RecyclerView shows only the new sections once notified.
                                delegateAdapter.clear();
                                delegateAdapter.addAdapters(adapters);
                                delegateAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels in-flight requests by tag so their callbacks do not touch this fragment's views
        // after it is gone.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
