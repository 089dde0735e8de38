/*
 * Shows a waiting page while a two-step login runs: the code held in loginInfo is exchanged for
 * tokens, and those tokens are then sent to the selected device. onActivityCreated starts
 * requestToken. GetTokenCallback stores the returned accessToken and refreshToken on loginInfo and
 * calls requestAccessToken, whose SetTokenCallback then moves on to the success page. Each
 * callback keeps its own retry counter and re-runs only its own step before falling back to
 * FragDuerosLoginFailed. Both result pages get the same dataInfo, loginInfo and profileInfo, and
 * they replace this one in the tab given by dataInfo.tabIndex.
 */
package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.CircularProgressBar.developer.SimpleProgressBar;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.baiduvoice.action.DuerosRequestAction;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;

import config.ui_color_config.baiduvoice.DuerosUIConfig;

public class FragDuerosLoginRequest extends FragDuerosBase {
    TextView title;
    Button backButton;
    TextView label;
    SimpleProgressBar progressBar;

    /**
     * Created without a looper argument, so it binds to the looper of the thread that builds the
     * fragment; every page switch below is posted through it.
     */
    Handler handler = new Handler();

    /**
     * One instance of each callback serves every attempt, so each retryCount lives as long as this
     * fragment does.
     */
    GetTokenCallback getTokenCallback = new GetTokenCallback();
    SetTokenCallback setTokenCallback = new SetTokenCallback();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The login starts here, after the view has been built, so each new instance of this
        // fragment sends one fresh token request.
        requestToken();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frag_dueros_login_request, container, false);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        progressBar = rootView.findViewById(R.id.anim_load);
        label = rootView.findViewById(R.id.tv_label0);
        backButton = rootView.findViewById(R.id.vback);
        title = rootView.findViewById(R.id.vtitle);

        // The ellipsis is appended to the resolved string and stays while the requests are
        // pending.
        label.setText(SkinResourcesUtils.resolveString("dueros_Landing") + "...");
        this.initPageView(rootView);
        // The back button is hidden, leaving no back control on this page while the requests run.
        backButton.setVisibility(View.GONE);
        if (dataInfo.deviceItem != null && dataInfo.deviceItem != null) {
            String deviceName = dataInfo.deviceItem.name;
            if (StringUtils.isEmpty(deviceName)) {
                // An empty device name falls back to the alias for the title.
                deviceName = dataInfo.deviceItem.alias;
            }
            if (title != null) {
                FontUtil.setTextWithStyle(title, deviceName, Typeface.NORMAL);
            }
        }

    }

    @Override
    public void bindSlots() {

    }

    @Override
    public void initUtils() {
        applyLabelColor();
    }

    private void applyLabelColor() {
        label.setTextColor(DuerosUIConfig.labelTextColor);
    }

    private void requestToken() {
        FragmentActivity activity = getActivity();
        // When detached, this returns with no request and no page change.
        if (activity == null) {
            return;
        }
        // If any of the four inputs is missing, no network call is made and the failure page is
        // shown at once.
        if (dataInfo == null || dataInfo.deviceItem == null || loginInfo == null || profileInfo == null) {
            this.showFailedPage();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Exchanges loginInfo.code using profileInfo, and the result arrives in
                // getTokenCallback.
                DuerosRequestAction.requestAccessToken(profileInfo, loginInfo.code, getTokenCallback);
            }
        });
    }

    private void showFailedPage() {
        // Posting through handler runs the fragment replacement on the handler's thread even when
        // a network callback calls this method.
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragDuerosLoginFailed f = new FragDuerosLoginFailed();
                f.setDataInfo(dataInfo);
                f.setLoginInfo(loginInfo);
                f.setProfileInfo(profileInfo);
                FragTabUtils.replaceFragment(getActivity(), dataInfo.tabIndex, f, false);
            }
        });
    }

    private void showSuccessPage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                FragDuerosLoginSuccess f = new FragDuerosLoginSuccess();
                f.setDataInfo(dataInfo);
                f.setLoginInfo(loginInfo);
                f.setProfileInfo(profileInfo);
                FragTabUtils.replaceFragment(getActivity(), dataInfo.tabIndex, f, false);
            }
        });
    }

    /**
     * Second step: sends the tokens that GetTokenCallback stored on loginInfo to
     * dataInfo.deviceItem, with the same guards as requestToken.
     */
    private void requestAccessToken() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        if (dataInfo == null || dataInfo.deviceItem == null || loginInfo == null || profileInfo == null) {
            this.showFailedPage();
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DuerosRequestAction.setAmazonAccessToken(dataInfo.deviceItem, loginInfo.accessToken, loginInfo.refreshToken, setTokenCallback);
            }
        });
    }

    class GetTokenCallback implements DuerosRequestAction.ILoginCallback {

        /**
         * Counts the failed token requests since the last success.
         */
        private int retryCount = 0;

        @Override
        public void onSuccess(DuerosLoginInfo object) {
            LogsUtil.logVerbose("MUZO-UI", "Dueros getTokenByCode onSuccess");

            // A response whose type is not "access_token" is dropped with no retry and no page
            // change.
            if (!object.type.equals("access_token")) {
                return;
            }

            // The counter is reset on success, so a later failure gets three retries again.
            retryCount = 0;
            loginInfo.accessToken = object.accessToken;
            loginInfo.refreshToken = object.refreshToken;
            requestAccessToken();
        }

        @Override
        public void onError(int i, Exception e) {
            LogsUtil.logVerbose("MUZO-UI", "Dueros getTokenByCode onFailed " + i + " " + e.getLocalizedMessage());
            // Retry up to three times before showing the failure page
            if (retryCount < 3) {
                retryCount++;
                requestToken();
            } else {
                // This is reached on the fourth failure in a row (the first attempt plus three
                // retries); the toast shows the error code i.
                WAApplication.instance.showToast(getActivity(), true, "Code = " + i);
                showFailedPage();
            }
        }
    }

    class SetTokenCallback extends IOkHttpRequestCallback {

        private int retryCount = 0;

        @Override
        public void onSuccess2(Object object) {
            LogsUtil.logVerbose("MUZO-UI", "Dueros setTokenCallback success");
            // The device accepted the tokens, so the retry budget for this step resets.
            retryCount = 0;
            System.gc();
            // dataInfo.type values 0, 1 and 2 all open the success page; any other value leaves
            // this page showing.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (dataInfo.type == 1) {
                        showSuccessPage();
                    } else if (dataInfo.type == 0) {
                        showSuccessPage();
                    } else if (dataInfo.type == 2) {
                        showSuccessPage();
                    }
                }
            });
        }

        @Override
        public void onError2(Exception e) {
            LogsUtil.logVerbose("MUZO-UI", "Dueros setAccessToken failure   " + e.getLocalizedMessage());
            // The device step also allows three retries, but its final failure shows no toast,
            // only the failure page.
            if (retryCount < 3) {
                retryCount++;
                requestAccessToken();
            } else {
                showFailedPage();
            }
        }
    }

}
