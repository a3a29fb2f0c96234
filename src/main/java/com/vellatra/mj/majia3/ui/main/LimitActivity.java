/*
 * Runs a five-step loan-limit quiz and then shows a result panel with recommended loan products
 * fetched from the server. Three panels are swapped: the intro panel rlMain, the question sheet
 * scrollView and the result panel svOk. On Lollipop and above this uses circular reveals, and
 * below it plain visibility changes. Each next click adds the selected scores to grade and
 * advances percent by 20; at 100 the ring grows, end() maps grade to a limit and onData requests
 * recommendations. mHandler finishes every result transition, and restartQuiz plus the retest
 * button reset the shared quiz state.
 */
package com.vellatra.mj.majia3.ui.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.BounceInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.LimitAdapter;
import com.vellatra.mj.majia3.adapter.LimitRAdapter;
import com.vellatra.mj.majia3.model.Loan;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.widget.MyListView;
import com.vellatra.mj.majia3.widget.progress.ColorfulRingProgressView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 额度测试
 */
public class LimitActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack, btnTest, btnNext, btnAfresh, ivBank;
    private TextView tvTitle, tvLimitTitle, tvPercent, tvText, tvText1, tvText2, tvNext;
    private RelativeLayout rlMain;
    private ScrollView scrollView, svOk;
    private LinearLayout lyList;
    private MyListView listView, lvRecommend;
    private LimitAdapter mAdapter;
    private LimitRAdapter mRAdapter;
    /**
     * Entries have the form score,label as the builders below fill them, and each builder replaces
     * this list with a new ArrayList.
     */
    private ArrayList<String> list;//试题
    /**
     * Sum of the selected scores for the credit card, income, work years and car questions;
     * identity options all score 0 and add nothing.
     */
    private float grade;//测试得分
    /**
     * Progress in steps of 20: 0 is the identity question, 20 to 80 are the four scored questions,
     * and 100 is the finished state drawn on the ring.
     */
    private int percent = 0;
    /**
     * isSingle is reset to true by every question builder and passed to each new LimitAdapter.
     * isBack is cleared while a result transition runs so back can neither restart the quiz nor
     * finish the activity mid-transition; the handler sets it again.
     */
    private boolean isSingle = true, isBack = true;
    //圆形进度条
    private ColorfulRingProgressView colorfulRingProgressView;
    private FrameLayout flLimit;
    //推荐列表
    private ArrayList<Loan> loanList;
    private Intent intent;
    private int page = 1;
    /**
     * Paging cursor sent with every recommendation request, replaced by the server's maxId on
     * success and reset to "0" when the quiz restarts; page is never advanced here, so responses
     * always take the page == 1 branch.
     */
    private String maxId = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit);
        init();
    }

    /**
     * Binds the views and shows the identity question in listView behind the intro panel rlMain,
     * which is forced visible.
     */
    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvLimitTitle = (TextView) findViewById(R.id.tvLimit_title);
        tvPercent = (TextView) findViewById(R.id.tvLimit_percent);
        rlMain = (RelativeLayout) findViewById(R.id.lyLimit_main);
        svOk = (ScrollView) findViewById(R.id.svLimit_ok);
        lyList = (LinearLayout) findViewById(R.id.lyLimit_list);
        scrollView = (ScrollView) findViewById(R.id.svLimit);
        btnTest = (ImageView) findViewById(R.id.btnLimit_test);
        btnNext = (ImageView) findViewById(R.id.btnLimit_next);
        btnAfresh = (ImageView) findViewById(R.id.btnLimit_afresh);
        listView = (MyListView) findViewById(R.id.lvLimit);
        lvRecommend = (MyListView) findViewById(R.id.lvLimit_recommend);
        colorfulRingProgressView = (ColorfulRingProgressView) findViewById(R.id.prLimit);
        flLimit = (FrameLayout) findViewById(R.id.flLimit);
        ivBank = (ImageView) findViewById(R.id.ivLimit_bank);
        tvText = (TextView) findViewById(R.id.tvLimit_text);
        tvText1 = (TextView) findViewById(R.id.tvLimit_text1);
        tvText2 = (TextView) findViewById(R.id.tvLimit_text2);
        tvNext = (TextView) findViewById(R.id.tvLimit_next);
        rlMain.setVisibility(View.VISIBLE);

        // initData must run before the adapter is built, because it sets the list and isSingle
        // values the adapter receives.
        initData();
        mAdapter = new LimitAdapter(this, list, isSingle);
        listView.setAdapter(mAdapter);

        tvTitle.setText("额度测试");
        ivBack.setOnClickListener(this);
        btnTest.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        btnAfresh.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Routed through onBack so hardware back and the header back button share the same isBack
        // guard.
        onBack();
    }

    /**
     * Back does nothing while isBack is cleared (a result transition); otherwise, while the question
     * sheet is showing, it restarts the quiz instead of leaving, and else it finishes.
     */
    private void onBack() {
        if (scrollView.getVisibility() == View.VISIBLE && isBack) {
            restartQuiz();
        } else if (isBack) {
            finish();
        }
    }

    /**
     * Resets the quiz to the first question: identity options, zero grade, zero progress, a fresh
     * adapter and the first page of recommendations, then brings the intro panel back over the
     * question sheet.
     */
    private void restartQuiz() {
        initData();
        grade = 0;
        // maxId goes back to "0" so the next recommendation request sends the initial cursor
        // again.
        maxId = "0";
        mAdapter = new LimitAdapter(this, list, isSingle);
        listView.setAdapter(mAdapter);
        percent = 0;
        colorfulRingProgressView.setPercent(percent);
        tvPercent.setText(percent + "%");

        // rlMain is revealed over the sheet before the sheet is hidden, so on Lollipop the circle
        // grows on top of the questions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            reveal(rlMain);
        } else {
            rlMain.setVisibility(View.VISIBLE);
        }
        scrollView.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void reveal(View view) {
        int cx = (view.getLeft() + view.getRight()) / 2;
        int cy = (view.getTop() + view.getBottom()) / 2;

        int finalRadius = Math.max(view.getWidth(), view.getHeight());

        Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, 0, finalRadius);

        view.setVisibility(View.VISIBLE);
        anim.start();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void mainGone() {
        int cx = (rlMain.getLeft() + rlMain.getRight()) / 2;
        int cy = (rlMain.getTop() + rlMain.getBottom()) / 2;
        int initialRadius = rlMain.getWidth();

        Animator anim = ViewAnimationUtils.createCircularReveal(rlMain, cx, cy, initialRadius, 0);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                rlMain.setVisibility(View.GONE);
            }
        });
        anim.start();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                onBack();
                break;
            // lyList is forced visible because the final quiz step leaves it INVISIBLE and
            // restartQuiz does not restore it.
            case R.id.btnLimit_test://开始测试
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mainGone();
                } else {
                    rlMain.setVisibility(View.GONE);
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    reveal(scrollView);
                } else {
                    scrollView.setVisibility(View.VISIBLE);
                }
                lyList.setVisibility(View.VISIBLE);
                break;
            // Handles each answer: on the identity question a selector index of 0 ends the quiz at
            // once, and any other case adds the selected scores and moves on.
            case R.id.btnLimit_next:
                if (rlMain.getVisibility() == View.VISIBLE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mainGone();
                    } else {
                        rlMain.setVisibility(View.GONE);
                    }
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    mainGone();
                } else {
                    rlMain.setVisibility(View.GONE);
                }
                // Only at percent 0 can index 0 take this path; it shows the text, requests kind
                // "1" recommendations, and lets the handler open the result panel 500 ms later
                // with message 1.
                if (percent == 0 && mAdapter.getSelectorIndex() == 0) {
                    tvText.setText("前途不可限量哦");
                    tvText1.setVisibility(View.GONE);
                    tvText2.setVisibility(View.GONE);

                    onData("1");
                    // back waits for the result panel here too
                    isBack = false;
                    Message message = new Message();
                    message.what = 1;
                    mHandler.sendMessageDelayed(message, 500);
                } else {
                    // Progress and grade change before the range check, so the click that moves 80
                    // to 100 still adds the car scores; for example 2.0 + 2.5 + 1.5 + 1.5 gives
                    // grade 7.5.
                    percent += 20;
                    for (String score : mAdapter.getSelector()) {
                        grade += Float.valueOf(score);
                    }
                    if (percent <= 80) {
                        // Short bounce of the ring, 0 to -10 and back to 0 pixels over 1500 ms,
                        // marking the move to a new question.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(flLimit, "translationY", 0.0f, -10f, 0);
                        objectAnimator.setDuration(1500);
                        objectAnimator.setInterpolator(new BounceInterpolator());
                        objectAnimator.start();

                        colorfulRingProgressView.setPercent(percent);
                        tvPercent.setText(percent + "%");
                        // Each case sets the title and rebuilds list for the next question;
                        // stepping by 20 from 0 means percent reaches only these four values in
                        // this branch.
                        switch (percent) {
                            case 20:
                                tvLimitTitle.setText("信用卡");
                                creditCardData();
                                break;
                            case 40:
                                tvLimitTitle.setText("年收入");
                                incomeData();
                                break;
                            case 60:
                                tvLimitTitle.setText("工作年限");
                                workYearsData();
                                break;
                            case 80:
                                tvLimitTitle.setText("是否有车");
                                carData();
                                tvNext.setText("完成");
                                break;

                        }
                        // A new adapter is required because each question builder replaces list
                        // with a new ArrayList rather than refilling the old one.
                        mAdapter = new LimitAdapter(this, list, isSingle);
                        listView.setAdapter(mAdapter);
                    } else {
                        // Final step: the option list is hidden and btnNext stays disabled until
                        // retest re-enables it. Meanwhile the ring moves down by lyList's top plus
                        // 50 and doubles in size.
                        lyList.setVisibility(View.INVISIBLE);
                        btnNext.setEnabled(false);
                        float y = lyList.getTop();
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(flLimit, "translationY", 0.0f, y + 50);
                        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(flLimit, "scaleX", 1.0F, 2.0f);
                        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(flLimit, "scaleY", 1.0F, 2.0f);

                        AnimatorSet animatorSet = new AnimatorSet();//组合动画
                        animatorSet.setDuration(1500);
                        animatorSet.setInterpolator(new BounceInterpolator());
                        animatorSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Back is blocked from the moment the set starts, and the ring
                                // shows 100% while it grows.
                                isBack = false;
                                colorfulRingProgressView.setPercent(percent);
                                tvPercent.setText(percent + "%");
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // end() writes the limit and queues the result panel, and kind "2"
                                // recommendations are requested only after the ring animation has
                                // finished.
                                end();
                                onData("2");
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        // With no before or after link between them, the move and both scale
                        // animators all start at the same time.
                        animatorSet.play(objectAnimator);
                        animatorSet.play(objectAnimatorX).with(objectAnimatorY);//这两个动画同时开始
                        animatorSet.start();
                    }
                }
                break;
            case R.id.btnLimit_afresh://重新测试
                // Retest restores the first-question controls: the result panel is hidden, btnNext
                // is re-enabled, and the button text and title are reset.
                svOk.setVisibility(View.GONE);
                btnNext.setEnabled(true);
                tvNext.setText("下一题");
                tvLimitTitle.setText("身份");
                // percent is 0 only after the immediate result from the identity question, where
                // the ring never grew. Only a scored run needs the ring scaled back from 2 to 1
                // over 500 ms.
                if (percent != 0) {
                    float y = tvTitle.getTop();
                    ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(flLimit, "translationY", 0.0f, y + 30);
                    ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(flLimit, "scaleX", 2.0f, 1);
                    ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(flLimit, "scaleY", 2.0f, 1);

                    AnimatorSet animatorSet = new AnimatorSet();//组合动画
                    animatorSet.setDuration(500);
                    animatorSet.play(objectAnimator);
                    animatorSet.play(objectAnimatorX).with(objectAnimatorY);//这两个动画同时开始
                    animatorSet.start();
                }
                restartQuiz();
                break;
        }
    }

    /**
     * 测试结果
     */
    private void end() {
        // Maps grade to the limit shown in tvText: [4,6) gives 3, [6,8) gives 6, [8,10) gives 12,
        // and any other value, 10 and above or under 4, gives 24; grade 7.5 shows 6.
        String limit;
        if (grade >= 4 && grade < 6) {
            limit = "3";
        } else if (grade >= 6 && grade < 8) {
            limit = "6";
        } else if (grade >= 8 && grade < 10) {
            limit = "12";
        } else {
            limit = "24";
        }
        tvText.setText(limit);
        tvText1.setVisibility(View.VISIBLE);
        tvText2.setVisibility(View.VISIBLE);

        // The result panel opens through the handler 1000 ms later with message 0, which also lets
        // back work again.
        Message message = new Message();
        message.what = 0;
        mHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * Ends both result paths: it re-enables back, hides the question sheet and reveals svOk.
     * Message 1 (the immediate identity result) and message 0 (the scored result) choose different
     * pictures. Created with the activity on the main thread, it handles messages there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            isBack = true;
            scrollView.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                reveal(svOk);
            } else {
                svOk.setVisibility(View.VISIBLE);
            }
            if (msg.what == 1) {
                ivBank.setImageResource(R.drawable.test_pic02);
            } else ivBank.setImageResource(R.drawable.test_pic03);
        }
    };

    /*身份*/
    private void initData() {
        // Identity options all score 0, so this question only decides whether the immediate-result
        // path is taken and never changes grade.
        isSingle = true;
        list = new ArrayList<>();
        list.add("0,学生");
        list.add("0,上班族");
        list.add("0,个体户");
    }

    /*信用卡*/
    private void creditCardData() {
        isSingle = true;
        list = new ArrayList<>();
        // Scores rise by 0.5 per option from 1.0 to 3.0; the income and work years questions use
        // the same scale.
        list.add("1.0,没卡");
        list.add("1.5,5000以下(含)");
        list.add("2.0,5000-10000");
        list.add("2.5,10000-30000(含1万)");
        list.add("3.0,30000以上");
    }

    /*年收入*/
    private void incomeData() {
        isSingle = true;
        list = new ArrayList<>();
        list.add("1.0,低于3万");
        list.add("1.5,3-6万");
        list.add("2.0,6-8万");
        list.add("2.5,8-10万");
        list.add("3.0,10万以上");
    }

    /*工作年限*/
    private void workYearsData() {
        isSingle = true;
        list = new ArrayList<>();
        list.add("1.0,少于1年");
        list.add("1.5,1-3年");
        list.add("2.0,3-5年");
        list.add("2.5,5-10年");
        list.add("3.0,10年以上");
    }

    /*是否有车*/
    private void carData() {
        // Four options scoring 1.0 to 2.0, so the highest possible grade is 3.0 + 3.0 + 3.0 + 2.0
        // = 11.0.
        isSingle = true;
        list = new ArrayList<>();
        list.add("1.0,无车");
        list.add("1.5,名下有车");
        list.add("1.5,有车,但已被抵押");
        list.add("2.0,无车,准备购买");
    }

    /**
     * Posts a request for up to 10 recommended products of the given kind, tagged with the
     * activity so onDestroy can cancel it. The sign is the MD5 of kind, maxId, page and a fixed
     * suffix joined without separators; for kind "2", maxId "0" and page 1 the input starts with
     * "201".
     */
    private void onData(String kind) {//1:失败,2:成功
        String str = kind + maxId + page + "SIGN_SALT_PLACEHOLDER";
        String sign = MD5.stringToMD5(str);
        OkHttpUtils.post()
                .url("http://api.lender.example/api/GetProduct.aspx?")
                .addParams("kind", kind)
                .addParams("pageCount", "10")
                .addParams("maxId", maxId)
                .addParams("page", page + "")
                .addParams("sign", sign)
                .addParams("action", "GetRecomProductList")
                .tag(this)
                .build()
                .execute(new LoanCallBack());
    }

    /**
     * Fills lvRecommend from the server response; a network error only passes the network error
     * string to LogTest.
     */
    private class LoanCallBack extends JSONCallBack {
        @Override
        public void onAfter(int id) {
            super.onAfter(id);
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            //数据获取失败时候加载这里
            LogTest.showShort(R.string.NetWork_Error);
        }

        @Override
        public void onResponse(JSONObject response, int id) {
            LogTest.d(response.toString());
            try {
                // On ret "1" the returned maxId is stored for the next request before the product
                // list is parsed.
                if (response.getString("ret").equals("1")) {//ret为1,表示成功
                    maxId = response.getString("maxId");
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Loan>>() {
                    }.getType();
                    loanList = gson.fromJson(response.optString("productInfoList"), type);

                    // Page 1 replaces the adapter and the row listener; any later page would
                    // append to the adapter's existing list and refresh it.
                    if (page == 1) {
                        mRAdapter = new LimitRAdapter(LimitActivity.this, loanList);
                        lvRecommend.setAdapter(mRAdapter);
                        lvRecommend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Rows are routed by product: id "95" opens HeFuActivity, and
                                // pType "1" opens its URL in WebActivity. Any other product opens
                                // ApplyActivity when logged in, or LoginActivity otherwise.
                                Loan loan = mRAdapter.getList().get(position);
                                if (!loan.getId().equals("95")) {
                                    if (loan.getpType().equals("1")) {//外部link
                                        intent = new Intent(LimitActivity.this, WebActivity.class);
                                        intent.putExtra("url", loan.getUrlStr());
                                        intent.putExtra("type", 3);
                                        intent.putExtra("id", loan.getId());

                                        // Web and logged-in internal products both log two
                                        // analytics events, one with the page and product name and
                                        // one with the name only.
                                        Map<String, String> temp = new HashMap<String, String>();
                                        temp.put("url", "额度测试(Web) : " + loan.getName());
                                        temp.put("type", "额度测试");
                                        MobclickAgent.onEvent(LimitActivity.this, "um_majia_main", temp);

                                        Map<String, String> map = new HashMap<String, String>();
                                        map.put("name", loan.getName());
                                        MobclickAgent.onEvent(LimitActivity.this, "um_majia_all", map);

                                        startActivity(intent);
                                    } else {//内部产品
                                        if (MyApp.getInstance().isLogin()) {
                                            intent = new Intent(LimitActivity.this, ApplyActivity.class);
                                            intent.putExtra("id", loan.getId());
                                            Map<String, String> temp = new HashMap<String, String>();
                                            temp.put("url", "额度测试 : " + loan.getName());
                                            temp.put("type", "额度测试");
                                            MobclickAgent.onEvent(LimitActivity.this, "um_majia_main", temp);

                                            Map<String, String> map = new HashMap<String, String>();
                                            map.put("name", loan.getName());
                                            MobclickAgent.onEvent(LimitActivity.this, "um_majia_all", map);

                                            startActivity(intent);
                                        } else {
                                            // The login intent carries no product, so the chosen
                                            // row is not passed on.
                                            intent = new Intent(LimitActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    }
                                } else {
                                    intent = new Intent(LimitActivity.this, HeFuActivity.class);
                                    intent.putExtra("pid", "95");
                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("name", loan.getName());
                                    MobclickAgent.onEvent(LimitActivity.this, "um_majia_all", map);
                                    startActivity(intent);
                                }
                            }
                        });
                    } else {
                        for (Loan loan : loanList) {
                            mRAdapter.getList().add(loan);
                        }
                        mRAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Any other ret empties the recommendation list and shows the server's msg
                    // text.
                    loanList = new ArrayList<>();
                    mRAdapter = new LimitRAdapter(LimitActivity.this, loanList);
                    lvRecommend.setAdapter(mRAdapter);
                    LogTest.showShort(response.getString("msg"));
                }
            } catch (JSONException e) {
                // A missing or wrongly typed field stops handling at that point, with only a stack
                // trace; later view updates in this response are skipped.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending requests tagged in onData, so no response arrives for the views of a
        // destroyed activity.
        OkHttpUtils.getInstance().cancelTag(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd and onPause in onPause, so each visit is counted as one page
        // session with its duration.
        MobclickAgent.onPageStart("额度测试"); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("额度测试");
        MobclickAgent.onPause(this);
    }

}
