/*
 * Takes camera preview frames and hands each non-null one, together with the configured camera
 * resolution, to a single PreviewFrameTask. That task runs on one background worker. It is built
 * once from the context, camera session, result sink and detect view, and it reports its results
 * to the sink.
 */
package me.andpay.ma.fastpay.sdk.capture;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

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
        // One frame at a time, on a worker that ends once idle, so no thread outlives the screen.
        this.executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @Override
    public void onPreviewFrame(byte[] nv21, Camera camera) {
            if (nv21 != null) {
                Point stdPreviewSize = cameraSession.getCameraConfig().getCameraResolution();
                // The same task object is reused for every frame. setFrame overwrites its data
                // before queuing, so a queued run reads whichever frame was set last. The queue is
                // unbounded, so frames that arrive while one is being processed wait in order.
                frameProcessor.setFrame(nv21, stdPreviewSize.x, stdPreviewSize.y);
                executor.execute(frameProcessor);
            }
    }

}
