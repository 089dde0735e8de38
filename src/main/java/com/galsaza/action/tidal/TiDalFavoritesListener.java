/*
 * Turns a DLNA query reply for one kind of user favorites into parsed items for an
 * IGetUserFavoritesListener. The caller sets listener, type and userId before use. The type picks
 * which TiDalRequestAction parser reads the reply's "items" array, and "totalNumberOfItems" is
 * passed on as the count.
 */
package com.galsaza.action.tidal;

import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.dlna.IDlnaQueryListener;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class TiDalFavoritesListener implements IDlnaQueryListener {
    TiDalLoginRequest.IGetUserFavoritesListener listener;
    String type;
    String userId;

    @Override
    public void onResult(Map result) {
        // The map must hold a "Result" entry; its string form is the JSON reply.
        String response = result.get("Result").toString();
        try {
            JSONObject res = new JSONObject(response);
            int totalNum = 0;
            // When the field is absent the count stays 0.
            if (res.has("totalNumberOfItems")) {
                totalNum = res.getInt("totalNumberOfItems");
            }
            List<TiDalTracksBaseItem> mlist = null;
            if (res.has("items")) {
                // A type other than the four listed leaves mlist null, and that null still goes to
                // onSuccess.
                if (type.equals("playlists")) {
                    mlist = TiDalRequestAction.parseItemList(userId, res.getJSONArray("items"));
                } else if (type.equals("artists")) {
                    mlist = TiDalRequestAction.parseArtistItems(userId, res.getJSONArray("items"));
                } else if (type.equals("albums")) {
                    mlist = TiDalRequestAction.parseFavoriteAlbums(userId, res.getJSONArray("items"));
                } else if (type.equals("tracks")) {
                    mlist = TiDalRequestAction.parseFavoriteTracks(userId, res.getJSONArray("items"));
                }

                if (listener != null) {
                    listener.onSuccess(totalNum, mlist);
                }
            } else {
                if (listener != null) {
                    // A reply without "items" is reported as a failure even when it parsed as
                    // JSON.
                    listener.onFailure(new Throwable("no items failed."));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailure(e);
            }
        }
    }

    @Override
    public void onError(Throwable error) {
        if (listener != null) {
            // The incoming error is replaced by this fixed message.
            listener.onFailure(new Exception("Get User Favorites Failed."));
        }
    }
}
