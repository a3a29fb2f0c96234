/*
 * Changes a signed-in user's password. onClick checks the three fields and, if they pass, shows a
 * SimulateDialog with this activity as listener. The tvView_left and tvView_right cases of the
 * same onClick handle its buttons: left starts updatePassword and right only dismisses.
 * updatePassword DES-encrypts the three passwords, signs them with MD5 and posts them. The OkHttp
 * callbacks show a loading dialog from onBefore to onAfter, and onDestroy cancels requests tagged
 * with this activity.
 */
package com.vellatra.mj.majia3.ui.personage;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.okhttp.OkHttpUtils;
import com.vellatra.mj.majia3.okhttp.callback.JSONCallBack;
import com.vellatra.mj.majia3.utils.Des2;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.MD5;
import com.vellatra.mj.majia3.utils.SimulateDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private TextView tvTitle;
    private EditText etOld,etNew,etAgain;
    private Button btnCommit;
    /**
     * Created only once validation passes; the tvView_left and tvView_right cases dismiss it.
     */
    private SimulateDialog dialog;
    private Dialog loadingDialog;
    /**
     * Rebuilt on each updatePassword call.
     */
    private Map<String,String> params;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        etOld = (EditText) findViewById(R.id.etUpdate_oldPassword);
        etNew = (EditText) findViewById(R.id.etUpdate_newPassword);
        etAgain = (EditText) findViewById(R.id.etUpdate_again);
        btnCommit = (Button) findViewById(R.id.btnUpdate);
        tvTitle.setText("修改密码");
        ivBack.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivHeader_Back:
                finish();
                break;
            //确认修改
            case R.id.btnUpdate:
                // Checks run in order and only the first failure is shown, e.g. old "a", new "b",
                // again "c" reports the mismatch. A new password equal to the old one is also
                // rejected.
                if(etOld.length()<=0){
                    LogTest.showShort("请输入您的原密码");
                }else if(etNew.length()<=0){
                    LogTest.showShort("请输入您的新密码");
                }else if(etAgain.length()<=0){
                    LogTest.showShort("请确认您的密码");
                }else if(!etAgain.getText().toString().equals(etNew.getText().toString())){
                    LogTest.showShort("俩次输入密码不一致");
                }else if(etNew.getText().toString().equals(etOld.getText().toString())){
                    LogTest.showShort("新密码不能喝原密码一致");
                }else{
                    dialog = new SimulateDialog(UpdatePasswordActivity.this);
                    // This activity is passed as listener, and the tvView_left and tvView_right
                    // cases below handle those ids.
                    dialog.showDialog(this,UpdatePasswordActivity.this);
                    dialog.getTopView().setText("确定修改密码吗?");
                }
                break;
            // Dismisses the confirmation before sending the request.
            case R.id.tvView_left:
                dialog.dismiss();
                updatePassword();
                break;
            case R.id.tvView_right:
                dialog.dismiss();
                break;
        }
    }

    private void updatePassword() {
        /**
         * 参数		含义
         mobile		手机号码
         newPassword	新密码
         password	原密码
         passwordAgain	重复密码
         sign	md5(mobile+newPassword+password+passwordAgain+签名盐)
         */
        String mobile = MyApp.getInstance().mobile();
        // Empty defaults mean that if encryption throws, the stack trace is printed and the
        // request still goes out with the values not yet set left empty.
        String password = "",newPassword = "",passwordAgain = "";
        try {
            password = Des2.encrypt(etOld.getText().toString(),"YOUR_DES_KEY");
            newPassword = Des2.encrypt(etNew.getText().toString(),"YOUR_DES_KEY");
            passwordAgain = Des2.encrypt(etAgain.getText().toString(),"YOUR_DES_KEY");
        }  catch (Exception e) {
            e.printStackTrace();
        }
        // Signed over the encrypted values in the order mobile, newPassword, password,
        // passwordAgain, then the salt; the order must match the documented sign formula.
        String sign = MD5.stringToMD5(mobile+newPassword+password+passwordAgain+"YOUR_SIGN_SALT");

        // LinkedHashMap keeps insertion order, so the form fields are built in the order put.
        params = new LinkedHashMap<>();
        params.put("mobile",mobile);
        params.put("newPassword",newPassword);
        params.put("password",password);
        params.put("passwordAgain",passwordAgain);
        params.put("sign",sign);
        // The endpoint serves several operations; this field selects the password change.
        params.put("action","ChangePassword");

        OkHttpUtils
                .post()
                .url("https://app.lender.example/api/GetInfo.aspx?")
                .params(params)
                .tag(this)
                .build()
                .execute(new JSONCallBack() {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // loading() assigns loadingDialog here; onAfter dismisses it, so onAfter
                        // relies on onBefore having run first.
                        loading();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        loadingDialog.dismiss();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LogTest.showShort("网络出错");
                    }

                    @Override
                    public void onResponse(JSONObject response, int id) {
                        try {
                            // ret "1" shows the server message and closes the screen; any other
                            // ret shows the message and keeps the form. A missing key only prints
                            // the stack trace.
                            if(response.getString("ret").equals("1")){
                                LogTest.showShort(response.getString("msg"));
                                finish();
                            }else{
                                LogTest.showShort(response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });



    }

    /**
     * Creates a new centred dialog on each request that an outside tap cannot dismiss; onAfter
     * closes it.
     */
    private void loading() {
        loadingDialog = new Dialog(this, R.style.Loading_dialog);
        View v = LayoutInflater.from(this).inflate(R.layout.view_loading,null,false);

        loadingDialog.setContentView(v);
        loadingDialog.getWindow().setGravity(Gravity.CENTER);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests carrying this activity as tag, which updatePassword sets with
        // tag(this).
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
