// Stand-in for the Payeco (易联支付) payment plugin's entry point, which cannot be had here.
// No payment is made: every call answers at once as unpaid, with a failing respCode.
package com.payeco.android.plugin;

import android.app.Activity;

import java.util.Map;

public class PayecoPluginPayIn {

    public static void doPay(Activity activity, Map<String, Object> params, PayecoPluginPayCallBack callBack) {
        callBack.callBack("{\"respCode\":\"9999\",\"respDesc\":\"支付插件不可用，未支付\"}", null, null);
    }
}
