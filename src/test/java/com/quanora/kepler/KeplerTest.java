/*
 * Robolectric tests that drive the Kepler plugin host end to end against a local stub server
 * serving files from stubs/data. Each test points the code under test at the stub through the
 * majia3.server property and starts a flow through KeplerAgent, KeplerLauncher or
 * ConfigDownloader. The test then plays the system's part by building the activities the host asks
 * to start. The helpers form the usual sequence: openProxy waits for the host's request and builds
 * the proxy, then finishPlugin runs the real plugin page or deliver hands back a made-up result.
 * Outcomes are read from the callback's event list, toasts, started intents and the module store,
 * and failure tests override stub routes to serve bad bytes, error codes or a config for another
 * environment.
 */
package com.quanora.kepler;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.vellatra.mj.majia3.AppTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.quanora.kepler.api.KeplerAgent;
import com.quanora.kepler.api.KeplerCallback;
import com.quanora.kepler.config.ConfigDownloader;
import com.quanora.kepler.config.ConfigRequest;
import com.quanora.kepler.config.ConfigResponse;
import com.quanora.kepler.download.Modules;
import com.quanora.kepler.download.ModulesManager;
import com.quanora.kepler.permission.AcpActivity;
import com.quanora.kepler.plugin.APPluginProxyActivity;
import com.quanora.oloanlib.api.OloanSDKNativeAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class KeplerTest {
    /**
     * Path prefix on the stub under which the strategy config, json and package routes live;
     * failure tests register overrides beneath it.
     */
    private static final String PRD = "/manager/prd/app/keplerStrategy";
    private static final String OPTIONS = "{\"name\":\"张三\",\"mobile\":\"13800000000\",\"ssEnv\":\"prd\",\"pafEnv\":\"prd\"}";
    /**
     * The generic retry toast expected when setup fails on config, md5 or environment checks.
     */
    private static final String FAULT = "初始化异常，请重试";

    private StubServer server;
    private Activity activity;
    /**
     * Each callback method appends a tagged string, so one list comparison checks both the order
     * and the payload of the callbacks.
     */
    private final List<String> events = new ArrayList<>();
    private final KeplerCallback callback = new KeplerCallback() {
        @Override
        public void onCompleted(Bundle bundle) {
            events.add("completed");
        }

        @Override
        public void onFailure(int code, Bundle bundle) {
            events.add("failure " + bundle.getString("msg"));
        }

        @Override
        public void onExit(Bundle bundle) {
            events.add("exit " + bundle.getString("data"));
        }
    };

    @Before
    public void setUp() throws Exception {
        // Started on port 0; baseUrl() reports the address that is then handed to the code under
        // test.
        server = StubServer.start(0, new File("stubs/data"));
        // Cleared in tearDown so that no later test inherits this stub address.
        System.setProperty("majia3.server", server.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both permissions are granted so flows get past the permission step;
        // deniedPermissionsOnlyShowTheToast revokes them.
        shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        System.clearProperty("majia3.server");
        server.stop();
    }

    @Test
    public void startILoanDownloadsVerifiesAndOpensThePlugin() throws Exception {
        KeplerAgent.startILoan(activity, OPTIONS, callback);
        APPluginProxyActivity proxy = openProxy();
        // By the time the proxy opens, the latest dialog, the loading one, must already be closed.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // Runs the real iLoan launcher page and passes its own result back to the proxy.
        assertEquals("com.quanora.plugin.iloan.api.ILoanLauncherActivity", finishPlugin(proxy));
        assertEquals(Collections.singletonList("completed"), events);
        // The proxy is expected to close itself once it has passed the plugin result on.
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void pluginFailureAndExitReachTheCallback() throws Exception {
        KeplerAgent.startILoan(activity, OPTIONS, callback);
        // The test expects RESULT_FIRST_USER with a msg extra to reach onFailure with that msg.
        deliver(openProxy(), Activity.RESULT_FIRST_USER, new Intent().putExtra("msg", "暂不支持"));
        KeplerAgent.startILoan(activity, OPTIONS, callback);
        // The test expects RESULT_CANCELED with a data extra to reach onExit with that data, after
        // the earlier failure.
        deliver(openProxy(), Activity.RESULT_CANCELED, new Intent().putExtra("data", "{\"flag\":\"0\"}"));
        assertEquals(Arrays.asList("failure 暂不支持", "exit {\"flag\":\"0\"}"), events);
    }

    @Test
    public void deniedPermissionsOnlyShowTheToast() {
        // With both permissions denied, the start goes through AcpActivity, which is built by hand
        // from the intent the host started.
        shadowOf(activity.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE);
        KeplerAgent.startILoan(activity, OPTIONS, callback);
        Intent ask = shadowOf(activity.getApplication()).getNextStartedActivity();
        AcpActivity acp = Robolectric.buildActivity(AcpActivity.class, ask).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(acp).getLastRequestedPermission();
        // -1 is PERMISSION_DENIED, given for both requested permissions in the order they were
        // asked for.
        acp.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1, -1});
        assertEquals("您拒绝权限申请，此功能将不能正常使用，您可以去设置页面重新授权", ShadowToast.getTextOfLatestToast());
        assertTrue(acp.isFinishing());
        // Denial shows only the toast and closes the screen; no callback fires.
        assertTrue(events.isEmpty());
    }

    @Test
    public void startOLoanHandsTheBundleAsJson() throws Exception {
        List<String> messages = new ArrayList<>();
        // The instance form of startOLoan reports through a message whose obj is the result bundle
        // as a JSON string.
        new KeplerAgent().startOLoan(OPTIONS, activity, msg -> messages.add((String) msg.obj));
        APPluginProxyActivity proxy = openProxy();
        assertEquals("com.quanora.oloanlib.api.OloanLaucherActivity",
                shadowOf(proxy).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        deliver(proxy, Activity.RESULT_CANCELED, new Intent().putExtra("data", "{\"flag\":\"1\"}"));
        // The page's data extra appears as a field of that JSON.
        assertEquals("{\"flag\":\"1\"}", new JSONObject(messages.get(0)).getString("data"));
    }

    @Test
    public void destroyOLoanReleasesThePlugin() throws Exception {
        KeplerAgent.startOLoan(activity, OPTIONS, callback);
        finishPlugin(openProxy());
        // After the oloan page runs, its static session holds the options string; destroyOLoan
        // must reset it to null.
        assertEquals(OPTIONS, OloanSDKNativeAPI.session);
        KeplerAgent.destroyOLoan(activity);
        assertNull(OloanSDKNativeAPI.session);
    }

    @Test
    public void subPluginLoadsOneModuleFromTheCallersConfig() throws Exception {
        // The SDK is initialised explicitly here before KeplerLauncher is used.
        KeplerSdk.sdkInitialize(activity);
        List<String> results = new ArrayList<>();
        KeplerLauncher.Callback back = new KeplerLauncher.Callback() {
            @Override
            public void onCompleted() {
                results.add("completed");
            }

            @Override
            public void onFailure() {
                results.add("failure");
            }
        };
        // Both URLs sit under the PRD path; common.json is served and missing.json is not, giving
        // one success and then one failure.
        String config = "https://prd-web.example" + PRD + "/400/majia3/config/";
        KeplerLauncher.subPlugin(activity, config + "common.json", back).launcher();
        // launcher() finishes asynchronously, so each result is awaited before the next call to
        // keep the order fixed.
        waitFor(() -> results.size() == 1);
        KeplerLauncher.subPlugin(activity, config + "missing.json", back).launcher();
        waitFor(() -> results.size() == 2);
        assertEquals(Arrays.asList("completed", "failure"), results);
        // The failure also shows the generic retry toast.
        assertEquals(FAULT, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configDownloaderFollowsRedirectsAndCaches() throws Exception {
        // Counts hits on the stub routes, so the test can tell network fetches from cache hits.
        AtomicInteger moved = new AtomicInteger();
        server.register("/moved/", ex -> {
            moved.incrementAndGet();
            ex.getResponseHeaders().set("Location", server.baseUrl() + PRD + "/400/channel.json");
            // A 302 to the real channel.json under PRD; a length of -1 sends no body.
            ex.sendResponseHeaders(302, -1);
            ex.close();
        });
        KeplerSdk.sdkInitialize(activity);
        List<ConfigResponse> responses = new ArrayList<>();
        ConfigRequest request = new ConfigRequest(Uri.parse("https://prd-web.example/moved/channel.json"), "tag", true, responses::add);
        ConfigDownloader.downloadAsync(request);
        waitFor(() -> responses.size() == 1);
        ConfigDownloader.downloadAsync(request);
        waitFor(() -> responses.size() == 2);
        // The first response is the JSON body reached by following the redirect.
        assertEquals("majia3", responses.get(0).getJSONObject().getString("com.vellatra.mj.majia3"));
        assertTrue(responses.get(1).isFromCache());
        // Only one redirect hit across two downloads shows that the second download came from
        // cache.
        assertEquals(1, moved.get());

        // After clearCache the same request goes back to the network, which raises the hit count
        // to 2.
        ConfigDownloader.clearCache();
        ConfigDownloader.downloadAsync(request);
        waitFor(() -> responses.size() == 3);
        assertEquals(2, moved.get());

        CountDownLatch release = new CountDownLatch(1);
        // This route blocks on the latch, holding the request in flight so it can be cancelled
        // before any response arrives.
        server.register("/slow/", ex -> {
            moved.incrementAndGet();
            try {
                release.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            StubServer.send(ex, 200, "application/json", "{}".getBytes());
        });
        ConfigRequest slow = new ConfigRequest(Uri.parse("https://prd-web.example/slow/a.json"), "tag", true, responses::add);
        ConfigDownloader.downloadAsync(slow);
        // A third hit means the slow request has reached the server and is now blocked.
        waitFor(() -> moved.get() == 3);
        // cancelRequest must report true for a request that is still in flight.
        assertTrue(ConfigDownloader.cancelRequest(slow));
        release.countDown();
        // Gives the released response time to arrive and lets the main looper run any delivery;
        // the count must stay at 3, so a cancelled request never calls back.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, responses.size());
    }

    @Test
    public void keplerActivityToastsWhenTheAppGoesToTheBackground() {
        ActivityController<KeplerActivity> controller = Robolectric.buildActivity(KeplerActivity.class).setup();
        // The first stop comes while no process entry marks the app as backgrounded, so no toast
        // is shown.
        controller.pause().stop();
        assertNull(ShadowToast.getLatestToast());
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // A process entry of cached importance for this package makes the app look backgrounded at
        // the next stop.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        controller.restart().resume().pause().stop();
        // The stop that follows must show the background toast.
        assertEquals("应用进入后台运行", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aModuleFailingItsMd5IsClearedAndNotOpened() throws Exception {
        // Every package download returns the wrong bytes, so the md5 check fails: the test expects
        // the module record gone, its file deleted and no page started.
        server.register(PRD + "/package/", ex -> StubServer.send(ex, 200, "application/octet-stream", "tampered".getBytes()));
        KeplerAgent.startILoan(activity, OPTIONS, callback);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(FAULT, ShadowToast.getTextOfLatestToast());
        // The md5 failure leaves no record and no file for commonplugin.
        assertNull(ModulesManager.getInstance().load("commonplugin"));
        assertTrue(!ModulesManager.getInstance().getModuleFile(activity, "commonplugin").exists());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aFailedPageDownloadIsNotOpened() throws Exception {
        // A 500 on the kepler_common package must give the network-error toast instead of the
        // generic one.
        server.register(PRD + "/package/kepler_common", ex -> StubServer.send(ex, 500, "text/plain", "down".getBytes()));
        KeplerAgent.startILoan(activity, OPTIONS, callback);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // No page is started after the failed download.
        assertEquals("网络连接异常，请重试", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void anOlderInstalledVersionIsDownloaded() throws Exception {
        KeplerSdk.sdkInitialize(activity);
        // Seeds both modules as installed at version 1001 with empty files; the stub offers 1002,
        // so starting must download the newer version and record 1002.
        for (String name : new String[]{"iloanplugin", "kepleribt"}) {
            ModulesManager.getInstance().save(new Modules(new JSONObject().put("name", name).put("version", "1001")));
            new FileOutputStream(ModulesManager.getInstance().getModuleFile(activity, name)).close();
        }
        KeplerAgent.startILoan(activity, OPTIONS, callback);
        // Waiting for the proxy request also waits for the downloads to finish.
        openProxy();
        assertEquals("1002", ModulesManager.getInstance().load("iloanplugin").getLastVersion());
        assertEquals("1002", ModulesManager.getInstance().load("kepleribt").getLastVersion());
    }

    @Test
    public void prdRefusesAResourceConfigOfAnotherEnv() throws Exception {
        // A resource config marked STAGING while the options ask for prd; the host must refuse it
        // with the generic toast and start nothing.
        server.register(PRD + "/json/", ex -> StubServer.send(ex, 200, "application/json",
                "{\"env\":\"STAGING\",\"data\":{\"0000\":{\"name\":\"kepleribt\",\"version\":\"0\"}}}".getBytes()));
        KeplerAgent.startILoan(activity, OPTIONS, callback);
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals(FAULT, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    /** Plays the system: opens the proxy activity the host asked for. */
    private APPluginProxyActivity openProxy() throws Exception {
        // Waits for the host's startActivityForResult, then consumes it with get, so the next peek
        // sees only later starts.
        waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(APPluginProxyActivity.class, intent).setup().get();
    }

    /** Opens the plugin page the proxy started and hands its result back; returns the page's class name. */
    private String finishPlugin(APPluginProxyActivity proxy) throws Exception {
        Intent started = shadowOf(proxy).getNextStartedActivityForResult().intent;
        String name = started.getComponent().getClassName();
        // Builds the plugin page by reflection from the class name in the intent and runs setup,
        // so the page's own result code and intent are what the proxy receives.
        Activity plugin = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), started).setup().get();
        shadowOf(proxy).receiveResult(started, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        return name;
    }

    private void deliver(APPluginProxyActivity proxy, int resultCode, Intent data) {
        // Hands the proxy a chosen result for the page it started, without running that page.
        shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent, resultCode, data);
    }
}
