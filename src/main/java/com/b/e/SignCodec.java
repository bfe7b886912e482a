/*
 * Computes lowercase hex MD5 digests. It also provides a XOR cipher, keyed by the hex MD5 of a
 * key, whose output is returned as Base64.
 */
package com.b.e;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignCodec {
    /**
     * key 的md5作为字典加密
     *
     * @param key     key
     * @param message 明文
     * @return 根据key加密结果
     */

    public static String xorEncode(String key, String message) {
        String keyMd5 = md5(key);
        byte[] messageArray = message.getBytes();
        int keyLength = keyMd5.length();
        int messageLength = messageArray.length;
        byte[] resultArray = new byte[messageArray.length];
        for (int i = 0; i < messageLength; i++) {
            // Each byte is XORed with one character of the 32-character hex digest, cycling
            // through it, so the byte at index 32 reuses character 0.
            resultArray[i] = (byte) (messageArray[i] ^ keyMd5.charAt(i % keyLength));
        }
        String result = null;
        try {
            // Base64.DEFAULT wraps long output into lines and ends with a newline, unlike the
            // NO_WRAP flag used for AES.
            result = new String(Base64.encode(resultArray, Base64.DEFAULT), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String md5(String message) {
        String md5str = null;
        MessageDigest md5 = null;

        try {
            md5 = MessageDigest.getInstance("MD5");

            md5.update(message.getBytes());

            byte[] byteDigest = md5.digest();

            StringBuffer md5StrBuff = new StringBuffer("");

            for (int i = 0; i < byteDigest.length; i++) {

                int number = byteDigest[i];
                // Java bytes are signed, so -1 becomes 255 and prints as "ff". Values under 16 get
                // a leading zero (10 gives "0a"), which keeps every byte at two digits and the
                // result at 32 characters.
                if (number < 0) {
                    number += 256;
                }
                if (number < 16) {
                    md5StrBuff.append("0");
                }

                md5StrBuff.append(Integer.toHexString(number));
            }

            md5str = md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Returns null when the MD5 algorithm is unavailable.
        return md5str;

    }
}
