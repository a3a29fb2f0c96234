/*
 * Single static helper that turns a message and a text key into DES ciphertext, returned as Base64
 * text on one line.
 */
package com.vellatra.mj.majia3.utils;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Des2 {

    /**
     * DES/CBC/PKCS5Padding with the key's first 8 UTF-8 bytes as key and IV; Base64 output.
     */
    public static String encrypt(String message, String key) throws Exception {
        // A key shorter than 8 UTF-8 bytes makes DESKeySpec throw InvalidKeyException, and bytes
        // after the eighth are ignored.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes(Charset.forName("UTF-8")));
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec),
                new IvParameterSpec(keySpec.getKey()));
        // PKCS5 padding rounds the message up to whole 8-byte blocks: a 5-byte message gives 8
        // bytes (12 Base64 chars), and an 8-byte one gives 16 bytes (24 chars).
        return Base64.encodeToString(cipher.doFinal(message.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
    }
}
