/*
 * Hosts one WebView that loads the url extra with JavaScript and DOM storage enabled, and keeps
 * navigation inside the view. Back, from the header button or the system key, first steps through
 * the WebView history and leaves only when that history is empty. The WebView is destroyed
 * together with the activity.
 */
package com.vellatra.mj.majia3.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.vellatra.mj.majia3.R;

/**
 * In-app web page for the "url" extra; the header shows the page title. Opened from a push
 * ("notification" true), back returns to the main screen.
 */
public class WebActivity extends AppCompatActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        final TextView tvTitle = (TextView) findViewById(R.id.tvHeader_Title);
        webView = (WebView) findViewById(R.id.wvWeb);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient makes the WebView load followed links itself instead of handing
        // them to an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                tvTitle.setText(title);
            }
        });
        findViewById(R.id.ivHeader_Back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header button shares the system back key's path, so both follow page history
                // first.
                onBackPressed();
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        if (getIntent().getBooleanExtra("notification", false)) {
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources; webView must not be used after this call.
        webView.destroy();
        super.onDestroy();
    }
}
