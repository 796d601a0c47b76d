/*
 * Turns a string into the lower-case hex form of the MD5 hash of its UTF-8 bytes.
 */
package com.wandoujia.base.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    /** The MD5 of text's UTF-8 bytes, as 32 lower-case hex digits. */
    public static String md5Digest(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder(32);
        for (byte b : digest) {
            // Masking with 0xff turns a negative byte into 0 to 255, so -1 prints "ff" and not
            // "ffffffff". %02x pads 10 to "0a", so 16 bytes make 32 characters.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
