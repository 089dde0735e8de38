/*
 * Issues GET requests to the directory service rooted at BASE and reports results through
 * IVTunerTokenCallback or IVTunerCallback. fetchToken stores the returned token on the
 * VTunerTokerItem singleton, and the other requests except fetchUrlList put the value of
 * fetchEncryptedToken() into their mac parameter. List replies pass through sanitizeUtf8 and then
 * VTunerXmlParse.parseItems, while favorite changes read the text of the Display element. Each
 * call uses the default parameters from OkHttpDataUtil and reports later through the callback; a
 * null callback discards the result.
 */
package com.galsaza.action.vtuner;

import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerTokerItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpDataUtil;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.List;

public class VTunerHttpRequestAction {

    /**
     * Read once when the class loads, from a system property with a built-in default. Endpoint
     * names are appended directly, so the value must end with a slash.
     */
    public static final String BASE = System.getProperty("vtuner.base", "http://iriver.vtuner.com/setupapp/iriver/asp/browsexml/");

    /**
     * Requests a token. When the cleaned body contains the EncryptedToken tag, both tags are
     * removed and the whole remaining body is stored as the token before onSuccess. Example: a
     * body of <EncryptedToken>abc</EncryptedToken> stores abc, and any text outside the tags would
     * stay in the token.
     */
    public static void fetchToken(final IVTunerTokenCallback callback) {
        String url_audio = BASE + "loginXML.asp?token=0";
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url_audio, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object callback2) {
                super.onSuccess2(callback2);

                if (callback2 == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem obj = (OkHttpResponseItem) callback2;
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }

                // Without a callback the reply is not parsed and no token is stored.
                if (callback == null) return;

                String json = null;
                try {
                    json = sanitizeUtf8(obj.body);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // An encoding failure goes straight to the callback rather than through
                    // onError2.
                    callback.onError(new Throwable("get token failed"));
                    return;
                }
                if (json.contains("<EncryptedToken>")) {
                    String token = json.replace("<EncryptedToken>", "").replace("</EncryptedToken>", "");
                    VTunerTokerItem.getInstance().token = token;
                    callback.onSuccess();
                } else {
                    onError2(new Exception("get token failed"));
                }
            }

            @Override
            public void onError2(Exception error) {
                super.onError2(error);
                if (callback != null) callback.onError(error);
            }
        });
    }

    /**
     * Loads the top-level station list; the cleaned body is parsed into items, which go to
     * onLoaded as parseItems returns them.
     */
    public static void fetchStationList(final IVTunerCallback callback) {
        String url_audio = BASE + "loginXML.asp?mac=%s&dlang=eng";
        // The single %s takes the result of fetchEncryptedToken() without URL encoding.
        url_audio = String.format(url_audio, VTunerTokerItem.getInstance().fetchEncryptedToken());
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url_audio, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object callback2) {
                super.onSuccess2(callback2);
                if (callback2 == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem obj = (OkHttpResponseItem) callback2;
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }

                if (callback == null) return;

                String json = null;
                try {
                    json = sanitizeUtf8(obj.body);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    onError2(new Exception("get token failed"));
                    return;
                }
                List<VTunerBaseItem> list = VTunerXmlParse.parseItems(json);
                callback.onLoaded(list);
            }

            @Override
            public void onError2(Exception error) {
                super.onError2(error);
                if (callback != null) callback.onError(error);
            }
        });
    }

    /**
     * Loads the items at the given url, requested as given with no BASE or token added.
     */
    public static void fetchUrlList(String url, final IVTunerCallback callback) {
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object callback2) {
                super.onSuccess2(callback2);
                if (callback2 == null) {
                    onError2(new Exception("err"));
                    return;
                }

                OkHttpResponseItem obj = (OkHttpResponseItem) callback2;
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }

                // Unlike the other list calls, a null callback is routed through onError2, which
                // then has no one to report to.
                if (callback == null) {
                    onError2(new Exception("err"));
                    return;
                }

                String json = null;
                try {
                    json = sanitizeUtf8(obj.body);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    onError2(new Exception("get token failed"));
                    return;
                }
                List<VTunerBaseItem> list = VTunerXmlParse.parseItems(json);
                callback.onLoaded(list);
            }

            @Override
            public void onError2(Exception error) {
                super.onError2(error);
                if (callback != null) callback.onError(error);
            }
        });
    }

    /**
     * Searches station names by key and delivers the parsed result list.
     */
    public static void search(String key, int startItems, int endItems, final IVTunerCallback callback) throws UnsupportedEncodingException {
        String url_search = BASE + "Search.asp?sSearchtype=2&search=%s&mac=%s&dlang=eng&startitems=%d&enditems=%d&fver=3";
        // key is URL-encoded as UTF-8 before formatting, so rock fm becomes rock+fm. UTF-8 is a
        // charset every Java platform must support.
        key = URLEncoder.encode(key, "UTF-8");
        url_search = String.format(url_search, key, VTunerTokerItem.getInstance().fetchEncryptedToken(), 1, 10000);
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url_search, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object callback2) {
                super.onSuccess2(callback2);
                if (callback2 == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem obj = (OkHttpResponseItem) callback2;
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }

                if (callback == null) return;

                String json = null;
                try {
                    json = sanitizeUtf8(obj.body);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    onError2(new Exception("err"));
                    return;
                }
                List<VTunerBaseItem> list = VTunerXmlParse.parseItems(json);
                callback.onLoaded(list);
            }

            @Override
            public void onError2(Exception error) {
                super.onError2(error);
                if (callback != null) callback.onError(error);
            }
        });
    }

    /**
     * Adds station id to favorites. The reply counts as success only when the text inside the
     * first Display element is exactly Added.
     */
    public static void addFavorite(long id, final IVTunerTokenCallback callback) {
        String addUrl = BASE + "AddFav.asp?empty=&mac=%s&stationid=%s";
        addUrl = String.format(addUrl, VTunerTokerItem.getInstance().fetchEncryptedToken(), "" + id);
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), addUrl, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object callback2) {
                super.onSuccess2(callback2);
                if (callback2 == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem obj = (OkHttpResponseItem) callback2;
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }

                if (callback == null) {
                    onError2(new Exception("err"));
                    return;
                }

                String json = obj.body;

                if (json.contains("<Display>")) {
                    // The substring runs from the start of the opening tag to the start of the
                    // closing one, and removing the opening tag leaves the inner text. Example:
                    // <Display>Added</Display> gives Added.
                    int len1 = json.indexOf("<Display>");
                    int len2 = json.indexOf("</Display>");
                    String display = json.substring(len1, len2).replace("<Display>", "");
                    if (display.equals("Added")) {
                        callback.onSuccess();
                        return;
                    } else {
                        // Other Display text goes through onError2 while a body without Display
                        // goes to the callback directly; the callback sees onError either way.
                        onError2(new Exception("add failed"));
                        return;
                    }
                } else {
                    callback.onError(new Throwable("add failed"));
                    return;
                }
            }

            @Override
            public void onError2(Exception error) {
                super.onError2(error);
                if (callback != null) callback.onError(error);
            }
        });

    }

    /**
     * Removes station id from the favorites folder named in the URL. Success means the Display
     * text is exactly Removed, extracted as in addFavorite, and both failure cases call
     * callback.onError directly.
     */
    public static void removeFavorite(long id, final IVTunerTokenCallback callback) {
        String addUrl = BASE + "RemoveFavs.asp?empty=&mac=%s&ID=%s&ShowID=0&sFavName=My__Favorites&dlang=eng";
        addUrl = String.format(addUrl, VTunerTokerItem.getInstance().fetchEncryptedToken(), "" + id);
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), addUrl, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object callback2) {
                super.onSuccess2(callback2);
                if (callback2 == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem obj = (OkHttpResponseItem) callback2;
                if (obj == null) {
                    onError2(new Exception("err"));
                    return;
                }
                if (callback == null) {
                    onError2(new Exception("err"));
                    return;
                }
                String json = obj.body;
                if (json.contains("<Display>")) {
                    int len1 = json.indexOf("<Display>");
                    int len2 = json.indexOf("</Display>");
                    String display = json.substring(len1, len2).replace("<Display>", "");
                    if (display.equals("Removed")) {
                        callback.onSuccess();
                        return;
                    } else {
                        callback.onError(new Throwable("rem failed"));
                        return;
                    }
                } else {
                    callback.onError(new Throwable("rem failed"));
                    return;
                }

            }

            @Override
            public void onError2(Exception error) {
                super.onError2(error);
                if (callback != null) callback.onError(error);
            }
        });
    }

    /**
     * Returns text with every character that takes four bytes in UTF-8 removed; other characters
     * pass through unchanged. The text is encoded to UTF-8 and walked by lead byte: bytes below
     * 0x80 are copied singly, 110xxxxx leads copy 2 bytes, 1110xxxx leads copy 3, and 11110xxx
     * leads skip 4. Example: a, the euro sign and U+1F600 encode as 61, E2 82 AC, F0 9F 98 80, and
     * the result is a followed by the euro sign.
     */
    private static String sanitizeUtf8(String text) throws UnsupportedEncodingException {
        byte[] value_byte = text.getBytes("UTF-8");
        // The output is never longer than the input, so a buffer of the input's length cannot
        // overflow.
        ByteBuffer buffer = ByteBuffer.allocate(value_byte.length);
        for (int i = 0; i < value_byte.length; ) {
            short sbe = value_byte[i];
            if (sbe >= 0) {
                buffer.put(value_byte[i]);
                i++;
            } else {
                // Java bytes are signed, so bytes 0x80 and up arrive negative; adding 256 maps
                // them to 128 to 255. Example: 0xE2 arrives as -30 and becomes 226.
                sbe = (short) (sbe + 256);

                //110xxxxx, length is 2
                short temp = (short) (0xC0 ^ sbe);
                // XOR with 0xC0 clears the 110 prefix, and shifting out the 5 payload bits leaves
                // 0 only for 110xxxxx. Example: 0xC3 gives 0x03, then 0.
                temp = (short) (temp >> 5);
                if (temp == 0) {
                    buffer.put(value_byte, i, 2);
                    i += 2;
                }

                //1110xxxx,  length is 3
                temp = (short) (0xE0 ^ sbe);
                // Example: for 0xE2, 0xE0 ^ 0xE2 is 0x02, which shifts to 0, so 3 bytes are
                // copied. The three checks are not chained with else, but any one lead byte
                // matches at most one of them.
                temp = (short) (temp >> 4);
                if (temp == 0) {
                    buffer.put(value_byte, i, 3);
                    i += 3;
                }

                //11110xxx	length is 4, dropped
                temp = (short) (0xF0 ^ sbe);
                temp = (short) (temp >> 4);
                if (temp == 0) {
                    // Advancing by 4 without copying drops the whole 4-byte character.
                    i += 4;
                }

            }
        }
        // flip sets the limit to the number of bytes written, so only that prefix of the backing
        // array is decoded.
        buffer.flip();
        return new String(buffer.array(), 0, buffer.limit(), "utf-8");
    }
}
