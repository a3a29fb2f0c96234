/*
 * Shows a paged list of cards from the CardList API, with three dropdown filters (bank, theme,
 * organization), each opened as a PopupWindow. Tapping a filter bar highlights it, rotates its
 * arrow and opens a popup. Choosing a row stores the position in the matching index field, resets
 * page and maxId, and reloads. getData turns the three index fields into a signed POST; its
 * callback either builds a new adapter on page 1 or appends to the current one, while the
 * TwinklingRefreshLayout drives refresh and load-more. getBankData fetches the bank list so bank
 * popup positions can map to server bank ids, and fragment arguments may preselect a theme
 * position and a bank id.
 */
package com.vellatra.mj.majia3.ui.main;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.BankClassifyAdapter;
import com.vellatra.mj.majia3.interfaces.OnItemClickListener;
import com.vellatra.mj.majia3.model.Bank;
import com.vellatra.mj.majia3.model.BankClassify;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.utils.DensityUtil;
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
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class BankClassifyFragment extends Fragment implements View.OnClickListener {
    private TextView tvBank;
    private RecyclerView rvBank;
    private TextView tvOrganization;
    private TextView tvTheme;
    private ImageView ivBank;
    private ImageView ivOrganization;
    private ImageView ivTheme;
    private TextView tvTitle;
    private LinearLayout lyBank;
    private LinearLayout lyTheme;
    private LinearLayout lyOrganization;
    private BankClassifyAdapter mAdapter;
    private ImageView ivBack;
    /**
     * Last parsed page of cards; on page 1 it is handed to a new adapter through initEmptyView.
     */
    private ArrayList<BankClassify> list;
    private ArrayList<String> organizationData;
    private ArrayList<String> themeData;
    private ArrayList<String> bankData;
    private ArrayList<Bank> banks;
    private ImageView[] imageViews;
    private int lastIndex = 0;
    /**
     * Tells the popup click handler which filter receives the chosen position: 0 bank, 1 theme, 2
     * organization.
     */
    private int index = 0;//最后点击的位置
    private int bankIndex = 0;
    /**
     * Positions in themeData and organizationData; 0 is the first, catch-all row and is sent as an
     * empty string, so any other value must be a valid position in its list.
     */
    private int themeIndex = 0;
    private int organizationIndex = 0;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Page number sent with each request, starting at 1; reset to 1 whenever a filter changes or a
     * refresh starts, and stepped back after a failed request.
     */
    private int page = 1;
    /**
     * Cursor returned with each successful page and sent back with the next request; "0" starts a
     * fresh listing.
     */
    private String maxId = "0";
    private static final String ARG_THEME = "theme";
    private static final String ARG_BANK = "bank";
    private static final String ARG_NAME = "name";
    private static final String ARG_BACK = "back";
    private boolean isBack;
    private boolean bankIndexIsId = false;
    private String name = "全部银行";

    /**
     * theme and bank are unboxed by putInt, so both must be non-null. theme is a position in
     * themeData, a non-zero bank is later read as a bank id, and name becomes the shown bank
     * label.
     */
    public static BankClassifyFragment newInstance(Integer theme, Integer bank, boolean back, String name) {
        BankClassifyFragment fragment = new BankClassifyFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_THEME, theme);
        args.putInt(ARG_BANK, bank);
        args.putString(ARG_NAME, name);
        args.putBoolean(ARG_BACK, back);
        fragment.setArguments(args);
        return fragment;
    }

    public BankClassifyFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Each value falls back to the no-filter default when its key is absent.
            name = getArguments().getString(ARG_NAME, "全部银行");
            themeIndex = getArguments().getInt(ARG_THEME, 0);
            bankIndex = getArguments().getInt(ARG_BANK, 0);
            isBack = getArguments().getBoolean(ARG_BACK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_bank_classify, container, false);
        init(root);
        return root;
    }

    private void init(View root) {
        ivBack = (ImageView) root.findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) root.findViewById(R.id.tvHeader_Title);
        rvBank = (RecyclerView) root.findViewById(R.id.rvBank);
        lyBank = (LinearLayout) root.findViewById(R.id.lyBankClassify_bank);
        lyTheme = (LinearLayout) root.findViewById(R.id.lyBankClassify_theme);
        lyOrganization = (LinearLayout) root.findViewById(R.id.lyBankClassify_organization);
        tvBank = (TextView) root.findViewById(R.id.tvBankClassify_bank);
        tvTheme = (TextView) root.findViewById(R.id.tvBankClassify_theme);
        tvOrganization = (TextView) root.findViewById(R.id.tvBankClassify_organization);
        ivBank = (ImageView) root.findViewById(R.id.ivBankClassify_bank);
        ivTheme = (ImageView) root.findViewById(R.id.ivBankClassify_theme);
        ivOrganization = (ImageView) root.findViewById(R.id.ivBankClassify_organization);

        refreshLayout = (TwinklingRefreshLayout) root.findViewById(R.id.spBankClassify);
        // The back arrow appears only when the caller asked for it.
        if (!isBack) {
            ivBack.setVisibility(View.GONE);
        }
        // setImageTintList exists only from API 21, so every tint change in this class sits behind
        // this version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            defaultImage();
        }
        tvTitle.setText("马上办卡");
        // A non-zero bank argument is treated as a bank id rather than a popup position.
        // bankIndexIsId marks this until the user picks a bank from the popup.
        if (bankIndex != 0) {
            bankIndexIsId = true;
            tvBank.setTextColor(Color.parseColor("#ec4e04"));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ivBank.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ec4e04")));
            }
            tvBank.setText(name);
            tvTitle.setText(name);
        }
        rvBank.setLayoutManager(new LinearLayoutManager(getActivity()));
        // initDatas must run before getData, because it creates the themeData and organizationData
        // lists that getData reads when a filter is set.
        initDatas();
        getData();
        ivBack.setOnClickListener(this);
        lyBank.setOnClickListener(this);
        lyTheme.setOnClickListener(this);
        lyOrganization.setOnClickListener(this);
    }

    /**
     * Wraps the current list in a fresh adapter; callers then set it on rvBank, replacing any
     * pages already shown.
     */
    private void initEmptyView() {
        mAdapter = new BankClassifyAdapter(getActivity(), list);
    }

    /**
     * 加载数据
     */
    private void initDatas() {

        //添加刷新头部
        SinaRefreshView sinaRefreshView = new SinaRefreshView(getActivity());
        refreshLayout.setHeaderView(sinaRefreshView);

        //添加刷新事件
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                // A pull-down refresh restarts the listing from the first page with no cursor.
                page = 1;
                maxId = "0";
                getData();
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                // Load-more requests the next page, or page 1 again while no first page has come.
                // The response is appended to the current list.
                page = mAdapter == null ? 1 : page + 1;
                getData();
            }
        });

        //开启刷新
        refreshLayout.startRefresh();

        imageViews = new ImageView[]{ivBank, ivTheme, ivOrganization};
        list = new ArrayList<>();
        organizationData = new ArrayList<>();
        organizationData.add("全部组织");
        organizationData.add("银联");
        organizationData.add("VISA");
        organizationData.add("万事达");
        organizationData.add("JCB");
        organizationData.add("运通");
        organizationData.add("大来");
        themeData = new ArrayList<>();
        themeData.add("全部卡");
        themeData.add("车主卡");
        themeData.add("境外卡");
        themeData.add("取现卡");
        themeData.add("娱乐卡");
        themeData.add("商旅卡");
        themeData.add("航空卡");
        themeData.add("超市卡");
        themeData.add("购物卡");
        bankData = new ArrayList<>();
        bankData.add("全部银行");
        bankData.add("招商银行");
        bankData.add("建设银行");
        bankData.add("中国银行");
        bankData.add("工商银行");
        bankData.add("农业银行");
        // Starts the bank list request; until it answers, the bank popup shows the built-in names
        // above and banks stays null.
        getBankData();
        // A preselected theme is shown in the bar; themeIndex must be a valid position in
        // themeData here.
        if (themeIndex != 0) {
            tvTheme.setTextColor(Color.parseColor("#ec4e04"));
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                ivTheme.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ec4e04")));
            }
            tvTheme.setText(themeData.get(themeIndex));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                // Back closes the hosting activity, not just this fragment.
                getActivity().finish();
                break;
            case R.id.lyBankClassify_bank:
                bankOnclick(v);
                break;
            case R.id.lyBankClassify_theme:
                themeOnclick(v);
                break;
            case R.id.lyBankClassify_organization:
                organizationOnclick(v);
                break;
        }
    }

    private void organizationOnclick(View v) {
        // Each filter handler resets all three labels and icons, highlights its own, flips its
        // arrow and records which filter is open before showing the popup.
        defaultText();
        tvOrganization.setTextColor(Color.parseColor("#ec4e04"));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            defaultImage();
            ivOrganization.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ec4e04")));
        }
        toUp(2, ivOrganization);
        index = 2;
        showPopupWindow(organizationData, v, organizationIndex, false, name);
    }

    private void themeOnclick(View v) {
        defaultText();
        tvTheme.setTextColor(Color.parseColor("#ec4e04"));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            defaultImage();
            ivTheme.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ec4e04")));
        }
        toUp(1, ivTheme);
        index = 1;
        showPopupWindow(themeData, v, themeIndex, false, name);
    }

    private void bankOnclick(View v) {
        defaultText();
        tvBank.setTextColor(Color.parseColor("#ec4e04"));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            defaultImage();
            ivBank.setImageTintList(ColorStateList.valueOf(Color.parseColor("#ec4e04")));
        }
        toUp(0, ivBank);
        index = 0;
        // The bank popup passes isBank true, so its rows are highlighted by name and not by the
        // bankIndex position.
        showPopupWindow(bankData, v, bankIndex, true, name);
    }

    /**
     * 小图标默认颜色
     */
    @TargetApi(21)
    private void defaultImage() {
        ivBank.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
        ivTheme.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
        ivOrganization.setImageTintList(ColorStateList.valueOf(Color.parseColor("#333333")));
    }

    /**
     * 文本默认颜色
     */
    private void defaultText() {
        tvBank.setTextColor(Color.parseColor("#333333"));
        tvTheme.setTextColor(Color.parseColor("#333333"));
        tvOrganization.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * Rotates the arrow from 0 to 180 degrees over 500 ms and records which filter it belongs to,
     * so the popup's dismiss listener can turn that same arrow back.
     */
    private void toUp(int lastIndex, ImageView imageView) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(imageView, "rotation", 0f, 180f);
        anim.setDuration(500);
        anim.start();
        this.lastIndex = lastIndex;
    }

    private void toDown() {
        // Rotating from 180 to 360 leaves the arrow looking as it did before toUp.
        ObjectAnimator anim = ObjectAnimator.ofFloat(imageViews[lastIndex], "rotation", 180f, 360f);
        anim.setDuration(500);
        anim.start();
    }

    /**
     * Here index is the row to highlight and name the bank label to match; both shadow the fields
     * of the same names, which the click handler reaches through BankClassifyFragment.this.
     */
    private void showPopupWindow(final ArrayList<String> data, View v, int index, final boolean isBank, String name) {
        final PopupWindow popupWindow = new PopupWindow();
        View appView = LayoutInflater.from(getActivity()).inflate(R.layout.view_bank_classify, null, false);
        RecyclerView rvSimple;
        popupWindow.setContentView(appView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 220 dp converted to pixels for the current screen density.
        popupWindow.setHeight(DensityUtil.dip2px(getActivity(), 220f));
        popupWindow.setFocusable(true);
        // Focusable and outside-touchable, so a tap outside closes the popup, which fires the
        // dismiss listener below.
        popupWindow.setOutsideTouchable(true);
        rvSimple = (RecyclerView) appView.findViewById(R.id.rvSimple);
        rvSimple.setLayoutManager(new LinearLayoutManager(getActivity()));
        PopupAdapter adapter = new PopupAdapter(getActivity(), data, index, isBank, name);
        rvSimple.setAdapter(adapter);
        // The adapter reads this listener when it creates holders, so it is set before the popup
        // is shown and the list lays out.
        adapter.setOnItemClickListener(new OnItemClickListener() {
            public void onItemClick(View view, int position) {
                String label = data.get(position);
                // The field index, set by the handler that opened this popup, says which filter
                // the chosen position belongs to.
                switch (BankClassifyFragment.this.index) {
                    case 0:
                        // A popup pick turns bankIndex back into a row position; the label becomes
                        // both the bar text and the title, and name is kept for highlighting the
                        // row next time.
                        bankIndexIsId = false;
                        bankIndex = position;
                        tvBank.setText(label);
                        tvTitle.setText(label);
                        BankClassifyFragment.this.name = label;
                        break;
                    case 1:
                        themeIndex = position;
                        tvTheme.setText(label);
                        // Theme picks are also reported as an analytics event carrying the chosen
                        // label.
                        map = new HashMap<>();
                        map.put("type", "主题推荐(List)");
                        map.put("value", "主题推荐(List) : " + label);
                        MobclickAgent.onEvent(getActivity(), "um_majia_main", map);
                        break;
                    case 2:
                        organizationIndex = position;
                        tvOrganization.setText(label);
                        break;
                }
                // Any pick restarts from page 1 with no cursor, then closes the popup, which also
                // rotates the arrow back.
                page = 1;
                maxId = "0";
                getData();
                popupWindow.dismiss();
            }
            public void onItemLongClick(View view, int position) {}
        });

        // Context.getDrawable needs API 21; older versions go through Resources.
        popupWindow.setBackgroundDrawable(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ? getActivity().getDrawable(R.drawable.shape_popupwindow) : getResources().getDrawable(R.drawable.shape_popupwindow));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                toDown();
            }
        });
        popupWindow.showAsDropDown(v);
    }

    private void getData() {
        // Row 0 of each list means no filter and is sent as an empty string.
        String organization = organizationIndex == 0 ? "" : organizationData.get(organizationIndex);
        String theme = themeIndex == 0 ? "" : themeData.get(themeIndex);
        int bankId = 0;
        // bankIndex has two meanings. When bankIndexIsId is true it came from the fragment arguments
        // and is sent as the bank id itself. Otherwise it is a position in the bank popup, whose row 0
        // is "全部银行", so position n maps to banks[n - 1].
        if (bankIndex != 0) {
            if (!bankIndexIsId) {
                // the bank list may not have arrived yet
                if (banks != null) {
                    bankId = Integer.parseInt(banks.get(bankIndex - 1).getId());
                }
            } else {
                bankId = bankIndex;
            }
        }
        // The sign is an MD5 of the parameter values joined in the same order as the params map,
        // plus a fixed suffix. With no filters on the first page this joins 0, "0", "", "", "0", 1
        // and "50" into "000150" before the suffix.
        String sign = MD5.stringToMD5(bankId + "0" + organization + theme + maxId + page + "50" + "SIGN_SALT");
        // LinkedHashMap keeps the parameters in insertion order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("bankId", bankId + "");
        params.put("cScore", "0");
        params.put("cType", organization);
        params.put("kind", theme);
        params.put("maxId", maxId);
        params.put("page", page + "");
        params.put("pageCount", "50");
        params.put("sign", sign);
        params.put("action", "CardList");
        OkHttpUtils
                .post()
                .url("http://card.example/api/GetCard.aspx?")
                .tag(BankClassifyFragment.this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Both indicators are stopped after success or failure, whichever gesture
                        // started the request.
                        refreshLayout.finishRefreshing();
                        refreshLayout.finishLoadmore();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtil.showInfo(getActivity(), R.string.NetWork_Error);
                        // a failed page is asked for again by the next load-more
                        if (page > 1) {
                            page--;
                        }
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            // ret "1" means success; any other value carries a message in msg.
                            if (response.getString("ret").equals("1")) {
                                // Saved as the cursor for the next page request.
                                maxId = response.getString("maxId");
                                Gson g = new Gson();
                                list = g.fromJson(response.optString("cardInfoList"), new TypeToken<List<BankClassify>>() {
                                }.getType());
                                // Page 1 replaces the shown cards with a new adapter; later pages
                                // append to the adapter's list and redraw.
                                if (page == 1) {
                                    initEmptyView();
                                    rvBank.setAdapter(mAdapter);
                                } else {
                                    mAdapter.getBankClassifies().addAll(list);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // A failed first page empties the list, reusing the adapter when
                                // one exists, while later pages keep what is shown; the server
                                // message is shown in both cases.
                                if (page == 1) {
                                    list = new ArrayList<>();
                                    if (mAdapter == null) {
                                        initEmptyView();
                                        rvBank.setAdapter(mAdapter);
                                    } else {
                                        mAdapter.setBankClassifies(list);
                                        mAdapter.notifyDataSetChanged();
                                    }
                                }
                                ToastUtil.showInfo(getActivity(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void getBankData() {
        // Same signing scheme as getData, over maxId 0, page 1 and page size 300, which join into
        // "01300" before the suffix.
        String sign = MD5.stringToMD5(0 + "" + 1 + 300 + "" + "SIGN_SALT");
        final Map<String, String> params = new LinkedHashMap<>();
        params.put("maxId", 0 + "");
        params.put("page", 1 + "");
        params.put("pageCount", 300 + "");
        params.put("sign", sign);
        params.put("action", "GetBankListPro");
        OkHttpUtils
                .post()
                .url("http://card.example/api/GetCard.aspx?")
                .tag(BankClassifyFragment.this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed bank request leaves banks null and the built-in bankData in
                        // place.
                        ToastUtil.showInfo(getActivity(), R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            if (response.getString("ret").equals("1")) {
                                Gson g = new Gson();
                                // Holds the server banks whose ids getData sends for a picked bank
                                // row.
                                banks = g.fromJson(response.optString("bankInfoList"), new TypeToken<List<Bank>>() {
                                }.getType());
                                // The catch-all row goes first, so bankData position n lines up
                                // with banks entry n - 1, as getData expects.
                                bankData = new ArrayList<>();
                                bankData.add("全部银行");
                                for (Bank bank : banks) {
                                    bankData.add(bank.getBankName());
                                }
                            } else {
                                ToastUtil.showInfo(getActivity(), response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    /**
     * Single-column list of labels for a filter popup; datas is the fragment's list for that
     * filter, and the row to highlight is fixed when the popup is built.
     */
    private class PopupAdapter extends RecyclerView.Adapter<PopupAdapter.PopupHolder> {
        private Context context;
        private List<String> datas;
        private int index;
        private boolean isBank;
        private String name;
        private OnItemClickListener mOnItemClickListener;

        public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
            this.mOnItemClickListener = mOnItemClickListener;
        }

        PopupAdapter(Context context, List<String> datas, int index, boolean isBank, String name) {
            this.context = context;
            this.datas = datas;
            this.index = index;
            this.isBank = isBank;
            this.name = name;
        }

        @Override
        public PopupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final PopupHolder holder = new PopupHolder(LayoutInflater.from(context).inflate(R.layout.simple_popup_text_list, parent, false));
            // Listeners are attached only if one was set before this holder was created.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition is read at click time, so it matches the row as
                        // currently laid out.
                        int position = holder.getLayoutPosition();
                        mOnItemClickListener.onItemClick(holder.itemView, position);
                    }
                });

                holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int position = holder.getLayoutPosition();
                        mOnItemClickListener.onItemLongClick(holder.itemView, position);
                        // Returning false leaves the long press unconsumed.
                        return false;
                    }
                });
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(PopupHolder holder, int position) {
            String data = datas.get(position);
            holder.tvText.setText(data);
            if (isBank) {
                // Bank rows are highlighted by matching the current name, not by position. With
                // bankIndexIsId, bankIndex is an id and not a row position.
                if (data.equals(name)) {
                    holder.tvText.setTextColor(Color.parseColor("#ec4e04"));
                } else {
                    holder.tvText.setTextColor(Color.parseColor("#333333"));
                }
            } else {
                // The theme and organization popups highlight the row whose position equals the
                // stored index.
                if (position == index) {
                    holder.tvText.setTextColor(Color.parseColor("#ec4e04"));
                } else {
                    holder.tvText.setTextColor(Color.parseColor("#333333"));
                }
            }
        }

        @Override
        public int getItemCount() {
            return datas.size();
        }

        class PopupHolder extends RecyclerView.ViewHolder {
            TextView tvText;

            PopupHolder(View itemView) {
                super(itemView);
                tvText = (TextView) itemView.findViewById(R.id.tvSimple);
            }
        }
    }

    /**
     * Attribute map for the analytics event; replaced on each theme pick.
     */
    private Map<String, String> map;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels by this fragment, the tag that both requests were built with.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
