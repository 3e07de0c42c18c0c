/*
 * Returns the lowercase hex MD5 digest of a string, or an empty string when no MD5 MessageDigest
 * can be obtained.
 */
package com.welvinor.android;

import java.security.MessageDigest;

public class MD5Util {
    public static String string2MD5(String str) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        char[] charArray = str.toCharArray();
        byte[] byteArray = new byte[charArray.length];

        // Each char is cast to one byte, so only its low 8 bits count; characters above U+00FF
        // hash differently from their UTF-8 bytes.
        for (int i = 0; i < charArray.length; i++)
            byteArray[i] = (byte) charArray[i];
        byte[] md5Bytes = md.digest(byteArray);
        StringBuffer hexValue = new StringBuffer();

        for (int i = 0; i < md5Bytes.length; i++) {
            int val = ((int) md5Bytes[i]) & 0xff;
            // Pads small values, e.g. 0x0a becomes "0a" not "a", so the 16 digest bytes always
            // give 32 characters.
            if (val < 16) {
                hexValue.append("0");
            }
            hexValue.append(Integer.toHexString(val));
        }
        return hexValue.toString();
    }
}
