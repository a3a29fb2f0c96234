/*
 * Wraps a scroll-reporting WebView, a progress bar and a network-error panel in one vertical
 * layout and passes page events back to the host. Page loads flow through PageClient:
 * onPageStarted syncs stored cookies once per host, and onPageFinished records the URL, restores
 * the cached scroll position, injects the JavaScript bridge and reports the title. ChromeClient
 * drives the progress bar, forwards titles and hands file-chooser requests to an optional
 * callback. Scroll offsets go to the shared ScrollPositionCache under the current URL, and a load
 * error swaps the page for the error panel, which reloads when tapped.
 */
package me.andpay.ma.fastpay.sdk.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import me.andpay.ma.fastpay.sdk.R;
import me.andpay.ma.fastpay.sdk.util.CookieUtils;
import me.andpay.ma.fastpay.sdk.util.StringUtils;

public class AndpayWebView extends LinearLayout{

	private TitleReceiver titleReceiver;
	private TextView errorTextOne;
	private TextView errorTextTwo;
	protected View errorLayout;
	private ProgressBar progressBar;
	private ScrollWebView webView;
	private String currentUrl;
	/**
	 * While null or empty, onPageStarted skips cookie syncing.
	 */
	private Set<String> cookieStrings;
	/**
	 * Hosts whose cookies are already synced, created on the first page start; each host is synced
	 * at most once per view.
	 */
	private Set<String> syncedUrls;
	private FileChooserCallback fileChooserCallback;
	public AndpayWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		initViews(context);
	}
	
	private void initViews(Context context) {
		// attachToRoot is true, so the layout is added to this LinearLayout and rootView is this
		// view itself.
		View rootView = LayoutInflater.from(context).inflate(R.layout.web_view, this, true);
		webView = (ScrollWebView)rootView.findViewById(R.id.web_view);
		progressBar = (ProgressBar)rootView.findViewById(R.id.web_view_progress);
		errorLayout = rootView.findViewById(R.id.com_net_error_layout);
		errorTextOne = (TextView)rootView.findViewById(R.id.com_net_error_enum_tv1);
		errorTextTwo = (TextView)rootView.findViewById(R.id.com_net_error_enum_tv2);
		
		
		// Hidden at start; only onReceivedError shows it.
		errorLayout.setVisibility(GONE);
		
		String errorMsgOne = "<B>1.无线网络：</B>打开手机“设置”-“WLAN”，并把“Wi-Fi”开关保持开启状态。"; 
		String errorMsgTwo = "<B>2.打开网络：</B>打开手机“设置”-“移动网络”，并把“移动数据”开关保持开启状态。";
		
		errorTextOne.setText(Html.fromHtml(errorMsgOne));
		errorTextTwo.setText(Html.fromHtml(errorMsgTwo));
		
		// Tapping the error panel brings back the web view and progress bar and reloads the page.
		errorLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				webView.clearView();
				webView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				errorLayout.setVisibility(GONE);
				webView.reload();
			}
		});
		
		configureWebView();
	}
	
	
	private void configureWebView(){
		// Matches the threshold in onProgressChanged, which ignores values of 15 or less, so the
		// bar shows at least 15 until the page reports more.
		progressBar.setProgress(15);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.getSettings().setBuiltInZoomControls(false);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Lets HTTPS pages load some HTTP content under the platform's compatibility rules.
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ChromeClient());
		
		webView.setWebViewScrollListener(new ScrollWebView.ScrollListener(){
			@Override
			public void onScroll(int l, int t) {
				// t is the vertical offset, stored under the URL of the last finished page; before
				// the first finish currentUrl is null and the cache drops the value.
				ScrollPositionCache.getInstance().setScrollY(currentUrl, t);
			}
		});
	}
	
	public void addJsInterface(Object obj, String name){
		webView.addJavascriptInterface(obj, name);
	}
	
	public void loadUrl(String urlString){
		webView.loadUrl(urlString);
	}
	
	public boolean canGoBack(){
		return webView.canGoBack();
	}
	
	public WebSettings getWebSettings(){
		return webView.getSettings();
	}
	
	public interface TitleReceiver{
		public void onTitleReceived(String title);
	}
	
	WebView getWebView(){
		return webView;
	}
	
	public void setTitleReceiverListener(TitleReceiver titleReceiver){
		this.titleReceiver = titleReceiver;
	}
	
	public void setWebviewFileChooserCallback(FileChooserCallback fileChooserCallback){
		this.fileChooserCallback = fileChooserCallback;
	}
	
	class ChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			
			// Below 95 the bar is shown, above 15 its value is set, and from 95 on it is hidden;
			// 50 shows it at 50, 10 shows it without moving it, and 96 hides it.
			if(newProgress < 95){
				progressBar.setVisibility(View.VISIBLE);
			}
			if(newProgress > 15){
				progressBar.setProgress(newProgress);
			}
			if(newProgress >= 95){
				progressBar.setVisibility(View.GONE);
			}
		}
		
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if(titleReceiver != null){
				titleReceiver.onTitleReceived(title);
			}
		}
		
		@Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        	boolean result = false;
        	// With no callback set this returns false, so the chooser request is not taken.
        	if(fileChooserCallback != null){
        		result = fileChooserCallback.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        	}
            return result;
        }
        
        /**
         * The two-argument form forwards with a null capture.
         */
        @SuppressWarnings({ "rawtypes", "unchecked" })
		public void openFileChooser(ValueCallback filePathCallback, String acceptType) {
        	if(fileChooserCallback != null){
        		fileChooserCallback.openFileChooser(filePathCallback, acceptType, null);
        	}
        }
        
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        	if(fileChooserCallback != null){
        		fileChooserCallback.openFileChooser(uploadMsg, acceptType, capture);
        	}
        }
	}
	
	class PageClient extends WebViewClient{
		/**
		 * Set by onPageStarted and cleared by the first matching onPageFinished, so the finish
		 * work runs once per started load.
		 */
		private boolean loading;
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// about:blank finishes are ignored and leave loading set, so the next real page still
			// gets its finish handling.
			if(loading && !"about:blank".equals(url)){
				loading = false;
				currentUrl = url;
				restoreScrollAndInject();
				if(titleReceiver != null){
					titleReceiver.onTitleReceived(view.getTitle());
				}
			}
		}
		
		private void restoreScrollAndInject(){
			// A cached 0 means nothing stored or already at the top, so no scroll is made.
			if(ScrollPositionCache.getInstance().getScrollY(currentUrl) != 0){
				webView.scrollTo(0, ScrollPositionCache.getInstance().getScrollY(currentUrl));
			}
			// The bridge script is injected after every finished load, since each new page starts
			// without it.
			webView.loadUrl("javascript:" + JsBridgeScript.getBridgeScript());
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loading = true;
			// Cookies are synced before the request only for hosts not seen yet; about:blank and
			// URLs without a host are skipped.
			if(!"about:blank".equals(url)){
				String host = CookieUtils.getHost(url);
				if(syncedUrls == null){
					syncedUrls = new HashSet<String>();
				}
				
				if(cookieStrings != null && cookieStrings.size() > 0){
					if(StringUtils.isNotEmpty(host)){
						if(!syncedUrls.contains(host)){
							for(String cookieString: cookieStrings){
								CookieUtils.syncCookie(getContext(), host, cookieString);
							}
							syncedUrls.add(host);
						}
					}
				}
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Hides both the page and the progress bar so only the error panel shows until it is
			// tapped.
			webView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
			
		}
	}
}
