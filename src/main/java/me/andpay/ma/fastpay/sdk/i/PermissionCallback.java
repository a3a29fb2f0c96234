/*
 * Takes the user's answer to a rationale prompt; PermissionRequester sends the system request on
 * allow and shows the denied message on deny.
 */
package me.andpay.ma.fastpay.sdk.i;

public interface PermissionCallback {

  void onAllow();

  void onDeny();

}
