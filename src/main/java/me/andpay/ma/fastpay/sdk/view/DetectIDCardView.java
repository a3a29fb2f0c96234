/*
 * Draws the ID-card scanning overlay on top of the camera preview: a dimmed mask outside the
 * framing rectangle given by the CameraManager, a card icon inside it, and a border around the
 * frame. setCameraManager has to be called before the first draw, because onDraw reads the framing
 * rectangle from the manager, and the same call pushes the landscape flag and the padding from the
 * layout attributes into it. Each setter changes what is drawn and posts an invalidate so the
 * change shows on the next frame. Until the manager yields a framing rectangle, nothing is drawn.
 */
package me.andpay.ma.fastpay.sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import me.andpay.ma.fastpay.sdk.R;
import me.andpay.ma.fastpay.sdk.camera.CameraManager;
import me.andpay.ma.fastpay.sdk.util.DensityUtil2;

public class DetectIDCardView extends View {

	/**
	 * Shared by the mask fill and the frame border; onDraw sets its color and style again on each
	 * pass.
	 */
	private Paint maskPaint;
	private Context context;
	private CameraManager cameraManager;
	private boolean landscape;
	private float paddingWidth;
	/**
	 * When false, only the mask and the frame border are drawn.
	 */
	private boolean rectCoverAvailable = true;
	private boolean detectionEnabled;
	/**
	 * In landscape mode, chooses the card icon with a watermark over the plain landscape icon.
	 */
	private boolean realNameWaterMark = false;

	public DetectIDCardView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.context = context;
		readAttributes(attributeSet);
		maskPaint = new Paint();
		maskPaint.setColor(context.getResources().getColor(R.color.common_line));
	}
	
	//身份证图标居中显示，并在右下角绘制水印
	private void drawIdCardIcon(Canvas canvas, Rect rect) {
		// Scales the icon to 30% of the frame height, keeping its aspect ratio, centers it
		// horizontally and puts its top at 35% of the height; a 400 px high frame gives a 120 px
		// icon starting 140 px below the top and ending at 65%.
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.com_id_icon);
		float iconHeightPer = 0.7F;
		int scaleHeight = (int) (rect.height() - (rect.height() * iconHeightPer));
		int scaleWidth = (scaleHeight * bitmap.getWidth()) / bitmap.getHeight();
		int xLine = rect.left + (rect.width() - scaleWidth)/2;
		int yLine = (int) (rect.top + rect.height()*0.35F);
		Rect scaleRect = new Rect(xLine, yLine, xLine+scaleWidth, yLine+scaleHeight);
		canvas.drawBitmap(bitmap, null, scaleRect, paint);		
		drawWatermark(canvas, rect);
	}
	
	//方形
	private void drawWatermark(Canvas canvas, Rect rect) {
		// Draws a square whose side is 40% of the frame height, inset 15 dp from the frame's right
		// and bottom edges; a 400 px high frame gives a 160 px square.
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.com_watermarke_icon);
		float heightPer = 0.6F;
		int scaleHeight = (int) (rect.height() - (rect.height() * heightPer));
		int xLine = rect.right - scaleHeight - DensityUtil2.dip2px(context, 15.0F);
		int yLine = rect.bottom - scaleHeight - DensityUtil2.dip2px(context, 15.0F);
		Rect scaleRect = new Rect(xLine, yLine, xLine+scaleHeight, yLine+scaleHeight);
		canvas.drawBitmap(bitmap, null, scaleRect, paint);		
	}
	
	//以高为标准 -- 矫形
	private void drawLandscapeIcon(Canvas canvas, Rect rect) {
		// Leaves 30% of the height free above and below, so the icon fills the middle 40%; width
		// follows the bitmap's aspect ratio and the icon is centered horizontally. For a 400 px
		// frame the icon is 400 - 240 = 160 px high with its top 120 px below the frame's top.
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.com_id_icon_landscape);
		float iconHeightPer = 0.3F; //显示在高的30%的位置，然后居中显示
		int scaleHeight = (int) (rect.height() - ((rect.height() * iconHeightPer) * 2)); //上下各(iconHeightPer），故*2
		int scaleWidth = (scaleHeight * bitmap.getWidth()) / bitmap.getHeight();
		int xLine = rect.left + (rect.width() - scaleWidth)/2;
		int yLine = (int) (rect.top + rect.height()*iconHeightPer);
		Rect scaleRect = new Rect(xLine, yLine, xLine+scaleWidth, yLine+scaleHeight);
		canvas.drawBitmap(bitmap, null, scaleRect, paint);	
	}
	
	private void readAttributes(AttributeSet attributeSet) {
		TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.DetectIDCardView);
		// The card frame is landscape (the crop in SaveCropTask needs it); R.java's attr ids are not in
		// this build's resource table, so the layout cannot set it and the default carries it.
		landscape = typedArray.getBoolean(R.styleable.DetectIDCardView_landscape, true);
		// Frame margin, 16 by default, handed to the CameraManager in setCameraManager.
		paddingWidth = typedArray.getFloat(R.styleable.DetectIDCardView_paddingWidth, 16);
		typedArray.recycle();
	}
	
	public void setDetectionEnabled(boolean detectionEnabled) {
		this.detectionEnabled = detectionEnabled;
		postInvalidate();
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = cameraManager.getFramingRect();
		// With no framing rectangle yet, not even the mask is drawn.
		if (frame == null) {
			return;
		}
		//得到画布宽和高
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		
		//W1.设置四周阴影颜色
		maskPaint.setColor(context.getResources().getColor(R.color.common_mask_color));
		maskPaint.setStyle(Paint.Style.FILL);
		// Four rectangles cover everything outside the frame: full-width bands above and below it,
		// and side strips only between its top and bottom, so no area is painted twice.
		canvas.drawRect(0, 0, width, frame.top, maskPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
		canvas.drawRect(0, frame.bottom, width, height, maskPaint);
		
		//W2.画取景框内的身份证cover
		if(rectCoverAvailable) {
			if(landscape) {
				//矫形
				if(realNameWaterMark) {
					drawIdCardIcon(canvas, frame);
				} else {
					drawLandscapeIcon(canvas, frame);
				}
			} else {
				//原图
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL);			
				
				// Portrait mode draws the icon at a fixed 278 x 594 px, centered in the frame and
				// not scaled to the frame's size.
				int iconWidth = 278;
				int iconHeight = 594;		
				int xLine = frame.left + (frame.width()/2) - (iconWidth/2);
				int yLine = frame.top + (frame.height()/2) - (iconHeight/2);
				Rect r = new Rect(xLine, yLine, xLine+iconWidth, yLine+iconHeight);
				
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.com_idcard_icon);
				canvas.drawBitmap(bitmap, null, r, paint);		
			}			
		}

		//W3.画取景框
		maskPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(frame, maskPaint);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
		// Relies on readAttributes having run in the constructor, so landscape and paddingWidth
		// already hold the layout values.
		this.cameraManager.setUseCustomFrame(landscape);
		this.cameraManager.setFrameMargin(paddingWidth);
		postInvalidate();
	}
	
	public void setRealNameWaterMark(boolean realNameWaterMark) {
		this.realNameWaterMark = realNameWaterMark;
		postInvalidate();
	}
	
	public void setRectCoverAvailable(boolean rectCoverAvailable) {
		this.rectCoverAvailable = rectCoverAvailable;
		postInvalidate();
	}
}
