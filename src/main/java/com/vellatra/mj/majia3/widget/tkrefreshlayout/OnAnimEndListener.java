/*
 * Callback a header fires once its finish animation is over.
 */
package com.vellatra.mj.majia3.widget.tkrefreshlayout;

public interface OnAnimEndListener {
    void onAnimEnd();
}
