/*
 * Connects a CameraPreviewHandler to a CameraManager so that preview frames reach it. start
 * registers the handler as the preferred one-shot callback and asks for a single frame.
 * CameraManager acts on that request only when the camera is open and previewing, so startPreview
 * must have run first.
 */
package me.andpay.ma.fastpay.sdk.manager;

import android.content.Context;

import me.andpay.ma.fastpay.sdk.camera.CameraManager;
import me.andpay.ma.fastpay.sdk.capture.CameraPreviewHandler;
import me.andpay.ma.fastpay.sdk.capture.ResultSink;
import me.andpay.ma.fastpay.sdk.view.DetectIDCardView;

public class DetectIdCardController {
	private CameraManager cameraManager;
	private CameraPreviewHandler detector;
	private boolean running = false;

	public DetectIdCardController(Context context, CameraManager cameraManager, DetectIDCardView detectIdCardView, ResultSink resultSink) {
		this.cameraManager = cameraManager;
		detector = new CameraPreviewHandler(context, cameraManager, resultSink, detectIdCardView);
	}

	public boolean isRunning() {
		return running;
	}

	public void start(){
		// This has to come before the request, because the request chooses its callback at the
		// moment it is made.
		cameraManager.setPreviewCallback(detector);
		cameraManager.requestPreviewFrame();
	}

}
