/*
 * Encrypts a string with AES and returns it as URL-encoded Base64, and turns every failure into an
 * empty string.
 */
package com.b.e;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {
    public static String encrypt(String sKey, String sSrc) {
        byte[] raw = null;
        String result = null;
        try {
            // The key is the raw bytes of sKey. AES accepts only 16, 24 or 32 bytes, so any other
            // length fails in init and the method returns "".
            Key skeySpec = buildKey(sKey);
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            raw = cipher.doFinal(sSrc.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (raw != null) {
            try {
                result = new String(Base64.encode(raw, Base64.NO_WRAP));
                if (result != null) {
                    // Base64 output may contain '+', '/' and '=', which URL encoding turns into
                    // %2B, %2F and %3D.
                    result = URLEncoder.encode(result, "utf-8");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result==null?"":result;
    }

    private static Key buildKey(String skey) {
        Key skeySpec = null;
        try {
            skeySpec = new SecretKeySpec(skey.getBytes(), "AES");
        } catch (Exception e){
            e.printStackTrace();
            throw e;
        }

        return skeySpec;
    }
}
