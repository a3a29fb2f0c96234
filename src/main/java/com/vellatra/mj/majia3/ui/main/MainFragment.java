/*
 * Drives the home screen: a banner carousel, a three-tab selector backed by a ViewPager, and three
 * RecyclerViews for loans, cards and discover items, each filled from a signed POST request sent
 * through OkHttpUtils. init runs once from onCreateView, after initView has looked up every view.
 * It seeds placeholder data, sizes views from the screen width, fires the five requests and wires
 * the listeners. Each callback writes shared fields (maxId, lists, adapters), and swipe-to-refresh
 * resets the paging state and repeats the requests. The city label is backed by the "Address"
 * SharedPreferences and can change through a dialog, a Handler or an activity result; requests
 * tagged with the fragment are cancelled in onDestroy.
 */
package com.vellatra.mj.majia3.ui.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.FoundAdapter;
import com.vellatra.mj.majia3.adapter.MainCardAdapter;
import com.vellatra.mj.majia3.adapter.MainLoanAdapter;
import com.vellatra.mj.majia3.adapter.MainTabAdapter2;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.model.BankClassify;
import com.vellatra.mj.majia3.model.Banner;
import com.vellatra.mj.majia3.model.Found;
import com.vellatra.mj.majia3.model.Loan;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.ui.SearchActivity;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.ui.personage.MessageActivity;
import com.vellatra.mj.majia3.utils.DensityUtil;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.widget.banner.CBViewHolderCreator;
import com.vellatra.mj.majia3.widget.banner.ConvenientBanner;
import com.vellatra.mj.majia3.widget.banner.Holder;
import com.vellatra.mj.majia3.widget.banner.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the banner item listener and as the click listener for every header view registered in
 * onListener, so onClick must dispatch on view id.
 */
public class MainFragment extends Fragment implements OnItemClickListener, View.OnClickListener {

    private ConvenientBanner convenientBanner;
    private TextView tvAddress;
    private ImageView ivSearch;
    private LinearLayout lyTabLoan, lyTabCard, lyTabTool, lyHeFu;
    private ImageView ivTabLoan, ivTabCard, ivTabTool, ivMore, ivHeFu;
    private ViewPager viewPager;
    private TextView tvListTitle, tvTabLoan, tvTabCard, tvTabTool;
    private RecyclerView lvCard, lvLoan, lvTool;
    /**
     * Backs loanAdapter. It starts as five empty Loan placeholders from initData and is replaced
     * by each page-one loan response.
     */
    private ArrayList<Loan> loanList;
    private ArrayList<Found> foundList;
    private ArrayList<BankClassify> cardList;
    /**
     * Raw list from the GetBannerProAllList response. Only its second entry is read, to fill
     * ivHeFu and to show or hide lyHeFu.
     */
    private ArrayList<Banner> bigImages;
    private MainLoanAdapter loanAdapter;
    private MainCardAdapter mainCardAdapter;
    private Intent intent;
    /**
     * Parsed list from the latest successful banner response. It stays null until then, which
     * onItemClick checks before indexing by carousel position.
     */
    private ArrayList<Banner> banners;
    private SwipeRefreshLayout refreshLayout;
    private SharedPreferences sp;
    private FoundAdapter foundAdapter;
    /**
     * Request code that ties startActivityForResult on the address label to the matching branch in
     * onActivityResult.
     */
    private final int ADDRESS = 100;
    /**
     * Paging cursors sent to the server, where "0" means a fresh start. Each successful response
     * overwrites the cursor with the returned maxId, and refresh puts it back to "0".
     */
    private String loanMaxId = "0", cardMaxId = "0", foundMaxId = "0";
    private Map<String, String> analyticsParams;
    /**
     * Page numbers sent with each list request. A value of 1 makes the callbacks replace the
     * adapter contents; any higher value makes them append.
     */
    private int loanPage = 1, cardPage = 1, foundPage = 1;
    private UserInfo userInfo;
    private String id;
    public MainFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // initView must run first, because init and everything it calls dereference the view
        // fields it fills.
        initView(view);
        init();
        return view;
    }

    private void init() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        lvLoan.setLayoutManager(layoutManager);
        lvCard.setLayoutManager(new LinearLayoutManager(getActivity()));
        lvTool.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Turns off nested scrolling on the three lists so they move with the surrounding layout
        // instead of scrolling on their own.
        lvLoan.setNestedScrollingEnabled(false);
        lvCard.setNestedScrollingEnabled(false);
        lvTool.setNestedScrollingEnabled(false);

        // The lists cannot take focus and the banner requests it, so initial focus lands on the
        // banner at the top rather than on a list further down.
        lvLoan.setFocusable(false);
        lvCard.setFocusable(false);
        lvTool.setFocusable(false);
        convenientBanner.setFocusable(true);
        convenientBanner.setFocusableInTouchMode(true);
        convenientBanner.requestFocus();
        // Installs the loan adapter with placeholder rows before any request is sent, so
        // LoanCallBack finds an adapter and takes its setList branch.
        initData();
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Screen width in pixels drives both image heights below. For a 1080 px wide screen, the
        // ivHeFu image gets (int)(1080 × 0.373333) = 403 px.
        double width = dm.widthPixels;
        int heFuHeight = (int) (width * 0.373333);
        LinearLayout.LayoutParams heFuParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, heFuHeight);
        ivHeFu.setLayoutParams(heFuParams);
        // The "Address" preferences file holds the chosen city. With no saved value, the label
        // shows the same default string that setAddress compares against.
        sp = getActivity().getSharedPreferences("Address", Context.MODE_PRIVATE);
        tvAddress.setText(sp.getString("address", "上海市"));
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Pull-to-refresh resets every cursor and page to the first-page state before repeating
        // all five requests, so each list callback replaces its data rather than appending.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loanMaxId = "0";
                cardMaxId = "0";
                foundMaxId = "0";
                loanPage = 1;
                cardPage = 1;
                foundPage = 1;
                onBannerImage();
                getLoanData();
                getCardData();
                onFound();
                getBigImage();
            }
        });
        // Three empty URLs give the carousel three pages before the banner response arrives;
        // NetworkImageHolderView paints an empty URL as the background colour.
        imageUrls = new ArrayList<>();
        imageUrls.add("");
        imageUrls.add("");
        imageUrls.add("");
        int margin = DensityUtil.dip2px(getActivity(), 20);
        // Banner height is the image height plus a 20dp margin. On a 1080 px screen the image part
        // is (int)(1080 × 0.4637681) = 500 px, and DensityUtil supplies the margin in pixels.
        double imageHeight = width * 0.4637681;
        int bannerHeight = (int) imageHeight + margin;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
        convenientBanner.setLayoutParams(params);
        convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, imageUrls)
                .setOffscreenPageLimit(3)   //设置有多少个页数
                .setPointViewVisible(false) //不设置指示器
                .setPageIndicator(new int[]{R.mipmap.dot_focus, R.mipmap.dot_blur})   //设置指示器，點號
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)    //设置显示圆点指示器和显示器的位置
                .setOnItemClickListener(this);          //设置监听

        // First load of all remote data. Responses arrive asynchronously and in no fixed order,
        // and each callback touches only its own fields and views.
        getLoanData();
        getCardData();
        onBannerImage();
        onFound();
        getBigImage();
        // Three MainTabFragment instances keyed by kind. Their positions 0, 1 and 2 match the
        // cases handled by pageSelect.
        ArrayList<Fragment> list = new ArrayList<>();
        list.add(MainTabFragment.newInstance("LOAN"));
        list.add(MainTabFragment.newInstance("CARD"));
        list.add(MainTabFragment.newInstance("TOOL"));
        FragmentManager manager = getChildFragmentManager();
        MainTabAdapter2 tabAdapter = new MainTabAdapter2(manager, list);
        viewPager.setAdapter(tabAdapter);
        viewPager.setCurrentItem(0);
        // Swiping the pager reaches pageSelect through this listener, the same method the tab
        // clicks call, so both paths restyle the tabs and swap the visible list.
        viewPager.addOnPageChangeListener(pageChangeListener);
        onListener();
    }

    /**
     * Five blank Loan entries act as placeholder rows until LoanCallBack swaps in the server list.
     */
    private void initData() {
        loanList = new ArrayList<>();
        loanList.add(new Loan());
        loanList.add(new Loan());
        loanList.add(new Loan());
        loanList.add(new Loan());
        loanList.add(new Loan());
        loanAdapter = new MainLoanAdapter(getActivity(), loanList);
        lvLoan.setAdapter(loanAdapter);

    }

    /**
     * Every view registered here is dispatched by id in onClick. A new clickable header view needs
     * both a registration here and a case there.
     */
    private void onListener() {
        tvAddress.setOnClickListener(this);
        ivMore.setOnClickListener(this);
        ivSearch.setOnClickListener(this);
        lyTabLoan.setOnClickListener(this);
        lyTabCard.setOnClickListener(this);
        lyTabTool.setOnClickListener(this);
        ivHeFu.setOnClickListener(this);
    }

    private void initView(View view) {
        convenientBanner = ((ConvenientBanner) view.findViewById(R.id.convenientBanner));

        lyTabLoan = (LinearLayout) view.findViewById(R.id.lyMain_tab_loan);
        lyTabCard = (LinearLayout) view.findViewById(R.id.lyMain_tab_card);
        lyTabTool = (LinearLayout) view.findViewById(R.id.lyMain_tab_tool);
        ivTabLoan = (ImageView) view.findViewById(R.id.ivMain_tab_loan);
        ivTabCard = (ImageView) view.findViewById(R.id.ivMain_tab_card);
        ivTabTool = (ImageView) view.findViewById(R.id.ivMain_tab_tool);
        tvTabTool = (TextView) view.findViewById(R.id.tvMain_tab_tool);
        tvTabCard = (TextView) view.findViewById(R.id.tvMain_tab_card);
        tvTabLoan = (TextView) view.findViewById(R.id.tvMain_tab_loan);
        viewPager = (ViewPager) view.findViewById(R.id.vpMain);

        tvListTitle = (TextView) view.findViewById(R.id.tvMain_listTitle);
        lvLoan = (RecyclerView) view.findViewById(R.id.lvMain_loan);
        lvCard = (RecyclerView) view.findViewById(R.id.lvMain_card);
        lvTool = (RecyclerView) view.findViewById(R.id.lvMain_tool);
        ivMore = (ImageView) view.findViewById(R.id.ivMain_more);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.svMain);
        tvAddress = (TextView)view.findViewById(R.id.tvMain_Address);
        ivSearch = (ImageView)view.findViewById(R.id.ivMain_search);
        lyHeFu = (LinearLayout) view.findViewById(R.id.lyMain_hefu);
        ivHeFu = (ImageView) view.findViewById(R.id.ivMain_hefu);
    }

    /**
     * Fetches the banner list and, on success, rebuilds the carousel pages from the picture URLs.
     * A failure or any other ret value leaves the current pages in place.
     */
    private void onBannerImage() {
        // The sign parameter is the MD5 of a fixed string, because this request sends no variable
        // fields.
        String signStr = "SIGN_KEY_PLACEHOLDER";
        String md5 = MD5.stringToMD5(signStr);
        OkHttpUtils.post()
                .url("http://app.loanhub.example/api/GetMainPageInfo.aspx?")
                .tag(this)
                .addParams("sign", md5)
                .addParams("action", "GetBannerList")
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {

                        try {
                            if (response.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                banners = gson.fromJson(response.optString("bannerInfoList"), new TypeToken<List<Banner>>() {
                                }.getType());
                                // The URL list is rebuilt in the same order as banners, so a
                                // carousel position indexes both lists alike in onItemClick.
                                imageUrls = new ArrayList<>();
                                for (Banner banner : banners) {
                                    imageUrls.add(banner.getPic());
                                }
                                convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                                    @Override
                                    public NetworkImageHolderView createHolder() {
                                        return new NetworkImageHolderView();
                                    }
                                }, imageUrls);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Logs the whole response whether or not ret was "1".
                        LogTest.d(response.toString());
                    }
                });
    }

    /**
     * Page data handed to the carousel. It is set to placeholders in init and replaced after each
     * successful banner response.
     */
    private ArrayList<String> imageUrls;

    // 加载图片类
    private class NetworkImageHolderView implements Holder<String> {
        private ImageView imageView;
        private View view;

        @Override
        public View createView(Context context) {
            view = LayoutInflater.from(context).inflate(R.layout.view_image, null, false);
            imageView = (ImageView) view.findViewById(R.id.image);
            return view;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // Empty strings, such as the initial placeholders, skip Glide and show the background
            // colour directly.
            if (!data.isEmpty()) {
                // The SOURCE disk cache strategy keeps the downloaded original, so later binds of
                // the same URL can reuse it instead of fetching again.
                Glide.with(MainFragment.this)
                        .load(data)
                        .error(R.color.backgroundColor)
                        .placeholder(R.color.backgroundColor)
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageView);
            } else {
                imageView.setImageResource(R.color.backgroundColor);
            }
        }
    }

    /**
     * Auto-scrolling every 5000 ms runs only while the fragment is resumed; onPause stops it.
     */
    @Override
    public void onResume() {
        super.onResume();
        //开始自动翻页
        convenientBanner.startTurning(5000);
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止翻页
        convenientBanner.stopTurning();
    }

    /**
     * Logged-out users go to LoginActivity. Logged-in users open the banner's link in WebActivity
     * with type 3, and an analytics event carrying the banner title is sent. Before a banner
     * response arrives, banners is null and the click does nothing.
     */
    @Override
    public void onItemClick(int position) {
        if(isLogin()) {
            if (banners != null) {
                Banner banner = banners.get(position);
                intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("url", banner.getUrlStr());
                intent.putExtra("type", 3);
                intent.putExtra("id", banner.getId());
                analyticsParams = new HashMap<>();
                analyticsParams.put("url", "mainBanner(Web) : " + banner.getTitle());
                analyticsParams.put("type", "mainBanner");
                MobclickAgent.onEvent(getActivity(), "um_majia_main", analyticsParams);
                startActivity(intent);
            }
        }else {
            intent = new Intent(getActivity(),LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Offers to switch the stored city to address. Nothing happens before init has set sp, for a
     * null or literal "null" value, or when the address equals the stored one (or the default when
     * none is stored).
     */
    public void setAddress(final String address) {
        if (sp != null && address != null && !address.equals("null") && !sp.getString("address", "上海市").equals(address)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("地址切换");
            builder.setNegativeButton("取消", null);
            builder.setMessage("是否切换到当前地址 (" + address + ")");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The confirm button hands the address to the Handler, which persists it and
                    // updates the label.
                    Message message = new Message();
                    message.obj = address;
                    handler.sendMessage(message);
                    dialog.dismiss();
                }
            });
            builder.setCancelable(true);
            builder.show();
        }
    }

    /**
     * Created along with the fragment, so it handles messages on that thread's looper and can
     * update tvAddress. It saves msg.obj as the new address and shows it.
     */
    private android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SharedPreferences.Editor editor = getActivity().getSharedPreferences("Address", Context.MODE_PRIVATE).edit();
            editor.putString("address", msg.obj.toString());
            editor.apply();
            tvAddress.setText(msg.obj.toString());
        }
    };

    @Override
    public void onClick(View v) {
        // Dispatches by view id for the views registered in onListener.
        switch (v.getId()) {
            case R.id.ivMain_hefu:
                intent = new Intent(getActivity(), HeFuActivity.class);
                // HeFuActivity always gets the fixed product id "95".
                intent.putExtra("pid", "95");
                startActivity(intent);
                break;
            case R.id.lyMain_tab_loan:
                // Tab clicks go through pageSelect, which moves the pager and restyles the tabs.
                pageSelect(0);
                break;
            case R.id.lyMain_tab_card:
                pageSelect(1);
                break;
            case R.id.lyMain_tab_tool:
                pageSelect(2);
                break;
            case R.id.ivMain_more:
                showMore(v);
                break;
            case R.id.ivMain_search:
                intent = new Intent(getActivity(), SearchActivity.class);
                // Starts search with an empty topList extra and records a search analytics event.
                intent.putExtra("topList", new ArrayList());
                analyticsParams = new HashMap<>();
                analyticsParams.put("url", "搜索");
                analyticsParams.put("type","搜索");
                MobclickAgent.onEvent(getActivity(),"um_majia_main",analyticsParams);
                startActivity(intent);
                break;
            case R.id.tvMain_Address:

                intent = new Intent(getActivity(), AddressActivity.class);
                analyticsParams = new HashMap<>();
                analyticsParams.put("url", "地址");
                analyticsParams.put("type","地址");
                MobclickAgent.onEvent(getActivity(),"um_majia_main",analyticsParams);
                // The result comes back through onActivityResult under the ADDRESS request code.
                startActivityForResult(intent, ADDRESS);
                break;
        }
    }

    /**
     * Moves the pager to position and styles the tabs to match: the chosen tab gets the accent
     * colour and selected icon, its list becomes visible and the others are hidden. Position 0 and
     * any value other than 1 or 2 fall into the default loan branch. The tool tab sets the pager
     * to 140dp; the others set it to 70dp.
     */
    private void pageSelect(int position) {
        viewPager.setCurrentItem(position);
        LinearLayout.LayoutParams layoutParams;
        switch (position) {
            default:
                ivTabLoan.setImageResource(R.mipmap.home_icon_gold_select);
                ivTabCard.setImageResource(R.mipmap.home_icon_card_normal);
                ivTabTool.setImageResource(R.mipmap.home_icon_tool_normal);
                tvTabLoan.setTextColor(getResources().getColor(R.color.colorAccent));
                tvTabCard.setTextColor(getResources().getColor(R.color.text_black));
                tvTabTool.setTextColor(getResources().getColor(R.color.text_black));
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
                        getActivity(), 70));
                tvListTitle.setText("精选贷款产品");
                lvCard.setVisibility(View.GONE);
                lvLoan.setVisibility(View.VISIBLE);
                lvTool.setVisibility(View.GONE);
                break;
            case 1:
                ivTabLoan.setImageResource(R.mipmap.home_icon_gold_normal);
                ivTabCard.setImageResource(R.mipmap.home_icon_card_select);
                ivTabTool.setImageResource(R.mipmap.home_icon_tool_normal);
                tvTabLoan.setTextColor(getResources().getColor(R.color.text_black));
                tvTabCard.setTextColor(getResources().getColor(R.color.colorAccent));
                tvTabTool.setTextColor(getResources().getColor(R.color.text_black));
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
                        getActivity(), 70));
                tvListTitle.setText("精选信用卡");
                lvCard.setVisibility(View.VISIBLE);
                lvLoan.setVisibility(View.GONE);
                lvTool.setVisibility(View.GONE);
                break;
            case 2:
                ivTabLoan.setImageResource(R.mipmap.home_icon_gold_normal);
                ivTabCard.setImageResource(R.mipmap.home_icon_card_normal);
                ivTabTool.setImageResource(R.mipmap.home_icon_tool_select);
                tvTabLoan.setTextColor(getResources().getColor(R.color.text_black));
                tvTabCard.setTextColor(getResources().getColor(R.color.text_black));
                tvTabTool.setTextColor(getResources().getColor(R.color.colorAccent));
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(
                        getActivity(), 140));
                tvListTitle.setText("工具");
                lvCard.setVisibility(View.GONE);
                lvLoan.setVisibility(View.GONE);
                lvTool.setVisibility(View.VISIBLE);
                break;
        }
        // Every branch assigns layoutParams, so the pager height is always set after the switch.
        viewPager.setLayoutParams(layoutParams);
    }

    private void showMore(View view) {
        // UserInfo is created on the first menu open and kept for later opens.
        if (userInfo == null) {
            userInfo = new UserInfo(getActivity());
        }
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.main_help, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_message:
                        // Messages require a logged-in user; otherwise this item opens
                        // LoginActivity.
                        if (MyApp.getInstance().isLogin()) {
                            intent = new Intent(getActivity(), MessageActivity.class);
                            intent.putExtra("main", true);
                            analyticsParams = new HashMap<>();
                            analyticsParams.put("url", "消息");
                            analyticsParams.put("type","消息");
                            MobclickAgent.onEvent(getActivity(),"um_majia_main",analyticsParams);
                            startActivity(intent);
                        } else {
                            intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case R.id.menu_help:
                        intent = new Intent(getActivity(), HelpActivity.class);
                        analyticsParams = new HashMap<>();
                        analyticsParams.put("url", "使用帮助");
                        analyticsParams.put("type","使用帮助");
                        MobclickAgent.onEvent(getActivity(),"um_majia_main",analyticsParams);
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
                // Returns false for every item, so the click is reported as not consumed.
                return false;
            }
        });
        popupMenu.show();
    }

    /**
     * Requests one loan page of five items. The sign input joins "30", the current maxId, the page
     * number and "5" ahead of the fixed suffix, so a fresh load with maxId "0" and page 1 starts
     * with "30015". Any change to the maxId, page or pageCount sent must be matched in this
     * string.
     */
    private void getLoanData() {
        String s = "30" + loanMaxId + loanPage + "5SIGN_KEY_PLACEHOLDER";
        OkHttpUtils.post().url("http://app.loanhub.example/api/GetProduct.aspx?")
                .addParams("loanOp", "0")
                .addParams("key", "")
                .addParams("dateOp", "3")
                .addParams("pageCount", "5")
                .addParams("maxId", loanMaxId)
                .addParams("page", loanPage + "")
                .addParams("sign", MD5.stringToMD5(s))
                .addParams("action", "GetProductList")
                .tag(this).build().execute(new LoanCallBack());
    }

    /**
     * Requests 25 cards. The sign input is "00" + maxId + page + "25" + suffix, giving the prefix
     * "000125" on a fresh load. LinkedHashMap keeps the parameters in insertion order.
     */
    private void getCardData() {
        String string = "00" + cardMaxId + cardPage + "25SIGN_KEY_PLACEHOLDER";
        String sign = MD5.stringToMD5(string);
        Map<String, String> bodyParmars = new LinkedHashMap<>();
        bodyParmars.put("bankId", 0 + "");
        bodyParmars.put("cScore", 0 + "");
        bodyParmars.put("cType", "");
        bodyParmars.put("kind", "");
        bodyParmars.put("maxId", cardMaxId);
        bodyParmars.put("page", cardPage + "");
        bodyParmars.put("pageCount", "25");
        bodyParmars.put("sign", sign);
        bodyParmars.put("action", "CardList");
        OkHttpUtils.post().url("http://card.loanhub.example/api/GetCard.aspx?").tag(this).params(bodyParmars).build().execute(new JSONCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(JSONObject response, int id) {
                try {
                    // On success, saves the returned maxId and parses cardInfoList. Page 1 creates
                    // or refills the adapter; later pages append to its list.
                    if (response.getString("ret").equals("1")) {
                        cardMaxId = response.getString("maxId");
                        Gson gson = new Gson();
                        cardList = gson.fromJson(response.optString("cardInfoList"), new TypeToken<List<BankClassify>>() {
                        }.getType());
                        if (cardPage == 1) {
                            if (mainCardAdapter == null) {
                                mainCardAdapter = new MainCardAdapter(getActivity(), cardList);
                                lvCard.setAdapter(mainCardAdapter);
                            } else {
                                mainCardAdapter.setList(cardList);
                                mainCardAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // With no adapter yet, no page-one response has arrived, and a later
                            // page is dropped.
                            if (mainCardAdapter != null) {
                                mainCardAdapter.getList().addAll(cardList);
                                mainCardAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }
        });

    }

    /**
     * Requests 40 discover items for lvTool. The sign input is maxId + page + "40" + suffix, so a
     * fresh load starts with "0140".
     */
    private void onFound() {
        String string = foundMaxId + foundPage + "40SIGN_KEY_PLACEHOLDER";
        String md5 = MD5.stringToMD5(string);
        OkHttpUtils.post()
                .url("http://app.loanhub.example/api/GetNews.aspx?")
                .tag(this)
                .addParams("page", foundPage + "")
                .addParams("pageCount", "40")
                .addParams("sign", md5)
                .addParams("maxId", foundMaxId)
                .addParams("action", "GetDiscover")
                .build()
                .execute(new FoundCallback());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return without an Intent skips the branch. The ADDRESS result is written to
        // preferences and to the label directly, without the confirmation dialog used by
        // setAddress.
        if (data != null) {
            switch (requestCode) {
                case ADDRESS:
                    String address = data.getStringExtra("address");
                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("Address", Context.MODE_PRIVATE).edit();
                    editor.putString("address", address);
                    editor.apply();
                    tvAddress.setText(address);
                    break;
            }
        }
    }

    /**
     * Only onPageSelected acts, keeping the tab styling in step with swipes.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            pageSelect(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Discover-list callback. Page 1 creates or refills foundAdapter on lvTool, later pages
     * append, and a ret other than "1" shows the server's msg as a short message.
     */
    private class FoundCallback extends JSONCallBack {
        @Override
        public void onError(Call call, Exception e, int id) {

        }

        @Override
        public void onResponse(JSONObject response, int id) {
            try {
                if (response.getString("ret").equals("1")) {
                    foundMaxId = response.getString("maxId");
                    Gson gson = new Gson();
                    foundList = gson.fromJson(response.optString("discoverInfoList"), new TypeToken<List<Found>>() {
                    }.getType());
                    if (foundPage == 1) {
                        if (foundAdapter == null) {
                            foundAdapter = new FoundAdapter(getActivity(), foundList);
                            lvTool.setAdapter(foundAdapter);
                        } else {
                            foundAdapter.setList(foundList);
                            foundAdapter.notifyDataSetChanged();
                        }
                    } else {
                        foundAdapter.getList().addAll(foundList);
                        foundAdapter.notifyDataSetChanged();
                    }
                } else {
                    LogTest.showShort(response.getString("msg"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }
    }

    /**
     * Loan-list callback. It stores maxId, replaces the list on page 1, appends otherwise, and
     * stops the refresh spinner in onAfter.
     */
    private class LoanCallBack extends JSONCallBack {
        @Override
        public void onError(Call call, Exception e, int id) {
        }

        @Override
        public void onResponse(JSONObject response, int id) {
            try {
                if (response.getString("ret").equals("1")) {
                    Gson gson = new Gson();
                    loanMaxId = response.getString("maxId");
                    loanList = gson.fromJson(response.optString("productInfoList"), new TypeToken<List<Loan>>() {
                    }.getType());
                    if (loanPage == 1) {
                        if (loanAdapter == null) {
                            loanAdapter = new MainLoanAdapter(getActivity(), loanList);
                            lvLoan.setAdapter(loanAdapter);
                        } else {
                            loanAdapter.setList(loanList);
                            loanAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if(loanAdapter != null) {
                            loanAdapter.getList().addAll(loanList);
                            loanAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            // Among the callbacks here, only this one clears the swipe-refresh spinner, so the
            // spinner ends when the loan request finishes, regardless of the other four requests.
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Login state comes from the application singleton.
     */
    private boolean isLogin() {
        return MyApp.getInstance().isLogin();
    }

    /**
     * Fetches the banner-product list. Its second entry supplies the image for ivHeFu, and lyHeFu
     * is shown only when that entry's title equals the literal "是".
     */
    private void getBigImage(){
        String signStr = "SIGN_KEY_PLACEHOLDER";
        String md5 = MD5.stringToMD5(signStr);
        Map<String, String> bodyParmars = new LinkedHashMap<>();
        bodyParmars.put("sign", md5);
        bodyParmars.put("action", "GetBannerProAllList");
        OkHttpUtils.post().url("http://app.loanhub.example/api/GetMainPageInfo.aspx?").tag(this).params(bodyParmars).build().execute(new JSONCallBack() {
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
                        Glide.with(getActivity())
                                .load(bigImages.get(1).getPic())
                                .error(R.color.backgroundColor)
                                .placeholder(R.color.white)
                                .into(ivHeFu);
                        if(bigImages.get(1).getTitle().equals("是")){
                            lyHeFu.setVisibility(View.VISIBLE);
                        }else {
                            lyHeFu.setVisibility(View.GONE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this fragment. All five request methods tag with the
        // fragment, so any of them still pending is dropped here.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
