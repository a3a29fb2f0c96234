/*
 * Turns one camera preview frame into a saved image and hands its file path back on the UI thread.
 * The caller stores the frame with setFrame and then runs the task. run encodes the framing region
 * of the YUV frame as JPEG and saves it through BitmapUtils. It then posts a step to the detect
 * view that stops the preview, drops the preview callback, re-enables detection and passes the
 * path to the ResultSink.
 */
package me.andpay.ma.fastpay.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;

import java.io.ByteArrayOutputStream;

import me.andpay.ma.fastpay.sdk.capture.ResultSink;
import me.andpay.ma.fastpay.sdk.camera.CameraManager;
import me.andpay.ma.fastpay.sdk.util.BitmapUtils;
import me.andpay.ma.fastpay.sdk.view.DetectIDCardView;

public class PreviewFrameTask implements Runnable {

	private final String tag = getClass().getSimpleName();

	private Context context;

	private CameraManager cameraHolder;

	private ResultSink callback;

	private DetectIDCardView detectView;

	private byte[] frameData;

	private int frameWidth;

	private int frameHeight;

	public PreviewFrameTask(Context context, CameraManager cameraHolder,
			ResultSink callback, DetectIDCardView detectView) {
		super();
		this.context = context;
		this.cameraHolder = cameraHolder;
		this.callback = callback;
		this.detectView = detectView;
	}

	/**
	 * Must be called before run, which reads frameData without a null check; width and height must
	 * match the frame's pixel size for the YuvImage.
	 */
	public void setFrame(byte[] frameData, int frameWidth, int frameHeight) {
		this.frameData = frameData;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}

	@Override
	public void run() {
		// A one-byte frame ends the task with no save and no callback.
		if (frameData.length == 1) {
			return;
		}
		Rect frameRect = this.cameraHolder.getFramingRect();
		// The framing rect is transposed: framing (left 10, top 100, right 300, bottom 500) gives
		// the encoded region (left 100, top 10, right 500, bottom 300).
		Rect previewRect = new Rect(frameRect.top, frameRect.left,
				frameRect.bottom, frameRect.right);

		int imageFormat = cameraHolder.getCamera().getParameters()
				.getPreviewFormat();

		YuvImage yuvimage = new YuvImage(frameData, imageFormat, frameWidth,
				frameHeight, null);

		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		// Quality 100; only the previewRect region is encoded.
		yuvimage.compressToJpeg(previewRect, 100, stream);

		final String path;
			// On this model the JPEG is decoded and turned 180 degrees before saving; on others
			// the JPEG bytes are saved unchanged.
			if("Nexus 5X".equals(Build.MODEL)){
				byte[] data = stream.toByteArray();
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				Bitmap rotatedBitmap = BitmapUtils.rotateBitmap(180, bitmap);
				path = BitmapUtils.saveBitmap(rotatedBitmap, context);
			}else{
				path = BitmapUtils.saveBytes(stream.toByteArray(), context);
		}

		this.detectView.post(new Runnable() {
			@Override
			public void run() {
				cameraHolder.stopPreview();
				cameraHolder.setPreviewCallback(null);
				detectView.setDetectionEnabled(true);
				callback.sendResult(path);
			}
		});
	}
}
