/*
 * Stands in for the launch activity of the oloan plugin (oloanplugin, outside code): it takes the option JSON
 * ("data") as its session and completes at once (RESULT_OK), which the proxy turns into onCompleted.
 */
package com.quanora.oloanlib.api;

import android.app.Activity;
import android.os.Bundle;

public class OloanLaucherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OloanSDKNativeAPI.session = getIntent().getStringExtra("data");
        setResult(RESULT_OK);
        finish();
    }
}
