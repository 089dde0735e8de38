package com.galsaza.action.qobuz;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzRequestBody;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;
import com.galsaza.model.qobuz.playlist.PlaylistDetailItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QobuzRequestAction {

    /**
     * onSuccess may receive null, for example from subscribe and unsubscribe or when a playlist
     * has no track items. The status passed to onError is either 500 for unparseable JSON or one
     * of the negative request codes.
     */
    public interface IRequestCallBack{
        void onSuccess(List<QobuzBaseItem> list);
        void onError(Throwable thr, int status);
    }

    /**
     * A null input gives an empty ArtistAlbumTracks, not null. Any JSONException instead yields
     * null, dropping every field already read. Callers must handle both an empty item and null.
     */
    private static QobuzBaseItem parseAlbum(JSONObject obj) {
        QobuzBaseItem item = new ArtistAlbumTracks();
        if (obj == null) return item;
        try {
            if (obj.has("image")) {
                JSONObject imageObj = obj.getJSONObject("image");
                if (imageObj.has("thumbnail")) ((ArtistAlbumTracks) item).imageThumbnail = imageObj.getString("thumbnail");
                if (imageObj.has("small")) ((ArtistAlbumTracks) item).imageSmall = imageObj.getString("small");
                if (imageObj.has("large")) ((ArtistAlbumTracks) item).imageLarge = imageObj.getString("large");
            }
            // Absent keys leave the field at its default. "tracks_count" is read again further
            // down with the same key, so both reads store the same value.
            if (obj.has("tracks_count")) ((ArtistAlbumTracks) item).tracksCount = obj.getString("tracks_count");
            if (obj.has("artist")) {
                JSONObject artistObj = obj.getJSONObject("artist");
                if (artistObj.has("name")) ((ArtistAlbumTracks) item).artistName = artistObj.getString("name");
                if (artistObj.has("id")) ((ArtistAlbumTracks) item).artistId = artistObj.getString("id");
                if (artistObj.has("albums_count")) ((ArtistAlbumTracks) item).artistAlbumsCount = artistObj.getString("albums_count");
                if (artistObj.has("slug")) ((ArtistAlbumTracks) item).artistSlug = artistObj.getString("slug");
            }
            if (obj.has("media_count")) ((ArtistAlbumTracks) item).mediaCount = obj.getString("media_count");
            if (obj.has("released_at")) ((ArtistAlbumTracks) item).releasedAt = obj.getString("released_at");
            if (obj.has("label")) {
                JSONObject labelObj = obj.getJSONObject("label");
                if (labelObj.has("name")) ((ArtistAlbumTracks) item).labelName = labelObj.getString("name");
                if (labelObj.has("id")) ((ArtistAlbumTracks) item).labelId = labelObj.getString("id");
                if (labelObj.has("albums_count")) ((ArtistAlbumTracks) item).labelAlbumsCount = labelObj.getString("albums_count");
                if (labelObj.has("supplier_id")) ((ArtistAlbumTracks) item).labelSupplierId = labelObj.getString("supplier_id");
                if (labelObj.has("slug")) ((ArtistAlbumTracks) item).labelSlug = labelObj.getString("slug");
            }
            if (obj.has("title")) ((ArtistAlbumTracks) item).title = obj.getString("title");
            if (obj.has("duration")) ((ArtistAlbumTracks) item).duration = obj.getString("duration");
            if (obj.has("popularity")) ((ArtistAlbumTracks) item).popularity = obj.getString("popularity");
            if (obj.has("tracks_count")) ((ArtistAlbumTracks) item).tracksCount = obj.getString("tracks_count");
            if (obj.has("genre")) {
                JSONObject genreObj = obj.getJSONObject("genre");
                if (genreObj.has("name")) ((ArtistAlbumTracks) item).genreName = genreObj.getString("name");

                if (genreObj.has("id")) ((ArtistAlbumTracks) item).genreId = genreObj.getString("id");
                if (genreObj.has("color")) ((ArtistAlbumTracks) item).genreColor = genreObj.getString("color");
                if (genreObj.has("slug")) ((ArtistAlbumTracks) item).genreSlug = genreObj.getString("slug");
            }
            if (obj.has("id")) ((ArtistAlbumTracks) item).id = obj.getString("id");
            if (obj.has("qobuz_id")) ((ArtistAlbumTracks) item).qobuzId = obj.getString("qobuz_id");
            if (obj.has("streamable_at")) ((ArtistAlbumTracks) item).streamableAt = obj.getString("streamable_at");
            // Boolean flags use getBoolean, which fails on values that are neither booleans nor
            // "true"/"false" strings. That failure sends the whole album to the catch block.
            if (obj.has("purchasable")) ((ArtistAlbumTracks) item).purchasable = obj.getBoolean("purchasable");
            if (obj.has("streamable")) ((ArtistAlbumTracks) item).streamable = obj.getBoolean("streamable");
            if (obj.has("previewable")) ((ArtistAlbumTracks) item).previewable = obj.getBoolean("previewable");
            if (obj.has("sampleable")) ((ArtistAlbumTracks) item).sampleable = obj.getBoolean("sampleable");
            if (obj.has("downloadable")) ((ArtistAlbumTracks) item).downloadable = obj.getBoolean("downloadable");
            if (obj.has("displayable")) ((ArtistAlbumTracks) item).displayable = obj.getBoolean("displayable");
            if (obj.has("purchasable_at")) ((ArtistAlbumTracks) item).purchasableAt = obj.getString("purchasable_at");
            if (obj.has("hires")) ((ArtistAlbumTracks) item).hires = obj.getBoolean("hires");
            if (obj.has("maximum_sampling_rate")) ((ArtistAlbumTracks) item).maximumSamplingRate = obj.getString("maximum_sampling_rate");
            if (obj.has("maximum_bit_depth")) ((ArtistAlbumTracks) item).maximumBitDepth = obj.getString("maximum_bit_depth");
        }catch (JSONException e) {
            e.printStackTrace();
            item=null;
        }
        return item;
    }

    public static void getPlaylistDetail(String type, String pId, final IRequestCallBack callback) {
        // The playlist id and extra type go into the URL unencoded, and the full string, token
        // included, is also the cache key, so a different token or extra value misses entries
        // cached under the old one.
        final String url=String.format("https://www.qobuz.com/api.json/0.2/playlist/get?app_id=%s&playlist_id=%s&extra=%s&user_auth_token=%s", "YOUR_APP_ID", pId, type, getUserAuthToken());

        // Deliver the cached response first, then refresh it from the network
        QobuzRequestBody body = LocalDBQobuzBody.getInstance().load(url);
        // The cached body is delivered before the request is sent, so a caller with a cache hit
        // gets onSuccess twice: stale data now, fresh data when the network answers. Callers must
        // accept a second delivery that replaces the first.
        if (body != null) {
            // The entry is used only when its stored key is non-empty. The bytes are then decoded
            // with the platform default charset, the same one getBytes used when saving.
            if (body.content!=null && body.content.length()>0) {
                String items=new String(body.bytes);
                try {
                    JSONObject itemObj = new JSONObject(items);
                    List<QobuzBaseItem> dl = null;
                    if (itemObj.has("tracks")) {
                        JSONObject trackObj=itemObj.getJSONObject("tracks");
                        if (trackObj.has("items")) {
                            dl=parseItemList(trackObj.getJSONArray("items"));
                        }
                    }
                    // dl stays null when the response has no "tracks" object or that object has no
                    // "items", so onSuccess can receive null as well as an empty list.
                    callback.onSuccess(dl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Status 500 here marks a body that could not be parsed as JSON, not an HTTP
                    // status. Network failures use -1025 instead.
                    callback.onError(new Exception("json error"), 500);
                }
            }
        }

        // The regex masks everything after "user_auth_token=" up to the next '&' or the end, so
        // the token never reaches the verbose log. Keep this pattern in step with the parameter
        // name.
        LogsUtil.logVerbose("MUZO-UI", "getPlaylistDetail url = " + url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***"));
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object response) {
                if (response==null) {
                    onError2(new Exception("err"));
                    return;
                }
                // A response that is not an OkHttpResponseItem throws ClassCastException here
                // instead of reaching onError2.
                OkHttpResponseItem itm=((OkHttpResponseItem)response);
                if (itm==null) {
                    onError2(new Exception("err"));
                    return;
                }

                String body=itm.body;
                // The raw body is cached before it is parsed, so a body that fails to parse still
                // replaces the previous cache entry and is served first on the next call.
                QobuzRequestBody qbody = new QobuzRequestBody();
                qbody.content=url;
                qbody.bytes = body.getBytes();
                LocalDBQobuzBody.getInstance().save(qbody);

                try {
                    JSONObject itemObj = new JSONObject(body);
                    List<QobuzBaseItem> dl = null;
                    if (itemObj.has("tracks")) {
                        JSONObject trackObj=itemObj.getJSONObject("tracks");
                        if (trackObj.has("items")) {
                            dl=parseItemList(trackObj.getJSONArray("items"));
                        }
                    }
                    callback.onSuccess(dl);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The callback is called here without a null check, unlike onError2, so a null
                    // callback throws on this path.
                    callback.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception e) {
                // -1025 identifies a failed playlist-detail request. Subscribe, unsubscribe and
                // purchases use -1026, -1027 and -1028, so callers can tell which request failed.
                if (callback!=null)
                    callback.onError(e, -1025);
            }
        });
    }

    /**
     * Returns null only for a null array. An empty array gives an empty list. On the first element
     * that is not a JSON object, parsing stops and the tracks read so far are returned. For
     * example, a failure at index 3 of 10 yields 3 items.
     */
    private static List<QobuzBaseItem> parseItemList(JSONArray jsonArray) {
        List<QobuzBaseItem> dl=null;
        if (jsonArray==null) return null;
        int cnt=jsonArray.length();
        dl=new ArrayList<>();
        for (int i=0; i<cnt; i++) {
            try {
                JSONObject itemObj = jsonArray.getJSONObject(i);
                QobuzBaseItem item = parsePlaylistTrack(itemObj);
                if (item!=null) dl.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }
        return dl;
    }

    /**
     * Returns null only for a null object. A JSONException partway through does not discard the
     * item: fields read before the failing key keep their values and the rest stay at their
     * defaults. Unlike parseAlbum, a partly filled track is therefore still added to the list.
     */
    private static QobuzBaseItem parsePlaylistTrack(JSONObject obj) {
        if (obj==null) return null;
        QobuzBaseItem item=new PlaylistDetailItem();
        try {
            if (obj.has("id")) ((PlaylistDetailItem) item).id = obj.getString("id");
            // Each nested object is read only when its key exists. A key whose value is not an
            // object, such as null, throws and ends parsing for this track.
            if (obj.has("composer")) {
                JSONObject array=obj.getJSONObject("composer");
                if (array.has("id")) ((PlaylistDetailItem) item).composerId = array.getString("id");
                if (array.has("name")) ((PlaylistDetailItem) item).composerName = array.getString("name");
            }
            if (obj.has("title")) ((PlaylistDetailItem) item).title = obj.getString("title");
            if (obj.has("duration")) ((PlaylistDetailItem) item).duration = obj.getString("duration");
            if (obj.has("performers")) ((PlaylistDetailItem) item).performers = obj.getString("performers");
            if (obj.has("album")) {
                JSONObject array=obj.getJSONObject("album");
                if (array.has("id")) ((PlaylistDetailItem) item).albumId = array.getString("id");
                if (array.has("genre")) {
                     JSONObject arr2 = array.getJSONObject("genre");
                    if (arr2.has("id")) ((PlaylistDetailItem) item).albumGenreId = arr2.getString("id");
                    if (arr2.has("slug")) ((PlaylistDetailItem) item).albumGenreSlug = arr2.getString("slug");
                    if (arr2.has("color")) ((PlaylistDetailItem) item).albumGenreColor = arr2.getString("color");
                    if (arr2.has("name")) ((PlaylistDetailItem) item).albumGenreName = arr2.getString("name");
                }
                if (array.has("tracks_count")) ((PlaylistDetailItem) item).albumTracksCount = array.getString("tracks_count");
                if (array.has("title")) ((PlaylistDetailItem) item).albumTitle = array.getString("title");
                if (array.has("duration")) ((PlaylistDetailItem) item).albumDuration = array.getString("duration");
                if (array.has("released_at")) ((PlaylistDetailItem) item).albumReleasedAt = array.getString("released_at");
                if (array.has("image")) {
                    JSONObject arr2 = array.getJSONObject("image");
                    if (arr2.has("small")) ((PlaylistDetailItem) item).albumImageSmall = arr2.getString("small");
                    if (arr2.has("large")) ((PlaylistDetailItem) item).albumImageLarge = arr2.getString("large");
                    if (arr2.has("thumbnail")) ((PlaylistDetailItem) item).albumImageThumbnail = arr2.getString("thumbnail");
                }
                if (array.has("artist")) {
                    JSONObject arr2 = array.getJSONObject("artist");
                    if (arr2.has("id")) ((PlaylistDetailItem) item).albumArtistId = arr2.getString("id");
                    if (arr2.has("albums_count")) ((PlaylistDetailItem) item).albumArtistAlbumsCount = arr2.getString("albums_count");
                    if (arr2.has("name")) ((PlaylistDetailItem) item).albumArtistName = arr2.getString("name");
                }
                if (array.has("label")) {
                    JSONObject arr2 = array.getJSONObject("label");
                    if (arr2.has("id")) ((PlaylistDetailItem) item).albumLabelId = arr2.getString("id");
                    if (arr2.has("supplier_id")) ((PlaylistDetailItem) item).albumLabelSupplierId = arr2.getString("supplier_id");
                    if (arr2.has("albums_count")) ((PlaylistDetailItem) item).albumLabelAlbumsCount = arr2.getString("albums_count");
                    if (arr2.has("name")) ((PlaylistDetailItem) item).albumLabelName = arr2.getString("name");
                }
                if (array.has("qobuz_id")) ((PlaylistDetailItem) item).albumQobuzId = array.getString("qobuz_id");
                if (array.has("popularity")) ((PlaylistDetailItem) item).albumPopularity = array.getString("popularity");
                if (array.has("purchasable")) ((PlaylistDetailItem) item).albumPurchasable = array.getBoolean("purchasable");
                if (array.has("streamable")) ((PlaylistDetailItem) item).albumStreamable = array.getBoolean("streamable");
                if (array.has("previewable")) ((PlaylistDetailItem) item).albumPreviewable = array.getBoolean("previewable");
                if (array.has("sampleable")) ((PlaylistDetailItem) item).albumSampleable = array.getBoolean("sampleable");
                if (array.has("downloadable")) ((PlaylistDetailItem) item).albumDownloadable = array.getBoolean("downloadable");
                if (array.has("displayable")) ((PlaylistDetailItem) item).albumDisplayable = array.getBoolean("displayable");
                if (array.has("purchasable_at")) ((PlaylistDetailItem) item).albumPurchasableAt = array.getString("purchasable_at");
                if (array.has("streamable_at")) ((PlaylistDetailItem) item).albumStreamableAt = array.getString("streamable_at");
                if (array.has("maximum_sampling_rate")) ((PlaylistDetailItem) item).albumMaximumSamplingRate = array.getString("maximum_sampling_rate");
                if (array.has("maximum_bit_depth")) ((PlaylistDetailItem) item).albumMaximumBitDepth = array.getString("maximum_bit_depth");
                if (array.has("hires")) ((PlaylistDetailItem) item).albumHires = array.getBoolean("hires");
            }
            if (obj.has("performer")) {
                JSONObject array=obj.getJSONObject("performer");
                if (array.has("id")) ((PlaylistDetailItem) item).performerId = array.getString("id");
                if (array.has("name")) ((PlaylistDetailItem) item).performerName = array.getString("name");
            }
            if (obj.has("copyright")) ((PlaylistDetailItem) item).copyright = obj.getString("copyright");
            if (obj.has("media_number")) ((PlaylistDetailItem) item).mediaNumber = obj.getString("media_number");
            if (obj.has("track_number")) ((PlaylistDetailItem) item).trackNumber = obj.getString("track_number");
            if (obj.has("version")) ((PlaylistDetailItem) item).version = obj.getString("version");
            if (obj.has("purchasable")) ((PlaylistDetailItem) item).purchasable = obj.getBoolean("purchasable");
            if (obj.has("streamable")) ((PlaylistDetailItem) item).streamable = obj.getBoolean("streamable");
            if (obj.has("previewable")) ((PlaylistDetailItem) item).previewable = obj.getBoolean("previewable");
            if (obj.has("sampleable")) ((PlaylistDetailItem) item).sampleable = obj.getBoolean("sampleable");
            if (obj.has("downloadable")) ((PlaylistDetailItem) item).downloadable = obj.getBoolean("downloadable");
            if (obj.has("displayable")) ((PlaylistDetailItem) item).displayable = obj.getBoolean("displayable");
            if (obj.has("purchasable_at")) ((PlaylistDetailItem) item).purchasableAt = obj.getString("purchasable_at");
            if (obj.has("streamable_at")) ((PlaylistDetailItem) item).streamableAt = obj.getString("streamable_at");
            if (obj.has("maximum_sampling_rate")) ((PlaylistDetailItem) item).maximumSamplingRate = obj.getString("maximum_sampling_rate");
            if (obj.has("maximum_bit_depth")) ((PlaylistDetailItem) item).maximumBitDepth = obj.getString("maximum_bit_depth");
            if (obj.has("hires")) ((PlaylistDetailItem) item).hires = obj.getBoolean("hires");
            if (obj.has("position")) ((PlaylistDetailItem) item).position = obj.getString("position");
            if (obj.has("created_at")) ((PlaylistDetailItem) item).createdAt = obj.getString("created_at");
            if (obj.has("playlist_track_id")) ((PlaylistDetailItem) item).playlistTrackId = obj.getString("playlist_track_id");
        }  catch (JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Subscribe succeeds on any network success. The response body is neither read nor cached, and
     * onSuccess always receives null.
     */
    public static void subscribePlaylist(String pId, final IRequestCallBack callback) {
        String url=String.format("https://www.qobuz.com/api.json/0.2/playlist/subscribe?app_id=%s&playlist_id=%s&user_auth_token=%s", "YOUR_APP_ID", pId, getUserAuthToken());
        LogsUtil.logVerbose("MUZO-UI", "Subscribe url = " + url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***"));
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object response) {
                if (callback!=null) callback.onSuccess(null);
            }

            @Override
            public void onError2(Exception e) {
                if (callback!=null) callback.onError(e, -1026);
            }
        });
    }

    /**
     * Mirrors subscribePlaylist with its own error code -1027. The response body is ignored and
     * onSuccess receives null.
     */
    public static void unsubscribePlaylist(String pId, final IRequestCallBack callback) {
        String url=String.format("https://www.qobuz.com/api.json/0.2/playlist/unsubscribe?app_id=%s&playlist_id=%s&user_auth_token=%s", "YOUR_APP_ID", pId, getUserAuthToken());
        LogsUtil.logVerbose("MUZO-UI", "Unsubscribe url = " + url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***"));
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object response) {
                if (callback!=null) callback.onSuccess(null);
            }

            @Override
            public void onError2(Exception e) {
                if (callback!=null) callback.onError(e, -1027);
            }
        });

    }

    /**
     * Uses the same deliver-cached-then-refresh order as getPlaylistDetail. The list passed to
     * onSuccess holds at most one QobuzPurchasesItem, and it is empty when parsing that item
     * failed.
     */
    public static void searchPurchases(final IRequestCallBack callback) {
        final String url=String.format("https://www.qobuz.com/api.json/0.2/purchase/getUserPurchases?app_id=%s&user_auth_token=%s", "YOUR_APP_ID", getUserAuthToken());

        // Deliver the cached response first, then refresh it from the network
        QobuzRequestBody body = LocalDBQobuzBody.getInstance().load(url);
        if (body != null) {
            if (body.content!=null && body.content.length()>0) {
                String items=new String(body.bytes);
                try {
                    JSONObject itemObj = new JSONObject(items);
                    List<QobuzBaseItem> dl = new ArrayList<>();
                    QobuzBaseItem itm=parsePurchases(itemObj);
                    if (itm!=null) dl.add(itm);
                    // On this path a JSONException produces no callback at all, unlike the
                    // playlist path, which reports 500. A caller relying on a callback still gets
                    // the network one.
                    callback.onSuccess(dl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        LogsUtil.logVerbose("MUZO-UI", "searchPurchases url = " + url.replaceAll("user_auth_token=[^&]*", "user_auth_token=***"));
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object response) {
                if (response==null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem itm=((OkHttpResponseItem)response);
                if (itm==null) {
                    onError2(new Exception("err"));
                    return;
                }

                String body=itm.body;
                QobuzRequestBody qbody = new QobuzRequestBody();
                qbody.content=url;
                qbody.bytes = body.getBytes();
                LocalDBQobuzBody.getInstance().save(qbody);
                try {
                    JSONObject itemObj = new JSONObject(body);
                    List<QobuzBaseItem> dl = new ArrayList<>();
                    QobuzBaseItem itm2=parsePurchases(itemObj);
                    if (itm2!=null) dl.add(itm2);
                    // A body that fails to parse as JSON produces no callback here. The caller
                    // hears nothing after any cached delivery.
                    callback.onSuccess(dl);
                } catch (JSONException e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onError2(Exception e) {
                // -1028 identifies a failed purchases request.
                if (callback!=null) callback.onError(e, -1028);
            }
        });
    }

    /**
     * Returns null when obj is null or when either "albums" or "tracks" fails to parse. A failure
     * in one section also drops the other, so the item has either both sections or neither.
     */
    private static QobuzBaseItem parsePurchases(JSONObject obj) {
        if (obj==null) return null;

        QobuzPurchasesItem item=new QobuzPurchasesItem();
        try {
            if (obj.has("albums")) {
                item.albums = parseAlbumList2(obj.getJSONObject("albums"));
            }

            // "tracks" is parsed after "albums", so a failure in albums skips tracks entirely.
            if (obj.has("tracks")) {
                item.tracks=parseTrackList(obj.getJSONObject("tracks"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            item=null;
        }
        return item;
    }
}
