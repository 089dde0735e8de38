package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravevan.library.smartlinkver2.EasylinkConnector;
import com.views.view.progress.ProgressWheel;
import com.galsaza.app.IInitView;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidEzlinkHandler;

/**
 * Runs the easylink setup and observes AndroidEzlinkHandler for results.
 */
public class FragEasyYZLinkConfig extends FragEasyYZLinkBackBase implements IInitView, Observer {

    private View rootView = null;

    private Context context;

    private TextView hintView = null;
    private TextView statusView = null;

    /**
     * progress view
     */
    ProgressWheel progressWheel = null;
    Handler handler = new Handler();

    /**
     * set up device
     */
    public static EasylinkConnector connector = null;
    AtomicBoolean running = new AtomicBoolean(false);
    Timer timer = null;
    long startTime = 0;
    long endTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the handler stops calling update on a destroyed fragment.
        AndroidEzlinkHandler.getInstance().deleteObserver(this);
    }


    @Override
    public void goPrevious() {
        super.goPrevious();
    }

    @Override
    public void goNext() {
        super.goNext();
    }

    final void onSetupTimeout() {

    }

    @Override
    public synchronized void update(Observable o, Object arg) {
    }

    final void onTick() {
    }

    /**
     * Stops the observer, the timer and the connector. A null timer or connector is skipped, so
     * this may be called more than once.
     */
    final void stopConfig() {
        AndroidEzlinkHandler.getInstance().deleteObserver(this);
        if (timer != null) {
            timer.cancel();
        }

        if (connector != null) {
            connector.stopMatchHandler();
            connector.stopStopHandler();
            connector.stopLinkSearch();
        }
    }
}
