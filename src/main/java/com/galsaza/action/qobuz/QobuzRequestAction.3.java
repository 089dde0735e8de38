package com.galsaza.action.qobuz;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzDownloadChartsItem;
import com.galsaza.model.qobuz.QobuzRequestBody;
import com.galsaza.model.qobuz.QobuzSelectedByQobuzItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QobuzRequestAction {

    public interface IRequestCallBack {
        void onSuccess(List<QobuzBaseItem> arrViewMode);

        void onError(Throwable error, int errorCode);
    }

    /**
     * Loads the editor-pick albums. A cached response, if any, is delivered first,
     * then the response from the network.
     *
     * @param offset offset
     * @param limit limit
     * @param callBack
     */
    public static void getEditorPicks(int offset, int limit, final IRequestCallBack callBack) {
        String genreIds = QobuzSharedPreference.getInstance().getGenreIds();
        final String url = String.format("https://www.qobuz.com/api.json/0.2/album/getFeatured?type=editor-picks&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s",
                "YOUR_QOBUZ_APP_ID", offset, limit, genreIds, getUserAuthToken());

        // The cache key is the full URL, including offset, limit, genre ids and the auth token. A
        // different page, genre selection or token misses the cache instead of reusing another
        // response.
        QobuzRequestBody reqBody = LocalDBQobuzBody.getInstance().load(url);
        // A stored entry counts as a hit only if it has a non-empty url. On a hit, callBack
        // receives the cached list now and is called again once the network answers, so onSuccess
        // may run twice per call.
        if (reqBody!=null && reqBody.url!=null && reqBody.url.length()>0) {
            // The String(byte[]) and getBytes() pair both use the platform default charset. Cached
            // bytes therefore decode back to the saved text on the same device.
            String content = new String(reqBody.content);
            try {
                JSONObject root = new JSONObject(content);
                List<QobuzBaseItem> arrItem = parseAlbumItems(root);
                callBack.onSuccess(arrItem);
            } catch (JSONException e) {
                e.printStackTrace();
                // A cached body that does not parse is reported with 500. The network request
                // below still goes out, so an onSuccess may follow this onError.
                callBack.onError(new Exception("json error"), 500);
            }
        };
        LogsUtil.logVerbose("MUZO-UI", "request url = "+withoutAuthToken(url));

        // The network request is always sent, even after a cache hit, so the cached list is
        // replaced by fresh data when it arrives.
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object response) {
                // Null responses are routed through onError2 so both failure paths report the same
                // per-endpoint error code.
                if (response == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem httpResItem = (OkHttpResponseItem)response;
                if (httpResItem == null){
                    onError2(new Exception("err"));
                    return;
                }
                String strResp = httpResItem.body;
                // The raw body is saved before it is parsed. A response that later fails to parse
                // is still cached and will be served, and fail again, on the next call with the
                // same URL.
                QobuzRequestBody reqBody = new QobuzRequestBody();
                reqBody.url = url;
                reqBody.content = strResp.getBytes();
                LocalDBQobuzBody.getInstance().save(reqBody);
                try {
                    JSONObject root = new JSONObject(strResp);
                    List<QobuzBaseItem> arrItem = parseAlbumItems(root);
                    // Unlike onError2, the success path does not check callBack for null, so
                    // callers must pass a non-null callback.
                    callBack.onSuccess(arrItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception error) {
                if (callBack != null) {
                    // -1005 marks a transport failure of the editor-picks request. JSON failures
                    // use 500 instead.
                    callBack.onError(error, -1005);
                }
            }
        });

    }

    /**
     * Drops everything from "&user_auth_token=" to the end, so the token never reaches the log.
     * The URL builders put the token last, so only the token is cut:
     * "...&genre_ids=12&user_auth_token=abc" logs as "...&genre_ids=12". If a parameter is ever
     * appended after the token, it will vanish from the log too.
     */
    private static String withoutAuthToken(String url) {
        int idx = url.indexOf("&user_auth_token=");
        return idx < 0 ? url : url.substring(0, idx);
    }

    /**
     * Returns an empty list, never null, when root is null or has no "albums.items". A
     * JSONException ends parsing early and keeps the items already added, so a bad entry at index
     * 3 yields only entries 0 to 2.
     */
    private static List<QobuzBaseItem> parseAlbumItems(JSONObject root) {
        List<QobuzBaseItem> arrAlbum = new ArrayList<QobuzBaseItem>();
        if (root != null) {
            JSONArray arrIt = null;
            JSONObject albums = null;
            try {
                if (root != null && root.has("albums")) {
                    albums = root.getJSONObject("albums");
                }

                if (albums != null) {
                    if (albums.has("items")) {
                        arrIt = albums.getJSONArray("items");
                    }
                }

                // parse selectedByQobuzItems
                if (arrIt != null) {
                    int nSize = arrIt.length();
                    for (int i = 0; i < nSize; i++) {
                        // The parser always returns a new item, so the null check never drops an
                        // entry. An entry with no recognised keys becomes an item with default
                        // field values.
                        QobuzBaseItem item = parseSelectedByQobuzItem(
                                arrIt.getJSONObject(i));
                        if (item != null) {
                            arrAlbum.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrAlbum;
    }
    /**
     * Every key is optional, and a missing key leaves the field at its default. A JSONException,
     * such as "image" not being an object, stops at that key. Fields read before it stay set, and
     * the partly filled item is still returned.
     */
    private static QobuzBaseItem parseSelectedByQobuzItem(JSONObject root) {
        QobuzSelectedByQobuzItem item = new QobuzSelectedByQobuzItem();
        if (root != null) {
            try {
                /**
                 image
                 thumbnail
                 small
                 large
                 **/
                if (root.has("image")) {
                    JSONObject image = root.getJSONObject("image");
                    if (image.has("thumbnail")) {
                        item.imageThumbnail = image.getString("thumbnail");
                    }
                    if (image.has("small")) {
                        item.imageSmall = image.getString("small");
                    }
                    if (image.has("large")) {
                        item.imageLarge = image.getString("large");
                    }
                }

                /**
                 media_count
                 **/
                if (root.has("media_count")) {
                    item.mediaCount = root.getInt("media_count");
                }

                /**
                 artist
                 name
                 id
                 albums_count
                 slug
                 **/
                if (root.has("artist")) {
                    JSONObject artist = root.getJSONObject("artist");
                    if (artist.has("name")) {
                        item.artistName = artist.getString("name");
                    }
                    if (artist.has("id")) {
                        // Artist id is read as a String, while label id and genre id below are
                        // read as ints. Changing one of these types changes which JSON values
                        // throw.
                        item.artistId = artist.getString("id");
                    }
                    if (artist.has("albums_count")) {
                        item.artistAlbumsCount = artist.getInt("albums_count");
                    }
                    if (artist.has("slug")) {
                        item.artistSlug = artist.getString("slug");
                    }
                }

                /**
                 released_at
                 */
                if (root.has("released_at")) {
                    // Dates such as released_at and streamable_at are kept as the raw strings from
                    // the response, with no parsing.
                    item.releasedAt = root.getString("released_at"); // String
                }

                /**
                 label
                 name
                 id
                 albums_count
                 supplier_id
                 slug
                 */
                if (root.has("label")) {
                    JSONObject label = root.getJSONObject("label");
                    if (label.has("name")) {
                        item.labelName = label.getString("name");
                    }
                    if (label.has("id")) {
                        item.labelId = label.getInt("id");
                    }
                    if (label.has("albums_count")) {
                        item.labelAlbumsCount = label.getInt("albums_count");
                    }
                    if (label.has("supplier_id")) {
                        item.labelSupplierId = label.getInt("supplier_id");
                    }
                    if (label.has("slug")) {
                        item.labelSlug = label.getString("slug");
                    }
                }

                /**
                 title
                 */
                if (root.has("title")) {
                    item.title = root.getString("title");
                }

                if (root.has("duration")) {
                    // Duration and qobuz_id are read as long, while the other counts are read as
                    // int.
                    item.duration = root.getLong("duration");
                }

                if (root.has("popularity")) {
                    item.popularity = root.getString("popularity");
                }

                /**
                 tracks_count
                 */
                if (root.has("tracks_count")) {
                    item.tracksCount = root.getInt("tracks_count");
                }

                /**
                 genre
                 name
                 id
                 color
                 slug
                 */
                if (root.has("genre")) {
                    JSONObject genre = root.getJSONObject("genre");
                    if (genre.has("name")) {
                        item.genreName = genre.getString("name");
                    }
                    if (genre.has("id")) {
                        item.genreId = genre.getInt("id");
                    }
                    if (genre.has("color")) {
                        item.genreColor = genre.getString("color");
                    }
                    if (genre.has("slug")) {
                        item.genreSlug = genre.getString("slug");
                    }
                }

                /**
                 id
                 */
                if (root.has("id")) {
                    item.id = root.getString("id");
                }

                /**
                 qobuz_id
                 */
                if (root.has("qobuz_id")) {
                    item.qobuzId = root.getLong("qobuz_id");
                }

                /**
                 purchasable
                 streamable
                 previewable
                 sampleable
                 downloadable
                 */
                if (root.has("purchasable")) {
                    item.purchasable = root.getBoolean("purchasable");
                }

                if (root.has("streamable")) {
                    item.streamable = root.getBoolean("streamable");
                }

                if (root.has("previewable")) {
                    item.previewable = root.getBoolean("previewable");
                }

                if (root.has("sampleable")) {
                    item.sampleable = root.getBoolean("sampleable");
                }

                if (root.has("downloadable")) {
                    item.downloadable = root.getBoolean("downloadable");
                }

                /**
                 streamable_at
                 */
                if (root.has("streamable_at")) {
                    item.streamableAt = root.getString("streamable_at");
                }

                /**
                 maximum_sampling_rate
                 maximum_bit_depth
                 hires
                 */
                if (root.has("maximum_sampling_rate")) {
                    // Sampling rate and bit depth are kept as strings, so numeric and text values
                    // from the server are both accepted without conversion.
                    item.maximumSamplingRate = root.getString("maximum_sampling_rate");
                }

                if (root.has("maximum_bit_depth")) {
                    item.maximumBitDepth = root.getString("maximum_bit_depth");
                }

                if (root.has("hires")) {
                    item.hires = root.getBoolean("hires");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return item;
    }

    /**
     * Loads the press-award albums. A cached response, if any, is delivered first,
     * then the response from the network.
     */
    public static void getPressAwards(int offset, int limit,final IRequestCallBack callBack) {
        String genreIds = QobuzSharedPreference.getInstance().getGenreIds();
        final String url = String.format("https://www.qobuz.com/api.json/0.2/album/getFeatured?type=press-awards&app_id=%s&offset=%d&limit=%d&genre_ids=%s&user_auth_token=%s",
                "YOUR_QOBUZ_APP_ID", offset, limit, genreIds, getUserAuthToken());

        // This uses the same cache-then-network order as getEditorPicks. The cache key includes
        // type=press-awards, so the two lists never share an entry.
        QobuzRequestBody reqBody = LocalDBQobuzBody.getInstance().load(url);
        if (reqBody!=null && reqBody.url!=null && reqBody.url.length()>0) {
            String content = new String(reqBody.content);
            try {
                JSONObject root = new JSONObject(content);
                List<QobuzBaseItem> arrItem = parsePressAwardItems(root);
                callBack.onSuccess(arrItem);
            } catch (JSONException e) {
                e.printStackTrace();
                callBack.onError(new Exception("json error"), 500);
            }
        };

        // The token is stripped before logging, as in getEditorPicks.
        LogsUtil.logVerbose("MUZO-UI", "searchSelectedByTheMedia url = "+withoutAuthToken(url));
        OkHttpUtils.getWithHeaders(getCommonParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object response) {
                if (response == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem httpResItem = (OkHttpResponseItem)response;
                if (httpResItem == null){
                    onError2(new Exception("err"));
                    return;
                }
                String strResp = httpResItem.body;
                QobuzRequestBody reqBody = new QobuzRequestBody();
                reqBody.url = url;
                reqBody.content = strResp.getBytes();
                // The body is cached before parsing, as in getEditorPicks.
                LocalDBQobuzBody.getInstance().save(reqBody);
                try {
                    JSONObject root = new JSONObject(strResp);
                    List<QobuzBaseItem> arrItem = parsePressAwardItems(root);
                    callBack.onSuccess(arrItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onError(new Exception("json error"), 500);
                }
            }

            @Override
            public void onError2(Exception error) {
                if (callBack != null) {
                    // -1006 tells press-award transport failures apart from editor-pick ones,
                    // which use -1005.
                    callBack.onError(error, -1006);
                }
            }
        });
    }

    /**
     * This follows the same rules as parseAlbumItems: it never returns null, and a parse error
     * keeps the entries read so far. Only the per-item parser differs.
     */
    private static List<QobuzBaseItem> parsePressAwardItems(JSONObject root) {
        List<QobuzBaseItem> arrAlbum = new ArrayList<>();
        if (root != null) {
            JSONArray arrIt = null;
            JSONObject albums = null;
            try {
                if (root != null && root.has("albums")) {
                    albums = root.getJSONObject("albums");
                }

                if (albums != null) {
                    if (albums.has("items")) {
                        arrIt = albums.getJSONArray("items");
                    }
                }

                // parse selectedByTheMediaItems
                if (arrIt != null) {
                    int nSize = arrIt.length();
                    for (int i = 0; i < nSize; i++) {
                        QobuzBaseItem item = parseSelectedByTheMediaItem(arrIt
                                .getJSONObject(i));
                        if (item != null) {
                            arrAlbum.add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrAlbum;
    }

    /**
     * Reads the same album keys as parseSelectedByQobuzItem, plus "displayable", into a
     * QobuzDownloadChartsItem. Missing keys keep their defaults, and a JSONException keeps the
     * fields read before it.
     */
    private static QobuzBaseItem parseDownloadChartsItem(JSONObject itObj) {
        QobuzDownloadChartsItem item = new QobuzDownloadChartsItem();
        if (itObj != null) {
            try {
                if (itObj.has("tracks_count")) {
                    item.tracksCount = itObj.getInt("tracks_count");
                }

                if (itObj.has("genre")) {
                    JSONObject genre = itObj.getJSONObject("genre");
                    if (genre.has("name")) {
                        item.genreName = genre.getString("name");
                    }
                    if (genre.has("id")) {
                        item.genreId = genre.getInt("id");
                    }
                    if (genre.has("color")) {
                        item.genreColor = genre.getString("color");
                    }
                    if (genre.has("slug")) {
                        item.genreSlug = genre.getString("slug");
                    }
                }

                if (itObj.has("image")) {
                    JSONObject image = itObj.getJSONObject("image");
                    if (image.has("thumbnail")) {
                        item.imageThumbnail = image.getString("thumbnail");
                    }
                    if (image.has("small")) {
                        item.imageSmall = image.getString("small");
                    }
                    if (image.has("large")) {
                        item.imageLarge = image.getString("large");
                    }
                }

                if (itObj.has("media_count")) {
                    item.mediaCount = itObj.getInt("media_count");
                }

                if (itObj.has("label")) {
                    JSONObject label = itObj.getJSONObject("label");
                    if (label.has("name")) {
                        item.labelName = label.getString("name");
                    }
                    if (label.has("id")) {
                        item.labelId = label.getInt("id");
                    }
                    if (label.has("albums_count")) {
                        item.labelAlbumsCount = label.getInt("albums_count");
                    }
                    if (label.has("supplier_id")) {
                        item.labelSupplierId = label.getInt("supplier_id");
                    }
                    if (label.has("slug")) {
                        item.labelSlug = label.getString("slug");
                    }
                }

                if (itObj.has("id")) {
                    item.id = itObj.getString("id");
                }

                if (itObj.has("duration")) {
                    item.duration = itObj.getLong("duration");
                }

                if (itObj.has("released_at")) {
                    item.releasedAt = itObj.getString("released_at");
                }

                if (itObj.has("title")) {
                    item.title = itObj.getString("title");
                }

                if (itObj.has("qobuz_id")) {
                    item.qobuzId = itObj.getLong("qobuz_id");
                }

                if (itObj.has("artist")) {
                    JSONObject artist = itObj.getJSONObject("artist");
                    if (artist.has("name")) {
                        item.artistName = artist.getString("name");
                    }
                    if (artist.has("id")) {
                        item.artistId = artist.getString("id");
                    }
                    if (artist.has("albums_count")) {
                        item.artistAlbumsCount = artist.getInt("albums_count");
                    }
                    if (artist.has("slug")) {
                        item.artistSlug = artist.getString("slug");
                    }
                }

                if (itObj.has("popularity")) {
                    item.popularity = itObj.getString("popularity");
                }

                if (itObj.has("purchasable")) {
                    item.purchasable = itObj.getBoolean("purchasable");
                }

                if (itObj.has("streamable")) {
                    item.streamable = itObj.getBoolean("streamable");
                }

                if (itObj.has("previewable")) {
                    item.previewable = itObj.getBoolean("previewable");
                }

                if (itObj.has("sampleable")) {
                    item.sampleable = itObj.getBoolean("sampleable");
                }

                if (itObj.has("downloadable")) {
                    item.downloadable = itObj.getBoolean("downloadable");
                }

                if (itObj.has("displayable")) {
                    item.displayable = itObj.getBoolean("displayable");
                }

                if (itObj.has("streamable_at")) {
                    item.streamableAt = itObj.getString("streamable_at");
                }

                if (itObj.has("maximum_sampling_rate")) {
                    item.maximumSamplingRate = itObj.getString("maximum_sampling_rate");
                }

                if (itObj.has("maximum_bit_depth")) {
                    item.maximumBitDepth = itObj.getString("maximum_bit_depth");
                }

                if (itObj.has("hires")) {
                    item.hires = itObj.getBoolean("hires");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return item;
    }

}
