/*
 * Shows a form where the user completes a profile (ID card number, education, job and two yes/no
 * choices), with name and mobile taken from the stored UserInfo. onCreate makes the status bar
 * transparent and calls init. init fills the form with defaults, or, when an earlier submission
 * was saved in the "share_data" preferences, restores those values and switches the header to edit
 * mode. Radio listeners keep card and play current, and two dialogs change educationIndex and
 * jobIndex through the pending checkedIndex. The submit button validates the ID number before
 * commit posts the signed fields, and on ret "1" the values are saved and the screen closes.
 * onDestroy sends an "Address" broadcast with the mobile number when a preference flag is set.
 */
package com.vellatra.mj.majia3.ui.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.RegularUtils;
import com.vellatra.mj.majia3.utils.SPUtil;
import com.vellatra.mj.majia3.utils.ToastUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMoreActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * 声明发送的参数
     */
    private String name;//姓名
    private String mobile;//电话
    /**
     * card and play hold the literal "是" (yes) or "否" (no), which is sent to the server and saved
     * as is. The defaults match the radio buttons that init checks.
     */
    private String card = "是";//信用卡
    private String play = "是";//电商
    private TextView tvEducation,tvJob;//教育水平，职业
    /**
     * Indexes into the arrays from getEducation and getJob. The defaults select the third
     * education entry and the second job entry.
     */
    private int educationIndex = 2 ,jobIndex = 1;//教育水平，职业
    /**
     * Holds the dialog row the user tapped until they confirm. Both dialogs share it, and each one
     * resets it to its own current index when opened.
     */
    private int checkedIndex;//对话框中选中 尚未确认的项
    private EditText editText;//身份证
    /**
     * SharedPreferences
     */
    private SharedPreferences sp;
    private SharedPreferences.Editor editor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_more);
        // From Lollipop on, content is laid out under a transparent status bar. From Marshmallow
        // on, the flags are replaced so the status bar icons turn dark, and LAYOUT_STABLE is not
        // included in that case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        init();
    }

    /**
     * UI初始化
     */
    private void init() {
        ImageView ivHeader_Back = (ImageView) findViewById(R.id.ivHeader_Back);
        RelativeLayout rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
        TextView tvHeader_Title = (TextView) findViewById(R.id.tvHeader_Title);
        TextView tvHeader_Right = (TextView) findViewById(R.id.tvHeader_Right);
        TextView tvMore_name = (TextView) findViewById(R.id.tvMore_name);
        tvEducation = (TextView) findViewById(R.id.tvMore_education);
        tvJob = (TextView) findViewById(R.id.tvMore_job);
        RadioGroup rgMore_card = (RadioGroup) findViewById(R.id.rgMore_card);
        RadioGroup rgMore_p = (RadioGroup) findViewById(R.id.rgMore_p);
        RadioButton rbMore_yes = (RadioButton) findViewById(R.id.rbMore_yes);
        RadioButton rbMore_no = (RadioButton) findViewById(R.id.rbMore_no);
        RadioButton rbMore_y = (RadioButton) findViewById(R.id.rbMore_y);
        RadioButton rbMore_n = (RadioButton) findViewById(R.id.rbMore_n);
        Button btnMore = (Button) findViewById(R.id.btnMore);
        editText = (EditText) findViewById(R.id.etMore_card);
        // The same preferences file that commit writes to, so what is read here is the last
        // successful submission.
        sp = this.getSharedPreferences("share_data", Context.MODE_PRIVATE);

        rlHeader.setBackgroundColor(Color.WHITE);
        tvHeader_Title.setText("完善信息");
        tvHeader_Title.setTextColor(Color.BLACK);
        tvHeader_Right.setText("跳过");
        ivHeader_Back.setVisibility(View.INVISIBLE);
        tvHeader_Right.setVisibility(View.VISIBLE);
        tvHeader_Right.setTextColor(Color.parseColor("#CCCCCC"));
        // Yes is pre-checked in both groups, and the saved-data branch below may switch either
        // group to no.
        rbMore_yes.setChecked(true);
        rbMore_y.setChecked(true);
        // more_isDataAdd is only written by a successful commit. When it is set, the screen
        // becomes an edit form: the button is relabelled, skip is hidden and back is shown.
        if (sp.getBoolean("more_isDataAdd", false)) {
            btnMore.setText("修改");
            tvHeader_Right.setVisibility(View.GONE);
            ivHeader_Back.setVisibility(View.VISIBLE);
            editText.setText(sp.getString("more_idCard", ""));
            // The saved ints are used directly as array indexes, and the defaults repeat the field
            // defaults.
            educationIndex = sp.getInt("more_education",2);
            jobIndex = sp.getInt("more_job",1);
            tvEducation.setText(getEducation()[educationIndex]);
            tvJob.setText(getJob()[jobIndex]);
            // The default "" never equals "否", so a missing key leaves yes checked.
            if (sp.getString("more_card", "").equals("否")){
                rbMore_no.setChecked(true);
                rbMore_yes.setChecked(false);
            }
            if (sp.getString("more_play", "").equals("否")){
                rbMore_n.setChecked(true);
                rbMore_y.setChecked(false);
            }
        }
        //UserInfo
        UserInfo userInfo = new UserInfo(this);
        // name and mobile are only filled when UserInfo reports stored data, and both are sent in
        // commit and in the destroy broadcast.
        if (userInfo.hasData()){
            name = userInfo.getUser().getName();
            mobile = userInfo.getUser().getMobile();
            tvMore_name.setText(name);
        }
        // Maps the checked button id to the string that commit sends. Ids outside the two cases
        // leave card unchanged.
        rgMore_card.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbMore_yes:
                        card = "是";
                        break;
                    case R.id.rbMore_no:
                        card = "否";
                        break;
                }
            }
        });
        rgMore_p.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbMore_y:
                        play = "是";
                        break;
                    case R.id.rbMore_n:
                        play = "否";
                        break;
                }
            }
        });
        //Listener
        tvHeader_Right.setOnClickListener(this);
        ivHeader_Back.setOnClickListener(this);
        tvEducation.setOnClickListener(this);
        tvJob.setOnClickListener(this);
        btnMore.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // SPUtil.get returns an Object, hence the Boolean cast. The default false has to be a
        // Boolean so the cast holds when the key is missing.
        if ((Boolean) SPUtil.get(this,"is_add_more_register",false)) {
            // Sent on every destroy while the flag is set, whether the screen closed after a save,
            // a skip or back.
            Intent intent = new Intent("Address");
            intent.putExtra("mobile", mobile);
            intent.putExtra("type", "AddMore");
            sendBroadcast(intent);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back and skip both close the screen without sending or saving anything.
            case R.id.ivHeader_Back:
            case R.id.tvHeader_Right:
                finish();
                break;
            case R.id.tvMore_education:
                showEducation();
                break;
            case R.id.tvMore_job:
                showJob();
                break;
            case R.id.btnMore:
                // The same text must pass the 18-character or the 15-character ID check. Otherwise
                // a toast is shown and nothing is sent.
                if (
                        RegularUtils.isIDCard18(editText.getText().toString()) ||
                        RegularUtils.isIDCard15(editText.getText().toString())){
                    commit();
                }else
                    Toast.makeText(this, "请输入正确的身份证号码", Toast.LENGTH_SHORT).show();
                break;
        }

    }
    /**
     * 选择教育水平
     */
    private void showEducation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("教育程度");
        // Resetting here means confirming without tapping a row keeps the current choice. For
        // example, with educationIndex 2, open and confirm gives 2 again.
        checkedIndex = educationIndex;
        builder.setSingleChoiceItems(getEducation(), educationIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkedIndex = which;
            }
        });
        // Cancel has no listener, so educationIndex and the label keep their earlier values.
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                educationIndex = checkedIndex;
                tvEducation.setText(getEducation()[educationIndex]);
            }
        });
        builder.show();
    }
    /**
     * 选择职业类别
     */
    private void showJob() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("职业类别");
        // Same pattern as showEducation, applied to jobIndex and tvJob.
        checkedIndex = jobIndex;
        builder.setSingleChoiceItems(getJob(), jobIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkedIndex = which;
            }
        });
        builder.setNegativeButton("取消", null);
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                jobIndex = checkedIndex;
                tvJob.setText(getJob()[jobIndex]);
            }
        });
        builder.show();
    }

    /**
     * The entry order must stay fixed, because indexes into this array are stored in preferences
     * and restored in init.
     */
    private CharSequence[] getEducation() {
        return new CharSequence[]{"高中", "大专", "本科", "研究生", "博士生", "其他"};
    }

    private CharSequence[] getJob() {
        return new CharSequence[]{"学生党", "上班人群", "自主创业", "自由职业"};
    }
    /**
     * 提交服务器
     */
    private void commit() {
        // LinkedHashMap keeps the parameters in insertion order when they are posted.
        Map<String, String> map = new LinkedHashMap<>();
        // The server receives the entry text, while only the index is saved locally.
        String education = getEducation()[educationIndex].toString();
        String job = getJob()[jobIndex].toString();
        String idCard = editText.getText().toString();
        // The sign is a digest of the values joined in this exact order, which differs from the
        // map order. Changing any value or the order changes the sign.
        String sign = MD5.stringToMD5(card + job + education + mobile
                + name + idCard + play + "your_sign_salt");
        map.put("card", card);
        map.put("career", job);
        map.put("degree", education);
        map.put("mobile", mobile);
        map.put("name", name);
        map.put("ucard", idCard);
        map.put("wx", play);
        map.put("sign", sign);
        map.put("action", "ModifyInfoNew");
        OkHttpUtils.post()
                .url("https://api.example/api/GetInfo.aspx?")
                .params(map)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only a toast is shown. The form keeps its input so the user can press
                        // the button again.
                        ToastUtil.showInfo(AddMoreActivity.this, "网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            // On ret "1" the server message is shown, the submitted values are
                            // saved and the screen closes. Any other ret shows the message and
                            // leaves the form open.
                            if (response.getString("ret").equals("1")) {
                                ToastUtil.showInfo(AddMoreActivity.this, response.getString("msg"));
                                editor = sp.edit();
                                editor.putBoolean("more_isDataAdd", true);
                                // Saves the idCard read when commit started, not the field's
                                // current text.
                                editor.putString("more_idCard", idCard);
                                editor.putInt("more_education", educationIndex);
                                editor.putInt("more_job", jobIndex);
                                editor.putString("more_card", card);
                                editor.putString("more_play", play);
                                editor.putString("more_name", name);
                                editor.putString("more_mobile", mobile);
                                // apply writes to disk in the background, but the in-memory
                                // preferences already hold the new values when finish runs.
                                editor.apply();
                                finish();
                            }else
                                ToastUtil.showInfo(AddMoreActivity.this, response.getString("msg"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }
}
