/*
 * Callback that receives each FastPayEvent; register one through
 * FastPaySdkManager.registerFastPayEventListener.
 */
package me.andpay.ma.fastpay.sdk;

public interface FastPayEventListener {
	
	public void onFastPayEvent(FastPayEvent event);
}
