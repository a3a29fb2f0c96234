/*
 * Runs a full-screen camera page that yields one image and returns its processed file path to the
 * caller. The image comes from one of three sources: a shutter press, an ID-card detection run
 * when the photo type is "0", or a picture picked from the gallery. onCreate binds views, reads a
 * JSON PhotoConfig from the intent, takes the CameraManager from the preview view and hands it to
 * the detection overlay, then shows or hides widgets per the config. A captured photo is saved and
 * queued as a SaveCropTask, and a gallery image is copied to a local file and queued as a
 * SaveRotateTask, both on one single-thread executor while a loading dialog shows.
 * handleCropResult and handleRotateResult receive the processed result, hide the dialog and finish
 * with RESULT_OK, while the back button and back key go through cancel with RESULT_CANCELED.
 */
package me.andpay.ma.fastpay.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.andpay.ma.fastpay.sdk.R;
import me.andpay.ma.fastpay.sdk.capture.TakePhotoBridge;
import me.andpay.ma.fastpay.sdk.capture.TakePhotoViewImpl;
import me.andpay.ma.fastpay.sdk.camera.CameraManager;
import me.andpay.ma.fastpay.sdk.manager.DetectIdCardController;
import me.andpay.ma.fastpay.sdk.manager.PhotoTypeConfigurer;
import me.andpay.ma.fastpay.sdk.h.PhotoConfig;
import me.andpay.ma.fastpay.sdk.h.PhotoResult;
import me.andpay.ma.fastpay.sdk.image.SaveCropTask;
import me.andpay.ma.fastpay.sdk.image.SaveRotateTask;
import me.andpay.ma.fastpay.sdk.util.BitmapUtils;
import me.andpay.ma.fastpay.sdk.util.JsonHelper;
import me.andpay.ma.fastpay.sdk.util.LimitChecker;
import me.andpay.ma.fastpay.sdk.util.LoadingDialogManager;
import me.andpay.ma.fastpay.sdk.util.StringUtils;
import me.andpay.ma.fastpay.sdk.constants.IntentKeys;
import me.andpay.ma.fastpay.sdk.exception.ExceptionLogger;
import me.andpay.ma.fastpay.sdk.view.DefaultTextureView;
import me.andpay.ma.fastpay.sdk.view.DetectIDCardView;

import org.json.JSONException;

/**
 * 图片采集
 */

public class TakePhotoActivity extends Activity implements Camera.PictureCallback {

    //相机管理器
    public CameraManager cameraManager;
    //图像采集参数配置
    public PhotoConfig config = PhotoTypeConfigurer.applyDefaults(null);
    //取景view
    public DefaultTextureView previewView;
    //识别取景view
    public DetectIDCardView detectView;
    public ImageView backView;
    public CheckBox lightCheckBox;
    public ImageView selectPhotoView;
    public TextView titleView;
    public TextView alertView;
    public LinearLayout errorSamplesLayout;
    public LinearLayout errorLayout1;
    public LinearLayout errorLayout2;
    public LinearLayout errorLayout3;
    public ImageView errorImage1;
    public ImageView errorImage2;
    public ImageView errorImage3;
    public TextView errorText1;
    public TextView errorText2;
    public TextView errorText3;
    public Button nextButton;
    /**
     * Created in onCreate only when the photo type is "0" and null otherwise, so takePhoto reaches
     * it only on that branch and cancel checks it for null.
     */
    private DetectIdCardController detectController;
    //异步工具 用来将拍照 转本机位图 保存图片 等操作异步执行 异步执行的目的在于可以展示进度框
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 拍照成功显示裁剪框
     * 
     * @param file
     * @param camera
     */
    private void processCapturedPhoto(final String file, Camera camera) {
        //请求异步裁剪图片
        executor.execute(new SaveCropTask(this, new TakePhotoViewImpl(this),
                createPhotoRequest(file, camera), this.config.isShowRect()));
        //展示loading框提示用户
        LoadingDialogManager.showLoading(this, "处理中...");
    }

    //封装PhotoRequest 公共方法
    private PhotoResult createPhotoRequest(String file, Camera camera) {
        PhotoResult photoRequest = new PhotoResult();
        //此时filePath中为原始图片
        photoRequest.setOriginFile(file);
        //设置取景区域
        photoRequest.setFramRect(cameraManager.getFramingRect());
        // Gallery images pass a null camera, so for them only the origin file and framing rect are
        // filled and the picture width and height stay unset.
        if (camera != null) {
            //拍照是才需要对相机进行操作获取显示像素设备支持的最优像素值
            photoRequest.setPhotoWidth(camera
                    .getParameters().getPictureSize().width);
            photoRequest.setPhotoHeight(camera
                    .getParameters().getPictureSize().height);
        }
        return photoRequest;
    }

    //返回最终处理后的图片路径并关闭页面
    private void finishWithResult(String handledPath) {
        // The path travels under IntentKeys.takePhotoResultKey, and setResult has to come before
        // finish so the caller receives it.
        Intent result = new Intent();
        result.putExtra(IntentKeys.takePhotoResultKey, handledPath);
        setResult(RESULT_OK, result);
        finish();
    }

    //绑定view和页面事件
    private void bindViews() {
        //拍照预览view 可获取相机硬件层面设置
        this.previewView = (DefaultTextureView) this
                .findViewById(R.id.view_preview);
        //业务端自定义绘制view 实现取景框 等
        this.detectView = (DetectIDCardView) this
                .findViewById(R.id.view_detect);
        //关闭拍照activity
        this.backView = (ImageView) this
                .findViewById(R.id.biz_scan_id_card_back);
        //闪光灯checkbox
        this.lightCheckBox = (CheckBox) this
                .findViewById(R.id.biz_scan_id_card_light);
        //相册加载功能
        this.selectPhotoView = (ImageView) this
                .findViewById(R.id.biz_scan_id_card_select_photo);
        //标题
        this.titleView = (TextView) this
                .findViewById(R.id.biz_scan_id_card_title);
        //底部提示文字
        this.alertView = (TextView) this
                .findViewById(R.id.tv_alert_bottom);
        //拍照实例（拍照实例的大类容器 在页面底部）
        this.errorSamplesLayout = (LinearLayout) this
                .findViewById(R.id.llyt_error_img);
        //拍照实例 拍照容器1
        this.errorLayout1 = (LinearLayout) this
                .findViewById(R.id.error_llyt_1);
        //拍照实例 拍照容器1
        this.errorImage1 = (ImageView) this
                .findViewById(R.id.error_img_1);
        //拍照实例 拍照容器1
        this.errorText1 = (TextView) this
                .findViewById(R.id.error_text_1);
        //拍照实例 拍照容器2
        this.errorLayout2 = (LinearLayout) this
                .findViewById(R.id.error_llyt_2);
        //拍照实例 拍照容器2
        this.errorImage2 = (ImageView) this
                .findViewById(R.id.error_img_2);
        //拍照实例 拍照容器2
        this.errorText2 = (TextView) this
                .findViewById(R.id.error_text_2);
        //拍照实例 拍照容器3
        this.errorLayout3 = (LinearLayout) this
                .findViewById(R.id.error_llyt_3);
        //拍照实例 拍照容器3
        this.errorImage3 = (ImageView) this
                .findViewById(R.id.error_img_3);
        //拍照实例 拍照容器3
        this.errorText3 = (TextView) this
                .findViewById(R.id.error_text_3);
        //底部拍照按钮
        this.nextButton = (Button) this
                .findViewById(R.id.biz_scan_id_card_next);

        this.backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TakePhotoActivity.this.cancel();
            }
        });
        // takePhoto makes this button unclickable on both branches, so a second press cannot start
        // another capture or detection while one is in progress.
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakePhotoActivity.this.takePhoto();
            }
        });
        //闪光灯事件
        this.lightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Forwards to cameraManager, which onCreate assigns right after bindViews, before
                // any user toggle can reach this listener.
                TakePhotoActivity.this.setTorchEnabled(isChecked);
            }

        });

        this.selectPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TakePhotoActivity.this.pickFromAlbum();
            }

        });

    }

    //跟新界面显示信息
    public void updateViews() {
        // Reads only this.config, so it must run after onCreate has replaced the defaults with the
        // intent's JSON. Photo type "0" alone enables the rectangle cover, the title shows only
        // for non-empty tip text, and the detect view follows isShowRect.
        PhotoConfig photoConfig = this.config;

        if (photoConfig.isAlbum()) {
            //设置从相册选择图片是否显示
            this.selectPhotoView.setVisibility(View.VISIBLE);
        } else {
            this.selectPhotoView.setVisibility(View.GONE);
        }
        //设置矩形遮罩是否可用
        if ("0".equals(photoConfig.getPhotoType())) {
            this.detectView.setRectCoverAvailable(true);
        } else {
            this.detectView.setRectCoverAvailable(false);
        }
        //设置页面标题
        if (StringUtils.isNotEmpty(photoConfig.getTipText())) {
            this.titleView.setText(photoConfig.getTipText());
            this.titleView.setVisibility(View.VISIBLE);
        } else {
            this.titleView.setVisibility(View.GONE);
        }

        if (photoConfig.isShowRect()) {
            //设置是否显示取景框
            this.detectView.setVisibility(View.VISIBLE);
        } else {
            this.detectView.setVisibility(View.GONE);
        }

        // The sample strip and bottom alert show only when the config asks for samples and
        // LimitChecker.isBelowLimit is false. Inside that, the alert also needs non-empty text,
        // and the else branch hides both views together.
        if (photoConfig.isShowErrorSamples() && (!LimitChecker.isBelowLimit(this))) {
            //是否需要拍照实例展示
            this.errorSamplesLayout.setVisibility(View.VISIBLE);

            if (StringUtils.isNotEmpty(photoConfig.getAlertText()) && !LimitChecker.isBelowLimit(this)) {
                this.alertView.setText(photoConfig.getAlertText());
                this.alertView.setVisibility(View.VISIBLE);
            } else {
                this.alertView.setVisibility(View.GONE);
            }
        } else {
            this.errorSamplesLayout.setVisibility(View.GONE);
            this.alertView.setVisibility(View.GONE);
        }
    }

    //从相册选图后将选择的图片位图操作
    public void processImagePath(String filePath) {
        //选中相册后异步操作位图
        executor.execute(new SaveRotateTask(this, new TakePhotoViewImpl(this),
                createPhotoRequest(filePath, null)));
        // The loading dialog is shown after queuing; the single-thread executor runs queued tasks
        // one at a time in submission order.
        LoadingDialogManager.showLoading(this, "处理中...");
    }

    //裁剪完成后返回处理后的图片路径
    public void handleCropResult(PhotoResult photoRequest) {
        // The dialog is hidden before finishing so it is not left attached to a finishing
        // activity.
        LoadingDialogManager.hideLoading();
        finishWithResult(photoRequest.getHandledPath());
    }

    //是否开启手电筒
    public void setTorchEnabled(boolean enabled) {
        this.cameraManager.setTorch(enabled);
    }

    //获取相机管理器
    public void initCameraManager() {
        // Must run before attachCameraManager, setTorchEnabled and takePhoto, which all
        // dereference cameraManager; onCreate keeps that order.
        this.cameraManager = previewView.getCameraManager();
    }

    //展示提示消息
    public void showMessage(String message) {
        LoadingDialogManager.hideLoading();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //旋转[图片拍照获相册选择后的裁剪图片成功]
    public void handleRotateResult(PhotoResult photoRequest) {
        LoadingDialogManager.hideLoading();
        finishWithResult(photoRequest.getHandledPath());
    }

    //绑定取景画片 方便绑定识别监听
    public void attachCameraManager() {
        // The detect view gets the same manager instance that capture and torch use, so both sides
        // work with one camera.
        this.detectView.setCameraManager(this.cameraManager);
    }

    //展示错误消息
    public void showErrorMessage(String message) {
        LoadingDialogManager.hideLoading();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    //拍照取消
    public void cancel() {
        // The isFinishing guard makes repeated back presses do nothing once closing has begun. In
        // detection mode the result is set to cancelled, but the page closes only if a controller
        // exists and is not running, so a back press during detection leaves it open.
        if (!TakePhotoActivity.this.isFinishing()) {
            setResult(RESULT_CANCELED,
                    new Intent());
            if ("0".equals(this.config.getPhotoType())) {
                //识别进行中时不关闭页面
                if ((this.detectController != null) && !this.detectController.isRunning()) {
                    TakePhotoActivity.this.finish();
                }
            } else {
                //扫描关闭页面
                TakePhotoActivity.this.finish();
            }
        }
    }

    //拍照功能入口 检测类型时启动识别 否则系统拍照
    public void takePhoto() {
        // Detection mode hands control to the controller. Otherwise this activity is passed as the
        // picture callback, so the captured bytes arrive in onPictureTaken.
        if ("0".equals(this.config.getPhotoType())) {
            this.nextButton.setClickable(false);
            this.detectController.start();
        } else {
            this.nextButton.setClickable(false);
            this.cameraManager.takePicture(null, null, this);
        }
    }

    public void pickFromAlbum() {
        // Request code 100 is the one onActivityResult matches to treat the reply as a gallery
        // pick.
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //相册选图返回 复制为本地文件后按原图处理 读不到时由SaveRotateTask提示保存失败
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The picked content Uri is streamed into a fresh local file in 8192-byte chunks until
            // read returns no bytes, and try-with-resources closes both streams. An IOException is
            // only logged, and processImagePath runs either way with whatever was written.
            String filePath = BitmapUtils.createPhotoFilePath(this);
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(filePath)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                ExceptionLogger.logInnerException(e);
            }
            processImagePath(filePath);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //页面加载activity
        setContentView(R.layout.scan_id_card_layout);
        //io view绑定变量和事件
        bindViews();
        //取景状态下屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // When the extra is missing, empty or fails to parse, config keeps the value
        // PhotoTypeConfigurer.applyDefaults(null) gave it at field initialization.
        if (getIntent().hasExtra("takePhotoConfigurationExtra")) {
            String optionStr = getIntent()
                    .getStringExtra("takePhotoConfigurationExtra");
            if (StringUtils.isNotEmpty(optionStr)) {
                try {
                    config = JsonHelper
                            .fromJson(optionStr, PhotoConfig.class);
                } catch (JSONException e) {
                    ExceptionLogger.logJsonParseException(e);

                }

            }
        }

        //根据view初始化相机管理
        initCameraManager();
        //为业务view绑定相机管理 方便后续事件
        attachCameraManager();
        //根据分阶段参数配置页面显示
        updateViews();
        // The controller is built last because it needs cameraManager and detectView to be wired
        // already.
        if ("0".equals(this.config.getPhotoType())) {
            this.detectController = new DetectIdCardController(this, this.cameraManager, this.detectView, new TakePhotoBridge(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown refuses new tasks but still lets an already queued crop or rotate task run.
        executor.shutdown();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key routes to cancel; true is returned for every key, so no key press
            // reaches the default handling.
            case KeyEvent.KEYCODE_BACK:
                cancel();
                break;
        }

        return true;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        //保存byte数组拍照图片
        String file = BitmapUtils.saveBytes(data, this);
        // The camera is passed along so createPhotoRequest can read the picture size that was
        // actually configured.
        processCapturedPhoto(file, camera);
    }
}
