/*
 * Hashes text with MD5 into the usual hexadecimal form.
 */
package com.project.mylibrary.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    /**
     * MD5 of the UTF-8 bytes, as 32 lowercase hex digits.
     */
    public static String getMD5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // BigInteger drops leading zero digits, so a digest starting with a zero byte would
            // print fewer than 32 digits; %032x pads it back.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Wrapped as unchecked, since MD5 is a required MessageDigest algorithm on Java
            // platforms.
            throw new IllegalStateException(e);
        }
    }
}
