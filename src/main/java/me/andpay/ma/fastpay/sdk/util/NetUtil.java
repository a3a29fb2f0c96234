/*
 * Walks the network interfaces and their addresses in enumeration order and returns the first IPv4
 * address that is not loopback, as text. Any exception during the walk is logged and treated like
 * finding nothing, so the result is null.
 */
package me.andpay.ma.fastpay.sdk.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import me.andpay.ma.fastpay.sdk.exception.ExceptionLogger;

public class NetUtil {

    /**
     * 本机第一个非回环的IPv4地址，取不到时为null
     */
    public static String getLocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logInnerException(e);
        }
        return null;
    }
}
