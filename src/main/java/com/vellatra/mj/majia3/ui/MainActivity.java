/*
 * Runs the app's main screen: a bottom bar of up to four tabs swaps pages inside the flMain
 * container, and a broadcast receiver handles location, registration, product and push messages.
 * The fragments array maps tab indices 0 to 3 to the home, loan, card and personal pages, and
 * lastSelectedPosition records which one is showing. changeView, search, card and showMain all
 * read or update that pair, so they must stay in step. onCreate builds views and fragments in init
 * before attaching the first page and wiring clicks, then registers the receiver and asks for
 * permissions, which start LocationService. An "AddMore" broadcast triggers a signed POST, and the
 * first product it returns is shown in a popup dialog.
 */
package com.vellatra.mj.majia3.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.jpush.ExampleUtil;
import android.support.v4.content.LocalBroadcastManager;
import com.vellatra.mj.majia3.model.Product;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.service.LocationService;
import com.vellatra.mj.majia3.ui.loan.LoanFragment;
import com.vellatra.mj.majia3.ui.login.AddMoreActivity;
import com.vellatra.mj.majia3.ui.main.BankClassifyFragment;
import com.vellatra.mj.majia3.ui.main.CardFragment;
import com.vellatra.mj.majia3.ui.main.MainFragment2;
import com.vellatra.mj.majia3.ui.personage.PersonageFragment;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.NotificationHelper;
import com.vellatra.mj.majia3.utils.SPUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 主界面
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set true in onResume and false in onPause; it is static so it can be read without a
     * reference to the activity.
     */
    public static boolean isForeground = false;
    /**
     * Intent extra keys read by the receiver's "jpush" case.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    /**
     * Index into fragments of the page now shown. changeView hides fragments[lastSelectedPosition]
     * before showing another, so it must name the visible fragment.
     */
    private int lastSelectedPosition;
    private LinearLayout lyMain, lyLoan, lyMy, lyNews;

    private CardFragment cardFragment;//信用卡
    private PersonageFragment personageFragment;//个人
    private LoanFragment loanFragment;//贷款
    private MainFragment2 homeFragment;//首页
    /**
     * Order is 0 home, 1 loan, 2 card, 3 personal; search and card replace entries 1 and 2 with
     * new instances.
     */
    private Fragment[] fragments;
    private ImageView ivMain, ivLoan, ivMy, ivNews;
    private TextView tvMain, tvLoan, tvMy, tvNews;

    private MainBroadcastReceiver mBroadcastReceiver;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; 0 means there has
     * been none yet.
     */
    private long exitTime = 0;
    /**
     * Read from the "Main_State" preference in onCreate; when false, init hides the fourth bottom
     * tab.
     */
    private boolean isState = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The edge-to-edge layout and transparent status bar are applied only on API 21 and above,
        // where setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Must be read before init, which uses it to decide whether lyNews is shown.
        isState = (boolean) SPUtil.get(this, "Main_State", false);

        init();
        // A first launch adds the home page. On recreation, the fresh homeFragment replaces
        // whatever the container holds, whether or not the user is logged in, and
        // lastSelectedPosition keeps its default of 0 to match.
        if (savedInstanceState == null) {
            lastSelectedPosition = 0;
            onDefault();
        } else {
            if (MyApp.getInstance().isLogin()) {
                getSupportFragmentManager().beginTransaction().replace(R.id.flMain, homeFragment).commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.flMain, homeFragment).commit();
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("Address");
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        mBroadcastReceiver = new MainBroadcastReceiver();
        // Only the app's own broadcasts reach it: a sender must hold its signature-level permission.
        registerReceiver(mBroadcastReceiver, filter, getPackageName() + ".permission.ADDRESS", null);
        // The same receiver is also registered in-process, so "Address" broadcasts sent through
        // LocalBroadcastManager reach it too; onDestroy undoes both registrations.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
        locationAndContactsTask();//获取权限

        bottomUsage();
    }


    /**
     * EasyPermissions calls this method again once every permission tied to request code
     * RC_LOCATION_CONTACTS_PERM is granted, so the service starts on that second run.
     */
    @AfterPermissionGranted(RC_LOCATION_CONTACTS_PERM)
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void locationAndContactsTask() {

        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        // True only if all five permissions are held. If any one is missing, the whole list is
        // requested and the service is not started yet.
        if (EasyPermissions.hasPermissions(this, perms)) {
            //服务
            Intent stIntent = new Intent(this, LocationService.class);
            startService(stIntent);
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "需要一些权限",
                    RC_LOCATION_CONTACTS_PERM, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding to EasyPermissions lets it match request code 1240 and re-run
        // locationAndContactsTask when everything is granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 权限
     */
    private final static int RC_LOCATION_CONTACTS_PERM = 1240;


    /**
     * 初始化
     */
    private void init() {
        //初始化底部组件
        lyMain = (LinearLayout) findViewById(R.id.lyMain);
        // Must run before onDefault and bottomUsage, which use the layouts and fragments assigned
        // in this method.
        lyLoan = (LinearLayout) findViewById(R.id.lyMain_loan);
        lyMy = (LinearLayout) findViewById(R.id.lyMain_my);
        lyNews = (LinearLayout) findViewById(R.id.lyMain_news);

        ivMain = (ImageView) findViewById(R.id.ivMain);
        ivLoan = (ImageView) findViewById(R.id.ivMain_loan);
        ivMy = (ImageView) findViewById(R.id.ivMain_my);
        ivNews = (ImageView) findViewById(R.id.ivMain_news);

        tvMain = (TextView) findViewById(R.id.tvMain);
        tvLoan = (TextView) findViewById(R.id.tvMain_loan);
        tvMy = (TextView) findViewById(R.id.tvMain_my);
        tvNews = (TextView) findViewById(R.id.tvMain_news);

        // Fresh instances are made on every onCreate, including after recreation; the saved-state
        // branch then puts this homeFragment into the container.
        cardFragment = new CardFragment();
        homeFragment = new MainFragment2();
        personageFragment = new PersonageFragment();
        loanFragment = new LoanFragment();

        // This index order must match the numbers passed to changeView in onClick, showPersonage
        // and showMain.
        fragments = new Fragment[]{homeFragment, loanFragment, cardFragment, personageFragment};

        // Hiding the layout also removes its click target, so the card tab cannot be reached by
        // tapping.
        if (!isState) {
            lyNews.setVisibility(View.GONE);
        }
    }

    /**
     * Reached only when there is no saved state; later tab switches hide and show this fragment
     * instead of removing it.
     */
    private void onDefault() {
        FragmentTransaction trs = getSupportFragmentManager().beginTransaction();
        trs.add(R.id.flMain, homeFragment).commit();
    }


    /**
     * 底部初始化
     */
    private void bottomUsage() {
        // All four layouts route to onClick, which tells them apart by view id.
        lyMain.setOnClickListener(this);
        lyLoan.setOnClickListener(this);
        lyMy.setOnClickListener(this);
        lyNews.setOnClickListener(this);
    }


    /**
     * 友盟的onResume开启统计
     */
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Set after the analytics call, so the flag is true only between onResume and onPause.
        isForeground = true;
    }

    /**
     * 友盟的onPause结束统计
     */
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null only if onCreate never reached registration; the global and local registrations and
        // the service are released together.
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            // Stops LocationService even if no "service" broadcast arrived to stop it earlier.
            Intent stIntent = new Intent(this, LocationService.class);
            stopService(stIntent);
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            localBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
    }


    /**
     * 广播接收
     */
    class MainBroadcastReceiver extends BroadcastReceiver {

        /**
         * Dispatches on the "type" extra; unknown types fall through and are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            // A broadcast without a type matches no case.
            switch (String.valueOf(intent.getStringExtra("type"))) {
                case "service":
                    // The array needs at least six entries: 0 admin area, 1 locality, 2
                    // sub-locality, 3 latitude, 4 longitude, 5 thoroughfare, as the keys below
                    // show. A shorter array throws ArrayIndexOutOfBoundsException.
                    String[] address = intent.getStringArrayExtra("msg");
                    if (address != null) {
                        // The first three values are written under two key sets, so readers of
                        // either set see the same data.
                        SharedPreferences.Editor editor = getSharedPreferences("Address", MODE_PRIVATE).edit();
                        editor.putString("AddressArea", address[0]);
                        editor.putString("NowAddress", address[1]);
                        editor.putString("AddressSubLocality", address[2]);

                        editor.putString("Address_AdminArea", address[0]);
                        editor.putString("Address_Locality", address[1]);
                        editor.putString("Address_SubLocality", address[2]);
                        editor.putString("Address_latitude", address[3]);
                        editor.putString("Address_longitude", address[4]);
                        editor.putString("Address_Thoroughfare", address[5]);
                        // apply writes to disk asynchronously, but the in-memory preferences
                        // change at once.
                        editor.apply();
                        Intent stIntent = new Intent(MainActivity.this, LocationService.class);
                        // The location service is stopped only after an address is stored; a null
                        // array leaves it running.
                        stopService(stIntent);
                    }
                    break;
                case "Register":
                    SPUtil.put(MainActivity.this, "is_add_more_register", true);
                    startActivity(new Intent(MainActivity.this, AddMoreActivity.class));
                    break;
                case "AddMore":
                    // The mobile extra is used both in the signature and as a request parameter in
                    // getProductData.
                    getProductData(intent.getStringExtra("mobile"));
                    break;
                case "jpush":
                    String message = intent.getStringExtra(KEY_MESSAGE);
                    String extras = intent.getStringExtra(KEY_EXTRAS);
                    String title = intent.getStringExtra(KEY_TITLE);
                    StringBuilder showMsg = new StringBuilder();
                    showMsg.append("message : " + message + "\n");
                    if (!ExampleUtil.isEmpty(extras)) {
                        showMsg.append("extras : " + extras + "\n");
                    }
                    NotificationHelper notificationHelper = new NotificationHelper(MainActivity.this);
                    // The same notification id, 4584, is used for every push. The title and
                    // message come from the extras above, and the whole extras Bundle is passed
                    // along.
                    notificationHelper.notify(4584, notificationHelper.getSecondaryNotification(title, message, intent.getExtras()));
                    break;
            }
        }
    }


    @Override
    public void onClick(View view) {
        // Each case switches the page first, then resets every tab to grey with defaultView, then
        // highlights the chosen tab. Swapping the last two steps would leave no tab highlighted.
        switch (view.getId()) {
            case R.id.lyMain:
                changeView(0);
                defaultView();
                ivMain.setImageResource(R.drawable.home_icon_main_select);
                tvMain.setTextColor(getResources().getColor(R.color.colorAccent));
                break;
            case R.id.lyMain_loan:
                changeView(1);
                defaultView();
                ivLoan.setImageResource(R.drawable.home_icon_loan_select);
                tvLoan.setTextColor(getResources().getColor(R.color.colorAccent));
                break;
            case R.id.lyMain_my:
                // The my tab opens index 3 and the news tab opens index 2 of fragments.
                changeView(3);
                defaultView();
                ivMy.setImageResource(R.drawable.home_icon_my_select);
                tvMy.setTextColor(getResources().getColor(R.color.colorAccent));
                break;
            case R.id.lyMain_news:
                changeView(2);
                defaultView();
                ivNews.setImageResource(R.drawable.home_icon_card_select);
                tvNews.setTextColor(getResources().getColor(R.color.colorAccent));
                break;
        }
    }

    /**
     * Repeats the steps of tapping the my tab, for callers outside this class.
     */
    public void showPersonage() {
        changeView(3);
        defaultView();
        ivMy.setImageResource(R.drawable.home_icon_my_select);
        tvMy.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    public void search(String str) {
        // The old list leaves the container; on its own tab the new one takes its place at once.
        FragmentTransaction trs = getSupportFragmentManager().beginTransaction();
        // Example: with home showing (position 0), an added old loan page is removed, and the new
        // one is not added here; changeView(1) then hides home and adds it. With position 1
        // showing, changeView(1) does nothing because the position is unchanged, so the add above
        // must happen. The loanFragment field still points to the first instance.
        if (fragments[1].isAdded()) {
            trs.remove(fragments[1]);
        }
        fragments[1] = LoanFragment.newInstance(str);
        if (lastSelectedPosition == 1) {
            trs.add(R.id.flMain, fragments[1]);
        }
        trs.commit();
        changeView(1);
        defaultView();
        ivLoan.setImageResource(R.drawable.home_icon_loan_select);
        tvLoan.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    @Deprecated
    public void card(int num) {
        // Same swap as search, but for index 2 with a bank list page. It calls defaultView and
        // sets no highlight, so afterwards no tab icon is selected.
        FragmentTransaction trs = getSupportFragmentManager().beginTransaction();
        if (fragments[2].isAdded()) {
            trs.remove(fragments[2]);
        }
        fragments[2] = BankClassifyFragment.newInstance(num, 0, false, "全部银行");
        if (lastSelectedPosition == 2) {
            trs.add(R.id.flMain, fragments[2]);
        }
        trs.commit();
        changeView(2);
        defaultView();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //事件委托给了Back键
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // When the personal page is added and visible, Back returns to home. Otherwise,
            // including when that page is hidden or was never added, the press goes to the
            // double-press exit check. The event is always consumed.
            if (personageFragment.isAdded()) {
                if (personageFragment.isHidden()) {
                    onFinish();
                } else {
                    showMain();
                }
            } else {
                onFinish();
            }
            return true;
        } else {
            //回归本职
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Switches to home directly instead of through changeView and sets lastSelectedPosition
     * itself. It assumes the personal page is the one showing; onKeyDown calls it only when that
     * page is visible.
     */
    public void showMain() {
        FragmentTransaction trs = getSupportFragmentManager().beginTransaction();
        trs.hide(personageFragment);
        if (!homeFragment.isAdded()) {
            trs.add(R.id.flMain, homeFragment);
        } else {
            trs.show(homeFragment);
        }
        trs.commit();
        lastSelectedPosition = 0;
        defaultView();
        ivMain.setImageResource(R.drawable.home_icon_main_select);
        tvMain.setTextColor(getResources().getColor(R.color.colorAccent));
    }

    //退出程序
    private void onFinish() {
        // Example: exitTime starts at 0, so the first press always shows the toast and stores the
        // time, say 10000. A second press at 11500 is 1500 ms later, not over 2000, so the
        // activity finishes; a press at 12500 instead shows the toast again and restarts the
        // window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
    }


    /**
     * Resets every tab to its normal icon and grey text; callers then highlight one tab.
     */
    private void defaultView() {
        ivMain.setImageResource(R.drawable.home_icon_main_normal);
        ivLoan.setImageResource(R.drawable.home_icon_loan_normal);
        ivNews.setImageResource(R.drawable.home_icon_card_normal);
        ivMy.setImageResource(R.drawable.home_icon_my_normal);

        tvMain.setTextColor(Color.parseColor("#888888"));
        tvLoan.setTextColor(Color.parseColor("#888888"));
        tvNews.setTextColor(Color.parseColor("#888888"));
        tvMy.setTextColor(Color.parseColor("#888888"));
    }

    private void changeView(int position) {
        // Choosing the tab already shown commits nothing. Hidden fragments stay added, so their
        // views and state survive a switch, and a fragment is added only the first time it is
        // selected. Example: going from 0 to 3 hides home, then adds the personal page on the
        // first visit or shows it on later ones.
        if (lastSelectedPosition != position) {
            FragmentTransaction trs = getSupportFragmentManager().beginTransaction();
            trs.hide(fragments[lastSelectedPosition]);
            if (!fragments[position].isAdded()) {
                trs.add(R.id.flMain, fragments[position]);
            } else {
                trs.show(fragments[position]);
            }
            trs.commit();
        }
        lastSelectedPosition = position;
    }


    /**
     * 获取活动链接->打开网页
     */
    private void getActUrl() {
        // The signature is an MD5 of a fixed string; LinkedHashMap keeps the parameters in
        // insertion order.
        String sign = MD5.stringToMD5("SIGN_SALT_PLACEHOLDER");

        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("sign", sign);
        map.put("action", "GetActUrl");
        OkHttpUtils.post()
                .url("https://act.loanapp.example/iLoanApp/m/ajax.aspx?")
                .params(map)
                .build()
                .execute(new JSONCallBack() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogTest.showShort("网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {

                        try {
                            // getString throws JSONException if "ret" or "urlStr" is missing, and
                            // the catch only prints it; any ret other than "1" does nothing.
                            String ret = response.getString("ret");
                            if (ret.equals("1")) {
                                Intent intent = new Intent(MainActivity.this, WebActivity.class);
                                intent.putExtra("url", response.getString("urlStr"));
                                // The URL is also stored under Act_url besides being passed to
                                // WebActivity.
                                SPUtil.put(MainActivity.this, "Act_url", response.getString("urlStr"));
                                startActivity(intent);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


    /**
     * 获取产品接口->弹框
     */
    private void getProductData(String mobile) {


        //年月日今天
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");//获取当前时间
        // Today's date, as yyyy/MM/dd, is saved before the request, so it is recorded even if the
        // call fails or returns no products.
        String today = sdf.format(Calendar.getInstance().getTime());
        SPUtil.put(this, "Product_date", today);

        // The signature is the MD5 of the mobile number followed by a fixed salt, computed from
        // the raw mobile before decoding.
        String sign = MD5.stringToMD5(mobile + "SIGN_SALT_PLACEHOLDER");
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        try {
            // Each value is URL-decoded before sending, which turns "+" into a space and %xx
            // sequences into characters. UTF-8 is supported on every Java platform, so this catch
            // is not reached in practice.
            map.put("mobile", URLDecoder.decode(mobile, "UTF-8"));
            map.put("sign", URLDecoder.decode(sign, "UTF-8"));
            map.put("action", URLDecoder.decode("GetProductList", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        OkHttpUtils.post()
                .url("https://act.loanapp.example/iLoanApp/m/ajax.aspx?")
                .params(map)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogTest.showShort("网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {

                        try {
                            String ret = response.getString("ret");
                            if (ret.equals("1")) {
                                // picInfoList is parsed with Gson; only the first product's
                                // picture and link are used.
                                final List<Product> products = new Gson().fromJson(response.optString("picInfoList"), new TypeToken<List<Product>>() {
                                }.getType());
                                if (products.size() >= 1) {
                                    final Dialog dialog = new Dialog(MainActivity.this, R.style.about_dialog);
                                    View acView = LayoutInflater.from(MainActivity.this).inflate(R.layout.view_product, null, false);
                                    // The dialog size follows the screen. On a 1080 by 1920
                                    // display, 0.8 and 0.78 give 864 by 1497 pixels, because the
                                    // int cast truncates 1497.6.
                                    DisplayMetrics dm = getResources().getDisplayMetrics();
                                    int width = dm.widthPixels;
                                    int height = dm.heightPixels;
                                    dialog.setContentView(acView);
                                    Window dialogWindow = dialog.getWindow();
                                    if (dialogWindow != null) {
                                        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                                        dialogWindow.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                                        dialogWindow.setGravity(Gravity.CENTER);
                                        lp.width = (int) (width * 0.8); // 宽度
                                        lp.height = (int) (height * 0.78); // 高度
                                        dialogWindow.setAttributes(lp);
                                    }
                                    ImageView iv_close = (ImageView) acView.findViewById(R.id.iv_close);
                                    ImageView product_img = (ImageView) acView.findViewById(R.id.iv_icon);

                                    iv_close.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // Glide is given the application context, so the load is not
                                    // tied to this activity's lifecycle.
                                    Glide.with(MyApp.getInstance()).load(products.get(0).getPic()).into(product_img);
                                    product_img.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Opening the link also dismisses the popup. The close
                                            // icon and the back key dismiss it without opening
                                            // anything.
                                            Intent intent = new Intent(MyApp.getInstance(), WebActivity.class);
                                            intent.putExtra("url", products.get(0).getUrlStr());
                                            startActivity(intent);
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.setCancelable(true);
                                    dialog.show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }


}
