/*
 * Builds a card tab with three parts: a four-column grid of banks, three featured card slots, and
 * a vertical list of recommended cards. All of it is filled from two signed POST requests to the
 * same card API. onCreateView binds the views, then sets up the lists and the pull-to-refresh
 * header; starting the refresh runs getBankData and getHotData together. Both requests parse their
 * JSON with Gson and either create their adapter or swap its data. The featured slots and onClick
 * share the list field, and a featured slot opens its web page only for a logged-in user,
 * otherwise LoginActivity.
 */
package com.vellatra.mj.majia3.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.CardBankAdapter;
import com.vellatra.mj.majia3.adapter.MainCardAdapter;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.model.Bank;
import com.vellatra.mj.majia3.model.BankClassify;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.ToastUtil;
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

/**
 * @description 发卡页面
 */
public class CardFragment extends Fragment implements View.OnClickListener {

    private RecyclerView rvBank;
    private RecyclerView rvRecommend;
    private LinearLayout lySchedule, lyBankService, lyTest, lyZX, lyBank, lyRecommend,
        lyBankClassify;
    private RelativeLayout rlSchedule, rlCard;
    private TextView tvBankClassify, tvSchedule, tvCard, tvBankClassifyC, tvScheduleC, tvCardC;
    private ImageView ivBankClassify, ivSchedule, ivCard;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Banks from the last successful bank-list response, shown in the four-column grid.
     */
    private ArrayList<Bank> mainBanks;
    private CardBankAdapter mBankAdapter;
    private MainCardAdapter mCardAdapter;
    /**
     * Cards from the last successful hot-card response; entries 0, 1 and 2 back the three featured
     * slots and their clicks, and the whole list feeds the recommendation adapter. It stays null
     * until the first such response arrives.
     */
    private ArrayList<BankClassify> list;
    /**
     * Reused for every navigation started from onClick, so it only holds the most recently built
     * intent.
     */
    private Intent intent;
    private Map<String, String> m;//友盟统计
    /**
     * Created on the first featured-slot click and then kept, so later clicks reuse the same
     * instance for the login check.
     */
    private UserInfo userInfo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_card, container, false);
        // Must run before initData, which sets up the fields that initView looks up.
        initView(root);
        initData();
        return root;
    }

    private void initView(View root) {
        rvBank = (RecyclerView) root.findViewById(R.id.rvCard_bank);
        rvRecommend = (RecyclerView) root.findViewById(R.id.rvCard_recommend);
        lySchedule = (LinearLayout) root.findViewById(R.id.lyCard_schedule);
        lyBankService = (LinearLayout) root.findViewById(R.id.lyCard_service);
        lyTest = (LinearLayout) root.findViewById(R.id.lyCard_test);
        lyZX = (LinearLayout) root.findViewById(R.id.lyCard_zx);
        lyBank = (LinearLayout) root.findViewById(R.id.lyCard_bank);
        lyRecommend = (LinearLayout) root.findViewById(R.id.lyCard_recommend);
        refreshLayout = (TwinklingRefreshLayout) root.findViewById(R.id.svJie);

        lyBankClassify = (LinearLayout) root.findViewById(R.id.lyMain_bankClassify);
        rlSchedule = (RelativeLayout) root.findViewById(R.id.rlMain_schedule);
        rlCard = (RelativeLayout) root.findViewById(R.id.rlMain_card);
        ivBankClassify = (ImageView) root.findViewById(R.id.ivMain_bankClassify);
        ivSchedule = (ImageView) root.findViewById(R.id.ivMain_schedule);
        ivCard = (ImageView) root.findViewById(R.id.ivMain_card);
        tvBankClassify = (TextView) root.findViewById(R.id.tvMain_bankClassify_t);
        tvSchedule = (TextView) root.findViewById(R.id.tvMain_schedule);
        tvCard = (TextView) root.findViewById(R.id.tvMain_card);

        tvBankClassifyC = (TextView) root.findViewById(R.id.tvMain_bankClassify_c);
        tvScheduleC = (TextView) root.findViewById(R.id.tvMain_schedule_c);
        tvCardC = (TextView) root.findViewById(R.id.tvMain_card_c);

        // Each featured slot sends its click to onClick, which chooses the list entry by the view
        // id.
        lyBankClassify.setOnClickListener(this);
        rlSchedule.setOnClickListener(this);
        rlCard.setOnClickListener(this);
    }

    private void initData() {
        // Nested scrolling is turned off so both lists move with the surrounding refresh layout
        // instead of scrolling on their own.
        rvBank.setNestedScrollingEnabled(false);
        rvRecommend.setNestedScrollingEnabled(false);

        rvBank.setHasFixedSize(true);
        rvRecommend.setHasFixedSize(true);
        // The two lists are made unfocusable and the schedule row focusable, so initial focus
        // lands on the row rather than inside a list.
        rvBank.setFocusable(false);
        rvRecommend.setFocusable(false);
        lySchedule.setFocusable(true);
        LinearLayoutManager llManager = new LinearLayoutManager(getActivity(),
            LinearLayoutManager.VERTICAL, false);
        // Auto-measure lets each list take the height of all its rows inside the outer scrolling
        // container.
        llManager.setAutoMeasureEnabled(true);
        rvRecommend.setLayoutManager(llManager);
        // Four columns: the eight banks requested in getBankData make two full rows.
        GridLayoutManager glManager = new GridLayoutManager(getActivity(), 4);
        glManager.setAutoMeasureEnabled(true);
        rvBank.setLayoutManager(glManager);

        SinaRefreshView headerView = new SinaRefreshView(getActivity());
        refreshLayout.setHeaderView(headerView);
        // Load-more is left empty; only pull-to-refresh reloads, and it always reloads both
        // sections.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {

            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                getBankData();
                getHotData();
            }
        });
        // Triggers onRefresh at once, so the first load of both sections comes from this call
        // rather than a separate fetch.
        refreshLayout.startRefresh();

        lySchedule.setOnClickListener(this);
        lyBankService.setOnClickListener(this);
        lyTest.setOnClickListener(this);
        lyZX.setOnClickListener(this);
        lyBank.setOnClickListener(this);
        lyRecommend.setOnClickListener(this);
    }

    //银行列表
    private void getBankData() {
        String action = "GetBankListNew";
        int maxId = 0;
        int page = 1;
        int pageCount = 8;
        int type = 1;
        String keyCode = "YOUR_SIGN_KEY";

        // The leading empty string forces string joining instead of integer addition: 0, 1, 8, 1
        // give "0181" followed by the key, whereas adding them would give 10. The server checks
        // this sign, so the order and values here must match the params below.
        String sign = "" + maxId + page + pageCount + type + keyCode;

        sign = MD5.stringToMD5(sign);

        // A LinkedHashMap keeps the fields in insertion order when they are sent.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("maxId", maxId + "");
        params.put("page", page + "");
        params.put("pageCount", pageCount + "");
        params.put("type", type + "");
        params.put("sign", sign);
        params.put("action", action);

        OkHttpUtils
            .post()
            .url("https://card.cardapi.example/api/GetCard.aspx?")
            .params(params)
            .tag(this)
            .build()
            .execute(new JSONCallBack() {
                @Override
                public void onResponse(JSONObject json, int id) {
                    try {
                        // "ret" equal to "1" marks success; any other value shows the server's
                        // "msg" as a toast. A missing "ret" or "msg" throws JSONException, which
                        // is only printed.
                        if (json.getString("ret").equals("1")) {
                            Gson gson = new Gson();
                            mainBanks = gson
                                .fromJson(json.optString("bankInfoList"),
                                    new TypeToken<List<Bank>>() {
                                    }.getType());
                            // The first success creates and attaches the adapter; later refreshes
                            // swap its list and redraw instead of creating a new one.
                            if (mBankAdapter != null) {
                                mBankAdapter.setList(mainBanks);
                                mBankAdapter.notifyDataSetChanged();
                            } else {
                                mBankAdapter = new CardBankAdapter(getActivity(), mainBanks);
                                rvBank.setAdapter(mBankAdapter);
                            }
                        } else {
                            ToastUtil.showInfo(getActivity(), json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {

                }

            });
    }


    /**
     * Requests the first page of five cards with every filter at zero or empty, fills the three
     * featured slots from the first three entries, and shows the full list in the recommendation
     * list.
     */
    private void getHotData() {
        String action = "CardList";
        String cScore = "0";
        int bankId = 0;
        String cType = "";
        String kind = "";
        int maxId = 0;
        int page = 1;
        int pageCount = 5;
        String keyCode = "YOUR_SIGN_KEY";
        // Field order is bankId, cScore, cType, kind, maxId, page, pageCount and then the key.
        // Here that gives "00015" before the key, because both empty strings add nothing; the MD5
        // of that is sent as sign.
        String sign = "" + bankId + cScore + cType + kind + maxId + page + pageCount + keyCode;

        sign = MD5.stringToMD5(sign);

        Map<String, String> params = new LinkedHashMap<>();
        params.put("bankId", bankId + "");
        params.put("cScore", cScore);
        params.put("cType", cType);
        params.put("kind", kind);
        params.put("maxId", maxId + "");
        params.put("page", page + "");
        params.put("pageCount", pageCount + "");
        params.put("sign", sign);
        params.put("action", action);
        OkHttpUtils
            .post()
            .url("https://card.cardapi.example/api/GetCard.aspx?")
            .params(params)
            .tag(this)
            .build()
            .execute(new JSONCallBack() {
                @Override
                public void onResponse(JSONObject json, int id) {
                    try {
                        if (json.getString("ret").equals("1")) {
                            Gson gson = new Gson();
                            list = gson
                                .fromJson(json.optString("cardInfoList"),
                                    new TypeToken<List<BankClassify>>() {
                                    }.getType());
                            // With fewer than three cards, the featured slots keep whatever they
                            // showed before, but the recommendation list below is still updated.
                            if (list.size() >= 3) {
                                tvBankClassify.setText(list.get(0).getName());
                                tvBankClassifyC.setText(list.get(0).getMark());
                                tvSchedule.setText(list.get(1).getName());
                                tvScheduleC.setText(list.get(1).getMark());
                                tvCard.setText(list.get(2).getName());
                                tvCardC.setText(list.get(2).getMark());
                                // Glide loads each card's picture into the matching slot icon.
                                Glide.with(getActivity()).load(list.get(0).getPic())
                                    .into(ivBankClassify);
                                Glide.with(getActivity()).load(list.get(1).getPic())
                                    .into(ivSchedule);
                                Glide.with(getActivity()).load(list.get(2).getPic()).into(ivCard);
                            }
                            if (mCardAdapter == null) {
                                mCardAdapter = new MainCardAdapter(getActivity(), list);
                                rvRecommend.setAdapter(mCardAdapter);
                            } else {
                                mCardAdapter.setList(list);
                                mCardAdapter.notifyDataSetChanged();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // Both the error and after callbacks end the pull-to-refresh, so the header
                    // closes once this request finishes even if the bank request is still running.
                    refreshLayout.finishRefreshing();
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    refreshLayout.finishRefreshing();
                }

            });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Featured slot 0 needs at least one card, slot 1 at least two and slot 2 at least
            // three; if the list is shorter, a logged-in tap does nothing.
            case R.id.lyMain_bankClassify:
                if (userInfo == null) {
                    userInfo = new UserInfo(getActivity());
                }
                // hasData stands for the login check here: without it, the tap opens LoginActivity
                // instead of the card page.
                if (userInfo.hasData()) {
                    if (list != null && list.size() > 0) {
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("url", list.get(0).getUrlStr());
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlMain_schedule:
                if (userInfo == null) {
                    userInfo = new UserInfo(getActivity());
                }
                if (userInfo.hasData()) {
                    if (list != null && list.size() >= 2) {
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("url", list.get(1).getUrlStr());
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlMain_card:
                if (userInfo == null) {
                    userInfo = new UserInfo(getActivity());
                }
                if (userInfo.hasData()) {
                    if (list != null && list.size() >= 3) {
                        intent = new Intent(getActivity(), WebActivity.class);
                        intent.putExtra("url", list.get(2).getUrlStr());
                        startActivity(intent);
                    }
                } else {
                    intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            // The fixed rows below each open a page or screen and, except for the bank and
            // recommendation rows, log a "um_majia_my" analytics event whose "type" names the row.
            case R.id.lyCard_schedule://申卡进度
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "https://act.cardapi.example/CardQuery/m/Index.aspx?src=1");
                // Type 0 is passed to WebActivity with each fixed URL opened from this tab.
                intent.putExtra("type", 0);
                m = new HashMap<>();
                m.put("type", "申卡进度");
                MobclickAgent.onEvent(getActivity(), "um_majia_my", m);
                startActivity(intent);
                break;
            case R.id.lyCard_service:
                intent = new Intent(getActivity(), BankListActivity.class);
                intent.putExtra("flag", "status");
                m = new HashMap<>();
                m.put("type", "银行服务");
                MobclickAgent.onEvent(getActivity(), "um_majia_my", m);
                startActivity(intent);
                break;
            case R.id.lyCard_test:
                intent = new Intent(getActivity(), LimitActivity.class);
                m = new HashMap<>();
                m.put("type", "银行服务");
                MobclickAgent.onEvent(getActivity(), "um_majia_my", m);
                startActivity(intent);
                break;
            case R.id.lyCard_zx:
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", "http://credit.cardapi.example/");
                intent.putExtra("type", 0);
                m = new HashMap<>();
                m.put("type", "征信查询");
                MobclickAgent.onEvent(getActivity(), "um_majia_my", m);
                startActivity(intent);
                break;
            // The bank grid header and the recommendation header both open the full bank
            // classification with bank "0" and theme "0".
            case R.id.lyCard_bank:
            case R.id.lyCard_recommend:
                intent = new Intent(getActivity(), BankClassifyActivity.class);
                intent.putExtra("bank", "0");
                intent.putExtra("name", "全部银行");
                intent.putExtra("theme", "0");
                intent.putExtra("isAll", false);
                startActivity(intent);
                break;

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the requests tagged with this fragment in getBankData and getHotData.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
