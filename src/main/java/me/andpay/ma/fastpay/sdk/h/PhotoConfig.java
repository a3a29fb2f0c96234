/*
 * Plain settings bean for a photo capture screen: tip and alert text, a photo category, and three
 * flags for showing error samples, a framing rectangle and album access.
 */
package me.andpay.ma.fastpay.sdk.h;

/**
 * The boolean flags start as false, so a new config allows no album, shows no error samples and
 * draws no rectangle until a setter changes them.
 */
public class PhotoConfig {

  //提示的展示文字
  private String tipText;

  //照片分类
  private String photoType;

  //是否展示错误样例
  private boolean showErrorSamples;

  //提醒文字
  private String alertText;

  //是否展示矩形框架
  private boolean showRect;

  //是否能够打开相册
  private boolean album;

  public String getAlertText() {
    return alertText;
  }

  public String getPhotoType() {
    return photoType;
  }

  public String getTipText() {
    return tipText;
  }

  public boolean isAlbum() {
    return album;
  }

  public boolean isShowErrorSamples() {
    return showErrorSamples;
  }

  public boolean isShowRect() {
    return showRect;
  }

  public void setAlbum(boolean album) {
    this.album = album;
  }

  public void setAlertText(String alertText) {
    this.alertText = alertText;
  }

  public void setPhotoType(String photoType) {
    this.photoType = photoType;
  }

  public void setShowErrorSamples(boolean showErrorSamples) {
    this.showErrorSamples = showErrorSamples;
  }

  public void setShowRect(boolean showRect) {
    this.showRect = showRect;
  }

  public void setTipText(String tipText) {
    this.tipText = tipText;
  }
}
