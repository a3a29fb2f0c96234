/*
 * Collects a two-step loan application and posts it as a form. The first press of the apply button
 * validates the name, age, income and loan amount, then switches to the second panel. The second
 * press signs and posts every field. Picker rows share one SimulateDialog, and the index field
 * records which row opened it, so the shared confirm branch writes the choice into the matching
 * label. The radio groups and the city picker write into the province, city, card and loaned
 * fields, which onSubmit reads later. A successful reply forwards the same parameter map to
 * SubmitActivity.
 */
package com.vellatra.mj.majia3.ui.main;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.model.User;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.builder.PostFormBuilder;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.ui.personage.SubmitActivity;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.SimulateDialog;
import com.vellatra.mj.majia3.widget.city.CityPicker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves the header, the apply button, the picker rows and the SimulateDialog's
 * confirm and cancel views, routing by view id.
 */
public class ApplyDataActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack, ivLine;
    private TextView tvTitle, tvApply1, tvApply2, tvTime, tvDeadline, tvUse, tvAddress, tvProfession, tvMobile;
    private Button btnApply;
    private RadioGroup rgCard, rgLoaned;
    private EditText etName, etAge, etIncome, etLoan;
    private LinearLayout lyApply1, lyApply2;
    private RelativeLayout rlTime, rlDeadline, rlUse, rlAddress, rlProfession;
    private Intent intent;
    /**
     * Shared by the time, deadline, use and profession pickers. The time row always builds a new
     * one, while the other rows reuse whichever instance exists.
     */
    private SimulateDialog dialog;     //弹窗
    private ArrayList<String> data;    //选择数据
    /**
     * Which picker opened the dialog: 0 for time, 1 for deadline, 2 for use, 3 for profession. It
     * is read when confirm is pressed.
     */
    private int index;          //按钮
    /**
     * True while the first panel is shown. It is cleared once validation passes, so the next press
     * of the apply button submits, and nothing in this class sets it back to true.
     */
    private boolean isComfit = true;     //按钮
    /**
     * These defaults are sent if the user never touches the city picker or the radio groups. Card
     * and loaned change only through the radio listeners.
     */
    private String province = "上海", city = "上海市", card = "否", loaned = "否";
    /**
     * Built in onSubmit as a LinkedHashMap, so insertion order is kept, and handed on to
     * SubmitActivity after a successful reply.
     */
    private Map<String, String> param;
    private UserInfo userInfo;
    private User user;
    /**
     * uId and mobile come from the stored user, and pId comes from the launching intent's extra.
     */
    private String uId, pId, mobile;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_data);
        initId();
        init();
    }

    private void initId() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        tvApply1 = (TextView) findViewById(R.id.tvApply_1);
        tvApply2 = (TextView) findViewById(R.id.tvApply_2);
        tvMobile = (TextView) findViewById(R.id.tvApply_mobile);
        ivLine = (ImageView) findViewById(R.id.ivApply_line);
        btnApply = (Button) findViewById(R.id.btnApply);
        lyApply1 = (LinearLayout) findViewById(R.id.lyApply_01);
        lyApply2 = (LinearLayout) findViewById(R.id.lyApply_02);
        rlTime = (RelativeLayout) findViewById(R.id.rlApply_time);
        rlDeadline = (RelativeLayout) findViewById(R.id.rlApply_deadline);
        rlUse = (RelativeLayout) findViewById(R.id.rlApply_use);
        rlAddress = (RelativeLayout) findViewById(R.id.rlApply_address);
        rlProfession = (RelativeLayout) findViewById(R.id.rlApply_profession);
        tvTime = (TextView) findViewById(R.id.tvApply_time);
        tvDeadline = (TextView) findViewById(R.id.tvApply_deadline);
        tvUse = (TextView) findViewById(R.id.tvApply_use);
        tvAddress = (TextView) findViewById(R.id.tvApply_address);
        tvProfession = (TextView) findViewById(R.id.tvApply_profession);
        rgCard = (RadioGroup) findViewById(R.id.rgApply_card);
        rgLoaned = (RadioGroup) findViewById(R.id.rgApply_loaned);
        etName = (EditText) findViewById(R.id.etApply_name);
        etAge = (EditText) findViewById(R.id.etApply_age);
        etIncome = (EditText) findViewById(R.id.etApply_inCome);
        etLoan = (EditText) findViewById(R.id.etApply_loan);
    }

    private void init() {
        userInfo = new UserInfo(this);
        user = userInfo.getUser();
        uId = user.getId();
        pId = getIntent().getStringExtra("pId");
        mobile = user.getMobile();
        // Masks the phone number by keeping the first three characters and everything from index 7
        // onward, so 13812345678 shows as 138****5678.
        tvMobile.setText(mobile.substring(0, 3) + "****" + mobile.substring(7) + ", 您好!");
        rgLoaned.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);
                // The group's first child means yes, and any other checked child means no.
                if (group.indexOfChild(rb) == 0) {
                    loaned = "是";
                } else {
                    loaned = "否";
                }
            }
        });
        rgCard.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton) findViewById(checkedId);
                if (group.indexOfChild(rb) == 0) {
                    card = "是";
                } else {
                    card = "否";
                }
            }
        });
        tvTitle.setText("申请贷款");
        ivBack.setOnClickListener(this);
        btnApply.setOnClickListener(this);
        rlTime.setOnClickListener(this);
        rlDeadline.setOnClickListener(this);
        rlUse.setOnClickListener(this);
        rlAddress.setOnClickListener(this);
        rlProfession.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.btnApply:
                if (isComfit) {
                    // Allows letters, underscore, hyphen and CJK unified ideographs only, and
                    // matches() requires the whole name to fit the pattern.
                    Pattern pattern = Pattern.compile("[A-Za-z_\\-\\u4e00-\\u9fa5]+");
                    Matcher matcher = pattern.matcher(etName.getText().toString());
                    // Accepts lengths 2 through 19, so a 20-character name falls into this branch.
                    if (etName.getText().length() < 2 || etName.getText().length() >= 20) {
                        LogTest.showShort("请输入2 ~ 20位的姓名");
                    } else if (!matcher.matches()) {
                        LogTest.showShort("请输入正确的中文名称");
                    } else if (etAge.getText().length() <= 0) {
                        LogTest.showShort("请输入您的年龄");
                    } else if (etIncome.getText().length() <= 0) {
                        LogTest.showShort("请输入您的月收入");
                    } else if (etLoan.getText().length() <= 0) {
                        LogTest.showShort("请输入您的贷款金额");
                    } else {
                        // Reached only when every text field is non-empty. The age must then lie
                        // from 18 to 60 inclusive, so 17 and 61 are refused and 60 passes.
                        int i = Integer.parseInt(etAge.getText().toString());
                        if (i < 18) {
                            LogTest.showShort("最小年龄18岁");
                        } else if (i > 60) {
                            LogTest.showShort("最大年龄60岁");
                        } else {
                            // Marks step two as current in the progress indicator and swaps the
                            // panels. Clearing isComfit makes the next press call onSubmit.
                            ivLine.setBackgroundColor(Color.RED);
                            tvApply2.setBackgroundResource(R.drawable.circle_red);
                            lyApply1.setVisibility(View.GONE);
                            lyApply2.setVisibility(View.VISIBLE);
                            btnApply.setText("确认提交");
                            isComfit = false;
                        }
                    }
                } else {
                    onSubmit();
                }
                break;
            case R.id.rlApply_time:
                // Always a fresh dialog, showing year and month only. Index 0 sends the confirmed
                // value to the time label.
                dialog = new SimulateDialog(this);
                dialog.showTime(this, this);
                dialog.setDayVisibility(View.GONE);
                index = 0;
                break;
            case R.id.rlApply_deadline:
                // Reuses the dialog if one exists, then replaces its wheel items with the term
                // choices.
                if (dialog == null) {
                    dialog = new SimulateDialog(this);
                }
                dialog.showWheel(this, this);
                data = new ArrayList<>();
                data.add("3个月");
                data.add("6个月");
                data.add("9个月");
                data.add("12个月");
                data.add("18个月");
                data.add("24个月");
                data.add("36个月");
                dialog.setWheelData(data);
                index = 1;
                break;
            case R.id.rlApply_use:
                if (dialog == null) {
                    dialog = new SimulateDialog(this);
                }
                dialog.showWheel(this, this);
                data = new ArrayList<>();
                data.add("投资");
                data.add("买房");
                data.add("装修");
                data.add("购车");
                data.add("旅游");
                data.add("日常消费");
                data.add("结婚");
                data.add("医疗");
                data.add("创业");
                data.add("教育培训");
                data.add("家居");
                data.add("其他");
                dialog.setWheelData(data);
                index = 2;
                break;
            case R.id.rlApply_address:
                showAddressDialog();
                break;
            case R.id.rlApply_profession:
                if (dialog == null) {
                    dialog = new SimulateDialog(this);
                }
                dialog.showWheel(this, this);
                data = new ArrayList<>();
                data.add("上班族");
                data.add("个体户");
                data.add("学生族");
                data.add("企业主");
                data.add("无固定职业");
                dialog.setWheelData(data);
                index = 3;
                break;
            // The address dialog wires its own buttons, so this branch and the cancel branch
            // handle only the SimulateDialog.
            case R.id.tvWheel_confirm:
                // The time picker yields year and month without a day, and the other three read
                // the selected wheel text.
                switch (index) {
                    case 0:
                        tvTime.setText(dialog.getTimeNoDay());
                        break;
                    case 1:
                        tvDeadline.setText(dialog.getWheelText());
                        break;
                    case 2:
                        tvUse.setText(dialog.getWheelText());
                        break;
                    case 3:
                        tvProfession.setText(dialog.getWheelText());
                        break;
                }
                dialog.dismiss();
                break;
            case R.id.tvWheel_cancel:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Builds a bottom-anchored dialog at full screen width and 35% of screen height, so a 1920 px
     * tall screen gives 672 px. The district column is hidden, so only province and city are
     * offered.
     */
    private void showAddressDialog() {
        final int width = MyApp.getInstance().getScreenWidth();
        int height = MyApp.getInstance().getScreenHeight();
        View dialogView = LayoutInflater.from(this).inflate(R.layout.view_city, null, false);
        // A local Dialog, separate from the shared SimulateDialog field, that the listeners below
        // capture to dismiss it.
        final Dialog dialog = new Dialog(this, R.style.about_dialog);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        lp.width = width;
        lp.height = (int) (height * 0.35);
        window.setWindowAnimations(R.style.dialog_anim_bottom);// 添加动画
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        TextView tvConfirm = (TextView) dialogView.findViewById(R.id.tvWheel_confirm);
        TextView tvCancel = (TextView) dialogView.findViewById(R.id.tvWheel_cancel);
        final CityPicker cityPicker = (CityPicker) dialogView.findViewById(R.id.tpCity);
        cityPicker.setDistrictVisibility(View.GONE);
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Element 0 is taken as the province and element 1 as the city, by position only.
                ArrayList<String> cityArr = cityPicker.getSelect();
                province = cityArr.get(0);
                city = cityArr.get(1);
                tvAddress.setText(city);
                LogTest.d("邮编", cityPicker.getSelectZip());
                dialog.dismiss();
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Rereads every field at submit time, so a picker label left untouched is sent with whatever
     * text it holds. The MD5 input concatenates the values in alphabetical order of their
     * parameter keys (age, card, career, city, dateLimit, device, income, loan, loaned, mobile,
     * name, pId, province, uId, useFor, workDate) plus a trailing constant. Action is not part of
     * it, and changing any value or the order changes the digest.
     */
    private void onSubmit() {
        String age = etAge.getText().toString();
        String deadline = tvDeadline.getText().toString();
        String income = etIncome.getText().toString();
        String loan = etLoan.getText().toString();
        String name = etName.getText().toString();
        String use = tvUse.getText().toString();
        String profession = tvProfession.getText().toString();
        String time = tvTime.getText().toString();
        String sign = MD5.stringToMD5(age + card + profession + city
                + deadline + "Android" + income + loan + loaned + mobile
                + name + pId + province + uId + use + time + "SIGN_SALT_PLACEHOLDER");
        // The sign entry goes in last, after the digest over the other values has been computed.
        param = new LinkedHashMap<>();
        param.put("age", age);
        param.put("city", city);
        param.put("dateLimit", deadline);
        param.put("device", "Android");
        param.put("income", income);
        param.put("loan", loan);
        param.put("mobile", mobile);
        param.put("name", name);
        param.put("pId", pId);
        param.put("province", province);
        param.put("uId", uId);
        param.put("useFor", use);
        param.put("action", "ProductReg");
        param.put("loaned", loaned);
        param.put("card", card);
        param.put("career", profession);
        param.put("workDate", time);
        param.put("sign", sign);
        LogTest.d(param.toString());
        // Tagged with the activity so onDestroy can cancel the request by the same tag.
        PostFormBuilder builder = OkHttpUtils.post().url("https://app.loan-api.example/api/GetProduct.aspx?").tag(this);
        builder.params(param).build().execute(new ApplyDataCallBack());
    }

    /**
     * Only ret equal to "1" leads anywhere. Other values and network errors leave the user on the
     * second panel with isComfit still false, so another press posts again.
     */
    private class ApplyDataCallBack extends JSONCallBack {

        @Override
        public void onError(Call call, Exception e, int id) {
            LogTest.showShort("网络异常");
        }

        @Override
        public void onResponse(JSONObject response, int id) {
            try {
                if (response.getString("ret").equals("1")) {
                    intent = new Intent(ApplyDataActivity.this, SubmitActivity.class);
                    // The map goes to SubmitActivity as a Serializable extra along with type 1.
                    // This screen then finishes, so back does not return to the form.
                    intent.putExtra("param", (Serializable) param);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity, matching the tag set in onSubmit.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
