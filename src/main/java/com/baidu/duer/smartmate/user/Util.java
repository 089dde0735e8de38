/*
 * Static helpers for the login flow. They pull named values out of cookie strings, store user info
 * in preferences as Base64-encoded Java serialization, convert Bundles to and from URL query
 * strings, and show a simple dialog. Debug logging is gated by a flag that is read once when the
 * class loads. A private X509TrustManager forwards every check to the platform's default trust
 * manager.
 */
package com.baidu.duer.smartmate.user;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.duer.libcore.Config;
import com.baidu.duer.libcore.module.storage.PerfrenceHelper;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.user.bean.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class Util {
	/**
	 * Preference key under which saveUserInfo stores the encoded user info, or "" when the user
	 * info is null.
	 */
	public static String userInfoKey = "user_info";
	/**
	 * Read once at class initialisation, so later changes to Config's debug state do not affect
	 * logDebug.
	 */
	public static boolean debugEnabled = Config.isDebug();

    /**
     * Returns null for a null or empty cookie but "" when no BDUSS entry matches. Splitting on
     * every "=" means a value containing "=" gives more than two parts and is skipped. For
     * example, "BDUSS=x=y" returns "".
     */
    public static String parseBduss(String cookie) {
        if (TextUtils.isEmpty(cookie)) {
            return null;
        }

        String bduss = "";
        if (!TextUtils.isEmpty(cookie)) {
            String[] tokens = cookie.split(";");
            for (String token : tokens) {
                String[] pair = token.trim().split("=");
                if (pair.length == 2) {
                    if ("BDUSS".equals(pair[0])) {
                        bduss = pair[1];
                        break;
                    }
                }
            }
        }

        return bduss;
    }

    /**
     * Same scan as parseBduss but for the AUTHORIZATION key. It returns "" for an empty cookie,
     * for no match, or when the value itself contains "=".
     */
    public static String parseAuthorization(String cookie) {
        String authorization = "";
        if (!TextUtils.isEmpty(cookie)) {
            String[] tokens = cookie.split(";");
            for (String token : tokens) {
                String[] pair = token.trim().split("=");
                if (pair.length == 2) {
                    if ("AUTHORIZATION".equals(pair[0])) {
                        authorization = pair[1];
                        break;
                    }
                }
            }
        }

        return authorization;
    }

    /**
     * Unlike the other parsers, it splits only at the first "=". The value keeps any further "=",
     * so "BAIDUID=ABC:FG=1" yields "ABC:FG=1".
     */
    public static String parseBaiduId(String cookie) {
        String id = "";
        if (!TextUtils.isEmpty(cookie)) {
            String[] tokens = cookie.split(";");
            for (String token : tokens) {
                token = token.trim();
                if (token.indexOf("=") < 0) {
                    continue;
                }
                String value = token.substring(0, token.indexOf("="));
                if ("BAIDUID".equals(value)) {
                    id = token.substring(token.indexOf("=") + 1);
                    break;
                }
            }
        }

        return id;
    }

    /**
     * UserInfo must be Serializable. Otherwise writeObject throws, the error is only logged, and
     * the stored value is left unchanged.
     */
    public static void saveUserInfo(Context context, UserInfo userInfo) {
        String encodeStr = null;
        try {
            if (userInfo == null) {
                PerfrenceHelper.putString(context, userInfoKey, "");
            } else {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(userInfo);
                byte[] bytes = baos.toByteArray();
                encodeStr = com.baidu.duer.libcore.util.encrypt.Base64.encode(bytes);
                PerfrenceHelper.putString(context, userInfoKey, encodeStr);
                baos.close();
                oos.close();
            }
        } catch (Exception e) {
            ConsoleLogger.logThrowable(Util.class, e);
        }
    }

	// Delegates all checks to the platform's default trust manager
	private static class DefaultTrustManager implements X509TrustManager {
		private final X509TrustManager systemTrustManager;

		/**
		 * Initialising the factory with a null KeyStore makes it use the platform's default trust
		 * store. The constructor fails if that yields no X509 manager.
		 */
		DefaultTrustManager() throws GeneralSecurityException {
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			X509TrustManager found = null;
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					found = (X509TrustManager) manager;
					break;
				}
			}
			if (found == null) {
				throw new GeneralSecurityException("No X509TrustManager available");
			}
			systemTrustManager = found;
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			systemTrustManager.checkClientTrusted(chain, authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			systemTrustManager.checkServerTrusted(chain, authType);
		}

		public X509Certificate[] getAcceptedIssuers() {
			return systemTrustManager.getAcceptedIssuers();
		}
	}

	/**
	 * Whitespace-only text counts as blank, as does null.
	 */
	public static boolean isBlank(String text) {
		return (text == null || text.trim().equals(""));
	}

	/**
	 * Only entries whose value is a String are included, because getString returns null for other
	 * types. Keys and values are URL-encoded, and the first flag keeps a leading "&" out. For
	 * example, {a:"1", b:"x y"} gives "a=1&b=x+y", in keySet order.
	 */
	public static String bundleToQuery(Bundle bundle) {
		if (bundle == null || bundle.isEmpty()) {
			return "";
		}

		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String key : bundle.keySet()) {
			String value = bundle.getString(key);
			if (value != null) {
				if (first) {
					first = false;
				} else {
					sb.append("&");
				}
				sb.append(URLEncoder.encode(key)).append("=")
						.append(URLEncoder.encode(value));
			}
		}
		return sb.toString();
	}

	/**
	 * Pairs that do not split into exactly two parts, or that have a blank side, are dropped. A
	 * later duplicate key overwrites an earlier one. For example, "a=1&b=&c&a=2" gives {a:"2"}. A
	 * null query gives an empty Bundle.
	 */
	public static Bundle queryToBundle(String query) {
		Bundle bundle = new Bundle();
		if (query != null) {
			for (String arg : query.split("&")) {
				String[] kv = arg.split("=");
				if (kv == null || kv.length != 2) {
					continue;
				}
				String key = kv[0];
				String value = kv[1];
				if (isBlank(key) || isBlank(value)) {
					continue;
				}
				bundle.putString(URLDecoder.decode(key), URLDecoder.decode(value));
			}
		}
		return bundle;
	}

	public static Bundle urlToBundle(String url) {
		// Every "bdconnect" is replaced so java.net.URL accepts the scheme; it throws for unknown
		// protocols. A null url throws NullPointerException.
		String realUrl = url.replace("bdconnect", "http");
		Bundle bundle = null;
		try {
			URL u = new URL(realUrl);
			bundle = queryToBundle(u.getQuery());
			bundle.putAll(queryToBundle(u.getRef()));
		} catch (MalformedURLException e) {
			// A URL that cannot be parsed yields an empty Bundle rather than null.
			bundle = new Bundle();
		}
		return bundle;
	}

	public static void showDialog(Context context, String title, String msg) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(title);
		dialog.setMessage(msg);
		// Touching outside the dialog dismisses it. There are no buttons.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public static void logDebug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, msg);
		}
	}
}
