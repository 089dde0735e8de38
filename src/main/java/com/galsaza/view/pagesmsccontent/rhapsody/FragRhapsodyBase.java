/*
 * Base fragment for the streaming-service content pages. It holds a static service mode that every
 * instance shares, loads artwork, swaps fragments with slide animations, logs each lifecycle step,
 * sets up any pull-to-refresh views and keeps the scroll position across pause and re-creation.
 * Most of its code drives the song-options dialog. Each show*Options method refreshes a library or
 * favorites list through RhapsodyRequestAction, the matching update*Options method reads that
 * cached list to toggle a complementary pair of options, and showDlg opens the dialog. Each
 * option* handler reads the selected entry from dlgSongOptions.albumList, sends one request and
 * dismisses the dialog; success callbacks reload caches and call empty hooks that subclasses can
 * override. Observer messages about logout or an account conflict close any open dialogs on the
 * handler's thread.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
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
import android.widget.LinearLayout;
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
import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.action.rhapsody.RhapsodyRequestListener;
import com.galsaza.action.rhapsody.RhapsodySharedPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.model.tidal.obervable.DataItem;
import com.galsaza.model.tidal.obervable.MessageItem;
import com.galsaza.model.tidal.obervable.MessageType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.musicttpod.TtpodDetailsHeaderUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragRhapsodyBase extends FragTabBackBase {
    /**
     * Static, so one value is shared by every fragment of this type and its subclasses; it starts
     * as true. setRhapsodyMode is the only method here that writes it.
     */
    private static boolean rhapsodyMode = true;
    /**
     * Evaluated per instance, so it holds the runtime subclass's simple name, not the name of this
     * base class.
     */
    protected final String className = getClass().getSimpleName();
    /**
     * Within this class only onResume writes this, setting it to true.
     */
    boolean resumed = false;
    /**
     * Vertical offset of the scroll view, saved in onPause and restored by the runnable posted in
     * onActivityCreated; it is 0 until the first pause.
     */
    int scrollY = 0;
    protected Resources resources;
    /**
     * These three pull-to-refresh views stay null unless assigned, and every use in this class
     * checks for null first, so a page may set any subset of them.
     */
    protected PTRGridView gridView;
    protected PTRScrollView scrollView;
    protected PTRListView listView;
    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment. onPause clears every runnable posted through it: loading hides, delayed reloads
     * and dialog dismissals.
     */
    protected Handler handler = new Handler();
    /**
     * Holds the upgrade dialog so that a second showUpgradeDialog call, or a logout or
     * account-conflict update, can dismiss it and reset the field to null.
     */
    private MessageDialog messageDialog = null;

    /**
     * Writes the shared flag and RhapsodyRequestAction.serviceName together, so the request layer
     * and getServiceName report the same service name. Passing false selects the second name for
     * both.
     */
    public static void setRhapsodyMode(boolean b) {
        rhapsodyMode = b;
        RhapsodyRequestAction.serviceName = rhapsodyMode ? "Rhapsody" : "AldiLife";
    }

    public static boolean isRhapsodyMode() {
        return rhapsodyMode;
    }

    /**
     * Derived from the flag on every call rather than stored. It tags queue items, keys the saved
     * user info and is matched against the device's source name, so all of these follow a mode
     * change at once.
     */
    protected String getServiceName() {
        return isRhapsodyMode() ? "Rhapsody" : "AldiLife";
    }

    @Override
    public void initPageView(View vContext) {
        super.initPageView(vContext);
    }

    /**
     * Does nothing once the fragment is detached, because getActivity() is then null. The config
     * copies GlideMgtUtil.defConfig, caches all versions on disk and forces bitmap decoding, so
     * onSuccess receives a Bitmap it can blur into the view with FIT_XY scaling. Both placeholder
     * and error use the same default artwork, and onError here does nothing.
     */
    protected void loadBitmapInto(final ImageView imageView, String url) {
        if (getActivity() != null) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setAsBitmap(true)
                    .setPlaceHolderResId(R.drawable.defaultrahpsodyartwork_002).setErrorResId(R.drawable.defaultrahpsodyartwork_002).build();
            GlideMgtUtil.loadBitmap(getActivity(), url, config, new BitmapLoadingListener() {

                @Override
                public void onSuccess(Bitmap resource) {
                    TtpodDetailsHeaderUtils.setBlurredImage(imageView, resource, ImageView.ScaleType.FIT_XY);
                }

                @Override
                public void onError() {
                }

            });
        }
    }

    /**
     * Same detached-fragment guard and caching as loadBitmapInto, but without bitmap decoding or
     * blurring. The image is loaded straight into the view, and the null listener means no
     * callback runs.
     */
    protected void loadImageInto(final ImageView image, String url) {
        if (getActivity() != null) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
                    .setPlaceHolderResId(R.drawable.defaultrahpsodyartwork_002).setErrorResId(R.drawable.defaultrahpsodyartwork_002).build();
            GlideMgtUtil.loadStringRes(getActivity(), image, url, config, null);
        }
    }

    /**
     * Static helper that any page can use to push a fragment into containerViewId. A null activity
     * or fragment manager makes it a no-op. The four animations are the enter, exit, pop-enter and
     * pop-exit slides, and addToStack pushes an unnamed back-stack entry so that Back returns to
     * the previous page. commitAllowingStateLoss does not throw if the activity has already saved
     * its state, but such a change may not survive a state restore.
     */
    public static void replaceFragment(FragmentActivity currentActivity, int containerViewId, Fragment fragment,
                                       boolean addToStack) {
        if (currentActivity != null) {
            FragmentManager fragmentManager = currentActivity.getSupportFragmentManager();
            if (fragmentManager != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.frag_left_in, R.anim.frag_left_out,
                        R.anim.frag_right_in, R.anim.frag_right_out);
                if (fragmentTransaction != null) {
                    fragmentTransaction.replace(containerViewId, fragment);
                    if (addToStack) {
                        fragmentTransaction.addToBackStack(null);
                    }
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * A nextAnim of 0 means the transaction set no custom animation, so the default is used.
     * Otherwise the resource is loaded, and a listener is attached only when this fragment is
     * entering with frag_left_in. For example, a page pushed by replaceFragment slides in with
     * frag_left_in and gets onFragAnimationEnd, while a page shown again by popping the back stack
     * enters with frag_right_in and gets no callback.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Animation anim;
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
                        public void onAnimationEnd(Animation animation) {
                            LogsUtil.logVerbose("RHAPSODY", FragRhapsodyBase.this.getClass().getSimpleName() + "  onFragAnimationEnd");
                            onFragAnimationEnd();
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                }
            }
        }
        return anim;
    }

    /**
     * Empty hook, called once the slide-in animation described in onCreateAnimation finishes;
     * subclasses can override it to start work after the transition.
     */
    protected void onFragAnimationEnd() {
    }

    /**
     * Does nothing if the given view has no emtpy_layout. Its text view is only updated when info
     * is not empty, so passing an empty info toggles visibility and keeps whatever text was shown
     * before.
     */
    protected void setEmptyLayout(View vContext, boolean show, String info) {
        RelativeLayout emptyRl = (RelativeLayout) vContext.findViewById(R.id.emtpy_layout);
        if (emptyRl != null) {
            emptyRl.setVisibility(show ? View.VISIBLE : View.GONE);
            TextView tvEmptyBrief = (TextView) vContext.findViewById(R.id.emtpy_textview);
            if (tvEmptyBrief != null && !StringUtils.isEmpty(info)) {
                tvEmptyBrief.setText(info);
            }
        }
    }

    /**
     * With needOverride, shows the loading indicator with info and schedules it to hide after time
     * milliseconds; otherwise it only hides the indicator. The delayed hide goes through handler,
     * so an onPause before it fires removes it.
     */
    protected void showLoading(String info, boolean needOverride, long time) {
        if (needOverride) {
            WAApplication.instance.showLoading(getActivity(), true, info);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, time);
        } else {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogsUtil.logVerbose("RHAPSODY", getClass().getSimpleName() + "  onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogsUtil.logVerbose("RHAPSODY", getClass().getSimpleName() + "  onCreate");
        super.onCreate(savedInstanceState);
        // Resolved once per instance from the application object rather than from the host
        // activity.
        if (null == resources) {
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
        LogsUtil.logVerbose("RHAPSODY", getClass().getSimpleName() + "  onViewCreated");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogsUtil.logVerbose("RHAPSODY", getClass().getSimpleName() + "  onActivityCreated");
        // Posted rather than run directly so that the scroll happens on a later pass of the
        // handler's queue, after the current lifecycle step. scrollY is 0 on the first creation
        // and holds the value saved in onPause when the view is rebuilt.
        if (scrollView != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.getRefreshableView().smoothScrollTo(0, scrollY);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogsUtil.logVerbose("RHAPSODY", getClass().getSimpleName() + "  onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        LogsUtil.logVerbose("RHAPSODY", getClass().getSimpleName() + "  onResume");

        // Runs on every resume, so the refresh modes and the list footer styling are applied again
        // each time the page comes back to the front.
        applyPullToRefreshMode();

        resumed = true;
        // Restarts the image loads that onPause cancelled for this activity.
        GlideMgtUtil.resumeAllTasks(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        LogsUtil.logVerbose("RHAPSODY", getClass().getSimpleName() + "  onPause");

        // Passing null removes every pending runnable and message on this handler, so delayed
        // loading hides, delayed favorites reloads and queued dialog dismissals do not run while
        // the page is paused.
        handler.removeCallbacksAndMessages(null);
        GlideMgtUtil.cancelAllTasks(getActivity());
        if (scrollView != null) {
            // Saved here, while the view still exists, so onActivityCreated can restore the same
            // offset when the fragment is re-created.
            scrollY = scrollView.getRefreshableView().getScrollY();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogsUtil.logVerbose("RHAPSODY", getClass().getSimpleName() + "  onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogsUtil.logVerbose("RHAPSODY", getClass().getSimpleName() + "  onDestroyView");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogsUtil.logVerbose("RHAPSODY", getClass().getSimpleName() + "  onDestroy");

        // Closes the shared options dialog so it does not stay on screen after the fragment is
        // destroyed.
        if(dlgSongOptions!=null && dlgSongOptions.isShowing()){
            dlgSongOptions.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogsUtil.logVerbose("RHAPSODY", getClass().getSimpleName() + "  onDetach");
    }

    /**
     * Sets pull-to-refresh mode BOTH on each non-null view, so both the start and the end of each
     * view accept a pull. For the list view, getLoadingLayoutProxy(false, true) selects only the
     * end (footer) loading layouts, which get a 40 percent white text color and size 14. The
     * scroll view is also moved to a 20 pixel offset on each call.
     */
    private void applyPullToRefreshMode() {
        if (gridView != null) {
            gridView.setMode(PullToRefreshBase.Mode.BOTH);
            gridView.setJustScrolling(true);
        }
        if (listView != null) {
            listView.setMode(PullToRefreshBase.Mode.BOTH);
            listView.setJustScrolling(true);
            listView.getLoadingLayoutProxy(false, true).setLoadingTextColor(WAApplication.instance.getResources().getColorStateList(R.color.percent_40_white));
            listView.getLoadingLayoutProxy(false, true).setLoadingTextSize(14);

        }
        if (scrollView != null) {
            scrollView.setMode(PullToRefreshBase.Mode.BOTH);
            scrollView.setJustScrolling(true);
            scrollView.getRefreshableView().smoothScrollTo(0, 20);
        }
    }

    /**
     * 显示或者隐藏 tracks 的操作
     */
    protected void updateTrackOptions(Tracks trackInfo) {
        // Searches the cached library tracks (offset 0, up to 999 entries) for trackInfo by
        // trackId, then shows either option 4 or option 5, never both. For example, if the cache
        // holds three tracks and one has the same trackId, option 4 is hidden and option 5 shown.
        // A null or empty cache gives the same result as not found. Each cached track's trackId
        // must be non-null, because equals is called on it.
        boolean isInLibrary = false;
        List<Tracks> results = RhapsodyRequestAction.getCachedTracksInLibrary(selectedUUID, 0, 999);
        if (results != null && results.size() != 0) {
            for (int index = 0; index < results.size(); index++) {
                Tracks t = results.get(index);
                if (t.trackId.equals(trackInfo.trackId)) {
                    isInLibrary = true;
                    break;
                }
            }
            setSongOptinoVisibilityRhapsody(4, !isInLibrary);
            setSongOptinoVisibilityRhapsody(5, isInLibrary);
        } else {
            setSongOptinoVisibilityRhapsody(4, true);
            setSongOptinoVisibilityRhapsody(5, false);
        }
    }

    /**
     * Refreshes the library tracks first so that updateTrackOptions reads a current cache. The
     * dialog is updated and shown only when it is null or already showing, so if the user has
     * closed it before the reply arrives, it stays closed. On error, nothing is shown.
     */
    protected void showTrackOptions(final Tracks trackInfo) {
        RhapsodyRequestAction.getAllTracksInLibrary(selectedUUID, 0, 999, new RhapsodyRequestListener.RhapsodyListRequestListener<Tracks>() {

            @Override
            public void onSuccess(List<Tracks> results) {
                if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
                    updateTrackOptions(trackInfo);
                    showDlg(cview);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        }, false);


    }

    /**
     * Refreshes the cached library tracks with no listener; the add and remove handlers call it
     * after a successful change so that the next updateTrackOptions sees it.
     */
    protected void reloadTracks() {
        RhapsodyRequestAction.getAllTracksInLibrary(selectedUUID, 0, 999, null, false);
    }

    /**
     * 显示或者隐藏 tracks 的操作
     */
    protected void updateTrackQueueOptions(Tracks trackInfo) {
        boolean isInLibrary = false;
        List<Tracks> results = RhapsodyRequestAction.getCachedMemberFavoriteTracks(selectedUUID, 0, 999);
        if (results != null && results.size() != 0) {
            for (int index = 0; index < results.size(); index++) {
                Tracks t = results.get(index);
                if (t.trackId.equals(trackInfo.trackId)) {
                    isInLibrary = true;
                    break;
                }
            }
            setSongOptinoVisibilityRhapsody(7, !isInLibrary);
            setSongOptinoVisibilityRhapsody(8, isInLibrary);
        } else {
            setSongOptinoVisibilityRhapsody(7, true);
            setSongOptinoVisibilityRhapsody(8, false);
        }
    }

    /**
     * Asks the server whether the track is liked. Rather than parsing the body, it counts the
     * track as liked when the lowercased body contains "id" or "tra", which shows option 8 and
     * hides option 7. A request error gives the not-liked state. In both cases the dialog is shown
     * only if it is null or already showing.
     */
    protected void checkTrackStatus(final Tracks trackInfo) {
        RhapsodyRequestAction.isLikeTrack(selectedUUID, trackInfo.trackId, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object obj) {
                if (obj != null) {
                    OkHttpResponseItem response = (OkHttpResponseItem) obj;
                    if (response != null) {
                        String json = response.body;
                        if (json.toLowerCase().contains("id") || json.toLowerCase().contains("tra")) {
                            setSongOptinoVisibilityRhapsody(7, false);
                            setSongOptinoVisibilityRhapsody(8, true);
                        } else {
                            setSongOptinoVisibilityRhapsody(7, true);
                            setSongOptinoVisibilityRhapsody(8, false);
                        }
                        if(dlgSongOptions==null  || dlgSongOptions.isShowing()){
                            showDlg(cview);
                        }
                    }
                }

            }

            @Override
            public void onError2(Exception error) {
                setSongOptinoVisibilityRhapsody(7, true);
                setSongOptinoVisibilityRhapsody(8, false);
                if(dlgSongOptions==null  || dlgSongOptions.isShowing()) {
                    showDlg(cview);
                }
            }
        });
    }


    /**
     * Refreshes the cached favorite tracks 2000 ms after the call. Because the runnable goes
     * through handler, a pause before it fires cancels the reload.
     */
    protected void reloadTracksDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                RhapsodyRequestAction.getMemberFavoriteTracks(selectedUUID, 0, 999, null, false);
            }
        }, 2000);
    }

    /**
     * Checks whether the station is in the cached library stations by id and shows either option
     * 11 or option 12. A null or empty cache shows 11 and hides 12.
     */
    protected void updateStationOptions(Station station) {
        boolean isInLibrary = false;
        List<Station> results = RhapsodyRequestAction.getCachedStationsInLibrary(selectedUUID);
        if (results != null && results.size() != 0) {
            for (int index = 0; index < results.size(); index++) {
                Station t = results.get(index);
                if (t.id.equals(station.id)) {
                    isInLibrary = true;
                    break;
                }
            }
            setSongOptinoVisibilityRhapsody(11, !isInLibrary);
            setSongOptinoVisibilityRhapsody(12, isInLibrary);
        } else {
            setSongOptinoVisibilityRhapsody(11, true);
            setSongOptinoVisibilityRhapsody(12, false);
        }
    }

    /**
     * Refreshes the library stations, then updates options 11 and 12 and shows the dialog, under
     * the same null-or-showing condition as the track version. Errors are ignored.
     */
    protected void showStationOptions(final Station station) {
        RhapsodyRequestAction.getAllProgrammedStationsInLibrary(selectedUUID, new RhapsodyRequestListener.RhapsodyListRequestListener() {
            @Override
            public void onSuccess(List results) {
                if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
                    updateStationOptions(station);
                    showDlg(cview);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    protected void reloadStations() {
        // The cast on null tells the compiler which overload of getAllProgrammedStationsInLibrary
        // to call; the refresh runs with no listener.
        RhapsodyRequestAction.getAllProgrammedStationsInLibrary(selectedUUID, (RhapsodyRequestListener.RhapsodyListRequestListener<Station>) null);
    }

    /**
     * Checks whether the album is in the cached library albums by id and shows either option 13 or
     * option 14. A null or empty cache shows 13 and hides 14.
     */
    protected void updateAlbumOptions(Album album) {
        boolean isInLibrary = false;
        List<Album> results = RhapsodyRequestAction.getCachedAlbumsInLibrary(selectedUUID);
        if (results != null && results.size() != 0) {
            for (int index = 0; index < results.size(); index++) {
                Album t = results.get(index);
                if (t.id.equals(album.id)) {
                    isInLibrary = true;
                    break;
                }
            }
            setSongOptinoVisibilityRhapsody(13, !isInLibrary);
            setSongOptinoVisibilityRhapsody(14, isInLibrary);
        } else {
            setSongOptinoVisibilityRhapsody(13, true);
            setSongOptinoVisibilityRhapsody(14, false);
        }
    }

    /**
     * Refreshes the library albums, then updates options 13 and 14 and shows the dialog when it is
     * null or already showing. Errors are ignored.
     */
    protected void showAlbumOptions(final Album album) {
        RhapsodyRequestAction.getAllAlbumsInLibrary(selectedUUID, new RhapsodyRequestListener.RhapsodyListRequestListener() {
            @Override
            public void onSuccess(List results) {
                if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
                    updateAlbumOptions(album);
                    showDlg(cview);
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        }, false);
    }

    /**
     * Refreshes the cached library albums with no listener, after an album is added or removed.
     */
    protected void reloadAlbums() {
        RhapsodyRequestAction.getAllAlbumsInLibrary(selectedUUID, null, false);
    }


    /**
     * hasMoreDialog gates all the option handlers below, and each one reads the entry at
     * dlgSongOptions.selectedIndex. Here the album of that entry's track2 opens in a detail page
     * pushed onto the back stack in R.id.vfrag. If the entry is not a RhapsodyAlbumInfo, nothing
     * happens and the dialog stays open.
     */
    @Override
    public void optionViewAlbumRhapsody() {
        if (hasMoreDialog()) {
            AlbumInfo albumInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
                RhapsodyAlbumInfo rhapsodyAlbumInfo = (RhapsodyAlbumInfo) albumInfo;
                FragRhapsodyAlbumDetail fragDetail = new FragRhapsodyAlbumDetail();
                fragDetail.setAlbum(rhapsodyAlbumInfo.track2.album);
                replaceFragment(getActivity(), R.id.vfrag, fragDetail, true);
                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Opens the user's playlists page with the selected track as its source (type 1), pushed onto
     * the back stack, then closes the dialog.
     */
    @Override
    public void optionAddToPlaylistRhapsody() {
        if (hasMoreDialog()) {
            AlbumInfo albumInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
                RhapsodyAlbumInfo rhapsodyAlbumInfo = (RhapsodyAlbumInfo) albumInfo;
                FragRhapsodyMyPlaylists fragDetail = new FragRhapsodyMyPlaylists();
                fragDetail.setSource(1, rhapsodyAlbumInfo.track2, null);
                replaceFragment(getActivity(), R.id.vfrag, fragDetail, true);
                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * The dialog is dismissed right after the request is sent, without waiting for the reply. On
     * success, a toast shows the track title followed by the localized added-to-library text, and
     * the library cache is reloaded. Failures are silent.
     */
    @Override
    public void optionAddToMyMusicRhapsody() {
        if (hasMoreDialog()) {
            AlbumInfo albumInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
                final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) albumInfo;
                RhapsodyRequestAction.addTrackToLibrary(selectedUUID, rhapsodyInfo.track2.trackId, new IOkHttpRequestCallback() {

                    @Override
                    public void onSuccess2(Object obj) {
                        String strSuccess = rhapsodyInfo.track2.title + " " + SkinResourcesUtils.resolveString("napster_added_to_library");
                        WAApplication.instance.showToast(getActivity(), true, strSuccess);
                        reloadTracks();
                    }

                    @Override
                    public void onError2(Exception error) {
                    }
                });
                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * On success, the library cache is reloaded and onTrackStatusChanged is called with type 2.
     * The dialog closes at once, whatever the outcome.
     */
    @Override
    public void optionRemoveFromMyMusicRhapsody() {
        if (hasMoreDialog()) {
            AlbumInfo albumInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
                final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) albumInfo;
                RhapsodyRequestAction.deleteTrackInLibrary(selectedUUID, rhapsodyInfo.track2.trackId, new IOkHttpRequestCallback() {

                    @Override
                    public void onSuccess2(Object obj) {
                        reloadTracks();
                        onTrackStatusChanged(rhapsodyInfo.track2, 2);
                    }

                    @Override
                    public void onError2(Exception error) {
                    }
                });

                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Empty hook for subclasses. In this class it is called with type 2 after a track is removed
     * from the library and with type 0 after a track is removed from favorites.
     */
    protected void onTrackStatusChanged(Tracks trackInfo, int type) {

    }

    /**
     * IOkHttpRequestCallback is extended here with super calls, so its default handling still runs
     * before and alongside the toast. The toast text is the title, the localized "added to" text
     * and the lowercased localized favorites label, separated by spaces. The favorites cache is
     * then reloaded after the 2000 ms delay in reloadTracksDelayed.
     */
    @Override
    public void optionAddToFavoritesRhapsody() {
        if (hasMoreDialog()) {
            AlbumInfo albumInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
                final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) albumInfo;
                RhapsodyRequestAction.markLikeTrack(selectedUUID, getActivity(), rhapsodyInfo.track2.trackId, new IOkHttpRequestCallback() {

                    @Override
                    public void onSuccess2(Object obj) {
                        super.onSuccess2(obj);
                        String strSuccess = rhapsodyInfo.track2.title + " " + SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_added_to") + " " + SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Favorites").toLowerCase();
                        WAApplication.instance.showToast(getActivity(), true, strSuccess);
                        reloadTracksDelayed();
                    }

                    @Override
                    public void onError2(Exception error) {
                        super.onError2(error);
                    }
                });
                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * On success, the favorites cache is reloaded after a delay and onTrackStatusChanged is called
     * with type 0. Failures are silent.
     */
    @Override
    public void optionRemoveFromFavoritesRhapsody() {
        if (hasMoreDialog()) {
            AlbumInfo albumInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
                final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) albumInfo;
                RhapsodyRequestAction.deleteTrackInFavorites(selectedUUID, rhapsodyInfo.track2.trackId, new IOkHttpRequestCallback() {
                    @Override
                    public void onSuccess2(Object obj) {
                        reloadTracksDelayed();
                        onTrackStatusChanged(rhapsodyInfo.track2, 0);
                    }

                    @Override
                    public void onError2(Exception error) {
                    }
                });
                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Uses the selected entry's station rather than its track; on success, the station cache is
     * reloaded and onStationChanged is called.
     */
    @Override
    public void optionRemoveFromMyStationsRhapsody() {
        if (hasMoreDialog()) {
            AlbumInfo albumInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
                final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) albumInfo;
                RhapsodyRequestAction.deleteStationFromLibrary(selectedUUID, rhapsodyInfo.station.id, new IOkHttpRequestCallback() {
                    @Override
                    public void onSuccess2(Object obj) {
                        reloadStations();
                        onStationChanged(rhapsodyInfo.station);
                    }

                    @Override
                    public void onError2(Exception error) {
                    }
                });
                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Empty hook, called after a station is removed from the library.
     */
    protected void onStationChanged(Station station) {

    }

    /**
     * On success, the station cache is reloaded, and the toast shows the station name followed by
     * the localized add-to-stations text.
     */
    @Override
    public void optionAddToMyStationsRhapsody() {
        if (hasMoreDialog()) {
            AlbumInfo albumInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
                final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) albumInfo;
                RhapsodyRequestAction.addStationToLibrary(selectedUUID, rhapsodyInfo.station.id, new IOkHttpRequestCallback() {
                    @Override
                    public void onSuccess2(Object obj) {
                        reloadStations();
                        String strSuccess = rhapsodyInfo.station.name + " " + SkinResourcesUtils.resolveString("napster_Add_to_My_Stations");
                        WAApplication.instance.showToast(getActivity(), true, strSuccess);
                    }

                    @Override
                    public void onError2(Exception error) {
                    }
                });

                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Uses album2 of the selected entry, adds the whole album to the library and reloads the album
     * cache on success.
     */
    @Override
    public void optionAddAllToMyMusicRhapsody() {
        if (hasMoreDialog()) {
            AlbumInfo albumInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
                final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) albumInfo;
                RhapsodyRequestAction.addAlbumToLibrary(selectedUUID, rhapsodyInfo.album2.id, new IOkHttpRequestCallback() {
                    @Override
                    public void onSuccess2(Object obj) {
                        reloadAlbums();
                    }

                    @Override
                    public void onError2(Exception error) {
                    }
                });
                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Removes album2 from the library; on success, the album cache is reloaded and onAlbumChanged
     * is called.
     */
    @Override
    public void optionRemoveAllFromMyMusicRhapsody() {
        if (hasMoreDialog()) {
            AlbumInfo albumInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
                final RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) albumInfo;
                RhapsodyRequestAction.deleteAlbumFromLibrary(selectedUUID, rhapsodyInfo.album2.id, new IOkHttpRequestCallback() {
                    @Override
                    public void onSuccess2(Object obj) {
                        reloadAlbums();
                        onAlbumChanged(rhapsodyInfo.album2);
                    }

                    @Override
                    public void onError2(Exception error) {
                    }
                });
                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * Empty hook, called after an album is removed from the library.
     */
    protected void onAlbumChanged(Album album) {

    }

    /**
     * checkSubscription runs before the selection is read. For a restricted or expired account it
     * shows the upgrade dialog and returns, leaving the options dialog open and nothing played.
     */
    @Override
    public void optionPlayTrackRadioRhapsody() {
        if (hasMoreDialog()) {
            if (checkSubscription()) return;
            AlbumInfo albumInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof RhapsodyAlbumInfo) {
                RhapsodyAlbumInfo rhapsodyInfo = (RhapsodyAlbumInfo) albumInfo;
                Tracks trackInfo = rhapsodyInfo.track2;
                NapsterSourceItem sourceItem = new NapsterSourceItem();
                sourceItem.name = trackInfo.title + " Station";
                sourceItem.source = getServiceName();
                // The access token comes from the user info saved for this device UUID and the
                // current service name.
                sourceItem.sourceKey = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName()).accessToken;
                // The station-tracks URL template from RhapsodyConstants is filled with the
                // trackId through String.format.
                sourceItem.searchUrl = String.format(RhapsodyConstants.getStationTracksUrl(), trackInfo.trackId);
                sourceItem.loaded = false;
                // The queue is pushed with a one-element fixed-size list holding an empty
                // AlbumInfo, starting at index 0. loaded = false on the source item leaves the
                // device to fetch the tracks from searchUrl.
                List<AlbumInfo> currentList = Arrays.asList(new AlbumInfo[]{new AlbumInfo()});
                MusicPushHelper.pushPlayQueue(sourceItem, currentList, 0);


                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
                // Opens the menu page and shows the loading indicator for 4000 ms.
                showPlaybackLoading(true);
            }
        }
    }

    @Override
    public void optionNextToPlayRhapsody() {
        if (hasMoreDialog()) {
            // Inserting a track only applies when the current device's track source contains one
            // of the two song-list markers. Any other source, or no current device, shows the
            // "unable to complete" toast and closes the dialog.
            DeviceItem deviceItem = WAApplication.instance.currentDevice;
            if (deviceItem != null && (deviceItem.deviceInfoExt.getTrackSource().contains("SONGLIST-NETWORK") || deviceItem.deviceInfoExt.getTrackSource().contains("SONGLIST-LOCAL"))) {
                final AlbumInfo albumInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);

                if (!(albumInfo instanceof RhapsodyAlbumInfo)) {
                    if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                        dlgSongOptions.dismiss();
                    }
                    return;
                }


                // Compared by title, album and artist. If the selection is the track already
                // playing, a toast says so and the queue is left alone.
                final AlbumInfo currentAlbumInfo = WAApplication.instance.currentDevice.deviceInfoExt.getAlbumInfo();

                final RhapsodyAlbumInfo rhapsodyAlbumInfo = (RhapsodyAlbumInfo) albumInfo;
                if (currentAlbumInfo.title.equals(rhapsodyAlbumInfo.title) && currentAlbumInfo.album.equals(rhapsodyAlbumInfo.album) && currentAlbumInfo.artist.equals(rhapsodyAlbumInfo.artist)) {
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_The_music_is_playing"));
                    if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                        dlgSongOptions.dismiss();
                    }
                    return;
                }

                // The loading indicator shown here is hidden by each result and error callback
                // below.
                WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Please_wait"));
                MusicPushHelper.browseCurrentQueue(new DlnaServiceProvider.IQueryCurrentQueue() {
                    @Override
                    public void onSuccess(SourceCurrentQueueItem queueItem) {
                        // The shared currentQueueList is rebuilt from the device's queue, keeping
                        // the device's order.
                        if (currentQueueList != null) {
                            currentQueueList.clear();
                        }
                        for (int index = 0; index < queueItem.tracks.size(); index++) {
                            AlbumInfo tmpInfo = queueItem.tracks.get(index);
                            currentQueueList.add(tmpInfo);
                        }

                        if (currentQueueList != null) {
                            //check if contains this song.
                            int currentIndex = 1;
                            boolean existed = false;
                            for (AlbumInfo ai : currentQueueList) {
                                // A queue entry matches when its title and album are equal and
                                // either its artist or its creator is equal.
                                if (ai.title.equals(albumInfo.title) && ai.album.equals(albumInfo.album) && (ai.artist.equals(albumInfo.artist) || ai.creator.equals(albumInfo.creator))) {
                                    existed = true;
                                    break;
                                }
                                currentIndex++;
                            }

                            // not in the current queue yet: insert it at position 1
                            if (!existed) {
                                SourceItemBase prevItem = new SourceItemBase();
                                prevItem.name = "CurrentQueue";
                                prevItem.source = getServiceName();
                                prevItem.searchUrl = "";
                                prevItem.loaded = false;
                                prevItem.quality = "2";
                                MusicPushHelper.pushQueueAtIndex(prevItem, albumInfo, 1, new IDlnaQueryListener() {
                                    @Override
                                    public void onResult(Map result) {
                                        WAApplication.instance.showLoading(getActivity(), false, null);
                                        String msg = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Next_To_Play") + " " + rhapsodyAlbumInfo.track2.title;
                                        WAApplication.instance.showToast(getActivity(), true, msg);
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        WAApplication.instance.showLoading(getActivity(), false, null);
                                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Added_failed"));
                                    }
                                });
                                return;
                            }

                            // already in the current queue: handle its entry first, then insert it at position 1
                            MusicPushHelper.queryQueueRange(currentIndex, currentIndex, new IDlnaQueryListener() {
                                @Override
                                public void onResult(Map result) {
                                    SourceItemBase nextItem = new SourceItemBase();
                                    nextItem.name = "CurrentQueue";
                                    nextItem.source = getServiceName();
                                    nextItem.searchUrl = "";
                                    nextItem.loaded = false;
                                    nextItem.quality = "2";
                                    MusicPushHelper.pushQueueAtIndex(nextItem, albumInfo, 1, new IDlnaQueryListener() {
                                        @Override
                                        public void onResult(Map result) {
                                            WAApplication.instance.showLoading(getActivity(), false, null);
                                            String msg = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Next_To_Play") + " " + rhapsodyAlbumInfo.track2.title;
                                            WAApplication.instance.showToast(getActivity(), true, msg);
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            WAApplication.instance.showLoading(getActivity(), false, null);
                                            WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Added_failed"));
                                        }
                                    });
                                }

                                @Override
                                public void onError(Throwable error) {
                                    // The error path is posted through handler, so it only runs if
                                    // the page has not been paused meanwhile.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            WAApplication.instance.showLoading(getActivity(), false, null);
                                            WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Added_failed"));
                                        }
                                    });
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Added_failed"));
                            }
                        });
                    }
                });
                // Dismissed right after the queue browse starts. The callbacks above only read the
                // final albumInfo and rhapsodyAlbumInfo locals, not the dialog.
                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            } else {
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Unable_to_complete_this_operation"));
                if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                    dlgSongOptions.dismiss();
                }
            }
        }
    }

    /**
     * The host activity must be a MusicContentPagersActivity, or the cast throws
     * ClassCastException. The menu page always opens; with needOverride, the loading indicator
     * also shows and is hidden 4000 ms later through handler.
     */
    protected void showPlaybackLoading(boolean needOverride) {
        ((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);
        if (needOverride) {
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }, 4000);
        }
    }

    /**
     * 判断播放设备是否与本页正在播放
     */
    protected boolean isDevicePlaying(String songID) {
        // True only when there is a current device, its source name contains the service name, its
        // albumInfo is a RhapsodyAlbumInfo, and that subtitle equals songID and is not "0". So
        // passing "0" always returns false.
        boolean isPlaying = false;
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null) {
            DeviceInfoExt ext = device.deviceInfoExt;
            if (ext.getSourceName().contains(getServiceName())) {
                if (ext.albumInfo instanceof RhapsodyAlbumInfo) {
                    RhapsodyAlbumInfo albumInf = (RhapsodyAlbumInfo) ext.albumInfo;

                    if (albumInf != null && !albumInf.subtitle.equals("0") && albumInf.subtitle.equals(songID)) {
                        isPlaying = true;
                    }

                }
            }
        }

        return isPlaying;
    }

    /**
     * Option 6 is always made visible; it is only enabled under the same song-list source test as
     * optionNextToPlayRhapsody, so users on other sources see it greyed out.
     */
    protected void updatePlaylistOption() {
        setSongOptinoVisibilityRhapsody(6, true);
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null && (deviceItem.deviceInfoExt.getTrackSource().contains("SONGLIST-NETWORK") || deviceItem.deviceInfoExt.getTrackSource().contains("SONGLIST-LOCAL"))) {
            setSongOptionEnableRhapsody(6, true);
        } else
            setSongOptionEnableRhapsody(6, false);
    }

    /**
     * Returns the fixed option type 1 for the song-options dialog.
     */
    @Override
    protected int getSongOptionType() {
        return 1;
    }

    /**
     * Loads the saved user info for this device and service. It returns true, and shows the
     * upgrade dialog as a side effect, when the account is restricted or its uppercased state
     * contains "EXPIRED" (for example "expired_trial"). Callers stop their action on true. The
     * saved info must be non-null, with a non-null state.
     */
    protected boolean checkSubscription() {
        boolean result = false;
        RhapsodyGetUserInfoItem info = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName());
        if (info.restricted || info.state.toUpperCase().contains("EXPIRED")) {
            result = true;
            showUpgradeDialog();
        }
        return result;
    }

    /**
     * Any visible upgrade dialog is dismissed first, so at most one is tracked at a time. The
     * title is set to multi-line with 10-unit side margins, and the message joins three localized
     * selling points with spaces. Touches outside the dialog do not close it, so only its two
     * buttons do.
     */
    private void showUpgradeDialog() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }
        messageDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        messageDialog.show();
        messageDialog.title.setSingleLine(false);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) messageDialog.title.getLayoutParams();
        param.leftMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
        param.rightMargin = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_10);
        messageDialog.title.setLayoutParams(param);
        messageDialog.setTitleText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Upgrade_today_for_unlimited_access_to_endless_music_"));
        String brief = SkinResourcesUtils.resolveString("napster_Unlimited_access_to_millions_of_songs") + " "
                + SkinResourcesUtils.resolveString("napster_Download_any_song__album_or_playlist") + " "
                + SkinResourcesUtils.resolveString("napster_Play_on_mobile__web_and_home_audio_devices");
        messageDialog.setMessageText(brief);
        messageDialog.setCancelButtonText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Not_right_now"));
        messageDialog.setOptionButtonText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Upgrade"));
        messageDialog.setTwoButtonMode(true);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setTwoButtonListener(new MessageDialog.MessageDlgClickListener() {
            @Override
            public void onCancel() {
                messageDialog.dismiss();
            }

            @Override
            public void onOption() {
                messageDialog.dismiss();
                Intent it = new Intent();
                it.setAction(Intent.ACTION_VIEW);
                // The page opened in the browser depends on the current mode.
                String uriPath = isRhapsodyMode() ? "http://account.rhapsody.com" : "https://www.aldilife.com/de/aktion";
                it.setData(Uri.parse(uriPath));
                startActivity(it);
            }
        });
    }

    /**
     * Observer callback; the base class handles the message first. A login-status message counts
     * only if it matches the current mode, and selected == false means logged out. The
     * account-conflict message is handled in either mode. Dismissals are posted through handler
     * because observers run on whichever thread sent the notification.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageItem) {
            MessageItem item = (MessageItem) data;
            if (rhapsodyMode && item.getType() == MessageType.Type_Napster_Login_Status) {
                DataItem dataItem = item.getData();
                LogsUtil.logVerbose("RHAPSODY", "RHAPSODY logout update：" + dataItem.selected);
                if (!dataItem.selected) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialogs();
                        }
                    });
                }
            } else if (!rhapsodyMode && item.getType() == MessageType.Type_AldiLife_Login_Status) {
                DataItem dataItem = item.getData();
                LogsUtil.logVerbose("RHAPSODY", "Aldi logout update：" + dataItem.selected);
                if (!dataItem.selected) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissDialogs();
                        }
                    });
                }
            } else if (item.getType() == MessageType.Type_Napster_Account_Is_In_Use_In_Another_Location) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialogsForAccountConflict();
                    }
                });
            }
        }
    }

    /**
     * Closes the options dialog and the upgrade dialog, and resets messageDialog to null so the
     * next showUpgradeDialog builds a new one.
     */
    protected void dismissDialogs() {
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /**
     * Does the same steps as dismissDialogs but is a separate method, so a subclass can override
     * the account-conflict case without changing the logout case.
     */
    protected void dismissDialogsForAccountConflict() {
        if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
            dlgSongOptions.dismiss();
        }
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }

    /**
     * Sets the dialog's title to the localized cancel text before delegating; on the first call,
     * while dlgSongOptions is still null, that title is not set here.
     */
    @Override
    protected void showDlg(final View view) {
        if (dlgSongOptions != null) {
            dlgSongOptions.setTitle(SkinResourcesUtils.resolveString("napster_Cancel"));
        }
        super.showDlg(view);
    }
}
