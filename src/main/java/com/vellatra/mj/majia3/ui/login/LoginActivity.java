/*
 * Hosts the password-login and code-login fragments in the flLogin container and acts as their
 * OnLoginListener. It owns their shared loading dialog, switches between the two fragments and
 * closes the screen for them. It starts with LoginFragment and swaps between the two instances
 * kept in fields. Every call to finish returns RESULT_OK to the caller.
 */
package com.vellatra.mj.majia3.ui.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.utils.SimulateDialog;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener, OnLoginListener {
    private FrameLayout mContent;
    private LoginFragment loginFragment;
    private LoginCodeFragment codeFragment;
    private SimulateDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        MyApp.getInstance().addActivity(this);
        // On API 21 and above, content is laid out behind a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        init();
    }

    private void init() {
        mContent = (FrameLayout) findViewById(R.id.flLogin);
        loginFragment = new LoginFragment();
        codeFragment = new LoginCodeFragment();
        // The activity starts with the password fragment. Later swaps use replace with the same
        // two instances, so each fragment's object is reused.
        getSupportFragmentManager().beginTransaction().add(R.id.flLogin, loginFragment).commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

    /**
     * 接口回调 结束当前界面
     */
    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void showLoading() {
        if (dialog == null) {
            dialog = new SimulateDialog(this);
        }
        dialog.showLoading();
    }

    @Override
    public void onDismiss() {
        // A null check is needed because a fragment may call onDismiss before any showLoading has
        // created the dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void showCodeLogin() {
        // Replaces whichever fragment is showing with the code-login fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.flLogin, codeFragment).commit();
    }

    @Override
    public void showPasswordLogin() {
        getSupportFragmentManager().beginTransaction().replace(R.id.flLogin, loginFragment).commit();
    }

    /**
     * Every close goes through here, including onFinish and the header back button, so the caller
     * always receives RESULT_OK with a "data" extra.
     */
    @Override
    public void finish() {//关闭当前界面回传数据
        Intent intent = new Intent();
        intent.putExtra("data", "data");
        setResult(RESULT_OK, intent);//回传数据
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Drops the references to both fragments before the activity is torn down.
        loginFragment = null;
        codeFragment = null;
        super.onDestroy();
    }
}
