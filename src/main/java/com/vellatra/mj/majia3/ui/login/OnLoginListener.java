/*
 * Callbacks a host activity provides for switching login modes and showing loading.
 */
package com.vellatra.mj.majia3.ui.login;

/**
 * 与activity的交流
 */
interface OnLoginListener {
    void showCodeLogin();

    void onFinish();

    void showLoading();

    void onDismiss();

    void showPasswordLogin();
}
