/*
 * Runs one device network-link session inside the add-device flow. On view creation it spins a
 * search icon, replaces the shared connector with a new one, and starts an easy-link on a worker
 * thread, keyed by the activity's session id. A one-second timer shows elapsed time as a
 * percentage through the main-thread handler and sends a UPnP search on each tick; once
 * CONSTANTS.SHORT_TIMEOUT passes, it stops the link and moves to the retry step. The connector's
 * found-device callback is forwarded to the AndroidEzlinkHandler singleton, which this fragment
 * observes; the first DEVICE_ON_LINE notice stops the link and opens the device-status page. The
 * back button tears everything down and moves to the WPS step.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravevan.library.smartlinkver2.EasylinkConnector;
import com.bravevan.library.smartlinkver2.IMuzoEzlinkCallback;
import com.bravevan.library.smartlinkver2.NotifyType;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.ezlink.EzlinkStopHttpProxy;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.CONSTANTS;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkDeviceStatus;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidEzlinkHandler;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.header.EASYLINKHeader;

public class FragEasyLinkConfig_Telefunken extends FragEasyLinkBackBase implements
        IInitView, Observer {

    /**
     * Kept across onCreateView calls, so the layout is inflated once and then reused.
     */
    private View rootView = null;
    private ImageView searchIcon = null;
    private TextView searchHint = null;
    private Button prevButton = null;
    TextView configNetText;
    TextView waitText;

    /**
     * Static, so it is shared by every instance of this fragment; initView, the back button and
     * onDestroy stop it and set it to null.
     */
    public static EasylinkConnector connector = null;
    /**
     * Created when the fragment is constructed, normally on the main thread, so posted runnables
     * can touch views.
     */
    Handler handler = new Handler();

    /**
     * Makes update act on only the first online notice; each link run sets it back to false.
     */
    private AtomicBoolean deviceOnline = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here; stopLink and onDestroy remove it, so notices stop arriving once the
        // link ends.
        AndroidEzlinkHandler.getInstance().addObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_config_telefunken, null);
        } else {
            // A reused view may still be attached to its old container; adding a view that already
            // has a parent throws IllegalStateException.
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // Order matters: initView sets searchIcon, which the animation needs, and creates the
        // connector that startLink uses.
        initView();
        bindSlots();
        initUtils();
        this.startSearchAnimation();
        this.startLink();
        return rootView;
    }

    public void initView() {
        searchIcon = (ImageView) rootView.findViewById(R.id.dev_search_cache);
        searchHint = (TextView) rootView.findViewById(R.id.dev_search_cache_hint);
        prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
        configNetText = (TextView) rootView.findViewById(R.id.txt_config_net);
        waitText = (TextView) rootView.findViewById(R.id.txt_wait);

        if (this.prevButton != null) {
            this.prevButton.setText(SkinResourcesUtils.resolveString("adddevice_BACK"));
        }

        if (this.waitText != null) {
            this.waitText.setText(SkinResourcesUtils.resolveString("adddevice_Please_wait"));
        }

        if (this.configNetText != null) {
            this.configNetText.setText(SkinResourcesUtils.resolveString("Configuring your network"));
        }

        // Any connector left from an earlier page is stopped before it is replaced, so two links
        // never run at once.
        if (connector != null) {
            connector.stopAll();
            connector = null;
        }
        connector = new EasylinkConnector(getActivity());
    }

    @Override
    public void onDestroy() {
        AndroidEzlinkHandler.getInstance().deleteObserver(this);
        AndroidEzlinkHandler.getInstance().deleteObserver(this);

        // Releases the static connector, so the next instance starts with a fresh one.
        if (connector != null) {
            connector.stopAll();
            connector = null;
        }

        super.onDestroy();
    }


    /**
     * Spins the icon about its own centre without end, one turn every three seconds, until the
     * view is left.
     */
    private void startSearchAnimation() {
        // 创建旋转动画，并制定旋转元素，及旋转动画属性
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(3 * 1000);// 设置动画的间隔时间
        animation.setRepeatCount(-1);// 设置重复次数
        animation.setInterpolator(new AccelerateDecelerateInterpolator());// 设置插入器，用以加速
        searchIcon.startAnimation(animation);
    }

    /**
     * Drives updateProgress once a second; each link run replaces it, and stopLink cancels it.
     */
    Timer progressTimer = null;

    public void bindSlots() {
        if (prevButton != null) {
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The link, progress timer and observer are stopped and the connector is
                    // released before leaving for the WPS step, so no link keeps running behind that page.
                    stopLink();
                    if (connector != null) {
                        connector.stopAll();
                        connector = null;
                    }

                    ((LinkDeviceAddActivity) (getActivity()))
                            .goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_WPS);
                }
            });
        }
    }

    private void startLink() {
        startLinkThread();
    }

    public void initUtils() {

    }

    /**
     * Set when the link starts; updateProgress measures elapsed time from this value.
     */
    long startTime = 0;

    /**
     * Runs on a worker thread. Any earlier timer is cancelled first, so only one timer ticks; a
     * delay of 0 makes the first tick run at once.
     */
    final Runnable easyLinkRunnable = new Runnable() {
        @Override
        public void run() {
            if (progressTimer != null)
                progressTimer.cancel();
            startTime = System.currentTimeMillis();
            progressTimer = new Timer();
            progressTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    updateProgress();
                }
            }, 0, 1000);

            deviceOnline.set(false);

            LinkDeviceAddActivity linkDeviceAddActivity = ((LinkDeviceAddActivity) getActivity());
            // The activity's session id becomes the key that is passed to startEasyLink.
            String key = linkDeviceAddActivity.getLinkSessionId();
            connector.setProductType(ProductType.MAINMUZO);
            connector.setMuzoCallback(new IMuzoEzlinkCallback() {
                @Override
                public void onDeviceFound(Map replyInfo) {
                    // Found-device info goes through the singleton, so it comes back to update on
                    // this fragment's observer path.
                    AndroidEzlinkHandler.getInstance().notifyDeviceOnline(replyInfo);
                }
            });
            connector.startEasyLink(key);
        }
    };

    private void startLinkThread() {
        new Thread(easyLinkRunnable).start();
    }

    // Runs once a second: shows the progress in percent, or gives up after the timeout.
    private void updateProgress() {
        // Runs on the timer thread. At the time limit it stops the link, shows a timeout toast if
        // the activity is still attached, and moves to retry.
        final long elapsed = System.currentTimeMillis() - this.startTime;
        if (elapsed > CONSTANTS.SHORT_TIMEOUT) {
            this.stopLink();
            if (getActivity() != null) {
                String msg = SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Setup_Timeout");
                WAApplication.instance.showToast(getActivity(), true, msg);
            }
            this.goToRetry();
        } else {
            // The label is a view, so it is set through the main-thread handler and not from the
            // timer thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Percentage of the time limit used: a quarter of SHORT_TIMEOUT gives 25.0,
                    // and intValue then drops the fraction, so 99.9 shows as 99%.
                    Double temp = (elapsed * 100.0 / CONSTANTS.SHORT_TIMEOUT);
                    int v = temp.intValue();
                    String text = v + "%";
                    searchHint.setText(text);
                }
            });
            // Each tick also sends a UPnP search with the EASYLINK header; it is skipped while the
            // upnp service is null.
            this.searchEasylinkDevices();
        }
    }

    private void goToRetry() {
        // The timer can fire after the fragment has left its activity; in that case nothing
        // happens.
        if (getActivity() == null) return;
        if (getActivity() instanceof LinkDeviceAddActivity) {
            LinkDeviceAddActivity linkDeviceAddActivity = (LinkDeviceAddActivity) getActivity();
            linkDeviceAddActivity.goToStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
        }
    }


    /**
     * Swaps in the status page on the main thread. If building or replacing the fragment throws,
     * it opens the music content instead.
     */
    private void showDeviceStatus(final String strIp, final String key) {
        Runnable deviceStateRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    FragEasyLinkDeviceStatus cont = new FragEasyLinkDeviceStatus();
                    // The device's IP is passed as the device id, and the UUID is passed as the
                    // device uuid.
                    cont.setDeviceId(strIp);
                    cont.setDeviceUuid(key);
                    ((LinkDeviceAddActivity) getActivity()).replaceFragment(cont, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (getActivity() != null) {
                        LinkDeviceAddActivity linkDeviceAddActivity = ((LinkDeviceAddActivity) getActivity());
                        linkDeviceAddActivity.openMusicContent();
                    }
                }
            }
        };
        handler.post(deviceStateRunnable);
    }

    @Override
    synchronized public void update(Observable observable, Object data) {
        if (data instanceof AndroidEzlinkHandler.NotifyItem) {
            AndroidEzlinkHandler.NotifyItem notifyItem = (AndroidEzlinkHandler.NotifyItem) data;
            final NotifyType notifyType = notifyItem.getType();
            boolean alreadyOnline = deviceOnline.get();
            if (notifyType == NotifyType.DEVICE_ON_LINE && !alreadyOnline) {
                deviceOnline.set(true);

                // Stopping first cancels the timer, so a late tick cannot trigger the timeout and
                // retry after the device is found.
                stopLink();

                Map<String, String> dInfo = notifyItem.getValues();
                String key = dInfo.get("UUID");
                final String strIp = dInfo.get("IP");
                // Sends a stop request to the reported device IP before the page changes.
                EzlinkStopHttpProxy.sendStopAsync(strIp);
                showDeviceStatus(strIp, key);

            }
        }
    }

    private void searchEasylinkDevices() {
        AndroidUpnpService upnpService = WAApplication.instance.upnpService;
        if(upnpService != null) {
            upnpService.getControlPoint().search(new EASYLINKHeader());
        }
    }

    /**
     * Called from the timer thread, from update and from the back button. It leaves the connector
     * set, so a later stopAll or null-out still finds it.
     */
    private void stopLink() {
        AndroidEzlinkHandler.getInstance().deleteObserver(this);
        if (progressTimer != null)
            progressTimer.cancel();

        if (connector != null) {
            connector.stopAll();
            connector.stopMatchHandler();
            connector.stopStopHandler();
            connector.stopLinkSearch();
        }
    }
}
