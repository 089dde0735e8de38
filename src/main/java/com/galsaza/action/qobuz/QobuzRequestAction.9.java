package com.galsaza.action.qobuz;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesAlbumItem;
import com.galsaza.model.qobuz.purchases.QobuzPurchasesTrackItem;
import com.galsaza.model.qobuz.search.SearchArticlesItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpUtils;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问Qobuz网络请求
 */

public class QobuzRequestAction {

    private static final String DEFAULT_APP_ID = "YOUR_QOBUZ_APP_ID";
    private static final String TAG = "MUZO-UI";

    /**
     * 删除歌单
     *
     * @param playlistId 歌单Id
     * @param listener   回调
     */
    public static void deletePlaylist(String playlistId, final IRequestCallBack listener) {
        // https://www.qobuz.com/api.json/0.2/playlist/delete?app_id=****&playlist_id=****&user_auth_token=****
        String url = String.format("https://www.qobuz.com/api.json/0.2/playlist/delete?app_id=%s&playlist_id=%s&user_auth_token=%s",
                DEFAULT_APP_ID, encodeParam(playlistId), getUserAuthToken());

        // the auth token is kept out of the log
        LogsUtil.log(TAG, "delPlaylist url = " + url.substring(0, url.indexOf("&user_auth_token=")));
        // The response body is ignored. Any reply the HTTP layer treats as success counts as a
        // successful delete.
        OkHttpUtils.request(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object obj) {
                if (listener != null) {
                    // A delete produces no items, so the listener always receives null rather than
                    // an empty list.
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (listener != null) {
                    // -1029 tells callers the failure came from deleting a playlist, as opposed to
                    // -1030 for an update.
                    listener.onError(e, -1029);
                }
            }
        });
    }

    /**
     * 修改歌单名称
     *
     * @param playlistId
     * @param name
     * @param isPublic
     * @param listener
     */
    public static void updatePlaylist(String playlistId, String name, boolean isPublic, boolean isCollaborative, final IRequestCallBack listener) {
        // https://www.qobuz.com/api.json/0.2/playlist/update?app_id=******&playlist_id=******&name=******&is_public=1&is_collaborative=1&user_auth_token=******#
        int publicFlag = isPublic ? 1 : 0;
        // The endpoint takes the booleans as 1 or 0, formatted with %d below, rather than as true
        // or false.
        int collaborativeFlag = isCollaborative ? 1 : 0;

        // Only the id and name come from the caller, so only those are encoded. The flags are
        // always 0 or 1, and the app id is a fixed constant. The token goes in last so the log
        // line can drop it by cutting at its key.
        String url = String.format("https://www.qobuz.com/api.json/0.2/playlist/update?app_id=%s&playlist_id=%s&name=%s&is_public=%d&is_collaborative=%d&user_auth_token=%s",
                DEFAULT_APP_ID, encodeParam(playlistId), encodeParam(name), Integer.valueOf(publicFlag), Integer.valueOf(collaborativeFlag), getUserAuthToken());

        // the auth token is kept out of the log
        LogsUtil.log(TAG, "updatePlaylistName url = " + url.substring(0, url.indexOf("&user_auth_token=")));
        // As with delete, success carries no data, and the new name is not read back from the
        // reply.
        OkHttpUtils.request(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object obj) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (listener != null) {
                    // -1030 marks an update failure, which keeps it distinct from the delete code
                    // -1029.
                    listener.onError(e, -1030);
                }
            }
        });
    }


    /**
     * Null input is not rejected: String.valueOf turns it into the text "null", which is then sent
     * as that literal value. URLEncoder uses form encoding, so "My List" becomes "My+List" and
     * "R&B" becomes "R%26B". This keeps a name containing & or = from splitting into extra query
     * parameters.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Only reached if the runtime lacks UTF-8, which every Java platform is required to
            // support. The raw value is then sent unencoded rather than dropping the request.
            return String.valueOf(value);
        }
    }

    /**
     * Returns null, not an empty list, when the object is null, has no "items" key, or parsing
     * throws. Callers must handle null separately from an empty result.
     */
    private static List<QobuzBaseItem> parseAlbumList2(JSONObject jsonObj) {
        List<QobuzBaseItem> list = null;
        QobuzBaseItem album = null;
        if (jsonObj != null && jsonObj.has("items")) {
            try {
                JSONArray array = jsonObj.getJSONArray("items");
                if (array != null) {
                    List<QobuzBaseItem> items = new ArrayList<>();
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        album = parseAlbumItem(array.getJSONObject(i));
                        // parseAlbumItem returns null only for a null element, and such entries
                        // are dropped instead of being kept as holes. The list can therefore be
                        // shorter than the JSON array.
                        if (album != null) {
                            items.add(album);
                        }
                    }
                    // The list is published only after the loop finishes. If one element is not a
                    // JSON object, getJSONObject throws and the whole result is null, not a
                    // partial list.
                    list = items;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Same contract as parseAlbumList2, but each element is built as a track. The result is null
     * on a missing "items" key or any JSONException, and an empty list only when the array is
     * empty.
     */
    private static List<QobuzBaseItem> parseTrackList(JSONObject jsonObj) {
        List<QobuzBaseItem> list = null;
        QobuzBaseItem track = null;
        if (jsonObj != null && jsonObj.has("items")) {
            try {
                JSONArray array = jsonObj.getJSONArray("items");
                if (array != null) {
                    List<QobuzBaseItem> items = new ArrayList<>();
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        track = parseTrackItem(array.getJSONObject(i));
                        if (track != null) {
                            items.add(track);
                        }
                    }
                    // Assigned after the loop for the same reason as in the album list: one bad
                    // element discards every track parsed before it.
                    list = items;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Every field is optional. A missing key leaves that field at the default value of its type.
     * The album is created before parsing starts, so a JSONException part way through returns an
     * item with only the earlier fields filled, not null. Field order therefore decides what
     * survives a malformed entry.
     */
    private static QobuzBaseItem parseAlbumItem(JSONObject jsonObj) {
        QobuzBaseItem album = null;
        JSONObject tmp;
        if (jsonObj != null) {
            try {
                album = new QobuzPurchasesAlbumItem();
                // Counts, ids and durations are read with getString, so a JSON number such as 12
                // is stored as the text "12".
                if (jsonObj.has("tracks_count")) {
                    ((QobuzPurchasesAlbumItem) album).tracksCount = jsonObj.getString("tracks_count");
                }
                if (jsonObj.has("genre")) {
                    // If "genre" is present but is not an object, getJSONObject throws. Every
                    // field below it is then left unset.
                    tmp = jsonObj.getJSONObject("genre");
                    if (tmp.has("id")) {
                        ((QobuzPurchasesAlbumItem) album).genreId = tmp.getString("id");
                    }
                    if (tmp.has("color")) {
                        ((QobuzPurchasesAlbumItem) album).genreColor = tmp.getString("color");
                    }
                    if (tmp.has("name")) {
                        ((QobuzPurchasesAlbumItem) album).genreName = tmp.getString("name");
                    }
                    if (tmp.has("slug")) {
                        ((QobuzPurchasesAlbumItem) album).genreSlug = tmp.getString("slug");
                    }
                }
                if (jsonObj.has("articles")) {
                    JSONArray array = jsonObj.getJSONArray("articles");
                    if (array != null) {
                        int len = array.length();
                        for (int i = 0; i < len; i++) {
                            // Articles that parse to null are skipped, so the list holds only
                            // usable entries.
                            SearchArticlesItem item = parseArticle(array.getJSONObject(i));
                            if (item != null) {
                                ((QobuzPurchasesAlbumItem) album).articles.add(item);
                            }
                        }
                    }
                }
                if (jsonObj.has("image")) {
                    tmp = jsonObj.getJSONObject("image");
                    if (tmp.has("thumbnail")) {
                        ((QobuzPurchasesAlbumItem) album).imageThumbnail = tmp.getString("thumbnail");
                    }
                    if (tmp.has("small")) {
                        ((QobuzPurchasesAlbumItem) album).imageSmall = tmp.getString("small");
                    }
                    if (tmp.has("large")) {
                        ((QobuzPurchasesAlbumItem) album).imageLarge = tmp.getString("large");
                    }
                }
                // media_count is kept as text like the other counts. Callers that need a number
                // must parse it themselves.
                if (jsonObj.has("media_count")) {
                    ((QobuzPurchasesAlbumItem) album).mediaCount = jsonObj.getString("media_count");
                }
                if (jsonObj.has("label")) {
                    tmp = jsonObj.getJSONObject("label");
                    if (tmp.has("id")) {
                        ((QobuzPurchasesAlbumItem) album).labelId = tmp.getString("id");
                    }
                    if (tmp.has("supplier_id")) {
                        ((QobuzPurchasesAlbumItem) album).labelSupplierId = tmp.getString("supplier_id");
                    }
                    if (tmp.has("albums_count")) {
                        ((QobuzPurchasesAlbumItem) album).labelAlbumsCount = tmp.getString("albums_count");
                    }
                    if (tmp.has("name")) {
                        ((QobuzPurchasesAlbumItem) album).labelName = tmp.getString("name");
                    }
                    if (tmp.has("slug")) {
                        ((QobuzPurchasesAlbumItem) album).labelSlug = tmp.getString("slug");
                    }
                }
                if (jsonObj.has("id")) {
                    ((QobuzPurchasesAlbumItem) album).id = jsonObj.getString("id");
                }
                if (jsonObj.has("duration")) {
                    ((QobuzPurchasesAlbumItem) album).duration = jsonObj.getString("duration");
                }
                if (jsonObj.has("released_at")) {
                    ((QobuzPurchasesAlbumItem) album).releasedAt = jsonObj.getString("released_at");
                }
                if (jsonObj.has("title")) {
                    ((QobuzPurchasesAlbumItem) album).title = jsonObj.getString("title");
                }
                if (jsonObj.has("artist")) {
                    tmp = jsonObj.getJSONObject("artist");
                    if (tmp.has("picture")) {
                        ((QobuzPurchasesAlbumItem) album).artistPicture = tmp.getString("picture");
                    }
                    if (tmp.has("id")) {
                        ((QobuzPurchasesAlbumItem) album).artistId = tmp.getString("id");
                    }
                    if (tmp.has("albums_count")) {
                        ((QobuzPurchasesAlbumItem) album).artistAlbumsCount = tmp.getString("albums_count");
                    }
                    if (tmp.has("name")) {
                        ((QobuzPurchasesAlbumItem) album).artistName = tmp.getString("name");
                    }
                    if (tmp.has("image")) {
                        ((QobuzPurchasesAlbumItem) album).artistImage = tmp.getString("image");
                    }
                    if (tmp.has("slug")) {
                        ((QobuzPurchasesAlbumItem) album).artistSlug = tmp.getString("slug");
                    }
                }
                if (jsonObj.has("qobuz_id")) {
                    ((QobuzPurchasesAlbumItem) album).qobuzId = jsonObj.getString("qobuz_id");
                }
                if (jsonObj.has("popularity")) {
                    ((QobuzPurchasesAlbumItem) album).popularity = jsonObj.getString("popularity");
                }
                // The flags use getBoolean, which accepts true, false, or the strings "true" and
                // "false". Any other value throws and ends parsing at this field.
                if (jsonObj.has("purchasable")) {
                    ((QobuzPurchasesAlbumItem) album).purchasable = jsonObj.getBoolean("purchasable");
                }
                if (jsonObj.has("streamable")) {
                    ((QobuzPurchasesAlbumItem) album).streamable = jsonObj.getBoolean("streamable");
                }
                if (jsonObj.has("previewable")) {
                    ((QobuzPurchasesAlbumItem) album).previewable = jsonObj.getBoolean("previewable");
                }
                if (jsonObj.has("sampleable")) {
                    ((QobuzPurchasesAlbumItem) album).sampleable = jsonObj.getBoolean("sampleable");
                }
                if (jsonObj.has("downloadable")) {
                    ((QobuzPurchasesAlbumItem) album).downloadable = jsonObj.getBoolean("downloadable");
                }
                if (jsonObj.has("displayable")) {
                    ((QobuzPurchasesAlbumItem) album).displayable = jsonObj.getBoolean("displayable");
                }
                if (jsonObj.has("purchasable_at")) {
                    ((QobuzPurchasesAlbumItem) album).purchasableAt = jsonObj.getString("purchasable_at");
                }
                if (jsonObj.has("streamable_at")) {
                    ((QobuzPurchasesAlbumItem) album).streamableAt = jsonObj.getString("streamable_at");
                }
                if (jsonObj.has("maximum_sampling_rate")) {
                    ((QobuzPurchasesAlbumItem) album).maximumSamplingRate = jsonObj.getString("maximum_sampling_rate");
                }
                if (jsonObj.has("maximum_bit_depth")) {
                    ((QobuzPurchasesAlbumItem) album).maximumBitDepth = jsonObj.getString("maximum_bit_depth");
                }
                // hires and hires_purchased are separate flags. One describes the album and the
                // other the purchase, and each is set only if its key is present.
                if (jsonObj.has("hires")) {
                    ((QobuzPurchasesAlbumItem) album).hires = jsonObj.getBoolean("hires");
                }
                if (jsonObj.has("purchased_at")) {
                    ((QobuzPurchasesAlbumItem) album).purchasedAt = jsonObj.getString("purchased_at");
                }
                if (jsonObj.has("order_id")) {
                    ((QobuzPurchasesAlbumItem) album).orderId = jsonObj.getString("order_id");
                }
                if (jsonObj.has("order_line_id")) {
                    ((QobuzPurchasesAlbumItem) album).orderLineId = jsonObj.getString("order_line_id");
                }
                if (jsonObj.has("hires_purchased")) {
                    ((QobuzPurchasesAlbumItem) album).hiresPurchased = jsonObj.getBoolean("hires_purchased");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return album;
    }

    /**
     * Mirrors parseAlbumItem. A missing key leaves the field at its default, and a JSONException
     * returns the fields filled so far. Null is returned only when the input itself is null.
     */
    private static QobuzBaseItem parseTrackItem(JSONObject jsonObj) {
        QobuzBaseItem track = null;
        JSONObject tmp;
        if (jsonObj != null) {
            try {
                track = new QobuzPurchasesTrackItem();
                if (jsonObj.has("id")) {
                    ((QobuzPurchasesTrackItem) track).id = jsonObj.getString("id");
                }
                if (jsonObj.has("composer")) {
                    tmp = jsonObj.getJSONObject("composer");
                    if (tmp.has("id")) {
                        ((QobuzPurchasesTrackItem) track).composerId = tmp.getString("id");
                    }
                    if (tmp.has("name")) {
                        ((QobuzPurchasesTrackItem) track).composerName = tmp.getString("name");
                    }
                }
                if (jsonObj.has("performers")) {
                    ((QobuzPurchasesTrackItem) track).performers = jsonObj.getString("performers");
                }
                if (jsonObj.has("duration")) {
                    ((QobuzPurchasesTrackItem) track).duration = jsonObj.getString("duration");
                }
                if (jsonObj.has("title")) {
                    ((QobuzPurchasesTrackItem) track).title = jsonObj.getString("title");
                }

                // Fields of the nested album are copied flat onto the track with an "album"
                // prefix. A track without an "album" object keeps every album field unset.
                if (jsonObj.has("album")) {
                    tmp = jsonObj.getJSONObject("album");
                    if (tmp.has("id")) {
                        ((QobuzPurchasesTrackItem) track).albumId = tmp.getString("id");
                    }
                    if (tmp.has("genre")) {
                        // Each nested object uses its own local variable, so the outer album
                        // object held in tmp stays available for the checks that follow.
                        JSONObject tmp2 = tmp.getJSONObject("genre");
                        if (tmp2.has("id")) {
                            ((QobuzPurchasesTrackItem) track).albumGenreId = tmp2.getString("id");
                        }
                        if (tmp2.has("color")) {
                            ((QobuzPurchasesTrackItem) track).albumGenreColor = tmp2.getString("color");
                        }
                        if (tmp2.has("name")) {
                            ((QobuzPurchasesTrackItem) track).albumGenreName = tmp2.getString("name");
                        }
                        if (tmp2.has("slug")) {
                            ((QobuzPurchasesTrackItem) track).albumGenreSlug = tmp2.getString("slug");
                        }
                    }
                    if (tmp.has("tracks_count")) {
                        ((QobuzPurchasesTrackItem) track).albumTracksCount = tmp.getString("tracks_count");
                    }
                    if (tmp.has("duration")) {
                        ((QobuzPurchasesTrackItem) track).albumDuration = tmp.getString("duration");
                    }
                    if (tmp.has("released_at")) {
                        ((QobuzPurchasesTrackItem) track).albumReleasedAt = tmp.getString("released_at");
                    }
                    if (tmp.has("title")) {
                        ((QobuzPurchasesTrackItem) track).albumTitle = tmp.getString("title");
                    }
                    if (tmp.has("image")) {
                        JSONObject tmp2 = tmp.getJSONObject("image");
                        if (tmp2.has("thumbnail")) {
                            ((QobuzPurchasesTrackItem) track).albumImageThumbnail = tmp2.getString("thumbnail");
                        }
                        if (tmp2.has("small")) {
                            ((QobuzPurchasesTrackItem) track).albumImageSmall = tmp2.getString("small");
                        }
                        if (tmp2.has("large")) {
                            ((QobuzPurchasesTrackItem) track).albumImageLarge = tmp2.getString("large");
                        }
                    }
                    if (tmp.has("media_count")) {
                        ((QobuzPurchasesTrackItem) track).albumMediaCount = tmp.getString("media_count");
                    }
                    if (tmp.has("label")) {
                        JSONObject tmp2 = tmp.getJSONObject("label");
                        if (tmp2.has("id")) {
                            ((QobuzPurchasesTrackItem) track).albumLabelId = tmp2.getString("id");
                        }
                        if (tmp2.has("supplier_id")) {
                            ((QobuzPurchasesTrackItem) track).albumLabelSupplierId = tmp2.getString("supplier_id");
                        }
                        if (tmp2.has("albums_count")) {
                            ((QobuzPurchasesTrackItem) track).albumLabelAlbumsCount = tmp2.getString("albums_count");
                        }
                        if (tmp2.has("name")) {
                            ((QobuzPurchasesTrackItem) track).albumLabelName = tmp2.getString("name");
                        }
                        if (tmp2.has("slug")) {
                            ((QobuzPurchasesTrackItem) track).albumLabelSlug = tmp2.getString("slug");
                        }
                    }
                    if (tmp.has("artist")) {
                        JSONObject tmp2 = tmp.getJSONObject("artist");
                        if (tmp2.has("picture")) {
                            ((QobuzPurchasesTrackItem) track).albumArtistPicture = tmp2.getString("picture");
                        }
                        if (tmp2.has("id")) {
                            ((QobuzPurchasesTrackItem) track).albumArtistId = tmp2.getString("id");
                        }
                        if (tmp2.has("albums_count")) {
                            ((QobuzPurchasesTrackItem) track).albumArtistAlbumsCount = tmp2.getString("albums_count");
                        }
                        if (tmp2.has("name")) {
                            ((QobuzPurchasesTrackItem) track).albumArtistName = tmp2.getString("name");
                        }
                        if (tmp2.has("image")) {
                            ((QobuzPurchasesTrackItem) track).albumArtistImage = tmp2.getString("image");
                        }
                        if (tmp2.has("slug")) {
                            ((QobuzPurchasesTrackItem) track).albumArtistSlug = tmp2.getString("slug");
                        }
                    }
                    if (tmp.has("qobuz_id")) {
                        ((QobuzPurchasesTrackItem) track).albumQobuzId = tmp.getString("qobuz_id");
                    }
                    if (tmp.has("popularity")) {
                        ((QobuzPurchasesTrackItem) track).albumPopularity = tmp.getString("popularity");
                    }
                    if (tmp.has("purchasable")) {
                        ((QobuzPurchasesTrackItem) track).albumPurchasable = tmp.getBoolean("purchasable");
                    }
                    if (tmp.has("streamable")) {
                        ((QobuzPurchasesTrackItem) track).albumStreamable = tmp.getBoolean("streamable");
                    }
                    if (tmp.has("previewable")) {
                        ((QobuzPurchasesTrackItem) track).albumPreviewable = tmp.getBoolean("previewable");
                    }
                    if (tmp.has("sampleable")) {
                        ((QobuzPurchasesTrackItem) track).albumSampleable = tmp.getBoolean("sampleable");
                    }
                    if (tmp.has("downloadable")) {
                        ((QobuzPurchasesTrackItem) track).albumDownloadable = tmp.getBoolean("downloadable");
                    }
                    if (tmp.has("displayable")) {
                        ((QobuzPurchasesTrackItem) track).albumDisplayable = tmp.getBoolean("displayable");
                    }
                    if (tmp.has("purchasable_at")) {
                        ((QobuzPurchasesTrackItem) track).albumPurchasableAt = tmp.getString("purchasable_at");
                    }
                    if (tmp.has("streamable_at")) {
                        ((QobuzPurchasesTrackItem) track).albumStreamableAt = tmp.getString("streamable_at");
                    }
                    if (tmp.has("maximum_sampling_rate")) {
                        ((QobuzPurchasesTrackItem) track).albumMaximumSamplingRate = tmp.getString("maximum_sampling_rate");
                    }
                    if (tmp.has("maximum_bit_depth")) {
                        ((QobuzPurchasesTrackItem) track).albumMaximumBitDepth = tmp.getString("maximum_bit_depth");
                    }
                    if (tmp.has("hires")) {
                        ((QobuzPurchasesTrackItem) track).albumHires = tmp.getBoolean("hires");
                    }
                }

                // "performer" is an object with an id and a name, while "performers" above is read
                // as a single string. The two are stored in separate fields.
                if (jsonObj.has("performer")) {
                    tmp = jsonObj.getJSONObject("performer");
                    if (tmp.has("id")) {
                        ((QobuzPurchasesTrackItem) track).performerId = tmp.getString("id");
                    }
                    if (tmp.has("name")) {
                        ((QobuzPurchasesTrackItem) track).performerName = tmp.getString("name");
                    }
                }
                if (jsonObj.has("copyright")) {
                    ((QobuzPurchasesTrackItem) track).copyright = jsonObj.getString("copyright");
                }
                if (jsonObj.has("media_number")) {
                    ((QobuzPurchasesTrackItem) track).mediaNumber = jsonObj.getString("media_number");
                }
                // Track and disc numbers are stored as text, so sorting them as strings would put
                // "10" before "2".
                if (jsonObj.has("track_number")) {
                    ((QobuzPurchasesTrackItem) track).trackNumber = jsonObj.getString("track_number");
                }
                if (jsonObj.has("version")) {
                    ((QobuzPurchasesTrackItem) track).version = jsonObj.getString("version");
                }
                if (jsonObj.has("purchasable")) {
                    ((QobuzPurchasesTrackItem) track).purchasable = jsonObj.getBoolean("purchasable");
                }
                if (jsonObj.has("streamable")) {
                    ((QobuzPurchasesTrackItem) track).streamable = jsonObj.getBoolean("streamable");
                }
                if (jsonObj.has("previewable")) {
                    ((QobuzPurchasesTrackItem) track).previewable = jsonObj.getBoolean("previewable");
                }
                if (jsonObj.has("sampleable")) {
                    ((QobuzPurchasesTrackItem) track).sampleable = jsonObj.getBoolean("sampleable");
                }
                if (jsonObj.has("downloadable")) {
                    ((QobuzPurchasesTrackItem) track).downloadable = jsonObj.getBoolean("downloadable");
                }
                if (jsonObj.has("displayable")) {
                    ((QobuzPurchasesTrackItem) track).displayable = jsonObj.getBoolean("displayable");
                }
                if (jsonObj.has("purchasable_at")) {
                    ((QobuzPurchasesTrackItem) track).purchasableAt = jsonObj.getString("purchasable_at");
                }
                if (jsonObj.has("streamable_at")) {
                    ((QobuzPurchasesTrackItem) track).streamableAt = jsonObj.getString("streamable_at");
                }
                if (jsonObj.has("maximum_sampling_rate")) {
                    ((QobuzPurchasesTrackItem) track).maximumSamplingRate = jsonObj.getString("maximum_sampling_rate");
                }
                if (jsonObj.has("maximum_bit_depth")) {
                    ((QobuzPurchasesTrackItem) track).maximumBitDepth = jsonObj.getString("maximum_bit_depth");
                }
                if (jsonObj.has("hires")) {
                    ((QobuzPurchasesTrackItem) track).hires = jsonObj.getBoolean("hires");
                }
                if (jsonObj.has("purchased_at")) {
                    ((QobuzPurchasesTrackItem) track).purchasedAt = jsonObj.getString("purchased_at");
                }
                if (jsonObj.has("order_id")) {
                    ((QobuzPurchasesTrackItem) track).orderId = jsonObj.getString("order_id");
                }
                if (jsonObj.has("order_line_id")) {
                    ((QobuzPurchasesTrackItem) track).orderLineId = jsonObj.getString("order_line_id");
                }
                if (jsonObj.has("type")) {
                    ((QobuzPurchasesTrackItem) track).type = jsonObj.getString("type");
                }
                // The last field read. A JSONException in any earlier field means hires_purchased
                // stays at its default.
                if (jsonObj.has("hires_purchased")) {
                    ((QobuzPurchasesTrackItem) track).hiresPurchased = jsonObj.getBoolean("hires_purchased");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return track;
    }

    //回调接口

    public interface IGetUserInfoListener {
        /**
         * Called with the parsed user info when a user-info request succeeds.
         */
        void onSuccess(QobuzGetUserInfoItem item);

        void onError(Throwable e);
    }

    public interface IRequestCallBack {
        /**
         * The list may be null, as the delete and update calls always pass, even though the call
         * succeeded.
         */
        void onSuccess(List<QobuzBaseItem> list);

        /**
         * errno is a negative code chosen per operation, for example -1029 for delete and -1030
         * for update, which lets one handler tell failures apart.
         */
        void onError(Throwable e, int errno);
    }
}
