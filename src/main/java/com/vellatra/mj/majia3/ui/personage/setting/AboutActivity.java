/*
 * Shows the About screen with a fixed title and version label, a back button that closes the
 * activity, and a QR image whose long press opens a confirmation dialog. Confirming decodes the
 * bundled QR bitmap, hands it to BitmapUtil to store in the gallery and shows a toast with a path
 * under external storage; cancelling just dismisses the dialog.
 */
package com.vellatra.mj.majia3.ui.personage.setting;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.model.VersionInfo;
import com.vellatra.mj.majia3.utils.BitmapUtil;
import com.vellatra.mj.majia3.utils.LogTest;

import java.io.File;

/*
    关于我们
 */

public class AboutActivity extends AppCompatActivity implements View.OnClickListener {

    private VersionInfo versionInfo;

    private TextView tvTitle, tvVersion;
    private ImageView ivBack, ivZxing;

    private String version = "";
    private boolean isV = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        init();
    }

    private void init() {
        tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        ivBack = (ImageView) findViewById(R.id.ivHeader_Back);
        tvVersion = (TextView) findViewById(R.id.tvAbout_version);
        ivZxing = (ImageView) findViewById(R.id.ivAbout_zxing);

        tvTitle.setText("关于我们");
        tvVersion.setText("1.0");

        ivBack.setOnClickListener(this);
        ivZxing.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 长按二维码

                showSaveImage();
                // Returning false leaves the long press unconsumed, so the view's own long-click
                // handling can still run after the dialog is opened.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener; the QR image uses its separate
        // long-click handler.
        switch (v.getId()){
            case R.id.ivHeader_Back:
                finish();
                break;
        }
    }

    /*
        提示保存图片
     */

    private void showSaveImage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);

        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setTitle("保存图片到本地");

        builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The bitmap is decoded from the app's own mipmap resource on each save, not read
                // back from the ImageView.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.about_zxing);
                BitmapUtil.saveImageToGallery(AboutActivity.this, bitmap);
                // The path in the toast is built here from the external storage root and a fixed
                // subfolder; it is not returned by the save call.
                File file = new File(Environment.getExternalStorageDirectory(), "demoapp.loan1/Image/");

                LogTest.showShort("图片保存成功 \n " + file.getAbsolutePath());
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
