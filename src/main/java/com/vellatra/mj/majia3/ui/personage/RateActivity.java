/*
 * Credit-card installment calculator screen. On creation it parses a table of banks, periods and
 * rates from an XML asset into rateBankList. The user then picks a bank and a period in two
 * single-choice dialogs and enters an amount. The flags isBank and isRate gate each step: the
 * period row opens only after a bank is chosen, and the calculate button checks bank, period and
 * amount in that order before computing. Choosing a bank resets the period choice because each
 * bank carries its own period list.
 */
package com.vellatra.mj.majia3.ui.personage;

import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.RateBank;
import com.vellatra.mj.majia3.model.RateNumber;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class RateActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvTitle, tvBank, tvNumber, tvTotal, tvInterest, tvRepayment;
    private ImageView ivBack, btnCalculate;
    private RelativeLayout rlBank, rlNumber;
    private EditText etPrice;
    private List<RateBank> rateBankList;

    /**
     * True after a bank is confirmed; enables the period dialog.
     */
    private boolean isBank = false;
    /**
     * True after a period is confirmed; cleared whenever a new bank is confirmed.
     */
    private boolean isRate = false;
    /**
     * bankIndex indexes rateBankList and rateIndex indexes that bank's getNum() list; both start
     * at 0, so the first dialog preselects the first entry.
     */
    private int bankIndex, rateIndex;
    private int checkedIndex;//对话框中选中 尚未确认的项
    /**
     * Per-period rate of the confirmed period, parsed from its text when the choice is confirmed.
     */
    private double rate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        init();
    }

    private void init() {
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        rlBank = (RelativeLayout) findViewById(R.id.rlRate_bank);
        rlNumber = (RelativeLayout) findViewById(R.id.rlRate_number);
        tvBank = (TextView) findViewById(R.id.tvRate_bank);
        tvNumber = (TextView) findViewById(R.id.tvRate_number);
        etPrice = (EditText) findViewById(R.id.etRate_price);
        tvTotal = (TextView) findViewById(R.id.tvRate_TotalInterest);
        tvInterest = (TextView) findViewById(R.id.tvRate_Interest);
        tvRepayment = (TextView) findViewById(R.id.tvRate_repayment);
        btnCalculate = (ImageView) findViewById(R.id.btnRate_calculate);

        tvTitle.setText("信用卡分期计算");

        // Loads the table before any listener is attached; if loading fails, rateBankList stays
        // null and the guards in onClick turn every dialog and calculation into a no-op.
        getRateInfo();

        ivBack.setOnClickListener(this);
        rlBank.setOnClickListener(this);
        rlNumber.setOnClickListener(this);
        btnCalculate.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.rlRate_bank:
                if (rateBankList != null && !rateBankList.isEmpty()) {
                    showRate(1);
                }
                break;
            case R.id.rlRate_number:
                if (isBank) {
                    if (rateBankList != null && !rateBankList.isEmpty()) {
                        showRate(2);
                    }
                }
                break;
            case R.id.btnRate_calculate:
                if (!isBank) {
                    Toast.makeText(this, "请选择银行", Toast.LENGTH_SHORT).show();
                } else {
                    if (!isRate) {
                        Toast.makeText(this, "请选择期数", Toast.LENGTH_SHORT).show();
                    } else {
                        // Rejects an empty field and a lone ".", which Double.parseDouble cannot
                        // parse.
                        if (etPrice.length() > 0 && !etPrice.getText().toString().equals(".")) {
                            if (rateBankList != null && !rateBankList.isEmpty()) {
                                calculate();
                            }
                        } else {
                            Toast.makeText(this, "请输入分期金额", Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                break;
        }
    }

    /**
     * Uses the stored per-period rate as a flat charge on the full amount. For example, with rate
     * 0.006, amount 6000 and period "12期": n = 12, interest = 36, total = 432 and repay = 36 + 500
     * = 536, shown as "¥ 36", "¥ 432" and "¥ 536".
     */
    private void calculate() {
        String num = rateBankList.get(bankIndex).getNum().get(rateIndex).getName();
        // The period count is the number before "期" in the period name, so "12期" gives 12.
        int n = Integer.parseInt(num.substring(0, num.indexOf("期")));
        double price = Double.parseDouble(etPrice.getText().toString());
        double total, interest, repay;
        // "#.##" shows at most two decimals and drops trailing zeros, e.g. 36.50 becomes "36.5".
        DecimalFormat df = new DecimalFormat("#.##");
        interest = rate * price;
        total = interest * n;
        repay = interest + price / n;
        tvInterest.setText("¥ " + df.format(interest));
        tvTotal.setText("¥ " + df.format(total));
        tvRepayment.setText("¥ " + df.format(repay));
    }

    /**
     * A flag of 1 lists bank names; any other value lists the periods of the currently chosen
     * bank.
     */
    private void showRate(final int flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String[] strings;
        if (flag == 1) {
            builder.setTitle("请选择银行");
            strings = new String[rateBankList.size()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = rateBankList.get(i).getName();
            }
        } else {
            builder.setTitle("请选择期数");
            List<RateNumber> rateNumberList = rateBankList.get(bankIndex).getNum();
            strings = new String[rateNumberList.size()];
            for (int i = 0; i < strings.length; i++) {
                strings[i] = rateNumberList.get(i).getName();
            }
        }
        // Preselects the current choice, so reopening a dialog shows what was last confirmed.
        checkedIndex = flag == 1 ? bankIndex : rateIndex;
        builder.setSingleChoiceItems(strings, checkedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only records the tentative pick; cancelling the dialog leaves bankIndex and
                // rateIndex unchanged.
                checkedIndex = which;
            }
        });
        builder.setNegativeButton("取消", null);

        // The array is copied to a final local so the confirm listener can read the shown names.
        final String[] finalStrings = strings;
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (flag == 1) {
                    bankIndex = checkedIndex;
                    // A newly confirmed bank resets the period to its first entry and clears
                    // isRate, so the user must pick a period again from the new bank's list.
                    rateIndex = 0;
                    tvBank.setTextColor(Color.parseColor("#333333"));
                    tvBank.setText(finalStrings[bankIndex]);
                    tvNumber.setTextColor(Color.parseColor("#888888"));
                    tvNumber.setText("请选择期数");
                    isRate = false;
                    isBank = true;
                } else {
                    rateIndex = checkedIndex;
                    tvNumber.setTextColor(Color.parseColor("#333333"));
                    // The rate text is parsed here, at confirmation, and calculate later reuses
                    // the stored value.
                    rate = Double.parseDouble(rateBankList.get(bankIndex).getNum().get(rateIndex).getRate());
                    tvNumber.setText(finalStrings[rateIndex]);
                    isRate = true;
                }
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("信用卡分期计算"); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("信用卡分期计算");
        MobclickAgent.onPause(this);
    }

    /**
     * Opens rate_data.xml from the app assets and parses it with a SAX parser and XmlRateHandler.
     * Any failure is caught as a Throwable and only printed, which leaves rateBankList null.
     */
    private void getRateInfo() {
        AssetManager assetManager = getAssets();
        try {
            InputStream is = assetManager.open("rate_data.xml");
            // 得到SAX解析的解析器工厂
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // 得到解析器
            SAXParser parser = factory.newSAXParser();
            XmlRateHandler handler = new XmlRateHandler();
            // 解析xml
            parser.parse(is, handler);
            // The stream is closed only on the success path, after parsing finishes.
            is.close();
            rateBankList = handler.getList();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
