// Stands in for Umeng share's Weibo callback base (com.umeng.socialize.media.WBShareCallBackActivity):
// no Weibo SDK here, so the callback screen just closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class WBShareCallBackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
