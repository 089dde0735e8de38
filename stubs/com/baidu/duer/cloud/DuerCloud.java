// Stands in for the DuerOS cloud's account record that the DuerOS SDK talks to: a plain local
// stand-in that keeps the account signed in on Baidu's OAuth page (DuerSDK.login), its tokens,
// device authorizations and device names in memory.
package com.baidu.duer.cloud;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Local account and device-authorization record.
 */
public class DuerCloud {
    private static final DuerCloud INSTANCE = new DuerCloud();

    private String userId;
    private String userName;
    private String accessToken;
    private String bduss;
    private final Set<String> authorizedDevices = new HashSet<>();
    private final Map<String, String> deviceNames = new HashMap<>();

    public static DuerCloud getInstance() {
        return INSTANCE;
    }

    /**
     * Signs a local account in with the access token of its sign-in and gives it a fresh BDUSS.
     */
    public synchronized void signIn(String name, String token) {
        userName = name;
        userId = "u" + Math.abs(userName.hashCode());
        accessToken = token;
        bduss = UUID.randomUUID().toString().replace("-", "");
    }

    public synchronized void signOut() {
        userId = null;
        userName = null;
        accessToken = null;
        bduss = null;
        authorizedDevices.clear();
    }

    public synchronized boolean isSignedIn() {
        return userId != null;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized String getUserName() {
        return userName;
    }

    public synchronized String getAccessToken() {
        return accessToken;
    }

    public synchronized void setAccessToken(String token) {
        accessToken = token;
    }

    public synchronized String getBduss() {
        return bduss;
    }

    /**
     * Authorizes a device for the signed-in account and returns an authorization code, or null
     * when nobody is signed in.
     */
    public synchronized String authorize(String clientId, String deviceId) {
        if (userId == null) {
            return null;
        }
        authorizedDevices.add(clientId + "|" + deviceId);
        return UUID.randomUUID().toString().replace("-", "");
    }

    public synchronized boolean isAuthorized(String clientId, String deviceId) {
        return authorizedDevices.contains(clientId + "|" + deviceId);
    }

    public synchronized boolean unauthorize(String clientId, String deviceId) {
        return authorizedDevices.remove(clientId + "|" + deviceId);
    }

    public synchronized void setDeviceName(String clientId, String deviceId, String name) {
        deviceNames.put(clientId + "|" + deviceId, name);
    }

    public synchronized String getDeviceName(String clientId, String deviceId) {
        return deviceNames.get(clientId + "|" + deviceId);
    }
}
