package com.vellatra.mj.majia3.ui;

/**
 * The loan application page ("url" extra), shown like WebActivity.
 */
public class Web2Activity extends WebActivity {
}
