/*
 * Computes a loan repayment plan from a principal typed in units of ten thousand, an annual
 * percentage rate and a term picked on two wheels. It offers two modes: equal monthly payments
 * (mode 1) or equal principal portions (mode 2). Every trigger (a mode tab, an edit to either
 * field, or confirming the term picker) posts a Message whose what is the mode. mHandler then
 * restyles the tabs, runs benxi or benjin and writes the formatted results. The shared fields
 * index and mTime carry the chosen mode and term in months between triggers, and the result fields
 * carry values from the calculation methods back to the handler.
 */
package com.vellatra.mj.majia3.ui.main;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.CalculatorAdapter;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.widget.MyListView;
import com.vellatra.mj.majia3.widget.WheelView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class GeneralCalculatorActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;

    private EditText etMoney;
    private EditText etRate;
    private ScrollView svCalculator;
    private RelativeLayout rlYear;
    private TextView tvA;
    private TextView tvB;
    private RelativeLayout rlMonth;
    private View vLine;
    private TextView tvMonth;
    private TextView tvYear;
    private TextView tvDetail;
    private TextView tvPrice;
    private TextView tvAccrual;
    private MyListView lvList;
    private TextView tvHelp;

    private CalculatorAdapter mAdapter;

    /**
     * Loan term in months; it starts at 12 and is replaced only when the term picker is confirmed.
     */
    private int mTime = 12;
    /**
     * Current mode, 1 or 2, set by the tabs; text edits and picker confirmation resend it so
     * results are recomputed in the same mode.
     */
    private int index = 1;

    //贷款年限的数据
    private ArrayList<String> yData;
    /**
     * Labels for the month wheel, 0 to 12 months.
     */
    private ArrayList<String> mData;
    private WheelView wheelView1;
    private WheelView wheelView2;

    //等额本息的月供利息
    private double mAccrual = 0;
    /**
     * Total repaid over the term, written by both benxi and benjin.
     */
    private double aMoney = 0;
    /**
     * Total interest, always derived as aMoney minus the principal.
     */
    private double aAccrual;

    //发送给handler的消息
    private Message message;
    //等额本金的每月还款额集合
    private ArrayList<Double> list;
    /**
     * Holds the term picker so the shared onClick can dismiss it from its cancel and confirm
     * buttons; the help dialog uses its own local variable and never replaces this one.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加载布局文件
        setContentView(R.layout.activity_general_calculator);
        //初始化控件
        init();

    }

    //初始化控件
    private void init() {
        //控件
        etMoney = (EditText) findViewById(R.id.etCalculator_number);
        etRate = (EditText) findViewById(R.id.etCalculator_rate);
        svCalculator = (ScrollView) findViewById(R.id.svCalculator);
        rlYear = (RelativeLayout) findViewById(R.id.rlCalculator_Year);
        rlMonth = (RelativeLayout) findViewById(R.id.rlCalculator_month);
        vLine = findViewById(R.id.vLine);
        tvA = (TextView) findViewById(R.id.tvCalculator_A);
        tvB = (TextView) findViewById(R.id.tvCalculator_B);
        tvMonth = (TextView) findViewById(R.id.tvCalculator_month);
        tvYear = (TextView) findViewById(R.id.tvCalculator_year);
        tvDetail = (TextView) findViewById(R.id.tvCalculator_detail);
        tvPrice = (TextView) findViewById(R.id.tvCalculator_price);
        tvAccrual = (TextView) findViewById(R.id.tvCalculator_accrual);
        lvList = (MyListView) findViewById(R.id.lvCalculator);
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvHelp = (TextView) findViewById(R.id.tvCalculator_help);

        tvTitle.setText("通用贷款计算器");

        svCalculator.smoothScrollTo(0,10);

        //年限的年份和个月
        setData();

        //监听
        ivBack.setOnClickListener(this);
        tvA.setOnClickListener(this);
        tvB.setOnClickListener(this);
        rlYear.setOnClickListener(this);
        tvDetail.setOnClickListener(this);
        tvHelp.setOnClickListener(this);
        // Each field gets its own watcher, and any edit reposts the current mode, so results
        // refresh on every keystroke.
        etMoney.addTextChangedListener(new TextChange());
        etRate.addTextChangedListener(new TextChange());
    }

    //填充数据
    private void setData() {
        //滑动选择器填充的数据
        yData = new ArrayList<String>();
        mData = new ArrayList<>();
        // Position i carries the label for i, which matches the confirm handler treating the
        // selected year value as a count multiplied by 12.
        for (int i = 0; i < 11; i++) {
            yData.add(i + " 年");
        }
        for (int i = 0; i <= 12; i++) {
            mData.add(i + " 个月");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            //点击年限的筛选器
            case R.id.rlCalculator_Year:
                showTime();
                break;
            case R.id.tvCalculator_A:
                message = new Message();
                message.what = 1;
                index = 1;
                mHandler.sendMessage(message);
                break;
            case R.id.tvCalculator_B:
                message = new Message();
                message.what = 2;
                index = 2;
                mHandler.sendMessage(message);
                break;
            case R.id.tvCalculator_detail:
                // Toggles the mode 2 schedule; the list only has an adapter once benjin has run
                // with both fields filled.
                if (lvList.getVisibility() == View.VISIBLE) {
                    lvList.setVisibility(View.GONE);
                } else {
                    lvList.setVisibility(View.VISIBLE);
                }
                break;
            //点击帮助按钮
            case R.id.tvCalculator_help:
                showDetail();
                break;
            //选择器的取消和确定
            case R.id.tvWheel_cancel:
                dialog.dismiss();
                break;
            case R.id.tvWheel_confirm:
                // A term of no months is refused and the picker stays open.
                if (wheelView1.getSelected() == 0 && wheelView2.getSelected() == 0) {
                    LogTest.showShort("请选择贷款期限");
                    break;
                }
                // The term is years times 12 plus months; with the wheels at 2 and 3, mTime is
                // 2*12+3 = 27.
                mTime = wheelView1.getSelected() * 12 + wheelView2.getSelected();
                String s1 = wheelView1.getSelectedText();
                String s2 = wheelView2.getSelectedText();
                // Shows both wheel labels followed by the total months in parentheses.
                tvYear.setText(s1 + s2 + " ( " + mTime + " ) ");
                LogTest.d("G", "" + mTime);
                message = new Message();
                // Recomputes in the current mode with the new term before closing the picker.
                message.what = index;
                mHandler.sendMessage(message);
                dialog.dismiss();
                break;
        }
    }

    //处理handler
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The pattern keeps at most two decimals and drops trailing zeros, so 8551.5712 shows
            // as 8551.57 and 2.50 as 2.5.
            DecimalFormat df = new DecimalFormat("#.##");
            switch (msg.what) {
                //处理等额本息的handler
                case 1: {
                    // Highlights the left tab and shows the single monthly-payment row; the
                    // schedule list and its toggle are hidden because every month pays the same.
                    tvA.setBackgroundResource(R.drawable.shape_left_select);
                    tvA.setTextColor(Color.WHITE);
                    tvB.setBackgroundResource(R.drawable.shape_right_normal);
                    tvB.setTextColor(getResources().getColor(R.color.colorAccent));
                    rlMonth.setVisibility(View.VISIBLE);
                    vLine.setVisibility(View.VISIBLE);
                    tvDetail.setVisibility(View.GONE);
                    lvList.setVisibility(View.GONE);

                    // Calculation runs only when both fields contain text; otherwise only the
                    // styling changes and earlier results stay on screen.
                    if(etMoney.length() > 0 & etRate.length() > 0){
                        //开始计算
                        benxi();
                        tvMonth.setText(df.format(mAccrual));
                        tvAccrual.setText(df.format(aAccrual));
                        tvPrice.setText(df.format(aMoney));
                    }
                    break;
                }
                //等额本金的handler
                case 2: {
                    // Mode 2 payments shrink each month, so the single monthly row is hidden and
                    // the detail toggle is shown; the list starts collapsed after every
                    // recalculation.
                    tvA.setBackgroundResource(R.drawable.shape_left_normal);
                    tvA.setTextColor(getResources().getColor(R.color.colorAccent));
                    tvB.setBackgroundResource(R.drawable.shape_right_select);
                    tvB.setTextColor(Color.WHITE);
                    rlMonth.setVisibility(View.GONE);
                    vLine.setVisibility(View.GONE);
                    tvDetail.setVisibility(View.VISIBLE);
                    lvList.setVisibility(View.GONE);

                    if(etMoney.length() > 0 & etRate.length() > 0){
                        //开始计算
                        benjin();

                        tvAccrual.setText(df.format(aAccrual));
                        tvPrice.setText(df.format(aMoney));

                        // A new adapter is built each time because benjin replaces list with a
                        // fresh ArrayList.
                        mAdapter = new CalculatorAdapter(GeneralCalculatorActivity.this, list);
                        lvList.setAdapter(mAdapter);
                    }

                    break;
                }
            }
        }
    };

    //等额本息的计算方式
    private void benxi() {
        //月利率 = 年利率/100/12

        double principal;
        double monthlyRate;
        try {
            principal = Double.parseDouble(etMoney.getText().toString()) * 10000;
            // The principal above is scaled by 10000 because the field takes units of ten thousand.
            monthlyRate = Double.parseDouble(etRate.getText().toString()) / 100 / 12;
        } catch (NumberFormatException e) {
            // A field holding only "." or "-" is no number yet: the last results stay.
            return;
        }


        //计算月供
        double payment = (principal * monthlyRate * Math.pow(1 + monthlyRate, mTime)) / (Math.pow(1 + monthlyRate, mTime) - 1);

        // This is the annuity formula: with input 10 (principal = 100000), 4.8 percent
        // (monthlyRate = 0.004) and 12 months, (1.004)^12 is about 1.04907, giving a payment of
        // about 8551.6, a total of about 102619 and interest of about 2619.
        mAccrual = payment;
        aMoney = payment * mTime;
        aAccrual = aMoney - principal;
    }

    //等额本金的计算方式
    private void benjin() {
        // If either field does not parse, the stack trace is printed and the zero default stays
        // for that value.
        double principal = 0;
        double rate = 0;
        try {
            principal = Double.parseDouble(etMoney.getText().toString()) * 10000;
            rate = Double.parseDouble(etRate.getText().toString()) / 100;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Monthly rate: the annual percentage divided by 100, then by 12.
        rate = rate / 12;

        list = new ArrayList<>();

        // Each month repays the same principal part, plus interest on the amount still owed before
        // that month, principal - i*part.
        double part = principal / mTime;
        for (int i = 0; i < mTime; i++) {
            // With principal = 120000, 12 months and 6 percent (rate = 0.005), part is 10000 and
            // the payments run 10600, 10550 and so on, down to 10050 at i = 11.
            double payment = part + (principal - i * part) * rate;
            list.add(payment);
        }

        // The total is reset because the field keeps the last result; summing the example gives
        // 123900, so aAccrual is 3900.
        aMoney = 0;
        for (double a : list) {
            aMoney += a;
        }
        aAccrual = aMoney - principal;
    }

    //显示帮助说明的弹窗
    private void showDetail() {

        // The help dialog is centred at 80 percent of screen width and 60 percent of height; the
        // local final dialog lets the button's listener dismiss it.
        int screenWidth = MyApp.getInstance().getScreenWidth();
        int screenHeight = MyApp.getInstance().getScreenHeight();
        //初始化
        View inflate = LayoutInflater.from(this).inflate(R.layout.view_calculator_detail, null,false);
        final Dialog dialog = new Dialog(this, R.style.about_dialog);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);


        lp.width = (int) (screenWidth * 0.8);
        lp.height = (int) (screenHeight * 0.6);
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        Button btn = (Button) inflate.findViewById(R.id.tvView_know);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //选择时间的方法
    private void showTime() {
        // The picker spans the full width and 40 percent of the height at the bottom; it is stored
        // in the field because its buttons report to the activity's onClick.
        int screenWidth = MyApp.getInstance().getScreenWidth();
        int screenHeight = MyApp.getInstance().getScreenHeight();
        dialog = new Dialog(this, R.style.about_dialog);
        View inflate = LayoutInflater.from(this).inflate(R.layout.view_calculator_time, null, false);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);


        lp.width = screenWidth;
        lp.height = (int) (screenHeight * 0.4);
        dialogWindow.setWindowAnimations(R.style.dialog_anim_bottom);
        dialogWindow.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);

        final TextView tvCancel = (TextView) inflate.findViewById(R.id.tvWheel_cancel);
        TextView tvConfirm = (TextView) inflate.findViewById(R.id.tvWheel_confirm);
        wheelView1 = (WheelView) inflate.findViewById(R.id.wheel1);
        wheelView2 = (WheelView) inflate.findViewById(R.id.wheel2);
        wheelView1.setData(yData);
        wheelView2.setData(mData);
        // Both wheels reset to position 0 each time the picker opens, whatever the current mTime.
        wheelView1.setDefault(0);
        wheelView2.setDefault(0);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        dialog.show();

    }

    //设置EditText监听
    private class TextChange implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reposting the current mode means each partial value typed is recalculated at once.
            message = new Message();
            message.what = index;
            mHandler.sendMessage(message);
        }
    }
}
