package me.andpay.ma.fastpay.sdk.capture;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.andpay.ma.fastpay.sdk.camera.CameraManager;
import me.andpay.ma.fastpay.sdk.image.PreviewFrameTask;
import me.andpay.ma.fastpay.sdk.view.DetectIDCardView;

public class CameraPreviewHandler implements android.hardware.Camera.PreviewCallback {

    private CameraManager cameraSession;
    private PreviewFrameTask frameProcessor;
    private ExecutorService executor;

    public CameraPreviewHandler(Context context, CameraManager session, ResultSink resultSink, DetectIDCardView detectView) {
        this.cameraSession = session;
        this.frameProcessor = new PreviewFrameTask(context ,session, resultSink, detectView);
        this.executor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onPreviewFrame(byte[] nv21, Camera camera) {
            if (nv21 != null) {
                Point stdPreviewSize = cameraSession.getCameraConfig().getCameraResolution();
                frameProcessor.setFrame(nv21, stdPreviewSize.x, stdPreviewSize.y);
                executor.execute(frameProcessor);
            }
    }

}
