/*
 * Short confirmation page shown after a DuerOS login. It hides the prev and next buttons, titles
 * the page, and starts a timer. When the timer finishes, a main-thread message moves the wizard to
 * the direct-ready step. Each resume also calls the inherited deleteWifiConfiguration.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.GlobalUIConfig;

public class FragBaiduLoginSuccess extends FragEasyLinkBackBase implements IInitView {

    private View rootView;
    private final int goMessageWhat = 11;
    /**
     * Bound to the main looper, so the step change runs on the UI thread; only messages whose what
     * is 11 act.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == goMessageWhat) { // 倒计时结束后进入直连准备页
                gotoDirectReady();
            }
        }
    };

    public FragBaiduLoginSuccess() {
    }

    /**
     * The first argument is the total time, so onFinish fires about one second after start(); the
     * 3000 ms interval is longer than that, and onTick does nothing.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(1000, 3000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            handler.sendEmptyMessage(goMessageWhat);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_baidu_login_success, null);
        }
        initViews();
        initListeners();
        // Runs on every onCreateView call, so recreating the view starts the countdown again.
        startCountdown();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume, not only the first.
        deleteWifiConfiguration();
    }

    public void initViews() {
        setTitleShown(rootView, true);
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);

        // toUpperCase() uses the device's default locale.
        setTitleText(rootView, SkinResourcesUtils.resolveString("dueros").toUpperCase());
    }

    public void initListeners() {
    }

    public void startCountdown() {
        applyStyle();
        countDownTimer.start();
    }

    private void applyStyle() {
        setStepBackground(rootView, new ColorDrawable(GlobalUIConfig.i));

        setTitleColor(rootView, GlobalUIConfig.j);
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
    }

    @Override
    public void onNext() {
        super.onNext();
    }

    private void gotoDirectReady() {
        // The countdown can finish after the fragment is detached, so a null activity is skipped;
        // the host must be LinkDeviceAddActivity.
        if (getActivity() != null) {
            ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_READY);
        }
    }
}
