/*
 * Decodes a sampled bitmap from the record's origin file, turns it and saves it as a new file
 * whose path is stored on the record before the callback runs. The origin file is then deleted,
 * but only when the new path is non-empty and differs from it.
 */
package me.andpay.ma.fastpay.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

import me.andpay.ma.fastpay.sdk.capture.TakePhotoView;
import me.andpay.ma.fastpay.sdk.h.PhotoResult;
import me.andpay.ma.fastpay.sdk.util.BitmapUtils;
import me.andpay.ma.fastpay.sdk.util.StringUtils;

/**
 * Saves the origin photo turned 90 degrees. The result goes to showRotateResult, and failures go
 * to showStatus.
 */
public class SaveRotateTask implements Runnable {

	private Context context;

	private PhotoResult captureRecord;

	private TakePhotoView callback;
	
	public SaveRotateTask(Context context,TakePhotoView callback,PhotoResult captureRecord){
		this.context = context;
		this.callback = callback;
		this.captureRecord = captureRecord;
	}

	@Override
	public void run() {
		if (captureRecord != null && !StringUtils.isEmpty(captureRecord.getOriginFile())) {
			File originFile = new File(captureRecord.getOriginFile());
			if (originFile.exists()) {
				// The try also covers showRotateResult, so an exception thrown by the callback
				// itself leads to showStatus with the failure message.
				try {					
					Bitmap orgBitmap = BitmapUtils.decodeSampledBitmap(context,captureRecord.getOriginFile());
					Bitmap toSaveBitmap = BitmapUtils.rotateBitmap(90, orgBitmap);
					String handlePath = BitmapUtils.saveBitmap(toSaveBitmap, context);
					captureRecord.setHandledPath(handlePath);
					callback.showRotateResult(captureRecord);
					if (captureRecord != null && StringUtils.isNotEmpty(captureRecord.getOriginFile())
							&& StringUtils.isNotEmpty(captureRecord.getHandledPath())
							&& !captureRecord.getOriginFile().equals(captureRecord.getHandledPath())) {
						if(new File(captureRecord.getOriginFile()).exists()){
							new File(captureRecord.getOriginFile()).delete();
						}
					}
				} catch (Exception e) {
					callback.showStatus("保存照片失败");
				}
			} else {
				// A record whose origin file no longer exists reports the same failure as a null
				// record or an empty path.
				callback.showStatus("保存照片失败");
			}
		} else {
			callback.showStatus("保存照片失败");
		}
	}

}
