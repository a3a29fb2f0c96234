/*
 * Holds the screen size and the chosen camera preview and picture sizes, and applies them to a
 * Camera. initFromCameraParameters measures the display and picks the sizes, so it must run before
 * setDesiredParameters, which reads cameraResolution and pictureResolution. setDesiredParameters
 * also records cameraId for getDisplayOrientation, turns the flash off, sets focus, sizes and
 * orientation, and then adopts whatever preview size the camera actually accepted. Turning the
 * torch on or off goes through the same flash helper.
 */
package me.andpay.ma.fastpay.sdk.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import me.andpay.ma.fastpay.sdk.log.SdkLog;

public final class CameraConfiguration {

    private final Context context;
    /**
     * Assigned in setDesiredParameters and read by getDisplayOrientation; it is 0 until then.
     */
    private int cameraId;
    //配置屏幕宽高
    private Point screenResolution;
    //配置相机支持最佳预览大小 避免压、缩、拉伸 预览和截取都使用此配置
    //压、缩、拉伸图片后 可能无法识别
    private Point cameraResolution;
    //拍照保存图片大小
    private Point pictureResolution;
    CameraConfiguration(Context context) {
        this.context = context;
    }
    //预览模式设置是否闪光灯
    private void applyTorch(Camera.Parameters parameters,boolean on, boolean safeMode) {
        setTorchOn(parameters, on, safeMode);
    }
    private void setTorchOn(Camera.Parameters parameters, boolean on, boolean safeMode) {
        CameraConfigUtils.setFlashTorch(parameters, on);
    }

    public int getDisplayOrientation() {
        // Back camera with sensor orientation 90 gives 90 at ROTATION_0 and 0 at ROTATION_90.
        // The front camera is mirrored: sensor 270 at ROTATION_0 gives (360 - 270) % 360 = 90.
        Camera.CameraInfo cameraInfo=new Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(this.cameraId, cameraInfo);

        WindowManager wm=(WindowManager)this.context.getSystemService(Context.WINDOW_SERVICE);
        int rotation=wm.getDefaultDisplay().getRotation();
        int degrees=0;
        // A rotation value outside the four cases leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees=0;
                break;
            case Surface.ROTATION_90:
                degrees=90;
                break;
            case Surface.ROTATION_180:
                degrees=180;
                break;
            case Surface.ROTATION_270:
                degrees=270;
        }
        int result;
        // For a back camera the result is (sensor - degrees + 360) % 360; for example, sensor 90
        // at ROTATION_270 gives (90 - 270 + 360) % 360 = 180.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result=(cameraInfo.orientation + degrees) % 360;
            result=(360 - result) % 360;
        } else {
            result=cameraInfo.orientation - degrees + 360;
        }
        result=result % 360;
        return result;
    }

    @SuppressWarnings("deprecation")
    public void initFromCameraParameters(final Camera camera,int cameraId) {
        Camera.Parameters parameters=camera.getParameters();
        WindowManager manager=(WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);

        Display display = manager.getDefaultDisplay();
        Point theScreenResolution=new Point();
        display.getMetrics(new DisplayMetrics());
        display.getSize(theScreenResolution);
        //状态栏的高度  取景屏幕高度要去掉statusBarHeight
        int statusBarHeight = 0;
        // The status bar height is looked up by the system dimen name and stays 0 if the resource
        // is not found.
        int resourceId = this.context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if(resourceId > 0){
            statusBarHeight = this.context.getResources().getDimensionPixelSize(resourceId);
        }
        this.screenResolution=theScreenResolution;
        Point screenResolutionForCamera=new Point();
        screenResolutionForCamera.x=this.screenResolution.x;
        screenResolutionForCamera.y=this.screenResolution.y;
        // The size search uses a landscape copy: a 1080x2340 portrait screen is searched as
        // 2340x1080.
        if (this.screenResolution.x < this.screenResolution.y) {
            screenResolutionForCamera.x=this.screenResolution.y;
            screenResolutionForCamera.y=this.screenResolution.x;
        }
        // The status bar is subtracted only from the stored screenResolution, after the copy, so
        // camera size matching still uses the full display.
        screenResolution.y-=statusBarHeight;
        SdkLog.info("Screen resolution: " + this.screenResolution);
        this.cameraResolution=CameraConfigUtils.findBestPreviewSize(parameters,
                screenResolutionForCamera,cameraId);
        this.pictureResolution=CameraConfigUtils.findBestPictureSize(parameters,
                screenResolutionForCamera,cameraId);
        SdkLog.info("Camera resolution: "+this.cameraResolution);
    }

    @SuppressWarnings("deprecation")
    void setDesiredParameters(Camera camera,int cameraId, boolean safeMode) {
        this.cameraId=cameraId;
        Camera.Parameters parameters=camera.getParameters();
        // Without parameters nothing is configured, and cameraId is still recorded first.
        if (parameters == null) {
            return;
        }
        //预览时关闭闪光灯
        applyTorch(parameters, false, safeMode);
        //设置对焦模式
        CameraConfigUtils.setFocusMode(parameters, true, false,
                safeMode);
        //设置预览大小
        parameters.setPreviewSize(this.cameraResolution.x, this.cameraResolution.y);
        //设置保存文件大小
        parameters.setPictureSize(this.pictureResolution.x, this.pictureResolution.y);
        //设置预览状态摄像头角度
        camera.setDisplayOrientation(getDisplayOrientation());
        camera.setParameters(parameters);
        // The camera may adjust the requested preview size. The stored Point is then updated in
        // place, so anyone holding the object returned by getCameraResolution sees the size the
        // camera really uses.
        Camera.Parameters afterParameters=camera.getParameters();
        Camera.Size afterSize=afterParameters.getPreviewSize();
        if ((afterSize != null) && ((this.cameraResolution.x != afterSize.width)
                || (this.cameraResolution.y != afterSize.height))) {
            SdkLog.warn("Camera said it supported preview size "
                    + this.cameraResolution.x + 'x' + this.cameraResolution.y+
                    ", but after setting it, preview size is " + afterSize.width + 'x' + afterSize.height);
            this.cameraResolution.x=afterSize.width;
            this.cameraResolution.y=afterSize.height;
        }
    }

    void setTorch(Camera camera, boolean newSetting) {
        // Reads fresh parameters, changes only the flash mode and writes them back, so other
        // settings keep their current values.
        Camera.Parameters afterParameters=camera.getParameters();
        setTorchOn(afterParameters, newSetting, false);
        camera.setParameters(afterParameters);
    }

    boolean isTorchOn(Camera camera) {
        // Both "on" and "torch" count as lit; a null camera, null parameters or a null flash mode
        // count as off.
        if ((camera == null) || (camera.getParameters() == null)) {
            return false;
        }
        Camera.Parameters params=camera.getParameters();
        String flashMode=params.getFlashMode();
        if (flashMode == null) {
            return false;
        }
        if (("on".equals(flashMode)) || ("torch".equals(flashMode))) {
            return true;
        }
        return false;
    }

    public Point getCameraResolution() {
        return this.cameraResolution;
    }

    public Point getScreenResolution() {
        return this.screenResolution;
    }
}
