/*
 * Runs a Wi-Fi easylink setup through the shared static EasylinkConnector and tracks it with a
 * one-second Timer and a ProgressWheel. EasyLinkThread cancels any earlier timer, records
 * startTime, schedules the ticks, then configures the connector and starts easylink with the key.
 * Each tick either times out after CONSTANTS.SHORT_TIMEOUT milliseconds (stopConfig, toast,
 * onSetupTimeout) or calls onTick and posts a progress update to the handler. The fragment
 * observes AndroidEzlinkHandler and detaches itself in both stopConfig and onDestroy.
 * OpenDeviceStatusTask passes the ssid and password on to the device status fragment.
 */
package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravevan.library.smartlinkver2.EasylinkConnector;
import com.bravevan.library.smartlinkver2.IMuzoEzlinkCallback;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.views.view.progress.ProgressWheel;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.CONSTANTS;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.zalsabex.SkinResourcesUtils;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidEzlinkHandler;

public class FragEasyYZLinkConfig extends FragEasyYZLinkBackBase implements IInitView, Observer {

    private View rootView = null;

    private Context context;

    private TextView hintView = null;
    private TextView statusView = null;

    /**
     * progress view
     */
    ProgressWheel progressWheel = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; timer ticks post here so
     * ProgressWheel is updated on that thread rather than the Timer thread.
     */
    Handler handler = new Handler();

    /**
     * set up device
     */
    public static EasylinkConnector connector = null;
    AtomicBoolean running = new AtomicBoolean(false);
    /**
     * Replaced each time EasyLinkThread runs; startTime is the reference point for the timeout and
     * progress calculations.
     */
    Timer timer = null;
    long startTime = 0;
    long endTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured in onCreate, so it is null until the fragment has been created with an
        // activity.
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
        // Detaches from the observable handler so later device notifications no longer reach this
        // destroyed fragment.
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

    /**
     * Synchronized on the fragment, so concurrent notifications from AndroidEzlinkHandler are
     * handled one at a time.
     */
    @Override
    public synchronized void update(Observable o, Object arg) {
    }

    final void onTick() {
    }

    /**
     * Order of teardown: stop observing, cancel the timer, then stop the connector. Timer.cancel
     * may be called from inside a running task, and that task is then the last one to run; this is
     * how the timeout path stops its own timer.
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

    // Referenced classes of package com.galsaza.view.pagesmsccontent.easylink.yz_easylink:
    //            FragEasyYZLinkConfig

    static class EasyLinkThread extends Thread
    {

        String easyLinkKey;
        FragEasyYZLinkConfig owner;

        @Override
        public void run()
        {
            // Cancels a timer left over from an earlier run, so a restart never leaves two timers
            // ticking against different start times.
            if (owner.timer != null)
            {
                owner.timer.cancel();
            }
            owner.startTime = System.currentTimeMillis();
            owner.timer = new Timer();
            // A delay of 0 and a period of 1000 ms mean the first tick runs at once with elapsed
            // near 0, then once per second.
            owner.timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run()
                {
                    // Measured from owner.startTime, which is set just before the timer is scheduled.
                    final long elapsed = System.currentTimeMillis() - owner.startTime;
                    if (elapsed > CONSTANTS.SHORT_TIMEOUT)
                    {
                        owner.stopConfig();
                        // getActivity returns null once the fragment is detached; in that case the
                        // timeout toast is skipped but onSetupTimeout still runs.
                        if (owner.getActivity() != null)
                        {
                            WAApplication.instance.showToast(owner.getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Setup_Timeout"));
                        }
                        owner.onSetupTimeout();
                    } else
                    {
                        owner.onTick();
                        owner.handler.post(new Runnable() {

                            @Override
                            public void run()
                            {
                                // progress defaults to 100 and takes the wheel's value only when
                                // that value is 100 or below. For example, a wheel value of 37
                                // shows "37%", a value of 130 shows "100%", and 0 leaves the text
                                // unchanged.
                                int progress = 100;
                                owner.progressWheel.setProgressStardard((int)elapsed);
                                int current = owner.progressWheel.currentProgress();
                                if (current <= 100)
                                {
                                    progress = current;
                                }
                                if (progress != 0)
                                {
                                    owner.progressWheel.setText(progress + "%");
                                }
                            }
                        });
                    }
                }
            }, 0L, 1000L);
            // Configuration happens after the timer is scheduled, so the timeout also covers the
            // time spent setting up and running startEasyLink.
            owner.running.set(false);
            FragEasyYZLinkConfig.connector.setProductType(ProductType.MAINMUZO);
            // Found devices are not handled here; the map is forwarded to AndroidEzlinkHandler,
            // which notifies its observers, this fragment among them.
            FragEasyYZLinkConfig.connector.setMuzoCallback(new IMuzoEzlinkCallback() {

                @Override
                public void onDeviceFound(Map map)
                {
                    AndroidEzlinkHandler.getInstance().notifyDeviceOnline(map);
                }
            });
            FragEasyYZLinkConfig.connector.startEasyLink(easyLinkKey);
        }
    }

    // Referenced classes of package com.galsaza.view.pagesmsccontent.easylink.yz_easylink:
    //            FragEasyYZLinkConfig

    static class OpenDeviceStatusTask
        implements Runnable
    {

        /**
         * Carries the network credentials into the next step. The caller must set owner, ssid and
         * password before run.
         */
        FragEasyYZLinkConfig owner;
        String password;
        String ssid;

        @Override
        public void run()
        {
            try
            {
                // The device status fragment receives the ssid and password before it replaces
                // this step.
                FragEasyYZLinkDeviceStatus nextFragment = new FragEasyYZLinkDeviceStatus();
                nextFragment.setSsid(ssid);
                nextFragment.setPassword(password);
                ((LinkDeviceAddActivity)owner.getActivity()).replaceFragment(nextFragment, true);
            }
            catch (Exception e)
            {
                // Any failure in building or swapping the fragment, such as a host activity that
                // is not a LinkDeviceAddActivity, falls back to opening music content when an
                // activity is still attached.
                e.printStackTrace();
                if (owner.getActivity() != null)
                {
                    ((LinkDeviceAddActivity)owner.getActivity()).openMusicContent();
                }
            }
        }
    }
}
