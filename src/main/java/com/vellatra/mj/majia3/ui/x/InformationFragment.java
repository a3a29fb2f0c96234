/*
 * Shows a paged news list loaded by signed POST requests. With a uId of "0" it is a general feed
 * topped by a header card filled from the banner list; with any other uId it is a per-user list
 * that has a back button and no header card. Pull-to-refresh drives loading: a refresh resets the
 * paging state and reloads both the list and the banners, while load-more asks for the next page.
 * pages and maxId are shared between the request builder and the callback, which uses pages to
 * pick which spinner to close and whether to replace or append adapter rows.
 */
package com.vellatra.mj.majia3.ui.x;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.InformationAdapter;
import com.vellatra.mj.majia3.model.Banner;
import com.vellatra.mj.majia3.model.Information;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.builder.PostFormBuilder;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.utils.DensityUtil;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.RefreshListenerAdapter;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.TwinklingRefreshLayout;
import com.vellatra.mj.majia3.widget.tkrefreshlayout.header.SinaRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class InformationFragment extends Fragment implements View.OnClickListener {
    private RecyclerView rlInformation;
    private FrameLayout frameLayout;
    private ImageView ivError;
    private ProgressBar pbError;
    private TwinklingRefreshLayout refreshLayout;
    private InformationAdapter mAdapter;
    private TextView tvTitle;
    private ImageView ivBack;
    private TextView tvTop;
    private ImageView ivTop;
    private ArrayList<Information> list;
    private CardView cvTop;

    /**
     * "0" selects the general feed; any other value comes from the arguments and is sent as the
     * uId request parameter.
     */
    private String uId = "0";
    /**
     * 1-based page number; the value 1 makes the callback replace the adapter data and finish
     * refreshing rather than loading more.
     */
    private int pages = 1;
    /**
     * Reset to "0" on each refresh and then overwritten by the maxId of each successful response,
     * so the next page request carries the value returned by the previous one.
     */
    private String maxId = "0";
    // the fragment initialization parameter
    private static final String ARG_PARAM = "param";
    /**
     * Stays null until a banner request succeeds; toWeb and the header card both read index 5.
     */
    private ArrayList<Banner> bigImages;

    /**
     * Puts param into the arguments bundle so onCreate can restore it as uId, also when the
     * fragment is recreated.
     */
    public static InformationFragment newInstance(String param) {
        InformationFragment fragment = new InformationFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments uId stays "0" and the general feed is shown.
        if (getArguments() != null) {
            uId = getArguments().getString(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_information, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        rlInformation = (RecyclerView) view.findViewById(R.id.rlInformation);
        frameLayout = (FrameLayout) view.findViewById(R.id.flInformation_error);
        ivError = (ImageView) view.findViewById(R.id.ivError_Network);
        pbError = (ProgressBar) view.findViewById(R.id.pbError);
        refreshLayout = (TwinklingRefreshLayout) view.findViewById(R.id.svInformation);
        tvTitle = (TextView) view.findViewById(R.id.tvNews_title);
        tvTop = (TextView) view.findViewById(R.id.tvInformation_top);
        ivBack = (ImageView) view.findViewById(R.id.ivNews_Back);
        ivTop = (ImageView) view.findViewById(R.id.ivInformation);
        cvTop = (CardView) view.findViewById(R.id.cvInformation);
        //设置布局管理器
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setSmoothScrollbarEnabled(true);
        manager.setAutoMeasureEnabled(true);
        rlInformation.setHasFixedSize(true);
        rlInformation.setNestedScrollingEnabled(false);
        rlInformation.setLayoutManager(manager);
        //设置增加或删除条目的动画
        rlInformation.setItemAnimator(new DefaultItemAnimator());
        rlInformation.setFocusable(false);
        //ivtop默认获取焦点
        ivTop.setFocusable(true);
        ivTop.setFocusableInTouchMode(true);
        ivTop.requestFocus();

        // Any uId other than "0" shows the back button and the fixed title, and hides the header
        // image, its card and its caption, so banner results are never visible in this mode.
        if (!uId.equals("0")) {
            ivBack.setVisibility(View.VISIBLE);
            tvTitle.setText("我的收藏");
            ivTop.setVisibility(View.GONE);
            cvTop.setVisibility(View.GONE);
            tvTop.setVisibility(View.GONE);
        } else {
            //获取屏幕的宽度
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            int width = outMetrics.widthPixels;
            // The card width is the screen width less 12dp on each side, but the height comes from
            // the full width: on a 1080px screen where 12dp is 36px, the width is 1080 - 72 = 1008
            // and the height is (int)(1080 * 0.4057971) = 438.
            int padding = DensityUtil.dip2px(getActivity(), 12.0F) * 2;
            int requiredWidth = width - padding;
            //设置顶部卡片的宽高
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(requiredWidth, (int) (width * 0.4057971));
            params.gravity = Gravity.CENTER_HORIZONTAL;
            cvTop.setLayoutParams(params);//父控件为LinearLayout
        }

        SinaRefreshView headerView = new SinaRefreshView(getActivity());
        refreshLayout.setHeaderView(headerView);
        // Registered before startRefresh so that the refresh it begins is handled here.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A refresh restarts from page 1 with maxId "0" and reloads the banners; load-more
                // only advances pages and keeps the maxId from the last response.
                pages = 1;
                maxId = "0";
                onInformation();
                getBigImage();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                pages++;
                onInformation();
            }
        });
        refreshLayout.startRefresh();
        frameLayout.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivTop.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void onInformation() {
        // The sign is the MD5 of maxId, page, page size and uId joined in that order and followed
        // by a fixed suffix, so these values must match the parameters sent. For the first general
        // request the input starts with "0" + "1" + "40" + "0" = "01400".
        String sign = MD5.stringToMD5(maxId + pages + "40" + uId + "SIGN_SALT_PLACEHOLDER");
        OkHttpUtils
                .post()
                .url("http://app.example/api/GetNews.aspx?")
                .tag(this)
                .addParams("page", pages + "")
                .addParams("pageCount", "40")
                .addParams("uId", uId)
                .addParams("maxId", maxId)
                .addParams("sign", sign)
                .addParams("action", "GetNewsList")
                .build()
                .execute(new InformationCallback());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Retrying from the error overlay swaps the error icon for a spinner and requests page
            // 1 again; onAfter swaps them back when the call ends.
            case R.id.flInformation_error:
                ivError.setVisibility(View.GONE);
                pbError.setVisibility(View.VISIBLE);
                pages = 1;
                onInformation();
                break;
            case R.id.ivNews_Back:
                getActivity().finish();
                break;
            case R.id.ivInformation:
                // The header card opens banner entry 5, the same entry getBigImage puts on it.
                toWeb(5);
                break;
        }
    }

    private void toWeb(int position) {
        // Logged-out users are sent to the login screen instead of the banner page.
        if (MyApp.getInstance().isLogin()) {
            // Until the banner response arrives, or while it has no entry at this position, a tap
            // while logged in does nothing.
            if (bigImages != null && bigImages.size() > position) {
                final Banner banner = bigImages.get(position);
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", banner.getUrlStr());
                //统计点击资讯大图的次数
                Map<String, String> map = new HashMap<String, String>();
                map.put("type", "资讯大图");
                MobclickAgent.onEvent(getActivity(), "um_majia_found", map);
                startActivity(intent);
            }
        } else {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }

    /**
     * 资讯请求的回调类
     */
    private class InformationCallback extends JSONCallBack {

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Runs after each request outcome. It restores the error overlay to icon rather than
            // spinner and closes whichever spinner pages points to, so pages must not change
            // between a request and its callback.
            ivError.setVisibility(View.VISIBLE);
            pbError.setVisibility(View.GONE);
            if (pages == 1) {
                refreshLayout.finishRefreshing();
            } else {
                refreshLayout.finishLoadmore();
            }
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            // On failure the list is hidden and the tappable error overlay is shown; a later
            // response with a nonzero total reverses this through toVisibility(false).
            refreshLayout.setVisibility(View.GONE);
            frameLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResponse(JSONObject response, int id) {
            try {
                // A "ret" of "1" marks success. getString throws JSONException when ret, total,
                // maxId or msg is missing; the catch below then skips the rest of the handler.
                if (response.getString("ret").equals("1")) {
                    // A total of "0" hides the list but does not show the error overlay.
                    toVisibility(response.getString("total").equals("0"));
                    maxId = response.getString("maxId");
                    Gson gson = new Gson();
                    // If newsInfoList is missing, optString gives "" and Gson returns null, which
                    // counts as no data.
                    list = gson.fromJson(response.optString("newsInfoList"), new TypeToken<List<Information>>() {
                    }.getType());
                    // An empty page only shows a short message, so the adapter keeps its current
                    // rows.
                    if (list == null || list.size() <= 0) {
                        LogTest.showShort("暂无数据");
                    } else {
                        // Page 1 replaces the adapter data and creates the adapter on first use;
                        // later pages append to the adapter's own list.
                        if (pages == 1) {
                            if (mAdapter == null) {
                                mAdapter = new InformationAdapter(getActivity(), list);
                                rlInformation.setAdapter(mAdapter);
                            } else {
                                mAdapter.setList(list);
                                mAdapter.notifyDataSetChanged();
                            }
                        } else {
                            mAdapter.getList().addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                } else {
                    // On a non-success ret, list visibility still follows total and the server's
                    // msg text is shown.
                    toVisibility(response.getString("total").equals("0"));
                    LogTest.showShort(response.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void getBigImage() {
        // The banner sign covers only the fixed suffix, because this request has no variable
        // parameters.
        String sign = MD5.stringToMD5("SIGN_SALT_PLACEHOLDER");
        // LinkedHashMap keeps sign ahead of action in the form, the same order the news request
        // uses.
        Map<String, String> map = new LinkedHashMap<>();
        map.put("sign", sign);
        map.put("action", "GetBannerProAllList");
        PostFormBuilder builder = OkHttpUtils.post();
        builder.url("http://app.example/api/GetMainPageInfo.aspx?")
                .tag(this)
                .params(map).build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    // Banner failures are ignored: bigImages and the header card keep their
                    // previous state.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            if (response.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                bigImages = gson.fromJson(response.optString("bannerInfoList"), new TypeToken<List<Banner>>() {
                                }.getType());
                                // Entry 5 feeds the header card. With fewer than six banners the
                                // card keeps what it shows.
                                if (bigImages.size() > 5) {
                                    // Glide loads entry 5's picture into the header image, showing
                                    // the backgroundColor resource if loading fails, and the
                                    // entry's title goes into the caption.
                                    Glide.with(getActivity()).load(bigImages.get(5).getPic())
                                            .error(R.color.backgroundColor)
                                            .placeholder(R.color.backgroundColor)
                                            .placeholder(R.drawable.main_banner)
                                            .into(ivTop);
                                    tvTop.setText(bigImages.get(5).getTitle());
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * @param isEmpty 为true时表示无数据，隐藏刷新布局
     */
    private void toVisibility(boolean isEmpty) {
        // Callers pass whether total is "0". An empty result hides the list and leaves frameLayout
        // as it was; data makes the list visible and hides the error overlay.
        if (isEmpty) {
            refreshLayout.setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            frameLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending news and banner requests, both of which are tagged with this
        // fragment.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
