/*
 * Holds a single switch, the debug flag, which stays false until setDebug is called.
 */
package me.andpay.ma.fastpay.sdk;

/**
 * sdk配置，传给FastPaySdkManager.init
 */
public class FastPaySdkConfig {

	//是否输出sdk日志
	private boolean debug;

	public boolean isDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}
}
