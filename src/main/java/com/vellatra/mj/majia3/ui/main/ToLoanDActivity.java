/*
 * Shows the loan products of one category, received from ToLoanActivity as the "loan" list and the
 * "title" string, and routes a tapped product by login state and its fields. Logged-out users go
 * to LoginActivity. For logged-in users, product id "95" opens HeFuActivity, a product with pType
 * "1" opens its URL in WebActivity, and any other product opens ApplyActivity with its id. Each of
 * those three launches records a "um_majia_all" event with the product name.
 */
package com.vellatra.mj.majia3.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.adapter.LoanDetailAdapter;
import com.vellatra.mj.majia3.interfaces.OnItemClickListener;
import com.vellatra.mj.majia3.model.Loan;
import com.vellatra.mj.majia3.ui.WebActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ToLoanDActivity extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView rvList;
    private ImageView ivBack;
    private TextView tvTitle;

    private LoanDetailAdapter mAdapter;
    private String title;

    /**
     * The same list object is given to the adapter, so a position from the adapter indexes
     * straight into this list.
     */
    private ArrayList<Loan> list;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_loan_d);
        init();
    }

    private void init() {
        ivBack = findViewById(R.id.ivHeader_Back);
        tvTitle = findViewById(R.id.tvHeader_Title);
        rvList = findViewById(R.id.rvLoanDetail);

        // Unchecked cast of the serializable extra that ToLoanActivity stores under "loan".
        list = (ArrayList<Loan>) getIntent().getSerializableExtra("loan");
        title = getIntent().getStringExtra("title");
        mAdapter = new LoanDetailAdapter(this, list);
        rvList.setLayoutManager(new LinearLayoutManager(this));
        rvList.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Loan loan = list.get(position);
                // Login here is read from MyApp, while MainTabFragment tests it through
                // UserInfo.hasData.
                if (MyApp.getInstance().isLogin()) {
                    // Product "95" has its own page
                    if (!loan.getId().equals("95")) {
                        // pType "1" means the product opens as a web page; every other pType value
                        // goes to ApplyActivity.
                        if (loan.getpType().equals("1")) {
                            intent = new Intent(ToLoanDActivity.this, WebActivity.class);
                            intent.putExtra("url", loan.getUrlStr());
                            // This screen opens WebActivity with "type" 3 and also passes the
                            // product id, while the tool pages in MainTabFragment use "type" 0
                            // with no id.
                            intent.putExtra("type", 3);
                            intent.putExtra("id", loan.getId());
                            Map<String, String> analyticsParams = new HashMap<>();
                            analyticsParams.put("url", "贷款推荐列表(Web) : " + loan.getName());
                            analyticsParams.put("type", "贷款推荐列表");
                            MobclickAgent.onEvent(ToLoanDActivity.this, "um_majia_main", analyticsParams);
                            // A second event under "um_majia_all" counts taps per product name,
                            // separate from the "um_majia_main" list event above.
                            Map<String, String> own = new HashMap<>();
                            own.put("name", loan.getName());
                            MobclickAgent.onEvent(ToLoanDActivity.this, "um_majia_all", own);
                            startActivity(intent);
                        } else {
                            // ApplyActivity receives only the product id, not the URL.
                            intent = new Intent(ToLoanDActivity.this, ApplyActivity.class);
                            intent.putExtra("id", loan.getId());
                            Map<String, String> analyticsParams = new HashMap<>();
                            analyticsParams.put("url", "贷款推荐列表 : " + loan.getName());
                            analyticsParams.put("type", "贷款推荐列表");
                            MobclickAgent.onEvent(ToLoanDActivity.this, "um_majia_main", analyticsParams);
                            Map<String, String> own = new HashMap<>();
                            own.put("name", loan.getName());
                            MobclickAgent.onEvent(ToLoanDActivity.this, "um_majia_all", own);
                            startActivity(intent);
                        }
                    } else {
                        intent = new Intent(ToLoanDActivity.this, HeFuActivity.class);
                        // The "pid" extra is the same fixed "95" tested above; this branch sends
                        // only the "um_majia_all" event and no "um_majia_main" one.
                        intent.putExtra("pid", "95");
                        Map<String, String> own = new HashMap<>();
                        own.put("name", loan.getName());
                        MobclickAgent.onEvent(ToLoanDActivity.this, "um_majia_all", own);
                        startActivity(intent);
                    }
                } else {
                    // Tapping while logged out opens only the login screen and records no event.
                    intent = new Intent(ToLoanDActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        // The header shows the category name passed under "title".
        tvTitle.setText(title);
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

}
