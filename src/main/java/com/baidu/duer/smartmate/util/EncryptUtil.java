package com.baidu.duer.smartmate.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地保存的key的加解密（AES/CBC，Base64 文本）；失败时返回 null。
 */
public class EncryptUtil {
    /**
     * Both are 16 bytes, giving AES-128 and a full CBC IV. A different length breaks init.
     * Different content makes already stored text undecryptable.
     */
    private static final byte[] KEY = "duer_smartmate_k".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "duer_smartmate_v".getBytes(StandardCharsets.UTF_8);

    public static String encrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            // NO_WRAP gives one line with no newline; decrypt must use the same flag.
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure yields null instead of an exception.
            return null;
        }
    }

    public static String decrypt(String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad Base64, a padding error, or text made with other key bytes all end here as null.
            return null;
        }
    }
}
