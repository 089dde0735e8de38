/*
 * Builds the source menu: a grid of content services and a list of speaker input modes, filled
 * from menu items that MenuSlideInstaller sends through the Observer update call. A tap goes to
 * handleMenuItemClick, which first checks device support with isMenuAvailable. It then does one of
 * three things: replaces the R.id.vfrag container with a page it builds directly, asks the speaker
 * for a service's login state and picks a login or main page from the reply, or sends an
 * input-mode command to the current device. The selected grid position lives in selectedPosition
 * and is mirrored into contentAdapter. Most view work is posted to uiHandler so that callbacks
 * arriving on other threads touch views on the handler's thread.
 */
package com.galsaza.view.pagesmsccontent;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.amazon.AmazonRequestAction;
import com.galsaza.action.deezer.DeezerLoginRequest;
import com.galsaza.action.deezer.DeezerSharedPreference;
import com.galsaza.action.doubanradio.DoubanLoginProxy;
import com.galsaza.action.doubanradio.DoubanLoginSessions;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.newiheartradio.NIHeartRadioLoginRequest;
import com.galsaza.action.newiheartradio.newiheartradio_test.IHeartRadioRequestAction;
import com.galsaza.action.pandora.PandoraLoginProxy;
import com.galsaza.action.pandora.PandoraLoginSessions;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.action.qobuz.QobuzSharedPreference;
import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.action.rhapsody.RhapsodyLoginRequest;
import com.galsaza.action.rhapsody.RhapsodySharedPreference;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.MenuSlideAudioproAdapter;
import com.galsaza.adapter.MenuSlideSwitchModeAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyBaseAdadpter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.model.menubar.MenuBar;
import com.galsaza.model.menubar.MenuBarConstantsImpl;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.view.pagesdevcenter.AddMoreServicesActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonLogout;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonVoice;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerBase;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerLogin;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerMainContent;
import com.galsaza.view.pagesmsccontent.favorites.FragTabFavorite;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicHistory;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyMusicBar;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNormalLocalPhoneMusicMainSearch;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragPrivateMainContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabIndexPage;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.IHeartItemInfo;
import com.galsaza.view.pagesmsccontent.pandora.FragTabPandoraContent;
import com.galsaza.view.pagesmsccontent.pandora.FragTabPandoraLogin;
import com.galsaza.view.pagesmsccontent.qingtingfm.FragQingTingFMMain;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzLogin;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzMainContent;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanAppChls;
import com.galsaza.view.pagesmsccontent.radiodouban.FragTabDoubanLogin;
import com.galsaza.view.pagesmsccontent.radiotune.FragTabRadioTuneMain;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyBase;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyLogin;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyMainContent;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalInit;
import com.galsaza.view.pagesmsccontent.vtuner.FragTabVTunerMain;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewMain;

import config.GlobalConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

public class FragMenuContentAudioproLT extends RUDY_BaseFragment implements IInitView, Observer {

    /**
     * Proxy that openDoubanSource uses to browse the speaker's queue; it is created in onCreate,
     * so it stays null until then.
     */
    private DoubanLoginProxy doubanLoginProxy = null;

    /**
     * Kept across onCreateView calls, so the layout is inflated once and reused when the view is
     * recreated.
     */
    View rootView;
    TextView internetTip;
    TextView selectTip;
    GridView contentGrid;
    ListView listView;
    Button setLocalButton;
    Resources resources;
    /**
     * Last deduplicated menu list. dedupeMenuItems writes it as a side effect, and showMenuItems
     * and onActivityCreated read it.
     */
    List<MenuSlideItem> menuItems;

    /**
     * Posted after each page switch to bring the centre page forward and hide the menu page; it is
     * built in onCreate.
     */
    Runnable showPagersRunnable;
    MenuSlideAudioproAdapter contentAdapter;
    MenuSlideSwitchModeAdapter switchModeAdapter;
    /**
     * Grid position of the highlighted content item; -1 means nothing is highlighted.
     */
    int selectedPosition = -1;
    /**
     * Bound to the looper of the thread that constructs the fragment; every posted runnable and
     * delayed timeout in this class runs there.
     */
    Handler uiHandler = new Handler();
    PandoraLoginProxy pandoraLoginProxy;
    /**
     * Set in onAttach and cast by getFragmentActivity, so a host that is not a FragmentActivity
     * makes that cast throw ClassCastException.
     */
    Activity hostActivity;


    /**
     * Returns null until onAttach has run.
     */
    public FragmentActivity getFragmentActivity() {
        return (FragmentActivity) hostActivity;
    }

    public FragMenuContentAudioproLT() {
        resources = null;
    }

    /**
     * The two addObserver calls here are undone in onDestroy under the same flag, and both proxies
     * are created before any click can use them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MenuSlideInstaller.getInstance().addObserver(this);

        if (GlobalConstant.albumMetadataEnabled)
            AlbumMetadataUpdater.getInstance().addObserver(this);

        // Asks for storage read permission with request code 10, the code
        // onRequestPermissionsResult checks for.
        int permissionRootCheck = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionRootCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 10);
        }

        pandoraLoginProxy = new PandoraLoginProxy();
        doubanLoginProxy = new DoubanLoginProxy();

        // Does nothing unless the host is a MusicContentPagersActivity; callers post it with a
        // zero delay, so it runs after the current message finishes.
        showPagersRunnable = new Runnable() {

            @Override
            public void run() {

                if (getFragmentActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getFragmentActivity()).showCenterPage(true);
                    ((MusicContentPagersActivity) getFragmentActivity()).showMenuPageAnimated(false);
                }
            }
        };
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code sent from onCreate is examined.
        if (requestCode == 10) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removing the observers keeps the singletons from calling update on a destroyed fragment.
        MenuSlideInstaller.getInstance().deleteObserver(this);

        if (GlobalConstant.albumMetadataEnabled)
            AlbumMetadataUpdater.getInstance().deleteObserver(this);
    }

    /**
     * Stores the host so that getFragmentActivity can return it later.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hostActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so a reused rootView is first detached from its old
        // container; adding it again while still attached would throw IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_menu_content_left_audiopro, null);
        } else {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
        }

        // These three run on every call, so views are looked up again and the button listener is
        // set again even when rootView is reused.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no cached items, the installer is asked to refresh; its answer arrives later
        // through update as a TYPE_SUPPORT_MENU message. Otherwise the cached list is drawn again
        // at once, for example when the view is recreated.
        if (menuItems == null || menuItems.size() <= 0) {
            MenuSlideInstaller.getInstance().requestRefresh();
        } else {
            showMenuItems(menuItems);
        }

    }

    /**
     * Returns true when there is no current device, so support is only checked against a known
     * device. Otherwise it builds a MenuBar from capability, plmSupport and a stream mask, and
     * lets hasHighFeature decide for the given menu number. streamsAll is used unless it is -1, in
     * which case streams is used. For example, streamsAll = -1 and streams = 5 gives
     * MenuBar(capability, plmSupport, 5).
     */
    public boolean isMenuAvailable(int MENU_TYPE) {
        boolean isMenuAvailable = true;
        DeviceItem dt = WAApplication.instance.currentDevice;
        if (dt != null) {
            int xs = dt.deviceProperty.streams;
            int xh = dt.deviceProperty.plmSupport;
            int St = dt.deviceProperty.capability;
            int extra = dt.deviceProperty.streamsAll;

            if (extra != -1) {
                MenuBar mb = new MenuBar(St, xh, extra);
                isMenuAvailable = MenuBarConstantsImpl.hasHighFeature(mb, MENU_TYPE);

            } else {
                MenuBar mb = new MenuBar(St, xh, xs);
                isMenuAvailable = MenuBarConstantsImpl.hasHighFeature(mb, MENU_TYPE);

            }
        }

        return isMenuAvailable;
    }

    /**
     * Dispatches on item.key in one of three ways: a branch handles the click itself and returns
     * early, or it sets fragment for the shared page switch at the end, or it leaves fragment
     * null. With a null fragment, the input-mode section at the end is tried, and keys that match
     * none of its plm_ names do nothing. The key is compared with equals, so it must not be null.
     */
    private void handleMenuItemClick(int position, ListView listView, MenuSlideItem item) {
        FragTabBackBase fragment = null;

        String type = item.key;

        // No return follows this branch, so it reaches the end with fragment null; the input-mode
        // section then matches nothing.
        if (type.equals("Amazon")) {
            openAmazonSource(item, position);
        } else if (type.equals("favorite")) {
            fragment = new FragTabFavorite();
        } else if (type.equals("music")) {
            fragment = new FragTabMyMusicBar();
        } else if (type.equals("recentPlay")) {
            fragment = new FragTabMusicHistory();
            // The title is resolved through the skin resources before the page is shown.
            String title = SkinResourcesUtils.resolveString("mymusic_Recently_Played");
            ((FragTabMusicHistory) fragment).setTitle(title);
            ((FragTabMusicHistory) fragment).setPagerMode(true);
        } else if (type.equals("search")) {
            fragment = new FragNormalLocalPhoneMusicMainSearch();
            ((FragNormalLocalPhoneMusicMainSearch) fragment).setFromPager(true);
        } else if (type.equals("douban")) {
            // Each gated service follows the same rule: when isMenuAvailable is false, a toast is
            // shown and the method returns before the selection changes.
            boolean isMenuAvailable = isMenuAvailable(11);
            if (!isMenuAvailable) {
                showOutOfDateToast();
                return;
            }

            // The selection is marked here because openDoubanSource replaces the page itself and
            // never reaches the shared page-switch block.
            selectMenuPosition(position);
            openDoubanSource();
        } else if (type.equals("pandora")) {
            boolean isMenuAvailable = isMenuAvailable(21);
            if (!isMenuAvailable) {
                showOutOfDateToast();
                return;
            }

            selectMenuPosition(position);
            openPandoraSource();
        } else if (type.equals("TuneIn")) {
            boolean isMenuAvailable = isMenuAvailable(16);
            if (!isMenuAvailable) {
                showOutOfDateToast();
                return;
            }

            fragment = new FragTabRadioTuneMain();
        } else if (type.equals("Ximalaya")) {
            boolean isMenuAvailable = isMenuAvailable(15);
            if (!isMenuAvailable) {
                showOutOfDateToast();
                return;
            }

            // Build.VERSION.SDK is the API level as a string; below 14 the click is ignored
            // without a message. For example, "13" parses to 13 and returns.
            String tmpOSVersion = Build.VERSION.SDK;
            int API_Level = Integer.parseInt("" + tmpOSVersion);
            if (API_Level < 14) {
                return;
            }
            fragment = new FragTabXmlyNewMain();

        } else if (type.equals("spotify")) {
            boolean isMenuAvailable = isMenuAvailable(22);
            if (!isMenuAvailable) {
                showOutOfDateToast();
                return;
            }

            if (getActivity() == null) {
                return;
            }
            // The instructions open in a separate activity, and the explicit return skips both
            // blocks at the end.
            selectMenuPosition(position);
            openSpotifyInstructions();
            return;

        } else if (type.equals("light_ctrl")) {

            // This key is accepted but does nothing.
            return;
        } else if (type.equals("IHeartRadio")) {
            boolean isMenuAvailable = isMenuAvailable(17);
            if (!isMenuAvailable) {
                showOutOfDateToast();
                return;
            }

            // With the flag on, the three genre lists are requested first and the login check
            // follows in openIHeartRadioSource. With the flag off, fragment stays null and nothing
            // happens.
            if (GlobalConstant.newIHeartRadioEnabled) {
                IHeartRadioRequestAction.getLiveRadioGenres(false, null);
                IHeartRadioRequestAction.getCustomRadioGenres(false, null);
                IHeartRadioRequestAction.getPodcastGenres(false, null);

                openIHeartRadioSource(position);
                return;

            }

        } else if (type.equals("Qingtingfm")) {
            boolean isMenuAvailable = isMenuAvailable(14);
            if (!isMenuAvailable) {
                showOutOfDateToast();
                return;
            }

            fragment = new FragQingTingFMMain();
        } else if (type.equals("tfcard")) {

        } else if (type.equals("downloaded")) {

        } else if (type.equals("QQPlayer")) {
            boolean isMenuAvailable = isMenuAvailable(3);
            if (!isMenuAvailable) {
                showOutOfDateToast();
                return;
            }

            // getLaunchIntentForPackage returns null when the package is not installed; in that
            // case a toast is shown and nothing is launched.
            PackageManager manager = WAApplication.instance.getApplicationContext().getPackageManager();
            Intent QQ_intent = new Intent();
            QQ_intent = manager.getLaunchIntentForPackage("com.tencent.qqmusic");
            if (QQ_intent == null) {
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("content_Find_no_QQMusic__would_like_to_download_"));
                return;
            } else {
                startActivity(QQ_intent);
            }
        } else if (type.equals("TiDal")) {
            boolean isMenuAvailable = isMenuAvailable(18);
            if (!isMenuAvailable) {
                showOutOfDateToast();
                return;
            }

            fragment = new FragTidalInit();
            // The static flag is set on the class before the page is created by the shared switch.
            FragTidalInit.pendingLoginRefresh = true;
        } else if (type.equals("add_musice_service")) {
            // Opens the same screen as setLocalButton and skips the blocks at the end.
            getActivity().startActivity(new Intent(getActivity(), AddMoreServicesActivity.class));
            return;
        } else if (type.equals("vTuner")) {
            fragment = new FragTabVTunerMain();
        } else if (type.equals("Rhapsody")) {
            boolean isMenuAvailable = isMenuAvailable(23);
            if (!isMenuAvailable) {
                showOutOfDateToast();
                return;
            }

            // Both Rhapsody-backed keys share openRhapsodySource but set these process-wide
            // statics differently. They must be set before the call, because the pages opened
            // later read them. This key clears the query string and turns the mode flags on.
            RhapsodyConstants.queryParams = "";
            FragRhapsodyBase.setRhapsodyMode(true);
            RhapsodyBaseAdadpter.setUseRhapsody(true);
            openRhapsodySource(position, "Rhapsody");
            return;


        } else if (type.equals("Aldi Life Muisk")) {
            // The result of the check is discarded, so the version check never blocks this key.
            isMenuAvailable(31);

            // Puts a catalog filter into the query string and turns both mode flags off, the
            // reverse of the branch above. With no return after it, the method reaches the end
            // with fragment null and does nothing more.
            RhapsodyConstants.queryParams = "&catalog=DE_ALDI_BOLT";
            FragRhapsodyBase.setRhapsodyMode(false);
            RhapsodyBaseAdadpter.setUseRhapsody(false);
            openRhapsodySource(position, "AldiLife");
        } else if (type.equals("deezer")) {
            boolean isMenuAvailable = isMenuAvailable(28);
            if (!isMenuAvailable) {
                showOutOfDateToast();
                return;
            }

            openDeezerSource(position);
            return;

        } else if (type.equals("Qobuz")) {
            boolean isMenuAvailable = isMenuAvailable(27);
            if (!isMenuAvailable) {
                showOutOfDateToast();
                return;
            }
            openQobuzSource(position);
            return;
        } else if (type.equals("deezer") || type.equals("Rhapsody")) {
            WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("To be released soon"));
            return;
        }

        // Shared page switch. It marks the selection and posts showPagersRunnable, which runs
        // after this method returns. It then resets the FragTabUtils state, the back stack and the
        // menu content, clears the host back stack, and replaces R.id.vfrag with no back-stack
        // entry. The replacement is skipped when the container is not in the current layout.
        if (fragment != null) {
            selectMenuPosition(position);

            uiHandler.postDelayed(showPagersRunnable, 0);

            FragTabUtils.reset();
            FragTabUtils.clearBackStack(getActivity());
            FragTabUtils.resetMenuContent(getActivity());

            hideLoadingPager();
            if (getFragmentActivity() != null) {
                if (getFragmentActivity().findViewById(R.id.vfrag) != null) {
                    FragTabUtils.replaceFragment(getFragmentActivity(), R.id.vfrag, fragment, false);
                }
            }

            if ((type.equals("IHeartRadio") && GlobalConstant.newIHeartRadioEnabled) || type.equals("Rhapsody") || type.equals("Amazon")) {

            } else {
                // The footer is hidden on this path; openAmazonSource is the path that makes it
                // visible.
                FragMenuContentCT.setFooterVisible(false);
            }
        } else {
            // Input-mode rows. Each plm_ key sends a mode to the device and records the source
            // name as the device reports it. "plm_sperator" is a separator row and does nothing.
            // All of this requires a current device.
            DeviceItem dt = WAApplication.instance.currentDevice;
            if (dt != null) {
                String source = null;
                if (type.equals("plm_sperator")) {

                } else if (type.equals("plm_line-in")) {
                    DeviceSettingAction.setSwitchMode(dt, "line-in");
                    source = "line-in";
                } else if (type.equals("plm_bluetooth")) {
                    DeviceSettingAction.setSwitchMode(dt, "bluetooth");
                    source = "bluetooth";
                } else if (type.equals("plm_udisk")) {
                    // If the device is already on this source (compared ignoring case), the method
                    // returns so the command is not sent again.
                    if (dt.deviceInfoExt.getTrackSource().equalsIgnoreCase("songlist-local")) {
                        return;
                    }
                    DeviceSettingAction.setSwitchMode(dt, "udisk");
                    source = "songlist-local";
                    // The udisk row passes (true, false); the TF card and RCA rows pass (false,
                    // true). refreshSourceVersion uses these flags to decide which vendor string
                    // may be written.
                    refreshSourceVersion(true, false);
                } else if (type.equals("plm_tfcard")) {
                    if (dt.deviceInfoExt.getTrackSource().equalsIgnoreCase("songlist-local_tf")) {
                        return;
                    }
                    DeviceSettingAction.setSwitchMode(dt, "TFcard");
                    source = "songlist-local_tf";
                    refreshSourceVersion(false, true);
                } else if (type.equals("plm_rca")) {
                    DeviceSettingAction.setSwitchMode(dt, "RCA");
                    source = "RCA";
                    refreshSourceVersion(false, true);
                } else if (type.equals("plm_optical")) {
                    DeviceSettingAction.setSwitchMode(dt, "optical");
                    source = "optical";
                } else if (type.equals("plm_coaxial")) {
                    DeviceSettingAction.setSwitchMode(dt, "co-axial");
                    source = "co-axial";
                } else if (type.equals("plm_xlr")) {
                    DeviceSettingAction.setSwitchMode(dt, "xlr");
                    source = "xlr";
                }

                // The new source is forced locally in upper case, for example "line-in" becomes
                // "LINE-IN", and the list redraws so the new mode shows without waiting for the
                // device. Keys that set no source skip this step.
                if (source != null) {
                    if (dt.deviceInfoExt != null) {
                        dt.deviceInfoExt.forceTrackSource(source.toUpperCase());
                        switchModeAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * After 1000 ms, it writes one of two fixed vendor strings to the current device and asks the
     * installer to rebuild the local music bars. The online test runs first and the checked test
     * second, so when both hold, the second string wins. For example, the udisk call (true, false)
     * can only change the vendor through the checked test.
     */
    private void refreshSourceVersion(final boolean online, final boolean checked) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceItem dt = WAApplication.instance.currentDevice;
                if (dt != null) {
                    if (dt.online && !online) {
                        dt.vendor = "AXX+USB+FFF";
                    }
                    if (dt.checked && !checked) {
                        dt.vendor = "AXX+MMC+FFF";
                    }
                }
                MenuSlideInstaller.getInstance().notifyLocalMusicBars();
            }
        }, 1000);
    }

    /**
     * Uses the application context, so the toast can be shown even when the fragment has no
     * activity.
     */
    public void showOutOfDateToast() {
        Toast out_of_date = Toast.makeText(WAApplication.instance.getApplicationContext(), SkinResourcesUtils.resolveString("content_Current_version_is_out_of_date__Please_upgrade_your_firmware_"), Toast.LENGTH_SHORT);
        out_of_date.show();
    }

    /**
     * Synchronized on the fragment. It casts the host directly, so it requires a
     * MusicContentPagersActivity host, while showPagersRunnable checks the type first.
     */
    private synchronized void hideLoadingPager() {
        if (getActivity() != null) {
            ((MusicContentPagersActivity) getActivity()).clearBackStack();
        }
    }

    /**
     * The internet tip is set only when a device is known; otherwise it keeps its layout default
     * until a TYPE_INTERNET_CHANGED message arrives.
     */
    public void initView() {
        resources = WAApplication.instance.getResources();
        listView = (ListView) rootView.findViewById(R.id.vlist);
        contentGrid = (GridView) rootView.findViewById(R.id.gview);

        setLocalButton = (Button) rootView.findViewById(R.id.vset_local);
        internetTip = (TextView) rootView.findViewById(R.id.vmenu_internet);
        selectTip = (TextView) rootView.findViewById(R.id.select_tip);
        selectTip.setText(SkinResourcesUtils.resolveString("Select source on speaker"));
        internetTip.setText(SkinResourcesUtils.resolveString("setting_Please_make_sure_you_are_connected_to_the_internet"));

        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null) {
            if (device.deviceProperty.isInternetConnected())
                internetTip.setVisibility(View.GONE);
            else
                internetTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button opens AddMoreServicesActivity, the same screen as the "add_musice_service" key.
     */
    public void bindSlots() {
        setLocalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragMenuContentAudioproLT.this.getActivity().startActivity(new Intent(getActivity(), AddMoreServicesActivity.class));
            }
        });
    }

    public void initUtils() {
        initExtraUtils();
    }

    private void initExtraUtils() {

    }

    /**
     * Switches to the centre page first, shows loading, then queries the Pandora queue. If
     * isMarkSearch is true, the session is saved and the content page opens. If it is false, the
     * session is cleared and the login page opens. A failure opens the login page without clearing
     * anything.
     */
    private void openPandoraSource() {
        uiHandler.postDelayed(showPagersRunnable, 0);

        String loadingMsg = SkinResourcesUtils.resolveString("content_Please_wait");
        WAApplication.instance.showLoading(getFragmentActivity(), true, loadingMsg);
        pandoraLoginProxy.queryPandoraQueue(new DlnaServiceProvider.IQueryPandoraQueue() {
            @Override
            public void onSuccess(final SourceItemPandora item) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingPager();
                        if (item.isMarkSearch()) {
                            PandoraLoginSessions.save(item.loginUsername, item.loginPassword, item.httpProxy);
                            FragTabPandoraContent frag = new FragTabPandoraContent();
                            if (frag != null && getFragmentActivity() != null) {
                                FragTabUtils.replaceFragment(getFragmentActivity(), R.id.vfrag, frag, false);
                            }
                        } else {
                            PandoraLoginSessions.clear();
                            FragTabPandoraLogin loginFrag = new FragTabPandoraLogin();
                            if (loginFrag != null && getFragmentActivity() != null) {
                                FragTabUtils.replaceFragment(getFragmentActivity(), R.id.vfrag, loginFrag, false);
                            }
                        }
                    }
                });
                // Loading is hidden on the callback's own thread, while the page change was posted
                // to uiHandler, so the two can run in either order.
                WAApplication.instance.showLoading(getFragmentActivity(), false, null);
            }

            @Override
            public void onFailure(Throwable tx) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingPager();
                        FragTabPandoraLogin loginFrag = new FragTabPandoraLogin();
                        if (loginFrag != null && getFragmentActivity() != null) {
                            FragTabUtils.replaceFragment(getFragmentActivity(), R.id.vfrag, loginFrag, false);
                        }
                    }
                });
                WAApplication.instance.showLoading(getFragmentActivity(), false, null);
            }
        });
    }

    /**
     * Unlike openPandoraSource, this clears the host back stack before the request rather than
     * inside the callback. A failure clears the stored credentials, while a reply that is not
     * marked only opens the login page.
     */
    private void openDoubanSource() {
        hideLoadingPager();
        uiHandler.postDelayed(showPagersRunnable, 0);
        String loadingMsg = SkinResourcesUtils.resolveString("content_Please_wait");
        WAApplication.instance.showLoading(getFragmentActivity(), true, loadingMsg);
        doubanLoginProxy.browseDoubanQueue(WAApplication.instance.currentDevice, new DlnaServiceProvider.IQueryDoubanQueue() {
            @Override
            public void onSuccess(final SourceItemDouban item) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (item.isMarkSearch()) {
                            FragTabDoubanAppChls frag = new FragTabDoubanAppChls();
                            if (frag != null) {
                                // The reply item is handed to the channel page before it is shown.
                                frag.setSelectedItem(item);
                                FragTabUtils.replaceFragment(getFragmentActivity(), R.id.vfrag, frag, false);
                            }
                        } else {
                            FragTabDoubanLogin loginFrag = new FragTabDoubanLogin();
                            if (loginFrag != null) {
                                if (getActivity() != null) {
                                    FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, loginFrag, false);
                                }
                            }
                        }
                    }
                });
                WAApplication.instance.showLoading(getFragmentActivity(), false, null);
            }

            @Override
            public void onFailure(Throwable tx) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        DoubanLoginSessions.clearCredentials();
                        FragTabDoubanLogin loginFrag = new FragTabDoubanLogin();
                        if (loginFrag != null) {
                            if (getActivity() != null) {
                                FragTabUtils.replaceFragment(getActivity(), R.id.vfrag, loginFrag, false);
                            }
                        }
                    }
                });
                WAApplication.instance.showLoading(getFragmentActivity(), false, null);
            }
        });
    }

    /**
     * Menu messages are posted to uiHandler. For TYPE_SUPPORT_MENU, handleMenuMessage posts again,
     * so the redraw runs two messages later. Album messages are handled on the notifying thread.
     * Skin messages call updateThemeWisound.
     */
    @Override
    public void update(Observable observable, final Object data) {

        if (uiHandler != null) {
            if (data instanceof MessageMenuObject) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleMenuMessage((MessageMenuObject) data);
                    }
                });

            } else if (data instanceof MessageAlbumObject) {
                handleAlbumMessage((MessageAlbumObject) data);
            } else if (data instanceof SkinInstaller.SkinMessageObject) {
                updateThemeWisound();
            }
        }
    }

    /**
     * Builds both views from the menuItems field, not from the items argument. Callers rely on
     * dedupeMenuItems having stored the new list there first. Positions passed to
     * handleMenuItemClick index into the filtered lists, so selectedPosition is a grid position,
     * not a position in menuItems.
     */
    private void showMenuItems(List<MenuSlideItem> items) {
        /**
         * Show music contents
         */
        final MenuSlideAudioproAdapter mypAdapter = new MenuSlideAudioproAdapter(getFragmentActivity());
        // Deduplicating again stores the list in menuItems once more; only items in
        // TYPE_CONTENT_GROUP go to the grid.
        final List<MenuSlideItem> items_music = filterContentGroup(dedupeMenuItems(menuItems));
        mypAdapter.setItems(items_music);
        contentGrid.setAdapter(mypAdapter);
        contentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleMenuItemClick(position, null, items_music.get(position));
            }
        });

        contentAdapter = mypAdapter;


        /**
         * Show switch modes
         */
        final MenuSlideSwitchModeAdapter mypAdapter_sw = new MenuSlideSwitchModeAdapter(getFragmentActivity());
        // Only items in TYPE_PLM_SWITCHMODE_GROUP go to the list.
        final List<MenuSlideItem> items_switch = filterSwitchModeGroup(dedupeMenuItems(menuItems));

        // The "Select source on speaker" tip is shown only when at least one input mode exists.
        if (items_switch.size() == 0) {
            selectTip.setVisibility(View.GONE);
        } else {
            selectTip.setVisibility(View.VISIBLE);
        }
        mypAdapter_sw.setItems(items_switch);
        listView.setAdapter(mypAdapter_sw);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleMenuItemClick(position, listView, items_switch.get(position));
            }
        });

        switchModeAdapter = mypAdapter_sw;


        // Restores the grid highlight after a rebuild, for example when cached items are redrawn
        // in onActivityCreated; the input-mode list is not highlighted here.
        if (selectedPosition != -1) {
            mypAdapter.setSelectedPosition(selectedPosition);
            mypAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Handles four message types. The full menu list replaces both views. A device change clears
     * the highlight. A new input-mode list replaces only the list. An internet change toggles the
     * tip.
     */
    private void handleMenuMessage(final MessageMenuObject msg) {
        if (msg.getType() == MessageMenuType.TYPE_SUPPORT_MENU) {
            if (uiHandler != null) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The payload is cast without a check. Deduplicating it also stores it in
                        // menuItems, which showMenuItems then reads. The selection is reset
                        // because old positions may not match the new list.
                        List<MenuSlideItem> items = dedupeMenuItems((List<MenuSlideItem>) msg.getPayload());
                        selectedPosition = -1;
                        showMenuItems(items);
                    }
                });
            }
        } else if (msg.getType() == MessageMenuType.TYPE_UUID_CHANGED) {
            // Nothing changes if the grid has not been built yet.
            if (contentAdapter != null) {
                selectedPosition = -1;
                contentAdapter.setSelectedPosition(selectedPosition);
                contentAdapter.notifyDataSetChanged();
            }
        } else if (msg.getType() == MessageMenuType.TYPE_SUPPORT_PLM_CHANGED) {
            if (switchModeAdapter != null) {
                // The grid's selected position is passed to setCurrentMode. The payload replaces
                // the list items and, when it is not empty, also becomes menuItems through
                // dedupeMenuItems.
                selectedPosition = contentAdapter.getSelectedPosition();
                List<MenuSlideItem> items = dedupeMenuItems((List<MenuSlideItem>) msg.getPayload());
                switchModeAdapter.setItems(items);
                switchModeAdapter.setCurrentMode(selectedPosition);
                switchModeAdapter.notifyDataSetChanged();
            }
        } else if (msg.getType() == MessageMenuType.TYPE_INTERNET_CHANGED) {
            if (uiHandler != null) {
                DeviceItem device = WAApplication.instance.currentDevice;
                if (device != null) {
                    // Connectivity is read when the message arrives, and only the view change is
                    // posted.
                    final boolean connected = device.deviceProperty.isInternetConnected();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (connected)
                                internetTip.setVisibility(View.GONE);
                            else
                                internetTip.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        }
    }

    /**
     * Records the position and redraws the grid highlight when the grid exists; the field is
     * updated even when it does not.
     */
    private void selectMenuPosition(int position) {
        selectedPosition = position;

        if (contentAdapter != null) {
            contentAdapter.setSelectedPosition(selectedPosition);
            contentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only while the album metadata flag is on and only for this one message type; it runs on
     * the notifying thread, not through uiHandler.
     */
    private void handleAlbumMessage(MessageAlbumObject msg) {
        if (GlobalConstant.albumMetadataEnabled)
            if (msg.getType() == MessageAlbumType.TYPE_SEARCH_DOSSTINGBA_MUSICS) {
                hideLoadingPager();
            }
    }

    @Override
    public void updateThemeWisound() {
    }

    /**
     * Returns null when no device is selected, and passes on whatever deviceInfoExt holds
     * otherwise.
     */
    private DeviceInfoExt getCurrentDeviceInfo() {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem == null) {
            return null;
        }

        DeviceInfoExt info = deviceItem.deviceInfoExt;

        return info;
    }


    /**
     * Keeps the first item for each key and preserves order by scanning the kept list for every
     * item. For example, keys [a, b, a, c] give [a, b, c]. A non-empty result is also stored in
     * menuItems. A null or empty input is returned unchanged, and in that case menuItems is not
     * touched.
     */
    private List<MenuSlideItem> dedupeMenuItems(List<MenuSlideItem> items) {
        if (items != null && items.size() > 0) {
            List<MenuSlideItem> tmps = new ArrayList<>();
            for (int i = 0; i < items.size(); ++i) {
                MenuSlideItem mi = items.get(i);
                boolean hasExisted = false;
                for (int j = 0; j < tmps.size(); ++j) {
                    MenuSlideItem mij = tmps.get(j);
                    if (mi.key.equals(mij.key)) {
                        hasExisted = true;
                    }
                }
                if (!hasExisted)
                    tmps.add(mi);
            }
            menuItems = tmps;
            items = tmps;
        }

        return items;
    }

    /**
     * Returns a new list holding only content-group items in their original order; a null or empty
     * input is returned unchanged.
     */
    private List<MenuSlideItem> filterContentGroup(List<MenuSlideItem> items) {
        if (items != null && items.size() > 0) {
            List<MenuSlideItem> tmps = new ArrayList<>();
            for (int i = 0; i < items.size(); ++i) {
                MenuSlideItem mi = items.get(i);
                if (mi.group == MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP) {
                    tmps.add(mi);
                }
            }
            items = tmps;
        }

        return items;
    }

    /**
     * Same as filterContentGroup, but for the input-mode group.
     */
    private List<MenuSlideItem> filterSwitchModeGroup(List<MenuSlideItem> items) {
        if (items != null && items.size() > 0) {
            List<MenuSlideItem> tmps = new ArrayList<>();
            for (int i = 0; i < items.size(); ++i) {
                MenuSlideItem mi = items.get(i);
                if (mi.group == MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP) {
                    tmps.add(mi);
                }
            }
            items = tmps;
        }

        return items;
    }

    /**
     * Does nothing without device info. A 20-second timer hides loading whether or not a reply has
     * come, and it is not cancelled by the reply. The reply's msg decides the page: "Auto_Define"
     * saves the user and opens the main page; "not login" and "action timeout" open the index
     * page; any other msg hides loading and opens nothing.
     */
    private void openIHeartRadioSource(final int position) {
        final DeviceInfoExt deviceExt = getCurrentDeviceInfo();
        if (deviceExt != null) {
            String loadingMsg = SkinResourcesUtils.resolveString("content_Please_wait");
            WAApplication.instance.showLoading(getActivity(), true, loadingMsg);
            if (uiHandler != null) {
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                }, 20000);
                NIHeartRadioLoginRequest.getInstance().getUserInfo(WAApplication.instance.currentDevice, "iHeartRadio", new NIHeartRadioLoginRequest.IGetUserInfoListener() {
                    @Override
                    public void onUserInfo(final NIHeartRadioGetUserInfoItem item) {
                        LogsUtil.logVerbose("IHEART_NEW", "从盒子获取用户信息成功！！！");
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (uiHandler != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    IHeartRadioBase fragment = null;
                                    // The item info is built with the host, the R.id.vfrag
                                    // container and false, and is then handed to whichever page is
                                    // chosen.
                                    IHeartItemInfo itemInfo = new IHeartItemInfo(getFragmentActivity(), R.id.vfrag, false);
                                    if (item.msg.equals("Auto_Define")) {
                                        LogsUtil.logVerbose("IHEART_NEW", "盒子已经有iHeartRadio用户登录！！！      msg: " + item.msg
                                                + "  customRadio: " + item.customRadio
                                                + ", name: " + item.name
                                                + ", profileId: " + item.profileId);

                                        String uuid = deviceExt.getUuid();
                                        // Only name, sessionId, profileId and customRadio are
                                        // copied into the saved item, which is stored under the
                                        // device's uuid.
                                        NIHeartRadioGetUserInfoItem itemUser = new NIHeartRadioGetUserInfoItem();
                                        itemUser.name = item.name;
                                        itemUser.sessionId = item.sessionId;
                                        itemUser.profileId = item.profileId;
                                        itemUser.customRadio = item.customRadio;
                                        IHeartRadioSharedPreference.getInstance().saveUserInfo(itemUser, uuid);
                                        fragment = new NFragPrivateMainContent();
                                        ((NFragPrivateMainContent) fragment).setItemInfo(itemInfo);


                                    } else if (item.msg.equals("not login")) {
                                        LogsUtil.logVerbose("IHEART_NEW", "盒子没有iHeartRadio用户登录！！！");

                                        fragment = new NFragTabIndexPage();
                                        ((NFragTabIndexPage) fragment).setItemInfo(itemInfo);
                                    } else if (item.msg.equals("action timeout")) {
                                        LogsUtil.logVerbose("IHEART_NEW", "用户登录超时！！！");

                                        fragment = new NFragTabIndexPage();
                                        ((NFragTabIndexPage) fragment).setItemInfo(itemInfo);
                                    }

                                    // Runs the same reset and replace sequence as the shared block
                                    // in handleMenuItemClick.
                                    if (fragment != null) {
                                        selectMenuPosition(position);

                                        uiHandler.postDelayed(showPagersRunnable, 0);

                                        FragTabUtils.reset();
                                        FragTabUtils.clearBackStack(getActivity());
                                        FragTabUtils.resetMenuContent(getActivity());

                                        hideLoadingPager();
                                        if (getFragmentActivity() != null) {
                                            if (getFragmentActivity().findViewById(R.id.vfrag) != null) {
                                                FragTabUtils.replaceFragment(getFragmentActivity(), R.id.vfrag, fragment, false);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        LogsUtil.logVerbose("IHEART_NEW", "从盒子获取用户信息失败！！！");
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("iheartradio_Fail"));
                    }
                });
            }

        }
    }

    /**
     * Does nothing when there is no current device. The
     * reply maps "Auto_Define" to the main page, after saving the user under the device uuid and
     * service name, and maps "action timeout" and "not login" to the login page.
     */
    private void openRhapsodySource(final int position, final String serviceName) {
        final DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            return;
        }
        String loadingMsg = SkinResourcesUtils.resolveString("content_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, loadingMsg);
        if (uiHandler != null) {
            // The 20-second fallback hides loading even if the request is still pending; the reply
            // hides it again.
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20000);
            // device was captured at tap time, so the reply is saved for that device even if the
            // current device changes while waiting.
            RhapsodyLoginRequest.getInstance().getUserInfo(device.uuid, serviceName, new RhapsodyLoginRequest.IGetUserInfoListener() {
                @Override
                public void onSuccess(final RhapsodyGetUserInfoItem item) {
                    LogsUtil.logVerbose("RHAPSODY", "从盒子获取用户信息成功！！！");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (uiHandler != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                FragRhapsodyBase fragment = null;
                                if (item.msg.equals("Auto_Define")) {
                                    LogsUtil.logVerbose("RHAPSODY", "盒子已经有RHAPSODY用户登录！！！      msg: " + item.toString());
                                    RhapsodySharedPreference.getInstance().saveUserInfo(item, device.uuid, serviceName);
                                    fragment = new FragRhapsodyMainContent();

                                } else if (item.msg.equals("action timeout")) {
                                    LogsUtil.logVerbose("RHAPSODY", "用户登录超时！！！");
                                    fragment = new FragRhapsodyLogin();
                                } else if (item.msg.equals("not login")) {
                                    LogsUtil.logVerbose("RHAPSODY", "盒子没有RHAPSODY用户登录！！！");
                                    fragment = new FragRhapsodyLogin();
                                }

                                // Unlike handleMenuItemClick, this clears only the host back
                                // stack; FragTabUtils state is not reset before the replacement.
                                if (fragment != null) {
                                    selectMenuPosition(position);

                                    uiHandler.postDelayed(showPagersRunnable, 0);

                                    hideLoadingPager();
                                    if (getFragmentActivity() != null) {
                                        if (getFragmentActivity().findViewById(R.id.vfrag) != null) {
                                            FragTabUtils.replaceFragment(getFragmentActivity(), R.id.vfrag, fragment, false);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(Throwable error) {
                    LogsUtil.logVerbose("RHAPSODY", "从盒子获取用户信息失败！！！");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("napster_Fail"));
                }
            });
        }

    }

    /**
     * No current device is required here. In the reply, "Auto_Define" saves the user for the
     * current device and opens the main page, "not login" opens the login page, and "action
     * timeout" opens no page after loading is hidden.
     */
    private void openDeezerSource(final int position) {
        String loadingMsg = SkinResourcesUtils.resolveString("playview_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, loadingMsg);
        if (uiHandler != null) {
            uiHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20000);
            DeezerLoginRequest.getInstance().getUserInfo("Deezer", new DeezerLoginRequest.DeezerUserInfoListener() {
                @Override
                public void onSuccess(final DeezerUserInfoItem item) {
                    LogsUtil.logVerbose("RHAPSODY", "从盒子获取用户信息成功！！！");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (uiHandler != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                FragDeezerBase fragment = null;
                                if (item.msg.equals("Auto_Define")) {
                                    LogsUtil.logVerbose("Deezer", "盒子已经有Deezer用户登录！！！      msg: " + item.toString());
                                    DeezerSharedPreference.getInstance().saveUserInfoForCurrentDevice(item);
                                    fragment = new FragDeezerMainContent();
                                } else if (item.msg.equals("action timeout")) {
                                    LogsUtil.logVerbose("Deezer", "用户登录超时！！！");
                                } else if (item.msg.equals("not login")) {
                                    LogsUtil.logVerbose("Deezer", "盒子没有Deezer用户登录！！！");
                                    fragment = new FragDeezerLogin();
                                }

                                if (fragment != null) {
                                    selectMenuPosition(position);

                                    uiHandler.postDelayed(showPagersRunnable, 0);

                                    hideLoadingPager();
                                    if (getFragmentActivity() != null) {
                                        if (getFragmentActivity().findViewById(R.id.vfrag) != null) {
                                            FragTabUtils.replaceFragment(getFragmentActivity(), R.id.vfrag, fragment, false);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    LogsUtil.logVerbose("RHAPSODY", "从盒子获取用户信息失败！！！");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("napster_Fail"));
                }
            });
        }

    }

    /**
     * Everything here depends on uiHandler and device info both existing. The 20-second timer is
     * set before loading is shown. In the reply, any msg other than "not login" counts as logged
     * in: the item is saved and the main page opens.
     */
    private void openQobuzSource(final int position) {
        if (uiHandler != null) {
            final DeviceInfoExt deviceExt = getCurrentDeviceInfo();
            if (deviceExt != null) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                }, 20000);

                DlnaServiceProvider service = WAApplication.instance.getDlnaServiceProvider();
                if (service == null) {
                    WAApplication.instance.showLoading(getFragmentActivity(), false, null);
                }

                String loadingMsg = SkinResourcesUtils.resolveString("content_Please_wait");
                WAApplication.instance.showLoading(getFragmentActivity(), true, loadingMsg);
                QobuzRequestAction.fetchUserInfo(service, "Qobuz", new QobuzRequestAction.IGetUserInfoListener() {
                    @Override
                    public void onSuccess(final QobuzGetUserInfoItem item) {
                        WAApplication.instance.showLoading(getFragmentActivity(), false, null);
                        if (uiHandler != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    FragQobuzBase fragment = null;
                                    if (item.msg.equals("not login")) {
                                        fragment = new FragQobuzLogin();
                                    } else {
                                        fragment = new FragQobuzMainContent();
                                        QobuzSharedPreference.getInstance().saveUserInfo(item);
                                    }

                                    if (fragment != null) {
                                        selectMenuPosition(position);
                                        uiHandler.postDelayed(showPagersRunnable, 0);

                                        FragTabUtils.reset();
                                        FragTabUtils.clearBackStack(getActivity());
                                        FragTabUtils.resetMenuContent(getActivity());

                                        hideLoadingPager();
                                        if (getFragmentActivity() != null) {
                                            if (getFragmentActivity().findViewById(R.id.vfrag) != null) {
                                                FragTabUtils.replaceFragment(getFragmentActivity(), R.id.vfrag, fragment, false);
                                            }
                                        }
                                    }
                                }
                            });
                        }

                    }

                    @Override
                    public void onError(Throwable error) {
                        // The error toast is posted to uiHandler and centred, while loading is
                        // hidden on the callback's own thread.
                        LogsUtil.logVerbose("MUZO-UI", "getUserInfo: " + error.getMessage());
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("content_Fail"), Gravity.CENTER);
                            }
                        });
                        WAApplication.instance.showLoading(getFragmentActivity(), false, null);
                    }
                });
            }
        }
    }

    /**
     * ContainerActivity is told which page to show through the FRAGMENT_TAG extra.
     */
    private void openSpotifyInstructions() {
        if (getActivity() != null) {
            startActivity(new Intent(getFragmentActivity(), ContainerActivity.class).putExtra("FRAGMENT_TAG", "spotify_instructions"));
        }
    }

    /**
     * Requires a current device. The "ALEXA" reply status "login" opens a logout or voice page
     * depending on the device model, and "not login" opens the ready-info page. Any other status
     * opens nothing. A failure hides loading and shows a toast.
     */
    private void openAmazonSource(MenuSlideItem item, final int position) {
        final DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null) {
            String loadingMsg = SkinResourcesUtils.resolveString("content_Please_wait");
            WAApplication.instance.showLoading(getActivity(), true, loadingMsg);
            if (uiHandler != null) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                }, 20000);
                AmazonRequestAction.getUserInfo(device, "ALEXA", new AmazonRequestAction.IAmazonLoginCallback() {
                    @Override
                    public void onSuccess(final AmazonLoginInfo info) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if (uiHandler != null) {
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Fragment fragment = null;
                                    if (info.status.equals("login")) {
                                        // DataInfo carries the current device and the R.id.vfrag
                                        // container id to the chosen page.
                                        DataInfo dataInfo = new DataInfo();
                                        dataInfo.deviceItem = WAApplication.instance.currentDevice;
                                        dataInfo.type = R.id.vfrag;
                                        // Models whose name starts with this prefix get the logout
                                        // page; all others get the voice page.
                                        if (device.deviceModel.startsWith("AudioPro_C5_Alexa")) {
                                            fragment = new FragAmazonLogout();
                                            ((FragAmazonLogout) fragment).setDataInfo(dataInfo);
                                        } else {
                                            fragment = new FragAmazonVoice();
                                            ((FragAmazonVoice) fragment).setDataInfo(dataInfo);
                                        }

                                    } else if (info.status.equals("not login")) {
                                        fragment = new FragAmazonAlexaReadyInfo();
                                        DataInfo dataInfo = new DataInfo();
                                        dataInfo.deviceItem = WAApplication.instance.currentDevice;
                                        dataInfo.type = R.id.vfrag;
                                        ((FragAmazonAlexaReadyInfo) fragment).setDeviceInfo(dataInfo);
                                    }

                                    if (fragment != null) {
                                        selectMenuPosition(position);

                                        uiHandler.postDelayed(showPagersRunnable, 0);

                                        hideLoadingPager();
                                        // The footer is made visible here, the opposite of the
                                        // shared page switch in handleMenuItemClick, which hides
                                        // it.
                                        FragMenuContentCT.setFooterVisible(true);
                                        if (getFragmentActivity() != null) {
                                            if (getFragmentActivity().findViewById(R.id.vfrag) != null) {
                                                FragTabUtils.replaceFragment(getFragmentActivity(), R.id.vfrag, fragment, false);
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Exception error) {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("alexa_Fail"));
                    }
                });
            }
        }
    }
}
