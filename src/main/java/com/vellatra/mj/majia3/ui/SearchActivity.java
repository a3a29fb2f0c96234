/*
 * Runs a search screen where a keyword fires three separate form POSTs, for loan products,
 * insurance and bank cards, and each one fills its own section inside a scroll view. Each of those
 * callbacks posts a delayed message to mHandler in onAfter. The handler shows a recommended-loans
 * panel only when the isLoan, isInsurance and isBank flags are all false at that moment. Keywords
 * sent with the keyboard's action key are saved as a string set in SharedPreferences and listed
 * whenever the box is empty. A hot-keyword row comes from the launching intent, or from the server
 * when that list is empty. Every request is tagged with the activity so that onDestroy can cancel
 * whatever is still in flight.
 */
package com.vellatra.mj.majia3.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.LoanDetailAdapter;
import com.vellatra.mj.majia3.adapter.MainBankAdapter;
import com.vellatra.mj.majia3.adapter.SearchAdapter;
import com.vellatra.mj.majia3.adapter.SearchHistoryAdapter;
import com.vellatra.mj.majia3.adapter.SearchHotAdapter;
import com.vellatra.mj.majia3.adapter.SearchInsuranceAdapter;
import com.vellatra.mj.majia3.interfaces.OnItemClickListener;
import com.vellatra.mj.majia3.model.Bank;
import com.vellatra.mj.majia3.model.Insurance;
import com.vellatra.mj.majia3.model.Loan;
import com.vellatra.mj.majia3.model.MainTop;
import com.vellatra.mj.majia3.model.ToLoan;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.builder.PostFormBuilder;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.ui.main.ApplyActivity;
import com.vellatra.mj.majia3.ui.main.BankClassifyActivity;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.SimulateDialog;
import com.vellatra.mj.majia3.utils.ToastUtil;
import com.vellatra.mj.majia3.widget.MyGridView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 搜搜界面
* */
public class SearchActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
//全部的View
    private ImageView ivBack;
    /**
     * Shown while the box has text and hidden when it is empty, as switched by the TextWatcher in
     * init.
     */
    private ImageView ivDelete;
    private EditText editText;
    /**
     * One of three panels (results, history, no-result recommendations); the handlers below switch
     * their visibility so that normally only one shows.
     */
    private NestedScrollView svSucceed;//存在结果时
    /**
     * Each section container is hidden by its own request's callback when that request fails or
     * the server reply is not a success, and shown when it succeeds.
     */
    private LinearLayout lyLoan;//贷款容器
    private LinearLayout lyBank;
    private LinearLayout lyInsurance;
    private RecyclerView lvLoan;
    private MyGridView lvBank;
    private MyGridView lvInsurance;

    /**
     * lyDefeat is made visible only by mHandler; every other path hides it.
     */
    private LinearLayout lyHistory, lyDefeat;
    private ImageView ivDeleteHistory;
    /**
     * rvDefeat lists at most four loans, chosen by getDefeatData from one random category.
     */
    private RecyclerView rvHot, rvHistory, rvDefeat;
//adapter
    private SearchAdapter loanAdapter;
    /**
     * Each results adapter is built on its section's first successful response and then reused,
     * with only its list replaced, on later searches.
     */
    private SearchInsuranceAdapter insuranceAdapter;
    private MainBankAdapter mBankAdapter;
    private SearchHistoryAdapter historyAdapter;
    private SearchHotAdapter hotAdapter;
    private LoanDetailAdapter defeatAdapter;
//数据集
    private ArrayList<Loan> loans;
    private ArrayList<Insurance> insurances;
    private ArrayList<Bank> mainBanks;
    private ArrayList<MainTop> hotList;
    private ArrayList<ToLoan> toLoans;

//历史记录
    private SharedPreferences history;
    /**
     * editor writes into the Search_history file; historySet is the in-memory copy that both the
     * save path and the history list read.
     */
    private SharedPreferences.Editor editor;
    /**
     * A set, so repeating a keyword does not add a second entry, and its iteration order is not
     * the order of the searches.
     */
    private Set<String> historySet;

//提示处理
    private SimulateDialog simulateDialog;
    private Intent intent;
    /**
     * Start true, so the handler cannot show the recommendation panel before the requests report;
     * each callback then sets its own flag from the latest reply or error.
     */
    private boolean isBank = true,isLoan = true,isInsurance = true;
//加载键盘
    private InputMethodManager imm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        init();

    }
    private void init(){
        ivBack = (ImageView)findViewById(R.id.ivSearch_back);
        ivDelete = (ImageView)findViewById(R.id.ivSearch_delete);
        editText = (EditText)findViewById(R.id.etSearch);
        svSucceed = (NestedScrollView)findViewById(R.id.svSearch_succeed);
        lyLoan = (LinearLayout)findViewById(R.id.lySearch_loan);
        lyBank = (LinearLayout)findViewById(R.id.lySearch_bank);
        lyInsurance = (LinearLayout)findViewById(R.id.lySearch_insurance);
        lvLoan = (RecyclerView)findViewById(R.id.lvSearch_loan);
        lvBank = (MyGridView)findViewById(R.id.lvSearch_bank);
        lvInsurance = (MyGridView)findViewById(R.id.lvSearch_insurance);

        lyHistory = (LinearLayout)findViewById(R.id.lySearch_history);
        lyDefeat = (LinearLayout)findViewById(R.id.lySearch_defeat);
        ivDeleteHistory = (ImageView)findViewById(R.id.ivSearch_deleteH);
        rvHot = (RecyclerView)findViewById(R.id.rvSearch_hot);
        rvHistory = (RecyclerView)findViewById(R.id.rvSearch_history);
        rvDefeat = (RecyclerView)findViewById(R.id.rvSearch_defeat);
        //初始化历史
        history = getSharedPreferences("Search_history",MODE_PRIVATE);
        // Android requires that the set returned by getStringSet not be modified, so it is copied
        // into a new HashSet before keywords are added to it.
        historySet = new HashSet<>(history.getStringSet("search_history",new HashSet<String>()));
        editor = history.edit();
        //获取输入法管理权
        imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        lvLoan.setNestedScrollingEnabled(false);
        lvLoan.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        rvHot.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false));
        // reverseLayout is true, so the first adapter item is drawn at the bottom; scrolling to
        // the item count moves the list to that end.
        rvHistory.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,true));
        rvDefeat.setLayoutManager(new LinearLayoutManager(this));
        //初始化hot
        hotList = (ArrayList<MainTop>) getIntent().getSerializableExtra("topList");
        if (hotList.size()<=0){
            getTopTitleList();
        }else {
            hotAdapter = new SearchHotAdapter(hotList, this);
            rvHot.setAdapter(hotAdapter);
        }
        //设置历史记录列表
        Set<String> tempSet = history.getStringSet("search_history",new HashSet<String>());
        ArrayList<String> historyArray = new ArrayList<>();
        for (String str:tempSet) {
            historyArray.add(str);
        }
        historyAdapter = new SearchHistoryAdapter(this,historyArray);
        rvHistory.setAdapter(historyAdapter);
        rvHistory.smoothScrollToPosition(historyAdapter.getItemCount());
        historyAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Picking a history entry fills the box, moves the cursor to the end and runs the
                // same three searches as the keyboard action, but it does not add the keyword to
                // history again.
                editText.setText(historyAdapter.getList().get(position));
                editText.setSelection(editText.length());
                String key = editText.getText().toString();
                //隐藏键盘
                if (imm.isActive()){
                    imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(),0);
                }
                //显示dialog
                lyHistory.setVisibility(View.GONE);
                lyDefeat.setVisibility(View.GONE);
                svSucceed.setVisibility(View.VISIBLE);
                // The loading dialog is created lazily and shared by both search paths. Only the
                // insurance callback's onAfter dismisses it.
                if (simulateDialog == null){
                    simulateDialog = new SimulateDialog(SearchActivity.this);
                }
                simulateDialog.showLoading();
                //筛选数据
                getLoanData(key);
                getInsuranceData(key);
                getBankData(key);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the box, whether by typing or by the delete icon, brings back the
                // history panel and rebuilds its list from historySet.
                if (editable.length() > 0) {
                    ivDelete.setVisibility(View.VISIBLE);
                } else {
                    ivDelete.setVisibility(View.INVISIBLE);
                    svSucceed.setVisibility(View.GONE);//隐藏success
                    lyDefeat.setVisibility(View.GONE);//隐藏defeat
                    lyHistory.setVisibility(View.VISIBLE);//显示历史记录
                    updateHistoryView();
                }
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the done, search and go actions start a search; returning false for any
                // other action leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH|| actionId == EditorInfo.IME_ACTION_GO) {
                    //隐藏键盘
                    if (imm.isActive()){
                        imm.hideSoftInputFromWindow(textView.getApplicationWindowToken(),0);
                    }
                    //显示dialog
                    lyHistory.setVisibility(View.GONE);
                    lyDefeat.setVisibility(View.GONE);
                    svSucceed.setVisibility(View.VISIBLE);
                    if (simulateDialog == null){
                        simulateDialog = new SimulateDialog(SearchActivity.this);
                    }
                    simulateDialog.showLoading();
                    //筛选数据
                    String key = editText.getText().toString();
                    // A keyword is added only while the set holds 10 or fewer, so the stored
                    // history tops out at 11 keywords. For example, with 10 stored an eleventh is
                    // saved, and with 11 stored any new keyword is dropped. Empty keywords are
                    // saved like any other.
                    if (historySet.size() <=10) {
                        historySet.add(key);
                    }
                    // apply writes the set to disk in the background; the in-memory historySet is
                    // already current for updateHistoryView.
                    editor.putStringSet("search_history",historySet);
                    editor.apply();
                    // The three requests are independent and may finish in any order; each updates
                    // only its own section and flag.
                    getLoanData(key);
                    getInsuranceData(key);
                    getBankData(key);
                    return true;
                }
                return false;
            }
        });
        //添加滚动事件
        svSucceed.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView view, int i, int i1, int i2, int i3) {

            }
        });
        //请求无结果时的推荐数据
        getDefeatData();
        //设置监听
        ivBack.setOnClickListener(this);
        ivDelete.setOnClickListener(this);
        ivDeleteHistory.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the default back handling closes the activity.
        InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()){
            imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(),0);
        }
        super.onBackPressed();
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.ivSearch_back:
                InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()){
                    imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(),0);
                }
                finish();
                break;
            case R.id.ivSearch_delete:
                //clear all
                editText.setText("");
                svSucceed.setVisibility(View.GONE);//隐藏success
                lyDefeat.setVisibility(View.GONE);//隐藏defeat
                lyHistory.setVisibility(View.VISIBLE);//显示历史记录
                updateHistoryView();
                break;
            case R.id.ivSearch_deleteH:
                // clear removes every key in the Search_history file, not just search_history.
                // commit writes synchronously, and historySet is then replaced so the list and any
                // later saves start from empty.
                editor.clear();
                editor.commit();
                historySet = new HashSet<>();
                updateHistoryView();
        }
    }

    /**
     * Rebuilds the history list from historySet in the set's iteration order and hands it to the
     * adapter.
     */
    private void updateHistoryView(){
        ArrayList<String> historyArray = new ArrayList<>();
        for (String str:historySet) {
            historyArray.add(str);
        }
        historyAdapter.setList(historyArray);
        historyAdapter.notifyDataSetChanged();
    }
    /*
    * 请求贷款列表数据
    * */
    private void getLoanData(String key){
        // The sign field is an MD5 of fixed text joined around the key. Each request type builds
        // it from its own fixed text, so the same key gives a different sign per endpoint.
        String sign = MD5.stringToMD5("3" + key + "0013YOUR_SIGN_SALT");
        PostFormBuilder builder = OkHttpUtils.post().url("http://app.service.example/api/GetProduct.aspx?")
                .addParams("loanOp", "0")
                .addParams("key", key)
                .addParams("dateOp", "3")
                .addParams("pageCount", "3")//数量
                .addParams("maxId", "0")
                .addParams("page", 1+"")
                .addParams("sign", sign)
                .addParams("action", "GetProductList");
        // The tag lets onDestroy cancel this call along with every other request the activity
        // started.
        builder.tag(this)
                .build()
                .execute(new LoanCallBack());
    }
    /*
    * 列表点击事件
    * */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the bank and insurance grids register this activity as their listener, so those are
        // the only two ids handled; clicks on the loan RecyclerView never arrive here.
        switch (parent.getId()){
            case R.id.lvSearch_bank:
                Bank cBank = (Bank)parent.getAdapter().getItem(position);
                // Opens the bank's card category screen, passing the bank id and name, theme "0"
                // and isAll false.
                intent = new Intent(this,BankClassifyActivity.class);
                intent.putExtra("bank",cBank.getId());
                intent.putExtra("name",cBank.getBankName());
                intent.putExtra("theme","0");
                intent.putExtra("isAll",false);
                startActivity(intent);
                break;
            case R.id.lvSearch_insurance:
                Insurance cInsurance = (Insurance)parent.getAdapter().getItem(position);
                // An insurance item opens its URL in WebActivity.
                intent = new Intent(this,WebActivity.class);
                intent.putExtra("url",cInsurance.getUrlStr());
                startActivity(intent);
                break;
        }
    }

    /*
    * 请求保险数据
    * */
    private void getInsuranceData(String key){
        // Insurance uses its own fixed text around the key for the sign, and asks for four items
        // on page 1.
        String sign = MD5.stringToMD5(key + "014YOUR_SIGN_SALT");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("maxId", "0");
        params.put("key",key);
        params.put("page",1+"");
        params.put("pageCount","4");
        params.put("sign",sign);
        params.put("action","GetInsurance");
        PostFormBuilder builder = OkHttpUtils.post()
                .url("http://app.service.example/api/GetProduct.aspx?");
        builder
                .tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Each callback posts message 0 with a 500 ms delay, and the handler reads
                        // the flags when that message arrives. This callback also closes the
                        // loading dialog, so the dialog goes away once the insurance request ends,
                        // whether or not the other two have finished.
                        mHandler.sendEmptyMessageDelayed(0,500);
                        if (simulateDialog != null){
                            simulateDialog.dismiss();
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Hiding the section and clearing the flag on error lets the handler count
                        // a failed request the same as an empty result.
                        lyInsurance.setVisibility(View.GONE);
                        isInsurance = false;
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        try {
                            // Only a ret value of "1" counts as a result; any other value hides
                            // the section and clears the flag, the same as an error.
                            if (object.getString("ret").equals("1")){
                                lyInsurance.setVisibility(View.VISIBLE);
                                isInsurance = true;
                                Gson gson = new Gson();
                                insurances = gson.fromJson(object.optString("insuranceInfoList")
                                        ,new TypeToken<List<Insurance>>(){}.getType());
                                // On the first success the adapter is built and the grid's click
                                // listener is registered. Later successes empty the adapter's own
                                // list and refill it in place instead.
                                if (insuranceAdapter == null) {
                                    insuranceAdapter = new SearchInsuranceAdapter(insurances,SearchActivity.this);
                                    lvInsurance.setAdapter(insuranceAdapter);
                                    lvInsurance.setOnItemClickListener(SearchActivity.this);
                                }else{
                                    insuranceAdapter.getList().clear();
                                    insuranceAdapter.getList().addAll(insurances);
                                    insuranceAdapter.notifyDataSetChanged();
                                }
                            }else{
                                isInsurance = false;
                                lyInsurance.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /*
    * 请求银行
    * */
    private void getBankData(String key){
        // Bank search posts to a separate card endpoint with type 1 and four items on page 1, and
        // uses its own fixed text for the sign.
        String sign = MD5.stringToMD5(key + "0141YOUR_SIGN_SALT");
        Map<String, String> params = new LinkedHashMap<>();
        params.put("key",key);
        params.put("maxId", "0");
        params.put("page",1+"");
        params.put("pageCount","4");
        params.put("type","1");
        params.put("sign",sign);
        params.put("action","GetBankListNew");
        PostFormBuilder builder = OkHttpUtils.post()
                .url("http://card.service.example/api/GetCard.aspx?");
        builder
                .tag(this)
                .params(params)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        mHandler.sendEmptyMessageDelayed(0,500);
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        lyBank.setVisibility(View.GONE);
                        isBank = false;
                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        try {
                            if (object.getString("ret").equals("1")){
                                lyBank.setVisibility(View.VISIBLE);
                                isBank = true;
                                Gson gson = new Gson();
                                mainBanks = gson.fromJson(object.optString("bankInfoList")
                                        ,new TypeToken<List<Bank>>(){}.getType());
                                // After the first response the adapter is kept and only given the
                                // new list; the click listener was registered when it was created.
                                if (mBankAdapter != null) {
                                    mBankAdapter.setList(mainBanks);
                                    mBankAdapter.notifyDataSetChanged();
                                }else{
                                    mBankAdapter = new MainBankAdapter(SearchActivity.this,mainBanks);
                                    lvBank.setAdapter(mBankAdapter);
                                    lvBank.setOnItemClickListener(SearchActivity.this);
                                }
                            }else{
                                isBank = false;
                                lyBank.setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
    /**
     * A named callback for the loan request that follows the same pattern as the inline insurance
     * and bank callbacks: the section and flag are set from ret, and onAfter schedules the handler
     * check.
     */
    private class LoanCallBack extends JSONCallBack{
        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            mHandler.sendEmptyMessageDelayed(0,500);
        }
        @Override
        public void onError(Call call, Exception e, int id) {
            // With the section hidden and isLoan false, a handler message can show recommendations
            // if the other two sections are also false.
            lyLoan.setVisibility(View.GONE);
            isLoan = false;
        }

        @Override
        public void onResponse(JSONObject object, int id) {
            try {
                if (object.getString("ret").equals("1")){
                    Gson gson = new Gson();
                    lyLoan.setVisibility(View.VISIBLE);
                    isLoan = true;
                    loans = gson.fromJson(object.optString("productInfoList")
                            ,new TypeToken<List<Loan>>(){}.getType());
                    // Unlike the bank and insurance grids, the loan list gets no click listener
                    // here.
                    if (loanAdapter == null) {
                        loanAdapter = new SearchAdapter(SearchActivity.this,loans);
                        lvLoan.setAdapter(loanAdapter);
                    }else{
                        loanAdapter.setList(loans);
                        loanAdapter.notifyDataSetChanged();
                    }
                }else{
                    isLoan = false;
                    lyLoan.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /*
    * 请求无结果时的推荐数据
    * */
    private void getDefeatData(){
        // The recommendation request has no key, so its sign covers only the fixed text.
        String sign = MD5.stringToMD5("YOUR_SIGN_SALT");
        OkHttpUtils.post()
                .url("http://app.service.example/api/GetProduct.aspx?")
                .tag(this)
                .addParams("sign",sign)
                .addParams("action","GetKindProductList")
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        // This onAfter posts no message, so the recommendation fetch never
                        // triggers the handler's panel check.
                        super.onAfter(id);
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A failed fetch only shows a network-error toast; rvDefeat keeps its
                        // adapter, if any, or stays empty.
                        ToastUtil.showInfo(R.string.NetWork_Error);
                    }
                    @Override
                    public void onResponse(JSONObject object, int id) {
                        try {
                            if (object.getString("ret").equals("1")){
                                Gson gson = new Gson();
                                toLoans = gson.fromJson(object.optString("productKindInfoList")
                                        ,new TypeToken<List<ToLoan>>(){}.getType());
                                //显示随机内容
                                int index = new Random().nextInt(toLoans.size());
                                if (defeatAdapter == null){
                                    List<Loan> list = new ArrayList<Loan>();
                                    List<Loan> temp = toLoans.get(index).getProductInfoList();
                                    // At most four products are shown. A category with 7 products
                                    // gives its first 4, and one with 3 gives all 3.
                                    if (temp.size() >4) {
                                        for (int i = 0; i < 4; i++) {
                                            list.add(temp.get(i));
                                        }
                                    }else{
                                        list.addAll(temp);
                                    }
                                    defeatAdapter = new LoanDetailAdapter(SearchActivity.this,list);
                                    rvDefeat.setAdapter(defeatAdapter);
                                    defeatAdapter.setOnItemClickListener(new OnItemClickListener() {
                                        @Override
                                        public void onItemClick(View view, int position) {
                                            Loan loan = defeatAdapter.getList().get(position);
                                            // A pType of "1" opens the product URL in WebActivity
                                            // with type 3 and the product id. Any other pType
                                            // opens ApplyActivity if the user is logged in, and
                                            // LoginActivity otherwise.
                                            if (loan.getpType().equals("1")) {
                                                intent = new Intent(SearchActivity.this, WebActivity.class);
                                                intent.putExtra("url", loan.getUrlStr());
                                                intent.putExtra("type", 3);
                                                intent.putExtra("id", loan.getId());
                                                startActivity(intent);
                                            } else {
                                                if (MyApp.getInstance().isLogin()) {
                                                    intent = new Intent(SearchActivity.this,ApplyActivity.class);
                                                    intent.putExtra("id", loan.getId());
                                                    startActivity(intent);
                                                } else {
                                                    intent = new Intent(SearchActivity.this,LoginActivity.class);
                                                    startActivity(intent);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onItemLongClick(View view, int position) {

                                        }
                                    });
                                }else{
                                    // If an adapter already exists, only its list is replaced; the
                                    // click listener set when it was created stays in place and
                                    // reads the new list by position.
                                    List<Loan> list = new ArrayList<Loan>();
                                    List<Loan> temp = toLoans.get(index).getProductInfoList();
                                    if (temp.size() >4) {
                                        for (int i = 0; i < 4; i++) {
                                            list.add(temp.get(i));
                                        }
                                    }else{
                                        list.addAll(temp);
                                    }
                                    defeatAdapter.setList(list);
                                    defeatAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    // 三类结果都没有时显示推荐内容
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each search sends up to three messages, and each one checks all three flags when it
            // is delivered. The recommendation panel appears only on a delivery where none of the
            // sections has a result.
            if(!isLoan && !isInsurance && !isBank){
                svSucceed.setVisibility(View.GONE);
                lyDefeat.setVisibility(View.VISIBLE);
                lyHistory.setVisibility(View.GONE);
            }
        }
    };
    /*
    * 获取hottop
    * */
    private void getTopTitleList(){
        // Fetches the hot-keyword row from the server; a failure is ignored and leaves the row
        // empty.
        String sign = MD5.stringToMD5("YOUR_SIGN_SALT");
        OkHttpUtils.post()
                .url("http://app.service.example/api/GetProduct.aspx?")
                .addParams("sign",sign)
                .addParams("action","GetSearchList")
                .tag(this)
                .build()
                .execute(new JSONCallBack() {

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(JSONObject object, int id) {
                        try {
                            if (object.getString("ret").equals("1")){
                                Gson gson = new Gson();
                                hotList = gson.fromJson(object.optString("searchInfoList"),
                                        new TypeToken<List<MainTop>>(){}.getType());
                                // hotAdapter is still null when the intent's list was empty, so
                                // the first reply creates and attaches it; later replies only swap
                                // in the new list.
                                if (hotAdapter == null) {
                                    hotAdapter = new SearchHotAdapter(hotList, SearchActivity.this);
                                    rvHot.setAdapter(hotAdapter);
                                } else {
                                    hotAdapter.setList(hotList);
                                    hotAdapter.notifyDataSetChanged();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so none of their callbacks run against
        // the views after the screen is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
