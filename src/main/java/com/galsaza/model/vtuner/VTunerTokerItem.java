package com.galsaza.model.vtuner;

/**
 * Holds the encrypted token that VTunerHttpRequestAction.fetchToken got from vTuner; the list,
 * search and favorite urls carry it as their mac parameter.
 */
public class VTunerTokerItem {

    private static final VTunerTokerItem instance = new VTunerTokerItem();

    public String token = "";

    private VTunerTokerItem() {
    }

    public static VTunerTokerItem getInstance() {
        return instance;
    }

    /**
     * Never returns null: a null token gives an empty string, so the mac parameter is always a
     * string.
     */
    public String fetchEncryptedToken() {
        return token == null ? "" : token;
    }
}
