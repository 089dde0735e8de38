package com.galsaza.action.qobuz;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.QobuzRequestBody;
import com.galsaza.model.qobuz.QobuzStreamingChartsItem;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.playlist.TagsItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers that fetch featured Qobuz album lists and turn the JSON replies into
 * QobuzBaseItem lists for a callback.
 */
public class QobuzRequestAction {
    /**
     * Receives parsed results or a failure code. One request can call it more than once: once from
     * the cache and once from the network.
     */
    public interface IRequestCallBack {
        public void onSuccess(List<QobuzBaseItem> items);
        /**
         * errCode is 500 when a body fails to parse, -1003 when the most-streamed request fails
         * and -1004 when the best-seller request fails.
         */
        public void onError(Throwable ex, int errCode);
    }

    /**
     * Builds a QobuzPlaylistItem from one playlist object. Returns null only for a null object. A
     * JSONException stops parsing, but the item is still returned with every field set before the
     * failure, so callers may get a partly filled item.
     */
    private static QobuzBaseItem parsePlaylistItem(JSONObject obj) {
        QobuzBaseItem item = null;
        if (obj != null) {
            item = new QobuzPlaylistItem();
            try {
                JSONArray tags_json = null;
                // Missing keys leave the field at its default. A key that is present but of the
                // wrong type throws and ends the whole parse here.
                if (obj.has("tags")) {
                    tags_json = obj.getJSONArray("tags");
                }
                if (tags_json != null) {
                    int count = tags_json.length();
                    for (int item_i = 0; item_i < count; item_i++) {
                        JSONObject item_obje = tags_json.getJSONObject(item_i);
                        if (item_obje != null) {
                            TagsItem itemTag = parseTagsItem(item_obje);
                            // A tag that fails to parse comes back as null and is skipped, so the
                            // tags list may be shorter than the JSON array.
                            if (itemTag != null) {
                                ((QobuzPlaylistItem) item).tags.add(itemTag);
                            }
                        }
                    }
                }

                // Counts and timestamps are kept as strings. getString also accepts numbers, so a
                // numeric tracks_count does not throw.
                if (obj.has("tracks_count")) {
                    ((QobuzPlaylistItem)item).tracksCount = obj.getString("tracks_count");
                }
                if (obj.has("public_at")) {
                    ((QobuzPlaylistItem)item).publicAt = obj.getString("public_at");
                }

                JSONArray genre_json = null;
                if (obj.has("genres")) {
                    genre_json = obj.getJSONArray("genres");
                }
                if (genre_json != null) {
                    int count = genre_json.length();
                    for (int item_i = 0; item_i < count; item_i++) {
                        JSONObject item_obje = genre_json.getJSONObject(item_i);
                        if (item_obje != null) {
                            GenresItem itemTag = parseGenresItem(item_obje);
                            if (itemTag != null) {
                                ((QobuzPlaylistItem)item).genres.add(itemTag);
                            }
                        }
                    }
                }

                JSONArray imgs = null;
                if (obj.has("images150")) {
                    imgs = obj.getJSONArray("images150");
                }
                if (imgs != null) {
                    int count = imgs.length();
                    // Each URL goes into the slot matching its JSON index. An empty entry leaves
                    // that slot as it was rather than shifting later URLs down, so positions stay
                    // aligned with the source array.
                    for (int item_i = 0; item_i < count; item_i++) {
                        String url = imgs.getString(item_i);
                        if (!StringUtils.isEmpty(url)) {
                            ((QobuzPlaylistItem)item).images150[item_i] = url;
                        }
                    }
                }
                if (obj.has("is_collaborative")) {
                    ((QobuzPlaylistItem)item).isCollaborative = obj.getBoolean("is_collaborative");
                }

                // imgs is reset before each image key, so a missing images300 cannot reuse the
                // images150 array.
                imgs = null;
                if (obj.has("images300")) {
                    imgs = obj.getJSONArray("images300");
                }
                if (imgs != null) {
                    int count = imgs.length();
                    for (int item_i = 0; item_i < count; item_i++) {
                        String url = imgs.getString(item_i);
                        if (!StringUtils.isEmpty(url)) {
                            ((QobuzPlaylistItem)item).images300[item_i] = url;
                        }
                    }
                }
                if (obj.has("users_count")) {
                    ((QobuzPlaylistItem)item).usersCount = obj.getString("users_count");
                }
                if (obj.has("id")) {
                    ((QobuzPlaylistItem)item).id = obj.getString("id");
                }
                if (obj.has("duration")) {
                    ((QobuzPlaylistItem)item).duration = obj.getString("duration");
                }
                if (obj.has("updated_at")) {
                    ((QobuzPlaylistItem)item).updatedAt = obj.getString("updated_at");
                }
                if (obj.has("is_featured")) {
                    ((QobuzPlaylistItem)item).isFeatured = obj.getBoolean("is_featured");
                }
                if (obj.has("is_public")) {
                    ((QobuzPlaylistItem)item).isPublic = obj.getBoolean("is_public");
                }
                if (obj.has("description")) {
                    ((QobuzPlaylistItem)item).description = obj.getString("description");
                }
                if (obj.has("is_published")) {
                    ((QobuzPlaylistItem)item).isPublished = obj.getBoolean("is_published");
                }
                if (obj.has("name")) {
                    ((QobuzPlaylistItem)item).name = obj.getString("name");
                }

                // Same reset for the plain images array.
                imgs = null;
                if (obj.has("images")) {
                    imgs = obj.getJSONArray("images");
                }
                if (imgs != null) {
                    int count = imgs.length();
                    for (int item_i = 0; item_i < count; item_i++) {
                        String url = imgs.getString(item_i);
                        if (!StringUtils.isEmpty(url)) {
                            ((QobuzPlaylistItem)item).images[item_i] = url;
                        }
                    }
                }
                if (obj.has("created_at")) {
                    ((QobuzPlaylistItem)item).createdAt = obj.getString("created_at");
                }

                // Only the owner's id and name are kept. An owner value that is not an object
                // throws and abandons the remaining fields.
                if (obj.has("owner")) {
                    JSONObject owner_obj = obj.getJSONObject("owner");
                    if (owner_obj.has("id")) {
                        ((QobuzPlaylistItem)item).ownerId = owner_obj.getString("id");
                    }
                    if (owner_obj.has("name")) {
                        ((QobuzPlaylistItem)item).ownerName = owner_obj.getString("name");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Returns null when the object is null or any field fails to parse, so the caller can drop a
     * broken genre instead of keeping half of it.
     */
    private static GenresItem parseGenresItem(JSONObject obj) {
        GenresItem item = null;
        if (obj != null) {
            GenresItem parsed = new GenresItem();
            try {
                if (obj.has("id")) {
                    parsed.id = obj.getString("id");
                }
                if (obj.has("percent")) {
                    parsed.percent = obj.getString("percent");
                }
                if (obj.has("name")) {
                    parsed.name = obj.getString("name");
                }
                if (obj.has("slug")) {
                    parsed.slug = obj.getString("slug");
                }
                if (obj.has("color")) {
                    parsed.color = obj.getString("color");
                }
                // Every path entry must be readable as an int. One bad entry discards the whole
                // genre, not just that entry.
                if (obj.has("path")) {
                    JSONArray path_json = obj.getJSONArray("path");
                    int count = path_json.length();
                    for (int ia = 0; ia < count; ia++) {
                        int value = path_json.getInt(ia);
                        parsed.path.add(value);
                    }
                }
                // only a fully parsed genre is returned
                item = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Returns null for a null object or on any parse error, like parseGenresItem.
     */
    private static TagsItem parseTagsItem(JSONObject obj) {
        TagsItem tags_item = null;
        if (obj != null) {
            TagsItem parsed = new TagsItem();
            try {
                if (obj.has("featured_tag_id")) {
                    parsed.featuredTagId = obj.getString("featured_tag_id");
                }
                if (obj.has("color")) {
                    parsed.color = obj.getString("color");
                }
                if (obj.has("name_json")) {
                    parsed.nameJson = obj.getString("name_json");
                }
                if (obj.has("genre_id")) {
                    parsed.genreId = obj.getString("genre_id");
                }
                // only a fully parsed tag is returned
                tags_item = parsed;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tags_item;
    }

    /**
     * Requests the most-streamed featured albums for the stored genre ids. The callback can fire
     * twice: first with cached data, then with fresh data or an error.
     */
    public static void getMostStreamedAlbums(int offset, int limit, final IRequestCallBack callback) {
        final String genreIds = QobuzSharedPreference.getInstance().getGenreIds();
        // The full URL, including offset, limit, genre ids and auth token, is also the cache key.
        // Changing any of them, or the order of the query parameters, misses earlier cached
        // entries.
        final String url = String.format("http://www.qobuz.com/api.json/0.2/album/getFeatured?type=most-streamed&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", offset, limit, genreIds, getUserAuthToken());
        // a cached response is delivered first, then refreshed from the network
        QobuzRequestBody request_body = LocalDBQobuzBody.getInstance().getBody(url);
        if (request_body != null) {
            // Only the record's key string is checked for emptiness. The stored bytes are decoded
            // with the platform default charset, matching how they were encoded when saved.
            if (request_body.content != null && request_body.content.length() > 0) {
                String body = new String(request_body.bytes);
                try {
                    JSONObject obj = new JSONObject(body);
                    List<QobuzBaseItem> items = parseStreamedAlbums(obj);
                    // callback is used here without a null check, so a null callback throws when a
                    // cached body exists.
                    callback.onSuccess(items);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A corrupt cached body reports an error, but the network request below still
                    // runs and may then succeed.
                    callback.onError(new Exception("json error"), 500);
                }
            }
        }
        LogsUtil.logVerbose("MUZO-UI", "searchStreamingCharts url = " + url);
        // getCommonParams supplies the shared request parameters. The reply arrives
        // asynchronously, after this method has returned.
        OkHttpUtils.get(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }
                // The cast assumes OkHttpUtils always delivers an OkHttpResponseItem; any other
                // type throws ClassCastException.
                OkHttpResponseItem responseItem = (OkHttpResponseItem) obj;
                if (responseItem == null) {
                    onError2(new Exception("err"));
                    return;
                }
                String responseB = responseItem.body;
                QobuzRequestBody body = new QobuzRequestBody();
                // The body is saved before it is parsed, so a reply that is not valid JSON is also
                // cached and fails again on the next cached read.
                body.content = url;
                body.bytes = responseB.getBytes();
                LocalDBQobuzBody.getInstance().saveBody(body);
                try {
                    JSONObject obj1 = new JSONObject(responseB);
                    List<QobuzBaseItem> items = parseStreamedAlbums(obj1);
                    callback.onSuccess(items);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception e) {
                // Only this path checks callback for null; the success paths above do not.
                if (callback != null) {
                    callback.onError(e, -1003);
                }
            }
        });
    }

    /**
     * Extracts albums.items. A missing albums or items key gives an empty list, not an error.
     */
    private static List<QobuzBaseItem> parseStreamedAlbums(JSONObject obj) {
        List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
        if (obj != null) {
            try {
                JSONObject tracks = null;
                if (obj.has("albums")) {
                    tracks = obj.getJSONObject("albums");
                }
                JSONArray items_json = null;
                if (tracks != null && tracks.has("items")) {
                    items_json = tracks.getJSONArray("items");
                }
                if (items_json != null) {
                    int size = items_json.length();
                    // On a JSONException partway through, the items already added are kept and the
                    // rest are dropped.
                    for (int i_i = 0; i_i < size; i_i++) {
                        JSONObject item_obj = items_json.getJSONObject(i_i);
                        QobuzBaseItem item = parseStreamingChartsItem(item_obj);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

    /**
     * Never returns null. A null object yields an empty item, and a parse error returns whatever
     * fields were filled before it.
     */
    private static QobuzBaseItem parseStreamingChartsItem(JSONObject obj) {
        QobuzStreamingChartsItem item = new QobuzStreamingChartsItem();
        if (obj != null) {
            try {
                if (obj.has("image")) {
                    JSONObject album_has = obj.getJSONObject("image");
                    if (album_has.has("thumbnail")) {
                        item.imageThumbnail = album_has.getString("thumbnail");
                    }
                    if (album_has.has("small")) {
                        item.imageSmall = album_has.getString("small");
                    }
                    if (album_has.has("large")) {
                        item.imageLarge = album_has.getString("large");
                    }
                }

                if (obj.has("media_count")) {
                    // getInt throws if media_count is not numeric, which stops all later fields
                    // from being read.
                    item.mediaCount = obj.getInt("media_count");
                }

                if (obj.has("artist")) {
                    JSONObject album_has = obj.getJSONObject("artist");
                    if (album_has.has("name")) {
                        item.artistName = album_has.getString("name");
                    }
                    if (album_has.has("id")) {
                        item.artistId = album_has.getString("id");
                    }
                    if (album_has.has("albums_count")) {
                        item.artistAlbumsCount = album_has.getInt("albums_count");
                    }
                    if (album_has.has("slug")) {
                        item.artistSlug = album_has.getString("slug");
                    }
                }

                if (obj.has("label")) {
                    JSONObject album_has = obj.getJSONObject("label");
                    if (album_has.has("name")) {
                        item.labelName = album_has.getString("name");
                    }
                    if (album_has.has("id")) {
                        // The label id is read as an int, while the artist id above and the album
                        // id below are kept as strings.
                        item.labelId = album_has.getInt("id");
                    }
                    if (album_has.has("albums_count")) {
                        item.labelAlbumsCount = album_has.getInt("albums_count");
                    }
                    if (album_has.has("supplier_id")) {
                        item.labelSupplierId = album_has.getInt("supplier_id");
                    }
                    if (album_has.has("slug")) {
                        item.labelSlug = album_has.getString("slug");
                    }
                }

                if (obj.has("released_at")) {
                    item.releasedAt = obj.getString("released_at");
                }
                if (obj.has("title")) {
                    item.title = obj.getString("title");
                }
                if (obj.has("qobuz_id")) {
                    // qobuz_id and duration are read as long values, so large ids do not overflow.
                    item.qobuzId = obj.getLong("qobuz_id");
                }
                if (obj.has("duration")) {
                    item.duration = obj.getLong("duration");
                }
                if (obj.has("tracks_count")) {
                    item.tracksCount = obj.getInt("tracks_count");
                }
                if (obj.has("popularity")) {
                    item.popularity = obj.getString("popularity");
                }
                if (obj.has("genre")) {
                    JSONObject album_has = obj.getJSONObject("genre");
                    if (album_has.has("name")) {
                        item.genreName = album_has.getString("name");
                    }
                    if (album_has.has("id")) {
                        item.genreId = album_has.getInt("id");
                    }
                    if (album_has.has("color")) {
                        item.genreColor = album_has.getString("color");
                    }
                    if (album_has.has("slug")) {
                        item.genreSlug = album_has.getString("slug");
                    }
                }
                if (obj.has("id")) {
                    item.id = obj.getString("id");
                }

                if (obj.has("streamable_at")) {
                    item.streamableAt = obj.getString("streamable_at");
                }

                // Sampling rate and bit depth are stored as strings, whatever their JSON type.
                if (obj.has("maximum_sampling_rate")) {
                    item.maximumSamplingRate = obj.getString("maximum_sampling_rate");
                }
                if (obj.has("maximum_bit_depth")) {
                    item.maximumBitDepth = obj.getString("maximum_bit_depth");
                }

                if (obj.has("hires")) {
                    item.hires = obj.getBoolean("hires");
                }
                if (obj.has("purchasable")) {
                    item.purchasable = obj.getBoolean("purchasable");
                }
                if (obj.has("streamable")) {
                    item.streamable = obj.getBoolean("streamable");
                }
                if (obj.has("previewable")) {
                    item.previewable = obj.getBoolean("previewable");
                }
                if (obj.has("sampleable")) {
                    item.sampleable = obj.getBoolean("sampleable");
                }
                if (obj.has("downloadable")) {
                    item.downloadable = obj.getBoolean("downloadable");
                }
                if (obj.has("displayable")) {
                    item.displayable = obj.getBoolean("displayable");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

    /**
     * Same flow as getMostStreamedAlbums with type=best-sellers. Both its cached and network
     * bodies go through parseBestSellerAlbums.
     */
    public static void getBestSellerAlbums(int offset, int limit, final IRequestCallBack callback) {
        final String genreIds = QobuzSharedPreference.getInstance().getGenreIds();
        // The URL is the cache key here too. The type parameter keeps best-seller entries separate
        // from most-streamed ones.
        final String url = String.format("http://www.qobuz.com/api.json/0.2/album/getFeatured?type=best-sellers&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s", "YOUR_QOBUZ_APP_ID", offset, limit, genreIds, getUserAuthToken());
        // a cached response is delivered first, then refreshed from the network
        QobuzRequestBody request_body = LocalDBQobuzBody.getInstance().getBody(url);
        if (request_body != null) {
            if (request_body.content != null && request_body.content.length() > 0) {
                String body = new String(request_body.bytes);
                try {
                    JSONObject obj = new JSONObject(body);
                    List<QobuzBaseItem> items = parseBestSellerAlbums(obj);
                    // No null check on callback on this path either.
                    callback.onSuccess(items);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }
        }
        LogsUtil.logVerbose("MUZO-UI", "request url = " + url);
        OkHttpUtils.get(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object obj) {
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem responseItem = (OkHttpResponseItem) obj;
                if (responseItem == null) {
                    onError2(new Exception("err"));
                    return;
                }
                String responseB = responseItem.body;
                QobuzRequestBody body = new QobuzRequestBody();
                body.content = url;
                body.bytes = responseB.getBytes();
                // Saved before parsing, so a malformed reply is cached as well.
                LocalDBQobuzBody.getInstance().saveBody(body);
                try {
                    JSONObject obj1 = new JSONObject(responseB);
                    List<QobuzBaseItem> items = parseBestSellerAlbums(obj1);
                    callback.onSuccess(items);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception e) {
                if (callback != null) {
                    // A network failure is reported as -1004 so it can be told apart from the
                    // most-streamed request's -1003.
                    callback.onError(e, -1004);
                }
            }
        });
    }

    /**
     * Reads albums.items like parseStreamedAlbums but builds each entry with
     * parseDownloadChartsItem. Missing keys give an empty list, and a parse error keeps the
     * entries read so far.
     */
    private static List<QobuzBaseItem> parseBestSellerAlbums(JSONObject obj) {
        List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
        if (obj != null) {
            try {
                JSONObject data_json = null;
                if (obj.has("albums")) {
                    data_json = obj.getJSONObject("albums");
                }
                JSONArray album_json = null;
                if (data_json != null && data_json.has("items")) {
                    album_json = data_json.getJSONArray("items");
                }
                if (album_json != null) {
                    int count = album_json.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject item_obj = album_json.getJSONObject(i);
                        QobuzBaseItem item = parseDownloadChartsItem(item_obj);
                        if (item != null) {
                            items.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return items;
    }

}
