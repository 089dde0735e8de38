/*
 * Drives the left slide-out menu of the music content pager: it fills a ListView with
 * MenuSlideItem rows, remembers which row is highlighted, and turns a tap into an action. A tap
 * may swap the R.id.vfrag content pane for a new fragment, start another activity or installed
 * app, or switch the current device's input source. It may also first ask the device for a
 * service's login state and pick a login or content fragment from the reply. It observes
 * MenuSlideInstaller, and AlbumMetadataUpdater when a flag is set, to rebuild or refresh the menu;
 * reply handling is posted to one Handler.
 */
package com.galsaza.view.pagesmsccontent;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.duer.smartmate.out.DuerSDK;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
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
import com.galsaza.adapter.MenuSlideAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyBaseAdadpter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalSoftSetting;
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
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.mcu.NIOUartClient;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.dlg.DlgLinkWarningNew;
import com.galsaza.view.pagesdevcenter.AddMoreServicesActivity;
import com.galsaza.view.pagesdevcenter.local.LocalSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonBase;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonLogout;
import com.galsaza.view.pagesmsccontent.baiduvoice.action.DuerosRequestAction;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosDataInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.model.DuerosLoginInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosReadyInfo;
import com.galsaza.view.pagesmsccontent.baiduvoice.view.FragDuerosSkillWebView;
import com.galsaza.view.pagesmsccontent.baiduwithxiaodu.FragAdditionFunctionWithXiaodu;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerBase;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerLogin;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerMainContent;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.favorites.FragTabFavorite;
import com.galsaza.view.pagesmsccontent.help.HelpMainActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicHistory;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyMusicBar;
import com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic.FragNewNormalLocalPhoneMusicMainSearch;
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
import com.galsaza.view.pagesmsccontent.radionet.FragMain;
import com.galsaza.view.pagesmsccontent.radiotune.FragTabRadioTuneMain;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyBase;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyLogin;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyMainContent;
import com.galsaza.view.pagesmsccontent.spotify.SpotifyActivity;
import com.galsaza.view.pagesmsccontent.tencent_tvs.action.TencentTVSAction;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TVSCallbackImp;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.MimeRelInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TencentTVSDataInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.view.TencentTVSReadyInfoHelper;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalInit;
import com.galsaza.view.pagesmsccontent.vtuner.FragTabVTunerMain;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewMain;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

/**
 * Serves both as the menu's IInitView, whose initView, bindSlots and initUtils run in that order
 * from onCreateView, and as an Observer whose update receives menu-list, album and skin messages
 * from singletons that live longer than the fragment.
 */
public class FragMenuContentLT extends RUDY_BaseFragment implements IInitView, Observer {

    /**
     * Host activity captured in onAttach and null before it; getFragmentActivity casts it, and
     * loadTencentTvs hands it to the TVS helper.
     */
    Activity activity;

    public static boolean enabled = true;
    /**
     * Last list given to createMenuAdapter; when the view is created again, onActivityCreated
     * rebuilds the adapter from this list instead of asking MenuSlideInstaller for a refresh.
     */
    List<MenuSlideItem> menuItems;
    /**
     * Null until the first menu list arrives; setSelectedPosition and the UUID and PLM message
     * handlers check it before use.
     */
    MenuSlideAdapter menuAdapter;

    ListView menuListView;
    Button settingsButton;
    TextView internetHintView;
    PandoraLoginProxy pandoraLoginProxy;
    private DoubanLoginProxy doubanLoginProxy = null;
    View rootView;
    LinearLayout headerBox;
    /**
     * Created when the fragment object is constructed, so it is bound to that thread's Looper;
     * device callbacks post their fragment swaps and menu updates here, and the 20-second
     * loading-dialog timeouts are queued on it too.
     */
    Handler handler = new Handler();
    /**
     * Built in onCreate and posted after a menu choice to show the center page and hide the menu
     * page; it does nothing when the host is not a MusicContentPagersActivity.
     */
    Runnable pagerRefreshTask = null;
    /**
     * Highlighted row index, -1 for none; held apart from the adapter so that a freshly created
     * adapter can restore the highlight.
     */
    int selectedPosition = -1;

    Resources resources = null;

    /**
     * Pull-to-refresh is disabled for it in initView, so it serves only to scroll the menu.
     */
    PTRScrollView scrollView = null;


    /**
     * Returns null before onAttach and throws ClassCastException if the host is not a
     * FragmentActivity; the fragment-replacement calls below pass its result to FragTabUtils.
     */
    public FragmentActivity getFragmentActivity() {
        return (FragmentActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Observable keeps a strong reference to each registered observer, so this registration
        // must be paired with deleteObserver in onDestroy or the singleton would keep notifying a
        // destroyed fragment.
        MenuSlideInstaller.getInstance().addObserver(this);
        // Registered under the same flag that onDestroy checks before unregistering, so
        // registration and removal stay paired.
        if (GlobalConstant.dossTingbaEnabled)
            AlbumMetadataUpdater.getInstance().addObserver(this);

        // Asks for coarse location with request code 10 when it is not yet granted; that answer
        // arrives later in onRequestPermissionsResult, while the else branch reacts at once.
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    10);
        } else {
            onPermissionReady();
        }
        // Both proxies exist before onCreateView, so they are ready by the time a menu row can be
        // tapped and loadPandoraSession or loadDoubanSession uses them.
        pandoraLoginProxy = new PandoraLoginProxy();
        doubanLoginProxy = new DoubanLoginProxy();

        // Posted rather than run inline, so the page change runs after the current message,
        // including the rest of the click handling, has finished.
        pagerRefreshTask = new Runnable() {
            @Override
            public void run() {
                if (getFragmentActivity() instanceof MusicContentPagersActivity) {
                    ((MusicContentPagersActivity) getFragmentActivity()).showCenterPage(true);
                    ((MusicContentPagersActivity) getFragmentActivity()).showMenuPageAnimated(false);
                }
            }
        };
    }

    /**
     * Reached both when the permission was already held and after request 10 is answered either
     * way; the body is empty.
     */
    private void onPermissionReady() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty result array, which Android delivers when the request is interrupted, returns
        // here before grantResults[0] is read.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults == null || grantResults.length <= 0)
            return;
        // Only the first entry is checked, matching the single permission requested with code 10
        // in onCreate; granted and denied both lead to onPermissionReady.
        if (requestCode == 10) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionReady();
            } else {
                onPermissionReady();
            }
        } else if (requestCode == 11) {
            // Request code 11 is not issued in this class; its outcome is only logged, with no
            // further action.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                LogsUtil.logVerbose("MUZO-UI", "permission is granted after requested！");
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                LogsUtil.logVerbose("MUZO-UI", "permission is not granted after requested！");
            } else {
                LogsUtil.logVerbose("MUZO-UI", "permission is not granted after requested！");
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same singletons as onCreate so that notifications stop once the
        // fragment is destroyed.
        super.onDestroy();
        MenuSlideInstaller.getInstance().deleteObserver(this);
        if (GlobalConstant.dossTingbaEnabled)
            AlbumMetadataUpdater.getInstance().deleteObserver(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view tree is inflated once and reused across view recreations. A View can have only
        // one parent, so a reused tree still attached to an old container is detached first;
        // adding it again would throw IllegalStateException.
        if (rootView == null) {
            // Inflated with a null parent, so layout parameters from the container are not applied
            // to the root.
            rootView = inflater.inflate(R.layout.frag_menu_content_left, null);
        } else {
            if (rootView.getParent() != null) {
                ViewGroup p = (ViewGroup) rootView.getParent();
                p.removeView(rootView);
            }
        }
        // initView must run first because bindSlots and initUtils use the button, hint and header
        // it looks up; all three run again on each view creation and look up the same views again.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-empty cached list is turned into a new adapter right here; otherwise the installer
        // is asked to refresh and the list comes back through update as a TYPE_SUPPORT_MENU
        // message.
        if (menuItems != null && menuItems.size() > 0) {
            menuAdapter = createMenuAdapter(menuItems);
        } else {
            MenuSlideInstaller.getInstance().requestRefresh();
        }
    }

    /**
     * Returns true when there is no current device. Otherwise it builds a MenuBar from capability,
     * plmSupport and a stream mask and asks MenuBarConstantsImpl.hasHighFeature about menuKey. The
     * mask is streamsAll unless that is -1, in which case streams is used: with streamsAll = -1
     * and streams = 5, the MenuBar gets 5 as its third argument.
     */
    public boolean isMenuSupported(int menuKey) {
        boolean bsupported = true;
        DeviceItem currentDevice = WAApplication.instance.currentDevice;
        if (currentDevice == null)
            return bsupported;
        int plm = currentDevice.deviceProperty.streams;
        int high = currentDevice.deviceProperty.plmSupport;
        int main = currentDevice.deviceProperty.streamsAll;
        int low = currentDevice.deviceProperty.capability;
        if (main != -1) {
            MenuBar menuBar = new MenuBar(low, high, main);
            bsupported = MenuBarConstantsImpl.hasHighFeature(menuBar, menuKey);
        } else {
            MenuBar menuBar = new MenuBar(low, high, plm);
            bsupported = MenuBarConstantsImpl.hasHighFeature(menuBar, menuKey);
        }
        return bsupported;
    }

    /**
     * Dispatches a tap by comparing item.id against fixed ids in order, so the first matching
     * branch wins. Branches that launch something or wait for a device reply return early;
     * branches that only set fragBase fall through to the shared swap at the end. Ids tested
     * together with isInternetConnected drop to the final else when offline: tapping the id for
     * FragTabRadioTuneMain offline reaches the else, matches no plm_ id, leaves source null and
     * returns with no visible change.
     */
    private void onMenuItemClick(final int position, MenuSlideItem item) {
        String menuId = item.id;
        FragTabBackBase fragBase = null;
        // Runs for every tap before the branch is chosen, including ids that end with no action.
        FragMenuContentCT.setHeaderVisible(false);

        // Hands off to loadAmazonAlexa, which picks its fragment from the device's reply and
        // returns no fragment here, so the shared swap below is skipped.
        if (isInternetConnected && menuId.equals("Amazon")) {
            loadAmazonAlexa(item, position);
        } else if (menuId.equals("tencent tvs")) {
            loadTencentTvs(item, position);
        } else if (isInternetConnected && menuId.equals("baiduvoice")) {
            loadDueros(position);
        } else if (isInternetConnected && menuId.equals("duerosskillsstore")) {
            loadDuerosSkill(position);
        } else if (isInternetConnected && menuId.equals("BaiduWithXiaodu")) {
            // Logged-in users get the fragment only when the device reports a non-empty
            // duerosVersion; with an empty version fragBase stays null and nothing is shown.
            // Logged-out users get a toast and the SDK login flow instead.
            if (DuerSDK.isLogin()) {
                if (!StringUtils.isEmpty(WAApplication.instance.currentDevice.deviceProperty.duerosVersion)) {
                    fragBase = new FragAdditionFunctionWithXiaodu();
                    setSelectedPosition(position);
                }
            } else {
                WAApplication.instance.showToast(getActivity(),true,"Not logged in");
                DuerSDK.login(getActivity(), null);
            }
        } else if (menuId.equals("favorite")) {
            // Reachable whether or not the device is online, like the ids for help, settings and
            // adding services.
            fragBase = new FragTabFavorite();
        } else if (menuId.equals("music")) {
            // With no current device the tap is ignored. Otherwise a fixed command string is sent
            // over the device's UART client when a provider and client exist, and
            // FragTabMyMusicBar is shown even if no command could be sent.
            DeviceItem device = WAApplication.instance.currentDevice;
            if (device != null) {
                DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(
                        device.uuid);
                if (provider != null) {
                    NIOUartClient client = provider.getUartClient();
                    if (client != null) {
                        client.sendCommand("MCU+USB+GET&MCU+MMC+GET&");

                    }
                }
            } else
                return;
            fragBase = new FragTabMyMusicBar();

        } else if (isInternetConnected && menuId.equals("recentPlay")) {
            fragBase = new FragTabMusicHistory();
            // Title and pager mode are set on the instance before it is handed to the shared swap
            // below.
            String title = SkinResourcesUtils.resolveString("mymusic_Recently_Played");
            ((FragTabMusicHistory) fragBase).setTitle(title);
            ((FragTabMusicHistory) fragBase).setPagerMode(true);
        } else if (isInternetConnected && menuId.equals("HymShop")) {
            // The URL comes from skin resources; the branch returns without touching the
            // highlight, since the content pane is not replaced.
            Intent i = new Intent();
            i.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(SkinResourcesUtils.resolveString("hym_shop_url"));
            i.setData(content_url);
            startActivity(i);
            return;

        } else if (isInternetConnected && menuId.equals("HymMusic")) {
            Intent i = new Intent();
            i.setAction("android.intent.action.VIEW");
            Uri content_url = Uri
                    .parse(SkinResourcesUtils.resolveString("hym_music_url"));
            i.setData(content_url);
            startActivity(i);
            return;
        } else if ((AppConfig.newStyle || isInternetConnected) && menuId.equals("search")) {
            // With AppConfig.newStyle set, search is reachable offline;
            // GlobalConstant.newLocalMusicSearchEnabled picks which search fragment is built, and
            // each is told through its own setter that it is hosted in the pager.
            if (GlobalConstant.newLocalMusicSearchEnabled) {
                FragNewNormalLocalPhoneMusicMainSearch f = new FragNewNormalLocalPhoneMusicMainSearch();
                f.setHostedInPager(true);
                fragBase = f;
            } else {
                FragNormalLocalPhoneMusicMainSearch f = new FragNormalLocalPhoneMusicMainSearch();
                f.setFromPager(true);
                fragBase = f;
            }
        } else if (isInternetConnected && menuId.equals("douban")) {
            // Each gated service passes its own key to isMenuSupported and shows the firmware
            // toast when it is unsupported. Here the highlight is set before the request is sent,
            // whereas several other services set it inside their reply handlers.
            if (!isMenuSupported(11)) {
                showFirmwareOutdatedToast();
                return;
            }
            setSelectedPosition(position);
            loadDoubanSession();
            return;
        } else if (isInternetConnected && menuId.equals("pandora")) {
            if (!isMenuSupported(21)) {
                showFirmwareOutdatedToast();
                return;
            }
            setSelectedPosition(position);
            loadPandoraSession();
            return;
        }

        else if (isInternetConnected && menuId.equals("TuneIn")) {
            if (!isMenuSupported(16)) {
                showFirmwareOutdatedToast();
                return;
            }
            fragBase = new FragTabRadioTuneMain();

        } else if (isInternetConnected && menuId.equals("Ximalaya")) {
            if (!isMenuSupported(15)) {
                showFirmwareOutdatedToast();
                return;
            }
            // Build.VERSION.SDK is the string form of the API level; below 14 the tap is ignored.
            if (Integer.parseInt("" + Build.VERSION.SDK) < 14) {
                return;
            }
            fragBase = new FragTabXmlyNewMain();

        } else if (isInternetConnected && menuId.equals("spotify")) {
            if (!isMenuSupported(22)) {
                showFirmwareOutdatedToast();
                return;
            }
            // startSpotify chooses between an instruction screen, the in-app activity and the
            // installed app, and sets the highlight itself.
            startSpotify(position);
            return;
        } else if (menuId.equals("light_ctrl")) {
            return;
        } else if (isInternetConnected && menuId.equals("IHeartRadio")) {
            if (!isMenuSupported(17)) {
                showFirmwareOutdatedToast();
                return;
            }
            // With the new flag set, three genre lists are requested before the user-info lookup
            // in loadIHeartRadio. With the flag cleared, fragBase stays null and the tap has no
            // effect.
            if (GlobalConstant.newIHeartRadioEnabled) {
                IHeartRadioRequestAction.getLiveRadioGenres(false, null);
                IHeartRadioRequestAction.getCustomRadioGenres(false, null);
                IHeartRadioRequestAction.getPodcastGenres(false, null);
                loadIHeartRadio(position);
                return;
            }
        } else if (isInternetConnected && menuId.equals("Qingtingfm")) {
            if (!isMenuSupported(14)) {
                showFirmwareOutdatedToast();
                return;
            }
            FragQingTingFMMain qingtingMain = new FragQingTingFMMain();
            fragBase = qingtingMain;
        } else if (menuId.equals("tfcard")) {
        } else if (menuId.equals("downloaded")) {
            return;
        } else if (isInternetConnected && menuId.equals("QQPlayer")) {
            if (!isMenuSupported(3)) {
                showFirmwareOutdatedToast();
                return;
            }
            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launch activity; that case ends in a toast hinting at a download.
            PackageManager packageManager = WAApplication.instance.getApplicationContext()
                    .getPackageManager();
            Intent it = new Intent();
            it = packageManager.getLaunchIntentForPackage("com.tencent.qqmusic");
            if (it == null) {
                String msg = SkinResourcesUtils
                        .resolveString("content_Find_no_QQMusic__would_like_to_download_");
                WAApplication.instance.showToast(getActivity(), true, msg);
                return;
            }
            if (enabled)
                ;
            startActivity(it);
            return;
        } else if (isInternetConnected && menuId.equals("TiDal")) {
            if (!isMenuSupported(18)) {
                showFirmwareOutdatedToast();
                return;
            }
            // pendingLoginRefresh is a static flag on FragTidalInit, set before the fragment goes
            // through the shared swap.
            FragTidalInit f = new FragTidalInit();
            FragTidalInit.pendingLoginRefresh = true;
            fragBase = f;
        } else if (isInternetConnected && menuId.equals("radiode")) {
            FragMain f = new FragMain();
            fragBase = f;
        } else if (menuId.equals("add_musice_service")) {
            getActivity().startActivity(new Intent(getActivity(), AddMoreServicesActivity.class));
            return;
        } else if (menuId.equals("about_us")) {
            getActivity().startActivity(new Intent(getActivity(), LocalSettingActivity.class));
            return;
        } else if (isInternetConnected && menuId.equals("vTuner")) {
            FragTabVTunerMain f = new FragTabVTunerMain();
            fragBase = f;
        } else if (isInternetConnected && menuId.equals("Rhapsody")) {
            if (!isMenuSupported(23)) {
                showFirmwareOutdatedToast();
                return;
            }
            // Both catalog ids reuse loadRhapsody. The static query parameters and mode flags are
            // set first so that the following requests and adapters see them: this id clears
            // queryParams to an empty string and sets both modes true, while the next id appends a
            // catalog parameter and sets both false.
            RhapsodyConstants.queryParams = "";
            FragRhapsodyBase.setRhapsodyMode(true);
            RhapsodyBaseAdadpter.setUseRhapsody(true);
            loadRhapsody(position, "Rhapsody");
            return;
        } else if (isInternetConnected && menuId.equals("Aldi Life Muisk")) {
            if (!isMenuSupported(31)) {

            }
            RhapsodyConstants.queryParams = "&catalog=DE_ALDI_BOLT";
            FragRhapsodyBase.setRhapsodyMode(false);
            RhapsodyBaseAdadpter.setUseRhapsody(false);
            loadRhapsody(position, "AldiLife");
            return;
        } else if (isInternetConnected && menuId.equals("deezer")) {
            if (!isMenuSupported(28)) {
                showFirmwareOutdatedToast();
                return;
            }
            loadDeezer(position);
            return;
        } else if (isInternetConnected && (menuId.equals("deezer") || menuId.equals("Rhapsody"))) {
            String msg = SkinResourcesUtils.resolveString("title_coming_soon_disabled");
            WAApplication.instance.showToast(getActivity(), true, msg);
            return;
        } else if (isInternetConnected && menuId.equals("Qobuz")) {
            if (!isMenuSupported(27)) {
                showFirmwareOutdatedToast();
                return;
            }
            loadQobuz(position);
            return;
        } else if (menuId.equals("help")) {
            startActivity(new Intent(getFragmentActivity(), HelpMainActivity.class));
            return;
        } else if (menuId.equals("Settings")) {
            startActivity(new Intent(getActivity(), LocalSettingActivity.class));
            return;
        } else {
            DeviceItem currentDevice = WAApplication.instance.currentDevice;
            if (currentDevice != null) {
                String source = null;
                // A separator row sends no command and records no source, so nothing changes.
                if (menuId.equals("plm_sperator")) {

                } else if (menuId.equals("plm_line-in")) {
                    DeviceSettingAction.setSwitchMode(currentDevice, "line-in");
                    source = "line-in";
                } else if (menuId.equals("plm_line-in2")) {
                    DeviceSettingAction.setSwitchMode(currentDevice, "line-in2");
                    source = "secord_linein";
                } else if (menuId.equals("plm_radio")) {
                    DeviceSettingAction.setSwitchMode(currentDevice, "FM");
                    source = "fm";
                } else if (menuId.equals("plm_bluetooth")) {
                    DeviceSettingAction.setSwitchMode(currentDevice, "bluetooth");
                    source = "bluetooth";
                } else if (menuId.equals("plm_udisk")) {
                    // Tapping the local storage source that is already active returns without
                    // resending the mode; the comparison ignores case.
                    if (currentDevice.deviceInfoExt.getTrackSource().equalsIgnoreCase(
                            "songlist-local"))
                        return;
                    DeviceSettingAction.setSwitchMode(currentDevice, "udisk");
                    source = "songlist-local";
                    // withUSB true and withTF false; refreshStorageSource runs one second later.
                    refreshStorageSource(true, false);

                } else if (menuId.equals("plm_tfcard")) {
                    if (currentDevice.deviceInfoExt.getTrackSource().equalsIgnoreCase(
                            "songlist-local_tf"))
                        return;
                    DeviceSettingAction.setSwitchMode(currentDevice, "TFcard");
                    source = "songlist-local_tf";
                    refreshStorageSource(false, true);

                } else if (menuId.equals("plm_optical")) {
                    DeviceSettingAction.setSwitchMode(currentDevice, "optical");
                    source = "optical";
                } else if (menuId.equals("plm_rca")) {
                    DeviceSettingAction.setSwitchMode(currentDevice, "RCA");
                    source = "RCA";
                } else if (menuId.equals("plm_ext_usb")) {
                    DeviceSettingAction.setSwitchMode(currentDevice, "external_usb");
                    source = "external_usb";
                } else if (menuId.equals("plm_coaxial")) {
                    DeviceSettingAction.setSwitchMode(currentDevice, "co-axial");
                    source = "co-axial";
                } else if (menuId.equals("plm_xlr")) {
                    DeviceSettingAction.setSwitchMode(currentDevice, "xlr");
                    source = "xlr";
                }

                // Both conditions are needed: ids without a match leave source null, and the
                // device may have no extended info.
                if (source != null && currentDevice.deviceInfoExt != null) {
                    // Stored upper-cased: plm_udisk stores SONGLIST-LOCAL, and once getTrackSource
                    // reports that value, a second tap matches the case-insensitive test above and
                    // returns early.
                    currentDevice.deviceInfoExt.forceTrackSource(source.toUpperCase());
                    menuAdapter.notifyDataSetChanged();
                }
            }
            return;
        }
        // Shared swap for branches that chose a fragment. The order is: highlight, queue the page
        // switch to run after this method, reset FragTabUtils state and back stack, clear the
        // pager's own back stack, and only then replace R.id.vfrag.
        if (fragBase != null) {
            setSelectedPosition(position);

            // show the content page and replace its fragment with the chosen one
            handler.postDelayed(pagerRefreshTask, 0);
            FragTabUtils.reset();
            FragTabUtils.clearBackStack(getActivity());
            FragTabUtils.resetMenuContent(getActivity());

            this.refreshContentPager();
            // If the activity's current layout has no R.id.vfrag, no replacement happens although
            // the highlight has already moved.
            if (getFragmentActivity() != null && getFragmentActivity().findViewById(R.id.vfrag) != null) {
                FragTabUtils.replaceFragment(getFragmentActivity(), R.id.vfrag, fragBase, false);
            }
            if (!((menuId.equals("IHeartRadio") && GlobalConstant.newIHeartRadioEnabled) || menuId.equals("Rhapsody")
                    || menuId.equals("Amazon"))) {
                FragMenuContentCT.setFooterVisible(false);
            }
        }
    }

    /**
     * Returns at once without an activity. Without AppConfig.newStyle, or with
     * spotifyInstructionsOnly, it opens ContainerActivity with the spotify_instructions tag.
     * Otherwise it opens SpotifyActivity once the help has been shown; before that it launches the
     * installed app by package, or offers the download dialog when that package has no launch
     * intent.
     */
    private void startSpotify(final int position) {
        if (getActivity() == null)
            return;
        setSelectedPosition(position);
        if (!AppConfig.newStyle) {
            startActivity(new Intent(getFragmentActivity(), ContainerActivity.class).putExtra("FRAGMENT_TAG", "spotify_instructions"));

        } else if (AppConfig.spotifyInstructionsOnly) {
            startActivity(new Intent(getFragmentActivity(), ContainerActivity.class).putExtra("FRAGMENT_TAG", "spotify_instructions"));

        } else {
            if (LocalSoftSetting.isSpotifyHelpShown()) {
                startActivity(new Intent(getActivity(), SpotifyActivity.class));
            } else {
                PackageManager packageManager = WAApplication.instance.getApplicationContext()
                        .getPackageManager();
                Intent it = new Intent();
                it = packageManager.getLaunchIntentForPackage("com.spotify.music");
                if (it != null) {
                    setSelectedPosition(position);
                    startActivity(it);
                } else {
                    showSpotifyDownloadDialog();
                }
            }
        }
    }

    /**
     * Builds one of two dialogs according to AppConfig.newStyle. In the new style the store page
     * is opened from onCancel, in the old style from onConfirm; in both, the other button only
     * dismisses. The store link is followed only when isMarketAppInstalled finds the store
     * package, and it is posted to the handler.
     */
    private void showSpotifyDownloadDialog() {
        if (AppConfig.newStyle) {
            DlgLinkWarningNew dlwn = new DlgLinkWarningNew(getFragmentActivity());
            dlwn.hideContentLayout();
            dlwn.setButtonTexts(SkinResourcesUtils.resolveString("setting_Confirm"),
                    SkinResourcesUtils.resolveString("setting_Cancel"));
            dlwn.setAliasText(SkinResourcesUtils
                    .resolveString("spotify_Find_no_Spotify__would_like_to_download_"));
            dlwn.setListener(new DlgLinkWarningNew.ILinkWarningListener() {

                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                    if (isMarketAppInstalled(WAApplication.instance.getBaseContext(),
                            "com.android.vending")) {
                        if (handler != null)
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Uri uri = Uri.parse("market://details?id=com.spotify.music");
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    if (it != null) {
                                        // setPackage restricts the view intent to the store
                                        // package, so the market link opens there and no chooser
                                        // is offered.
                                        it.setPackage("com.android.vending");
                                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(it);
                                    }
                                }
                            });

                    }
                }
            });
            dlwn.show();
        } else {
            DlgLinkWarning dlg = new DlgLinkWarning(getFragmentActivity());
            dlg.setAliasText(SkinResourcesUtils
                    .resolveString("spotify_Find_no_Spotify__would_like_to_download_"));
            dlg.setAliasColor(GlobalUIConfig.aliasColor);
            dlg.setListener(new DlgLinkWarning.ILinkWarningListener() {

                @Override
                public void onConfirm(Dialog dialog) {
                    dialog.dismiss();
                    if (isMarketAppInstalled(WAApplication.instance.getBaseContext(),
                            "com.android.vending")) {
                        if (handler != null)
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Uri uri = Uri.parse("market://details?id=com.spotify.music");
                                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                    if (it != null) {
                                        it.setPackage("com.android.vending");
                                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(it);
                                    }
                                }
                            });

                    }
                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            dlg.show();
        }
    }

    /**
     * Queries activities answering ACTION_MAIN with CATEGORY_APP_MARKET and returns true as soon
     * as one belongs to marketPkg. A null context, a null or empty result, or no match gives
     * false. A package name that cannot be read stays empty and is skipped: with two resolved
     * markets, one unreadable and one equal to marketPkg, the second yields true.
     */
    public boolean isMarketAppInstalled(Context context, String marketPkg) {
        if (context == null)
            return false;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_APP_MARKET);
        List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(intent, 0);
        if (infos != null && infos.size() != 0) {
            for (int i = 0, count = infos.size(); i < count; i++) {
                String pkgName = "";
                try {
                    pkgName = infos.get(i).activityInfo.packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(pkgName) && pkgName.equals(marketPkg)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs one second later on the handler. It overwrites device.vendor with a fixed string for
     * each test that passes, then asks MenuSlideInstaller to refresh the local music rows. Called
     * with withUSB true and withTF false, as from plm_udisk, only the second test can apply, so
     * vendor changes only when device.checked is true; when both tests pass, the second assignment
     * wins.
     */
    private void refreshStorageSource(final boolean withUSB, final boolean withTF) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DeviceItem device = WAApplication.instance.currentDevice;
                if (device != null) {
                    if (device.online && !withUSB) {
                        device.vendor = "AXX+USB+FFF";
                    }
                    if (device.checked && !withTF) {
                        device.vendor = "AXX+MMC+FFF";
                    }
                }
                MenuSlideInstaller.getInstance().notifyLocalMusicBars();
            }
        }, 1000L);
    }

    /**
     * A duration of 0 is Toast.LENGTH_SHORT; the application context keeps the toast independent
     * of whether the fragment is still attached.
     */
    public void showFirmwareOutdatedToast() {
        String toast = SkinResourcesUtils
                .resolveString("content_Current_version_is_out_of_date__Please_upgrade_your_firmware_");
        Toast.makeText(WAApplication.instance.getApplicationContext(), toast, 0).show();
    }

    /**
     * Does nothing without an activity, which matters for replies arriving after detach; otherwise
     * the host is cast to MusicContentPagersActivity, so it must be one whenever this runs.
     * Synchronized on the fragment because album messages call it from the notifying thread while
     * menu flows call it from the handler.
     */
    final synchronized void refreshContentPager() {
        if (getActivity() != null) {
            ((MusicContentPagersActivity) getActivity()).clearBackStack();
        }
    }

    /**
     * Looks up the menu views from rootView and sets both texts. The internet flag and the header
     * visibility are updated only when a device exists; otherwise the flag keeps its earlier
     * value, false on first creation, and the header keeps the visibility from the layout.
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        scrollView = (PTRScrollView) rootView.findViewById(R.id.scrollview_content);
        // Just-scrolling mode with Mode.DISABLED keeps the pull-to-refresh container as a plain
        // scroller for the menu.
        scrollView.setJustScrolling(true);
        scrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        headerBox = (LinearLayout) rootView.findViewById(R.id.vmenu_headerbox);

        menuListView = (ListView) rootView.findViewById(R.id.vlist);
        settingsButton = (Button) rootView.findViewById(R.id.vset_local);
        internetHintView = (TextView) rootView.findViewById(R.id.vmenu_internet);

        settingsButton.setText(SkinResourcesUtils.resolveString("content_Settings"));
        internetHintView.setText(SkinResourcesUtils
                .resolveString("setting_Please_make_sure_you_are_connected_to_the_internet"));

        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null) {
            // The header box carries the connectivity hint, so it is hidden while the device is
            // online and shown otherwise.
            isInternetConnected = device.deviceProperty.isInternetConnected();
            if (isInternetConnected) {
                headerBox.setVisibility(View.GONE);
            } else {
                headerBox.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The settings button opens LocalSettingActivity, the same screen that the about_us and
     * Settings menu ids open.
     */
    @Override
    public void bindSlots() {
        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), LocalSettingActivity.class));
            }
        });
    }

    /**
     * The only utility setup is theming, which depends on the views that initView has already
     * looked up.
     */
    @Override
    public void initUtils() {
        applyThemeForDevice();
    }

    /**
     * The style flags are tested in this order and the first one set wins; with none set, the
     * layout's own colours remain.
     */
    private void applyThemeForDevice() {
        if (AppConfig.defaultStyle) {
            applyDefaultTheme();
        } else if (AppConfig.newStyle) {
            applyNoInternetTheme();
        } else if (AppConfig.customButtonStyle) {
            applyButtonTheme(GlobalUIConfig.secondaryColor, GlobalUIConfig.secondaryHighlightColor);
        }
    }

    private void applyDefaultTheme() {
        rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);
        applyButtonTheme(GlobalUIConfig.primaryColor, GlobalUIConfig.primaryHighlightColor);

    }

    /**
     * Replaces the hint text set in initView and turns the hint into a link to
     * LinkDeviceAddActivity.
     */
    private void applyNoInternetTheme() {
        internetHintView.setText(SkinResourcesUtils
                .resolveString("content_The_device_isn_t_connected_to_the_internet"));
        headerBox.setBackgroundColor(GlobalUIConfig.primaryColor);

        // The image is resolved by name from the skin resources, not from R.drawable.
        ImageView img = (ImageView) rootView.findViewById(R.id.vmenu_img);
        img.setVisibility(View.VISIBLE);
        img.setImageDrawable(SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "intercome_intercomhome_006"));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled
        // a second time.
        internetHintView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_14));
        internetHintView.setBackgroundColor(GlobalUIConfig.primaryColor);
        internetHintView.setTextColor(GlobalUIConfig.hintTextColor);
        internetHintView.setGravity(Gravity.CENTER_VERTICAL);
        // WRAP_CONTENT width with MATCH_PARENT height lets the vertically centred hint fill the
        // header's height.
        internetHintView.setLayoutParams(params);
        internetHintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), LinkDeviceAddActivity.class);
                // The add-device activity is started first, then the pager is moved to its right
                // page.
                startActivity(i);
                ((MusicContentPagersActivity) getActivity()).showRightPage(true);
            }
        });

        settingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
        applyButtonTheme(GlobalUIConfig.primaryColor, GlobalUIConfig.primaryHighlightColor);
    }

    /**
     * Tints the settings icon with a two-state colour list built from the two colours and uses an
     * equal list for the button text.
     */
    private void applyButtonTheme(int textColorNormal, int textColorHighlight) {
        Drawable left = SkinResourcesUtils.tintDrawableWithList(
                SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources()
                        .getDrawable(R.drawable.icon_sourcemanage_setting_default)),
                SkinResourcesUtils.createColorStateList(textColorNormal, textColorHighlight));
        // setCompoundDrawables uses the drawable's own bounds, unlike the IntrinsicBounds variant,
        // so without this the icon would have zero size.
        left.setBounds(0, 0, left.getMinimumWidth(), left.getMinimumHeight());

        settingsButton.setCompoundDrawables(left, null, null, null);
        settingsButton.setTextColor(SkinResourcesUtils.createColorStateList(textColorNormal,
                textColorHighlight));
    }

    /**
     * 显示Qobuz的数据
     */
    private void loadQobuz(final int position) {
        // Requires extended device info. On success a not login message selects FragQobuzLogin and
        // any other message selects FragQobuzMainContent after saving the user info; the chosen
        // fragment then goes through the same reset-and-replace sequence as the end of
        // onMenuItemClick. On error a failure toast is posted and the dialog hidden.
        if (handler != null) {
            DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
            if (deviceInfoExt == null)
                return;
            // Posted without being removed when the reply comes, so 20 s (20 * 1000 ms) after the
            // tap it hides whatever loading dialog is showing at that moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20 * 1000);
            // The provider may be null here; the request is still made with it.
            DlnaServiceProvider sevicePro = WAApplication.instance.getDlnaServiceProvider();
            if (sevicePro == null) {
                WAApplication.instance.showLoading(getFragmentActivity(), false, null);
            }
            String loadString = SkinResourcesUtils.resolveString("setting_Please_wait");
            WAApplication.instance.showLoading(getFragmentActivity(), true, loadString);
            final String requestTitle = "Qobuz";
            // Both callbacks hide the loading dialog themselves, while the fragment choice and
            // swap are posted to the handler.
            QobuzRequestAction.fetchUserInfo(sevicePro, requestTitle,
                    new QobuzRequestAction.IGetUserInfoListener() {
                        @Override
                        public void onSuccess(final QobuzGetUserInfoItem item) {
                            WAApplication.instance.showLoading(getFragmentActivity(), false,
                                    null);
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FragQobuzBase fragQobuzBase = null;
                                        if (item.msg.equals("not login")) {
                                            fragQobuzBase = new FragQobuzLogin();
                                        } else {
                                            fragQobuzBase = new FragQobuzMainContent();
                                            QobuzSharedPreference.getInstance().saveUserInfo(item);
                                        }
                                        // Mirrors the end of onMenuItemClick: highlight, queued
                                        // page switch, FragTabUtils reset and back-stack clearing,
                                        // then replacement only when R.id.vfrag exists.
                                        if (fragQobuzBase != null) {
                                            setSelectedPosition(position);
                                            handler.postDelayed(pagerRefreshTask, 0);
                                            FragTabUtils.reset();
                                            FragTabUtils.clearBackStack(getActivity());
                                            FragTabUtils.resetMenuContent(getActivity());

                                            refreshContentPager();
                                            if (getFragmentActivity() != null &&
                                                    getFragmentActivity().findViewById(R.id.vfrag) != null) {
                                                FragTabUtils.replaceFragment(getFragmentActivity(),
                                                        R.id.vfrag, fragQobuzBase, false);
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Throwable ex) {
                            LogsUtil.logVerbose("MUZO-UI", "getUserInfo: " + ex.getMessage());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    String failStr = SkinResourcesUtils
                                            .resolveString("content_Fail");
                                    WAApplication.instance.showToast(getActivity(), true, failStr,
                                            Gravity.CENTER);

                                }
                            });
                            WAApplication.instance.showLoading(getFragmentActivity(), false, null);
                        }
                    });
        }
    }

    /**
     * 显示Pandora的数据
     */
    private void loadPandoraSession() {
        // Queues the page switch and shows the dialog before querying through pandoraLoginProxy.
        // On success isMarkSearch decides: true saves the reported login name, password and proxy
        // and shows FragTabPandoraContent; false clears the saved session and shows
        // FragTabPandoraLogin. A failure shows the login fragment.
        handler.postDelayed(pagerRefreshTask, 0);
        String loadString = SkinResourcesUtils.resolveString("setting_Please_wait");
        WAApplication.instance.showLoading(getFragmentActivity(), true, loadString);

        pandoraLoginProxy.queryPandoraQueue(new DlnaServiceProvider.IQueryPandoraQueue() {
            @Override
            public void onSuccess(final SourceItemPandora item) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        FragTabUtils.reset();
                        FragTabUtils.clearBackStack(getActivity());
                        FragTabUtils.resetMenuContent(getActivity());

                        refreshContentPager();

                        if (item.isMarkSearch()) {
                            PandoraLoginSessions.save(item.loginUsername, item.loginPassword,
                                    item.httpProxy);
                            FragTabPandoraContent fragPandoraContent = new FragTabPandoraContent();
                            if (fragPandoraContent != null && getFragmentActivity() != null)
                                FragTabUtils.replaceFragment(getFragmentActivity(), R.id.vfrag,
                                        fragPandoraContent, false);
                        } else {
                            PandoraLoginSessions.clear();
                            FragTabPandoraLogin fragPandoraLogin = new FragTabPandoraLogin();
                            if (fragPandoraLogin != null && getFragmentActivity() != null) {
                                FragTabUtils.replaceFragment(getFragmentActivity(), R.id.vfrag,
                                        fragPandoraLogin, false);
                            }
                        }

                    }
                });
                // Hides the dialog on the callback thread right after posting, so it may close
                // before the posted swap has run.
                WAApplication.instance.showLoading(getFragmentActivity(), false, null);
            }

            @Override
            public void onFailure(final Throwable ex) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshContentPager();
                        FragTabPandoraLogin fragPandoraLogin = new FragTabPandoraLogin();
                        if (fragPandoraLogin != null && getFragmentActivity() != null) {
                            FragTabUtils.replaceFragment(getFragmentActivity(), R.id.vfrag,
                                    fragPandoraLogin, false);
                        }

                    }
                });

                WAApplication.instance.showLoading(getFragmentActivity(), false, null);
            }
        });

    }

    /**
     * 显示Douban的数据
     */
    private void loadDoubanSession() {
        // Clears the pager's back stack and hides the footer before the request, then browses the
        // current device's queue through doubanLoginProxy. On success isMarkSearch picks the
        // channel fragment or the login fragment; on failure the login fragment is shown.
        refreshContentPager();
        FragMenuContentCT.setFooterVisible(false);
        handler.postDelayed(pagerRefreshTask, 0);
        String loadString = SkinResourcesUtils.resolveString("setting_Please_wait");
        WAApplication.instance.showLoading(getFragmentActivity(), true, loadString);
        doubanLoginProxy.browseDoubanQueue(WAApplication.instance.currentDevice,
                new DlnaServiceProvider.IQueryDoubanQueue() {
                    @Override
                    public void onSuccess(final SourceItemDouban item) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                FragTabUtils.reset();
                                FragTabUtils.clearBackStack(getActivity());
                                FragTabUtils.resetMenuContent(getActivity());

                                refreshContentPager();

                                if (item.isMarkSearch()) {
                                    FragTabDoubanAppChls tmp = new FragTabDoubanAppChls();
                                    if (tmp != null) {
                                        tmp.setSelectedItem(item);
                                        // The reply item is handed to the channel fragment before
                                        // the fragment is placed in R.id.vfrag.
                                        FragTabUtils.replaceFragment(getFragmentActivity(),
                                                R.id.vfrag, tmp, false);
                                    }
                                } else {
                                    FragTabDoubanLogin fragDoubanLogin = new FragTabDoubanLogin();
                                    if (fragDoubanLogin != null && getActivity() != null) {
                                        FragTabUtils.replaceFragment(getActivity(), R.id.vfrag,
                                                fragDoubanLogin, false);
                                    }
                                }
                            }
                        });
                        WAApplication.instance.showLoading(getFragmentActivity(), false, null);
                    }

                    @Override
                    public void onFailure(final Throwable ex) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                FragTabUtils.reset();
                                FragTabUtils.clearBackStack(getActivity());
                                FragTabUtils.resetMenuContent(getActivity());

                                refreshContentPager();
                                // Credentials are cleared only on failure; a success without
                                // isMarkSearch keeps them and still shows the login fragment.
                                DoubanLoginSessions.clearCredentials();
                                FragTabDoubanLogin fragDoubanLogin = new FragTabDoubanLogin();
                                if (fragDoubanLogin != null && getActivity() != null) {
                                    FragTabUtils.replaceFragment(getActivity(), R.id.vfrag,
                                            fragDoubanLogin, false);
                                }
                            }
                        });
                        WAApplication.instance.showLoading(getFragmentActivity(), false, null);
                    }
                });

    }

    /**
     * Observable notifications may arrive on any thread. Menu messages are posted to the handler,
     * album messages run on the notifying thread through the synchronized refreshContentPager, and
     * skin messages call updateThemeWisound, whose body is empty.
     */
    @Override
    public void update(Observable observable, Object data) {
        if (handler != null) {
            if (data instanceof MessageMenuObject) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the handler's thread, where handleMenuMessage posts its own work
                        // once more.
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

    @Override
    public void updateThemeWisound() {
    }

    /**
     * Stores the list in menuItems and builds a fresh adapter wired to onMenuItemClick. The local
     * menuAdapter shadows the field, so the caller must assign the returned adapter; until then
     * the field still holds the previous one. A selectedPosition other than -1 is reapplied, so
     * callers that want no highlight clear it first.
     */
    private MenuSlideAdapter createMenuAdapter(List<MenuSlideItem> items) {
        menuItems = items;
        MenuSlideAdapter menuAdapter = new MenuSlideAdapter(getFragmentActivity());
        menuAdapter.setItems(items);
        menuAdapter.setOnItemClickCallbackListener(new MenuSlideAdapter.onItemClickCallbackListener() {
            @Override
            public void onItemClick(int position, MenuSlideItem item) {
                // Guards the adapter callback so onMenuItemClick never receives a negative index
                // or a null item.
                if (position >= 0 && item != null) {
                    onMenuItemClick(position, item);
                }
            }
        });
        menuListView.setAdapter(menuAdapter);

        /**
         * 定位到刚刚点击的menu
         */
        if (selectedPosition != -1) {
            // A tap that set selectedPosition to 4 before a rebuild leaves row 4 highlighted in
            // the new adapter.
            menuAdapter.setSelectedPosition(selectedPosition);
            menuAdapter.notifyDataSetChanged();
        }
        return menuAdapter;
    }

    /**
     * Acts on four message types; the list payloads are cast unchecked, so they must hold
     * MenuSlideItem elements.
     */
    private void handleMenuMessage(final MessageMenuObject message) {
        // A new menu list replaces the adapter outright.
        if (message.getType() == MessageMenuType.TYPE_SUPPORT_MENU) {
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<MenuSlideItem> items = (List<MenuSlideItem>) message.getPayload();
                        // Cleared first because createMenuAdapter reapplies any stored highlight.
                        selectedPosition = -1;
                        menuAdapter = createMenuAdapter(items);
                    }
                });
            }
        } else if (message.getType() == MessageMenuType.TYPE_UUID_CHANGED) {
            // Handled only when an adapter exists; otherwise the next createMenuAdapter applies
            // whatever selectedPosition holds by then.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (menuAdapter != null) {
                            selectedPosition = -1; // 切换设备后清除选中状态
                            menuAdapter.setSelectedPosition(selectedPosition);
                            menuAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        } else if (message.getType() == MessageMenuType.TYPE_SUPPORT_PLM_CHANGED) {
            // With an adapter, the items are swapped in place and the highlight is kept by index,
            // not by item: if row 3 was selected and the new list adds a row at the top, index 3
            // now marks the row that was at 2.
            if (menuAdapter != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Taken from the adapter rather than the field, so it reflects what the
                        // adapter currently shows.
                        selectedPosition = menuAdapter.getSelectedPosition();
                        List<MenuSlideItem> items = (List<MenuSlideItem>) message.getPayload();
                        menuAdapter.setItems(items);
                        menuAdapter.setSelectedPosition(selectedPosition);
                        menuAdapter.notifyDataSetChanged();
                    }
                });
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        List<MenuSlideItem> items = (List<MenuSlideItem>) message.getPayload();
                        selectedPosition = -1; // PLM变化后清除选中状态
                        menuAdapter = createMenuAdapter(items);
                    }
                });
            }
        } else if (message.getType() == MessageMenuType.TYPE_INTERNET_CHANGED) {
            if (handler != null) {
                DeviceItem device = WAApplication.instance.currentDevice;
                if (device != null) {
                    // The flag is read before posting, so the posted runnable uses the value
                    // current when the message was handled.
                    isInternetConnected = device.deviceProperty.isInternetConnected();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isInternetConnected) {
                                headerBox.setVisibility(View.GONE);
                            } else {
                                headerBox.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Gate for the online-only menu ids; written by initView and by TYPE_INTERNET_CHANGED, read in
     * onMenuItemClick. It starts false, so those ids have no effect until a device reports it is
     * online.
     */
    private boolean isInternetConnected;

    /**
     * 改变选中的item
     *
     * @param position
     */
    final void setSelectedPosition(int position) {
        // The index is stored even without an adapter, so the next createMenuAdapter restores it.
        this.selectedPosition = position;
        if (menuAdapter != null) {
            menuAdapter.setSelectedPosition(position);
            menuAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only with the flag set and for the search message type, clearing the pager back stack.
     */
    private void handleAlbumMessage(final MessageAlbumObject message) {
        if (GlobalConstant.dossTingbaEnabled && message.getType() == MessageAlbumType.TYPE_SEARCH_DOSSTINGBA_MUSICS) {
            refreshContentPager();
        }
    }

    /**
     * Null when there is no current device; otherwise whatever deviceInfoExt holds, which may
     * itself be null.
     */
    private DeviceInfoExt getCurrentDeviceInfo() {
        DeviceItem item = WAApplication.instance.currentDevice;
        if (item != null) {
            return item.deviceInfoExt;
        }
        return null;
    }

    /**
     * Stops before any dialog when the device has no extended info. The reply's msg decides:
     * Auto_Define saves a copy of the user info under the device uuid and opens
     * NFragPrivateMainContent; not login or action timeout open NFragTabIndexPage; any other msg
     * shows nothing. The fragments get an IHeartItemInfo aimed at R.id.vfrag before the usual
     * reset-and-replace.
     */
    private void loadIHeartRadio(final int position) {
        DeviceInfoExt deviceInfoExt = getCurrentDeviceInfo();
        if (deviceInfoExt == null)
            return;

        String loadString = SkinResourcesUtils.resolveString("content_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, loadString);

        if (handler != null) {
            // hide the loading dialog if no reply arrives in time
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20 * 1000);
            // User info is requested for WAApplication.instance.currentDevice, while the saved
            // copy is keyed by the uuid from deviceInfoExt.
            NIHeartRadioLoginRequest.getInstance().getUserInfo(
                    WAApplication.instance.currentDevice, "iHeartRadio",
                    new NIHeartRadioLoginRequest.IGetUserInfoListener() {

                        @Override
                        public void onUserInfo(final NIHeartRadioGetUserInfoItem item) {
                            LogsUtil.logVerbose("IHEART_NEW", "从盒子获取用户信息成功！！！");
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        IHeartRadioBase fragIHeartRadioContent = null;
                                        IHeartItemInfo itemInfo = new IHeartItemInfo(
                                                getFragmentActivity(), R.id.vfrag, false);
                                        if (item.msg.equals("Auto_Define")) {
                                            LogsUtil.logVerbose("IHEART_NEW",
                                                    "盒子已经有iHeartRadio用户登录！！！      msg: " + item.msg
                                                            + "  customRadio: " + item.customRadio
                                                            + ", name: " + item.name
                                                            + ", sessionId: " + item.sessionId
                                                            + ", profileId: " + item.profileId);
                                            // Only name, sessionId, profileId and customRadio are
                                            // copied into the stored item; msg and any other
                                            // fields keep their defaults.
                                            String uuid = deviceInfoExt.getUuid();
                                            NIHeartRadioGetUserInfoItem data = new NIHeartRadioGetUserInfoItem();
                                            data.name = item.name;
                                            data.sessionId = item.sessionId;
                                            data.profileId = item.profileId;
                                            data.customRadio = item.customRadio;
                                            IHeartRadioSharedPreference.getInstance().saveUserInfo(
                                                    data, uuid);
                                            fragIHeartRadioContent = new NFragPrivateMainContent();
                                            ((NFragPrivateMainContent) fragIHeartRadioContent)
                                                    .setItemInfo(itemInfo);
                                        } else if (item.msg.equals("not login")) {
                                            LogsUtil.logVerbose("IHEART_NEW", "盒子没有iHeartRadio用户登录！！！");
                                            fragIHeartRadioContent = new NFragTabIndexPage();
                                            ((NFragTabIndexPage) fragIHeartRadioContent)
                                                    .setItemInfo(itemInfo);
                                        } else if (item.msg.equals("action timeout")) {
                                            LogsUtil.logVerbose("IHEART_NEW", "用户登录超时！！！");
                                            fragIHeartRadioContent = new NFragTabIndexPage();
                                            ((NFragTabIndexPage) fragIHeartRadioContent)
                                                    .setItemInfo(itemInfo);
                                        }

                                        if (fragIHeartRadioContent != null) {
                                            setSelectedPosition(position);
                                            handler.postDelayed(pagerRefreshTask, 0);
                                            FragTabUtils.reset();
                                            FragTabUtils.clearBackStack(getActivity());
                                            FragTabUtils.resetMenuContent(getActivity());

                                            refreshContentPager();
                                            if (getFragmentActivity() != null &&
                                                    getFragmentActivity().findViewById(R.id.vfrag) != null) {
                                                FragTabUtils
                                                        .replaceFragment(getFragmentActivity(),
                                                                R.id.vfrag,
                                                                fragIHeartRadioContent, false);
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Throwable ex) {
                            LogsUtil.logVerbose("IHEART_NEW", "从盒子获取用户信息失败！！！");
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            WAApplication.instance.showToast(getActivity(), true,
                                    SkinResourcesUtils.resolveString("iheartradio_Fail"));
                        }
                    });
        }
    }

    /**
     * Needs a current device. name is sent with the request and used again when saving, so the two
     * catalog ids keep their user info apart for one device. Auto_Define saves the info and opens
     * FragRhapsodyMainContent; action timeout and not login open FragRhapsodyLogin; other messages
     * show nothing.
     */
    private void loadRhapsody(final int position, final String name) {
        final DeviceItem device = WAApplication.instance.currentDevice;
        if (device == null) {
            return;
        }
        String loadString = SkinResourcesUtils.resolveString("content_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, loadString);

        if (handler != null) {
            // The same 20-second fallback as the other loaders: it hides the loading dialog
            // whether or not a reply has come.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20 * 1000);
            // The device's uuid is also the key under which user info is saved.
            RhapsodyLoginRequest.getInstance().getUserInfo(
                    device.uuid, name,
                    new RhapsodyLoginRequest.IGetUserInfoListener() {

                        @Override
                        public void onSuccess(final RhapsodyGetUserInfoItem item) {
                            LogsUtil.logVerbose("RHAPSODY", "从盒子获取用户信息成功！！！");
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FragRhapsodyBase fragContent = null;
                                        if (item.msg.equals("Auto_Define")) {
                                            LogsUtil.logVerbose("RHAPSODY",
                                                    "盒子已经有RHAPSODY用户登录！！！      msg: " + item.toString());
                                            RhapsodySharedPreference.getInstance().saveUserInfo(
                                                    item, device.uuid, name);
                                            fragContent = new FragRhapsodyMainContent();
                                        } else if (item.msg.equals("action timeout")) {
                                            LogsUtil.logVerbose("RHAPSODY", "用户登录超时！！！");
                                            fragContent = new FragRhapsodyLogin();
                                        } else if (item.msg.equals("not login")) {
                                            LogsUtil.logVerbose("RHAPSODY", "盒子没有RHAPSODY用户登录！！！");
                                            fragContent = new FragRhapsodyLogin();
                                        }

                                        if (fragContent != null) {
                                            setSelectedPosition(position);
                                            handler.postDelayed(pagerRefreshTask, 0);
                                            refreshContentPager();
                                            if (getFragmentActivity() != null &&
                                                    getFragmentActivity().findViewById(R.id.vfrag) != null) {
                                                FragTabUtils
                                                        .replaceFragment(getFragmentActivity(),
                                                                R.id.vfrag,
                                                                fragContent, false);
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Throwable ex) {
                            LogsUtil.logVerbose("RHAPSODY", "从盒子获取用户信息失败！！！");
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            WAApplication.instance.showToast(getActivity(), true,
                                    SkinResourcesUtils.resolveString("napster_Fail"));
                        }
                    });
        }
    }

    /**
     * No device check is made before the request. Auto_Define saves the info for the current
     * device and opens FragDeezerMainContent; not login opens FragDeezerLogin; action timeout is
     * only logged, so fragContent stays null and the dialog is simply hidden.
     */
    private void loadDeezer(final int position) {
        String loadString = SkinResourcesUtils.resolveString("playview_Loading____");
        WAApplication.instance.showLoading(getActivity(), true, loadString);

        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20 * 1000);
            DeezerLoginRequest.getInstance().getUserInfo("Deezer",
                    new DeezerLoginRequest.DeezerUserInfoListener() {

                        @Override
                        public void onSuccess(final DeezerUserInfoItem item) {
                            LogsUtil.logVerbose("RHAPSODY", "从盒子获取用户信息成功！！！");
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FragDeezerBase fragContent = null;
                                        if (item.msg.equals("Auto_Define")) {
                                            LogsUtil.logVerbose("Deezer",
                                                    "盒子已经有Deezer用户登录！！！      msg: " + item.toString());
                                            DeezerSharedPreference.getInstance()
                                                    .saveUserInfoForCurrentDevice(item);
                                            fragContent = new FragDeezerMainContent();
                                        } else if (item.msg.equals("action timeout")) {
                                            LogsUtil.logVerbose("Deezer", "用户登录超时！！！");
                                        } else if (item.msg.equals("not login")) {
                                            LogsUtil.logVerbose("Deezer", "盒子没有Deezer用户登录！！！");
                                            fragContent = new FragDeezerLogin();
                                        }

                                        if (fragContent != null) {
                                            setSelectedPosition(position);
                                            handler.postDelayed(pagerRefreshTask, 0);
                                            refreshContentPager();
                                            if (getFragmentActivity() != null &&
                                                    getFragmentActivity().findViewById(R.id.vfrag) != null) {
                                                FragTabUtils
                                                        .replaceFragment(getFragmentActivity(),
                                                                R.id.vfrag,
                                                                fragContent, false);
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFailure(Throwable ex) {
                            LogsUtil.logVerbose("RHAPSODY", "从盒子获取用户信息失败！！！");
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            WAApplication.instance.showToast(getActivity(), true,
                                    SkinResourcesUtils.resolveString("napster_Fail"));
                        }

                    });
        }

    }

    /**
     * After any successful reply it shows FragDuerosReadyInfo and makes the footer visible while
     * hiding the header. Failures hide the dialog and show a failure toast.
     */
    private void loadDueros(final int position) {
        String loadString = SkinResourcesUtils.resolveString("setting_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, loadString);
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20 * 1000);
            DuerosRequestAction.getUserInfo(WAApplication.instance.currentDevice, "ALEXA",
                    new DuerosRequestAction.ILoginCallback() {

                @Override
                public void onError(int errCode, Exception e) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils
                            .resolveString("dueros_Fail"));
                }

                @Override
                public void onSuccess(DuerosLoginInfo info) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                FragDuerosReadyInfo fragBase = new FragDuerosReadyInfo();
                                DuerosDataInfo dataInfo = new DuerosDataInfo(0);
                                dataInfo.deviceItem = WAApplication.instance.currentDevice;
                                dataInfo.tabIndex = R.id.vfrag;
                                fragBase.setDataInfo(dataInfo);
                                // The ready-info fragment is shown for either state; status only
                                // sets its logged-in flag.
                                fragBase.setLoggedIn(info.status.equals("login"));
                                if (fragBase != null) {
                                    setSelectedPosition(position);
                                    handler.postDelayed(pagerRefreshTask, 0);
                                    refreshContentPager();
                                    FragMenuContentCT.setFooterVisible(true);
                                    FragMenuContentCT.setHeaderVisible(false);
                                    if (getFragmentActivity() != null && getFragmentActivity().findViewById(R.id.vfrag) != null) {
                                        FragTabUtils.replaceFragment(getFragmentActivity(), R.id.vfrag, fragBase, false);
                                    }
                                }
                            }
                        });
                    }
                }

            });
        }
    }

    /**
     * Same request and dialog handling as loadDueros, but it opens FragDuerosSkillWebView and
     * passes the login test to setPending.
     */
    private void loadDuerosSkill(final int position) {
        String loadString = SkinResourcesUtils.resolveString("setting_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, loadString);
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20 * 1000);
            DuerosRequestAction.getUserInfo(WAApplication.instance.currentDevice, "ALEXA",
                    new DuerosRequestAction.ILoginCallback() {

                        @Override
                        public void onError(int errCode, Exception e) {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils
                                    .resolveString("dueros_Fail"));
                        }

                        @Override
                        public void onSuccess(DuerosLoginInfo info) {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FragDuerosSkillWebView fragBase = new FragDuerosSkillWebView();
                                        DuerosDataInfo dataInfo = new DuerosDataInfo(0);
                                        dataInfo.deviceItem = WAApplication.instance.currentDevice;
                                        dataInfo.tabIndex = R.id.vfrag;
                                        fragBase.setDataInfo(dataInfo);
                                        fragBase.setPending(info.status.equals("login"));
                                        setSelectedPosition(position);
                                        handler.postDelayed(pagerRefreshTask, 0);
                                        refreshContentPager();
                                        FragMenuContentCT.setFooterVisible(true);
                                        FragMenuContentCT.setHeaderVisible(false);
                                        if (getFragmentActivity() != null && getFragmentActivity().findViewById(R.id.vfrag) != null) {
                                            FragTabUtils.replaceFragment(getFragmentActivity(), R.id.vfrag, fragBase, false);
                                        }
                                    }
                                });
                            }
                        }

            });
        }
    }

    /**
     * Only a MimeRelInfo reply leads further; any other object just hides the dialog. The
     * highlight moves, then a TencentTVSDataInfo aimed at R.id.vfrag and the login flag go to
     * TencentTVSReadyInfoHelper, whose clickLogin takes over; this method replaces no fragment
     * itself.
     */
    private void loadTencentTvs(MenuSlideItem item, final int position) {
        String loadString = SkinResourcesUtils.resolveString("setting_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, loadString);
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20 * 1000);
            TencentTVSAction.getUserInfo(WAApplication.instance.currentDevice, "ALEXA", new TVSCallbackImp() {
                @Override
                public void onSuccess(Object obj) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    if (obj instanceof MimeRelInfo && handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setSelectedPosition(position);
                                // Queued with an 800 ms delay rather than the 0 used by the other
                                // loaders.
                                handler.postDelayed(pagerRefreshTask, 800);
                                MimeRelInfo loginInfo = (MimeRelInfo)obj;
                                boolean isLoggedIn = loginInfo.msg.equals("login");
                                TencentTVSDataInfo dataInfo = new TencentTVSDataInfo();
                                dataInfo.setFromAddr(0);
                                dataInfo.setDeviceItem(WAApplication.instance.currentDevice);
                                dataInfo.setFrameId(R.id.vfrag);
                                new TencentTVSReadyInfoHelper(activity, dataInfo, isLoggedIn).clickLogin();
                            }
                        });
                    }
                }

                @Override
                public void onFailure(int errCode, Exception e) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    String toast = SkinResourcesUtils
                            .resolveString("content_Fail");
                    WAApplication.instance.showToast(getActivity(), true, toast);
                }
            });
        }
    }

    /**
     * A login status opens FragAmazonLogout and not login opens FragAmazonAlexaReadyInfo, each
     * given a DataInfo with the current device and R.id.vfrag; any other status shows nothing. The
     * footer is made visible and the header hidden before the replacement.
     */
    private void loadAmazonAlexa(MenuSlideItem item, final int position) {
        String loadString = SkinResourcesUtils.resolveString("setting_Please_wait");
        WAApplication.instance.showLoading(getActivity(), true, loadString);
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 20 * 1000);

            AmazonRequestAction.getUserInfo(WAApplication.instance.currentDevice, "ALEXA",
                    new AmazonRequestAction.IAmazonLoginCallback() {
                        @Override
                        public void onFailure(int errCode, Exception e) {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils
                                    .resolveString("alexa_Fail"));
                        }

                        @Override
                        public void onSuccess(final AmazonLoginInfo info) {
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        FragAmazonBase fragBase = null;
                                        if (info.status.equals("login")) {
                                            fragBase = new FragAmazonLogout();
                                            DataInfo dataInfo = new DataInfo();
                                            dataInfo.deviceItem = WAApplication.instance.currentDevice;
                                            dataInfo.type = R.id.vfrag;
                                            ((FragAmazonLogout)fragBase).setDataInfo(dataInfo);
                                        } else if (info.status.equals("not login")) {
                                            fragBase = new FragAmazonAlexaReadyInfo();
                                            DataInfo dataInfo = new DataInfo();
                                            dataInfo.deviceItem = WAApplication.instance.currentDevice;
                                            dataInfo.type = R.id.vfrag;
                                            ((FragAmazonAlexaReadyInfo)fragBase).setDeviceInfo(dataInfo);
                                        }

                                        if (fragBase != null) {
                                            setSelectedPosition(position);
                                            handler.postDelayed(pagerRefreshTask, 0);
                                            refreshContentPager();
                                            FragMenuContentCT.setFooterVisible(true);
                                            FragMenuContentCT.setHeaderVisible(false);
                                            if (getFragmentActivity() != null && getFragmentActivity().findViewById(R.id.vfrag) != null) {
                                                FragTabUtils.replaceFragment(getFragmentActivity(), R.id.vfrag, fragBase, false);
                                            }
                                        }

                                    }
                                });
                            }
                        }
                    });
        }
    }
}
