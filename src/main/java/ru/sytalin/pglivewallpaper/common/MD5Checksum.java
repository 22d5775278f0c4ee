/*
 * Computes a file's MD5 by streaming the file through MessageDigest in 8 KB chunks, then formats
 * the 16-byte digest as hex.
 */
package ru.sytalin.pglivewallpaper.common;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public final class MD5Checksum {

    /**
     * MD5 of the file at the given path as 32 lowercase hex digits.
     */
    public static String getMD5Checksum(String filename) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        InputStream inputStream = new FileInputStream(filename);
        try {
            byte[] buffer = new byte[8192];
            int bufferLength;
            // read returns -1 at the end of the stream. The finally block closes the stream even
            // when reading throws.
            while ((bufferLength = inputStream.read(buffer)) > 0)
                md5.update(buffer, 0, bufferLength);
        } finally {
            inputStream.close();
        }
        StringBuilder md5Hex = new StringBuilder();
        // %02x keeps leading zeros, so a byte 0x0a becomes "0a" and the result always has 32
        // characters.
        for (byte b : md5.digest())
            md5Hex.append(String.format("%02x", b));
        return md5Hex.toString();
    }
}
