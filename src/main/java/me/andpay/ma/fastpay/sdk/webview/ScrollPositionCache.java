/*
 * Process-wide map from page URL to the last vertical scroll offset, so a page opened again can
 * return to where it was left.
 */
package me.andpay.ma.fastpay.sdk.webview;

import java.util.HashMap;
import java.util.Map;

import me.andpay.ma.fastpay.sdk.util.StringUtils;

public class  ScrollPositionCache {
	
	private static ScrollPositionCache instance;
	private Map<String, Integer> scrollPositions;
	
	private ScrollPositionCache(){
		scrollPositions = new HashMap<>();
	}
	
	public static ScrollPositionCache getInstance(){
		if(instance == null){
			synchronized(ScrollPositionCache.class){
				instance = new ScrollPositionCache();
			}
		}
		return instance;
	}
	
	public int getScrollY(String url){
		// Null or empty URLs and URLs never stored both read as 0.
		if(!StringUtils.isNotEmpty(url)){
			return 0;
		}
		if(scrollPositions.containsKey(url)){
			return scrollPositions.get(url);
		}
		return 0;
	}
	
	public void setScrollY(String url, int positionY){
		if(StringUtils.isEmpty(url)){
			return;
		}
		scrollPositions.put(url, positionY);
	}
}
