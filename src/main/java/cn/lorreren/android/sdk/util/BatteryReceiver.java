/*
 * Records one battery reading in shared preferences, then hands off to a background task that
 * unregisters the battery receiver. onReceive maps the status extra to a word, stores it with the
 * level, commits, and starts BatteryUnregisterTask, which writes through this receiver's editor
 * and uses its context.
 */
package cn.lorreren.android.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

public class BatteryReceiver extends BroadcastReceiver {

    static final String TAG = "BatteryReceiver";
    Context context;
    private SharedPreferences prefs;
    /**
     * Package-visible so that BatteryUnregisterTask can add its own flag through the same editor.
     */
    SharedPreferences.Editor editor;

    public BatteryReceiver(Context context) {
        this.context = context;
        // The application context is used to open the preferences, so the preferences handle does
        // not depend on the lifetime of the context that was passed in.
        prefs = this.context.getApplicationContext().getSharedPreferences("fmUdid_prefs", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String batteryString;
        // A missing status extra defaults to 0, which matches none of the status constants, so it
        // falls to the default branch and is stored as "unknown". A missing level is stored as 0.
        int batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
        int batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

        switch (batteryStatus) {

            case BatteryManager.BATTERY_STATUS_UNKNOWN:
                batteryString = "unknown";
                break;

            case BatteryManager.BATTERY_STATUS_CHARGING:
                batteryString = "charging";
                break;

            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                batteryString = "discharging";
                break;

            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                batteryString = "not charging";
                break;

            case BatteryManager.BATTERY_STATUS_FULL:
                batteryString = "full";
                break;
            default:
                batteryString = "unknown";

        }

        editor.putString("BartteyStatus", batteryString);
        editor.putInt("BartteyLevel", batteryLevel);
        // commit writes synchronously, so both values are stored before the unregister task
        // starts.
        editor.commit();

        //取消注册
        new Thread(new BatteryUnregisterTask(this)).start();
    }
}
