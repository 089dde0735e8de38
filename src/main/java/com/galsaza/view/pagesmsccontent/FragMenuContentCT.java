/*
 * Hosts the sliding-up "now playing" panel over the content pages. It inflates a shared root view,
 * puts a play-control fragment and a content placeholder into their containers, and wires header
 * buttons that switch pages of MusicContentPagersActivity. Much of its state is static (root view,
 * panel, collapse flag, last play fragment), so the static helpers called from elsewhere act on
 * whichever instance last built the view. Broadcast intents and Observable notifications from
 * FuzzyBackground, MenuSlideInstaller and AlbumMetadataUpdater drive UI changes, and observer
 * callbacks post their view work through uiHandler. It also starts one process-wide background
 * thread that checks memory use every 20 seconds.
 */
package com.galsaza.view.pagesmsccontent;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.FuzzyBackground;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccenter.AlexaPlayControlFragment;
import com.galsaza.view.pagesmsccenter.BasePlayView;
import com.galsaza.view.pagesmsccenter.IHeartRadioPlayViewFragment;
import com.galsaza.view.pagesmsccenter.NewPlayControlFragment;
import com.galsaza.view.pagesmsccenter.PlayControlFragment;
import com.galsaza.view.pagesmsccenter.SpotifyPlayControlFragment;
import com.galsaza.view.pagesmsccenter.XiaoduPlayControlFragment;
import com.galsaza.view.pagesmsccontent.musicttpod.BigPictureLoader;

import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.Observable;

/**
 * Builds on FragMenuContentCTBottom, which supplies initViews, registerPlayReceiver,
 * unregisterPlayReceiver, setClickListener and uiHandler, and whose update is called first in
 * update here.
 */
public class FragMenuContentCT extends FragMenuContentCTBottom implements IInitView
{
    /**
     * Kept across fragment instances and reused in onCreateView while it belongs to the same
     * activity context; a new activity causes a fresh inflate.
     */
    public static View rootView;
    private static View emptyClickView;
    public static RelativeLayout footerLayout2;
    static RelativeLayout headerLayout;
    /**
     * Starts true, is set by the panel slide listener, and is saved to and restored from the
     * instance bundle. Expand and collapse requests check it so they only act when the state would
     * change.
     */
    public static boolean isPanelCollapsed = true;
    public static com.views.view.slideuplayout.SlidingUpPanelLayout slidingPanel;
    /**
     * Reset to false whenever the panel settles collapsed or expanded.
     */
    public static boolean panelBusy = false;
    /**
     * Process-wide guard so the memory-check thread starts once, even though onCreate runs for
     * every instance; it is never reset.
     */
    public static boolean threadStarted = false;

    private ImageView backgroundImage;
    ImageView sourceHomeButton, deviceHomeButton;
    TextView deviceNameText;
    /**
     * Handles the three actions registered in onCreate; the first two expand the panel only if it
     * is collapsed and exists, and the header action refreshes the device name text.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver()
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals("expand slide"))
            {
                if (isPanelCollapsed && slidingPanel != null)
                    slidingPanel.expandPanel();
            }
            else if (action.equals("expand slide and navigate middle"))
            {
                // Switching to the center page happens only when the host activity is
                // MusicContentPagersActivity; the expand below runs either way.
                if (getActivity() != null && getActivity() instanceof MusicContentPagersActivity)
                {
                    ((MusicContentPagersActivity) getActivity()).showCenterPage(true);
                }
                if (isPanelCollapsed && slidingPanel != null)
                    slidingPanel.expandPanel();
            }
            else if (action.equals("ct header alias"))
            {
                {
                    updateDeviceName();
                }

            }
        }
    };

    /**
     * Measures this process's dalvikPrivateDirty memory and requests a GC above 85 MB. For
     * example, 90,000 kB / 1024 = 87 triggers System.gc, while 87,000 kB / 1024 = 84 does not.
     */
    private void getCurrentDevice()
    {

        // Uses the application instance rather than the fragment's activity because the background
        // thread calls this without any UI context.
        ActivityManager am = (ActivityManager) WAApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);

        if (am != null)
        {
            // getProcessMemoryInfo returns one MemoryInfo per pid passed, so index 0 is this
            // process.
            int pid[] = new int[1];
            pid[0] = android.os.Process.myPid();
            Debug.MemoryInfo memInfos[] = am.getProcessMemoryInfo(pid);
            // dalvikPrivateDirty is reported in kB; compare in MB
            int used = memInfos[0].dalvikPrivateDirty / 1024;
            if (used > 85)
            {
                System.gc();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // On recreation the static flag is overwritten from the bundle key written in
        // onSaveInstanceState.
        if (savedInstanceState != null)
        {
            isPanelCollapsed = savedInstanceState.getBoolean("isSlidingUpPanelCollapsed");
        }

        // These three observer registrations and the receiver below are undone in onDestroy;
        // update receives the notifications.
        FuzzyBackground.getInstance().addObserver(this);
        MenuSlideInstaller.getInstance().addObserver(this);
        AlbumMetadataUpdater.getInstance().addObserver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("expand slide");
        filter.addAction("expand slide and navigate middle");
        filter.addAction("ct header alias");
        // Registration is on the activity, so unregistering in onDestroy also goes through
        // getActivity.
        getActivity().registerReceiver(actionReceiver,filter);


        // Every 20 seconds, while devices are present, request a GC if the heap has grown large.
        if (!threadStarted)
        {
            threadStarted = true;
            Thread thread = new Thread()
            {

                @SuppressLint("NewApi")
                @Override
                public void run()
                {
                    // Interruption does not end the loop; the exception is printed and the next
                    // check still runs.
                    while (true)
                    {
                        try
                        {
                            Thread.sleep(20 * 1000L);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }
                        // Memory is only checked while the device manager reports at least one
                        // master device.
                        if (WAUpnpDeviceManager.getInstance() != null && WAUpnpDeviceManager.getInstance().getMasterDevices() != null && WAUpnpDeviceManager.getInstance().getMasterDevices().size() > 0)
                        {
                            getCurrentDevice();
                        }
                    }
                }

            };
            thread.start();
        }
    }

    /**
     * Static; does nothing until initView has captured headerLayout.
     */
    public static void setHeaderVisible(boolean isVisible)
    {
        if (headerLayout != null)
            headerLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Forwards the visibility hint to the fragment in R.id.vfrag so the embedded content page
     * follows this fragment's visibility.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null)
        {
            Fragment frag = getActivity().getSupportFragmentManager().findFragmentById(R.id.vfrag);
            if (frag != null)
                frag.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isSlidingUpPanelCollapsed", isPanelCollapsed);
    }

    /**
     * A view can have only one parent, so a reused rootView is detached from its previous
     * container before being returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null || rootView.getContext() != getActivity())
        {
            rootView = inflater.inflate(R.layout.frag_bottom_play_pager_layout, null);
        }
        else
        {
            if (rootView.getParent() != null)
            {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }
        // Order matters: initView looks up the child views and installs fragments, and bindSlots
        // then attaches listeners to those views, using emptyClickView without a null check.
        initViews(rootView);
        initView();
        bindSlots();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // registerPlayReceiver runs here and again in every onResume.
        registerPlayReceiver();
    }

    /**
     * Last fragment installed by switchPlayView; it is compared by type so a repeated call for the
     * same kind of view returns without a transaction.
     */
    private static Fragment playControlFragment = null;

    /**
     * Chooses the play view in priority order: Xiaodu when enabled and the current device has a
     * non-empty duerosVersion, then iHeartRadio, Alexa and Spotify when the source matches and its
     * flag is on, then the new view flag, else the old view. Example: an Alexa source with
     * alexaPlayViewEnabled while a NewPlayControlFragment is recorded replaces it with
     * AlexaPlayControlFragment, and a second identical call returns early.
     */
    public static void switchPlayView(FragmentActivity activity, DeviceInfoExt deviceExt)
    {
        if (activity != null)
        {
            FrameLayout container = (FrameLayout) activity.findViewById(R.id.vplayctrl);
            if (container != null)
            {
                FragmentManager fragmanager = activity.getSupportFragmentManager();
                Fragment targetFragment = playControlFragment;
                BasePlayView target = null;

                String logInfo = "";
                // This branch reads WAApplication.instance.currentDevice rather than deviceExt, so
                // currentDevice must be non-null here.
                if (GlobalConstant.xiaoduPlayViewEnabled && WAApplication.instance.currentDevice.deviceProperty != null &&
                        !StringUtils.isEmpty(WAApplication.instance.currentDevice.deviceProperty.duerosVersion))
                {
                    if (targetFragment == null || !(targetFragment instanceof XiaoduPlayControlFragment))
                    {
                        target = new XiaoduPlayControlFragment();
                        logInfo = "change play view to xiaoduzhijia";

                    }
                    else
                    {
                        return;
                    }
                }
                else if (deviceExt.isIHeartRadio() && GlobalConstant.iHeartPlayViewEnabled)
                {
                    if (targetFragment == null || !(targetFragment instanceof IHeartRadioPlayViewFragment))
                    {
                        target = new IHeartRadioPlayViewFragment();
                        logInfo = "change play view to iheart";
                    }
                    else
                    {
                        return;
                    }
                }
                else if (deviceExt.isAlexa() && GlobalConstant.alexaPlayViewEnabled)
                {
                    if (targetFragment == null || !(targetFragment instanceof AlexaPlayControlFragment))
                    {
                        target = new AlexaPlayControlFragment();
                        logInfo = "change play view to alexa";
                    }
                    else
                    {
                        return;
                    }

                }
                else if (deviceExt.isSpotify() && GlobalConstant.spotifyPlayViewEnabled)
                {
                    if (targetFragment == null || !(targetFragment instanceof SpotifyPlayControlFragment))
                    {
                        target = new SpotifyPlayControlFragment();
                        logInfo = "change play view to spotify";
                    }
                    else
                    {
                        return;
                    }

                }
                else if (GlobalConstant.newPlayViewEnabled)
                {
                    if (targetFragment == null || !(targetFragment instanceof NewPlayControlFragment))
                    {
                        target = new NewPlayControlFragment();
                        logInfo = "change play view to new play view";
                    }
                    else
                    {
                        return;
                    }

                }
                else
                {
                    if (targetFragment == null || !(targetFragment instanceof PlayControlFragment))
                    {
                        target = new PlayControlFragment();
                        logInfo = "change play view to old play view";
                    }
                    else
                    {
                        return;
                    }
                }
                FragmentTransaction trans = fragmanager.beginTransaction();
                // The "sliding up" tag is how refreshPlayControl and setPlayControlVisibleHint
                // find this fragment. commitAllowingStateLoss lets the switch run after the
                // activity saved its state.
                trans.replace(R.id.vplayctrl, target, "sliding up").commitAllowingStateLoss();
                playControlFragment = target;
                LogsUtil.logVerbose("BasePlayView", logInfo);
            }
        }
    }

    /**
     * Ensures both containers hold a fragment and configures the sliding panel. A default play
     * view (new or old, by flag) is added only when R.id.vplayctrl is empty, and a placeholder is
     * added to the back stack only when R.id.vfrag is empty.
     */
    private void updateCoverArt()
    {
        FragmentManager fragmanager = getActivity().getSupportFragmentManager();
        Fragment testFrag = fragmanager.findFragmentById(R.id.vplayctrl);
        Fragment fragContentHolder = fragmanager.findFragmentById(R.id.vfrag);
        if (testFrag == null)
        {
            BasePlayView target = null;
            if (GlobalConstant.newPlayViewEnabled) {
                target = new NewPlayControlFragment();
            } else {
                target = new PlayControlFragment();
            }

            fragmanager.beginTransaction()
                    .replace(R.id.vplayctrl, target, "sliding up")
                    .commitAllowingStateLoss();
        }

        if (fragContentHolder == null)
        {
            Fragment menuContent = new FragMenuContentPlaceHolder();
            if (menuContent != null)
            {
                fragmanager.beginTransaction().replace(R.id.vfrag, menuContent).addToBackStack(null).commitAllowingStateLoss();
            }
        }

        // Looked up again on each call because rootView may have been re-inflated for a new
        // activity.
        slidingPanel = (com.views.view.slideuplayout.SlidingUpPanelLayout) rootView.findViewById(R.id.sliding_layout);

        // A zero panel height leaves nothing showing when collapsed; the panel opens only through
        // expandPanel calls.
        slidingPanel.setPanelHeight(0);
        slidingPanel.setEnabled(true);

        slidingPanel.setPanelSlideListener(new com.views.view.slideuplayout.SlidingUpPanelLayout.SimplePanelSlideListener()
        {

            @Override
            public void onPanelSlide(View panel, float slideOffset)
            {
                super.onPanelSlide(panel, slideOffset);
            }

            // On collapse, asks listeners to hide the play controller volume bar and tells
            // MenuSlideInstaller the fragment is hidden.
            @Override
            public void onPanelCollapsed(View panel)
            {
                super.onPanelCollapsed(panel);
                isPanelCollapsed = true;
                panelBusy = false;
                WAApplication.instance.sendBroadcast(new Intent("play controller volume bar hide"));
                MenuSlideInstaller.getInstance().notifyFragmentHide();

            }

            // On expand, marks the tagged play control fragment as visible to the user.
            @Override
            public void onPanelExpanded(View panel)
            {
                super.onPanelExpanded(panel);
                isPanelCollapsed = false;
                panelBusy = false;
                setPlayControlVisibleHint(getActivity(), true);
            }

        });
    }

    /**
     * Caches child views into fields, several of them static for the static helpers, then calls
     * updateCoverArt, which relies on rootView being set.
     */
    @Override
    public void initView()
    {
        footerLayout2 = (RelativeLayout) rootView.findViewById(R.id.vfooter);
        emptyClickView = rootView.findViewById(R.id.iv_empty_click);
        backgroundImage = (ImageView) rootView.findViewById(R.id.vshadow);
        headerLayout = (RelativeLayout) rootView.findViewById(R.id.item_ct_header);
        sourceHomeButton = (ImageView) rootView.findViewById(R.id.iv_sourcehome);
        deviceNameText = (TextView) rootView.findViewById(R.id.tv_dev_name);
        deviceHomeButton = (ImageView) rootView.findViewById(R.id.iv_devicehome);

        rootView.findViewById(R.id.vfrag).setBackgroundColor(GlobalUIConfig.contentBackgroundColor);
        rootView.setBackgroundColor(GlobalUIConfig.contentBackgroundColor);
        updateCoverArt();
    }

    /**
     * Shows currentDevice.name, or empty text when there is no current device or its name is
     * empty; nothing happens before deviceNameText is bound.
     */
    private void updateDeviceName()
    {
        if (deviceNameText != null)
        {
            if (WAApplication.instance.currentDevice == null)
            {
                deviceNameText.setText("");
            }
            else
            {
                String str = "";
                if (!StringUtils.isEmpty(WAApplication.instance.currentDevice.name))
                {
                    str = WAApplication.instance.currentDevice.name;
                    if (StringUtils.isEmpty(str))
                    {
                        str = WAApplication.instance.currentDevice.alias;
                        if (StringUtils.isEmpty(str))
                        {
                            str = "";
                        }
                    }
                }
                deviceNameText.setText(str);
            }
        }
    }

    /**
     * The source and device home buttons open the left and right pages of
     * MusicContentPagersActivity; a footer click expands the panel, and a primary click does
     * nothing.
     */
    @Override
    public void bindSlots()
    {
        if (sourceHomeButton != null) {
            sourceHomeButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).showLeftPage(true);

                    }
                }
            });
        }
        if (deviceHomeButton != null) {
            deviceHomeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof MusicContentPagersActivity) {
                        ((MusicContentPagersActivity) getActivity()).showRightPage(true);

                    }
                }
            });
        }
        setClickListener(new ViewOnClickListener() {

            @Override
            public void onPrimaryClick(View v) {
            }

            @Override
            public void onFooterClick(View v) {
                if (slidingPanel != null)  slidingPanel.expandPanel();
            }
        });
        // Only while WAApplication.startupCount is 0 does a tap show the center page and hide this
        // view; otherwise the tap does nothing.
        emptyClickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WAApplication.startupCount == 0) {
                    ((MusicContentPagersActivity) getActivity()).showCenterPage(true);
                    emptyClickView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        registerPlayReceiver();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The play receiver and actionReceiver, registered in onCreate, are unregistered here.
        unregisterPlayReceiver();
        if (getActivity() != null)
            getActivity().unregisterReceiver(actionReceiver);
        // Matches the three addObserver calls in onCreate so the singletons stop calling update on
        // this instance.
        FuzzyBackground.getInstance().deleteObserver(this);
        MenuSlideInstaller.getInstance().deleteObserver(this);
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
    }

    /**
     * Runs on the UI thread via the runnable posted from update.
     */
    private void setEmptyClickVisible(boolean isVisible)
    {
        if (emptyClickView != null)
            emptyClickView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public static void setFooterVisible(boolean isVisible)
    {
        if (footerLayout2 != null)
        {
            if (isVisible)
                footerLayout2.setVisibility(View.GONE);
            else
                footerLayout2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing for a null activity. Expand or collapse is called only when isPanelCollapsed
     * differs from the request, but the play control visibility hint is set in both cases.
     */
    public static void setSlidingPanelExpanded(FragmentActivity activity, boolean isExpanded)
    {
        if (activity != null)
        {
            if (isExpanded)
            {
                if (isPanelCollapsed && slidingPanel != null)
                    slidingPanel.expandPanel();
            }
            else
            {
                if (!isPanelCollapsed && slidingPanel != null)
                    slidingPanel.collapsePanel();
            }
            setPlayControlVisibleHint(activity, isExpanded);
        }
    }

    /**
     * Only PlayControlFragment and NewPlayControlFragment are refreshed; any other play view under
     * the tag is left as is.
     */
    public static void refreshPlayControl(FragmentActivity activity)
    {
        if (activity != null)
        {
            FragmentManager manager = activity.getSupportFragmentManager();
            Fragment frag = manager.findFragmentByTag("sliding up");
            if (frag != null)
            {
                if (frag instanceof PlayControlFragment)
                {
                    PlayControlFragment f = (PlayControlFragment)frag;
                    f.updateUIAll();
                }
                else if (frag instanceof NewPlayControlFragment)
                {
                    NewPlayControlFragment f = (NewPlayControlFragment)frag;
                    f.refreshUi();
                }
            }
        }
    }

    /**
     * Same lookup as refreshPlayControl; other play view types do not receive the hint.
     */
    public static void setPlayControlVisibleHint(FragmentActivity activity, boolean isVisible)
    {
        if (activity != null)
        {
            FragmentManager manager = activity.getSupportFragmentManager();
            Fragment frag = manager.findFragmentByTag("sliding up");
            if (frag != null)
            {
                if (frag instanceof PlayControlFragment)
                {
                    PlayControlFragment f = (PlayControlFragment)frag;
                    f.setUserVisibleHint(isVisible);
                }
                else if (frag instanceof NewPlayControlFragment)
                {
                    NewPlayControlFragment f = (NewPlayControlFragment)frag;
                    f.setUserVisibleHint(isVisible);
                }
            }
        }
    }

    /**
     * Clears the child views of R.id.vfrag directly on the UI thread, without a fragment
     * transaction; rootView must exist when the runnable runs.
     */
    public static void clearFragmentContainer(FragmentActivity activity)
    {
        if (activity != null)
        {
            activity.runOnUiThread(new Runnable()
            {

                @Override
                public void run()
                {
                    ((ViewGroup) rootView.findViewById(R.id.vfrag)).removeAllViews();
                }
            });
        }
    }

    /**
     * Synchronized against concurrent notifications; view changes are posted to uiHandler because
     * observers may be notified off the UI thread.
     */
    @Override
    public synchronized void update(Observable observable, Object data)
    {
        super.update(observable, data);
        if (data instanceof MessageMenuObject)
        {
            final MessageMenuObject menu = ((MessageMenuObject) data);
            // The payload of this message type is unboxed to boolean, so it must be a non-null
            // Boolean.
            if (menu.getType().equals(MessageMenuType.TYPE_CT_TMPTY_CHANGED))
            {
                final boolean visible = (Boolean) menu.getPayload();
                uiHandler.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        setEmptyClickVisible(visible);
                    }
                });
            }
        }
        else if (data instanceof FuzzyBackground.FuzzyBackgroundObject)
        {
            final FuzzyBackground.FuzzyBackgroundObject object = (FuzzyBackground.FuzzyBackgroundObject) data;
            // Only FULL_BACKGROUD changes the view; every other type is ignored.
            switch (object.type)
            {
                case FULL_BACKGROUD:

                    uiHandler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            final Bitmap bitmap = object.bitmap;
                            // A null bitmap falls back to the bundled launch image loaded through
                            // BigPictureLoader; otherwise the supplied bitmap is shown directly.
                            if (bitmap == null)
                            {
                                BigPictureLoader.load(backgroundImage, getActivity(), R.drawable.launchflow_launchimage_001_an);
                            }
                            else
                            {
                                backgroundImage.setImageBitmap(bitmap);
                            }
                        }
                    });
                    break;

                default:
                    break;
            }

        }
    }
}
