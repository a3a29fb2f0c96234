/*
 * Holds a list of data keys and a list of data values as a plain bean; both lists are stored and
 * returned by reference, with no check that their lengths match.
 */
package me.andpay.ma.fastpay.sdk.h;

import java.util.List;

public class KeyValueData {

  /**
   * 数据键
   */
  private List<String> dataKey;


  /**
   * 数据值
   */
  private List<String> dataVal;

  public List<String> getDataKey() {
    return dataKey;
  }

  public List<String> getDataVal() {
    return dataVal;
  }

  public void setDataKey(List<String> dataKey) {
    this.dataKey = dataKey;
  }

  public void setDataVal(List<String> dataVal) {
    this.dataVal = dataVal;
  }


}
