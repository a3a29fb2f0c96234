/*
 * Shows a read-only summary of a loan application after it is submitted. The "type" extra on the
 * launching intent picks what is shown: types 1 and 2 fill the applicant fields, and any other
 * value shows the error panel. The fields come from a "param" map or a "loanApply" object taken
 * from the intent. init reads type and then posts message 0, so the handler renders on the main
 * thread's queue after onCreate has bound every view. The submit button sets type to 2 and posts
 * again to re-render, and the query link opens a bottom dialog that leads to a web page.
 */
package com.vellatra.mj.majia3.ui.personage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.LoanApply;
import com.vellatra.mj.majia3.ui.WebActivity;

import java.util.Map;

public class SubmitActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView ivBack;
    private TextView tvTitle,tvTop,tvContent,tvName,tvMobile,tvAge;
    private TextView tvIncome,tvLoan,tvDeadline,tvAddress,tvQuery;
    private TextView tvText1,tvText2;
    private Button btnSubmit;
    /**
     * Read at handling time by mHandler: 1 and 2 fill the summary, and 3, 0 (the default when the
     * extra is absent) or any other value show lyError instead.
     */
    private int type;
    /**
     * Loaded lazily from the intent by apply() and kept afterwards, so a later render reuses the
     * same map.
     */
    private Map<String,String> param;
    /**
     * Loaded lazily from the intent by query() and cached like param.
     */
    private LoanApply loanApply;
    /**
     * layout holds the normal summary and lyError the failure panel; only the error branches
     * change their visibility.
     */
    private LinearLayout layout,lyError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_submit);
        initView();
        init();

    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvTop = (TextView) findViewById(R.id.tvSubmit_top);
        tvContent = (TextView) findViewById(R.id.tvSubmit_content);
        tvName = (TextView) findViewById(R.id.tvSubmit_name);
        tvMobile = (TextView) findViewById(R.id.tvSubmit_mobile);
        tvAge = (TextView) findViewById(R.id.tvSubmit_age);
        tvIncome = (TextView) findViewById(R.id.tvSubmit_income);
        tvLoan = (TextView) findViewById(R.id.tvSubmit_loan);
        tvDeadline = (TextView) findViewById(R.id.tvSubmit_deadline);
        tvAddress = (TextView) findViewById(R.id.tvSubmit_address);
        tvQuery = (TextView) findViewById(R.id.tvSubmit_query);
        tvText1 = (TextView) findViewById(R.id.tvSubmit_text1);
        tvText2 = (TextView) findViewById(R.id.tvSubmit_text2);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        layout = (LinearLayout) findViewById(R.id.lySubmit);
        lyError = (LinearLayout) findViewById(R.id.lySubmit_Error);
    }

    /**
     * Runs after initView, because the listeners and the handler's rendering need the bound views.
     */
    private void init() {
        tvTitle.setText("提交成功");
        // type must be set before the message below is handled, since handleMessage switches on
        // the field and not on the message.
        type = getIntent().getIntExtra("type",0);
        // The message carries no data and only triggers a render of the current type.
        mHandler.sendEmptyMessage(0);
        ivBack.setOnClickListener(this);
        tvQuery.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Example: launched with type 1 and no cached data, loanApply is null, so apply()
            // loads param from the intent. Pressing submit sets type to 2, and param is now
            // non-null, so apply() runs again with the same values while the button is hidden and
            // the query link shown.
            switch (type){
                case 1:
                    if(loanApply!=null){
                        query();
                    }else{
                        apply();
                    }
                    // Type 1 offers the submit button and hides the query link; type 2 below does
                    // the reverse.
                    btnSubmit.setVisibility(View.VISIBLE);
                    tvQuery.setVisibility(View.GONE);
                    tvContent.setText(R.string.Submit_query_text);
                    tvText1.setText("● 该产品需要电话审核");
                    tvText2.setText("● 如您申请后三个工作日内未有电话联系，您可能未通过初审，建议尝试其他产品");
                    break;
                case 2:
                    if(param!=null){
                        apply();
                    }else{
                        query();
                    }
                    btnSubmit.setVisibility(View.GONE);
                    tvQuery.setVisibility(View.VISIBLE);
                    tvContent.setText(R.string.Submit_apply_text);
                    tvText1.setText("● 此产品可能会需您提供近14日的信用报告");
                    tvText2.setText("● 提供信用报告有利于更快处理您的贷款申请");
                    break;
                case 3:
                    layout.setVisibility(View.GONE);
                    lyError.setVisibility(View.VISIBLE);
                    break;
                // Same result as case 3, so an unknown type shows the error panel.
                default:
                    layout.setVisibility(View.GONE);
                    lyError.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Fills the summary from string values keyed name, mobile, age, income, loan, dateLimit and
     * city; the intent must carry a "param" extra when nothing is cached.
     */
    private void apply() {
        //申请贷款
        if(param==null){
            // getSerializableExtra returns a Serializable, so this unchecked cast works when the
            // sender put a serializable Map under "param".
            param = (Map<String, String>) getIntent().getSerializableExtra("param");
        }
        tvName.setText(param.get("name"));
        tvMobile.setText(param.get("mobile"));
        tvAge.setText(param.get("age"));
        // Amounts get a currency suffix, e.g. income "5000" is shown as "5000元".
        tvIncome.setText(param.get("income")+"元");
        tvLoan.setText(param.get("loan")+"元");
        tvDeadline.setText(param.get("dateLimit"));
        tvAddress.setText(param.get("city"));
    }

    /**
     * Mirrors apply() but reads the same seven values from a LoanApply passed as the "loanApply"
     * extra.
     */
    private void query() {
        if(loanApply==null){
            loanApply = (LoanApply) getIntent().getSerializableExtra("loanApply");
        }
        tvName.setText(loanApply.getName());
        tvMobile.setText(loanApply.getMobile());
        tvAge.setText(loanApply.getAge());
        tvIncome.setText(loanApply.getIncome()+"元");
        tvLoan.setText(loanApply.getLoan()+"元");
        tvDeadline.setText(loanApply.getDateLimit());
        tvAddress.setText(loanApply.getCity());
    }

    /**
     * One listener serves the back icon, the query link and the submit button, told apart by view
     * id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.tvSubmit_query:
                showLoan();
                break;
            case R.id.btnSubmit:
                // type is changed before posting, so the handler picks up type 2 when it runs.
                type = 2;
                mHandler.sendEmptyMessage(0);
                break;
        }
    }

    /**
     * Builds a new dialog on each tap from the view_query layout, anchored to the bottom of the
     * screen.
     */
    private void showLoan() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_query,null,false);
        final Dialog dialog = new Dialog(this, R.style.about_dialog);

        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The window's attributes are edited in place and only take effect when passed back
        // through setAttributes below.
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);  //设置对话框底部显示
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setWindowAnimations(R.style.dialog_anim_bottom); //添加动画
        window.setAttributes(params);
        dialog.setCanceledOnTouchOutside(true); //点击屏幕外消失
        Button btnReset = (Button) view.findViewById(R.id.btnLoan_reset);
        Button btnConfirm = (Button) view.findViewById(R.id.btnLoan_confirm);
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Confirm opens WebActivity with a fixed url and type 0, then closes the dialog.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转去查询个人信用报告
                Intent intent = new Intent(SubmitActivity.this,WebActivity.class);
                intent.putExtra("url","http://credit.lender.example/");
                intent.putExtra("type",0);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
