// Stand-in for the Payeco (易联支付) payment plugin's callback interface, which cannot be had here.
package com.payeco.android.plugin;

public interface PayecoPluginPayCallBack {

    void callBack(String resultStr, String RSA, String errorStr);
}
