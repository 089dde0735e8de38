/*
 * Shows a short confirmation screen, then about one second later opens LinkDeviceAddActivity and
 * finishes the current activity. onCreateView sets up the title bar, applies the global colors and
 * starts a countdown timer. The timer's onFinish sends a message to a main-looper handler, which
 * builds the intent, tags it with whether Wi-Fi is connected and starts it. onDestroyView cancels
 * the timer and drops any queued message, so leaving the screen early stops the redirect.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.xiapu;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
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

public class FragBaiduDirectXiPuSuccess extends FragEasyLinkBackBase implements IInitView {
    private View contentView;
    private final int successMessage = 11;
    /**
     * Bound to the main looper, so the redirect and the activity calls in it run on the UI thread
     * whichever thread sends the message.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == successMessage) {
                new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getActivity(), LinkDeviceAddActivity.class);

                        // Wi-Fi state is read once, at the moment of the redirect, not when this
                        // screen opened.
                        if (!isWifiConnected()) {
                            intent.putExtra("LinkLoader", "no wifi");
                        } else {
                            intent.putExtra("LinkLoader", "home oncreated");

                        }
                        startActivity(intent);
                    }
                }.run();

                // Runs after startActivity has been called on this thread.
                getActivity().finish();
            }
        }
    };

    private boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A null result (no Wi-Fi network info) counts as not connected, and so does any state
        // other than CONNECTED, such as CONNECTING.
        return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Total time is 1000 ms and the interval is 3000 ms, so onFinish fires about one second after
     * start(); onTick is empty, so the interval has no visible effect.
     */
    private CountDownTimer redirectTimer = new CountDownTimer(1000, 3000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            handler.sendEmptyMessage(successMessage);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept if this method runs again, but the title setup, colors and
        // countdown below run on every call, which restarts the one-second redirect.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_baidu_direct_xiapu_success, null);
        }
        setupViews();
        initData();
        startCountdown();
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Cancelling the timer and removing a message that is already queued stops the redirect
        // after the view is destroyed, both before the timer finishes and after it has sent its
        // message.
        redirectTimer.cancel();
        handler.removeMessages(successMessage);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first one.
        deleteWifiConfiguration();
    }

    public void setupViews() {
        setTitleShown(contentView, true);
        setNextVisible(contentView, false);
        setPrevVisible(contentView, false);
        setTitleText(contentView, SkinResourcesUtils.resolveString("富连网").toUpperCase());
    }

    public void initData() {

    }

    public void startCountdown() {
        // Colors are applied before the timer starts, so they are in place for the whole display.
        applyUiConfig();
        redirectTimer.start();
    }

    private void applyUiConfig() {
        setStepBackground(contentView, new ColorDrawable(GlobalUIConfig.backgroundColor));
        setTitleColor(contentView, GlobalUIConfig.titleColor);
    }

    @Override
    public void onPrevious() {
        super.onPrevious();
    }

    @Override
    public void onNext() {
        super.onNext();
    }
}
