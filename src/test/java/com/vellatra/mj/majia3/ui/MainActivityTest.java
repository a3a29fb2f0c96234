/*
 * Drives MainActivity under Robolectric, starting it from the manifest's launcher intent against
 * the stub server. Each test first sets the SharedPreferences flags that steer the activity, then
 * starts it. It answers the pending permission request through answer(), waits for the home list
 * through homeList(), taps rows through tap(), and checks each activity start through started().
 * The tests also cover tab switching, the back key, push broadcasts, and fragments removed while
 * their requests are held back by a gating server. Activity and service starts recorded by the
 * application's shadow are consumed in order, so each helper removes the entries it handles before
 * the next check reads the queue.
 */
package com.vellatra.mj.majia3.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanora.kepler.plugin.APPluginProxyActivity;
import com.sun.net.httpserver.HttpServer;
import com.vellatra.mj.majia3.AppTestBase;
import com.vellatra.mj.majia3.MyApp;
import com.vellatra.mj.majia3.R;
import com.vellatra.mj.majia3.service.LocationService;
import com.vellatra.mj.majia3.ui.loan.LoanFragment;
import com.vellatra.mj.majia3.ui.login.AddMoreActivity;
import com.vellatra.mj.majia3.ui.login.LoginActivity;
import com.vellatra.mj.majia3.ui.main.CardFragment;
import com.vellatra.mj.majia3.ui.main.MainFragment2;
import com.vellatra.mj.majia3.ui.personage.MessageActivity;
import com.vellatra.mj.majia3.ui.personage.PersonageFragment;
import com.vellatra.mj.majia3.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestBase {
    private Application app;

    @Before
    public void app() {
        // JUnit runs the base class's @Before first, so by this point the app already points at
        // the stub server and no user is stored.
        app = MyApp.getInstance();
    }

    /** MainActivity as the launcher intent of the manifest starts it. */
    private MainActivity start() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs create, start, postCreate, resume and visible. When it returns, the
        // permission request and the first fragment are already in place.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * Returns the first visible fragment in the manager's list order, or null. The tests rely on
     * only one tab fragment being visible at a time.
     */
    private static Fragment shown(MainActivity a) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (f.isVisible()) return f;
        return null;
    }

    @Test
    public void startsOnHomeAndStoresTheLocationOncePermitted() throws Exception {
        MainActivity a = start();
        assertTrue(shown(a) instanceof MainFragment2);
        // While the permission request is still unanswered, no location service may have been
        // started.
        assertNull(shadowOf(app).peekNextStartedService());
        LocationManager lm = (LocationManager) app.getSystemService(Application.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.5);
        here.setLongitude(120.25);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS provider is enabled and given a last known fix before permissions are granted,
        // so the service can read this position when it runs.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // Grants all five asked permissions. The next recorded service start must then be
        // LocationService.
        assertEquals(5, answer(a, true).length);

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
        // The shadow only records the start, so the service is built by hand and onStartCommand is
        // run with flags 0 and start id 1.
        Robolectric.buildService(LocationService.class, service).create().startCommand(0, 1);
        SharedPreferences address = app.getSharedPreferences("Address", 0);
        // The position is stored asynchronously, so the test polls for it. The coordinates are
        // stored as strings, 31.5 as "31.5".
        waitFor(() -> address.contains("Address_latitude"));
        assertEquals("31.5", address.getString("Address_latitude", null));
        assertEquals("120.25", address.getString("Address_longitude", null));
        // Once the position is stored, the service must have been stopped.
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void tabsSwitchAndBackTwiceExits() throws Exception {
        // The flag is set before the activity is created, so the activity sees it from its first
        // onCreate.
        SPUtil.put(app, "Main_State", true);
        MainActivity a = start();
        int accent = app.getResources().getColor(R.color.colorAccent);
        // Each row holds a tab's container id, label id, icon id and selected icon drawable, in
        // the order loan, card, home, my. The fragments array below is parallel to these rows.
        int[][] tabs = {{R.id.lyMain_loan, R.id.tvMain_loan, R.id.ivMain_loan, R.drawable.home_icon_loan_select},
                {R.id.lyMain_news, R.id.tvMain_news, R.id.ivMain_news, R.drawable.home_icon_card_select},
                {R.id.lyMain, R.id.tvMain, R.id.ivMain, R.drawable.home_icon_main_select},
                {R.id.lyMain_my, R.id.tvMain_my, R.id.ivMain_my, R.drawable.home_icon_my_select}};
        Class<?>[] fragments = {LoanFragment.class, CardFragment.class, MainFragment2.class, PersonageFragment.class};
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Steps 0 to 3 click the tabs in order. Step 4 presses back while on the my tab and must
        // land on row 2, the home tab.
        int[] steps = {0, 1, 2, 3, 2}; // the last step is back on 我的: 首页 again
        for (int n = 0; n < steps.length; n++) {
            int[] tab = tabs[steps[n]];
            if (n < 4) a.findViewById(tab[0]).performClick();
            else a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            idleFor(100);
            assertEquals(fragments[steps[n]], shown(a).getClass());
            assertEquals(accent, ((TextView) a.findViewById(tab[1])).getCurrentTextColor());
            assertEquals(tab[3], shadowOf(((ImageView) a.findViewById(tab[2])).getDrawable()).getCreatedFromResId());
            // Checks one other tab, the next in cyclic order, for a colour other than accent. For
            // example, step value 3 checks row (3 + 1) % 4 = 0.
            assertTrue(((TextView) a.findViewById(tabs[(steps[n] + 1) % 4][1])).getCurrentTextColor() != accent);
        }
        // On the home tab, the first back press only shows the exit-hint toast and leaves the
        // activity running. The second press, below, finishes it.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }

    @Test
    public void homeListFilledAndAPartnerItemAppliesThroughTheServer() throws Exception {
        signIn("13800000003", "abc123");
        // These values are stored before the list loads. The partner apply request recorded below
        // must carry this name and id card number.
        SPUtil.put(app, "more_isDataAdd", true);
        SPUtil.put(app, "more_name", "王五");
        SPUtil.put(app, "more_mobile", "13800000003");
        SPUtil.put(app, "more_idCard", "310101199001011234");
        RecyclerView list = homeList(start());
        // The default true passed here would only come back if Act_state were missing. homeList
        // has already waited for the list to store false.
        assertFalse((boolean) SPUtil.get(app, "Act_state", true));
        // The rows are ImageViews, so the third row having a drawable shows that its image has
        // arrived.
        waitFor(() -> ((ImageView) list.getChildAt(2)).getDrawable() != null);
        tap(list, 1); // 中邮消费贷: no url of its own
        Intent web = started(Web2Activity.class);
        // records returns the parameters of each partnerApply request in arrival order. The last
        // one is the request this tap caused.
        Map<String, String> applied = server.records("partnerApply").get(server.records("partnerApply").size() - 1);
        // The web page URL is built from the stub server's base URL and the id the server assigned
        // to that apply record.
        assertEquals(server.baseUrl() + "/files/page.html?no=" + applied.get("id"), web.getStringExtra("url"));
        assertEquals("310101199001011234", applied.get("certno"));
        assertEquals("王五", applied.get("name"));
    }

    @Test
    public void homeItemsRouteByLoginUrlMaintenanceAndProfile() throws Exception {
        MainActivity a = start();
        RecyclerView list = homeList(a);
        // While logged out, row 2 leads to login. After signIn, the same row opens WebActivity.
        tap(list, 2);
        started(LoginActivity.class);
        signIn("13800000004", "abc123");
        tap(list, 2);
        started(WebActivity.class);
        // With a user signed in and no extra data stored, row 0 opens AddMoreActivity and stores
        // is_add_more_register as false.
        tap(list, 0);
        started(AddMoreActivity.class);
        assertFalse((boolean) SPUtil.get(app, "is_add_more_register", true));

        // When Act_state is true, row 0 first shows a notice dialog. Its positive button opens
        // Act_url in WebActivity.
        SPUtil.put(app, "Act_state", true);
        SPUtil.put(app, "Act_url", server.baseUrl() + "/files/page.html");
        tap(list, 0);
        idleFor(50);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        started(WebActivity.class);

        SPUtil.put(app, "Act_state", false);
        SPUtil.put(app, "more_isDataAdd", true);
        tap(list, 0);
        idleFor(50);
        // When Act_state is false and extra data is present, row 0 asks for seven permissions.
        // Once they are granted, the plugin proxy activity starts, and nothing else starts within
        // the next 500 ms.
        assertEquals(7, answer(a, true).length);
        Intent toProxy = started(APPluginProxyActivity.class);
        idleFor(500);
        assertNull(shadowOf(app).peekNextStartedActivity());

        // the plugin is left, then the home screen before the recommendation comes
        APPluginProxyActivity proxy = Robolectric.buildActivity(APPluginProxyActivity.class, toProxy).setup().get();
        // The activity the proxy started for result is answered with RESULT_CANCELED, as when the
        // user backs out of it.
        shadowOf(proxy).receiveResult(shadowOf(proxy).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, new Intent());
        // commitNow removes the home fragment at once, before the idle below lets late replies
        // arrive. The test passes only if running them against the removed fragment throws
        // nothing.
        a.getSupportFragmentManager().beginTransaction().remove(shown(a)).commitNow();
        idleFor(500);
    }

    @Test
    public void tabsLeftWhileTheirRequestsArePendingIgnoreTheReplies() throws Exception {
        MainActivity a = start();
        // The latch holds back every request that reaches the gating server until the test opens
        // it.
        CountDownLatch open = new CountDownLatch(1);
        HttpServer hold = holding(open);
        Fragment card = new CardFragment(), home = new MainFragment2();
        // Adding both fragments starts their requests. The 300 ms idle lets those requests reach
        // the held server.
        a.getSupportFragmentManager().beginTransaction().add(R.id.flMain, card).add(R.id.flMain, home).commitNow();
        idleFor(300);
        // Both fragments are removed while their requests are still waiting, then the latch opens.
        // The 1000 ms idle delivers the replies to the removed fragments.
        a.getSupportFragmentManager().beginTransaction().remove(card).remove(home).commitNow();
        open.countDown();
        idleFor(1000);
        // stop(0) closes the gating server at once, without waiting for open exchanges.
        hold.stop(0);
        assertFalse(card.isAdded() || home.isAdded());
    }

    /** A server that passes each request on to the stub server once the latch opens; the app is pointed at it. */
    private static HttpServer holding(CountDownLatch open) throws IOException {
        // Port 0 lets the system choose a free loopback port, and a backlog of 0 uses the system
        // default.
        HttpServer hold = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        hold.createContext("/", ex -> {
            try {
                // No executor is set, so handlers run on the server's own thread. While one
                // request waits here, later requests queue behind it.
                open.await();
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Only the path, the query and the body are passed on. Opening the output stream turns
            // the forwarded request into a POST.
            HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + ex.getRequestURI()).openConnection();
            c.setDoOutput(true);
            copy(ex.getRequestBody(), c.getOutputStream());
            // A length of 0 selects chunked encoding, so the stub's reply is streamed back with
            // its own status code.
            ex.sendResponseHeaders(c.getResponseCode(), 0);
            copy(c.getInputStream(), ex.getResponseBody());
        });
        hold.start();
        System.setProperty("majia3.server", "http://127.0.0.1:" + hold.getAddress().getPort());
        return hold;
    }

    private static void copy(InputStream from, OutputStream to) throws IOException {
        // Both streams are closed at the end. Closing the exchange's response body is what
        // completes the reply to the app.
        try (InputStream in = from; OutputStream out = to) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
    }

    @Test
    public void pushMessageReachesMainActivityAndOpenedNotificationsOpenTheirPage() throws Exception {
        start();
        // Limiting the broadcast to the app's package delivers it only to the app's own receivers,
        // as the push SDK would.
        Intent message = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(app.getPackageName());
        message.putExtra("cn.jpush.android.TITLE", "新消息");
        message.putExtra("cn.jpush.android.MESSAGE", "您的申请已受理");
        message.putExtra("cn.jpush.android.EXTRA", "{\"id\":\"7\"}");
        app.sendBroadcast(message);
        idleFor(100);
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // The message must have been posted as the notification with id 4584, with its title and
        // text taken from the TITLE and MESSAGE extras.
        Notification n = shadowOf(nm).getNotification(4584);
        assertEquals("新消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您的申请已受理", n.extras.getString(Notification.EXTRA_TEXT));

        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName());
        opened.putExtra("cn.jpush.android.EXTRA", "{\"url\":\"http://example.com/a\"}");
        app.sendBroadcast(opened);
        // An opened notification whose extra carries a url opens WebActivity with that url. An
        // empty extra, sent next, opens MessageActivity.
        assertEquals("http://example.com/a", started(WebActivity.class).getStringExtra("url"));
        opened.putExtra("cn.jpush.android.EXTRA", "{}");
        app.sendBroadcast(opened);
        started(MessageActivity.class);
    }

    @Test
    public void addressBroadcastsCountFromTheAppAloneAndStillAfterRotation() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Answers the startup permission request and waits for the list before any broadcast is
        // sent.
        homeList(main.get());
        Intent register = new Intent("Address").putExtra("type", "Register");
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // This Register broadcast is sent from another installed package's context, and a second
        // one without a type follows. Neither may start an activity.
        app.createPackageContext(other.packageName, 0).sendBroadcast(register);
        app.sendBroadcast(new Intent("Address"));
        idleFor(100);
        assertNull(shadowOf(app).peekNextStartedActivity());
        main.pause().stop().destroy();
        // The first instance is destroyed, then a new one is set up with a saved-state bundle, as
        // when the activity is re-created after rotation.
        Robolectric.buildActivity(MainActivity.class, launch).setup(new Bundle()); // as again after a rotation
        // Discards the next activity start recorded during the new instance's setup. started()
        // below then sees only what the broadcast causes.
        shadowOf(app).getNextStartedActivity();
        app.sendBroadcast(register);
        // The same Register broadcast, now sent by the app itself, must open AddMoreActivity
        // through the re-created instance.
        started(AddMoreActivity.class);
    }

    /** The home list once filled from the server (the user refused the permissions asked at start). */
    private RecyclerView homeList(MainActivity a) throws Exception {
        answer(a, false);
        RecyclerView list = a.findViewById(R.id.rvMain);
        // Loading counts as finished when the list shows three rows and the share_data preferences
        // hold Act_state.
        waitFor(() -> list.getChildCount() == 3 && app.getSharedPreferences("share_data", 0).contains("Act_state"));
        return list;
    }

    /** Taps the list's row at position, as a finger does. */
    private static void tap(RecyclerView list, int position) throws Exception {
        View row = list.getChildAt(position);
        // getLeft and getTop are relative to the list, so these values give the row's centre in
        // the list's own coordinates, where dispatchTouchEvent expects them.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The down and up events fall at the same point 50 ms apart, which reads as a tap rather
        // than a long press or a scroll.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The next activity started, once one is; it must be of this type. */
    private Intent started(Class<?> type) throws Exception {
        // The start may come from a network callback, so the test polls until one is recorded. It
        // fails if the first recorded start has a different class.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** Answers the pending permission request as the system does (user allows or denies all); the names asked. */
    private String[] answer(MainActivity a, boolean allow) {
        // The permission request is recorded as a start-for-result on the activity. The same start
        // also sits in the application's queue and is removed on the next line, so started() does
        // not see it.
        Intent ask = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(app).getNextStartedActivity();
        String[] names = ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        // A new int array is all zeros, which equals PERMISSION_GRANTED. Denial fills it with
        // PERMISSION_DENIED instead, and allowing also grants the names in the shadow so later
        // permission checks pass.
        int[] results = new int[names.length];
        if (allow) shadowOf(app).grantPermissions(names);
        else Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // The names and results come back as RESULT_OK extras, the way the system's permission
        // screen returns them to onRequestPermissionsResult.
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        return names;
    }
}
