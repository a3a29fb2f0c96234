/*
 * Detects when the whole app, not only this activity, has left the foreground, and shows a short
 * toast from onStop when it has. Subclasses get this check through the inherited onStop.
 */
package com.quanora.kepler;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.quanora.kepler.plugin.comm.PALog;

import java.util.List;

public class KeplerActivity extends FragmentActivity {

    protected void onStop() {
        super.onStop();
        // The toast shows only when isAppOnForeground returns false, which needs a readable
        // process list with no foreground entry for this package.
        if(!isAppOnForeground()){
            // 应用进入后台运行
            Toast.makeText(this, "应用进入后台运行", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Scans the running processes for one whose name equals the package name and whose importance
     * is IMPORTANCE_FOREGROUND. A null process list, a blank package name or any exception falls
     * through to true, so onStop shows no toast when the state cannot be read.
     */
    public boolean isAppOnForeground() {
        try {
            // Returns a list of application processes that are running on the device
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = getApplicationContext().getPackageName();
            List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
            if (appProcesses != null && packageName != null && !packageName.trim().equals("")) {
                for (RunningAppProcessInfo appProcess : appProcesses) {
                    // The name of the process that this object is associated with
                    if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        return true;
                    }
                }
                return false;
            }
        } catch (Exception e) {
            PALog.e(KeplerActivity.class.getSimpleName(), "isAppOnForeground exception : " + e.getMessage());
        }

        return true;
    }
}
