/*
 * Shows the service contacts of one Bank passed in the "bank" extra and turns each row into a dial
 * or text-message action. init hides every row whose field is empty and shows the field text
 * otherwise. onClick reads the same field again, takes a phone number for the three call rows
 * through getPhoneNumber, or a destination and message body for the three message rows, and passes
 * them to the system dialer or message composer. Both launchers check resolveActivity first, so
 * nothing starts when no app can handle the intent.
 */
package com.vellatra.mj.majia3.ui.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.Bank;

public class BankServiceActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;//返回按钮
    private TextView tvTitle;//标题显示

    private TextView tvLine, tvManpower, tvExigency, tvBill, tvLimit, tvAmass;
    private RelativeLayout rlLine, rlManpower, rlExigency, rlBill, rlLimit, rlAmass;

    private Bank bank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_service);

        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);

        tvLine = (TextView) findViewById(R.id.tvBank_line);
        tvManpower = (TextView) findViewById(R.id.tvBank_manpower);
        tvExigency = (TextView) findViewById(R.id.tvBank_exigency);
        tvBill = (TextView) findViewById(R.id.tvBank_bill);
        tvLimit = (TextView) findViewById(R.id.tvBank_limit);
        tvAmass = (TextView) findViewById(R.id.tvBank_amass);

        rlLine = (RelativeLayout) findViewById(R.id.rlBank_line);
        rlManpower = (RelativeLayout) findViewById(R.id.rlBank_manpower);
        rlExigency = (RelativeLayout) findViewById(R.id.rlBank_exigency);
        rlBill = (RelativeLayout) findViewById(R.id.rlBank_bill);
        rlLimit = (RelativeLayout) findViewById(R.id.rlBank_limit);
        rlAmass = (RelativeLayout) findViewById(R.id.rlBank_amass);

        // The Bank must arrive as a Serializable extra under "bank", as BankListActivity puts it.
        bank = (Bank) getIntent().getSerializableExtra("bank");

        // A hidden row cannot be clicked, so the isEmpty checks in onClick repeat this condition
        // for the visible rows only.
        if (bank.getHotline().isEmpty()) {
            rlLine.setVisibility(View.GONE);
        } else {
            tvLine.setText(bank.getHotline());
        }

        if (bank.getService().isEmpty()) {
            rlManpower.setVisibility(View.GONE);
        } else {
            tvManpower.setText(bank.getService());
        }

        if (bank.getLost().isEmpty()) {
            rlExigency.setVisibility(View.GONE);
        } else {
            tvExigency.setText(bank.getLost());
        }

        if (bank.getBill().isEmpty()) {
            rlBill.setVisibility(View.GONE);
        } else {
            tvBill.setText(bank.getBill());
        }

        if (bank.getCredit().isEmpty()) {
            rlLimit.setVisibility(View.GONE);
        } else {
            tvLimit.setText(bank.getCredit());
        }

        if (bank.getIntegral().isEmpty()) {
            rlAmass.setVisibility(View.GONE);
        } else {
            tvAmass.setText(bank.getIntegral());
        }

        // Falls back to a fixed title when the bank name is empty.
        if (!bank.getBankName().isEmpty()) {
            tvTitle.setText(bank.getBankName());
        } else {
            tvTitle.setText("银行服务");
        }
        ivBack.setOnClickListener(this);
        rlLine.setOnClickListener(this);
        rlManpower.setOnClickListener(this);
        rlExigency.setOnClickListener(this);
        rlBill.setOnClickListener(this);
        rlLimit.setOnClickListener(this);
        rlAmass.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            // The hotline, service and loss rows are dialled; the bill, credit and points rows
            // below send a message.
            case R.id.rlBank_line:
                if (!bank.getHotline().isEmpty()) {
                    String destPhoneNum = getPhoneNumber(bank.getHotline());
                    dialPhoneNumber(destPhoneNum);
                }
                break;
            case R.id.rlBank_manpower:
                if (!bank.getService().isEmpty()) {
                    String destPhoneNum = getPhoneNumber(bank.getService());
                    dialPhoneNumber(destPhoneNum);
                }
                break;
            case R.id.rlBank_exigency:
                if (!bank.getLost().isEmpty()) {
                    String destPhoneNum = getPhoneNumber(bank.getLost());
                    dialPhoneNumber(destPhoneNum);
                }
                break;
            case R.id.rlBank_bill:
                if (!bank.getBill().isEmpty()) {
                    String bill = bank.getBill();
                    // The body is the text between the first "送" and the first "到", and the
                    // destination is everything after "到": "发送ABC到12345" gives send=1, to=5, body
                    // "ABC" and destination "12345". The text must have "送" before "到".
                    int to = bill.indexOf("到");
                    int send = bill.indexOf("送");
                    String dest = bill.substring(to + 1);
                    String msg = bill.substring(send + 1, to);
                    sendMsg(dest, msg);
                }
                break;
            case R.id.rlBank_limit:
                if (!bank.getCredit().isEmpty()) {
                    String limit = bank.getCredit();
                    // Parsed the same way as the bill row: body between "送" and "到", destination
                    // after "到".
                    int to = limit.indexOf("到");
                    int send = limit.indexOf("送");
                    String dest = limit.substring(to + 1);
                    String msg = limit.substring(send + 1, to);
                    sendMsg(dest, msg);
                }
                break;
            case R.id.rlBank_amass:
                if (!bank.getIntegral().isEmpty()) {
                    String amass = bank.getIntegral();
                    // Parsed the same way as the bill row: body between "送" and "到", destination
                    // after "到".
                    int to = amass.indexOf("到");
                    int send = amass.indexOf("送");
                    String dest = amass.substring(to + 1);
                    String msg = amass.substring(send + 1, to);
                    sendMsg(dest, msg);
                }
                break;
        }
    }

    /**
     * 拨打电话
     */
    public void dialPhoneNumber(String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // When no app can handle the intent, the click does nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * The number starts after the character "打" (call). When ">" is found past the first position,
     * the text stops one character before it. Otherwise the number runs to the end of the string.
     */
    private String getPhoneNumber(String hotline) {
        int start = hotline.indexOf("打") + 1;
        int end = hotline.indexOf(">");
        String mobile;
        // With no ">" the number runs to the end: "请拨打12345" gives start 3 and "12345". With a
        // ">", the character just before it is dropped: "拨打12345 >" has end 8 and yields
        // substring(2, 7), "12345". If "打" is absent, start is 0 and the text is taken from its
        // first character.
        if (end <= 0) {
            mobile = hotline.substring(start);
        } else {
            mobile = hotline.substring(start, end - 1);
        }
        return mobile;
    }

    /**
     * 启动系统发送信息页面
     */
    private void sendMsg(String dest, String msg) {
        // The "smsto:" scheme with ACTION_SENDTO targets messaging apps, and "sms_body" fills in
        // the message text for the user to send.
        Uri smsToUri = Uri.parse("smsto:" + dest);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", msg);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }
}
