/*
 * Drives logging a speaker into the voice service from an activity. The constructor registers this
 * object as authorize and binding listener on the shared LoginProxy. clickLogin fetches the device
 * profile and, if it carries a client secret, opens the SDK user centre with a DeviceManager built
 * from it. The user centre status then either pushes fresh tokens to the speaker (logged in) or
 * tells the speaker to log out (not logged in). A loading indicator shows at the start and is
 * hidden when the profile request returns and on the later token and logout exits.
 */
package com.galsaza.view.pagesmsccontent.tencent_tvs.view;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalsabex.SkinResourcesUtils;
import com.tencent.ai.tvs.AuthorizeListener;
import com.tencent.ai.tvs.BindingListener;
import com.tencent.ai.tvs.LoginProxy;
import com.tencent.ai.tvs.env.ELoginPlatform;
import com.tencent.ai.tvs.env.EUserAttrType;
import com.tencent.ai.tvs.info.DeviceManager;
import com.tencent.ai.tvs.info.ProductManager;
import com.tencent.ai.tvs.ui.UserCenterStateListener;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.MessageDlgUtil;
import com.galsaza.view.pagesmsccontent.tencent_tvs.action.TencentTVSAction;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSCallbackImp;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSProfileInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TencentTVSDataInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TencentTVSUtils;

public class TencentTVSReadyInfoHelper implements AuthorizeListener, BindingListener {
    /**
     * Status codes from the user centre callback: 0 leads to pushing tokens, 1 to logging the
     * speaker out, and other values are ignored.
     */
    private static final int LOGIN = 0;
    private static final int NOTLOGIN = 1;
    private static final int FAILED = -1;
    
    private final Activity mActivity;
    private LoginProxy proxy;
    /**
     * Set to true when a profile request starts and never cleared in this class; read through
     * getLoginRequest.
     */
    private boolean bLoginRequest = false;
    private DeviceManager deviceManager = new DeviceManager();
    private TencentTVSDataInfo mDataInfo = null;
    /**
     * Starts as an empty profile and is replaced only by a fetched profile with a non-empty client
     * secret.
     */
    private TVSProfileInfo mTvsProfileInfo = new TVSProfileInfo();
    /**
     * Speaker login state passed in by the caller; this class only logs it.
     */
    private boolean bSpeakerLogin = false;
    
	public TencentTVSReadyInfoHelper(Activity activity, TencentTVSDataInfo dataInfo, boolean speakerLogin) {
		mActivity = activity;
		mDataInfo = dataInfo;
		bSpeakerLogin = speakerLogin;
		LogsUtil.logVerbose(TencentTVSUtils.TAG, " TencentTVSReadyInfoHelper(): speaker login status " + bSpeakerLogin);
		registerProxy();
	}

    private void registerProxy() {
        LogsUtil.logDebug(TencentTVSUtils.TAG, TencentTVSUtils.appidWx + "  " + TencentTVSUtils.appidQQOpen);
        // The proxy is obtained with both app ids and the application context, then bound to this
        // activity and to this object's listener methods.
        proxy = LoginProxy.getInstance(TencentTVSUtils.appidWx, TencentTVSUtils.appidQQOpen, mActivity.getApplicationContext());
        proxy.setOwnActivity(mActivity);
        proxy.setAuthorizeListener(this);
        proxy.setBindingListener(this);
    }
    
    private void getProfileInfo() {
    	bLoginRequest = true;
    	// Loading is shown before the request, and both callbacks hide it again before any further
    	// step.
    	WAApplication.instance.showLoading(mActivity, true, SkinResourcesUtils.resolveString("content_Please_wait"));
    	TencentTVSAction.getProfile(mDataInfo.deviceItem, new TVSCallbackImp() {
			
			@Override
			public void onSuccess(Object arg0) {
				WAApplication.instance.showLoading(mActivity, false, null);
				LogsUtil.logVerbose(TencentTVSUtils.TAG, "get profile Success");
				if (arg0 instanceof TVSProfileInfo) {
					TVSProfileInfo profile = (TVSProfileInfo) arg0;
					// An empty client secret means the device returned no usable profile, so the
					// user sees a failure toast and login is not attempted.
					if (TextUtils.isEmpty(profile.client_secert)) {
						Toast.makeText(mActivity, SkinResourcesUtils.resolveString("content_Fail"), Toast.LENGTH_SHORT).show();
					} else {
						mTvsProfileInfo = profile;
						login();
					}
				}
			}
			
			@Override
			public void onFailure(int status, Exception arg1) {
				LogsUtil.logVerbose(TencentTVSUtils.TAG, "get profile failed");
				WAApplication.instance.showLoading(mActivity, false, null);
				if (mActivity != null)
					Toast.makeText(mActivity, SkinResourcesUtils.resolveString("content_Fail"), Toast.LENGTH_SHORT)
							.show();
			}
		});
    }
    
    /**
     * Public entry point; each call sends a new profile request to the device.
     */
    public void clickLogin() {
    	getProfileInfo();
    }

    public void login() {
    	// login event
        if (proxy != null) {
            LogsUtil.logVerbose(TencentTVSUtils.TAG, "productid = ***, dsn = " + mTvsProfileInfo.dsn);
            if (deviceManager == null) {
                deviceManager = new DeviceManager();
            }
            // The DeviceManager and the shared ProductManager singleton both get the speaker's dsn
            // and, as product id, the profile's client secret, so the SDK sees one device
            // identity.
            deviceManager.dsn = mTvsProfileInfo.dsn;
            deviceManager.productId = mTvsProfileInfo.client_secert;
            deviceManager.deviceOEM = "GGMM";
            deviceManager.deviceType = "SPEAKER";
            ProductManager.getInstance().dsn = deviceManager.dsn;
            ProductManager.getInstance().productId = deviceManager.productId;
            // Opens the SDK user centre home page; the status in onSuccess decides between sending
            // tokens and logging the speaker out.
            proxy.toUserCenter(EUserAttrType.HOMEPAGE, deviceManager, new UserCenterStateListener() {
                // 回到授权页登录后回调此方法

                @Override
                public void onSuccess(ELoginPlatform platForm, int status) {
                    switch (status) {
                        case LOGIN:
                            LogsUtil.logVerbose(TencentTVSUtils.TAG, "login tvs success!");
                            setAccessToken();
                            break;
                        case NOTLOGIN:
                        	LogsUtil.logVerbose(TencentTVSUtils.TAG, "logout tvs success!");
                            logout();
                            break;
                        default:
                        	break;
                    }
                }

                @Override
                public void onError(int arg0) {
                    LogsUtil.logVerbose(TencentTVSUtils.TAG, "logout tvs onError!");
                }

                @Override
                public void onCancel(int arg0) {
                    LogsUtil.logVerbose(TencentTVSUtils.TAG, "logout tvs onCancel!");
                }
            });
        }
    }

    private void setAccessToken() {
        // Each early return below hides the loading indicator, so no stopping path leaves it
        // showing.
        if (proxy == null) {
        	WAApplication.instance.showLoading(mActivity, false, null);
            return;
        }
        if (mDataInfo != null && mDataInfo.deviceItem != null && mTvsProfileInfo != null) {
            if (proxy == null) {
            	WAApplication.instance.showLoading(mActivity, false, null);
                return;
            }
        } else {
        	WAApplication.instance.showLoading(mActivity, false, null);
            return;
        }

        String clintID = null;
        // A WX token takes priority, QQOpen is used only when no WX token exists, and with neither
        // the step stops.
        if (proxy.isTokenExist(ELoginPlatform.WX, WAApplication.instance)) {
            clintID = proxy.getClientId(ELoginPlatform.WX);
        } else if (proxy.isTokenExist(ELoginPlatform.QQOpen, WAApplication.instance)) {
            clintID = proxy.getClientId(ELoginPlatform.QQOpen);
        } else {
            LogsUtil.logVerbose(TencentTVSUtils.TAG, "not wx not qqopen");
            WAApplication.instance.showLoading(mActivity, false, null);
            return;
        }

        LogsUtil.logVerbose(TencentTVSUtils.TAG, "setAccessToken(): clintID received");

        // The text "invalid clientId" is handled like an empty id.
        if (StringUtils.isEmpty(clintID) || (clintID.equals("invalid clientId"))) {
            WAApplication.instance.showLoading(mActivity, false, null);
            return;
        }
        // the client id string carries the access token and refresh token as its 4th and 5th fields
        String[] ret = clintID.split(",");
        // For example, "a,b,c,AT,RT" gives access token AT and refresh token RT; the whole unsplit
        // string is still sent as the client id.
        String accessToken = ret[3];
        String refreshToken = ret[4];
        LogsUtil.logVerbose(TencentTVSUtils.TAG, "set access token and refreshtoken");
        // Results are only logged, and the loading indicator is hidden either way.
        TencentTVSAction.setAccessToken(mDataInfo.deviceItem, clintID, accessToken, refreshToken, new TVSCallbackImp() {
			
			@Override
			public void onSuccess(Object arg0) {
				WAApplication.instance.showLoading(mActivity, false, null);
				LogsUtil.logVerbose(TencentTVSUtils.TAG, "set token onSuccess");
			}
			
			@Override
			public void onFailure(int status, Exception arg1) {
				WAApplication.instance.showLoading(mActivity, false, null);
				LogsUtil.logVerbose(TencentTVSUtils.TAG, "set token Failed");
			}
		});
    }

    /**
     * Asks the speaker to log out. Success and failure are handled alike: both hide the loading
     * indicator and dismiss any open message dialog.
     */
    private void logout() {
        // logout event
        TencentTVSAction.logOut(mDataInfo.deviceItem, new TVSCallbackImp() {
			
			@Override
			public void onSuccess(Object arg0) {
				WAApplication.instance.showLoading(mActivity, false, null);
				MessageDlgUtil.dismissMessageDialog();
			}
			
			@Override
			public void onFailure(int status, Exception arg1) {
				WAApplication.instance.showLoading(mActivity, false, null);
				MessageDlgUtil.dismissMessageDialog();
			}
		});
    }

    /**
     * The AuthorizeListener and BindingListener callbacks only log the type they receive; their
     * switches have nothing beyond default.
     */
    @Override
    public void onSuccess(int ProType) {
    	LogsUtil.logVerbose(TencentTVSUtils.TAG, "success type " + ProType);
        switch (ProType) {
            default:
                break;
        }
    }

    @Override
    public void onError(int ProType) {
    	LogsUtil.logVerbose(TencentTVSUtils.TAG, "onError type " + ProType);
        switch (ProType) {
            default:
                break;
        }
    }

    @Override
    public void onCancel(int ProType) {
    	LogsUtil.logVerbose(TencentTVSUtils.TAG, "onCancel type " + ProType);
    }
    
    public boolean getLoginRequest() {
    	return bLoginRequest;
    }
}
