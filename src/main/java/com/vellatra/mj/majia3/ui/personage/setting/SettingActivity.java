/*
 * Settings screen that shows the Glide photo cache size and opens password change and feedback for
 * logged-in users, sending others to login. It also links to the store listing and offers logout
 * and cache clearing. Logout and cache clearing share one lazily built SimulateDialog, and the
 * type field records which action was offered: 1 for logout, 2 for cache clearing. The confirm
 * branch reads that field. After logout CancelVisibility runs again, so the logged-in-only views
 * disappear.
 */
package com.vellatra.mj.majia3.ui.personage.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.db.UserInfo;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.ui.personage.UpdatePasswordActivity;
import com.vellatra.mj.majia3.utils.FileSizeUtil;
import com.vellatra.mj.majia3.utils.LogTest;
import com.vellatra.mj.majia3.utils.SimulateDialog;

import java.io.File;

/*
    设置
 */

public class SettingActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tvTitle, tvCache;
    private ImageView ivBack;
    private RelativeLayout rlUpdate, rlFeedback, rlEvaluate, rlCache;
    private Button btnCancel;
    /**
     * Reused for every navigation; each branch assigns a fresh Intent before starting it.
     */
    private Intent intent;
    // 弹出框 操作（注销、清理缓存）
    private SimulateDialog dialog;
    /**
     * Set right after the dialog is shown and read when its confirm view is clicked: 1 means
     * logout, anything else clears the cache.
     */
    private int type;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        init();
    }

    private void init() {
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        btnCancel = (Button) findViewById(R.id.btnSetting_cancel);
        rlUpdate = (RelativeLayout) findViewById(R.id.rlSetting_update);
        rlFeedback = (RelativeLayout) findViewById(R.id.rlSetting_feedback);
        rlEvaluate = (RelativeLayout) findViewById(R.id.rlSetting_evaluate);
        rlCache = (RelativeLayout) findViewById(R.id.rlSetting_h);
        tvCache = (TextView) findViewById(R.id.tvSetting_h);

        // Runs before listeners are attached and again after logout, keeping the logout button and
        // password row visible only while logged in.
        CancelVisibility();

        // 获取缓存路径
        File file = Glide.getPhotoCacheDir(this);
        // Displays the directory size reported by FileSizeUtil followed by an M suffix.
        tvCache.setText(FileSizeUtil.getFileOrFilesSize(file.getAbsolutePath(), 3) + "M");


        tvTitle.setText("设置");

        ivBack.setOnClickListener(this);
        rlUpdate.setOnClickListener(this);
        rlFeedback.setOnClickListener(this);
        rlEvaluate.setOnClickListener(this);
        rlCache.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    private void CancelVisibility() {
        if (MyApp.getInstance().isLogin()) {
            btnCancel.setVisibility(View.VISIBLE);
            rlUpdate.setVisibility(View.VISIBLE);
        } else {
            btnCancel.setVisibility(View.GONE);
            rlUpdate.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivHeader_Back:
                finish();
                break;
            case R.id.rlSetting_update:
                // 修改登录密码

                if (MyApp.getInstance().isLogin()) {
                    intent = new Intent(this, UpdatePasswordActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlSetting_feedback:
                // 意见反馈

                if (MyApp.getInstance().isLogin()) {
                    intent = new Intent(this, FeedbackActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.rlSetting_evaluate:
                // 给个好评
                try {
                    // The market: scheme is handled by whichever store app is installed; with
                    // none, startActivity throws ActivityNotFoundException and a toast is shown
                    // instead.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogTest.showShort("Couldn't launch the market !");
                }
                break;
            case R.id.rlSetting_h:
                // 清理缓存
                if (dialog == null) {
                    dialog = new SimulateDialog(this);
                }
                // This activity is passed to the dialog, and its confirm and cancel views are then
                // handled below under tvView_left and tvView_right.
                dialog.showDialog(this, this);
                dialog.setTvTop("确认清理缓存吗?");
                type = 2;
                break;
            case R.id.btnSetting_cancel:
                // 退出登录
                if (MyApp.getInstance().isLogin()) {
                    if (dialog == null) {
                        dialog = new SimulateDialog(this);
                    }
                    dialog.showDialog(this, this);
                    dialog.setTvTop("确认注销吗?");
                    type = 1;
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tvView_left:
                // 操作
                if (userInfo == null) {
                    // UserInfo is created only on the first confirm and kept for later ones.
                    userInfo = new UserInfo(this);
                }

                if (type == 1) {
                    userInfo.deleteTable();
                    LogTest.showShort("注销成功");
                    CancelVisibility();
                } else {
                    // Disk cache clearing runs on a separate thread because Glide requires it off
                    // the main thread, while clearMemory must run on the main thread. The label is
                    // reset to 0.0M at once, without waiting for the disk clear to finish.
                    new Thread(mRunnable).start();
                    Glide.get(this).clearMemory();
                    tvCache.setText("0.0M");
                }
                dialog.dismiss();
                break;
            case R.id.tvView_right:
                // 取消
                dialog.dismiss();
                break;
        }
    }

    /**
     * Holds the activity through SettingActivity.this for as long as the thread runs.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            Glide.get(SettingActivity.this).clearDiskCache();
        }
    };
}
