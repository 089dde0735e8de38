/*
 * Shows the user's favorite and recent iHeartRadio stations in a two-column grid, each list under
 * its own header, and acts on taps and on the per-item options menu. onActivityCreated requests
 * both lists. Each result is first filled from cached name and sublabel lookups and handed to
 * setFavoriteList or setRecentList, which redraw only once both stored lists are ready: every
 * non-null item has a name or title and a sublabel. For results not served from cache, one lookup
 * per blank item is sent; its listener writes the answer, or the text "null", back into the stored
 * list and offers the list again. Adding or removing a favorite, or the favorite-changed
 * broadcast, re-requests both lists.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.newiheartradio.newiheartradio_test.IHeartRadioRequestAction;
import com.galsaza.adapter.newiheartradio.IHeartRadioMyStationsAdapter1;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.MyStationItem;
import com.galsaza.model.newiheartradio.model.PodcastRadio;
import com.galsaza.model.newiheartradio.model.RecentItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Builds on IHeartRadioBase for cview, itemInfo, selectedUUID, bAlarmMode, dlgSongOptions, handler
 * and the add and remove favorite listeners. It must be created through onCreateView before
 * onActivityCreated runs, because the list callbacks use recyclerView and adapter.
 */
public class IHeartRadioMyStations1 extends IHeartRadioBase {
    private RecyclerView recyclerView;

    /**
     * Both lists stay null until the first response and are set back to null when a request fails.
     * The detail updates change these stored lists in place and then pass the same list back
     * through the setters.
     */
    private List<FavoriteItem> favoriteItems = null;
    private List<RecentItem> recentItems = null;

    /**
     * Created in initView; the span lookup and the item decoration both check it for null before
     * use.
     */
    private IHeartRadioMyStationsAdapter1 adapter = null;

    /**
     * Each listener is created on first need and then shared by every request of its kind. A
     * result is matched to its items by the id it carries, not by the request that produced it.
     */
    FavoriteStationsListener favoriteStationsListener = null;
    FavoriteLiveDetailListener favoriteLiveDetailListener = null;
    FavoriteArtistSublabelListenter favoriteArtistSublabelListener = null;
    FavoritePostcastSublabelListener favoritePodcastSublabelListener = null;

    RecentStationsListener recentStationsListener = null;
    RecentLiveDetailListener recentLiveDetailListener;
    RecentArtistSublabelListenter recentArtistSublabelListener = null;
    RecentPostcastSublabelListener recentPodcastSublabelListener = null;

    /**
     * Set on the adapter in bindSlots; both return at once for header rows, which carry no album
     * info.
     */
    OnMyStationItemMoreClickListener moreClickListener = null;
    OnMyStationItemClickListener itemClickListener = null;

    private int selectedIndex = 0;

    /**
     * Registered on the activity in onAttach and unregistered in onDestroy.
     */
    FavoriteBroadcasts favoriteBroadcasts = null;

    /**
     * A null or empty list counts as ready, so a missing or failed favorites list never holds back
     * the recents. Null entries are skipped. Any other entry with an empty name or sublabel makes
     * the list not ready: for [A(name, sublabel), B(name, "")] the result is false.
     */
    private boolean isFavoriteReady(List<FavoriteItem> list) {
        if (list == null || list.size() == 0) {
            return true;
        }

        for (int i = 0; i < list.size(); i++) {
            FavoriteItem fItem = list.get(i);
            if (fItem != null) {
                if (StringUtils.isEmpty(fItem.name)) {
                    return false;
                }

                if (StringUtils.isEmpty(fItem.sublabel)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Same rule as isFavoriteReady, using the RecentItem title in place of the name.
     */
    private boolean isRecentReady(List<RecentItem> list) {
        if (list == null || list.size() == 0) {
            return true;
        }

        for (int i = 0; i < list.size(); i++) {
            RecentItem rItem = list.get(i);
            if (rItem != null) {
                if (StringUtils.isEmpty(rItem.title)) {
                    return false;
                }

                if (StringUtils.isEmpty(rItem.sublabel)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Synchronized together with setRecentList, so the readiness check and the redraw always see
     * one matching pair of stored lists. The new list is stored even when the redraw is skipped,
     * so a later detail update can complete it.
     */
    private synchronized void setFavoriteList(List<FavoriteItem> list) {
        favoriteItems = list;

        boolean favoriteReady = isFavoriteReady(list);
        boolean recentReady = isRecentReady(recentItems);
        Log.i("IHeartRadioMyStations1", "setFavoriteList favoriteReady:" + favoriteReady + "  recentReady:" + recentReady);
        // While either list is waiting for details, nothing is redrawn and any loading indicator
        // stays up.
        if (!favoriteReady || !recentReady) {
            return;
        }

        showMyStations(favoriteItems, recentItems);
    }

    /**
     * Mirror of setFavoriteList; it checks the stored favorites together with the incoming recent
     * list.
     */
    private synchronized void setRecentList(List<RecentItem> list) {
        recentItems = list;

        boolean favoriteReady = isFavoriteReady(favoriteItems);
        boolean recentReady = isRecentReady(list);
        Log.i("IHeartRadioMyStations1", "setRecentList favoriteReady:" + favoriteReady + "  recentReady:" + recentReady);
        if (!favoriteReady || !recentReady) {
            return;
        }

        showMyStations(favoriteItems, recentItems);
    }

    /**
     * Hides the loading indicator on every call, including the empty case. It then flattens both
     * lists into one row list for the adapter: a header row before each non-empty section,
     * followed by its stations.
     */
    private void showMyStations(List<FavoriteItem> favoriteItems, List<RecentItem> recents) {
        WAApplication.instance.showLoading(getActivity(), false, null);

        // Only when both sections are null or empty is the "No results" empty state shown in place
        // of the grid.
        if ((favoriteItems == null || favoriteItems.size() == 0) && (recents == null || recents.size() == 0)) {
            String text = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_No_results");
            showEmptyState(cview, true, text);
            return;
        }

        showEmptyState(cview, false, null);

        List<MyStationItem> list = new ArrayList<>();

        // view types: 0 favorite header, 1 favorite, 2 recent header, 3 recent
        if (favoriteItems != null && favoriteItems.size() > 0) {
            // Header rows carry a null album info. The span lookup gives them the full row, and
            // both click listeners ignore them.
            list.add(new MyStationItem(0, null, 0));

            for (int i = 0; i < favoriteItems.size(); i++) {
                FavoriteItem item = favoriteItems.get(i);

                // The third argument is the item's position within its own section. With two
                // favorites and one recent, the rows are [0, 1 at 0, 1 at 1, 2, 3 at 0], five in
                // all.
                MyStationItem favItem = new MyStationItem(1,
                        IHeartRadioAlbumInfo.fromFavoriteItem(item),
                        i);

                list.add(favItem);
            }
        }

        // Recents follow the favorites and get their own header even when no favorites are shown.
        if (recents != null && recents.size() > 0) {
            list.add(new MyStationItem(2, null, 0));

            for (int i = 0; i < recents.size(); i++) {
                RecentItem item = recents.get(i);

                MyStationItem favItem = new MyStationItem(3,
                        IHeartRadioAlbumInfo.fromRecentItem(item),
                        i);

                list.add(favItem);
            }
        }

        Log.i("IHeartRadioMyStations1", "setMyStationItems");


        final List<MyStationItem> items = list;
        // The new items are set and the adapter is notified together, on a later pass through the
        // view's message queue.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * cview is inflated once and then reused, so a second onCreateView on the same fragment
     * returns the existing view without building the adapter or listeners again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (cview == null) {
            cview = inflater.inflate(R.layout.fragment_iheartradio_mystations, null);
            // initView must run before bindSlots, because bindSlots sets listeners on the adapter
            // that initView creates.
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }

        return cview;
    }

    /**
     * Sets up the adapter, a two-column grid layout and the per-item margins. bAlarmMode is read
     * here once, when the view is built.
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        recyclerView = (RecyclerView) cview.findViewById(R.id.vlist);
        adapter = new IHeartRadioMyStationsAdapter1(itemInfo.getActivity());
        // Passes the alarm-mode flag to the adapter as it stands at view creation.
        adapter.setMoreHidden(bAlarmMode);
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusableInTouchMode(false);

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // Headers take both columns and stations take one, so stations fill rows in pairs. For row
        // types [0, 1, 1, 1, 2, 3], the rows are: header; two favorites; one favorite alone;
        // header; one recent.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int span = 1;
                if (adapter != null) {
                    int type = adapter.getItemViewType(position);
                    // section headers take the whole row
                    if (type == 0
                            || type == 2
                            ) {
                        span = 2;
                    }
                }

                return span;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        // Adds horizontal margins to station rows only; header rows get no offsets.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int childPostion = parent.getChildPosition(view);

                if (adapter != null) {
                    if (adapter.getItemViewType(childPostion) == 1
                            || adapter.getItemViewType(childPostion) == 3
                            ) {
                        MyStationItem item = adapter.getItem(childPostion);
                        // The parity of the item's sourceType picks the side that gets the wider
                        // gap. Even values get width_20 on the left and width_10 on the right, and
                        // odd values get the reverse.
                        if (item.sourceType % 2 == 0) {
                            outRect.left = WAApplication.resources.getDimensionPixelSize(R.dimen.width_20);
                            outRect.right = WAApplication.resources.getDimensionPixelSize(R.dimen.width_10);
                        } else {
                            outRect.left = WAApplication.resources.getDimensionPixelSize(R.dimen.width_10);
                            outRect.right = WAApplication.resources.getDimensionPixelSize(R.dimen.width_20);
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates each click listener once and sets it on the adapter created in initView.
     */
    @Override
    public void bindSlots() {
        super.bindSlots();

        if (moreClickListener == null) {
            moreClickListener = new OnMyStationItemMoreClickListener();
        }
        adapter.setOnItemMoreClickListener(moreClickListener);

        if (itemClickListener == null) {
            itemClickListener = new OnMyStationItemClickListener();
        }
        adapter.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    /**
     * Shows a 10-second timed loading message unless both lists already hold items, so a first
     * open, with both still null, always shows it. Then it requests favorites and recents, passing
     * true as the flag that the refresh methods pass as false.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LogsUtil.logUi("IHEART_NEW", "onActivityCreated");

        if (favoriteItems == null || favoriteItems.size() == 0 || recentItems == null || recentItems.size() == 0) {
            String text = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Loading____");
            final long timeoutMS = 10000;
            showTimedLoading(text, true, timeoutMS);
        }

        if (favoriteStationsListener == null) {
            favoriteStationsListener = new FavoriteStationsListener();
        }
        // 999 and 0 are the same arguments every favorites request in this class uses. The results
        // go to the shared FavoriteStationsListener.
        IHeartRadioRequestAction.getFavoriteStations(selectedUUID, 999, 0, true, favoriteStationsListener);

        if (recentStationsListener == null) {
            recentStationsListener = new RecentStationsListener();
        }
        IHeartRadioRequestAction.getRecentStations(selectedUUID, true, recentStationsListener);
    }

    /**
     * Re-requests favorites with the flag set to false, reusing the listener from the first load,
     * or creating it if the first load never ran.
     */
    private void refreshFavoriteStations() {
        if (favoriteStationsListener == null) {
            favoriteStationsListener = new FavoriteStationsListener();
        }
        IHeartRadioRequestAction.getFavoriteStations(selectedUUID, 999, 0, false, favoriteStationsListener);
    }

    /**
     * Re-requests recents with the flag set to false, through the same shared
     * RecentStationsListener.
     */
    private void refreshRecentStations() {
        if (recentStationsListener == null) {
            recentStationsListener = new RecentStationsListener();
        }
        IHeartRadioRequestAction.getRecentStations(selectedUUID, false, recentStationsListener);
    }

    /**
     * Fills blank fields from cached lookups only, with no requests, changing the items in place.
     * Type codes are matched by substring. LR items can get both a name and a sublabel, keyed by
     * id. CR items of artist or track type can get an artist sublabel, keyed by artistSeed. CT
     * items can get a podcast sublabel, keyed by seedShow.
     */
    private void fillFavoriteDetails(List<FavoriteItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            FavoriteItem item = list.get(i);
            if (item == null) {
                continue;
            }

            if (item.type.contains("LR")) {
                if (StringUtils.isEmpty(item.name)) {
                    String name = IHeartRadioRequestAction.getCachedLiveStationName(item.id);
                    if (name != null && name.length() > 0) {
                        item.name = name;
                    }
                }

                if (StringUtils.isEmpty(item.sublabel)) {
                    String sublabel = IHeartRadioRequestAction.getCachedLiveStationSublabel(item.id);
                    if (sublabel != null && sublabel.length() > 0) {
                        item.sublabel = sublabel;
                    }
                }

                list.set(i, item);
            } else if (item.type.contains("CR")) {
                // Mood stations get no sublabel lookup. Any other CR station type whose text
                // contains neither ARTIST nor TRACK is also left unchanged.
                if (!item.stationType.contains("MOOD")
                        && (item.stationType.contains("ARTIST") || item.stationType.contains("TRACK"))) {
                    if (item.sublabel == null || item.sublabel.length() <= 0) {
                        String sublabel = IHeartRadioRequestAction.getCachedArtistSublabel(item.artistSeed);
                        if (!StringUtils.isEmpty(sublabel)) {
                            item.sublabel = sublabel;
                            list.set(i, item);
                        }
                    }
                }
            } else if (item.type.contains("CT")) {
                if (item.sublabel == null || item.sublabel.length() <= 0) {
                    String sublabel = IHeartRadioRequestAction.getCachedPodcastSublabel(item.seedShow);
                    if (!StringUtils.isEmpty(sublabel)) {
                        item.sublabel = sublabel;
                        list.set(i, item);
                    }
                }
            }
        }
    }

    /**
     * For each stored favorite still blank after the cache fill, sends one request using the same
     * key as fillFavoriteDetails. The answers arrive later through the shared detail listeners,
     * which pass them to the matching update method.
     */
    private void loadFavoriteDetails() {
        if (favoriteItems == null || favoriteItems.size() == 0) {
            return;
        }

        for (int i = 0; i < favoriteItems.size(); i++) {
            FavoriteItem item = favoriteItems.get(i);
            if (item == null) {
                continue;
            }

            if (item.type.contains("LR")) {
                // An LR item is requested when either its name or its sublabel is still empty; one
                // getLiveStation call returns both.
                if (StringUtils.isEmpty(item.name) || StringUtils.isEmpty(item.sublabel)) {
                    if (favoriteLiveDetailListener == null) {
                        favoriteLiveDetailListener = new FavoriteLiveDetailListener();
                    }
                    IHeartRadioRequestAction.getLiveStation(item.id, false, favoriteLiveDetailListener);
                }
            } else if (item.type.contains("CR")) {
                if (!item.stationType.contains("MOOD")
                        && (item.stationType.contains("ARTIST") || item.stationType.contains("TRACK"))) {
                    if (StringUtils.isEmpty(item.sublabel)) {

                        if (favoriteArtistSublabelListener == null) {
                            favoriteArtistSublabelListener = new FavoriteArtistSublabelListenter();
                        }
                        IHeartRadioRequestAction.getArtistSublabel(item.artistSeed, false, favoriteArtistSublabelListener);
                    }
                }
            } else if (item.type.contains("CT")) {
                if (StringUtils.isEmpty(item.sublabel)) {
                    if (favoritePodcastSublabelListener == null) {
                        favoritePodcastSublabelListener = new FavoritePostcastSublabelListener();
                    }
                    IHeartRadioRequestAction.getPodcast(item.seedShow, false, favoritePodcastSublabelListener);
                }
            }
        }
    }


    /**
     * Writes the name and description into every stored LR favorite with this id. Empty values
     * become the text "null", so the item is no longer blank. The list is then offered to
     * setFavoriteList again. Both listener paths always pass a non-null map.
     */
    private void updateFavoriteLiveDetail(String stationId, Map<String, String> map) {
        if (favoriteItems == null || favoriteItems.size() == 0) {
            return;
        }

        for (int i = 0; i < favoriteItems.size(); i++) {
            FavoriteItem item = favoriteItems.get(i);
            if (item.type.contains("LR")) {
                if (item.id.equals(stationId)) {
                    String name = map.get("name");
                    String description = map.get("description");

                    item.name = StringUtils.isEmpty(name) ? "null" : name;
                    item.sublabel = StringUtils.isEmpty(description) ? "null" : description;
                    favoriteItems.set(i, item);
                }
            }
        }

        // Called even when no item matched, so every answer gives the grid another chance to
        // appear.
        setFavoriteList(favoriteItems);
    }

    /**
     * Returns without a redraw when the favorites are gone or the sublabel is empty. Otherwise it
     * sets the sublabel on every favorite whose station type contains ARTIST or TRACK and whose
     * artistSeed equals the id.
     */
    private void updateFavoriteArtistSublabel(String id, String sublabel) {
        if (favoriteItems == null || favoriteItems.size() == 0) {
            return;
        }

        if (StringUtils.isEmpty(sublabel)) {
            return;
        }

        for (int i = 0; i < favoriteItems.size(); i++) {
            FavoriteItem item = favoriteItems.get(i);
            if (item.stationType.contains("ARTIST")
                    || item.stationType.contains("TRACK")) {
                if (item.artistSeed.equals(id)) {
                    item.sublabel = sublabel;
                    favoriteItems.set(i, item);
                }
            }
        }

        setFavoriteList(favoriteItems);
    }

    /**
     * Sets the sublabel on every CT favorite whose seedShow equals the id, then offers the list
     * again. An empty sublabel changes nothing.
     */
    private void updateFavoritePodcastSublabel(String id, String sublabel) {
        if (favoriteItems == null || favoriteItems.size() == 0) {
            return;
        }

        if (StringUtils.isEmpty(sublabel)) {
            return;
        }

        for (int i = 0; i < favoriteItems.size(); i++) {
            FavoriteItem item = favoriteItems.get(i);
            if (item.type.contains("CT")) {
                if (item.seedShow.equals(id)) {
                    item.sublabel = sublabel;
                    favoriteItems.set(i, item);
                }
            }
        }

        setFavoriteList(favoriteItems);
    }

    /**
     * Same cache-only fill as fillFavoriteDetails, for RecentItem's fields. category stands in for
     * type, radioType for stationType and title for name, and seedId is the key for both the
     * artist and podcast lookups.
     */
    private void fillRecentDetails(List<RecentItem> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            RecentItem item = list.get(i);
            if (item == null) {
                continue;
            }

            if (item.category.contains("LR")) {
                if (StringUtils.isEmpty(item.title)) {
                    String name = IHeartRadioRequestAction.getCachedLiveStationName(item.id);
                    if (name != null && name.length() > 0) {
                        item.title = name;
                    }
                }

                if (StringUtils.isEmpty(item.sublabel)) {
                    String sublabel = IHeartRadioRequestAction.getCachedLiveStationSublabel(item.id);
                    if (sublabel != null && sublabel.length() > 0) {
                        item.sublabel = sublabel;
                    }
                }

                list.set(i, item);
            } else if (item.category.contains("CR")) {
                if (!item.radioType.contains("MOOD")
                        && (item.radioType.contains("ARTIST") || item.radioType.contains("TRACK"))) {
                    if (item.sublabel == null || item.sublabel.length() <= 0) {
                        String sublabel = IHeartRadioRequestAction.getCachedArtistSublabel(item.seedId);
                        if (!StringUtils.isEmpty(sublabel)) {
                            item.sublabel = sublabel;
                            list.set(i, item);
                        }
                    }
                }
            } else if (item.category.contains("CT")) {
                if (item.sublabel == null || item.sublabel.length() <= 0) {
                    String sublabel = IHeartRadioRequestAction.getCachedPodcastSublabel(item.seedId);
                    if (!StringUtils.isEmpty(sublabel)) {
                        item.sublabel = sublabel;
                        list.set(i, item);
                    }
                }
            }
        }
    }

    /**
     * Sends per-item lookups for recents still blank after the cache fill, keyed as in
     * fillRecentDetails, through the shared recent detail listeners.
     */
    private void loadRecentDetails() {
        if (recentItems == null || recentItems.size() == 0) {
            return;
        }

        for (int i = 0; i < recentItems.size(); i++) {
            RecentItem item = recentItems.get(i);
            if (item == null) {
                continue;
            }

            if (item.category.contains("LR")) {
                if (StringUtils.isEmpty(item.title) || StringUtils.isEmpty(item.sublabel)) {
                    if (recentLiveDetailListener == null) {
                        recentLiveDetailListener = new RecentLiveDetailListener();
                    }
                    IHeartRadioRequestAction.getLiveStation(item.id, false, recentLiveDetailListener);
                }
            } else if (item.category.contains("CR")) {
                if (!item.radioType.contains("MOOD")
                        && (item.radioType.contains("ARTIST") || item.radioType.contains("TRACK"))) {
                    if (StringUtils.isEmpty(item.sublabel)) {

                        if (recentArtistSublabelListener == null) {
                            recentArtistSublabelListener = new RecentArtistSublabelListenter();
                        }
                        IHeartRadioRequestAction.getArtistSublabel(item.seedId, false, recentArtistSublabelListener);
                    }
                }
            } else if (item.category.contains("CT")) {
                if (StringUtils.isEmpty(item.sublabel)) {
                    if (recentPodcastSublabelListener == null) {
                        recentPodcastSublabelListener = new RecentPostcastSublabelListener();
                    }
                    IHeartRadioRequestAction.getPodcast(item.seedId, false, recentPodcastSublabelListener);
                }
            }
        }
    }

    /**
     * Unlike the favorites version, a null or empty map returns here without a redraw. Matching LR
     * recents get the name as title and the description as sublabel, with empty values written as
     * "null".
     */
    private void updateRecentLiveDetail(String stationId, Map<String, String> map) {
        if (recentItems == null || recentItems.size() == 0) {
            return;
        }

        if (map == null || map.size() == 0) {
            return;
        }

        for (int i = 0; i < recentItems.size(); i++) {
            RecentItem item = recentItems.get(i);
            if (item.category.contains("LR")) {
                if (item.id.equals(stationId)) {
                    String name = map.get("name");
                    String description = map.get("description");

                    item.title = StringUtils.isEmpty(name) ? "null" : name;
                    item.sublabel = StringUtils.isEmpty(description) ? "null" : description;
                    recentItems.set(i, item);
                }
            }
        }

        setRecentList(recentItems);
    }

    /**
     * Sets the sublabel on every recent whose radioType contains ARTIST or TRACK and whose seedId
     * equals the id, then offers the list again.
     */
    private void updateRecentArtistSublabel(String id, String sublabel) {
        if (recentItems == null || recentItems.size() == 0) {
            return;
        }

        if (StringUtils.isEmpty(sublabel)) {
            return;
        }

        for (int i = 0; i < recentItems.size(); i++) {
            RecentItem item = recentItems.get(i);
            if (item.radioType.contains("ARTIST")
                    || item.radioType.contains("TRACK")) {
                if (item.seedId.equals(id)) {
                    item.sublabel = sublabel;
                    recentItems.set(i, item);
                }
            }
        }

        setRecentList(recentItems);
    }

    /**
     * Sets the sublabel on every CT recent whose seedId equals the id, then offers the list again.
     */
    private void updateRecentPodcastSublabel(String id, String sublabel) {
        if (recentItems == null || recentItems.size() == 0) {
            return;
        }

        if (StringUtils.isEmpty(sublabel)) {
            return;
        }

        for (int i = 0; i < recentItems.size(); i++) {
            RecentItem item = recentItems.get(i);
            if (item.category.contains("CT")) {
                if (item.seedId.equals(id)) {
                    item.sublabel = sublabel;
                    recentItems.set(i, item);
                }
            }
        }

        setRecentList(recentItems);
    }

    /**
     * Handles both a cached and a fresh favorites response; the cache flag decides whether
     * per-item lookups follow.
     */
    class FavoriteStationsListener implements IHeartRadioRequestAction.IHeartRadioListener<FavoriteItem> {

        @Override
        public void onResult(List<FavoriteItem> list, boolean cache) {
            Log.i("IHeartRadioMyStations1", "FavoriteStationsListener onSuccess");
            // The cache fill runs before the readiness check, so items whose details are already
            // cached do not hold back the display.
            fillFavoriteDetails(list);
            setFavoriteList(list);

            // Per-item requests go out only for a fresh list. A cached result alone never starts
            // network lookups.
            if (!cache) {
                loadFavoriteDetails();
            }
        }

        @Override
        public void onError(Throwable arg1) {
            Log.i("IHeartRadioMyStations1", "FavoriteStationsListener onFailure");
            // A null list counts as ready, so the recents can still be shown on their own after
            // this failure.
            setFavoriteList(null);
            String text = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Fail");
            WAApplication.instance.showToast(itemInfo.getActivity(), true, text);
        }
    }

    /**
     * Passes a placeholder map of "null" values when the result is null or the request fails. This
     * way every requested LR favorite is still written to and the list is offered again.
     */
    class FavoriteLiveDetailListener implements IHeartRadioRequestAction.IHeartRadioListener1<Map<String, String>> {

        @Override
        public void onResult(String id, Map<String, String> map, boolean cache) {
            if (map == null) {
                map = new HashMap<>();
                map.put("name", "null");
                map.put("description", "null");
            }

            updateFavoriteLiveDetail(id, map);
        }

        @Override
        public void onError(Throwable throwable, String id) {
            Map<String, String> map = new HashMap<>();
            map.put("name", "null");
            map.put("description", "null");

            updateFavoriteLiveDetail(id, map);
        }
    }

    /**
     * An empty or failed answer becomes the text "null" before the update, which keeps the update
     * method from returning early on an empty sublabel.
     */
    class FavoriteArtistSublabelListenter implements IHeartRadioRequestAction.IHeartRadioListener1<String> {

        @Override
        public void onResult(String id, String sublabel, boolean cache) {
            if (TextUtils.isEmpty(sublabel)) {
                sublabel = "null";
            }

            updateFavoriteArtistSublabel(id, sublabel);
        }

        @Override
        public void onError(Throwable throwable, String id) {
            updateFavoriteArtistSublabel(id, "null");
        }
    }

    /**
     * Same placeholder handling as the artist listener, for podcast sublabels of CT favorites.
     */
    class FavoritePostcastSublabelListener implements IHeartRadioRequestAction.IHeartRadioListener1<String> {

        @Override
        public void onResult(String id, String sublabel, boolean cache) {
            if (TextUtils.isEmpty(sublabel)) {
                sublabel = "null";
            }

            updateFavoritePodcastSublabel(id, sublabel);
        }

        @Override
        public void onError(Throwable throwable, String id) {
            updateFavoritePodcastSublabel(id, "null");
        }
    }

    /**
     * Mirror of FavoriteStationsListener for the recent list.
     */
    class RecentStationsListener implements IHeartRadioRequestAction.IHeartRadioListener<RecentItem> {

        @Override
        public void onResult(List<RecentItem> list, boolean cache) {
            Log.i("IHeartRadioMyStations1", "RecentStationsListener onSuccess");
            fillRecentDetails(list);
            setRecentList(list);

            if (!cache) {
                loadRecentDetails();
            }
        }

        @Override
        public void onError(Throwable arg1) {
            Log.i("IHeartRadioMyStations1", "RecentStationsListener onFailure");
            // A null recent list counts as ready, so favorites can still be shown after this
            // failure.
            setRecentList(null);
            String text = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Fail");
            WAApplication.instance.showToast(itemInfo.getActivity(), true, text);
        }
    }

    /**
     * Mirror of FavoriteLiveDetailListener. Its placeholder map is non-empty, which lets it pass
     * the empty-map guard in updateRecentLiveDetail.
     */
    class RecentLiveDetailListener implements IHeartRadioRequestAction.IHeartRadioListener1<Map<String, String>> {

        @Override
        public void onResult(String id, Map<String, String> map, boolean cache) {
            if (map == null) {
                map = new HashMap<>();
                map.put("name", "null");
                map.put("description", "null");
            }

            updateRecentLiveDetail(id, map);
        }

        @Override
        public void onError(Throwable throwable, String id) {
            Map<String, String> map = new HashMap<>();
            map.put("name", "null");
            map.put("description", "null");

            updateRecentLiveDetail(id, map);
        }
    }

    /**
     * Turns an empty or failed artist sublabel answer for a recent into "null" before the update.
     */
    class RecentArtistSublabelListenter implements IHeartRadioRequestAction.IHeartRadioListener1<String> {

        @Override
        public void onResult(String id, String sublabel, boolean cache) {
            if (TextUtils.isEmpty(sublabel)) {
                sublabel = "null";
            }

            updateRecentArtistSublabel(id, sublabel);
        }

        @Override
        public void onError(Throwable throwable, String id) {
            updateRecentArtistSublabel(id, "null");
        }
    }

    /**
     * Turns an empty or failed podcast sublabel answer for a recent into "null" before the update.
     */
    class RecentPostcastSublabelListener implements IHeartRadioRequestAction.IHeartRadioListener1<String> {

        @Override
        public void onResult(String id, String sublabel, boolean cache) {
            if (TextUtils.isEmpty(sublabel)) {
                sublabel = "null";
            }

            updateRecentPodcastSublabel(id, sublabel);
        }

        @Override
        public void onError(Throwable throwable, String id) {
            updateRecentPodcastSublabel(id, "null");
        }
    }

    /**
     * Opens the options dialog for one station. It first sets the menu from the cached favorites,
     * then again when a fresh favorites list arrives.
     */
    class OnMyStationItemMoreClickListener implements IHeartRadioMyStationsAdapter1.OnItemMoreClickListener<MyStationItem> {
        @Override
        public void onItemMoreClick(MyStationItem item) {
            if (item == null || item.albumInfo == null || !(item.albumInfo instanceof IHeartRadioAlbumInfo)) {
                return;
            }

            IHeartRadioAlbumInfo albumInfo = (IHeartRadioAlbumInfo) item.albumInfo;

            List<AlbumInfo> list = new ArrayList<>();

            if (albumInfo.favoriteItem != null) {
                FavoriteItem favoriteItem = albumInfo.favoriteItem;

                // The dialog gets a one-element list built from a fresh album info at index 0,
                // which is the entry optionFavorite and optionUnfavorite later read back.
                list.add(IHeartRadioAlbumInfo.fromFavoriteItem(favoriteItem));

                setAlbumInfos(list, 0);

                // Uses the cached favorites, so the dialog opens at once. showFavoriteOptions then
                // corrects the menu if the fresh list differs.
                updateFavoriteMenu(favoriteItem);
                showFavoriteOptions(favoriteItem);
                showDlg(cview);
            } else if (albumInfo.recentItem != null) {
                RecentItem recentItem = albumInfo.recentItem;

                list.add(IHeartRadioAlbumInfo.fromRecentItem(recentItem));

                setAlbumInfos(list, 0);

                updateRecentMenu(recentItem);
                showRecentOptions(recentItem);
                showDlg(cview);
            }
        }
    }


    /**
     * Passes the tapped station to the favorite or recent click handler, depending on which source
     * item its album info holds.
     */
    class OnMyStationItemClickListener implements IHeartRadioMyStationsAdapter1.OnItemClickListener<MyStationItem> {
        @Override
        public void onItemClick(MyStationItem item) {
            if (item == null || item.albumInfo == null || !(item.albumInfo instanceof IHeartRadioAlbumInfo)) {
                return;
            }

            IHeartRadioAlbumInfo albumInfo = (IHeartRadioAlbumInfo) item.albumInfo;

            if (albumInfo.favoriteItem != null) {
                FavoriteItem favoriteItem = albumInfo.favoriteItem;

                onFavoriteItemClick(favoriteItem);
            } else if (albumInfo.recentItem != null) {
                RecentItem recentItem = albumInfo.recentItem;
                onRecentItemClick(recentItem);
            }
        }
    }

    /**
     * Podcasts take the normal path even in alarm mode, since only non-CT items go to
     * setRecentAlarmItem.
     */
    private void onRecentItemClick(RecentItem item) {
        if (bAlarmMode && !item.category.contains("CT")) {
            setRecentAlarmItem(item);
        } else {
            NIHeartRadioGetUserInfoItem userInfoItem = IHeartRadioSharedPreference.getInstance().loadUserInfoFromDevice();
            // When the stored user info has explicitContent "0", any category other than live
            // ("LR") shows the explicit-content dialog instead of playing.
            if (null != userInfoItem && userInfoItem.explicitContent.equals("0") && !item.category.toUpperCase().contains("LR")) {
                showExplicitContentDialog();
            } else {
                // The already-playing check covers LR and CR only. If the station with this id is
                // already playing, the page loading is hidden and nothing new is queued.
                if (!item.category.contains("CT")) {
                    String id = "";
                    if (item.category.contains("LR")) {
                        id = item.id;
                    } else if (item.category.contains("CR")) {
                        id = item.seedId;
                    }
                    if (isPlayingAlbum(id)) {
                        showPageLoading(false);
                        return;
                    }
                }

                if (item.category.contains("LR")) {
                    // A live station is queued as a single source item whose searchUrl names the
                    // station id. loaded is false here, while CR stations set it to true.
                    SourceItemBase queueItem = new SourceItemBase();
                    queueItem.name = item.title;
                    queueItem.source = "iHeartRadio";
                    queueItem.searchUrl = String.format("https://api2.iheart.com/api/v2/content/liveStations/%s", item.id);
                    queueItem.loaded = false;
                    queueItem.quality = "0";
                    queueItem.available = false;

                    // The queue holds one empty AlbumInfo at index 0; the real station is
                    // described by the source item.
                    MusicPushHelper.pushPlayQueue(queueItem, Arrays.asList(new AlbumInfo()), 0);
                    showPageLoading(true);
                } else if (item.category.contains("CR")) {
                    SourceItemBase queueItem = new SourceItemBase();
                    queueItem.name = item.title;
                    queueItem.source = "iHeartRadio";
                    // seedId holds the track or mood id when the radio type names one.
                    if (item.radioType.toUpperCase().contains("TRACK")) {
                        queueItem.searchUrl = String.format("https://api2.iheart.com/api/v1/radio/createStation/trackId/%s", item.seedId);
                    } else if (item.radioType.toUpperCase().contains("MOOD")) {
                        queueItem.searchUrl = String.format("https://api2.iheart.com/api/v2/playlists/%s/FEATUREDSTATION/%s", userInfoItem.userId, item.seedId);
                    } else {
                        queueItem.searchUrl = String.format("https://api2.iheart.com/api/v1/radio/createStation/artistId/%s", item.seedId);
                    }
                    queueItem.loaded = true;
                    queueItem.quality = "0";
                    queueItem.available = false;

                    MusicPushHelper.pushPlayQueue(queueItem, Arrays.asList(new AlbumInfo()), 0);
                    showPageLoading(true);
                } else if (item.category.contains("CT")) {
                    // Podcasts are not queued for play here; they open the podcast detail page
                    // instead.
                    playPodcast(item.seedId, item.title);
                }
            }
        }
    }

    /**
     * Does nothing for an empty id. Otherwise it opens a podcast detail fragment in the current
     * container, passing a PodcastRadio built from the id, the title and an image URL made from
     * the id.
     */
    private void playPodcast(String id, String title) {
        if (StringUtils.isEmpty(id)) {
            return;
        }

        PodcastRadio podcastRadio = new PodcastRadio();
        podcastRadio.id = id;
        podcastRadio.title = title;
        podcastRadio.imageUrl = String.format("https://iscale.iheart.com/catalog/show/%s/?ops=fit(360,360)", id);

        IHeartRadioPodcastDetail fragment = new IHeartRadioPodcastDetail();
        fragment.setPodcast(podcastRadio);
        fragment.setItemInfo(itemInfo);

        replaceFragment(itemInfo.getActivity(), itemInfo.getContainerId(), fragment, true);
    }

    /**
     * Converts the recent item to album info and uses its ordinal as the alarm context index. It
     * has an effect only when the host activity is AlarmMusicSelectActivity; otherwise the tap
     * does nothing.
     */
    private void setRecentAlarmItem(RecentItem item) {
        AlbumInfo albumInfo = IHeartRadioAlbumInfo.fromRecentItem(item);
        AlarmContextItem contextItem = new AlarmContextItem("iHeartRadio", albumInfo);
        contextItem.setIndex(((IHeartRadioAlbumInfo) albumInfo).ordinal);

        if (itemInfo.getActivity() instanceof AlarmMusicSelectActivity) {
            ((AlarmMusicSelectActivity) itemInfo.getActivity()).applyAlarmContext(contextItem);
        }
    }

    /**
     * Same flow as onRecentItemClick, except that the already-playing check runs for every type.
     * The checked id comes from the seed field that the station type names.
     */
    private void onFavoriteItemClick(FavoriteItem item) {
        if (bAlarmMode && !item.type.contains("CT")) {
            setFavoriteAlarmItem(item);
        } else {
            NIHeartRadioGetUserInfoItem userInfoItem = IHeartRadioSharedPreference.getInstance().loadUserInfoFromDevice();
            if (null != userInfoItem && userInfoItem.explicitContent.equals("0") && !item.type.toUpperCase().contains("LR")) {
                showExplicitContentDialog();
            } else {
                // For CT items, and for CR types that name none of ARTIST, TRACK or MOOD, the id
                // stays empty when passed to isPlayingAlbum.
                String id = "";
                if (item.type.contains("LR")) {
                    id = item.id;
                } else if (item.type.contains("CR")) {
                    if (item.stationType.toUpperCase().contains("ARTIST")) {
                        id = item.artistSeed;
                    } else if (item.stationType.toUpperCase().contains("TRACK")) {
                        id = item.trackSeed;
                    } else if (item.stationType.toUpperCase().contains("MOOD")) {
                        id = item.featuredStationId;
                    }
                }
                // An id that is already playing only hides the page loading; the type branches
                // below are skipped.
                if (isPlayingAlbum(id)) {
                    showPageLoading(false);
                } else if (item.type.contains("LR")) {
                    SourceItemBase queueItem = new SourceItemBase();
                    queueItem.name = item.name;
                    queueItem.source = "iHeartRadio";
                    queueItem.searchUrl = String.format("https://api2.iheart.com/api/v2/content/liveStations/%s", item.id);
                    queueItem.loaded = false;
                    queueItem.quality = "0";
                    queueItem.available = false;

                    MusicPushHelper.pushPlayQueue(queueItem, Arrays.asList(new AlbumInfo()), 0);
                    showPageLoading(true);
                } else if (item.type.contains("CR")) {
                    SourceItemBase queueItem = new SourceItemBase();
                    queueItem.name = item.name;
                    queueItem.source = "iHeartRadio";
                    // The station is created from the seed that the station type names, as the
                    // "already playing" id above is.
                    if (item.stationType.toUpperCase().contains("TRACK")) {
                        queueItem.searchUrl = String.format("https://api2.iheart.com/api/v1/radio/createStation/trackId/%s", item.trackSeed);
                    } else if (item.stationType.toUpperCase().contains("MOOD")) {
                        queueItem.searchUrl = String.format("https://api2.iheart.com/api/v2/playlists/%s/FEATUREDSTATION/%s", userInfoItem.userId, item.featuredStationId);
                    } else {
                        queueItem.searchUrl = String.format("https://api2.iheart.com/api/v1/radio/createStation/artistId/%s", item.artistSeed);
                    }
                    queueItem.loaded = true;
                    queueItem.quality = "0";
                    queueItem.available = false;

                    MusicPushHelper.pushPlayQueue(queueItem, Arrays.asList(new AlbumInfo()), 0);
                    showPageLoading(true);
                } else if (item.type.contains("CT")) {
                    playPodcast(item.seedShow, item.name);
                }
            }
        }
    }

    /**
     * Favorite counterpart of setRecentAlarmItem; it applies the alarm context only inside
     * AlarmMusicSelectActivity.
     */
    private void setFavoriteAlarmItem(FavoriteItem item) {
        AlbumInfo albumInfo = IHeartRadioAlbumInfo.fromFavoriteItem(item);
        AlarmContextItem contextItem = new AlarmContextItem("iHeartRadio", albumInfo);
        contextItem.setIndex(((IHeartRadioAlbumInfo) albumInfo).ordinal);

        if (itemInfo.getActivity() instanceof AlarmMusicSelectActivity) {
            ((AlarmMusicSelectActivity) itemInfo.getActivity()).applyAlarmContext(contextItem);
        }
    }

    /**
     * Adds the station selected in the options dialog to favorites and shows a 5-second timed
     * loading message. An album info of another class does nothing and shows no loading at all.
     */
    @Override
    public void optionFavorite() {
        if (!hasMoreDialog())
            return;

        AlbumInfo albumInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
        if (albumInfo != null && (albumInfo instanceof IHeartRadioAlbumInfo)) {
            String text = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Adding____");
            final long timeoutMS = 5000;
            showTimedLoading(text, true, timeoutMS);

            IHeartRadioAlbumInfo info = (IHeartRadioAlbumInfo) albumInfo;
            if (info.favoriteItem != null) {
                FavoriteItem item = info.favoriteItem;
                addFavorite(item);
            } else if (info.recentItem != null) {
                RecentItem item = info.recentItem;
                addRecentFavorite(item);
            } else {
                // When the album info holds neither source item, there is nothing to add, so the
                // loading is hidden at once.
                WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
            }
        }
    }

    /**
     * LR favorites go through getLivePlaylist, while CR and CT use addFavoriteStation with the
     * type and id. Other types send no request, so the loading message stays until its timeout.
     */
    private void addFavorite(FavoriteItem item) {
        if (addFavoriteListener == null) {
            addFavoriteListener = new AddFavoriteListener();
        }

        if (item.type.contains("LR")) {
            IHeartRadioRequestAction.getLivePlaylist(item.id, addFavoriteListener);
        } else if (item.type.contains("CR")) {
            IHeartRadioRequestAction.addFavoriteStation(item.type, item.id, addFavoriteListener);
        } else if (item.type.contains("CT")) {
            IHeartRadioRequestAction.addFavoriteStation(item.type, item.id, addFavoriteListener);
        }
    }

    /**
     * Same dispatch as addFavorite, using the recent item's category as the type.
     */
    private void addRecentFavorite(RecentItem item) {
        if (addFavoriteListener == null) {
            addFavoriteListener = new AddFavoriteListener();
        }

        if (item.category.contains("LR")) {
            IHeartRadioRequestAction.getLivePlaylist(item.id, addFavoriteListener);
        } else if (item.category.contains("CR")) {
            IHeartRadioRequestAction.addFavoriteStation(item.category, item.id, addFavoriteListener);
        } else if (item.category.contains("CT")) {
            IHeartRadioRequestAction.addFavoriteStation(item.category, item.id, addFavoriteListener);
        }
    }

    /**
     * Both lists are re-requested, since the change can affect the favorites section and the menu
     * state of recent items alike.
     */
    @Override
    protected void onFavoriteAdded() {
        refreshFavoriteStations();
        refreshRecentStations();
    }

    /**
     * Removes the selected station from favorites, with the same guards and loading behavior as
     * optionFavorite.
     */
    @Override
    public void optionUnfavorite() {
        if (!hasMoreDialog())
            return;

        AlbumInfo albumInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
        if (albumInfo != null && (albumInfo instanceof IHeartRadioAlbumInfo)) {
            String text = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Deleting____");
            final long timeoutMS = 5000;
            showTimedLoading(text, true, timeoutMS);

            IHeartRadioAlbumInfo info = (IHeartRadioAlbumInfo) albumInfo;
            if (info.favoriteItem != null) {
                FavoriteItem item = info.favoriteItem;
                removeFavorite(item);
            } else if (info.recentItem != null) {
                RecentItem item = info.recentItem;
                removeRecentFavorite(item);
            } else {
                WAApplication.instance.showLoading(itemInfo.getActivity(), false, null);
            }
        }
    }

    /**
     * Sends the removal for any type code, unlike addFavorite, which only handles LR, CR and CT.
     */
    private void removeFavorite(FavoriteItem item) {
        if (unFavoriteListener == null) {
            unFavoriteListener = new UnFavoriteListener();
        }
        IHeartRadioRequestAction.removeFavoriteStation(item.type, item.id, unFavoriteListener);
    }

    private void removeRecentFavorite(RecentItem item) {
        if (unFavoriteListener == null) {
            unFavoriteListener = new UnFavoriteListener();
        }
        IHeartRadioRequestAction.removeFavoriteStation(item.category, item.id, unFavoriteListener);
    }

    /**
     * Re-requests both lists after a removal, just as after an add.
     */
    @Override
    protected void onFavoriteRemoved() {
        refreshFavoriteStations();
        refreshRecentStations();
    }

    /**
     * Checks whether the item is among the cached favorites for the selected device. Exactly one
     * of option 0 and option 1 ends up enabled: option 0 when the item is found, option 1 when it
     * is not.
     */
    private void updateFavoriteMenu(FavoriteItem item) {
        boolean found = false;
        List<FavoriteItem> list = IHeartRadioRequestAction.getCachedFavorites(selectedUUID);

        // The do-while(false) block is a breakable block. The empty-list case breaks out with
        // found false, while a match breaks only the for loop and keeps found true.
        do {
            if (list == null || list.size() == 0) {
                found = false;
                break;
            }

            for (int i = 0; i < list.size(); i++) {
                FavoriteItem favoriteItem = list.get(i);

                if (item.type.contains("LR")
                        && favoriteItem.type.contains("LR")) {
                    if (item.id.equals(favoriteItem.id)) {
                        found = true;
                        break;
                    }
                } else if (item.type.contains("CR")
                        && favoriteItem.type.contains("CR")) {
                    if (item.stationType.toUpperCase().contains("ARTIST")) {
                        if (item.artistSeed.equals(favoriteItem.artistSeed)) {
                            found = true;
                            break;
                        }
                    } else if (item.stationType.toUpperCase().contains("TRACK")) {
                        // Track seeds match by suffix: an item trackSeed of "12345" counts as
                        // found against a cached trackSeed of "345".
                        if (item.trackSeed.endsWith(favoriteItem.trackSeed)) {
                            found = true;
                            break;
                        }
                    } else if (item.stationType.toUpperCase().contains("MOOD")) {
                        if (item.featuredStationId.equals(favoriteItem.featuredStationId)) {
                            found = true;
                            break;
                        }
                    }
                } else if (item.type.contains("CT")
                        && favoriteItem.type.contains("CT")) {
                    if (item.seedShow.equals(favoriteItem.seedShow)) {
                        found = true;
                        break;
                    }
                }
            }
        } while (false);

        setOptionsEnabled(found, new int[]{0});
        setOptionsEnabled(!found, new int[]{1});
    }

    /**
     * Requests favorites again and, when they arrive, rebuilds the menu and shows the dialog. This
     * happens only if the dialog is null or still showing, so a dialog the user has closed is not
     * reopened. Errors are ignored and leave the menu as it was first set.
     */
    private void showFavoriteOptions(final FavoriteItem item) {
        IHeartRadioRequestAction.getFavoriteStations(selectedUUID, 999, 0, false, new IHeartRadioRequestAction.IHeartRadioListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(List arg0, boolean cache) {
                if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
                    updateFavoriteMenu(item);
                    showDlg(cview);
                }
            }

            @Override
            public void onError(Throwable arg1) {
            }
        });
    }

    /**
     * Recent counterpart of updateFavoriteMenu. The recent seedId is compared with artistSeed,
     * trackSeed or featuredStationId, but only when both sides name the same radio type. For CT it
     * is compared with seedShow regardless of the favorite's type.
     */
    private void updateRecentMenu(RecentItem item) {
        boolean found = false;
        List<FavoriteItem> list = IHeartRadioRequestAction.getCachedFavorites(selectedUUID);

        do {
            if (list == null || list.size() == 0) {
                found = false;
                break;
            }

            for (int i = 0; i < list.size(); i++) {
                FavoriteItem favoriteItem = list.get(i);

                if (item.category.contains("LR")
                        && favoriteItem.type.contains("LR")) {
                    if (item.id.equals(favoriteItem.id)) {
                        found = true;
                        break;
                    }
                } else if (item.category.contains("CR")
                        && favoriteItem.type.contains("CR")) {
                    if (item.radioType.toUpperCase().contains("ARTIST")
                            && favoriteItem.stationType.toUpperCase().contains("ARTIST")) {
                        if (item.seedId.equals(favoriteItem.artistSeed)) {
                            found = true;
                            break;
                        }
                    } else if (item.radioType.toUpperCase().contains("TRACK")
                            && favoriteItem.stationType.toUpperCase().contains("TRACK")) {
                        // Suffix match, as for favorites: a recent seedId of "12345" matches a
                        // cached trackSeed of "345".
                        if (item.seedId.endsWith(favoriteItem.trackSeed)) {
                            found = true;
                            break;
                        }
                    } else if (item.radioType.toUpperCase().contains("MOOD")
                            && favoriteItem.stationType.toUpperCase().contains("MOOD")) {
                        if (item.seedId.equals(favoriteItem.featuredStationId)) {
                            found = true;
                            break;
                        }
                    }
                } else if (item.category.contains("CT")) {
                    if (item.seedId.equals(favoriteItem.seedShow)) {
                        found = true;
                        break;
                    }
                }
            }
        } while (false);

        setOptionsEnabled(found, new int[]{0});
        setOptionsEnabled(!found, new int[]{1});
    }

    /**
     * Same refresh-then-show flow as showFavoriteOptions, using updateRecentMenu.
     */
    private void showRecentOptions(final RecentItem item) {
        IHeartRadioRequestAction.getFavoriteStations(selectedUUID, 999, 0, false, new IHeartRadioRequestAction.IHeartRadioListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onResult(List arg0, boolean cache) {
                if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
                    updateRecentMenu(item);
                    showDlg(cview);
                }
            }

            @Override
            public void onError(Throwable arg1) {
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * When a fragment-hide menu message arrives, the adapter is redrawn on a later pass through
     * the handler's queue rather than inside this update call.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject messageMenuObject = (MessageMenuObject) data;
            if (messageMenuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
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
     * Registers for the "iHeartRadio Favorite changed" action on the attaching activity; each
     * attach creates a new receiver.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        IntentFilter filter = new IntentFilter();
        filter.addAction("iHeartRadio Favorite changed");
        favoriteBroadcasts = new FavoriteBroadcasts();
        activity.registerReceiver(favoriteBroadcasts, filter);
    }

    /**
     * Unregisters the receiver through itemInfo's activity, which is expected to be the activity
     * it was registered on in onAttach.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        itemInfo.getActivity().unregisterReceiver(favoriteBroadcasts);
    }

    @Override
    protected boolean isBlurBackgroundEnabled() {
        return false;
    }

    /**
     * 0 is a fully transparent ARGB color.
     */
    @Override
    protected int getBackgroundColor() {
        return 0;
    }

    /**
     * Any broadcast for the registered action re-requests both lists, using the same path as after
     * an add or remove.
     */
    class FavoriteBroadcasts extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshFavoriteStations();
            refreshRecentStations();
        }
    }
}
