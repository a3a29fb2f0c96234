/*
 * Reduces permission names to one representative per runtime permission group, so each group is
 * checked, requested and labelled once. normalizePermission maps each listed member of a group
 * (calendar, camera, contacts, location, microphone, phone and call log, body sensors, SMS,
 * storage) to one fixed name of that group. toPermissionSet gathers these names into a HashSet,
 * which drops duplicates, and leaves out any name that is not listed.
 */
package me.andpay.ma.fastpay.sdk.i;

import android.Manifest;

import java.util.HashSet;
import java.util.Set;

public class PermissionMapper {

    /**
     * Returns null for any name that is not listed, and for null input, because equals on a
     * constant with a null argument is false.
     */
    private static String normalizePermission(String permission) {
        //日历权限 READ_CALENDAR / WRITE_CALENDAR
        if (Manifest.permission.READ_CALENDAR.equals(permission) ||
                Manifest.permission.WRITE_CALENDAR.equals(permission)) {
            // Example: READ_CALENDAR and WRITE_CALENDAR both map to READ_CALENDAR, which is the
            // key PermissionNames uses for the calendar label.
            return Manifest.permission.READ_CALENDAR;
        }
        //相机权限 CAMERA
        if (Manifest.permission.CAMERA.equals(permission)) {
            return Manifest.permission.CAMERA;
        }
        //通讯录权限 READ_CONTACTS / WRITE_CONTACTS / GET_ACCOUNTS
        if (Manifest.permission.READ_CONTACTS.equals(permission) ||
                Manifest.permission.WRITE_CONTACTS.equals(permission) ||
                Manifest.permission.GET_ACCOUNTS.equals(permission)) {
            return Manifest.permission.READ_CONTACTS;
        }
        //定位权限 ACCESS_FINE_LOCATION / ACCESS_COARSE_LOCATION
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission) ||
                Manifest.permission.ACCESS_COARSE_LOCATION.equals(permission)) {
            return Manifest.permission.ACCESS_FINE_LOCATION;
        }
        //麦克风权限 RECORD_AUDIO
        if (Manifest.permission.RECORD_AUDIO.equals(permission)) {
            return Manifest.permission.RECORD_AUDIO;
        }
        //通讯记录和电话权限 READ_PHONE_STATE / CALL_PHONE / READ_CALL_LOG / WRITE_CALL_LOG / ADD_VOICEMAIL / USE_SIP / PROCESS_OUTGOING_CALLS
        if (Manifest.permission.READ_PHONE_STATE.equals(permission) ||
                Manifest.permission.CALL_PHONE.equals(permission) ||
                Manifest.permission.READ_CALL_LOG.equals(permission) ||
                Manifest.permission.WRITE_CALL_LOG.equals(permission) ||
                Manifest.permission.ADD_VOICEMAIL.equals(permission) ||
                Manifest.permission.USE_SIP.equals(permission) ||
                Manifest.permission.PROCESS_OUTGOING_CALLS.equals(permission)) {
            // Seven phone and call-log names all map to READ_PHONE_STATE, so only that one
            // permission is later checked and requested, even for CALL_PHONE.
            return Manifest.permission.READ_PHONE_STATE;
        }
        //传感器权限 BODY_SENSORS
        if (Manifest.permission.BODY_SENSORS.equals(permission)) {
            return Manifest.permission.BODY_SENSORS;
        }
        //短信权限 SEND_SMS / RECEIVE_SMS / READ_SMS / RECEIVE_WAP_PUSH / RECEIVE_MMS
        if (Manifest.permission.SEND_SMS.equals(permission) ||
                Manifest.permission.RECEIVE_SMS.equals(permission) ||
                Manifest.permission.READ_SMS.equals(permission) ||
                Manifest.permission.RECEIVE_WAP_PUSH.equals(permission) ||
                Manifest.permission.RECEIVE_MMS.equals(permission)) {
            return Manifest.permission.SEND_SMS;
        }
        //存储权限 READ_EXTERNAL_STORAGE / WRITE_EXTERNAL_STORAGE
        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) ||
                Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        // Null tells toPermissionSet to leave the permission out.
        return null;
    }

    /**
     * 生成权限的合集
     *
     * @param permissions
     * @return
     */
    public static Set<String> toPermissionSet(String... permissions) {
        // The HashSet has no fixed order, so the request array and the joined label text follow
        // hash order. Example: (CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, INTERNET)
        // gives {CAMERA, READ_EXTERNAL_STORAGE}.
        Set<String> set = new HashSet<>();
        // An empty argument list gives an empty set; a null array throws when the loop starts.
        for (String permission : permissions) {
            String normal = normalizePermission(permission);
            if (null != normal) {
                set.add(normal);
            }
        }
        return set;
    }

}
