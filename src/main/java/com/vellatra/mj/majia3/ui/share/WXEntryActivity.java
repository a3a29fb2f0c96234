/*
 * Reuses the share library's WeChat callback activity unchanged, with no added behaviour.
 */
package com.vellatra.mj.majia3.ui.share;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
