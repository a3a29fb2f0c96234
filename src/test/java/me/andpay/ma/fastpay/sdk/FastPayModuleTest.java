/*
 * Robolectric tests of the payment web module. They start it through FastPaySdkManager from a bare
 * host activity, then check the entry URL it loads, its refusal of oversized parameters, its error
 * page and back key, and its file chooser. They also call JsBridge the way the page's injected
 * script does. Replies are read back as the javascript: URLs the bridge loads into the WebView.
 * setUp points the SDK at a local server address through a system property and grants permissions;
 * start must run before call, which needs the activity it returns.
 */
package me.andpay.ma.fastpay.sdk;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import me.andpay.ma.fastpay.sdk.activity.FastPaySdkMainActivity;
import me.andpay.ma.fastpay.sdk.activity.TakePhotoActivity;
import me.andpay.ma.fastpay.sdk.cache.CacheStore;
import me.andpay.ma.fastpay.sdk.manager.LocationHelper;
import me.andpay.ma.fastpay.sdk.webview.JsBridge;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowWebView;

/** The web module as HeFuActivity starts it, and its JS bridge called as the page calls it. */
@RunWith(RobolectricTestRunner.class)
public class FastPayModuleTest {

    /**
     * Used only as the URL prefix fed through majia3.server and matched in asserts; page callbacks
     * are driven by hand, so nothing is ever fetched from it.
     */
    static final String SERVER = "http://127.0.0.1:9";
    /**
     * Bytes of a PNG image used as the fake photo; its base64 form begins with iVBORw0KGgo, which
     * the takePhoto reply is checked against.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");

    private Application app;
    private Activity host;

    @Before
    public void setUp() {
        // Set before any start call so the module builds its URLs from it; tearDown clears it.
        System.setProperty("majia3.server", SERVER);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE,
                ACCESS_FINE_LOCATION, READ_PHONE_STATE);
        LocationHelper.getInstance().stopLocationUpdates(app); // the SDK's singleton outlives each test's app
        // A plain Activity as host, whose shadow records the intent that startFastPayModule
        // starts.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("majia3.server");
    }

    private FastPaySdkMainActivity start(String env) {
        Map<String, Object> params = new TreeMap<>(); // a caller's map need not be a HashMap
        params.put("mobileNo", "13800000000");
        params.put("env", env);
        // The SDK is initialised with a default config before each start.
        FastPaySdkManager.init(new FastPaySdkConfig());
        FastPaySdkManager.startFastPayModule(host, params);
        // Robolectric does not launch started activities, so the recorded intent is replayed into
        // a real, set-up FastPaySdkMainActivity.
        return Robolectric.buildActivity(FastPaySdkMainActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    private static WebView webView(Activity main) {
        return (WebView) main.findViewById(R.id.web_view);
    }

    /** What the injected script does for andpay.<action>(para, cb); returns the last URL the WebView got. */
    private static String call(Activity main, String id, String action, String para) {
        // The bridge is fetched under the name the injected script calls, AndroidInvoker.
        JsBridge bridge = (JsBridge) shadowOf(webView(main)).getJavascriptInterface("AndroidInvoker");
        // Builds the payload the script sends: para wraps the given JSON object in an array, and
        // invokeId repeats the id as a number.
        bridge.invokeNative(id, "{\"service\":\"\",\"action\":\"" + action + "\",\"para\":[" + para + "],\"invokeId\":" + id + "}");
        // Idling runs any work the bridge posted to the main thread before the reply is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the last URL loaded even if this call loaded nothing, which lets a dropped call
        // be spotted by an older reply.
        return shadowOf(webView(main)).getLastLoadedUrl();
    }

    private static String reply(String id) {
        // Every reply starts with this prefix; the JSON payload and a closing parenthesis follow.
        return "javascript:aps_webviewJsBridge.nativeCallBack(\"" + id + "\",";
    }

    @Test
    public void entryPageCarriesDeviceDataAndFollowsServerSetting() throws Exception {
        // The token is stored under a key ending in the mobile number, so it matches the mobileNo
        // that start passes.
        CacheStore.getInstance(app).putValue("fpsAuthToken_13800000000", "tk1");
        CacheStore.getInstance(app).putValue("fpsDeviceId", "dev1");

        String url = shadowOf(webView(start("local"))).getLastLoadedUrl();

        // With env local the entry URL is built on the server property, then sdkVersion and the
        // client time come first.
        assertTrue(url, url.startsWith(SERVER + "/fps/entry?sdkVersion=1.0&authClientTime="));
        // The whole URL is decoded so the JSON parameters can be matched as plain text.
        String query = URLDecoder.decode(url, "UTF-8");
        assertTrue(query, query.contains("&fingerprintData={\"deviceType\":\"1\""));
        assertTrue(query, query.contains("&tattoo={") && query.contains("\"os\":\"Android\""));
        assertTrue(query, query.contains("&token=tk1&extraData={") && query.contains("\"mobileNo\":\"13800000000\""));
        assertTrue(query, query.endsWith("&deviceId=dev1"));
    }

    @Test
    public void paramsOver512CharactersAreRefused() {
        Map<String, Object> params = new HashMap<>();
        // 520 NUL chars replaced by '1' give a 520-character number, over the 512 limit.
        params.put("mobileNo", new String(new char[520]).replace('\0', '1'));

        FastPaySdkManager.startFastPayModule(host, params);

        // Nothing is started; an alert dialog reports the invalid parameters instead.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals("无效的参数配置", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void bridgeAnswersThePage() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        // The fix is simulated before start, so getLocation has a position to report.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        FastPaySdkMainActivity main = start("prd");
        final List<FastPayEvent> events = new ArrayList<>();
        FastPaySdkManager.registerFastPayEventListener(events::add);

        // The page lifecycle is driven by hand; finishing the entry page injects the script that
        // defines andpay.
        webView(main).getWebViewClient().onPageStarted(webView(main), SERVER + "/fps/entry", null);
        webView(main).getWebViewClient().onPageFinished(webView(main), SERVER + "/fps/entry");
        assertTrue(shadowOf(webView(main)).getLastLoadedUrl().startsWith("javascript:var andpay={};"));

        // The reply echoes the simulated fix, 31.5 and 121.25, with result true.
        assertTrue(call(main, "1", "getLocation", "").startsWith(reply("1") + "{\"latitude\":31.5,\"longitude\":121.25,\"result\":true"));
        String device = call(main, "2", "deviceInfo", "");
        assertTrue(device, device.startsWith(reply("2") + "{\"deviceType\":\"1\"") && device.contains("\"osName\":\"android\""));

        call(main, "3", "cacheData", "{\"dataKey\":[\"bankNo\"],\"dataVal\":[\"6222\"]}");
        // A value stored under bankNo by cacheData is read back by getCacheData in the same array
        // form.
        assertEquals(reply("4") + "{\"dataVal\":[\"6222\"],\"result\":true,\"message\":null})",
                call(main, "4", "getCacheData", "{\"dataKey\":[\"bankNo\"]}"));
        // the same action again within 2 s is dropped without a reply
        assertTrue(call(main, "5", "getCacheData", "{\"dataKey\":[\"bankNo\"]}").startsWith(reply("4")));

        // The event reaches the registered listener with its data map; the null cardNo comes back
        // as null.
        call(main, "6", "onFastPayEvent", "{\"eventType\":\"authSuccess\",\"eventData\":{\"orderNo\":\"A1\",\"cardNo\":null}}");
        assertEquals("authSuccess", events.get(0).getEventType());
        assertEquals("A1", events.get(0).getEventData().get("orderNo"));
        assertNull(events.get(0).getEventData().get("cardNo"));

        // takePhoto opens TakePhotoActivity for a result, passing a config JSON that carries the
        // requested photoType.
        call(main, "7", "takePhoto", "{\"photoType\":\"1\"}");
        ShadowActivity.IntentForResult photo = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TakePhotoActivity.class.getName(), photo.intent.getComponent().getClassName());
        assertTrue(photo.intent.getStringExtra("takePhotoConfigurationExtra").contains("\"photoType\":\"1\""));
        File picture = new File(app.getCacheDir(), "card.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(PNG);
        }
        // The returned path points at the PNG, which comes back to the page base64-encoded as
        // reply 7.
        shadowOf(main).receiveResult(photo.intent, Activity.RESULT_OK, new Intent().putExtra("takePhotoResult", picture.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView(main)).getLastLoadedUrl().startsWith(reply("7") + "{\"imgBase64\":\"iVBORw0KGgo"));

        call(main, "8", "closeWebView", "");
        assertTrue(main.isFinishing());
    }

    @Test
    public void yilianPayAnswersUnpaid() {
        // yilianPay answers at once with result false and respCode 9999.
        String url = call(start("prd"), "1", "yilianPay", "{\"orderNo\":\"A1\",\"amount\":\"100\"}");

        assertTrue(url, url.startsWith(reply("1")) && url.contains("\"result\":false") && url.contains("\"respCode\":\"9999\""));
    }

    @Test
    public void fileInputGetsACameraPhoto() {
        // Without this provider the camera file insert into MediaStore would fail under
        // Robolectric.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new LegacyMediaStore());
        FastPaySdkMainActivity main = start("prd");
        // A one-slot array lets the anonymous callback hand back its value.
        final Uri[][] chosen = new Uri[1][];

        // The file chooser opens the camera with ACTION_IMAGE_CAPTURE and request code 1.
        webView(main).getWebChromeClient().onShowFileChooser(webView(main), new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                chosen[0] = value;
            }
        }, null);
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        assertEquals(1, capture.requestCode);
        // The result intent is empty, so the file URI handed back comes from the module itself.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());

        assertEquals("file", chosen[0][0].getScheme());
        assertTrue(chosen[0][0].getPath().endsWith(".jpg"));
    }

    /** MediaStore as a targetSdk 25 app sees it: it takes the _data column, which Robolectric's fake refuses. */
    public static class LegacyMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Any insert gets back a URI with id 1 appended, which is enough for the caller to carry
         * on.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void backKeyAndNetworkErrorPage() {
        FastPaySdkMainActivity main = start("prd");
        ShadowWebView web = shadowOf(webView(main));
        View errorPage = main.findViewById(R.id.com_net_error_layout);

        // Error code -2 with the entry URL hides the WebView and shows the error layout.
        web.getWebViewClient().onReceivedError(webView(main), -2, "net::ERR_NAME_NOT_RESOLVED", SERVER + "/fps/entry");
        assertEquals(View.GONE, webView(main).getVisibility());
        assertEquals(View.VISIBLE, errorPage.getVisibility());
        // Tapping the error layout swaps the views back and reloads exactly once.
        errorPage.performClick();
        assertEquals(View.VISIBLE, webView(main).getVisibility());
        assertEquals(View.GONE, errorPage.getVisibility());
        assertEquals(1, web.getReloadInvocations());

        // With history, back runs the page's goBack script; without it, the activity finishes.
        web.setCanGoBack(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:window.goBack();", web.getLastLoadedUrl());
        web.setCanGoBack(false);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
