/*
 * Shows the camera preview on a TextureView and ties the camera's lifetime to the surface and to
 * the view's visibility. The view listens to its own surface texture: when the surface first
 * becomes available it opens, configures and starts the camera through the CameraManager, and when
 * the surface is destroyed it stops and closes it. While the surface exists, making the view
 * INVISIBLE releases the camera and making it VISIBLE opens it again, unless the layout attribute
 * turns this off. If opening fails, a dialog says the camera permission is off and finishes the
 * Activity when dismissed.
 */
package me.andpay.ma.fastpay.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import java.io.IOException;

import me.andpay.ma.fastpay.sdk.R;
import me.andpay.ma.fastpay.sdk.camera.CameraManager;
import me.andpay.ma.fastpay.sdk.camera.FinishOnDismissListener;
import me.andpay.ma.fastpay.sdk.log.SdkLog;

public class DefaultTextureView extends TextureView implements
		TextureView.SurfaceTextureListener {
	
	private Context context;
	private CameraManager cameraManager;
	/**
	 * Read from the layout attribute autoReleaseCameraBackground; when false, visibility changes
	 * leave the camera as it is.
	 */
	private boolean autoReleaseCamera = true;  //控制我们程序主动去关闭摄像头
	
	private static final String TAG = "DefaultTextureView";
	/**
	 * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; it keeps the camera
	 * from being opened twice and lets visibility changes act only while a surface exists.
	 */
	private boolean surfaceReady;
	
	public DefaultTextureView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		cameraManager = new CameraManager(context);
		setSurfaceTextureListener(this);
		readAttributes(attributeSet);
	}
	
	/**
	 * Synchronized like initCamera, so an open and a release cannot interleave.
	 */
	private synchronized void releaseCamera() {
		if(cameraManager != null) {
			cameraManager.stopPreview();
			cameraManager.close();
			SdkLog.debug("releaseCamera");
		}
	}
	
	private synchronized void initCamera(SurfaceTexture surface) {
		// Returns early when the camera is already open, so a VISIBLE callback after the surface
		// callback does not reopen it.
		if (surface == null || cameraManager == null || cameraManager.isOpen()) {
			return;
		}
		try {
			cameraManager.openAndConfigure(surface);
			cameraManager.startPreview();
			// Asks for a preview frame only when one of the two preview callbacks is set.
			if (cameraManager.getPreviewCallback() != null
					|| cameraManager.getFallbackPreviewCallback() != null) {
				cameraManager.requestPreviewFrame();
			}
			SdkLog.debug("initCamera");
		} catch (IOException | RuntimeException ioe) {
			showCameraPermissionDialog();
		}
	}
	
	private void readAttributes(AttributeSet attributeSet) {
		TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.defaultTextureView);
		autoReleaseCamera = typedArray.getBoolean(R.styleable.defaultTextureView_autoReleaseCameraBackground, true);
		typedArray.recycle();
	}
	
	private void showCameraPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("提示");
		builder.setMessage("您关闭了应用的相机权限，请在手机设置或安全中心开启授权后重试。");
		// The button and cancel both finish the host, so the view's context must be an Activity
		// for these casts to hold.
		builder.setPositiveButton("确定", new FinishOnDismissListener((Activity) context));
		builder.setOnCancelListener(new FinishOnDismissListener((Activity) context));
		builder.show();
	}
	
	//获取摄像头管理者
	public CameraManager getCameraManager() {
		return cameraManager;
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		SdkLog.debug("onSurfaceTextureAvailable");
		if(!surfaceReady) {
			initCamera(surface);
			surfaceReady = true;
		}
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		SdkLog.debug("onSurfaceTextureDestroyed");
		if(surfaceReady) {
			releaseCamera();
			surfaceReady = false;
		}
		// Returning true lets TextureView release the SurfaceTexture itself.
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
	}
	
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		
		SdkLog.debug("visibility:  " + visibility);
		
		if(visibility == View.VISIBLE) {
			if(surfaceReady && autoReleaseCamera) {
				initCamera(getSurfaceTexture());
			}
		} else if(visibility == View.INVISIBLE) {
			if(surfaceReady && autoReleaseCamera) {
				releaseCamera();
			}
		}
	}
}
