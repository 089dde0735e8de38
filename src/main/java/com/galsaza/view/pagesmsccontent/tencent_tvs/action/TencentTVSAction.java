/*
 * Static helpers that talk to a speaker device during the voice-service account flow and report
 * back through a TVSCallbackImp. getUserInfo goes through the device's DLNA service provider,
 * looked up by uuid in a shared pool. getProfile, setAccessToken and logOut request the device's
 * IP through OkHttpUtils.get, using the URL templates in TencentTVSUtils. Each method passes a
 * result object to onSuccess, or a negative status with an exception to onFailure, and skips the
 * callback when it is null.
 */
package com.galsaza.view.pagesmsccontent.tencent_tvs.action;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.utils.okhttp.OkHttpUtils;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSCallbackImp;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.MimeRelInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSProfileInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TencentTVSUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentTVSAction {
	/*
	 * 获取用户登录信息
	 */
	public static void getUserInfo(DeviceItem deviceItem, String strUrl, TVSCallbackImp cb) {
		// Status -300 means no device or no uuid was given. -301 means the pool has no provider
		// for that uuid or the query itself failed.
		if (deviceItem != null && deviceItem.uuid != null) {
			DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(deviceItem.uuid);
			if (provider == null) {
				if (cb != null) {
					cb.onFailure(-301, new Exception("dlna service is null"));
				}
			} else {
				provider.fetchQueue(strUrl, new IDlnaQueryListener() {

					@Override
					public void onResult(Map map) {
						if (cb != null) {
							// Assumes the result map holds a "Result" entry; its text is parsed as
							// JSON for the login message.
							String result = map.get("Result").toString();
							LogsUtil.logVerbose(TencentTVSUtils.TAG, "tencent tvs getUserInfo  onSuccess: " + result);
							MimeRelInfo loginInfo = parseGetUserInfoResult(result);
							cb.onSuccess(loginInfo);
						}
					}

					@Override
					public void onError(Throwable arg0) {
						LogsUtil.logVerbose(TencentTVSUtils.TAG, "tencent tvs getUserInfo  onFailure: " + arg0.getLocalizedMessage());
						if (cb != null) {
							cb.onFailure(-301, new Exception("Get User Info Failed."));
						}
					}
				});
			}
		} else {
			if (cb != null) {
				cb.onFailure(-300, new Exception("dlna service is null"));
			}
		}
	}

	/**
	 * 解析登录状态信息
	 */
	private static MimeRelInfo parseGetUserInfoResult(String statusStr) {
		// Never returns null. A JSON error or a missing "msg" field yields "not login": "{}" or a
		// non-JSON body give "not login", while {"msg":"ok"} gives "ok".
		MimeRelInfo mLoginInfo = new MimeRelInfo();
		try {
			JSONObject obj = new JSONObject(statusStr);
			if (obj.has("msg")) {
				mLoginInfo.msg = obj.getString("msg");
			} else {
				mLoginInfo.msg = "not login";
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mLoginInfo.msg = "not login";
		}
		return mLoginInfo;
	}

	public static void getProfile(final DeviceItem mDevice, final TVSCallbackImp cb) {
		String strUrl = String.format(TencentTVSUtils.GetProfileUrl, mDevice.ip);

		OkHttpUtils.get(strUrl, new IOkHttpRequestCallback() {

			@Override
			public void onSuccess2(Object arg0) {
				// A null response is rerouted to onError2, so the caller sees a failure with
				// status -300.
				if (arg0 == null) {
					this.onError2(new Exception("err"));
					return;
				}
				OkHttpResponseItem requestInfo = (OkHttpResponseItem) arg0;
				if (requestInfo == null) {
					this.onError2(new Exception("err"));
					return;
				}
				String strResult = requestInfo.body;
				TVSProfileInfo info = new TVSProfileInfo();
				LogsUtil.logVerbose("MUZO-UI", "tencent tvs getProfile   onSuccess  : " + strResult);
				// dsn is taken from the device's uuid even when the body holds no profile.
				info.dsn = mDevice.deviceProperty.uuid;
				// The replies "unknown command" or "Failed", a null body, bad JSON, or JSON
				// lacking any of name, client_id and client_secret all leave those fields unset.
				// Success is still reported with a dsn-only info, which callers detect by the
				// empty client secret.
				if (strResult != null && !strResult.equals(TencentTVSUtils.UNKOWN) && !strResult.equals(TencentTVSUtils.FAILDED)) {
					try {
						JSONObject obj = new JSONObject(strResult);
						if (obj.has("name") && obj.has("client_id") && obj.has("client_secret")) {
							info.name = obj.getString("name");
							info.client_id = obj.getString("client_id");
							info.client_secert = obj.getString("client_secret");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				if (cb != null) {
					cb.onSuccess(info);
				}
			}

			@Override
			public void onError2(Exception arg0) {
				LogsUtil.logVerbose("MUZO-UI", "tencent tvs getProfile   onFailure  : " + arg0.getMessage());
				if (cb != null) {
					cb.onFailure(-300, arg0);
				}
			}

		});
	}

	public static void setAccessToken(final DeviceItem mDevice, String clinetID, String accessToken,
			String refreshToken, final TVSCallbackImp cb) {

		JSONObject obj = new JSONObject();

		try {
			obj.put("clientID", clinetID);
			obj.put("access_token", accessToken);
			obj.put("refresh_token", refreshToken);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The JSON holding the client id and both tokens is inserted as text after the command's
		// colon, following the device IP in the first %s.
		String strUrl = String.format(TencentTVSUtils.SetTokenUrl, mDevice.ip, obj.toString());
		OkHttpUtils.get(strUrl, new IOkHttpRequestCallback() {

			@Override
			public void onSuccess2(Object arg0) {
				// Runs the base callback first, then forwards the raw response item unread;
				// failures here and in logOut report status -200.
				super.onSuccess2(arg0);

				if (arg0 == null) {
					this.onError2(new Exception("err"));
					return;
				}
				OkHttpResponseItem requestInfo = (OkHttpResponseItem) arg0;
				if (requestInfo == null) {
					this.onError2(new Exception("err"));
					return;
				}

				if (cb != null) {
					cb.onSuccess(requestInfo);
				}
			}

			@Override
			public void onError2(Exception error) {
				super.onError2(error);
				if (cb != null) {
					cb.onFailure(-200, error);
				}
			}

		});
	}

	public static void logOut(final DeviceItem mDevice, final TVSCallbackImp cb) {
		// Same pattern as setAccessToken but without a payload; any non-null response counts as
		// success.
		String strUrl = String.format(TencentTVSUtils.LogoutUrl, mDevice.ip);
		OkHttpUtils.get(strUrl, new IOkHttpRequestCallback() {

			@Override
			public void onSuccess2(Object arg0) {
				super.onSuccess2(arg0);
				if (arg0 == null) {
					this.onError2(new Exception("err"));
					return;
				}
				OkHttpResponseItem requestInfo = (OkHttpResponseItem) arg0;
				if (requestInfo == null) {
					this.onError2(new Exception("err"));
					return;
				}

				if (cb != null) {
					cb.onSuccess(requestInfo);
				}
			}

			@Override
			public void onError2(Exception error) {
				super.onError2(error);
				if (cb != null) {
					cb.onFailure(-200, error);
				}
			}

		});
	}

}
