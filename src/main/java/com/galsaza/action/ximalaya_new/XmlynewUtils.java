/*
 * Holds shared request credentials and signs request parameters. getInstance creates one object on
 * first use. sign merges fixed app fields, deviceId and the stored accessToken with per-call
 * parameters, then passes the sorted map to SignatureUtil.
 */
package com.galsaza.action.ximalaya_new;

import com.galsaza.action.ximalaya_new.sig.SignatureUtil;

import java.util.Map;
import java.util.TreeMap;

import org.lanvalia.mediaserver.PhoneUUIDBuilder;

public class XmlynewUtils {
    private static XmlynewUtils instance = null;
    /**
     * Built once when the single instance is created, so every signature from that instance uses
     * the same device id.
     */
    public String deviceId = PhoneUUIDBuilder.buildUUID();
    public String accessToken = "";
    public String userId = "";

    private XmlynewUtils() {
    }

    public static XmlynewUtils getInstance() {
        if (instance == null) {
            instance = new XmlynewUtils();
        }

        return instance;
    }

    public String sign(Map<String, String> param) {
        return SignatureUtil.generateSignature("YOUR_APP_SECRET", this.buildParams(param));
    }

    private Map<String, String> buildParams(Map<String, String> param) {
        Map<String, String> map = new TreeMap<>();
        map.put("app_key", "YOUR_APP_KEY");
        map.put("device_id", this.deviceId);
        map.put("client_os_type", "2");
        map.put("pack_id", "com.galsaza");
        map.put("access_token", this.accessToken);
        // Caller entries are added last, so a key such as access_token in param overrides the
        // default. TreeMap keeps the keys sorted (access_token, app_key, client_os_type,
        // device_id, pack_id), which gives the signer a fixed order.
        if (param != null && param.size() > 0) {
            map.putAll(param);
        }

        return map;
    }
}
