/*
 * Shows a grid of personalised recommendations and lets the user play one, pick it for an alarm,
 * or add or remove it as a favourite from an options dialog. When the activity is created with an
 * empty list, a request for up to 50 items starts. ForYouListener stores the reply in forYouItems,
 * fills missing artist sublabels from a cache, passes the list to the adapter, then requests any
 * sublabels still missing. Each sublabel reply goes back into the list through applyArtistName.
 * Favourite actions read the item selected in the dialog and branch on whether its type contains
 * LIVE or ARTIST.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.newiheartradio.newiheartradio_test.IHeartRadioRequestAction;
import com.galsaza.adapter.newiheartradio.IHeartRadioBaseAdapter;
import com.galsaza.adapter.newiheartradio.IHeartRadioForYouAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.ForYouItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class IHeartRadioForYou extends IHeartRadioBase {
    /**
     * handleItemClick reads this list by grid position, so it relies on the adapter showing items
     * in this list's order; each non-empty reply replaces it.
     */
    private List<ForYouItem> forYouItems = new ArrayList<>();
    private IHeartRadioForYouAdapter adapter = null;
    private RelativeLayout containerLayout = null;
    /**
     * These three listeners are created lazily and then reused, so later calls share one instance.
     */
    OnForYouItemMoreClickListener moreClickListener = null;
    ForYouListener forYouListener = null;
    ArtistSublabelListener artistSublabelListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once; later calls return the same view with its
        // listeners already attached.
        if (cview == null) {
            LogsUtil.logVerbose("IHEART_NEW", "NFragForYou  onCreateView... null");
            cview = inflater.inflate(R.layout.frag_niheartradio_listview, null);
            // initView must run before bindSlots, because bindSlots uses the gridView and adapter
            // that initView creates.
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }

    @Override
    public void initView() {
        containerLayout = (RelativeLayout) cview.findViewById(R.id.container);
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        adapter = new IHeartRadioForYouAdapter(IHeartRadioForYou.this);
        // In alarm mode the per-item more button is hidden, so tapping an item can only select it.
        adapter.setMoreHidden(bAlarmMode);
        gridView.setAdapter(adapter);
        // The side padding uses the same width_20 dimension as the horizontal spacing between
        // columns.
        gridView.setPadding((int) resources.getDimension(R.dimen.width_20), 0, (int) resources.getDimension(R.dimen.width_20), 0);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
    }

    @Override
    public void bindSlots() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                handleItemClick(pos);
            }

        });
        if (moreClickListener == null) {
            moreClickListener = new OnForYouItemMoreClickListener();
        }
        adapter.setOnItemMoreClickListener(moreClickListener);
    }

    /**
     * Sets option 0 enabled exactly when the item is found among the cached favourites, and option
     * 1 enabled exactly when it is not. With an empty or missing cache the item counts as not a
     * favourite.
     */
    private void refreshFavoriteButtons(ForYouItem item) {
        boolean isFavorite = false;
        List<FavoriteItem> favorites = IHeartRadioRequestAction.getCachedFavorites(selectedUUID);
        if (favorites == null || favorites.size() == 0) {
            setOptionsEnabled(isFavorite, new int[]{0});
            setOptionsEnabled(!isFavorite, new int[]{1});
            return;
        }
        // loop to check if item is a favorite
        for (int idx = 0; idx < favorites.size(); idx ++) {
            FavoriteItem favoriteItem = favorites.get(idx);
            // live stations are matched by id
            if (item.type.toUpperCase().contains("LIVE")
                    && (favoriteItem.stationType.toUpperCase().contains("LR") || favoriteItem.stationType.toUpperCase().contains("DL"))) {
                if (item.contentId.equals(favoriteItem.id)) {
                    isFavorite = true;
                    break;
                }
            } else if (item.type.toUpperCase().contains("ARTIST")) {
                if (favoriteItem.type.toUpperCase().contains("ARTIST") && item.contentId.equals(favoriteItem.artistSeed)) {
                    isFavorite = true;
                    break;
                }
            }
        }
        setOptionsEnabled(isFavorite, new int[]{0});
        setOptionsEnabled(!isFavorite, new int[]{1});
    }

    /**
     * Fetches favourites again (limit 999, offset 0) and then re-evaluates the buttons. The dialog
     * is shown again only if it does not exist or is still showing, so a dialog closed during the
     * request is not reopened. On error the buttons keep the state set from the earlier cache.
     */
    private void loadSongOptions(final ForYouItem item) {
        IHeartRadioRequestAction.getFavoriteStations(selectedUUID, 999, 0, false, new IHeartRadioRequestAction.IHeartRadioListener() {
            @Override
            public void onResult(List list, boolean hasMoreData) {
                if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
                    refreshFavoriteButtons(item);
                    showDlg(containerLayout);
                }
            }

            @Override
            public void onError(Throwable error) { }
        });
    }

    @Override
    public void initUtils() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The list is fetched only when it is empty, so a view that already holds items does not
        // request them again.
        if (forYouItems == null || forYouItems.size() == 0) {
            configurePullToRefresh();
        }
    }

    /**
     * The loading indicator closes itself after 10000 ms if no reply hides it first. The request
     * asks for 50 items from offset 0, and the reply arrives in ForYouListener.
     */
    private void configurePullToRefresh() {
        showTimedLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Loading____"), true, 10000);
        if (forYouListener == null) {
            forYouListener = new ForYouListener();
        }
        IHeartRadioRequestAction.getForYou(selectedUUID, 0, 50, true, forYouListener);
    }

    /**
     * Copies cached sublabels into items whose type contains CR and whose sublabel is empty. Items
     * with no cache entry are left for fetchArtistSublabels.
     */
    private void fillCoverUrls() {
        if (forYouItems != null && forYouItems.size() > 0) {
            for (int i = 0; i < forYouItems.size(); i++) {
                ForYouItem item = forYouItems.get(i);
                if (!StringUtils.isEmpty(item.type) && item.type.contains("CR")) {
                    if (item.subLabel == null || item.subLabel.length() <= 0) {
                        String cacheValue = IHeartRadioRequestAction.getCachedArtistSublabel(item.contentId);
                        if (!StringUtils.isEmpty(cacheValue)) {
                            item.subLabel = cacheValue;
                            forYouItems.set(i, item);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends one request for each CR item still lacking a sublabel. All requests share one
     * listener, and replies come back keyed by contentId. This must run after fillCoverUrls so
     * that cache hits are not requested.
     */
    private void fetchArtistSublabels() {
        if (forYouItems != null && forYouItems.size() > 0) {
            for (int i = 0; i < forYouItems.size(); i++) {
                ForYouItem item = forYouItems.get(i);
                if (!StringUtils.isEmpty(item.type) && item.type.contains("CR")) {
                    if (item.subLabel == null || item.subLabel.length() <= 0) {
                        if (artistSublabelListener == null) {
                            artistSublabelListener = new ArtistSublabelListener();
                        }
                        IHeartRadioRequestAction.getArtistSublabel(item.contentId, false, artistSublabelListener);
                    }
                }
            }
        }
    }

    /**
     * Updates every ARTIST item with this contentId, including duplicates. It then gives the whole
     * list to the adapter again, once for each reply.
     */
    private void applyArtistName(String artistId, String sublabel) {
        if (forYouItems == null || forYouItems.size() == 0) {
            return;
        }
        for (int i = 0; i < forYouItems.size(); i++) {
            ForYouItem item = forYouItems.get(i);
            if (item.contentId.equals(artistId) && item.type.toUpperCase().contains("ARTIST")) {
                item.subLabel = sublabel;
                forYouItems.set(i, item);
            }
        }
        adapter.setItems(forYouItems);
    }

    /**
     * The host activity must be the alarm music selection screen, since it is cast to that type.
     * The alarm entry is keyed by the item's name.
     */
    private void selectForAlarm(ForYouItem forYouItem) {
        AlbumInfo info = IHeartRadioAlbumInfo.fromForYouItem(forYouItem);
        AlarmContextItem alarmContextItem = new AlarmContextItem("iHeartRadio", info);
        alarmContextItem.setKey(((IHeartRadioAlbumInfo) info).name);
        AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) this.itemInfo.getHostActivity();
        activity.applyAlarmContext(alarmContextItem);
    }

    private void handleItemClick(int position) {
        final ForYouItem item = forYouItems.get(position);
        // In alarm mode a tap selects the item and never starts playback.
        if (bAlarmMode) {
            selectForAlarm(item);
        } else {
            // playback
            playItem(item);
        }
    }

    /**
     * The checks run in order, and the first match wins. An account type of "0" blocks every
     * non-live item. Content already playing only hides the page loading. LINK opens a browser,
     * ARTIST starts an artist station, and LIVE starts a live station. Example: type
     * "LIVE_STATION" skips the first check, then reaches the live branch if it is not already
     * playing. Types matching no branch do nothing.
     */
    private void playItem(final ForYouItem forYouItem) {
        NIHeartRadioGetUserInfoItem userInfoItem = IHeartRadioSharedPreference.getInstance().loadUserInfoFromDevice();
        if (userInfoItem != null && userInfoItem.accountType.equals("0") && !forYouItem.type.toUpperCase().contains("LIVE")) {
            showExplicitContentDialog();
        } else if (isPlayingAlbum(forYouItem.contentId)) {
            showPageLoading(false);
        } else if (forYouItem.type.toUpperCase().contains("LINK")) {
            // it handles link action
            if (handler != null) {
                // The intent starts only if some installed activity can handle it, so an unhandled
                // link is silently dropped.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Uri webpage = Uri.parse(forYouItem.link);
                        LogsUtil.logVerbose("IHEART_NEW", "link:  " + forYouItem.link);
                        Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                        if (webIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(webIntent);
                        }
                    }
                });
            }
        } else if (forYouItem.type.toUpperCase().contains("ARTIST")) {
            // play artist
            SourceItemBase sourceInfo = new SourceItemBase();
            sourceInfo.name = forYouItem.label;
            sourceInfo.source = "iHeartRadio";
            // The search URL is built from the artist id. The entry is marked not loaded, while
            // the live branch marks its entry loaded.
            sourceInfo.searchUrl = String.format("https://api2.iheart.com/api/v1/radio/createStation/artistId/%s", forYouItem.contentId);
            sourceInfo.loaded = false;
            sourceInfo.quality = "0";
            sourceInfo.available = false;
            // The queue gets a single empty placeholder AlbumInfo, starting at index 0, and the
            // page loading is shown afterwards.
            MusicPushHelper.pushPlayQueue(sourceInfo, Arrays.asList(new AlbumInfo()), 0);
            showPageLoading(true);
        } else if (forYouItem.type.toUpperCase().contains("LIVE")) {
            // live radio
            SourceItemBase sourceInfo = new SourceItemBase();
            sourceInfo.name = forYouItem.label;
            sourceInfo.source = "iHeartRadio";
            // The live station URL joins the request base with the item's contentId.
            sourceInfo.searchUrl = IHeartRadioRequestAction.base() + "/api/v2/content/liveStations/" + forYouItem.contentId;
            sourceInfo.loaded = true;
            sourceInfo.quality = "0";
            sourceInfo.available = false;
            MusicPushHelper.pushPlayQueue(sourceInfo, Arrays.asList(new AlbumInfo()), 0);
            showPageLoading(true);
        }
    }

    @Override
    public void optionFavorite() {
        if (hasMoreDialog()) {
            AlbumInfo info = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (info != null && info instanceof IHeartRadioAlbumInfo) {
                showTimedLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Adding____"), true, 5000);
                IHeartRadioAlbumInfo iheartradioInfo = (IHeartRadioAlbumInfo) info;
                if (iheartradioInfo.forYouItem != null) {
                    addFavorite(iheartradioInfo.forYouItem);
                } else {
                    WAApplication.instance.showLoading(itemInfo.getHostActivity(), false, null);
                }
            }
        }
    }

    /**
     * Live items look up their live playlist first, and artist items go through addArtistFavorite.
     * Any other type sends no request, so the loading stays until its timeout.
     */
    private void addFavorite(final ForYouItem item) {
        if (addFavoriteListener == null) {
            addFavoriteListener = new AddFavoriteListener();
        }
        if (item.type.toUpperCase().contains("LIVE")) {
            IHeartRadioRequestAction.getLivePlaylist(item.contentId, addFavoriteListener);
        } else if (item.type.toUpperCase().contains("ARTIST")) {
            addArtistFavorite(item.contentId);
        }
    }

    /**
     * The artist id is resolved to a radio station id, with the two other lookup arguments left
     * null. AddArtistListener handles the reply.
     */
    private void addArtistFavorite(final String artistId) {
        if (addArtistListener == null) {
            addArtistListener = new AddArtistListener();
        }
        IHeartRadioRequestAction.getRadioStationId(artistId, null, null, addArtistListener);
    }

    @Override
    public void optionUnfavorite() {
        if (hasMoreDialog()) {
            AlbumInfo info = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (info != null && info instanceof IHeartRadioAlbumInfo) {
                showTimedLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Deleting____"), true, 5000);
                IHeartRadioAlbumInfo iheartradioInfo = (IHeartRadioAlbumInfo) info;
                if (iheartradioInfo.forYouItem != null) {
                    ForYouItem item = iheartradioInfo.forYouItem;
                    if (item.type.toUpperCase().contains("LIVE")) {
                        removeFavorite("LR", item.contentId);
                    } else if (item.type.toUpperCase().contains("ARTIST")) {
                        removeFavorite("CR", getArtistFavoriteId(item.contentId));
                    }
                } else {
                    WAApplication.instance.showLoading(itemInfo.getHostActivity(), false, null);
                }
            }
        }
    }

    /**
     * The removal listener is created once and reused for later removals.
     */
    private void removeFavorite(String type, String itemId) {
        if (unFavoriteListener == null) {
            unFavoriteListener = new UnFavoriteListener();
        }
        IHeartRadioRequestAction.removeFavoriteStation(type, itemId, unFavoriteListener);
    }

    @Override
    public void update(Observable observ, Object data) {
        super.update(observ, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuObject = (MessageMenuObject) data;
            if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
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

    @Override
    protected boolean canLoadMore() {
        return false;
    }

    @Override
    protected int getPageSize() {
        // A page size of 0 goes with canLoadMore returning false.
        return 0;
    }

    /**
     * Builds album info for every item so the dialog can hold them all, with position marking the
     * selected one. The buttons are first set from the cache and the dialog is shown at once.
     * loadSongOptions then refreshes the buttons once new favourites arrive.
     */
    class OnForYouItemMoreClickListener implements IHeartRadioBaseAdapter.OnItemMoreClickListener<ForYouItem> {
        @Override
        public void onItemMoreClick(int position, List<ForYouItem> items) {
            List<AlbumInfo> albumInfos = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                ForYouItem listItem = items.get(i);
                albumInfos.add(IHeartRadioAlbumInfo.fromForYouItem(listItem));
            }
            setAlbumInfos(albumInfos, position);
            final ForYouItem item = items.get(position);
            refreshFavoriteButtons(item);
            loadSongOptions(item);
            showDlg(containerLayout);
        }
    }

    class ArtistSublabelListener implements IHeartRadioRequestAction.IHeartRadioListener1<String> {

        @Override
        public void onResult(String id, String sublabel, boolean hasMoreData) {
            // Empty sublabels are ignored, so items keep no value rather than an empty one. Errors
            // are dropped.
            if (!StringUtils.isEmpty(sublabel)) {
                applyArtistName(id, sublabel);
            }
        }

        @Override
        public void onError(Throwable error, String id) { }
    }

    class ForYouListener implements IHeartRadioRequestAction.IHeartRadioListener<ForYouItem> {

        @Override
        public void onResult(List<ForYouItem> list, boolean hasMoreData) {
            // A null or empty reply clears the adapter and shows the no-results state. forYouItems
            // keeps its earlier contents, so if it was empty the next onActivityCreated requests
            // again.
            if (list == null || list.size() == 0) {
                adapter.setItems((List<ForYouItem>) null);
                showEmptyState(cview, true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_No_results"));
                WAApplication.instance.showLoading(itemInfo.getHostActivity(), false, null);
                return;
            }
            forYouItems = list;
            showEmptyState(cview, false, null);
            // fill in cached artist sublabels first, the missing ones are fetched afterwards
            fillCoverUrls();
            adapter.setItems(forYouItems);
            fetchArtistSublabels();
            // The loading indicator is hidden 300 ms after the items are set, not immediately.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(itemInfo.getHostActivity(), false, null);
                }
            }, 300);
        }

        @Override
        public void onError(Throwable error) {
            String message = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Fail");
            WAApplication.instance.showToast(itemInfo.getHostActivity(), true, message);
            WAApplication.instance.showLoading(itemInfo.getHostActivity(), false, null);
        }
    }
}
