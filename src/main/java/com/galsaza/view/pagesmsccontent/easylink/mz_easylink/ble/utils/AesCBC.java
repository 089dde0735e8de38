/*
 * Encrypts a string with AES in CBC mode and returns Base64 text. getInstance lazily creates one
 * shared object. encrypt works only from its arguments and reads none of the object's fields. The
 * text is zero-padded by hand because the cipher is created without padding.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.utils;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCBC {

    private static String key = "AES_KEY_16_BYTES";

    private static String placeholder = "";

    private static AesCBC instance = null;

    private AesCBC() {}

    public static AesCBC getInstance() {
        if (instance == null) {
            instance = new AesCBC();
        }

        return instance;
    }

    public String encrypt(String clear, String charsetName, String key, String ivString) throws
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {
        // Encodes with the platform default charset, so the byte count and the padding follow that
        // encoding.
        byte[] src = clear.getBytes();
        int count = src.length;
        int blockSize = 16;
        // Zero-pad up to the next block boundary (a full extra block when already aligned)
        int plength = blockSize - (count % blockSize) ;
        // For example, 5 bytes give plength 11 and a 16-byte array, and 16 bytes give plength 16
        // and a 32-byte array. New arrays are zero-filled, so the copied tail is the padding.
        byte[] dest = new byte[count + plength];
        System.arraycopy(src, 0, dest, 0, src.length);

        // NoPadding requires an input length that is a multiple of 16, which the manual padding
        // above ensures.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // The key's byte length must be a valid AES size (16, 24 or 32 bytes), or init throws
        // InvalidKeyException.
        byte[] raw = key.getBytes();
        SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec iv = new IvParameterSpec(new byte[]{0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,
                0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00});
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
        byte[] encrypted = cipher.doFinal(dest);
        HexUtil.dumpHex(encrypted);
        // Base64.DEFAULT wraps long output and ends it with a newline, so callers that need one
        // line must strip these.
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }
}
