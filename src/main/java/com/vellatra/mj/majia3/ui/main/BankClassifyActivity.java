/*
 * Hosts a bank card listing drawn under a transparent status bar on Lollipop and newer. It reads
 * the theme, bank and isAll extras, takes the name extra as the title unless bank is 0, and adds a
 * BankClassifyFragment to the container on first creation only. onResume and onPause report page
 * start and end to Umeng analytics under one page name.
 */
package com.vellatra.mj.majia3.ui.main;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.mj.majia3.R;

public class BankClassifyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_classify);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Theme and bank arrive as string extras and are parsed to int. isAll defaults to true
        // when absent.
        int theme = Integer.parseInt(getIntent().getStringExtra("theme"));
        int bank = Integer.parseInt(getIntent().getStringExtra("bank"));
        boolean isHot = getIntent().getBooleanExtra("isAll", true);

        String title = "";
        if (bank != 0){
            title = getIntent().getStringExtra("name");
        }
        // a recreated activity gets its fragment back from the saved state
        if (savedInstanceState == null) {
            BankClassifyFragment classifyFragment = BankClassifyFragment.newInstance(theme,bank, isHot,title);
            getSupportFragmentManager().beginTransaction().add(R.id.lyBankClassify, classifyFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("马上办卡");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("马上办卡");
        MobclickAgent.onPause(this);
    }

}
