package com.galsaza.action.ximalaya_new.sig;

import android.util.Base64;

import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The open platform's request signature: the parameters sorted by name and joined as
 * "k1=v1&k2=v2", Base64 encoded, signed with HMAC-SHA1 under the app secret, and the MD5 of that
 * signature as lower-case hex.
 */
public class SignatureUtil {

    /**
     * Entries with a null value are left out. An empty map signs the Base64 of an empty string.
     */
    public static String generateSignature(String appSecret, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys by String.compareTo, so upper-case keys sort before lower-case ones
        // ("Z" before "a").
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (e.getValue() == null)
                continue;
            if (sb.length() > 0)
                sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            // NO_WRAP keeps the Base64 on one line, because a line break would change the HMAC
            // input.
            String encoded = Base64.encodeToString(sb.toString().getBytes("UTF-8"), Base64.NO_WRAP);
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(appSecret.getBytes("UTF-8"), "HmacSHA1"));
            byte[] hmac = mac.doFinal(encoded.getBytes("UTF-8"));
            byte[] md5 = MessageDigest.getInstance("MD5").digest(hmac);
            StringBuilder hex = new StringBuilder();
            for (byte b : md5)
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
