/*
 * Loads a captured photo from its origin file, can crop the framing region out of it, then saves
 * the result and reports it to the TakePhotoView. On success the record gets the new path and
 * showResult is called. The origin file is then deleted when the new path differs from it. A
 * missing record, path or file, or any exception, ends in the same failure message.
 */
package me.andpay.ma.fastpay.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;

import java.io.File;

import me.andpay.ma.fastpay.sdk.capture.TakePhotoView;
import me.andpay.ma.fastpay.sdk.h.PhotoResult;
import me.andpay.ma.fastpay.sdk.util.BitmapUtils;
import me.andpay.ma.fastpay.sdk.util.DensityUtil2;
import me.andpay.ma.fastpay.sdk.util.StringUtils;

public class SaveCropTask implements Runnable {

	private Context context;

	private PhotoResult captureRecord;

	private TakePhotoView callback;

	private boolean needCrop;

	public SaveCropTask(Context context, TakePhotoView callback, PhotoResult captureRecord, boolean needCrop) {
		this.context = context;
		this.callback = callback;
		this.captureRecord = captureRecord;
		this.needCrop = needCrop;
	}

	@Override
	public void run() {
		if (captureRecord != null && !StringUtils.isEmpty(captureRecord.getOriginFile())) {
			File originFile = new File(captureRecord.getOriginFile());
			if (originFile.exists()) {
				try {
					Bitmap orgBitmap = BitmapUtils.decodeSampledBitmap(context,captureRecord.getOriginFile());
					if("Nexus 5X".equals(Build.MODEL)){
						orgBitmap = BitmapUtils.rotateBitmap(180, orgBitmap);
					}

					Bitmap toSaveBitmap;
					if (needCrop) {
						// 照片裁剪

						Rect rect = captureRecord.getFramRect();

						int canvaswidth = DensityUtil2.getScreenWidth(context);
						int canvasHeight = DensityUtil2.getScreenHeight(context);

						// The crop works in bitmap axes turned against the screen: crop height is
						// the bitmap height less 10 pixels on each side, and the x offset scales
						// rect.top by bitmapHeight/screenWidth. Example with a 1920x1080 bitmap, a
						// 1080x1920 screen and rect (left 60, top 600, 960 wide, 600 high):
						// imageWidth 1060, imageHeight 662+62=724, offsetHeight 600-31=569.
						int imageWidth = orgBitmap.getHeight();
						imageWidth -= 20;
						int imageHeight = imageWidth * rect.height() / rect.width();

						imageHeight += 2 * (rect.left - 10) * rect.height() / rect.width();

						int imageOffsetHeight = orgBitmap.getHeight() * canvasHeight / canvaswidth;

						int offsetHeight = imageOffsetHeight * rect.top / canvasHeight;

						offsetHeight -= (rect.left - 10)  * rect.height() / rect.width();

						Matrix matrix = new Matrix();
						matrix.postRotate(90);

						// The region is turned 90 degrees, so the saved image is imageWidth wide
						// and imageHeight tall; a region reaching past the bitmap makes
						// createBitmap throw into the catch below.
						toSaveBitmap = Bitmap.createBitmap(orgBitmap,
								offsetHeight, 10, imageHeight, imageWidth, matrix, true);

					} else {
						toSaveBitmap = orgBitmap;
					}
					String handlePath = BitmapUtils.saveBitmap(toSaveBitmap, context);
					captureRecord.setHandledPath(handlePath);
					callback.showResult(captureRecord);
					if (captureRecord != null && StringUtils.isNotEmpty(captureRecord.getOriginFile())
							&& StringUtils.isNotEmpty(captureRecord.getHandledPath())
							&& !captureRecord.getOriginFile().equals(captureRecord.getHandledPath())) {
						if(new File(captureRecord.getOriginFile()).exists()){
							new File(captureRecord.getOriginFile()).delete();
						}
					}
				} catch (Exception e) {
					callback.showMessage("保存照片失败");
				}
			} else {
				callback.showMessage("保存照片失败");
			}
		} else {
			callback.showMessage("保存照片失败");
		}
	}

}
