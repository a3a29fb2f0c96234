/*
 * Keeps one shared, non-cancelable loading dialog in a static field; calling showLoading while it
 * is visible only changes its message, otherwise a new dialog is built and shown.
 */
package me.andpay.ma.fastpay.sdk.util;

import android.content.Context;

import me.andpay.ma.fastpay.sdk.view.LoadingDialog;

public class LoadingDialogManager {

	public static LoadingDialog loadingDialog;

	public synchronized static void showLoading(Context context, String message){
		if(loadingDialog != null && loadingDialog.isShowing()){
			//更新进度提示内容
			loadingDialog.setMessage(message);
		}else{
			dismissLoading();
			loadingDialog = new LoadingDialog(context, message);
			loadingDialog.setCancelable(false);
			loadingDialog.show();
		}
	}

	public synchronized static void hideLoading() {
		dismissLoading();
	}

	/**
	 * A dialog that exists but is not showing stays in the field until the next showLoading
	 * replaces it.
	 */
	private static void dismissLoading(){
		if (loadingDialog != null) {
			if (!loadingDialog.isShowing()) {
				return;
			}
			loadingDialog.cancel();
			loadingDialog = null;
		}
	}
}
