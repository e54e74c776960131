/*
 * Hashes a string with MD5 and returns the 16-byte digest as lowercase hex.
 */
package com.jalbenex.seaplus.base.sdk;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Factory {
    public static final String md5(String source) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(source.getBytes());
            byte[] bytes = digest.digest();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff turns the signed byte into 0–255. The loop pads single digits,
                // e.g. 0x0a gives "a" then "0a", so a successful hash is 32 characters.
                String str = Integer.toHexString(bytes[i] & 0xff);
                while (str.length() < 2) {
                    str = "0" + str;
                }
                sb.append(str);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, in which case callers get an empty string.
        return "";
    }
}
