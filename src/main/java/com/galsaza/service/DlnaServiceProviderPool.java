package com.galsaza.service;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one DlnaServiceProvider per speaker, keyed by the device's uuid.
 */
public class DlnaServiceProviderPool {

    private static DlnaServiceProviderPool instance;

    /**
     * ConcurrentHashMap keeps lookups and replacements from different threads consistent. It takes
     * no null key or value, hence the null checks.
     */
    private final ConcurrentHashMap<String, DlnaServiceProvider> providers = new ConcurrentHashMap<String, DlnaServiceProvider>();

    private DlnaServiceProviderPool() {
    }

    public static synchronized DlnaServiceProviderPool getInstance() {
        if (instance == null)
            instance = new DlnaServiceProviderPool();
        return instance;
    }

    /** The provider of the device, or null when there is none (or uuid is null). */
    public DlnaServiceProvider getProvider(String uuid) {
        return uuid == null ? null : providers.get(uuid);
    }

    /** Registers the provider for uuid; one that was there before is stopped. */
    public void addProvider(String uuid, DlnaServiceProvider provider) {
        if (uuid == null || provider == null)
            return;
        DlnaServiceProvider old = providers.put(uuid, provider);
        // Putting the same provider again must not stop it; only a replaced, different provider is
        // stopped.
        if (old != null && old != provider)
            old.stop();
    }

    /** Drops and stops the provider of uuid. */
    public void removeProvider(String uuid) {
        if (uuid == null)
            return;
        DlnaServiceProvider old = providers.remove(uuid);
        if (old != null)
            old.stop();
    }

    /** Stops and drops every provider. */
    public void releaseAll() {
        // The copy is taken before clear so each removed provider can still be stopped. Stop runs
        // only after the map is empty.
        List<DlnaServiceProvider> all = new ArrayList<DlnaServiceProvider>(providers.values());
        providers.clear();
        for (DlnaServiceProvider provider : all)
            provider.stop();
    }
}
