/*
 * Base fragment for iHeartRadio content pages. It logs each lifecycle step and, on every resume,
 * sets up whichever pull-to-refresh views a subclass assigned and repaints the root background. It
 * provides helpers for timed loading overlays, the empty state, the explicit-content dialog and
 * animated fragment replacement. The inherited song options dialog maps positions 0, 1 and 2 to
 * unfavorite, favorite and preset. The request callbacks below hide the loading overlay, show a
 * toast, dismiss the options dialog, re-request the favorites list and then call the
 * onFavoriteAdded or onFavoriteRemoved hooks. Observer messages post their work through the shared
 * handler, whose pending callbacks are cleared in onDestroyView.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PTRScrollView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.newiheartradio.newiheartradio_test.IHeartRadioRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.tidal.obervable.DataItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.dlg.DlgLinkWarningNew;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccenter.BasePlayView;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.musicttpod.TtpodDetailsHeaderUtils;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.IHeartItemInfo;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;
import config.ui_color_config.iheartradio.IHeartRadioUIConfig;

import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class IHeartRadioBase extends FragTabBackBase {

    /**
     * Filled from the application in onCreate only while still null, so a value a subclass sets
     * before then is kept.
     */
    protected Resources resources;
    /**
     * Left null here; subclasses assign whichever of these three views they use, and
     * configurePullToRefresh skips any that are still null.
     */
    protected PTRGridView gridView;
    protected PTRListView listView;
    protected PTRScrollView scrollView;
    /**
     * Starts as an empty instance, so it can be read before setItemInfo replaces it with the
     * caller's object.
     */
    public IHeartItemInfo itemInfo = new IHeartItemInfo();

    /**
     * Shared by the timed loading dismissals and the observer callbacks; onDestroyView clears
     * everything queued on it, so none of that work runs once the view is gone.
     */
    protected Handler handler = new Handler();

    /**
     * Used only when AppConfig.useLinkWarningDialog is set; a new instance is built each time the
     * explicit-content dialog is shown.
     */
    DlgLinkWarningNew linkWarningDialog;

    /**
     * Fallback explicit-content dialog; onDestroy and dismissDialogs close it if it is still
     * showing.
     */
    MessageDialog messageDialog = null;

    /**
     * Created lazily by AddArtistListener and then reused for every later add-favorite request
     * made there.
     */
    protected AddFavoriteListener addFavoriteListener = null;

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        LogsUtil.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onAttach");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogsUtil.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onCreate");

        // Uses the application's resources rather than the activity's, so the value does not
        // depend on which activity the fragment is attached to.
        if (resources == null) {
            resources = WAApplication.instance.getResources();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogsUtil.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onViewCreated");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogsUtil.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onActivityCreated");
    }


    @Override
    public void onStart() {
        super.onStart();
        LogsUtil.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onStart");
    }

    @Override
    public void initPageView(View rootView) {

    }


    @Override
    public void onResume() {
        super.onResume();
        LogsUtil.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onResume");
        // Runs on every resume rather than once, so list, grid or scroll views assigned after
        // creation are still configured before the page is shown.
        configurePullToRefresh();
        // Repaints on resume so album art that changed while the page was paused shows up.
        refreshBackground();
    }


    @Override
    public void onPause() {
        super.onPause();
        LogsUtil.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onPause");
    }


    @Override
    public void onStop() {
        super.onStop();
        LogsUtil.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onStop");
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogsUtil.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onDestroyView");
        // Drops pending loading-hide runnables and posted observer work, so they cannot touch a
        // view that no longer exists.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogsUtil.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onDestroy");

        // Closes any open dialog so it does not outlive the fragment that owns it.
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogsUtil.logVerbose("IHEART_NEW", getClass().getSimpleName() + "  onDetach");
    }


    public void setItemInfo(IHeartItemInfo info) {
        this.itemInfo = info;
    }

    /**
     * 加载ImageView
     */
    protected void loadImage(final ImageView image, String urlImg) {
        // Glide needs the activity as its context, so nothing is loaded while the fragment is
        // detached.
        if (getActivity() == null) {
            return;
        }
        // Loads as a bitmap, caches every form on disk, and shows the default image both while
        // loading and on failure.
        ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setAsBitmap(true).setDiskCacheStrategy(ImageLoadConfig.DiskCache
                .ALL).setPlaceHolderResId(R.drawable.global_images_default).setErrorResId(R.drawable.global_images_default).build();
        GlideMgtUtil.loadBitmap(getActivity(), urlImg, config, new BitmapLoadingListener() {
            @Override
            public void onSuccess(Bitmap result) {
                // On success the bitmap is blurred into the view with FIT_XY; onError does
                // nothing, so the error placeholder stays in place.
                TtpodDetailsHeaderUtils.setBlurredImage(image, result, ImageView.ScaleType.FIT_XY);
            }

            @Override
            public void onError() {
            }
        });
    }


    private void configurePullToRefresh() {
        if (gridView != null) {
            // BOTH turns on pull-down as well as pull-up on each view that is present.
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.setJustScrolling(true);
        }
        if (listView != null) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);
            // Only the list view styles its loading text; getLoadingLayoutProxy(false, true)
            // selects the end (footer) layout only, giving it 40% white text at size 14.
            listView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.instance
                    .getResources().getColorStateList(R.color.percent_40_white));
            listView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);

        }
        if (scrollView != null) {
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
            scrollView.setJustScrolling(true);
        }
    }


    /** Whether the page loads further pages when pulled up; pages that never page say false. */
    protected boolean canLoadMore() {
        return true;
    }

    /** Items requested per page; 0 for pages that load everything at once. */
    protected int getPageSize() {
        return 20;
    }

    /**
     * With show true, the overlay appears and a hide is scheduled timeout milliseconds later; for
     * example, timeout 3000 hides it after three seconds even if no one hides it sooner. With show
     * false, it is hidden at once.
     */
    protected void showTimedLoading(String loadingText, boolean show, long timeout) {
        if (show) {
            WAApplication.instance.showLoading(getActivity(), true, loadingText);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, timeout);
        } else {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }

    }


    /**
     * Does nothing if the layout has no empty view. The title text is replaced only when title is
     * non-empty, so passing null or "" keeps whatever text the layout already holds.
     */
    protected void showEmptyState(View rootView, boolean visiable, String title) {
        RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
        if (layout != null) {
            layout.setVisibility(visiable ? View.VISIBLE : View.GONE);
            TextView titleView = (TextView) rootView.findViewById(R.id.emtpy_textview);
            titleView.setTextColor(GlobalUIConfig.textColor);
            if (titleView != null && !StringUtils.isEmpty(title)) {
                titleView.setText(title);
            }
        }
    }


    @Override
    protected void showDlg(View aboveView) {
        // Index 2 is the preset entry, matching songOptionClicked; it is disabled whenever
        // GlobalConstant.disablePreset is set, before the dialog is shown.
        setOptionsEnabled(!GlobalConstant.disablePreset, 2);
        if (dlgSongOptions != null) {
            // The options dialog title is set to the localized cancel string.
            dlgSongOptions.setTitle(SkinResourcesUtils.resolveString("iheartradio_Cancel"));
        }
        super.showDlg(aboveView);
    }

    protected void showPageLoading(boolean status) {
        // Assumes the host is a MusicContentPagersActivity; the menu page is shown animated
        // whether or not loading is requested.
        MusicContentPagersActivity activity = (MusicContentPagersActivity) getActivity();
        activity.showMenuPageAnimated(true);

        // Only status true does anything more: it shows the overlay and hides it after 3000 ms.
        // False does not hide an overlay that is already showing.
        if (status) {
            String loadingTitle = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Loading____");
            WAApplication.instance.showLoading(getActivity(), true, loadingTitle);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 3000);
        }
    }

    /**
     * Builds one of two dialog styles, chosen by AppConfig.useLinkWarningDialog, with the same
     * title, message and buttons. In both, cancel only dismisses, and the options button opens
     * NFragExplicitContent in R.id.vfrag with a back-stack entry, so Back returns here.
     */
    protected void showExplicitContentDialog() {

        String title = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Explicit_Content_Restricted");
        String alias = SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                "iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_");
        String cancel = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Cancel");
        String options = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Options");

        if (AppConfig.useLinkWarningDialog) {
            // Any dialog still showing is closed and dropped first, so only one is ever on screen.
            if (linkWarningDialog != null && linkWarningDialog.isShowing()) {
                linkWarningDialog.dismiss();
                linkWarningDialog = null;
            }
            linkWarningDialog = new DlgLinkWarningNew(getActivity());
            linkWarningDialog.hideCancelButton();
            linkWarningDialog.setTitleText(title);
            linkWarningDialog.setAliasText(alias);
            linkWarningDialog.setButtonTexts(cancel, options);
            linkWarningDialog.setListener(new DlgLinkWarningNew.ILinkWarningListener() {
                @Override
                public void onConfirm(Dialog dlg) {
                    dlg.dismiss();
                    NFragExplicitContent f = new NFragExplicitContent();
                    replaceFragment(getActivity(), R.id.vfrag, f, true);
                }

                @Override
                public void onCancel(Dialog dlg) {
                    dlg.dismiss();
                }
            });
            linkWarningDialog.show();
            // Returning here keeps the MessageDialog branch below from also showing.
            return;
        }

        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }
        messageDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        messageDialog.show();
        messageDialog.setTitleText(title);
        messageDialog.setMessageText(alias);
        messageDialog.setCancelButtonText(cancel);
        messageDialog.setOptionButtonText(options);
        messageDialog.setTwoButtonMode(true);
        // Touching outside does not close it, so the user must press one of the two buttons.
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setTwoButtonListener(new MessageDialog.MessageDlgClickListener() {

            @Override
            public void onCancel() {
                messageDialog.dismiss();
            }

            @Override
            public void onOption() {
                NFragExplicitContent f = new NFragExplicitContent();
                replaceFragment(getActivity(), R.id.vfrag, f, true);
                messageDialog.dismiss();
            }
        });
    }


    /**
     * fragment跳转
     *
     * @param replaceID   fragment对应的布局ID
     * @param to_fragment 下一个fragment实例
     * @param isAddBack   是否加入回退栈
     */
    public static void replaceFragment(FragmentActivity context, int replaceID,
                                       Fragment to_fragment, boolean isAddBack) {
        // Returns quietly when there is no activity or fragment manager, so callers may pass
        // getActivity() from a detached fragment.
        if (context == null) {
            return;
        }
        FragmentManager transaction_fm = context.getSupportFragmentManager();
        if (transaction_fm == null) {
            return;
        }
        FragmentTransaction transaction_ft = transaction_fm.beginTransaction();
        // setCustomAnimations takes enter, exit, popEnter, popExit in that order: frag_left_in/out
        // play when moving forward, frag_right_in/out when going back. onCreateAnimation relies on
        // frag_left_in marking a forward entry.
        transaction_ft.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out, R.anim.frag_right_in, R.anim.frag_right_out);
        if (transaction_ft == null) {
            return;
        }
        transaction_ft.replace(replaceID, to_fragment);
        if (isAddBack) {
            // A null name is passed, so the entry can only be popped by position, not by name.
            transaction_ft.addToBackStack(null);
        }
        // Allows committing after the activity has saved its state; the change may then be lost if
        // that state is restored, but no exception is thrown.
        transaction_ft.commitAllowingStateLoss();
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim = null;

        if (nextAnim == 0) {
            anim = super.onCreateAnimation(transit, enter, nextAnim);
        } else {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            if (enter && anim != null) {
                if (nextAnim == R.anim.frag_left_in) {
                    anim.setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            LogsUtil.logVerbose("IHEART_NEW", IHeartRadioBase.this.getClass().getSimpleName() + "  onFragAnimationEnd");

                            IHeartRadioBase.this.onEnterAnimationEnd();
                        }
                    });
                }
            }
        }


        return anim;
    }

    /**
     * Empty hook; subclasses can override it to run work once the forward slide-in has finished.
     */
    protected void onEnterAnimationEnd() {

    }


    @Override
    protected int getSongOptionType() {
        return 4;
    }

    @Override
    protected void songOptionClicked(int position) {
        // The superclass handles the click first; positions 0, 1 and 2 then go to unfavorite,
        // favorite and preset, and any other position does nothing more.
        super.songOptionClicked(position);

        if (position == 0) {
            this.optionUnfavorite();
        } else if (position == 1) {
            this.optionFavorite();
        } else if (position == 2) {
            this.optionPreset();
        }
    }

    @Override
    public void optionPreset() {
        // Needs the options dialog; the station is the album at the dialog's selectedIndex.
        // Anything other than an IHeartRadioAlbumInfo, including null, is ignored.
        if (!hasMoreDialog()) {
            return;
        }

        AlbumInfo info = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
        String stationId = null;
        String createStationUrl = null;

        if ((info != null) && (info instanceof IHeartRadioAlbumInfo)) {
            IHeartRadioAlbumInfo albumInfo = (IHeartRadioAlbumInfo) info;
            // The album's name is used both as the preset name and as songId, and createStationUrl
            // becomes the preset image URL.
            stationId = albumInfo.name;
            createStationUrl = albumInfo.createStationUrl;
        } else {
            return;
        }

        PresetModeItem item = new PresetModeItem();
        item.activity = this.getActivity();
        item.view = cview;
        item.createdAt = 0;
        item.imageUrl = createStationUrl;
        item.name = stationId;
        item.position = 0;
        item.type = 0;
        item.source = "";
        item.albums = null;
        item.songId = stationId;
        // stationId always holds the fixed "iHeartRadio" label, while the real station id travels
        // in name and songId.
        item.stationId = "iHeartRadio";
        item.subtitle = null;
        item.extra = null;
        item.enabled = false;
        // deviceId is filled from the account id stored in the saved iHeartRadio user info.
        item.deviceId = IHeartRadioSharedPreference.getInstance().loadUserInfoFromDevice().accountId;
        new PubPresetFuc().doPresetRadios(item);
    }


    protected void onFavoriteAdded() {

    }

    protected void onFavoriteRemoved() {

    }


    /**
     * Scans the cached favorites for selectedUUID and returns the id of the first entry whose
     * type, upper-cased, contains "ARTIST" and whose contentId equals artistId. For example, type
     * "artist" with contentId "42" matches artistId "42". It returns null when the cache is null
     * or empty or when no entry matches.
     */
    protected String getArtistFavoriteId(String artistId) {
        List<FavoriteItem> list = IHeartRadioRequestAction.getCachedFavorites(selectedUUID);

        if (list == null || list.size() == 0) {
            return null;
        }

        int j = 0;
        for (j = 0; j < list.size(); j++) {
            FavoriteItem e = list.get(j);
            String type = e.type.toUpperCase();
            if (type.contains("ARTIST")) {

                if (e.contentId.equals(artistId)) {
                    String favoriteID = e.id;
                    return favoriteID;
                }
            }
        }
        return null;
    }


    AddArtistListener addArtistListener = null;

    /**
     * Receives the reply to an artist-station request and adds the id in the response body as a
     * favorite. A null reply is routed to onError2; an empty body ends processing without any
     * message.
     */
    class AddArtistListener extends IOkHttpRequestCallback {

        @Override
        public void onSuccess2(Object obj) {

            if (obj == null) {
                onError2(new Exception("error"));
                return;
            }

            OkHttpResponseItem response = (OkHttpResponseItem) obj;

            if (response == null) {
                onError2(new Exception("error"));
                return;
            }
            String artistID = response.body;

            if (artistID == null || artistID.length() == 0) {
                return;
            }

            if (addFavoriteListener == null) {
                addFavoriteListener = new AddFavoriteListener();
            }

            // The id is sent with type "CR" through the shared addFavoriteListener, so its success
            // and failure toasts apply to this flow.
            IHeartRadioRequestAction.addFavoriteStation("CR", artistID, addFavoriteListener);


        }

        @Override
        public void onError2(Exception e) {
            // Hides the loading overlay and reports "added fail" with a toast.
            WAApplication.instance.showLoading(getActivity(), false, null);
            String title = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Added_fail");
            WAApplication.instance.showToast(getActivity(), true, title);
        }

    }

    UnFavoriteListener unFavoriteListener = null;

    /**
     * Handles the reply to a delete-favorite request. On success it hides loading, shows a toast,
     * closes the options dialog, re-requests favorite stations for selectedUUID, then calls
     * onFavoriteRemoved.
     */
    class UnFavoriteListener extends IOkHttpRequestCallback {

        @Override
        public void onSuccess2(Object obj) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            String title = SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                    "iheartradio_Station_deleted_from_your_Favorite_Stations");
            WAApplication.instance.showToast(getActivity(), true, title);

            if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                dlgSongOptions.dismiss();
            }

            // Passes null as the last argument, so this request only refreshes whatever
            // IHeartRadioRequestAction stores; onFavoriteRemoved runs right after the request is
            // issued.
            IHeartRadioRequestAction.getFavoriteStations(selectedUUID, 999, 0, false, null);
            onFavoriteRemoved();
        }

        @Override
        public void onError2(Exception e) {
            // On failure it hides loading, shows the delete-failed toast and closes the options
            // dialog, without refreshing the list or calling the hook.
            WAApplication.instance.showLoading(getActivity(), false, null);
            String title = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Delete_fail");
            WAApplication.instance.showToast(getActivity(), true, title);
            if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                dlgSongOptions.dismiss();
            }
        }

    }

    /**
     * Same pattern as UnFavoriteListener, for adding: on success the list is re-requested and
     * onFavoriteAdded is called; on failure only the toast is shown and the dialog is closed.
     */
    class AddFavoriteListener extends IOkHttpRequestCallback {


        @Override
        public void onSuccess2(Object obj) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            String title = SkinResourcesUtils.getResourceString(WAApplication.instance, 0,
                    "iheartradio_Station_added_to_your_Favorite_Stations");
            WAApplication.instance.showToast(getActivity(), true, title);
            if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                dlgSongOptions.dismiss();
            }
            IHeartRadioRequestAction.getFavoriteStations(selectedUUID, 999, 0, false, null);
            onFavoriteAdded();
        }

        @Override
        public void onError2(Exception e) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            String title = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Added_fail");
            WAApplication.instance.showToast(getActivity(), true, title);
            if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                dlgSongOptions.dismiss();
            }
        }

    }


    @Override
    public void update(Observable observable, Object data) {
        // The superclass sees every message first; the checks below act only on the two message
        // types they recognise.
        super.update(observable, data);
        if (data instanceof MessageItem) {
            MessageItem messageItem = (MessageItem) data;

            if (messageItem.getType() == MessageType.Type_iHeartRadio_Login_Status) {
                DataItem d = messageItem.getData();

                LogsUtil.logVerbose("IHEART_NEW", "IHEART logout update：" + d.selected);
                // A false selected flag on the login-status message is logged as a logout; dialogs
                // are closed through the handler rather than on the notifying thread.
                if (d.selected == false) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialogs();
                        }
                    });
                }
            }
        } else if (data instanceof MessageAlbumObject) {
            MessageAlbumObject object = (MessageAlbumObject) data;
            // A cover update for the common blurred background repaints through the handler, so
            // refreshBackground runs on the handler's thread.
            if (object.getType() == MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshBackground();
                    }
                });

            }
        }
    }


    /**
     * Closes the song options dialog and the MessageDialog; linkWarningDialog is not touched here.
     */
    protected void dismissDialogs() {
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }
    }

    /**
     * Hook read by refreshBackground; subclasses can override it to turn the blurred album
     * background on or off for their page.
     */
    protected boolean isBlurBackgroundEnabled() {
        return IHeartRadioUIConfig.blurBackground;
    }

    /**
     * Fallback color that refreshBackground uses when no album drawable is shown.
     */
    protected int getBackgroundColor() {
        return GlobalUIConfig.backgroundColor;
    }

    /**
     * Uses the static album drawable kept by BasePlayView only when one exists and blur is
     * enabled; otherwise the flat background color is applied. Nothing happens before the root
     * view cview exists.
     */
    protected void refreshBackground() {
        if (cview != null) {
            BitmapDrawable album = BasePlayView.albumDrawable;
            if (album != null && isBlurBackgroundEnabled()) {
                cview.setBackground(album);
            } else {
                cview.setBackgroundColor(getBackgroundColor());
            }
        }
    }


    /**
     * Returns true only when a current device exists, its source name is iHeartRadio, and its
     * album info is an IHeartRadioAlbumInfo whose itemId equals itemId. Every other case returns
     * false.
     */
    protected boolean isPlayingAlbum(String itemId) {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;

        if (deviceItem == null) {
            return false;
        }

        DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;

        boolean b = IPlayQueueTypeImpl.isIHeartRadio(deviceInfoExt.getSourceName());

        if (b) {
            IHeartRadioAlbumInfo info = null;
            if (deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
                info = (IHeartRadioAlbumInfo) deviceInfoExt.albumInfo;
            }

            return (info != null && info.itemId.equals(itemId));
        }

        return false;
    }


    /**
     * Sets the enabled flag to e on each listed entry in moptionList that is non-null. For
     * example, setOptionsEnabled(false, 2) disables only the preset entry. It does nothing without
     * the options dialog or when the index array is null.
     */
    protected void setOptionsEnabled(boolean e, int... index) {

        if (!this.hasMoreDialog()) {
            return;
        }

        if (index == null) {
            return;
        }

        for (int i = 0; i < index.length; i++) {
            int position = index[i];
            if (moptionList.get(position) != null) {
                moptionList.get(position).enabled = e;
            }
        }

    }

}
