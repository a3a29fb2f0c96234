/*
 * Adds a Base64 image string to the success flag and message it inherits.
 */
package me.andpay.ma.fastpay.sdk.h;

/**
 * 拍照结果（或权限失败信息）
 */
public class ErrorResponse extends BaseData {

  /**
   * 图片Base64
   */
  private String imgBase64;

  public String getImgBase64() {
    return imgBase64;
  }

  public void setImgBase64(String imgBase64) {
    this.imgBase64 = imgBase64;
  }
}
