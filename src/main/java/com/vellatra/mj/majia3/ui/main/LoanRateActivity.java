/*
 * Shows a loan rate chart with two tabs. Tapping tvA or tvB gives that tab the selected background
 * and white text, returns the other to its normal background with the accent colour, and swaps
 * ivLoan between two rate pictures.
 */
package com.vellatra.mj.majia3.ui.main;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatra.mj.majia3.R;

/**
 * 贷款利率查询页
 */
public class LoanRateActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView ivBack, ivLoan;
    private TextView tvTitle,tvA,tvB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_rate);
        init();
    }

    /**
     * Only the header back button and the two tabs get listeners; ivLoan changes only through tab
     * taps.
     */
    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        ivLoan = (ImageView) findViewById(R.id.ivLoan_rate);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvA = (TextView) findViewById(R.id.tvLoanRate_A);
        tvB = (TextView) findViewById(R.id.tvLoanRate_B);
        tvTitle.setText("贷款利率查询");
        ivBack.setOnClickListener(this);
        tvA.setOnClickListener(this);
        tvB.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each tab case restyles both tabs, so tapping the tab that is already selected just
        // applies the same look again.
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.tvLoanRate_A:
                tvA.setBackgroundResource(R.drawable.shape_left_select);
                tvA.setTextColor(Color.WHITE);
                tvB.setBackgroundResource(R.drawable.shape_right_normal);
                tvB.setTextColor(getResources().getColor(R.color.colorAccent));
                ivLoan.setImageResource(R.drawable.rate_pic_01);
                break;
            case R.id.tvLoanRate_B:
                tvA.setBackgroundResource(R.drawable.shape_left_normal);
                tvA.setTextColor(getResources().getColor(R.color.colorAccent));
                tvB.setBackgroundResource(R.drawable.shape_right_select);
                tvB.setTextColor(Color.WHITE);
                ivLoan.setImageResource(R.drawable.rate_pic_02);
                break;
        }
    }
}
