/*
 * Stores one login pass code, an encrypted "clientId_deviceId" string, under Config.KEY_TOKEN in
 * preferences, and recovers either half on demand. saveKey formats and encrypts the pair.
 * getKeyPrefix and getKeySuffix read the stored text back, decrypt it and split it on the
 * underscore, and clearKey removes it. Every save writes the same key, so only one pair is held at
 * a time. All state lives in preferences, and the class keeps no fields of its own beyond the
 * format.
 */
package com.baidu.duer.smartmate.home.data;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duer.libcore.module.storage.PerfrenceHelper;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.util.EncryptUtil;

/**
 * login信息PassCode
 */
public class PassCode {

    /**
     * Joins the client id and the device id with an underscore; parseKey splits on the same
     * character.
     */
    private static String keyFormat = "%s_%s";

    /**
     * 使用原始clientId、device_id生成key
     * @param clientId
     * @param device_id
     * @return
     */
    private static String buildKey(String clientId, String device_id){
        // If either id is empty nothing is built, and saveKey then leaves any stored value
        // untouched.
        if(TextUtils.isEmpty(clientId) || TextUtils.isEmpty(device_id)){
            return null;
        }

        return EncryptUtil.encrypt(String.format(keyFormat, clientId, device_id));
    }

    /**
     * 解析key
     * @param key
     * @return
     */
    private static String[] parseKey(String key){
        if(!TextUtils.isEmpty(key)){

            String decrypKey = EncryptUtil.decrypt(key);
            if(!TextUtils.isEmpty(decrypKey)){
                // The split is on every underscore, so a pair comes back only if neither id
                // contains one: "c1_d9" gives [c1, d9], but "c_1_d9" gives three parts and returns
                // null.
                String[] splits =  decrypKey.split("_");
                return splits.length == 2 ? splits : null;
            }
        }
        return null;
    }

    /**
     * 保存key至SharePreference
     * @param context
     * @param clientId
     * @param device_id
     */
    public static void saveKey(Context context, String clientId, String device_id){
        if(context == null){
            return;
        }
        String key = buildKey(clientId, device_id);
        if(!TextUtils.isEmpty(key)){
            PerfrenceHelper.putString(context, Config.KEY_TOKEN, key);
        }
    }

    /**
     * 获取 clientId Prefix
     * @param context
     * @return
     */
    public static String getKeyPrefix(Context context){
        // getKeyPrefix and getKeySuffix share the same read, decrypt and split path and differ
        // only in which half they return; a failure anywhere on that path gives null.
        String prefix = null;
        if(context != null){
            String key = readStoredKey(context);
            if(!TextUtils.isEmpty(key)){
                String[] symbols = parseKey(key);
                if(symbols != null && symbols.length == 2){
                    prefix = symbols[0];
                }
            }
        }

        return prefix;
    }

    /**
     * 获取 device id suffix
     * @param context
     * @return
     */
    public static String getKeySuffix(Context context){
        String suffix = null;
        if(context != null){
            String key = readStoredKey(context);
            if(!TextUtils.isEmpty(key)){
                String[] symbols = parseKey(key);
                if(symbols != null && symbols.length == 2){
                    suffix = symbols[1];
                }
            }
        }

        return suffix;
    }

    /**
     * SharePerference读取存储的key
     * @param context
     * @return
     */
    private static String readStoredKey(Context context){
        String key  = PerfrenceHelper.getString(context, Config.KEY_TOKEN);
        return key;
    }

    /**
     * 清除存储key
     * @param context
     */
    public static void clearKey(Context context){
        // Unlike the other public methods, clearKey does not check context for null.
        PerfrenceHelper.remove(context, Config.KEY_TOKEN);
    }
}
