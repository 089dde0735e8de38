/*
 * Searches for speakers on the network while showing the user whether the phone is on Wi-Fi.
 * onResume starts a DevicesSearchThread and onPause stops it, so each resume runs a new thread
 * with fresh counters. Every second the thread reads the master-device count from
 * WAUpnpDeviceManager and passes it to showDeviceCount. That method posts to statusHandler, so the
 * views are updated on the handler's thread, shows the count and may finish the activity. A
 * receiver registered in onCreate switches between the connected and disconnected layouts, and the
 * disconnected message links to the system Wi-Fi settings through ClickSpan.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.BitmapUtil;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.concurrent.atomic.AtomicInteger;

public class FragFabriqEasyLinkSearchDevices extends FragEasyLinkBackBase implements OnClickListener, IInitView
{
    private View rootView = null;
    private ImageView logoImage = null;
    private ImageView secondaryImage = null;
    private TextView wifiMessageText = null;
    /*
    * 查找设备
    */
    private TextView searchStatusText = null;

    private RelativeLayout disconnectedLayout = null;
    private RelativeLayout connectedLayout = null;

    private Resources resources = null;
    /**
     * Loaded from the app's font assets in onCreate.
     */
    private Typeface lightTypeface = null;
    private Typeface regularTypeface = null;


    /*
    * 查找设备
    */
    private Handler statusHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            int what = msg.what;
            String content = "";

            content += SkinResourcesUtils.resolveString("Search for existing speaker...") + "\n";
            if(what <= 1)
            {
                content += SkinResourcesUtils.resolveString("adddevice_Found____device");
            }
            else
            {
                content += SkinResourcesUtils.resolveString("adddevice_Found____devices");
            }

            wifiMessageText.setText(content);
        }
    };

    private DevicesSearchThread searchThread;

    /**
     * Called from the search thread once per second. The runnable checks the activity again
     * because it runs later, on the handler's thread. For a positive count the %s in the resolved
     * text receives the number, so 3 resolves the plural key and fills in "3". shouldStopOnFound
     * counts each call, so the activity finishes on the third positive report of a thread, or at
     * once when isTimer is true.
     */
    private void showDeviceCount(final int deviceCount, final boolean isTimer)
    {
        statusHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(getActivity() == null)
                {
                    return;
                }

                if(deviceCount > 0)
                {
                    String deviceCountFormatString = "";
                    deviceCountFormatString += SkinResourcesUtils.resolveString("Search for existing speaker...") + "\n";
                    if(deviceCount <= 1)
                    {
                        deviceCountFormatString += SkinResourcesUtils.resolveString("adddevice_Found____device");
                    }
                    else
                    {
                        deviceCountFormatString += SkinResourcesUtils.resolveString("adddevice_Found____devices");
                    }

                    String m = String.format(deviceCountFormatString, String.valueOf(deviceCount));
                    searchStatusText.setText(m);

                    if(searchThread != null && searchThread.shouldStopOnFound() && getActivity() != null)
                    {
                        getActivity().finish();
                    }

                    if(isTimer == true && getActivity() != null)
                    {
                        getActivity().finish();
                    }
                }
                else
                {
                    // Zero counts advance a separate counter: from the sixth zero report on, the
                    // current Wi-Fi info is stored in the static
                    // LinkDeviceAddActivity.currentWifiInfo. Found and not-found reports do not
                    // reset each other.
                    if(searchThread != null && searchThread.shouldStopOnTimeout())
                    {
                        LinkDeviceAddActivity deviceAddActivity = (LinkDeviceAddActivity)getActivity();
                        LinkDeviceAddActivity.currentWifiInfo = WifiResultsUtil.getCurrentWifiInfo();
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // getActivity() is used here and for the receiver registration, so onCreate relies on the
        // fragment already being attached.
        lightTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Light.otf");
        regularTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Montserrat-Regular.otf");

        // 注册Wi-FI广播接收器
        this.registerWifiReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated tree is reused when the view is recreated, while views are rebound each
        // time.
        if ( rootView == null ) {
            rootView = inflater.inflate(R.layout.frag_fabriq_link_search, null);
        }

        // 获取View
        bindViews();

        // 添加事件
        setClickListeners();

        // 加载数据
        refreshViews();

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // onPause stops the thread and clears this field, so each resume starts a new thread and a
        // repeated resume never starts a second one.
        if(searchThread == null)
        {
            // 启动线程
            searchThread = new DevicesSearchThread();
            searchThread.start();
        }

        // The Wi-Fi state is read once here; later changes arrive through wifiReceiver.
        boolean wifiDisconnected = WifiResultsUtil.isWifiDisconnected();
        updateWifiState(wifiDisconnected);

        if(wifiDisconnected)
        {
            // The settings label is put into the message and then found by its first occurrence;
            // if a translation lacks it, indexOf gives -1 and no span is set. The same range gets
            // an underline and a ClickSpan.
            String wifiSettingString = String.format(SkinResourcesUtils.resolveString("Your device is not currently connected to a Wi-Fi network. Please go to your %s and log on to a network to continue."),
                    SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Settings"));
            SpannableStringBuilder ss = new SpannableStringBuilder(wifiSettingString);
            UnderlineSpan span = new UnderlineSpan();

            int fs1 = wifiSettingString.indexOf(SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Settings"));
            int fe1 = fs1 + SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Settings").length();

            if(fs1 >= 0 && fe1 >= 0)
            {
                ss.setSpan(span, fs1, fe1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if(fs1 >= 0 && fe1 >= 0)
            {
                ClickSpan clickSpan = new ClickSpan(this);
                ss.setSpan(clickSpan, fs1, fe1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // LinkMovementMethod is what makes the TextView pass taps on to the ClickableSpan.
            wifiMessageText.setMovementMethod(LinkMovementMethod.getInstance());
            wifiMessageText.setText(ss);
        }
        else
        {
            // When connected, only the status line is set here; the search thread fills in counts
            // later.
            searchStatusText.setText(SkinResourcesUtils.resolveString("Search for existing speaker..."));
        }
    }

    private void updateWifiState(boolean disconnected)
    {
        // The disconnected screen uses a solid color. The connected screen uses the background
        // bitmap cached under the same key as in loadBackgrounds, and keeps its current background
        // when no bitmap is available.
        if(disconnected)
        {
            rootView.setBackgroundColor(resources.getColor(R.color.color_44a1dc));

            disconnectedLayout.setVisibility(View.VISIBLE);
            connectedLayout.setVisibility(View.GONE);
        }
        else
        {
            Bitmap backBitmap = WAApplication.instance.getCachedBitmap("devicesearch_bg_fabriq_001");
            if(backBitmap == null)
            {
                backBitmap = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("devicesearch_bg_fabriq_001"));
                WAApplication.instance.cacheBitmap("devicesearch_bg_fabriq_001", backBitmap);
            }
            if(backBitmap != null)
            {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(backBitmap);
                rootView.setBackground(bitmapDrawable);
            }

            disconnectedLayout.setVisibility(View.GONE);
            connectedLayout.setVisibility(View.VISIBLE);
        }
    }


    /*
    * 查找设备
    */
    @Override
    public void onPause()
    {
        super.onPause();

        // stopSearch only clears a flag that the thread reads after its next sleep and status
        // check, so one more showDeviceCount can still be posted after the pause.
        if(searchThread != null)
        {
            searchThread.stopSearch();
            searchThread = null;
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // 查找设备
        if(statusHandler != null)
        {
            // so that the app will not be leaked on activity stopped
            statusHandler.removeCallbacksAndMessages(null);
        }

        // Both bitmaps this screen cached are evicted together with its view.
        WAApplication.instance.removeCachedBitmap("devicesearch_bg_fabriq_001");
        WAApplication.instance.removeCachedBitmap("global_launchflow_fabriq_001");
    }

    // 注销Wi-FI接收器
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // 注销Wi-FI接收器
        this.unregisterWifiReceiver();
    }

    public void bindViews()
    {
        resources = WAApplication.instance.getResources();

        disconnectedLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout1);
        connectedLayout = (RelativeLayout) rootView.findViewById(R.id.vlayout2);

        wifiMessageText = (TextView) rootView.findViewById(R.id.vtxt1);

        searchStatusText = (TextView) rootView.findViewById(R.id.vtxt4);

        this.logoImage = (ImageView) rootView.findViewById(R.id.vlogo);
    }

    public void setClickListeners()
    {
    }

    public void refreshViews()
    {
        loadBackgrounds();
    }

    @Override
    public void onClick(View view)
    {
    }

    /**
     * receiverRegistered keeps the same receiver from being registered twice. The filter holds two
     * custom action strings, and only broadcasts carrying exactly these actions reach
     * wifiReceiver.
     */
    private void registerWifiReceiver()
    {
        if(!receiverRegistered)
        {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wifi  connected");
            filter.addAction("wifi disconnected");

            getActivity().registerReceiver(wifiReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterWifiReceiver()
    {
        if(receiverRegistered)
        {
            getActivity().unregisterReceiver(wifiReceiver);
        }
    }

    /**
     * As an instance field initializer this is set to false at construction, before onCreate
     * registers the receiver.
     */
    private boolean receiverRegistered = false;

    BroadcastReceiver wifiReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Actions are compared as exact strings matching the filter; any other action is
            // ignored.
            if(action.equals("wifi  connected"))
            {
                updateWifiState(false);
            }
            else if(action.equals("wifi disconnected"))
            {
                updateWifiState(true);
            }
        }
    };

    /**
     * TargetApi because View.setBackground exists only from API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void loadBackgrounds()
    {
        if(rootView == null)
        {
            return;
        }

        // Same cache-then-decode pattern as the connected state; when no bitmap is available, a
        // solid color is used instead.
        Bitmap backBitmap = WAApplication.instance.getCachedBitmap("devicesearch_bg_fabriq_001");
        if(backBitmap == null)
        {
            backBitmap = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("devicesearch_bg_fabriq_001"));
            WAApplication.instance.cacheBitmap("devicesearch_bg_fabriq_001", backBitmap);
        }
        if(backBitmap != null)
        {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(backBitmap);
            rootView.setBackground(bitmapDrawable);
        }
        else
        {
            rootView.setBackgroundColor(resources.getColor(R.color.color_44a1dc));
        }

        // The logo bitmap is only loaded while the layout shows the logo.
        if(logoImage.getVisibility() == View.VISIBLE)
        {
            Bitmap bitmapTemp = WAApplication.instance.getCachedBitmap("global_launchflow_fabriq_001");
            if(bitmapTemp == null)
            {
                bitmapTemp = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("global_launchflow_fabriq_001"));
                WAApplication.instance.cacheBitmap("global_launchflow_fabriq_001", bitmapTemp);
            }
            if(bitmapTemp != null)
            {
                logoImage.setImageBitmap(bitmapTemp);
            }
            else
            {
                logoImage.setBackgroundColor(resources.getColor(R.color.transparent));
            }
        }
    }


    private int getDeviceCount()
    {
        // Returns the size of the manager's master-device list at this moment; it is called from
        // the search thread.
        WAUpnpDeviceManager instance = WAUpnpDeviceManager.getInstance();
        int deviceCount = instance.getMasterDevices().size();

        return deviceCount;
    }

    class DevicesSearchThread extends Thread
    {
        private boolean running = true;
        private long lastDisconnectedTime = 0;
        /**
         * The elapsed time since the last disconnect cannot reach Long.MAX_VALUE, so the branch
         * that reports with isTimer true is not taken, and the loop ends through stopSearch.
         */
        private long timeoutMillis = Long.MAX_VALUE;
        private long lastCheckTime = 0;

        /**
         * getAndAdd returns the old value and then increments. For shouldStopOnFound the calls
         * return 0, 1, 2, giving false, false, true, and it stays true afterwards.
         * shouldStopOnTimeout first returns true on its sixth call.
         */
        private AtomicInteger foundCheckCount = new AtomicInteger(0);
        private AtomicInteger notFoundCheckCount = new AtomicInteger(0);

        public void stopSearch()
        {
            running = false;
        }

        public boolean shouldStopOnFound()
        {
            return (foundCheckCount.getAndAdd(1) >= 2);
        }

        public boolean shouldStopOnTimeout()
        {
            return (notFoundCheckCount.getAndAdd(1) >= 5);
        }

        @Override
        public void run()
        {
            super.run();

            searchLoop();
        }

        private void searchLoop()
        {
            // Elapsed connected time is measured from the loop start until the first disconnect.
            lastDisconnectedTime = System.currentTimeMillis();
            while(true)
            {
                // Sleeping one second per pass sets the report rate; an interruption is only
                // logged and the pass continues.
                try
                {
                    // 必须每隔1s调用一次
                    sleep(1000);
                }
                catch(InterruptedException e2)
                {
                    e2.printStackTrace();
                }
                // 检查wifi状态
                if(WifiResultsUtil.isWifiDisconnected())
                {
                    // While Wi-Fi is off the disconnect time keeps moving forward and no count is
                    // reported, so elapsed time only covers continuous connection.
                    lastDisconnectedTime = System.currentTimeMillis();
                }
                else
                {
                    lastCheckTime = System.currentTimeMillis();
                    if((lastCheckTime - lastDisconnectedTime) >= timeoutMillis)
                    {
                        // 取得当前已经查到的设备个数

                        int deviceCount = getDeviceCount();

                        // 显示已经查找设备个数
                        showDeviceCount(deviceCount, true);

                        running = false;
                        return;
                    }
                    else
                    {
                        int deviceCount = getDeviceCount();
                        showDeviceCount(deviceCount, false);
                    }
                }

                // The flag is checked at the end of a pass, after that pass has reported.
                if(!running)
                {
                    break;
                }
            }
        }

    }

    /**
     * Draws its text range in color_2151af with an underline; a tap opens the system Wi-Fi
     * settings through the fragment's startActivity.
     */
    class ClickSpan extends ClickableSpan implements OnClickListener
    {
        private OnClickListener mListener;

        public ClickSpan(OnClickListener listener)
        {
            mListener = listener;
        }

        @Override
        public void updateDrawState(TextPaint ds)
        {
            super.updateDrawState(ds);

            // resources is set in bindViews, which runs before the text can be drawn.
            ds.setColor(resources.getColor(R.color.color_2151af));
            ds.setUnderlineText(true);
        }

        @Override
        public void onClick(View widget)
        {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }
}
