/*
 * Turns the parallel arrays from a permission callback into the set of names that were not
 * granted.
 */
package me.andpay.ma.fastpay.sdk.i;

import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

public class PermissionResults {

    /**
     * 从系统回调结果中取出被拒绝的权限
     */
    public static Set<String> collectDenied(String[] permissions, int[] grantResults) {
        Set<String> denied = new HashSet<>();
        // Stops at the shorter array, so arrays of different lengths cannot throw, and a repeated
        // name appears only once in the set.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        return denied;
    }
}
