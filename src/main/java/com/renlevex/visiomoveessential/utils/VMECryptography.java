/*
 * Turns a string into a text digest of its bytes, taken in the platform default charset. encrypt
 * gives SHA-256 in URL-safe Base64 with no padding or line wrapping. encryptX gives SHA-1 as
 * lowercase hex. Each returns an empty string if the digest algorithm is unavailable.
 */
package com.renlevex.visiomoveessential.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

public class VMECryptography {

    private static String byteToHex(byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            // Formatter prints a negative byte as its unsigned value, so each byte gives exactly
            // two hex digits: -1 gives "ff" and 10 gives "0a". A 20-byte SHA-1 digest becomes 40
            // characters.
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    public static String encrypt(String in) {
        return sha256Base64SafeHash(in);
    }

    public static String encryptX(String in) {
        return sha1(in);
    }

    private static String sha1(String in) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] sha1hash;
            sha1hash = digest.digest(in.getBytes());
            result = byteToHex(sha1hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    private static String sha256Base64SafeHash(String in) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(in.getBytes());
            // A 32-byte digest becomes 43 characters, with '-' and '_' in place of '+' and '/'.
            result = Base64.encodeToString(hash, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);

        } catch (NoSuchAlgorithmException e) {
            // Do nothing
        }
        return result;
    }
}
