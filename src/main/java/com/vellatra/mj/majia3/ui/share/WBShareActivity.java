package com.vellatra.mj.majia3.ui.share;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 新浪
 *
 */
public class WBShareActivity extends WBShareCallBackActivity {

}
