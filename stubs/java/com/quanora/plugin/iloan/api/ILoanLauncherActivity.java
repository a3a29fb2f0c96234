/*
 * Stands in for the launch activity of the i贷 plugin (iloanplugin, outside code): it takes the option JSON
 * ("data") as its session and completes at once (RESULT_OK), which the proxy turns into onCompleted.
 */
package com.quanora.plugin.iloan.api;

import android.app.Activity;
import android.os.Bundle;

public class ILoanLauncherActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKExternalAPI.session = getIntent().getStringExtra("data");
        setResult(RESULT_OK);
        finish();
    }
}
