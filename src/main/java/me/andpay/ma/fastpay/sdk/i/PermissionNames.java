package me.andpay.ma.fastpay.sdk.i;

import android.Manifest;

import java.util.Set;

/**
 * 权限名字解析
 */
public class PermissionNames {

    /**
     * Only recognises the group representatives produced by PermissionMapper. Any other permission
     * gets null and is left out of the text.
     */
    private static String toLabel(String permission) {
        //日历权限 READ_CALENDAR / WRITE_CALENDAR
        if (Manifest.permission.READ_CALENDAR.equals(permission)) {
            return "日历权限";
        }
        //相机权限 CAMERA
        if (Manifest.permission.CAMERA.equals(permission)) {
            return "相机权限";
        }
        //通讯录权限 READ_CONTACTS / WRITE_CONTACTS / GET_ACCOUNTS
        if (Manifest.permission.READ_CONTACTS.equals(permission)) {
            return "通讯录权限";
        }
        //定位权限 ACCESS_FINE_LOCATION / ACCESS_COARSE_LOCATION
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
            return "定位权限";
        }
        //麦克风权限 RECORD_AUDIO
        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return "麦克风权限";
        }
        //通讯记录和电话权限 READ_PHONE_STATE / CALL_PHONE / READ_CALL_LOG / WRITE_CALL_LOG / ADD_VOICEMAIL / USE_SIP / PROCESS_OUTGOING_CALLS
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            return "通话权限";
        }
        //传感器权限 BODY_SENSORS
        if (Manifest.permission.BODY_SENSORS.equals(permission)) {
            return "体感权限";
        }
        //短信权限 SEND_SMS / RECEIVE_SMS / READ_SMS / RECEIVE_WAP_PUSH / RECEIVE_MMS
        if (Manifest.permission.SEND_SMS.equals(permission)) {
            return "短信权限";
        }
        //存储权限 READ_EXTERNAL_STORAGE / WRITE_EXTERNAL_STORAGE
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return "存储权限";
        }
        return null;
    }

    /**
     * 组合 xxx、xxx、xxx字符串
     *
     * @param set
     * @return
     */
    public static String joinLabels(Set<String> set) {
        // Each label is followed by "、". For example, camera and storage give "相机权限、存储权限、", and
        // the trailing separator is then removed.
        StringBuilder b = new StringBuilder();
        for (String permission : set) {
            String label = toLabel(permission);
            if (null != label) {
                b.append(label).append("、");
            }

        }
        // If the set is empty, or none of its entries has a label, length is 0. substring(0, -1)
        // then throws StringIndexOutOfBoundsException.
        return b.substring(0, b.length() - 1);
    }

}
