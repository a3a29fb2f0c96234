/*
 * Keeps one shared Acp with the latest application context and at most one pending listener.
 * request answers at once when every permission is held. Otherwise it starts AcpActivity with the
 * missing ones, and that activity reports back through onRequestPermissionsResult.
 */
package com.quanora.kepler.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/** Runtime permissions: granted ones answer at once, missing ones are asked through AcpActivity. */
public class Acp {
    private static Acp instance;
    private Context context;
    private AcpListener listener;

    public static synchronized Acp getInstance(Context context) {
        if (instance == null) {
            instance = new Acp();
        }
        // Refreshed on every call. Using the application context keeps the singleton from holding
        // an Activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void request(AcpOptions options, AcpListener listener) {
        List<String> missing = new ArrayList<String>();
        for (String permission : options.getPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // Called synchronously, before request returns.
            listener.onGranted();
            return;
        }
        // Replaces any listener still waiting, so an earlier unanswered request is never called
        // back.
        this.listener = listener;
        // NEW_TASK is required when starting an activity from the application context.
        context.startActivity(new Intent(context, AcpActivity.class)
                .putExtra(AcpActivity.EXTRA_PERMISSIONS, missing.toArray(new String[0]))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    void onRequestPermissionsResult(String[] permissions, int[] grantResults) {
        AcpListener listener = this.listener;
        // Cleared before the callback, so one system result answers one request and a late
        // duplicate is ignored.
        this.listener = null;
        if (listener == null) {
            return;
        }
        List<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission with no matching result counts as denied. Example: [CAMERA,
            // READ_PHONE_STATE] with [GRANTED, DENIED] calls onDenied with [READ_PHONE_STATE].
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        if (denied.isEmpty()) {
            listener.onGranted();
        } else {
            listener.onDenied(denied);
        }
    }
}
