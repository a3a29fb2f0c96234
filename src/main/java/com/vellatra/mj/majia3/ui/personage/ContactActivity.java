/*
 * Static helpers that check whether a package is installed and start it through its launcher
 * intent; the activity class itself adds no behavior.
 */
package com.vellatra.mj.majia3.ui.personage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;

public class ContactActivity extends AppCompatActivity {

    public static boolean isInstalled(Context context, String packageName) {
        try {
            // An absent package makes getPackageInfo throw NameNotFoundException, which is turned
            // into false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the installed app with this package name.
     */
    public static void openApp(String packageName, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // The intent is null when the package is missing or has no launcher activity, and then
        // nothing is started.
        if (intent != null) {
            context.startActivity(intent);
        }
    }
}
