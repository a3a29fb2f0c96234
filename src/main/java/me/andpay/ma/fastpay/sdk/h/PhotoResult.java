/*
 * Carries the outcome of a photo capture: paths of the original and processed image files, the
 * image width and height, and the framing rectangle as an Android Rect.
 */
package me.andpay.ma.fastpay.sdk.h;

import android.graphics.Rect;

public class PhotoResult {

  //原始图片文件
  private String originFile;

  //处理后的图片文件
  private String handledPath;

  //图片宽
  private int photoWidth;

  //图片高
  private int photoHeight;

  //照片范围框
  private Rect framRect;

  /**
   * Leaves both paths and the rect null and both sizes zero; callers fill each field through its
   * setter.
   */
  public PhotoResult() {

  }

  public Rect getFramRect() {
    return framRect;
  }

  public String getHandledPath() {
    return handledPath;
  }


  public String getOriginFile() {
    return originFile;
  }

  public int getPhotoHeight() {
    return photoHeight;
  }

  public int getPhotoWidth() {
    return photoWidth;
  }

  /**
   * The Rect is kept by reference, so later changes the caller makes to it also show here.
   */
  public void setFramRect(Rect framRect) {
    this.framRect = framRect;
  }

  public void setHandledPath(String handledPath) {
    this.handledPath = handledPath;
  }

  public void setOriginFile(String originFile) {
    this.originFile = originFile;
  }

  public void setPhotoHeight(int photoHeight) {
    this.photoHeight = photoHeight;
  }

  public void setPhotoWidth(int photoWidth) {
    this.photoWidth = photoWidth;
  }
}
