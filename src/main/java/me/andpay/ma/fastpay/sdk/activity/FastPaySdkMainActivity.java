/*
 * Hosts a web view that loads an entry page and serves as its native side. The entry URL is built
 * from a base chosen by intent extras or a system property, followed by query parameters for
 * device data, client time, cached token, extra data and device id. When the page asks to pick a
 * file, the activity stores the page's callback, asks for camera permissions, opens the camera,
 * and returns the photo's URI to that callback. Results under request code 1233 are sent back to
 * the page through the JS bridge, and the back key is routed to the page first.
 */
package me.andpay.ma.fastpay.sdk.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import me.andpay.ma.fastpay.sdk.R;
import me.andpay.ma.fastpay.sdk.cache.CacheStore;
import me.andpay.ma.fastpay.sdk.constants.IntentKeys;
import me.andpay.ma.fastpay.sdk.exception.ExceptionLogger;
import me.andpay.ma.fastpay.sdk.h.DeviceInfo2;
import me.andpay.ma.fastpay.sdk.h.ErrorResponse;
import me.andpay.ma.fastpay.sdk.i.PermissionFinishListener;
import me.andpay.ma.fastpay.sdk.i.PermissionRequester;
import me.andpay.ma.fastpay.sdk.i.RationaleDialog;
import me.andpay.ma.fastpay.sdk.util.BitmapUtils;
import me.andpay.ma.fastpay.sdk.util.DeviceInfoBuilder;
import me.andpay.ma.fastpay.sdk.util.DeviceInfoCollector;
import me.andpay.ma.fastpay.sdk.util.JsonHelper;
import me.andpay.ma.fastpay.sdk.util.PhotoStorage;
import me.andpay.ma.fastpay.sdk.util.StringUtils;
import me.andpay.ma.fastpay.sdk.manager.FastPayInnerManager;
import me.andpay.ma.fastpay.sdk.webview.AndpayWebView;
import me.andpay.ma.fastpay.sdk.webview.FileChooserCallback;
import me.andpay.ma.fastpay.sdk.webview.JsBridge;

public class FastPaySdkMainActivity extends Activity {
	
    /**
     * Callback from the older single-URI chooser path. It is set in openFileChooser and cleared
     * after each delivery.
     */
    private ValueCallback<Uri> fileChooserCallback;

    /**
     * Callback from onShowFileChooser. It takes an array, which is empty when nothing was
     * captured.
     */
    private ValueCallback<Uri[]> filePathCallbacks;
	
	private AndpayWebView webView;

    /**
     * Set in launchCamera and read back in onActivityResult to build the file URI. It lives only
     * in this field, so both steps must happen on the same activity instance.
     */
    private String capturedImagePath;

    /**
     * Created in loadEntryPage. It replies to the page when a request-code-1233 result arrives.
     */
    private JsBridge jsBridge;

    /**
     * Builds the URL in a fixed order: first the base, then an optional scheme and authority
     * override, then query parameters. The first parameter starts with "?", so the base must carry
     * no query of its own. Also installs the chooser callback and JS bridge before loading.
     */
    private void loadEntryPage(){
    	DeviceInfo2 deviceInfo = DeviceInfoBuilder.buildDeviceInfo(this);
 
    	Map<String, String> tattoo = DeviceInfoCollector.collectDeviceInfo(this);
    	
    	
        // The time is formatted in the device's default time zone, for example 2-digit month and
        // 24-hour clock.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());
        String datetime = formatter.format(curDate);

        StringBuilder sb;
        String json = JsonHelper.toJson(deviceInfo);
        sb = new StringBuilder("https://api.payment-service.example/fps/entry");

        // Only "local" and "stage1" change the base. Any other value, or no extra, keeps the
        // default.
        if(getIntent().hasExtra("env")){
            if("local".equals(getIntent().getStringExtra("env"))){
                sb = new StringBuilder("http://203.0.113.10:9233/fps/entry");
            }else if("stage1".equals(getIntent().getStringExtra("env"))){
                sb = new StringBuilder("https://ts.payment-service.example/fps/entry");
            }
        }
        // 服务器设置majia3.server：替换scheme/host/port，保留路径
        String server = System.getProperty("majia3.server");
        if (StringUtils.isNotEmpty(server)) {
            Uri base = Uri.parse(server);
            // Only the path is taken from the current base. Any query or fragment in the property
            // is dropped.
            sb = new StringBuilder(base.getScheme() + "://" + base.getEncodedAuthority() + Uri.parse(sb.toString()).getEncodedPath());
        }

        sb.append("?sdkVersion=").append("1.0");


        sb.append("&authClientTime=").append(datetime);

        sb.append("&fingerprintData=");
        // Java always supports UTF-8, so the catch does not fire in practice. If it did, the
        // parameter would be left with an empty value.
        try {
                sb.append(URLEncoder.encode(json, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
                ExceptionLogger.logInnerException(e);
        }

        sb.append("&tattoo=");
        try {
                sb.append(URLEncoder.encode(JsonHelper.toJson(tattoo), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
                ExceptionLogger.logInnerException(e);
        }

        // The token is stored per mobile number under the key prefix fpsAuthToken_. It is appended
        // as stored, and only when non-empty.
        if(getIntent().hasExtra("mobileNo")){
            String token = CacheStore.getInstance(this).getString("fpsAuthToken_" + getIntent().getStringExtra("mobileNo"));
            if(token.length() > 0){
                sb.append("&token=").append(token);
            }
        }
        
        if (getIntent().hasExtra("extraData")) {
        	 try {
                 sb.append("&extraData=");
                 sb.append(URLEncoder.encode(getIntent().getStringExtra("extraData"), "UTF-8"));
	        } catch(UnsupportedEncodingException e) {
	                ExceptionLogger.logInnerException(e);
	        }
        }
        
        // 透传deviceId
		String deviceId = CacheStore.getInstance(this).getString(
				"fpsDeviceId");
        // The device id is appended as stored, and is skipped when empty.
        if (StringUtils.isNotEmpty(deviceId)) {
        	sb.append("&deviceId=").append(deviceId);
        }
        
        // Neither chooser path answers at once. Each stores its callback and starts the permission
        // flow, and the answer comes later through deliverCaptureResult.
        webView.setWebviewFileChooserCallback(new FileChooserCallback() {

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMessage, String acceptType, String capture) {
                fileChooserCallback = uploadMessage;
                requestCameraPermission();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                filePathCallbacks = filePathCallback;
                requestCameraPermission();
                // Returning true tells WebView this activity will call filePathCallback itself.
                return true;
            }
        });
        jsBridge = new JsBridge(this, webView);
        // Registered before loadUrl so the page can reach it under the name AndroidInvoker from
        // its first load.
        webView.addJsInterface(jsBridge, "AndroidInvoker");

        webView.loadUrl(sb.toString());
    }
    
    /**
     * A null result, from a cancel or a denial, gives the array callback an empty array and the
     * single callback null. Otherwise each receives the one URI. Both fields are cleared
     * afterwards, so a later capture cannot answer a request that was already answered.
     */
    private void deliverCaptureResult(Uri result) {
        if(filePathCallbacks != null){
            Uri[] results = new Uri[0];
            if(result != null){
                results = new Uri[]{result};
            }   
            filePathCallbacks.onReceiveValue(results);
        }
        if(fileChooserCallback != null) {
            fileChooserCallback.onReceiveValue(result);
        }
        fileChooserCallback = null;
        filePathCallbacks = null;
    }

    /**
     * When the permissions are granted, the camera opens. When they are denied, a dialog shows the
     * message and null is delivered, so the page's chooser does not wait forever.
     */
    private void requestCameraPermission() {
        new PermissionRequester(this)
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setCallbacks(new PermissionFinishListener() {
                    @Override
                    public void onFinish() {
                        launchCamera();
                    }
                }, new RationaleDialog() {
                    @Override
                    public void showDenied(String msg) {
                        new AlertDialog.Builder(FastPaySdkMainActivity.this)
                                .setTitle("温馨提示")
                                .setMessage(msg)
                                .show();
                        deliverCaptureResult(null);
                    }
                })
                .start();
    }

    private void launchCamera(){
        // The file name is the current milliseconds plus the image suffix, inside the photo
        // directory.
        capturedImagePath = PhotoStorage.getPhotoDirectory(this) + File.separator + System.currentTimeMillis() + PhotoStorage.imageSuffix;

        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Images.Media.DATA, capturedImagePath);

        // The MediaStore row points at capturedImagePath, and its URI becomes the camera's output
        // target. Request code 1 links this call to the branch in onActivityResult.
        Uri resultUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra("orientation", 0);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, resultUri);
        startActivityForResult(cameraIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            Uri result = null;
            if(resultCode == RESULT_OK) {
                result = new Uri.Builder().scheme(ContentResolver.SCHEME_FILE).path(capturedImagePath).build();
            }
            deliverCaptureResult(result);
        } else if (1233 == requestCode && resultCode == Activity.RESULT_OK) {
            String resultPath = data.getStringExtra(IntentKeys.takePhotoResultKey);
            ErrorResponse response = new ErrorResponse();
            response.setResult(true);
            response.setImgBase64(BitmapUtils.fileToBase64(resultPath));
            jsBridge.reply(JsonHelper.toJson(response));
        }
    }

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_fastpay_sdk_main_layout);
		
		// Must be assigned before loadEntryPage, which uses webView throughout.
		webView = (AndpayWebView) findViewById(R.id.andpay_web_view);
		loadEntryPage(); 

	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 是否触发按键为back键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// With page history, the page's own window.goBack() decides what to do. Otherwise the
			// manager is told to exit and the activity closes. In both cases the key is consumed.
			if (webView.canGoBack()) {
				webView.loadUrl("javascript:window.goBack();");
			} else {
				FastPayInnerManager.getInstance().exit();
				finish(); 
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
