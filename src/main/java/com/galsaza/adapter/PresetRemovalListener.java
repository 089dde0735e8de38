/*
 * When a DLNA query succeeds, clears the preset at the stored position through the adapter; errors
 * are ignored.
 */
package com.galsaza.adapter;

import com.galsaza.service.dlna.IDlnaQueryListener;

import java.util.Map;

/**
 * IDlnaQueryListener implementation
 */
class PresetRemovalListener implements IDlnaQueryListener {
    DeviceContentAdapter adapter;
    int position;

    @Override
    public void onResult(Map result) {
        adapter.removePreset(position);
    }

    @Override
    public void onError(Throwable error) {

    }
}
