/*
 * Shows live radio stations in a grid, filtered by a genre picked from a pull-down menu.
 * onCreateView builds the view once; initView ends by loading the genres, from cache or by
 * request. applyGenres then selects the first genre, and selectGenre requests that genre's
 * stations, which LiveRadioByGenreListener writes into the adapter. Tapping a station either
 * pushes it to the play queue or, in alarm mode, hands it to the alarm activity. The per-item more
 * button opens an options dialog whose two favorite entries are enabled from the favorites list.
 * genreTypes, genreNames and genreIndex are shared by the menu, selectGenre and the result
 * listener.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.annotation.TargetApi;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.newiheartradio.newiheartradio_test.IHeartRadioRequestAction;
import com.galsaza.adapter.newiheartradio.IHeartRadioBaseAdapter;
import com.galsaza.adapter.newiheartradio.IHeartRadioLiveRadioAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioType;
import com.galsaza.model.newiheartradio.model.LiveRadio;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.rhapsody.dlg.PullDownMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class IHeartRadioLiveRadio extends IHeartRadioBase {
    View headerView;
    View foregroundView;
    private Button backButton;
    private Button moreButton;
    private TextView titleView;
    private RelativeLayout pullDownLayout;
    private TextView typeText;
    private ImageView arrowImage;
    private PullDownMenu pullDownMenu;

    private RelativeLayout contentLayout;

    /**
     * Built from genreTypes in the same order but without null entries, so its indexes line up
     * with genreTypes only when that list holds no nulls.
     */
    private List<String> genreNames;
    private List<IHeartRadioType> genreTypes;
    private List<LiveRadio> liveRadios;
    private IHeartRadioLiveRadioAdapter adapter;
    RadioItemClickListener itemClickListener;
    RadioItemMoreClickListener itemMoreClickListener;
    LiveRadioGenresListener genresListener;
    LiveRadioByGenreListener byGenreListener;
    /**
     * Index of the selected genre, 0 by default and set only by selectGenre after a range check.
     * The station listener compares the name at this index with the genre of each response.
     */
    private int genreIndex;

    /**
     * Sets the view and listener fields to null, which they already hold by default; the views are
     * bound later in initView.
     */
    public IHeartRadioLiveRadio() {
        backButton = null;
        moreButton = null;
        titleView = null;
        pullDownLayout = null;
        typeText = null;
        arrowImage = null;
        pullDownMenu = null;
        contentLayout = null;
        genreNames = null;
        genreTypes = null;
        liveRadios = null;
        adapter = null;
        itemClickListener = null;
        itemMoreClickListener = null;
        genresListener = null;
        byGenreListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // cview is kept across calls, so views, adapter and listeners are built only once. The
        // order matters: bindSlots attaches listeners to the views and adapter that initView
        // creates.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_liveradio,
                    null);
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Live_Radio").toUpperCase());

        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        moreButton.setVisibility(View.VISIBLE);

        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        gridView.setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0, resources.getDimensionPixelSize(R.dimen.width_20), 0);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));


        pullDownLayout = (RelativeLayout) cview.findViewById(R.id.pull_down);
        typeText = (TextView) cview.findViewById(R.id.type);
        typeText.setTextColor(Color.WHITE);
        arrowImage = (ImageView) cview.findViewById(R.id.iv_arrow);

        contentLayout = (RelativeLayout) cview.findViewById(R.id.layout_content);

        foregroundView = cview.findViewById(R.id.view_forground);
        foregroundView.setVisibility(View.GONE);

        adapter = new IHeartRadioLiveRadioAdapter(this);
        // In alarm mode the per-item more button is hidden, since a tap only picks a station for
        // the alarm.
        adapter.setMoreHidden(bAlarmMode);
        gridView.setAdapter(adapter);
        // Must run last, because applying genres writes typeText and starts a station request
        // whose result goes into the adapter created just above.
        configurePullToRefresh();
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The search page gets the same itemInfo, so it opens in the same host activity
                // and container as this page.
                IHeartRadioSearch pageSearch = new IHeartRadioSearch();
                pageSearch.setItemInfo(itemInfo);
                replaceFragment(itemInfo.getHostActivity(), itemInfo.getContainerId(), pageSearch, true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragTabUtils.popBack(itemInfo.getHostActivity());
            }
        });
        // Listeners are created once and kept in fields, so rebinding reuses the same instances.
        if (itemClickListener == null) {
            itemClickListener = new RadioItemClickListener();
        }
        adapter.setOnItemClickListener(itemClickListener);

        if (itemMoreClickListener == null) {
            itemMoreClickListener = new RadioItemMoreClickListener();
        }
        adapter.setOnItemMoreClickListener(itemMoreClickListener);

        pullDownLayout.setOnClickListener(new View.OnClickListener() {

            @TargetApi(Build.VERSION_CODES.KITKAT)
            @Override
            public void onClick(View v) {
                int left = pullDownLayout.getLeft();
                int PullDownHeight = contentLayout.getHeight() * 5 / 6;
                int[] location = new int[2];
                pullDownLayout.getLocationOnScreen(location);
                int bottom = location[1] + pullDownLayout.getHeight();
                if (v == pullDownLayout) {
                    // The menu is built on the first tap only. It is as wide as the pull-down and
                    // five sixths as tall as the content area; for example, 600 px of content
                    // gives a 500 px menu. Its dismiss listener restores the background, hides the
                    // overlay and turns the arrow back, however the menu is closed.
                    if (pullDownMenu == null) {
                        pullDownMenu = new PullDownMenu(getContext(), pullDownLayout.getWidth(),
                                contentLayout.getHeight() * 5 / 6);
                        pullDownMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                pullDownLayout.setBackgroundResource(R.drawable.icon_libg_f);
                                foregroundView.setVisibility(View.GONE);
                                animateArrow(false);
                            }
                        });
                        pullDownMenu.setItems(genreNames);
                        pullDownMenu.setSelectedPosition(0);
                        pullDownMenu.setItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                                // Menu positions are one ahead of genre indexes: position 3 maps
                                // to genre 2. Position 0 gives -1, which matches neither branch,
                                // so that tap does nothing. Tapping the genre already shown just
                                // closes the menu without a new request.
                                int index = position - 1;
                                if (genreIndex == index) {
                                    pullDownMenu.setSelectedPosition(index);
                                    pullDownMenu.dismiss();
                                } else if (index >= 0 && index < genreTypes.size()) {
                                    selectGenre(index);
                                    pullDownMenu.setSelectedPosition(index);
                                    pullDownMenu.dismiss();
                                }
                            }
                        });
                    }

                    // Each opening reloads names and the selection from genreIndex, since genres
                    // may have arrived or changed after the menu was built. A tap while the menu
                    // is open closes it, which runs the dismiss listener.
                    if (!pullDownMenu.isShowing()) {
                        foregroundView.setVisibility(View.VISIBLE);
                        pullDownMenu.setItems(genreNames);
                        pullDownMenu.setSelectedPosition(genreIndex);
                        pullDownMenu.showAsDropDown(pullDownLayout, 0, 0, 0);
                        pullDownLayout.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
                        animateArrow(true);
                    } else {
                        foregroundView.setVisibility(View.GONE);
                        pullDownMenu.dismiss();
                    }
                }
            }
        });
    }

    /**
     * Turns the arrow about its centre over 100 ms. Expanding goes 0 to 180 degrees, and
     * collapsing goes 180 to 360, which ends at the starting orientation. setFillAfter keeps the
     * final angle, so the arrow does not snap back when the animation ends.
     */
    private void animateArrow(boolean shouldExpand) {
        RotateAnimation rotate;

        if (shouldExpand) {
            rotate = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        } else {
            rotate = new RotateAnimation(180, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        }

        rotate.setDuration(100);
        rotate.setFillAfter(true);
        arrowImage.startAnimation(rotate);
    }

    @Override
    public void initUtils() {
        super.initUtils();

    }

    /**
     * Wraps the station as an alarm context tagged "iHeartRadio" and keyed by the station name.
     * The host activity is cast to AlarmMusicSelectActivity, so this is reached only from the
     * click path that checks bAlarmMode.
     */
    private void addRadioToAlarm(LiveRadio radio) {
        AlbumInfo albumInfo = IHeartRadioAlbumInfo.fromLiveRadio(radio);
        AlarmContextItem alarmContextItem = new AlarmContextItem("iHeartRadio", albumInfo);
        alarmContextItem.setKey(((IHeartRadioAlbumInfo) albumInfo).name);
        AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) itemInfo.getHostActivity();
        activity.applyAlarmContext(alarmContextItem);
    }

    /**
     * Option 0 is enabled only when the station is already a favorite, and option 1 only when it
     * is not. With no cached favorites the station counts as not favorited. A match needs a
     * station type containing "LIVE", a favorite type containing "LR" (both upper-cased first) and
     * equal ids; the first match ends the scan.
     */
    private void updateFavoriteState(LiveRadio radio) {
        List<FavoriteItem> cachedFavorites = IHeartRadioRequestAction.getCachedFavorites(selectedUUID);
        if (cachedFavorites == null || cachedFavorites.size() == 0) {
            setOptionsEnabled(false, new int[]{0});
            setOptionsEnabled(true, new int[]{1});
            return;
        }

        boolean favorited = false;
        for (int i = 0; i < cachedFavorites.size(); ++i) {
            FavoriteItem item = cachedFavorites.get(i);
            if (radio.type.toUpperCase().contains("LIVE") && item.type.toUpperCase().contains("LR") && radio.id.equals(item.id)) {
                favorited = true;
                break;
            }
        }
        setOptionsEnabled(favorited, new int[]{0});
        setOptionsEnabled(!favorited, new int[]{1});
    }

    /**
     * Requests up to 999 favorites from offset 0. On a result it recomputes the option states and
     * redraws the dialog, but only if the dialog was never created or is still showing, so a
     * dialog closed in the meantime is not reopened. onError does nothing, leaving the states set
     * from the cache.
     */
    private void showRadioOptions(final LiveRadio radio) {
        IHeartRadioRequestAction.IHeartRadioListener requestListener = new IHeartRadioRequestAction.IHeartRadioListener() {
            @Override
            public void onResult(List items, boolean cached) {
                if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
                    updateFavoriteState(radio);
                    showDlg(contentLayout);
                }
            }

            @Override
            public void onError(Throwable error) {

            }
        };
        IHeartRadioRequestAction.getFavoriteStations(selectedUUID, 999, 0, false, requestListener);
    }

    /**
     * Acts on the entry at the dialog's selected index and shows a loading overlay with a 5-second
     * limit. The station's live playlist is then requested with AddFavoriteListener. If the entry
     * carries no liveRadio, the overlay is hidden again at once.
     */
    @Override
    public void optionFavorite() {
        if (hasMoreDialog()) {
            AlbumInfo dirInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (dirInfo != null && dirInfo instanceof IHeartRadioAlbumInfo) {
                showTimedLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Adding____"), true, 5000l);
                IHeartRadioAlbumInfo liveRadioInfo = (IHeartRadioAlbumInfo) dirInfo;
                if (liveRadioInfo.liveRadio != null) {
                    if (addFavoriteListener == null) {
                        addFavoriteListener = new AddFavoriteListener();
                    }
                    IHeartRadioRequestAction.getLivePlaylist(liveRadioInfo.liveRadio.id, addFavoriteListener);
                } else {
                    WAApplication.instance.showLoading(itemInfo.getHostActivity(), false, null);
                }
            }
        }
    }

    /**
     * Mirrors optionFavorite: it removes the station under type "LR" by its id, or hides the
     * overlay when there is no liveRadio.
     */
    @Override
    public void optionUnfavorite() {
        if (hasMoreDialog()) {
            AlbumInfo dirInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (dirInfo != null && dirInfo instanceof IHeartRadioAlbumInfo) {
                showTimedLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Deleting____"), true, 5000l);
                IHeartRadioAlbumInfo liveRadioInfo = (IHeartRadioAlbumInfo) dirInfo;
                if (liveRadioInfo.liveRadio != null) {
                    if (unFavoriteListener == null) {
                        unFavoriteListener = new UnFavoriteListener();
                    }
                    IHeartRadioRequestAction.removeFavoriteStation("LR", liveRadioInfo.liveRadio.id, unFavoriteListener);
                } else {
                    WAApplication.instance.showLoading(itemInfo.getHostActivity(), false, null);
                }
            }
        }
    }

    /**
     * Uses cached genres when there are any; otherwise it requests them, and
     * LiveRadioGenresListener reaches applyGenres on a non-empty result.
     */
    private void configurePullToRefresh() {
        genreTypes = IHeartRadioRequestAction.getCachedLiveRadioGenres();
        if (genreTypes == null || genreTypes.size() == 0) {
            if (genresListener == null) {
                genresListener = new LiveRadioGenresListener();
            }
            IHeartRadioRequestAction.getLiveRadioGenres(false, genresListener);
        } else {
            applyGenres();
        }
    }

    /**
     * Callers reach this only with a non-empty genreTypes, so the header shows the first name, and
     * selectGenre(0) starts the first station request.
     */
    private void applyGenres() {
        genreNames = extractGenreNames(genreTypes);
        typeText.setText(genreNames.get(0));
        selectGenre(0);
    }

    /**
     * Returns null, not an empty list, for null or empty input, and drops null entries.
     */
    private List<String> extractGenreNames(List<IHeartRadioType> genreTypes) {
        List<String> genreNames = null;
        if (genreTypes != null && genreTypes.size() != 0) {
            genreNames = new ArrayList<>();
            for (int i = 0; i < genreTypes.size(); ++i) {
                IHeartRadioType type = genreTypes.get(i);
                if (type != null) {
                    genreNames.add(type.name);
                }
            }
        }
        return genreNames;
    }

    /**
     * An out-of-range index is ignored and keeps the current selection. genreIndex is set before
     * the request so the response check compares against the new genre. The overlay here has a
     * 10-second limit.
     */
    private void selectGenre(int index) {
        if (genreTypes == null || genreTypes.size() == 0 || index < 0 || index >= genreTypes.size()) {
            return;
        }
        genreIndex = index;
        typeText.setText(genreNames.get(genreIndex));
        showTimedLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Loading____"), true, 10000l);
        if (byGenreListener == null) {
            byGenreListener = new LiveRadioByGenreListener();
        }
        IHeartRadioRequestAction.getLiveRadioByGenre(genreTypes.get(index).name, true, byGenreListener);
    }

    /**
     * On a fragment-hide message, the grid is redrawn through the handler, so the adapter call
     * runs on the handler's thread rather than the notifier's.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject message = (MessageMenuObject) data;
            if (message.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

    /**
     * An empty result hides the genre pull-down and shows the no-results state; errors are
     * ignored, so the page stays as it was.
     */
    class LiveRadioGenresListener implements IHeartRadioRequestAction.IHeartRadioListener<IHeartRadioType> {
        @Override
        public void onResult(List<IHeartRadioType> items, boolean cached) {
            if (items == null || items.size() == 0) {
                pullDownLayout.setVisibility(View.GONE);
                showEmptyState(cview, true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_No_results"));
            } else {
                pullDownLayout.setVisibility(View.VISIBLE);
                showEmptyState(cview, false, null);
                genreTypes = items;
                applyGenres();
            }
        }

        @Override
        public void onError(Throwable error) {
        }
    }

    class LiveRadioByGenreListener implements IHeartRadioRequestAction.IHeartRadioListener2<LiveRadio, String> {
        @Override
        public void onResult(String genre, List<LiveRadio> items, boolean cached) {
            // Results for a genre that is no longer selected are ignored
            if (genreNames.get(genreIndex).equals(genre)) {
                // Non-empty results replace the adapter data; null or empty ones clear it and show
                // no results. Both paths hide the overlay started in selectGenre.
                if (items != null && items.size() != 0) {
                    liveRadios = items;
                    adapter.setRadios(liveRadios);
                    showEmptyState(cview, false, null);
                    WAApplication.instance.showLoading(itemInfo.getHostActivity(), false, null);
                } else {
                    adapter.setRadios((List<LiveRadio>) null);
                    liveRadios = null;
                    showEmptyState(cview, true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_No_results"));
                    WAApplication.instance.showLoading(itemInfo.getHostActivity(), false, null);
                }
            }
        }

        /**
         * Handled only for the selected genre: clears the grid, hides the overlay, and adds a
         * failure toast.
         */
        @Override
        public void onError(String genre, Throwable error) {
            if (genreNames.get(genreIndex).equals(genre)) {
                adapter.setRadios((List<LiveRadio>) null);
                liveRadios = null;
                showEmptyState(cview, true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_No_results"));
                WAApplication.instance.showLoading(itemInfo.getHostActivity(), false, null);
                WAApplication.instance.showToast(itemInfo.getHostActivity(), true,
                        SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Fail"));
            }
        }
    }

    /**
     * If the station is already playing, only the page loading state is turned off. Otherwise a
     * source item points at the station's live-station URL; for example, id 1234 gives base() plus
     * "/api/v2/content/liveStations/1234". It is pushed with one empty AlbumInfo at index 0, and
     * page loading is shown.
     */
    class RadioItemClickListener implements IHeartRadioBaseAdapter.OnItemClickListener<LiveRadio> {
        @Override
        public void onItemClick4(int position, List<LiveRadio> list) {
            LiveRadio radio = list.get(position);
            if (radio != null) {
                if (bAlarmMode) {
                    addRadioToAlarm(radio);
                } else {
                    if (isPlayingAlbum(radio.id)) {
                        showPageLoading(false);
                    } else {
                        SourceItemBase sourceItem = new SourceItemBase();
                        sourceItem.name = radio.name;
                        sourceItem.source = "iHeartRadio";
                        sourceItem.searchUrl = IHeartRadioRequestAction.base() + "/api/v2/content/liveStations/" + radio.id;
                        sourceItem.loaded = true;
                        sourceItem.quality = "0";
                        sourceItem.available = false;
                        AlbumInfo album = new AlbumInfo();
                        MusicPushHelper.pushPlayQueue(sourceItem, Arrays.asList(album), 0);
                        showPageLoading(true);
                    }
                }
            }
        }
    }

    /**
     * The whole list is converted so that the dialog's selected index equals this position. The
     * dialog opens at once with states from cached favorites, and showRadioOptions refreshes it
     * when the network reply arrives.
     */
    class RadioItemMoreClickListener implements IHeartRadioBaseAdapter.OnItemMoreClickListener<LiveRadio> {
        @Override
        public void onItemMoreClick(int position, List<LiveRadio> list) {
            List<AlbumInfo> albumInfoList = new ArrayList<>();
            for (int i = 0; i < list.size(); ++i) {
                albumInfoList.add(IHeartRadioAlbumInfo.fromLiveRadio(list.get(i)));
            }
            setAlbumInfos(albumInfoList, position);
            LiveRadio radio = list.get(position);
            updateFavoriteState(radio);
            showRadioOptions(radio);
            showDlg(contentLayout);
        }
    }
}
