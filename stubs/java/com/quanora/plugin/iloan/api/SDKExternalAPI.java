/*
 * Stands in for the API class of the i贷 plugin (iloanplugin, outside code): destroySelf releases what the
 * plugin holds, here the session its launch activity took.
 */
package com.quanora.plugin.iloan.api;

public class SDKExternalAPI {
    public static String session;

    public static void destroySelf() {
        session = null;
    }
}
