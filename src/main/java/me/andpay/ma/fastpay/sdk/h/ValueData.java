/*
 * Adds to BaseData a single list of string values, which is stored and returned by reference.
 */
package me.andpay.ma.fastpay.sdk.h;

import java.util.List;

public class ValueData extends BaseData {

  /**
   * 数据值
   */
  private List<String> dataVal;

  public List<String> getDataVal() {
    return dataVal;
  }

  public void setDataVal(List<String> dataVal) {
    this.dataVal = dataVal;
  }
}
