/*
 * Shows a pull-to-refresh list of Banner items fetched from a server and routes each tap to a web
 * page, the login screen, AddMoreActivity or one of two application flows. Creating the view
 * starts getMainList and getState, and getState caches an Act_state switch, title and link in
 * SPUtil for the tap handler to read. The "i贷" path must pass the permission check in
 * locationAndContactsTask; then initData builds jsonILoan and enterKepler passes it to
 * KeplerAgent.startILoan, whose callbacks continue in getData or toExitCallBack. Other items
 * without a link go to applyZhongYou. Every request is an MD5-signed POST tagged with this
 * fragment, so onDestroy can cancel any that are still pending.
 */
package com.vellatra.mj.majia3.ui.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanora.kepler.api.KeplerAgent;
import com.quanora.kepler.api.KeplerCallback;
import com.umeng.analytics.AnalyticsConfig;
import com.vellatra.mj.majia3.Constants;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.Main2Adapter;
import com.vellatra.mj.majia3.interfaces.OnItemClickListener;
import com.vellatra.mj.majia3.interfaces.RecyclerViewClickListener2;
import com.vellatra.mj.majia3.model.Banner;
import com.vellatra.mj.majia3.model.ILoan;
import com.vellatra.mj.majia3.model.ILoan2;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.okhttp.callback.StringCallback;
import com.vellatra.mj.majia3.ui.Web2Activity;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.login.AddMoreActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.SPUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainFragment2 extends Fragment implements EasyPermissions.PermissionCallbacks {
    private static final int RC_LOCATION_CONTACTS_PERM = 1524;
    private RecyclerView recyclerView;
    private SharedPreferences sp;
    private Main2Adapter adapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The adapter shows this same list; getMainList replaces it with each parsed reply and passes
     * the new list to the adapter, so positions from the click handler index the list the adapter
     * was last given.
     */
    private List<Banner> list;
    /**
     * initData creates it empty when it is null, and any of its getters that returns null falls
     * back to the Address preferences.
     */
    private ILoan iLoan;
    /**
     * initData writes this request JSON and enterKepler reads it; enterKepler does nothing while
     * it is still null.
     */
    private String jsonILoan;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_jie, container, false);
        initView(v);
        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every pending request sent with tag(this), so the callbacks below, which use
        // getActivity() and refreshLayout, are not run for a destroyed fragment.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    private void initView(View v) {
        // requireNonNull throws NullPointerException when the fragment is not attached to an
        // activity.
        sp = requireNonNull(getActivity()).getSharedPreferences("Address", Context.MODE_PRIVATE);

        recyclerView = v.findViewById(R.id.rvMain);
        refreshLayout = v.findViewById(R.id.swMain);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        list = new ArrayList<>();

        // The adapter starts with this empty list, so rows appear only after getMainList succeeds.
        adapter = new Main2Adapter(getActivity(), list);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Adds 30 raw pixels, not dp, below every row.
                outRect.bottom = 30;
            }
        });

        // When the user is logged out, a tap opens LoginActivity. Otherwise a non-empty urlStr
        // opens WebActivity, and an empty one picks an in-app flow by the item's title and the
        // cached flags.
        recyclerView.addOnItemTouchListener(new RecyclerViewClickListener2(getActivity(), recyclerView, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //进入网页
                Banner b = list.get(position);
                if (MyApp.getInstance().isLogin()) {
                    if (b.getUrlStr().length() > 0) {
                        Intent i = new Intent(getActivity(), WebActivity.class);
                        i.putExtra("url", b.getUrlStr());
                        i.putExtra("type", "0");
                        startActivity(i);
                    } else {
                        if (b.getTitle().equals("i贷")) {
                            // getState caches Act_state. When it is true, the "i贷" flow is
                            // replaced by a dialog that shows Act_title, or the built-in text if
                            // none was stored, and its button opens Act_url.
                            if ((boolean) SPUtil.get(getActivity(), "Act_state", false)) {
                                showJieText((String) SPUtil.get(getActivity(), "Act_title", "很抱歉，i贷系统正在维护，现为您推荐其他金融产品，点击前往"));
                            } else {
                                // While more_isDataAdd is false, the user goes to AddMoreActivity
                                // with is_add_more_register cleared, and the permission check is
                                // not started.
                                boolean isDataAdd = (boolean) SPUtil.get(getActivity(), "more_isDataAdd", false);
                                if (isDataAdd) {
                                    //跳转到开普勒
                                    locationAndContactsTask();
                                } else {
                                    SPUtil.put(getActivity(), "is_add_more_register", false);
                                    Intent i = new Intent(getActivity(), AddMoreActivity.class);
                                    startActivity(i);
                                }
                            }
                        } else {
                            // Same more_isDataAdd gate as above, but a true value calls
                            // applyZhongYou directly, with no permission check.
                            boolean isDataAdd = (boolean) SPUtil.get(getActivity(), "more_isDataAdd", false);
                            if (isDataAdd) {
                                applyZhongYou();
                            } else {
                                SPUtil.put(getActivity(), "is_add_more_register", false);
                                Intent i = new Intent(getActivity(), AddMoreActivity.class);
                                startActivity(i);
                            }
                        }
                    }
                } else {
                    Intent i = new Intent(getActivity(), LoginActivity.class);
                    startActivity(i);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getMainList();
            }
        });
        // The first load shows the spinner by hand, because the refresh listener only fires on a
        // user swipe; onAfter in getMainList hides it after success or error.
        refreshLayout.setRefreshing(true);
        getMainList();

        // Runs once per view creation. A failed request writes nothing, so the Act_ values from an
        // earlier run stay in effect.
        getState();

    }

    /**
     * Builds the request JSON for KeplerAgent from location and identity values, and must run
     * before enterKepler reads jsonILoan.
     */
    private void initData() {
        if (iLoan == null) {
            iLoan = new ILoan();
        }

        // Each location value comes from the field first, then from the Address preference, then
        // from the literal default shown. For example, with an empty ILoan and no stored
        // preferences, latitude becomes "31.23788".
        String latitude = iLoan.getLat() == null ? sp.getString("Address_latitude", "31.23788") : iLoan.getLat();
        String longitude = iLoan.getLng() == null ? sp.getString("Address_longitude", "121.409117") : iLoan.getLng();
        String city = iLoan.getCity() == null ? sp.getString("Address_Locality", "上海市") : iLoan.getCity();
        // SubLocality and Thoroughfare are joined with no separator, so stored values "A" and "B"
        // give the address "AB".
        String address = iLoan.getAddress() == null ? (sp.getString("Address_SubLocality", "普陀区") + sp.getString("Address_Thoroughfare", "中山北路")) : iLoan.getAddress();
        // Identity values come from the more_* keys and are empty strings when nothing has been
        // stored under them.
        String mobile = (String) SPUtil.get(requireNonNull(getActivity()), "more_mobile", "");
        String name = (String) SPUtil.get(getActivity(), "more_name", "");
        String idCard = (String) SPUtil.get(getActivity(), "more_idCard", "");


        // This local ILoan2 shadows the field iLoan, so the setters below fill the outgoing
        // request, not the cached field.
        ILoan2 iLoan = new ILoan2();
        iLoan.setLat(latitude);
        iLoan.setLng(longitude);
        iLoan.setCity(city);
        iLoan.setAddress(address);
        iLoan.setProName("i贷");
        iLoan.setTitleBarColor("#f85103");
        iLoan.setButtonColor("#ec4e04");
        iLoan.setChannelId("YOUR_CHANNEL_ID");
        iLoan.setId(idCard);
        iLoan.setName(name);
        iLoan.setMobile(mobile);
        // The channel uid is read from AnalyticsConfig for this activity.
        iLoan.setChannelUid(AnalyticsConfig.getChannel(getActivity()));

        //生产环境
        iLoan.setSsEnv("prd");
        iLoan.setPafEnv("prd");

        // Gson takes the JSON keys from ILoan2's field names, so renaming a field there changes
        // what KeplerAgent receives.
        this.jsonILoan = new Gson().toJson(iLoan);

    }

    //进入开普勒  调用 iLoan接口
    private void enterKepler() {
        // Does nothing when initData has not run; locationAndContactsTask always calls initData
        // just before calling this.
        if (jsonILoan != null) {
            KeplerAgent.startILoan(getActivity(), jsonILoan, new KeplerCallback() {
                @Override
                public void onCompleted(Bundle bundle) {
                    // A completed flow sends getData(1), the UserLoginOrReg request.
                    getData(1);
                }

                @Override
                public void onFailure(int code, Bundle bundle) {
                    // Shows the "msg" string that the SDK put in the failure bundle.
                    String msg = bundle.getString("msg");
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onExit(Bundle bundle) {
                    //在返回 toExitCallBack 流程中  我们需要判断 bundle   若bundle 为空  我们需要调用我们的获取有网提示标题和链接的接口
                    toExitCallBack(bundle);
                }
            });
        }
    }


    @AfterPermissionGranted(RC_LOCATION_CONTACTS_PERM)
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void locationAndContactsTask() {
        // All seven permissions must be held; hasPermissions fails if any one of them is missing.
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_CONTACTS};
        // With every permission granted, the request JSON is rebuilt on each tap before
        // KeplerAgent starts. Otherwise EasyPermissions asks, and after a full grant it calls this
        // method again through the annotation.
        if (EasyPermissions.hasPermissions(requireNonNull(getActivity()), perms)) {
            //具有权限  进入开普勒
            initData();
            enterKepler();
        } else {
            //没有权限  申请权限
            EasyPermissions.requestPermissions(this, "需要一些权限",
                    RC_LOCATION_CONTACTS_PERM, perms);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions is what triggers the @AfterPermissionGranted
        // re-run and the two callbacks below; without it a granted request has no effect.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Left empty because the annotated locationAndContactsTask already resumes the flow after a
     * grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
    }

    //开普勒回调
    private void toExitCallBack(Bundle bundle) {
        // These stay "" for any key that is not read. getString throws on the first missing key,
        // so every key after it keeps "". For example, data {"flag":"x","msg":"y"} gives msg "y"
        // and leaves node_name and time as "".
        String flag = "";
        String msg = "";
        String node_name = "";
        String time = "";
        // Reads Login_mobile, while getData and initData read more_mobile.
        String mobile = (String) SPUtil.get(getActivity(), "Login_mobile", "");

        // An exit bundle without a "data" string goes straight to toGetUrl with an empty prefix.
        if (bundle.getString("data") != null) {
            try {
                JSONObject jsonObject = new JSONObject(bundle.getString("data"));
                flag = jsonObject.getString("flag");
                msg = jsonObject.getString("msg");
                node_name = jsonObject.getString("node_name");
                time = jsonObject.getString("time");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // An empty msg, including one left empty by a parse failure before msg was read, ends
            // the method with no request and no dialog.
            if (!msg.equals("")) {
                // These two exact messages lead to the recommendation dialog; any other message is
                // sent to the server with action GetLog.
                if (msg.equals("申请被拒绝或暂时不允许申请！") || msg.equals("该客户不在推广城市")) {
                    toGetUrl("");
                } else {
                    // The sign covers flag, mobile, msg, node_name and time, then the salt. This
                    // order differs from the insertion order of the map, so each order must be
                    // changed on its own.
                    String sign = MD5.stringToMD5(flag + mobile + msg + node_name + time + "YOUR_SIGN_SALT");
                    LinkedHashMap<String, String> map = new LinkedHashMap<>();
                    map.put("flag", flag);
                    map.put("msg", msg);
                    map.put("node_name", node_name);
                    map.put("mobile", mobile);
                    map.put("time", time);
                    map.put("action", "GetLog");
                    map.put("sign", sign);
                    OkHttpUtils.post().params(map).url("https://act.service.example/iLoanApp/m/ajax.aspx?")
                            .tag(this).build().execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            Toast.makeText(getActivity(), "123", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }
                    });
                }
            }
        } else {
            toGetUrl("");
        }
    }


    //登录注册或获取用户信息
    public void getData(int type) {
        // Type 1 sends UserLoginOrReg and type 2 sends GetUserInfo; any other value leaves the map
        // empty and posts it with no parameters.
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        String mobile = (String) SPUtil.get(requireNonNull(getActivity()), "more_mobile", "");
        String name = (String) SPUtil.get(getActivity(), "more_name", "");

        // Joins the Android id, the channel and the app name, with an em dash first and a hyphen
        // second. A null channel is appended as the text "null", for example "abc—null-Name".
        String channelId = Constants.getAndroidId(getActivity()) + "—" + getChannel(getActivity()) + "-" + getString(R.string.app_name);
        switch (type) {
            case 1:
                // The sign string starts with the same "9297" code and "Android" device that go
                // into the map, followed by name, mobile, userId and the salt.
                String sign = MD5.stringToMD5("9297Android" + name + mobile + channelId + "YOUR_SIGN_SALT");
                map.put("device", "Android");
                map.put("mobile", mobile);
                map.put("name", name);
                map.put("code", "9297");
                map.put("userId", channelId);
                map.put("sign", sign);
                map.put("action", "UserLoginOrReg");
                break;
            case 2:
                String sign2 = MD5.stringToMD5(mobile + "YOUR_SIGN_SALT");
                map.put("mobile", mobile);
                map.put("sign", sign2);
                map.put("action", "GetUserInfo");
                break;
        }

        String url = "https://act.service.example/iLoanApp/m/ajax.aspx";
        OkHttpUtils
                .post()
                .url(url)
                .tag(this)
                .params(map)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Any network error shows a short message from the string resource.
                        LogTest.showShort(R.string.NetWork_Error);
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {

                    }
                });
    }

    //获取友盟channel
    public String getChannel(Context context) {
        // Returns null for a null context, for a missing UMENG_CHANNEL meta-data entry, or when
        // the package lookup fails.
        if (context == null) {
            return null;
        }
        String channel = null;
        //从apk中获取
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                if (appInfo != null && appInfo.metaData != null) {
                    channel = appInfo.metaData.getString("UMENG_CHANNEL");
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    private void getState() {
        // The sign covers only the salt, because this request sends no other values.
        String sign = MD5.stringToMD5("YOUR_SIGN_SALT");
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("sign", sign);
        map.put("action", "GetActUrl");
        String url = "https://act.service.example/iLoanApp/m/ajax.aspx?";
        OkHttpUtils.post().url(url)
                .params(map)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogTest.showShort("网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        try {
                            // Act_state becomes true only when both ret and state equal "1", and
                            // Act_url and Act_title are stored with it. Any other reply stores
                            // false, and a missing ret or state key writes nothing.
                            if (object.getString("ret").equals("1")) {
                                if (object.getString("state").equals("1")) {
                                    // requireNonNull throws if the reply arrives after the
                                    // fragment has detached.
                                    SPUtil.put(requireNonNull(getActivity()), "Act_state", true);
                                    SPUtil.put(requireNonNull(getActivity()), "Act_url", object.getString("urlStr"));
                                    SPUtil.put(requireNonNull(getActivity()), "Act_title", object.getString("title"));
                                } else {
                                    SPUtil.put(requireNonNull(getActivity()), "Act_state", false);
                                }
                            } else {
                                SPUtil.put(requireNonNull(getActivity()), "Act_state", false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    private void showJieText(String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireNonNull(getActivity()));
        builder.setTitle("提示");
        builder.setMessage(text);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getActivity(), WebActivity.class);
                // The fallback URL is used when getState has never stored Act_url. Unlike a tap on
                // a list item, this sends no "type" extra.
                i.putExtra("url", (String) SPUtil.get(getActivity(), "Act_url", "http://jx.service.example/m/Index.aspx?src=99"));
                startActivity(i);
            }
        });
        // Dismissing the dialog with back closes it without opening anything.
        builder.setCancelable(true);
        builder.show();
    }

    /**
     * Throws NullPointerException for null and otherwise returns its argument unchanged; it is
     * used on getActivity() results.
     */
    private <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }


    //获取推荐产品的提示和链接
    private void toGetUrl(final String msg) {
        // The msg argument is put in front of the dialog text. Both callers pass "", so the text
        // starts with a space, for example " hello".
        final String mobile = (String) SPUtil.get(getActivity(), "Login_mobile", "");
        String sign = MD5.stringToMD5(mobile + "YOUR_SIGN_SALT");
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("mobile", mobile);
        map.put("action", "GetUrl");
        map.put("sign", sign);
        OkHttpUtils.post().params(map).url("https://act.service.example/iLoanApp/m/ajax.aspx?").tag(this).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                Toast.makeText(getActivity(), "系统繁忙, 请稍后再试 ! ", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a ret of "1" shows the dialog; other replies and parse errors show
                    // nothing.
                    if (jsonObject.getString("ret").equals("1")) {
                        showError(msg + " " + jsonObject.getString("msg"), jsonObject.getString("url"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //接口返回的url地址  用我们自己的web打开
    private void showError(String msg, final String url) {
        // The confirm button opens the url from the server in WebActivity.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("推荐产品");
        builder.setMessage(msg);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getActivity(), WebActivity.class);
                i.putExtra("url", url);
                startActivity(i);
            }
        });
        builder.show();
    }

    //主界面列表请求
    private void getMainList() {
        // The app code "mj02" is both sent and signed together with the salt.
        String app = "mj02";
        String sign = MD5.stringToMD5(app + "YOUR_SIGN_SALT");
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("app", app);
        map.put("sign", sign);
        map.put("action", "GetAPPList");
        String url = "https://act.service.example/iLoanApp/m/ajax.aspx?";
        OkHttpUtils.post()
                .url(url)
                .params(map)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // onAfter follows both the success and the error callback, so the spinner
                        // started in initView or by a swipe stops either way.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogTest.showShort("网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            if (response.getString("ret").equals("1")) {
                                Gson gson = new Gson();
                                // The picInfoList string is parsed into a new List<Banner> that
                                // replaces the field and is then handed to the adapter; the old
                                // list is left as it was.
                                list = gson.fromJson(response.optString("picInfoList"), new TypeToken<List<Banner>>() {
                                }.getType());
                                if (adapter != null) {
                                    adapter.setList(list);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }



    //中邮申请
    private void applyZhongYou() {
        String mobile = (String) SPUtil.get(getActivity(), "more_mobile", "");
        String name = (String) SPUtil.get(getActivity(), "more_name", "");
        String idCard = (String) SPUtil.get(getActivity(), "more_idCard", "");
        String userId = Constants.getAndroidId(getActivity());
        // The sign covers idCard, "Android", mobile, name and userId, then the salt, while the map
        // sends idCard under the key certno.
        String sign = MD5.stringToMD5(idCard + "Android" + mobile + name + userId + "YOUR_SIGN_SALT");
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("sign", sign);
        map.put("certno", idCard);
        map.put("device", "Android");
        map.put("mobile", mobile);
        map.put("name", name);
        map.put("userId", userId);
        map.put("action", "ApplyUser");
        Log.d("中邮", "applyZhongYou");
        // This request goes to a different host and path than the other requests in this class.
        String url = "https://api.service.example/apppost/Api/GetApply.aspx?";
        OkHttpUtils
                .post()
                .url(url)
                .tag(this)
                .params(map)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Also stops the refresh spinner that getMainList shares, once this
                        // request finishes.
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogTest.showShort("网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        Log.d("中邮", "onResponse: " + object);
                        try {
                            // A ret of "1" opens the returned url in Web2Activity, not in the
                            // WebActivity that the other flows use.
                            if (object.getString("ret").equals("1")) {
                                Intent i = new Intent(getActivity(), Web2Activity.class);
                                i.putExtra("url", object.getString("url"));
                                startActivity(i);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Denials are ignored; a later tap on the item runs the check and the request again through
     * locationAndContactsTask.
     */
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
    }

}
