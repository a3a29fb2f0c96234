package me.andpay.ma.fastpay.sdk.constants;

/**
 * Holds one shared key string in a public, non-final static field.
 */
public class IntentKeys {

	public static String takePhotoResultKey = "takePhotoResult";
	
}
