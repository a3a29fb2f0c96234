/*
 * Base for results passed back to JavaScript: a success flag that defaults to false and a message
 * that defaults to null, each with plain accessors.
 */
package me.andpay.ma.fastpay.sdk.h;

/**
 * 回传给JavaScript的结果基类
 */
public class BaseData {

  /**
   * 是否成功
   */
  private boolean result;

  /**
   * 提示信息
   */
  private String message;

  public String getMessage() {
    return message;
  }

  public boolean isResult() {
    return result;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setResult(boolean result) {
    this.result = result;
  }
}
