/*
 * Shared base for the Rhapsody track adapters. It holds the more-icon listener and the hide flag
 * that they read while binding rows, and it decides whether a track id is the one playing on the
 * selected device. A track counts as playing only when the device's source name contains this
 * adapter's provider name, its album info is Rhapsody album info, and that info's subtitle equals
 * the id.
 */
package com.galsaza.adapter.rhapsody;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.Tracks;

import java.util.List;

public class RhapsodyTracksAdapterBase extends RhapsodyBaseAdadpter {

    protected RhapsodyTrackAdapterImtemMoreClickListener moreClickListener;
    protected boolean hideMore = false;

    public void setMoreClickListener(RhapsodyTrackAdapterImtemMoreClickListener l) {
        moreClickListener = l;
    }

    protected boolean isPlayingTrack(String id) {
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice == null) {
            return false;
        }

        DeviceInfoExt deviceInfoExt = currentDevice.deviceInfoExt;
        if (deviceInfoExt.getSourceName().contains(getProviderName())) { // 是当前播放源的
            if (deviceInfoExt.albumInfo instanceof RhapsodyAlbumInfo) {
                RhapsodyAlbumInfo ri = (RhapsodyAlbumInfo) deviceInfoExt.albumInfo;
                // A subtitle of "0" never matches, even when the given id is also "0".
                if (ri != null && !ri.subtitle.equals("0") && ri.subtitle.equals(id)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void setHideMore(boolean hide) {
        this.hideMore = hide;
    }

    public interface RhapsodyTrackAdapterImtemMoreClickListener {
        public void onMoreClick(int position, List<Tracks> tracks);

    }
}
