/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lower-case hex characters.
 */
package com.vellatra.mj.majia3.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * Lower-case hex MD5 of the UTF-8 bytes.
     */
    public static String stringToMD5(String string) {
        byte[] hash;
        try {
            // The bytes are taken as UTF-8 so the hash does not depend on the device's default
            // charset; a wrapped unchecked exception replaces the checked one.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking with 0xff turns the signed byte into 0–255, so -1 prints as ff; %02x pads,
            // so 10 prints as 0a.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
