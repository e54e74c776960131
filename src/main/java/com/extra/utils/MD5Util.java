/*
 * Streams a file through an MD5 digest in 64 KiB reads and returns the digest as hex text.
 */
package com.extra.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * The file's MD5 as 32 lower-case hex digits, the form of the server's obbMd5.
     */
    public static String getFileMD5String(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[64 * 1024];
            int len;
            // read gives -1 at end of file, which ends the loop; only the len bytes just read are
            // hashed.
            while ((len = in.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Bytes format unsigned, so -1 gives ff and 10 gives 0a; the 16 digest bytes make 32
            // digits.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
