/*
 * Asks once for the permissions named in its intent and hands the answer to the Acp singleton.
 */
package com.quanora.kepler.permission;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

/** Transparent (Theme_Transparent in the manifest): asks for the permissions, reports, finishes. */
public class AcpActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    private static final int REQUEST_CODE = 56;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation, such as rotation, the saved state is non-null and the request
        // already in flight is not asked again.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Acp.getInstance(this).onRequestPermissionsResult(permissions, grantResults);
        // Finishes whatever the outcome, so the activity never stays on screen after reporting.
        finish();
    }
}
