/*
 * Treats the device as rooted when the build tags contain test-keys or any of seven fixed su paths
 * exists. Null tags go straight to the file checks, and the checks stop at the first hit.
 */
package me.andpay.ma.fastpay.sdk.util;

import android.os.Build;

import java.io.File;

public class RootUtil {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/sd/xbin/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

    /**
     * 测试签名的系统，或能找到su文件，视为已root
     */
    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
