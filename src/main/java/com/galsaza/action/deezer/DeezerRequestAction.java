/*
 * Fetches a Deezer entry from a URL, signing the request with an HTTP Basic header built from the
 * current device's stored Deezer user info, and keeps the raw JSON in a local database keyed by
 * URL and user name. Both public getters first parse any cached copy and return it synchronously,
 * then start an asynchronous GET whose response is parsed, cached and passed to the listener. The
 * flag variant differs only in passing a caller-supplied boolean back through every callback. An
 * entry whose bio is non-empty is treated as an error message rather than data, and is neither
 * cached nor returned.
 */
package com.galsaza.action.deezer;

import android.util.Base64;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.DataBaseSeachItem;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpDataUtil;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeezerRequestAction {


    /**
     * 返回实体类，请使用这接口把网络请求返回的内容转化的实体类
     */
    public static DeezerEntry getEntry(final String url, final DeezerListener1<DeezerEntry> listener) {
        //判断数据库有无，有则取出来
        DeezerEntry entry = null;
        // The cache lookup runs before the URL is checked. The cached copy is parsed with a null
        // listener, so the caller sees it only through the return value, and parsing it saves the
        // same bytes again.
        final DeezerUserInfoItem userInfo = DeezerSharedPreference.getInstance().getCurrentUserInfo();
        DataBaseSeachItem item = DeezerDataBaseAction.getInstance().query(url, userInfo.userName);
        // A row counts as a hit only when its stored searchUrl is non-empty. Its content bytes are
        // decoded with the default charset, which matches how parseAndCacheEntry encodes them.
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            String str = new String(item.content);
            entry = parseAndCacheEntry(url, userInfo.userName, str, null);
        }

        // Each call produces a fresh signature, because buildAuthorization hashes in the current
        // time in seconds.
        String authorization = buildAuthorization(userInfo);

        List<OkHttpUtils.Param> params = new ArrayList<>();
        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        headers.add(new OkHttpUtils.Param("Authorization", "Basic " + authorization));
        // An empty URL fails at once through the listener and returns null, even when a cached
        // entry was found above.
        if (StringUtils.isEmpty(url)) {
            if (listener != null)
                listener.onError(new Throwable("url is Empty."));
            return null;
        } else {
            // This callback runs after the method has already returned the cached entry. A caller
            // can therefore get two results: the return value from the cache and a later onSuccess
            // from the network.
            OkHttpUtils.getWithHeaders(headers, url, new IOkHttpRequestCallback() {
                @Override
                public void onSuccess2(Object data) {
                    if (data == null) {
                        onError2(new Exception("err"));
                        return;
                    }
                    OkHttpResponseItem item = (OkHttpResponseItem) data;
                    if (item == null) {
                        onError2(new Exception("err"));
                        return;
                    }
                    String str = item.body;

                    LogsUtil.logVerbose("Deezer", "getEntry onSuccess:" + str);
                    // The network body goes through the same parse-and-cache path as cached
                    // content. A good response therefore overwrites the stored copy for this URL
                    // and user before the listener hears of it.
                    parseAndCacheEntry(url, userInfo.userName, str, listener);

                }

                @Override
                public void onError2(Exception exception) {
                    LogsUtil.logVerbose("Deezer", "getEntry onFailure:" + exception.getLocalizedMessage());
                    if (listener != null) {
                        listener.onError(exception);
                    }
                }
            });
        }
        // Null when nothing was cached or the cached copy carried a bio. The network result only
        // ever reaches the listener.
        return entry;

    }


    /**
     * Parses str into a DeezerEntry, uses the bio field to decide whether it is data or an error,
     * and stores the raw text when it is data.
     */
    private static DeezerEntry parseAndCacheEntry(String url, String username, String str, DeezerListener1<DeezerEntry> listener) {
        DeezerEntry entry = null;
        try {
            JSONObject jsonObject = new JSONObject(str);
            entry = DeezerParser.parseEntry(jsonObject);

            // An empty bio means real data, so the raw text is stored under url and username. When
            // the parser returns null, the text is still stored and the listener receives
            // onSuccess(null).
            if (entry == null || StringUtils.isEmpty(entry.bio)) {
                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = url;
                item.content = str.getBytes();
                item.username = username;
                DeezerDataBaseAction.getInstance().save(item);

            } else {
                // A non-empty bio becomes the error message, and null is returned, so the
                // cached-copy path in getEntry also yields nothing.
                if (listener != null) {
                    listener.onError(new Throwable(entry.bio));
                }
                return null;
            }

            if (listener != null) {
                listener.onSuccess(entry);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        }
        return entry;
    }

    public interface DeezerListener1<T> {
        void onSuccess(T data);

        void onError(Throwable error);
    }


    /**
     * flag 原样回传给 listener
     */
    public static DeezerEntry getEntryWithFlag(final String url, final boolean flag, final DeezerListener<DeezerEntry> listener) {
        //判断数据库有无，有则取出来
        DeezerEntry entry = null;

        // Follows the same cache-then-network sequence as getEntry but has no empty-URL guard, so
        // the URL goes straight to the HTTP call.
        final DeezerUserInfoItem userInfo = DeezerSharedPreference.getInstance().getCurrentUserInfo();
        DataBaseSeachItem item = DeezerDataBaseAction.getInstance().query(url, userInfo.userName);
        if (item != null && item.searchUrl != null && item.searchUrl.length() > 0) {
            String str = new String(item.content);
            entry = parseAndCacheEntryWithFlag(url, userInfo.userName, str, flag, null);
        }

        String authorization = buildAuthorization(userInfo);

        List<OkHttpUtils.Param> params = new ArrayList<>();
        List<OkHttpUtils.Param> headers = OkHttpDataUtil.defaultParams();
        headers.add(new OkHttpUtils.Param("Authorization", "Basic " + authorization));
        OkHttpUtils.getWithHeaders(headers, url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object data) {
                if (data == null) {
                    onError2(new Exception("err"));
                    return;
                }
                OkHttpResponseItem item = (OkHttpResponseItem) data;
                if (item == null) {
                    onError2(new Exception("err"));
                    return;
                }
                String str = item.body;
                LogsUtil.logVerbose("Deezer", "getEntry1 onSuccess:" + str);

                parseAndCacheEntryWithFlag(url, userInfo.userName, str, flag, listener);
            }

            @Override
            public void onError2(Exception exception) {
                if (listener != null) {
                    // flag is echoed unchanged on every outcome, so one listener can serve several
                    // requests and still tell their replies apart.
                    listener.onError(exception,flag);
                }
                LogsUtil.logVerbose("Deezer", "getEntry1 onFailure:" + exception.getLocalizedMessage());
            }
        });
        return entry;
    }

    /**
     * Mirrors parseAndCacheEntry rule for rule, adding flag to every listener call.
     */
    private static DeezerEntry parseAndCacheEntryWithFlag(String url, String username, String str, boolean flag, DeezerListener<DeezerEntry> listener) {
        DeezerEntry entry = null;
        try {
            JSONObject jsonObject = new JSONObject(str);
            entry = DeezerParser.parseEntry(jsonObject);

            if (entry == null || StringUtils.isEmpty(entry.bio)) {
                DataBaseSeachItem item = new DataBaseSeachItem();
                item.searchUrl = url;
                item.content = str.getBytes();
                item.username = username;
                DeezerDataBaseAction.getInstance().save(item);

            } else {
                if (listener != null) {
                    listener.onError(new Throwable(entry.bio),flag);
                }
                return null;
            }

            if (listener != null) {
                listener.onSuccess(entry,flag);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e,flag);
            }
        }
        return entry;
    }

    public interface DeezerListener<T> {
        void onSuccess(T data, boolean flag);

        void onError(Throwable error, boolean flag);
    }

    /**
     * BigInteger with signum 1 reads the 16 digest bytes as a non-negative number, and
     * toString(16) prints it in lowercase hex without padding. Any failure is logged and gives an
     * empty string.
     */
    private static String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            BigInteger bigInt = new BigInteger(1, digest.digest());
            return bigInt.toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String buildAuthorization(DeezerUserInfoItem userInfo) {
        // With no user info the result is an empty string, so the header becomes just "Basic ".
        if (userInfo == null) {
            return "";
        }
        // Epoch seconds by integer division, e.g. 5999 ms gives 5. This is the value hashed into
        // the signature.
        long timeOld = System.currentTimeMillis() / 1000;
        long timeNew = (StringUtils.isNumeric(userInfo.fwCurTime) ? Integer.parseInt(userInfo.fwCurTime) : 0) - timeOld + (StringUtils.isNumeric(userInfo.offsetTime) ? Integer.parseInt(userInfo.offsetTime) : 0) + (StringUtils.isNumeric(userInfo.time) ? Integer.parseInt(userInfo.time) : 0);
        // The signature is the MD5 hex of token, secret and seconds joined with no separators;
        // e.g. token "t", secret "s" and time 5 hash the string "ts5".
        String remoteSig = DeezerRequestAction.md5(userInfo.accessToken + userInfo.deezerSecret + timeOld);
        // Flag 0 is Base64.DEFAULT, which wraps long output with line breaks and ends it with a
        // newline. The next line strips these so the header value stays on one line.
        String s = Base64.encodeToString((userInfo.accessToken + ":" + remoteSig).getBytes(), 0);
        String authorization = s.replaceAll("\n", "");
        return authorization;
    }

}
