/*
 * Drives account actions on a networked player over DLNA and parses the JSON replies. Each public
 * call looks up the DlnaServiceProvider for a device IP and fails at once when the pool has none.
 * Otherwise it sends one request whose reply arrives on an IDlnaQueryListener. The reply's
 * "Result" string then goes through a parser to the caller's listener. Login and user-info parsing
 * also copy any country code into the static TiDalRequestURLContent.countryCode.
 */
package com.galsaza.action.tidal;

import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalLoginItem;
import com.galsaza.model.tidal.TiDalLogoutItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.dlna.IDlnaQueryListener;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TiDalLoginRequest {
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static TiDalLoginRequest instance = null;

    public static TiDalLoginRequest getInstance() {
        if (instance == null) {
            instance = new TiDalLoginRequest();
        }
        return instance;
    }

    public void logout(String ip, String secID, final IUserLoginListener listener) {
        // A null provider means the pool has none for this IP; the listener then gets onFailure
        // directly on the calling thread.
        DlnaServiceProvider pro = DlnaServiceProviderPool.getInstance().getProvider(ip);
        if (pro == null) {
            if (listener != null) {
                listener.onFailure(new Exception("dlna service is null"));
            }
        } else {
            // Logout is sent as removeQueue with the session id, and its reply is parsed as a
            // logout item.
            pro.removeQueue(secID, new IDlnaQueryListener() {

                @Override
                public void onResult(Map result) {
                    // With a null listener the reply is never parsed.
                    if (listener != null) {
                        String response = result.get("Result").toString();
                        TiDalLoginBaseItem login = parseLogoutResponse(response);
                        // A reply that is not valid JSON makes the parser return null, and that
                        // null still reaches onSuccess rather than onFailure.
                        listener.onSuccess(login);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onFailure(new Exception("User Login Failed."));
                    }
                }
            });
        }
    }

    public void loginWithCredentials(String ip, String token, String uid, String pwd, String ctx, final IUserLoginListener listener) {
        DlnaServiceProvider pro = DlnaServiceProviderPool.getInstance().getProvider(ip);
        if (pro == null) {
            if (listener != null) {
                listener.onFailure(new Exception("dlna service is null"));
            }
        } else {
            // The token, user id, password and context string travel in an updateQueueItem request
            // whose reply is a login result.
            pro.updateQueueItem(token, uid, pwd, ctx, new IDlnaQueryListener() {

                @Override
                public void onResult(Map result) {
                    if (listener != null) {
                        String response = result.get("Result").toString();
                        TiDalLoginBaseItem login = parseLoginResponse(response);
                        listener.onSuccess(login);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onFailure(new Exception("User Login Failed."));
                    }
                }
            });
        }
    }

    public void getUserInfo(String ip, String secID, final IGetUserInfoListener listener) {
        DlnaServiceProvider pro = DlnaServiceProviderPool.getInstance().getProvider(ip);
        if (pro == null) {
            if (listener != null) {
                listener.onFailure(new Exception("dlna service is null"));
            }
        } else {
            // fetchQueue with the session id returns the account details that
            // parseUserInfoResponse reads.
            pro.fetchQueue(secID, new IDlnaQueryListener() {
                @Override
                public void onResult(Map result) {
                    if (listener != null) {
                        String response = result.get("Result").toString();
                        TiDalGetUserInfoItem login = parseUserInfoResponse(response);
                        listener.onSuccess(login);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    if (listener != null) {
                        listener.onFailure(new Exception("Get User Info Failed."));
                    }
                }
            });
        }
    }

    /**
     * Missing string fields become "", except countryCode, which is left as the new item had it;
     * any JSONException makes the whole result null.
     */
    private TiDalLoginBaseItem parseLoginResponse(String str) {
        TiDalLoginItem rb = new TiDalLoginItem();
        try {
            JSONObject jsRoot = new JSONObject(str);
            if (jsRoot.has("userId")) {
                rb.userId = jsRoot.getString("userId");
            } else {
                rb.userId = "";
            }
            if (jsRoot.has("sessionId")) {
                rb.sessionId = jsRoot.getString("sessionId");
            } else {
                rb.sessionId = "";
            }
            if (jsRoot.has("countryCode")) {
                rb.countryCode = jsRoot.getString("countryCode");
                // This static field is overwritten by each login reply that carries a country
                // code.
                TiDalRequestURLContent.countryCode = rb.countryCode;
            }
            if (jsRoot.has("status")) {
                rb.status = jsRoot.getString("status");
            } else {
                rb.status = "";
            }
            if (jsRoot.has("subStatus")) {
                rb.subStatus = jsRoot.getString("subStatus");
            } else {
                rb.subStatus = "";
            }
            if (jsRoot.has("userMessage")) {
                rb.userMessage = jsRoot.getString("userMessage");
            } else {
                rb.userMessage = "";
            }
            if (jsRoot.has("msg")) {
                rb.msg = jsRoot.getString("msg");
            } else {
                rb.msg = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            rb = null;
        }
        return rb;
    }

    /**
     * Only "msg" is read; a missing one becomes "", and unparsable JSON gives null.
     */
    private TiDalLoginBaseItem parseLogoutResponse(String str) {
        TiDalLogoutItem rb = new TiDalLogoutItem();
        try {
            JSONObject jsRoot = new JSONObject(str);
            if (jsRoot.has("msg")) {
                rb.msg = jsRoot.getString("msg");
            } else {
                rb.msg = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            rb = null;
        }
        return rb;
    }

    /**
     * Missing fields default to "", null, false or 0, depending on the field.
     */
    private TiDalGetUserInfoItem parseUserInfoResponse(String str) {
        TiDalGetUserInfoItem userInfo = new TiDalGetUserInfoItem();
        try {
            JSONObject jsRoot = new JSONObject(str);
            if (jsRoot.has("msg")) {
                userInfo.msg = jsRoot.getString("msg");
            } else {
                // This value cannot equal either status message checked next, so a reply without
                // msg goes on to the full parse.
                userInfo.msg = "Auto_Define";
            }

            // A reply whose msg is "not login" or "action timeout" is returned with only msg set;
            // every other field stays as the new item had it.
            if (userInfo.msg != null && (userInfo.msg.equals("not login") || userInfo.msg.equals("action timeout"))) {
                return userInfo;
            }

            if (jsRoot.has("id")) {
                userInfo.userId = jsRoot.getString("id");
            } else {
                userInfo.userId = "";
            }
            if (jsRoot.has("username")) {
                userInfo.userName = jsRoot.getString("username");
            } else {
                userInfo.userName = "";
            }
            if (jsRoot.has("firstName")) {
                userInfo.firstName = jsRoot.getString("firstName");
            } else {
                userInfo.firstName = null;
            }
            if (jsRoot.has("lastName")) {
                userInfo.lastName = jsRoot.getString("lastName");
            } else {
                userInfo.lastName = null;
            }
            if (jsRoot.has("email")) {
                userInfo.email = jsRoot.getString("email");
            } else {
                userInfo.email = "";
            }
            if (jsRoot.has("created")) {
                userInfo.created = jsRoot.getString("created");
            } else {
                userInfo.created = null;
            }
            if (jsRoot.has("picture")) {
                userInfo.picture = jsRoot.getString("picture");
                // The raw picture value is replaced by the result of
                // TiDalRequestURLContent.imageUrl at size "100x100".
                userInfo.picture = TiDalRequestURLContent.imageUrl(userInfo.picture, "100x100");
            } else {
                userInfo.picture = "";
            }
            if (jsRoot.has("newsletter")) {
                userInfo.newsletter = jsRoot.getBoolean("newsletter");
            } else {
                userInfo.newsletter = false;
            }
            if (jsRoot.has("gender")) {
                userInfo.gender = jsRoot.getString("gender");
            } else {
                userInfo.gender = null;
            }
            if (jsRoot.has("dateOfBirth")) {
                userInfo.dateOfBirth = jsRoot.getString("dateOfBirth");
            } else {
                userInfo.dateOfBirth = null;
            }
            if (jsRoot.has("facebookUid")) {
                // getLong throws on a non-numeric value, which sends the whole parse to the catch
                // and returns null.
                userInfo.facebookUid = jsRoot.getLong("facebookUid");
            } else {
                userInfo.facebookUid = 0;
            }
            if (jsRoot.has("sessionId")) {
                userInfo.sessionId = jsRoot.getString("sessionId");
            } else {
                userInfo.sessionId = "";
            }
            if (jsRoot.has("countryCode")) {
                userInfo.countryCode = jsRoot.getString("countryCode");
                TiDalRequestURLContent.countryCode = userInfo.countryCode;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            userInfo = null;
        }
        return userInfo;
    }

    // callback
    public interface IGetUserInfoListener {
        void onSuccess(TiDalGetUserInfoItem t);

        void onFailure(Throwable error);
    }

    /**
     * Shared by logout and loginWithCredentials, so onSuccess receives a TiDalLogoutItem or a
     * TiDalLoginItem respectively, or null for an unparsable reply.
     */
    public interface IUserLoginListener {
        void onSuccess(TiDalLoginBaseItem t);

        void onFailure(Throwable error);
    }

    /**
     * Implemented for TiDalFavoritesListener; totalNum is the reply's totalNumberOfItems, or 0
     * when that field is absent.
     */
    public interface IGetUserFavoritesListener {
        void onSuccess(int totalNum, List<TiDalTracksBaseItem> itemList);

        void onFailure(Throwable error);
    }
}
