/*
 * Captures the list of installed packages once, at construction, and exposes it together with a
 * fixed list of package names that callers can compare against.
 */
package cn.lorreren.android.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

public final class PackageScanner {
    private Context context;
    private PackageManager packageManager;
    public final String[] blacklistedPackages = {
        "com.example.android.apis",
        "com.android.customlocale2",
        "com.android.development_settings",
        "com.android.development"
    };


    public List installedPackages;

    public PackageScanner(Context context)
    {
        this.context = context;
        this.packageManager = this.context.getPackageManager();
        // Flags 0 asks for no extra package details. The list is a snapshot and does not change
        // after later installs or removals.
        this.installedPackages = this.packageManager.getInstalledPackages(0);
    }


}
