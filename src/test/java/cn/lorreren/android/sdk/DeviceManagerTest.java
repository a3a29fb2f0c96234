/*
 * Robolectric tests for DeviceManager's collection of device data. Each test resets the manager's
 * static state and seeds fake phone, sensor, wifi and settings values. It then calls init or
 * initWithOptions and polls the Base64 JSON from getDeviceInfo until the background collectors
 * have written the key it waits for. The assertions check that the seeded values come back, that
 * the persisted fmUdid is reused across inits, that skipGps decides whether the cell location is
 * read, that finishDeviceInfo unregisters the battery receiver, and how the log switches and
 * version string behave. tearDown turns all three log switches off so one test's logging cannot
 * leak into the next.
 */
package cn.lorreren.android.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Base64;

import cn.lorreren.android.sdk.entity.DeviceInfo;
import cn.lorreren.android.sdk.util.BatteryReceiver;
import cn.lorreren.android.sdk.util.LogUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The manager keeps its state in static fields, so they are reset before every test;
        // otherwise one test's context, receiver or skipGps value would carry over into the next.
        DeviceManager.deviceInfo = new DeviceInfo();
        DeviceManager.mContext = null;
        DeviceManager.batteryReceiver = null;
        DeviceManager.skipGps = 0;
        // Granted up front for every test; none of these tests covers the denied case.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("864000000000001");
        shadowOf(tm).setVoiceMailNumber("+8613800000000");
        GsmCellLocation cell = new GsmCellLocation();
        // LAC 10 and CID 20, with the scrambling code left at -1, yield the expected cellLocation
        // string [10,20,-1].
        cell.setLacAndCid(10, 20);
        shadowOf(tm).setCellLocation(cell);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        DhcpInfo dhcp = new DhcpInfo();
        // The gateway is given as an int, and the test expects the same int back in the JSON, not
        // a dotted address.
        dhcp.gateway = 0x0101A8C0;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // A fixed ANDROID_ID that must appear unchanged as the udid field.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60708");
    }

    @After
    public void tearDown() {
        DeviceManager.info(false);
        DeviceManager.debug(false);
        DeviceManager.errer(false);
    }

    /** Decodes getDeviceInfo() until the collector threads have written the key. */
    private static JSONObject awaitInfo(String key) throws Exception {
        for (int i = 0; ; i++) {
            // getDeviceInfo returns URL-safe Base64 of UTF-8 JSON, which is decoded here on every
            // pass.
            JSONObject json = new JSONObject(new String(Base64.decode(DeviceManager.getDeviceInfo(), Base64.URL_SAFE), "UTF-8"));
            // optString gives an empty string for a missing key, so a missing key and an empty
            // value both mean keep waiting. After about 500 passes of 20 ms, roughly ten seconds,
            // the last JSON is returned anyway, so the assertions fail on a visible value instead
            // of the test hanging.
            if (json.optString(key).length() > 0 || i > 500) return json;
            Thread.sleep(20);
        }
    }

    @Test
    public void initThenGetDeviceInfoGivesCollectedFields() throws Exception {
        DeviceManager.init(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80));
        // Runs the main looper so the queued battery broadcast is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        // Polls until the manager clears its battery receiver field, giving up after 500 waits of
        // 20 ms.
        for (int i = 0; DeviceManager.batteryReceiver != null && i < 500; i++) Thread.sleep(20);
        // Waits on two keys in turn, so the assertions run only after both are present.
        awaitInfo("cellLocation");
        JSONObject json = awaitInfo("totalStorage");

        // deviceId must equal the value persisted under fmUdid_prefs, which ties the JSON to
        // stored state.
        String fmUdid = app.getSharedPreferences("fmUdid_prefs", Context.MODE_PRIVATE).getString("fmUdid", "");
        assertTrue(fmUdid.length() > 0);
        assertEquals(fmUdid, json.getString("deviceId"));
        assertEquals(Build.MODEL, json.getString("model"));
        assertEquals("a1b2c3d4e5f60708", json.getString("udid"));
        assertEquals(0x0101A8C0, json.getInt("gateway"));
        assertEquals(Build.VERSION.SDK_INT, json.getInt("sdkVersion"));
        assertEquals("1", json.getString("sensorList"));
        assertTrue(json.getString("screenRes").matches("\\d+x\\d+"));
        assertEquals("864000000000001", json.getString("imei"));
        assertEquals("[10,20,-1]", json.getString("cellLocation"));
        assertEquals("charging", json.getString("batteryStatus"));
        assertEquals(80, json.getInt("batteryLevel"));
        // With status set to charging, the test expects isBatteryUsage to be false.
        assertFalse(json.getBoolean("isBatteryUsage"));
        // The overload that takes a context must give the same deviceId as the call with no
        // argument.
        assertEquals(fmUdid, new JSONObject(new String(Base64.decode(DeviceManager.getDeviceInfo(app), Base64.URL_SAFE), "UTF-8")).getString("deviceId"));

        // A second init must reuse the stored fmUdid instead of creating a new one.
        DeviceManager.init(app);
        assertEquals(fmUdid, awaitInfo("totalStorage").getString("deviceId"));
    }

    @Test
    public void getDeviceInfoBeforeInitGivesErrorJson() {
        // Without init the context is null, and the call returns this literal JSON error instead
        // of Base64.
        assertEquals("{\"exception\":\"context be equal to null\"}", DeviceManager.getDeviceInfo());
    }

    @Test
    public void initWithOptionsHonoursSkipGps() throws Exception {
        Map<String, Integer> options = new HashMap<String, Integer>();
        // The test expects skipGps 2 to leave cellLocation empty and 1 to still read it, while 3
        // is rejected.
        options.put("skipGps", 2);
        DeviceManager.initWithOptions(app, options);
        // Waits on voiceMail, because cellLocation stays empty here and could not signal that
        // collection is done.
        assertEquals("", awaitInfo("voiceMail").getString("cellLocation"));

        options.put("skipGps", 1);
        DeviceManager.initWithOptions(app, options);
        // Read at once, with no polling, so the cell location is expected to be present as soon as
        // initWithOptions returns.
        assertEquals("[10,20,-1]", new JSONObject(new String(Base64.decode(DeviceManager.getDeviceInfo(), Base64.URL_SAFE), "UTF-8")).getString("cellLocation"));
        awaitInfo("totalStorage");

        options.put("skipGps", 3);
        try {
            // An out-of-range value must throw IllegalArgumentException and leave the previous
            // skipGps of 1 in place.
            DeviceManager.initWithOptions(app, options);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(1, DeviceManager.skipGps);
        }
    }

    @Test
    public void finishDeviceInfoUnregistersBatteryReceiver() throws Exception {
        DeviceManager.init(app);
        awaitInfo("totalStorage");
        // The battery receiver registered by init is visible through the shadow application's list
        // of receivers.
        assertTrue(hasBatteryReceiver());

        DeviceManager.finishDeviceInfo();
        assertNull(DeviceManager.batteryReceiver);
        assertFalse(hasBatteryReceiver());
    }

    private boolean hasBatteryReceiver() {
        // Matches any registered receiver that is a BatteryReceiver, whatever action it was
        // registered for.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.getBroadcastReceiver() instanceof BatteryReceiver) return true;
        }
        return false;
    }

    @Test
    public void logSwitchesAndVersion() throws Exception {
        // Both switches are set before init, so the log lines it writes can be checked in order.
        DeviceManager.info(true);
        DeviceManager.errer(true);
        DeviceManager.init(app);
        awaitInfo("totalStorage");
        assertTrue(LogUtils.errorEnabled);
        assertTrue(ShadowLog.getLogsForTag("DeviceManager").get(0).msg.endsWith(DeviceManager.getVersion()));
        assertEquals("1.1.0.66308", DeviceManager.getVersion());
        // The second DeviceManager log line must start with this literal prefix exactly as
        // spelled.
        assertTrue(ShadowLog.getLogsForTag("DeviceManager").get(1).msg.startsWith("DeviecID:"));

        // With info off, a later getDeviceInfo must write nothing under the DeviceManager tag.
        DeviceManager.info(false);
        ShadowLog.clear();
        DeviceManager.getDeviceInfo();
        assertTrue(ShadowLog.getLogsForTag("DeviceManager").isEmpty());
    }
}
