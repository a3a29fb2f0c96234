/*
 * WebView that reports each scroll change to one listener, passing the new horizontal and vertical
 * offsets after the superclass has handled the change.
 */
package me.andpay.ma.fastpay.sdk.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ScrollWebView extends WebView{

	private ScrollListener scrollListener;
	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollListener != null){
			scrollListener.onScroll(l, t);
		}
	}
	
	interface ScrollListener{
		void onScroll(int l, int t);
	}
	
	/**
	 * A new listener replaces the old one; null stops reporting.
	 */
	public void setWebViewScrollListener(ScrollListener scrollListener){
		this.scrollListener = scrollListener;
	}
}
