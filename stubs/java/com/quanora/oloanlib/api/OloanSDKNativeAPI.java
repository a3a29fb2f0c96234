/*
 * Stands in for the API class of the oloan plugin (oloanplugin, outside code): destroySelf releases what the
 * plugin holds, here the session its launch activity took.
 */
package com.quanora.oloanlib.api;

public class OloanSDKNativeAPI {
    public static String session;

    public static void destroySelf() {
        session = null;
    }
}
