/*
 * Stores strings in one private shared-preferences file through a single lazily built instance, so
 * only the first caller's context is used. Values are saved with toString and committed
 * synchronously, and a missing key reads back as an empty string.
 */
package me.andpay.ma.fastpay.sdk.cache;

import android.content.Context;
import android.content.SharedPreferences;

import me.andpay.ma.fastpay.sdk.log.SdkLog;

public class CacheStore {
	private static volatile CacheStore cache;
	private SharedPreferences prefs;
	
	private CacheStore(Context context) {
		prefs=context.getSharedPreferences("fpsdk", Context.MODE_PRIVATE);
	}
	
	public static CacheStore getInstance(Context context){
		if(cache==null){
			synchronized(CacheStore.class){
				if(cache==null){
					cache=new CacheStore(context);
				}
			}
		}
		
		return cache;
	}
	
	public String getString(String key){
		SdkLog.info("get cache data:key="+key);
		return prefs.getString(key, "");
	}
	
	/**
	 * A null value is skipped, so the existing entry stays and is not removed.
	 */
	public void putValue(String key, Object value){
		if(value!=null){
			SdkLog.info("cache data:key="+key);
			SharedPreferences.Editor editor=prefs.edit();
			editor.putString(key, value.toString());
			editor.commit();
		}
	}
}
