package com.baidu.duer.smartmate.duerlink.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128-CBC 加解密，密文以 Base64 文本传输。
 */
public class CryptoUtils {

    /**
     * The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws.
     */
    public static String encrypt(byte[] data, byte[] iv, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // NO_WRAP keeps the Base64 text on one line.
        return Base64.encodeToString(cipher.doFinal(data), Base64.NO_WRAP);
    }

    public static byte[] decrypt(String data, byte[] iv, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // Expects that same one-line Base64; a wrong key or IV usually fails the padding check and
        // throws.
        return cipher.doFinal(Base64.decode(data.getBytes(StandardCharsets.US_ASCII), Base64.NO_WRAP));
    }
}
