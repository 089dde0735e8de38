/*
 * Login step of the DuerOS link wizard. Its text, buttons and button colours depend on whether
 * DuerSDK reports a login. The prev button logs in, or logs out and then in again to switch
 * accounts. The next and easy-link buttons skip to the direct-ready step or return to search. The
 * SDK's login callback moves the wizard to the login-success step. The adaptor registered in
 * initLogin stores the dumiUid the SDK reports.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.out.oauth.ILoginAdaptor;
import com.baidu.duer.smartmate.out.oauth.ILoginCallback;
import com.baidu.duer.smartmate.out.oauth.LogoutAccountCallback;
import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.login.BaiduSetupUtils;

import config.GlobalUIConfig;

public class FragBaiduLoginReady extends FragBaiduLinkBase implements IInitView {
    private final String tag = "FragBaiduLoginReady ";

    private View rootView;

    private TextView headerView;
    private TextView titleView;
    private TextView subtitleView;
    private Button prevButton;
    private Button nextButton;
    private Button easyLinkPrevButton;

    /**
     * One listener for all three buttons; onButtonClick tells them apart by identity.
     */
    View.OnClickListener clickListener = (v) -> onButtonClick(v);
    /**
     * Receives the result of every DuerSDK.login call made here. Only onCompleted moves the wizard
     * on; cancel and error leave the page as it is and show a toast.
     */
    private ILoginCallback loginCallback = new ILoginCallback() {
        @Override
        public void onCancel() {
            // 取消登录
            LogsUtil.logInfo("XIAODUZHIJIA_LINK", tag + "DuerSDK login to cancel");
            WAApplication.instance.showToast(getActivity(), true, "已取消登录");
        }

        @Override
        public void onError(int error, String msg) {
            // 登录失败
            LogsUtil.logInfo("XIAODUZHIJIA_LINK", tag + "DuerSDK login is failed, code:" + error + ", msg:" + msg);
            WAApplication.instance.showToast(getActivity(), true, "登录失败, code:" + error + ", msg:" + msg);
        }

        @Override
        public void onCompleted() {
            // 登录成功
            LogsUtil.logInfo("XIAODUZHIJIA_LINK", tag + "DuerSDK login is completed");
            // The callback can arrive after the fragment is detached, so a null activity is
            // skipped; the cast requires the host to be LinkDeviceAddActivity.
            if (getActivity() != null) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_LOGIN_SUCCESS);
            }
        }
    };

    /**
     * Used only when switching account. Clears the stored uid under "Baidu_dumiUid_", then starts
     * a fresh login, so loginCallback decides the next step as for a first login.
     */
    private LogoutAccountCallback logoutCallback = new LogoutAccountCallback() {
        @Override
        public void onComplete() {
            LogsUtil.logInfo("XIAODUZHIJIA_LINK", tag + "注销成功");
            BaiduSetupUtils.removeDumiUid("Baidu_dumiUid_");
            DuerSDK.login(getActivity(), loginCallback);
        }
    };

    /**
     * Registered with the SDK in initLogin. It records the dumiUid on success; its errors are only
     * logged, and the page reacts through loginCallback instead.
     */
    private ILoginAdaptor loginAdaptor = new ILoginAdaptor() {
        @Override
        public void onOauthCodeRecieved(String oauthCode) {
            // 收到oauthCode
            LogsUtil.logVerbose("XIAODUZHIJIA_LINK", "oauthCode-----received");
        }

        @Override
        public void onLoginError(long errorCode, String msg) {
            // 三方登录结果
            LogsUtil.logInfo("XIAODUZHIJIA_LINK", "登录失败 errorCode:" + errorCode + " msg: " + msg);
        }

        @Override
        public void onLoginSuccess(String dumiUid) {
            // 三方登录结果
            LogsUtil.logInfo("XIAODUZHIJIA_LINK", "登录成功 dumiUid:" + dumiUid);
            BaiduSetupUtils.saveDumiUid(dumiUid);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated once per fragment instance and reused if onCreateView runs again. Views are
        // still looked up and listeners rebound on every call.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_baidu_login_ready, null);
        }
        // Order matters: initViews fills the view fields that bindListeners and applyTheme
        // (through initLogin) read.
        initViews();
        bindListeners();
        initLogin();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
        // After the inherited back handling, leaves this step for the search step.
        returnToSearch();
    }


    public void initViews() {
        titleView = rootView.findViewById(R.id.vtxt1);
        subtitleView = rootView.findViewById(R.id.vtxt2);
        prevButton = rootView.findViewById(R.id.vbtn_prev);
        nextButton = rootView.findViewById(R.id.vbtn_next);
        easyLinkPrevButton = rootView.findViewById(R.id.veasy_link_prev);
        headerView = rootView.findViewById(R.id.device_name_header);

        headerView.setText(SkinResourcesUtils.resolveString("DUEROS"));
        // Logged in: prev means switch account, next means skip, and the easy-link button is
        // shown. Logged out: prev means log in, next means close, and the easy-link button is
        // hidden but keeps its space.
        if (DuerSDK.isLogin()) {
            easyLinkPrevButton.setVisibility(View.VISIBLE);
            FontUtil.setTextWithStyle(titleView, SkinResourcesUtils.resolveString("您已登录DUEROS。如果您不需要切换账户，请跳过此步骤。"), 0);
            FontUtil.setTextWithStyle(subtitleView, "", -1);
            FontUtil.setButtonTextWithStyle(prevButton, SkinResourcesUtils.resolveString("切换账号"), 0);
            FontUtil.setButtonTextWithStyle(nextButton, SkinResourcesUtils.resolveString("跳过"), 0);
        } else {
            easyLinkPrevButton.setVisibility(View.INVISIBLE);
            FontUtil.setTextWithStyle(titleView, SkinResourcesUtils.resolveString("您的设备支持DuerOS服务，请登录您的百度账号以访问更多功能"), 0);
            String subTitle = SkinResourcesUtils.resolveString("您可以通过DuerOS播放音乐、订阅有声节目、询问各种问题、设置闹钟等\n小度还会支持更多功能");
            FontUtil.setTextWithStyle(subtitleView, subTitle, -1);
            FontUtil.setButtonTextWithStyle(prevButton, SkinResourcesUtils.resolveString("登录百度账户"), 0);
            FontUtil.setButtonTextWithStyle(nextButton, SkinResourcesUtils.resolveString("关闭"), 0);
        }
    }

    public void bindListeners() {
        prevButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        easyLinkPrevButton.setOnClickListener(clickListener);
    }

    private void onButtonClick(View v) {
        // Clicks that arrive once the fragment is detached are ignored; the next and easy-link
        // buttons both lead to onSkipClick.
        if (getActivity() != null) {
            if (v == prevButton) {
                onSwitchAccountClick();
            } else if (v == nextButton) {
                onSkipClick();
            } else if (v == easyLinkPrevButton) {
                onSkipClick();
            }
        }
    }

    private void onSwitchAccountClick() {
        // Example: logged in, so logout runs, logoutCallback clears the uid and calls login;
        // logged out, so login is called at once.
        if (DuerSDK.isLogin()) {
            DuerSDK.logout(getActivity(), logoutCallback);
        } else {
            DuerSDK.login(getActivity(), loginCallback);
        }
    }

    private void onSkipClick() {
        // With a login the wizard goes to the direct-ready step; without one, "close" means going
        // back to search.
        if (DuerSDK.isLogin()) {
            if (getActivity() != null) {
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_READY);
            }
        } else {
            returnToSearch();
        }
    }

    public void initLogin() {
        // Theme comes first; applyTheme reads the login state and the views found by initViews.
        initTheme();
        // 注册登录回调
        DuerSDK.setLoginAdaptor(loginAdaptor);
    }

    public void applyTheme() {
        // The prev button always gets alexa_button1 tinted with the m/n state list, and text in
        // colour o.
        titleView.setTextColor(GlobalUIConfig.p);
        Drawable drawable1 = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1));
        Drawable tintedBgDrawable1 = SkinResourcesUtils.tintDrawableWithList(drawable1, SkinResourcesUtils.createColorStateList(GlobalUIConfig.m, GlobalUIConfig.n));
        prevButton.setBackground(tintedBgDrawable1);
        prevButton.setTextColor(GlobalUIConfig.o);
        // Logged in, next (skip) copies the prev style. Otherwise it uses alexa_button2 with text
        // in colour m, so the two buttons look different.
        if (DuerSDK.isLogin()) {
            Drawable drawable2 = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button1));
            Drawable tintedBgDrawable2 = SkinResourcesUtils.tintDrawableWithList(drawable2, SkinResourcesUtils.createColorStateList(GlobalUIConfig.m, GlobalUIConfig.n));
            nextButton.setBackground(tintedBgDrawable2);
            nextButton.setTextColor(GlobalUIConfig.o);
        } else {
            Drawable drawable3 = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.alexa_button2));
            Drawable tintedBgDrawable3 = SkinResourcesUtils.tintDrawableWithList(drawable3, SkinResourcesUtils.createColorStateList(GlobalUIConfig.m, GlobalUIConfig.n));
            // NextButton 初始颜色
            if (nextButton != null && tintedBgDrawable3 != null) {
                nextButton.setBackground(tintedBgDrawable3);
                nextButton.setTextColor(GlobalUIConfig.m);
            }
        }
    }

    public void initTheme() {
        applyTheme();
    }
}
