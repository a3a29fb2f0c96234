// Stands in for Umeng share's WeChat callback base (com.umeng.socialize.weixin.view.WXCallbackActivity):
// no WeChat SDK here, so the callback screen just closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
