/*
 * Lists the user's iHeartRadio favorite stations for the selected device and lets a tap make the
 * chosen station the alarm's source. The favorites request started in initView returns through
 * FavoriteStationsListener. That listener stores the list and fills blank names and sublabels from
 * cached data. For fresh results it also sends per-item detail requests, whose listeners patch the
 * list and re-bind the adapter. A tap records pendingPosition and builds a SourceItemBase for
 * playSource, and the checkmark moves only after the device backs up the queue. favoriteItems and
 * both positions are shared by all these paths, and resetHighlight recomputes them from the alarm
 * item's name.
 */
package com.galsaza.view.pagesdevconfig.alexa_alarm.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.newiheartradio.newiheartradio_test.IHeartRadioRequestAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesdevconfig.alexa_alarm.adapter.AlarmiHeartFavoritesAdapter;
import com.galsaza.view.pagesdevconfig.alexa_alarm.util.AlexaAlarmContextUtil;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class FragAlarmiHeartFavorites extends FragAlexaAlarmBase {
    EmptyRecyclerView recyclerView;
    AlarmiHeartFavoritesAdapter adapter;
    /**
     * Holds the rows shown by the adapter in the same order, so adapter positions index it
     * directly. It becomes null when the favorites request returns nothing, and the update methods
     * check for that.
     */
    private List<FavoriteItem> favoriteItems = new ArrayList<>();

    /**
     * activePosition is the row currently shown as checked, and pendingPosition is the row last
     * tapped or matched; -1 means none. A tap sets only pendingPosition, and updateHighlight moves
     * activePosition to it once playback has been set up.
     */
    private int activePosition = -1,
            pendingPosition = -1;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab becomes visible, the checked row is recomputed from the alarm item's
        // current name. adapter is null until initView has run, so the refresh is skipped before
        // then.
        if (isVisibleToUser) {
            resetHighlight();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        }
    }

    /**
     * Created with no looper argument, so it delivers on the looper of the thread that built the
     * fragment. The playSource success callback posts message 1 here so that the checkmark update
     * runs on that thread rather than inside the request callback.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateHighlight();
                    break;

                default:
                    break;
            }
        }
    };

    MessageDialog dialog = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once, and later calls return the cached rootView.
        // Because of this, the favorites request in initView is not repeated when the view is
        // asked for again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_iheart_favorites, null);

            initView();
            bindSlots();
            initUtils();
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending highlight message, so a playback success that arrives after the pause
        // does not touch the list.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initView() {
        recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recycle_view);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(llm);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        adapter = new AlarmiHeartFavoritesAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // Without a selected device nothing is requested and the list stays empty. The request
        // asks for up to 999 favorites from offset 0, and the listener is created once and reused.
        if (WAApplication.instance.selectedDevice != null) {
            selectedUUID = WAApplication.instance.selectedDevice.uuid;
            if (stationsListener == null)
                stationsListener = new FavoriteStationsListener();

            IHeartRadioRequestAction.getFavoriteStations(selectedUUID, 999, 0, true, stationsListener);
        }
    }

    @Override
    public void initUtils() {

    }

    @Override
    public void bindSlots() {
        adapter.setOnItemClickListener(new AlarmiHeartFavoritesAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Recorded before playback is tried. The checkmark moves to this row only if
                // playSource succeeds; a tap that returns early leaves the value stored until
                // another tap or resetHighlight overwrites it.
                pendingPosition = pos;

                FavoriteItem fItem = favoriteItems.get(pos);
                playFavoriteItem(fItem);
            }
        });
    }

    /**
     * 播放iHeartRadio收藏项
     */
    private void playFavoriteItem(FavoriteItem item) {
        // With explicit content turned off ("0"), only favorites whose upper-cased type contains
        // LR may be played. Any other type shows the restriction dialog and nothing is played.
        // When no user info is stored, the check is skipped.
        NIHeartRadioGetUserInfoItem userData = IHeartRadioSharedPreference.getInstance().loadUserInfoFromDevice();
        if (userData != null) {
            // 判断用户是否开启“Explicit Content”,0 不开启
            if (userData.explicitContent.equals("0")) {
                // 过滤规则:未开启时，item的类型若不为LIVE，则不播放并显示提示
                if (!item.stationType.toUpperCase().contains("LR")) {
                    showMessageDialog(
                            WAApplication.instance.getString(R.string.explicit_content_restricted),
                            WAApplication.instance.getString(R.string.explicit_content_restricted_detaile),
                            WAApplication.instance.getString(R.string.cancel),
                            WAApplication.instance.getString(R.string.settings_item_002)
                    );
                    return;
                }
            }
        }

        // itemId is compared with what the device reports as now playing. It is the station id for
        // LR, otherwise the seed matching the CR subtype; for example, a CR type containing TRACK
        // uses trackSeed. It stays empty for CT and for CR types with none of the three subtypes.
        String itemId = "";

        if (item.stationType.contains("LR")) {
            itemId = item.id;
        } else if (item.stationType.contains("CR")) {
            if (item.stationType.toUpperCase().contains("ARTIST")) {
                itemId = item.artistSeed;
            } else if (item.stationType.toUpperCase().contains("TRACK")) {
                itemId = item.trackSeed;
            } else if (item.stationType.toUpperCase().contains("MOOD")) {
                itemId = item.featuredStationId;
            }
        }

        // Tapping the station that is already playing does nothing: the queue is not replaced and
        // the checkmark does not move.
        if (isNowPlaying(itemId)) {
            return;
        }


        // The branches fill the same SourceItemBase fields and differ only in searchUrl and
        // loaded. LR points at the live station by id with loaded false, while CR and CT point at
        // a station-creation endpoint with loaded true. index 6 is later sent to backupQueue as a
        // string, and a type matching none of LR, CR or CT plays nothing.
        if (item.stationType.contains("LR")) {
            SourceItemBase tItem = new SourceItemBase();
            tItem.name = item.name;
            tItem.source = "iHeartRadio";
            tItem.searchUrl = String.format(IHeartRadioRequestAction.base() + "/api/v2/content/liveStations/%s", item.id);
            tItem.loaded = false;
            tItem.quality = "0";
            tItem.available = false;
            tItem.index = 6;
            playSource(tItem);
        } else if (item.stationType.contains("CR")) {
            SourceItemBase tItem = new SourceItemBase();
            tItem.name = item.name;
            tItem.source = "iHeartRadio";
            // A CR station is built from the seed that its type names, the same seed as the id
            // above.
            if (item.stationType.toUpperCase().contains("TRACK")) {
                tItem.searchUrl = String.format(IHeartRadioRequestAction.base() + "/api/v1/radio/createStation/trackId/%s", item.trackSeed);
            } else if (item.stationType.toUpperCase().contains("MOOD")) {
                tItem.searchUrl = String.format(IHeartRadioRequestAction.base() + "/api/v2/playlists/%s/FEATUREDSTATION/%s", userData.userId, item.featuredStationId);
            } else {
                tItem.searchUrl = String.format(IHeartRadioRequestAction.base() + "/api/v1/radio/createStation/artistId/%s", item.artistSeed);
            }
            tItem.loaded = true;
            tItem.quality = "0";
            tItem.available = false;
            tItem.index = 6;
            playSource(tItem);
        } else if (item.stationType.contains("CT")) {
            SourceItemBase tItem = new SourceItemBase();
            tItem.name = item.name;
            tItem.source = "iHeartRadio";
            // A talk station starts from the show id with an empty episode id, so the URL ends in
            // "startEpisodeId/".
            tItem.searchUrl = String.format(IHeartRadioRequestAction.base() + "/api/v1/talk/createStation/showId/%s/startEpisodeId/%s", item.seedShow, "");
            tItem.loaded = true;
            tItem.quality = "0";
            tItem.available = false;
            tItem.index = 6;
            playSource(tItem);
        }
    }

    /**
     * True only when the selected device is playing from an iHeartRadio medium and its current
     * album info has an itemId equal to itemId.
     */
    protected boolean isNowPlaying(String itemId) {
        boolean ret = false;

        DeviceItem devItem = WAApplication.instance.selectedDevice;
        if (devItem == null)
            return ret;

        DeviceInfoExt devInfo = devItem.deviceInfoExt;
        if (IPlayQueueTypeImpl.isIHeartRadio(devInfo.getSourceName())) {
            IHeartRadioAlbumInfo current = null;
            if (devInfo.albumInfo instanceof IHeartRadioAlbumInfo)
                current = (IHeartRadioAlbumInfo) devInfo.albumInfo;

            ret = current != null && current.itemId.equals(itemId);
        }

        return ret;
    }

    private void playSource(final SourceItemBase item) {
        // Asks the device to back up its queue under the item's index. On success, the alarm
        // item's name becomes this station's name, which resetHighlight later matches against, and
        // message 1 moves the checkmark. On failure only a toast and a log are produced, so the
        // highlight and the alarm name stay as they were.
        DlnaServiceProvider.backupQueue(WAApplication.instance.selectedDevice, item.index + "",
                item, new IOkHttpRequestCallback() {
                    @Override
                    public void onSuccess2(Object obj) {
                        super.onSuccess2(obj);

                        AlexaAlarmContextUtil.spotifyItem.name = item.name;

                        Message msg = Message.obtain();
                        msg.what = 1;
                        handler.sendMessage(msg);

                        LogsUtil.logUi("MUZO-UI", "preset iheart favorites success.");
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("Success"));
                    }

                    @Override
                    public void onError2(Exception e) {
                        super.onError2(e);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("Fail"));
                        LogsUtil.logUi("MUZO-UI", "preset iheart favorites failure: " + e.getMessage());
                    }
                });
    }

    /**
     * Any dialog already on screen is dismissed first, so only one is shown at a time. Touching
     * outside does not close it, so the user must pick cancel or the option button.
     */
    protected void showMessageDialog(String title, String body, String leftText, String optionText) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        dialog.show();

        dialog.setTitleText(title);
        dialog.setMessageText(body);

        dialog.setCancelButtonText(leftText);
        dialog.setOptionButtonText(optionText);
        dialog.setTwoButtonMode(true);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setTwoButtonListener(new MessageDialog.MessageDlgClickListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onOption() {
                // The option button replaces the vfrag container's content with the explicit
                // content settings page.
                NFragExplicitContent f = new NFragExplicitContent();
                IHeartRadioBase.replaceFragment(getActivity(), R.id.vfrag, f, true);

                dialog.dismiss();
            }
        });
    }

    /**
     * Moves the checkmark from activePosition to pendingPosition. When nothing was checked yet,
     * pendingPosition is simply adopted as active and no row is touched. Otherwise, for active 2
     * and pending 5: row 2's checkmark is hidden and item 2's selected is cleared, then active
     * becomes 5, item 5 is marked selected and row 5's checkmark is shown. Rows without a visible
     * holder get notifyItemChanged instead.
     */
    private void updateHighlight() {
        if (pendingPosition < 0)
            return;

        if (activePosition < 0) {
            activePosition = pendingPosition;
            return;
        }

        AlarmiHeartFavoritesAdapter.HolderView h1 = (AlarmiHeartFavoritesAdapter.HolderView) recyclerView.findViewHolderForLayoutPosition(activePosition);
        if (h1 != null)
            h1.checkedView.setVisibility(View.GONE);
        else
            adapter.notifyItemChanged(pendingPosition);

        FavoriteItem checkedItem = favoriteItems.get(activePosition);
        checkedItem.selected = false;

        // For new:
        activePosition = pendingPosition;

        FavoriteItem selectedItem = favoriteItems.get(activePosition);
        selectedItem.selected = true;

        AlarmiHeartFavoritesAdapter.HolderView h2 = (AlarmiHeartFavoritesAdapter.HolderView) recyclerView.findViewHolderForLayoutPosition(activePosition);
        if (h2 != null)
            h2.checkedView.setVisibility(View.VISIBLE);
        else
            adapter.notifyItemChanged(activePosition);
    }

    /**
     * Network counterpart of fillMissingInfo, run only for results not taken from cache. For each
     * item still missing its name or sublabel, it requests the detail by the same key the cache
     * uses: live id, artist seed or show id. Each reply reaches a listener that calls the matching
     * update method, and a failed reply leaves the item unchanged.
     */
    private void fetchMissingDetails() {
        if (favoriteItems == null || favoriteItems.size() == 0)
            return;

        for (int i = 0; i < favoriteItems.size(); i++) {
            FavoriteItem item = favoriteItems.get(i);
            if (item == null)
                continue;

            if (item.stationType.contains("LR")) {
                if (StringUtils.isEmpty(item.name) || StringUtils.isEmpty(item.sublabel)) {
                    if (liveDetailListener == null)
                        liveDetailListener = new FavoriteLiveDetailListener();

                    IHeartRadioRequestAction.getLiveStation(
                            item.id, false, liveDetailListener);
                }
            } else if (item.stationType.contains("CR")) {
                // MOOD stations are skipped, and TRACK stations are looked up by artistSeed, just
                // as ARTIST stations are.
                if (!item.stationType.contains("MOOD") && (item.stationType.contains("ARTIST") || item.stationType.contains("TRACK"))) {
                    if (StringUtils.isEmpty(item.sublabel)) {
                        if (artistSublabelListener == null)
                            artistSublabelListener = new FavoriteArtistSublabelListenter();

                        IHeartRadioRequestAction.getArtistSublabel(
                                item.artistSeed, false, artistSublabelListener);
                    }
                }
            } else if (item.stationType.contains("CT")) {
                if (StringUtils.isEmpty(item.sublabel)) {
                    if (podcastSublabelListener == null)
                        podcastSublabelListener = new FavoritePostcastSublabelListener();

                    IHeartRadioRequestAction.getPodcast(
                            item.seedShow, false, podcastSublabelListener);
                }
            }
        }
    }

    /**
     * Writes the reply into every CT item with that show id, then recomputes the highlight and
     * re-binds the adapter because the list contents changed. An empty sublabel or an empty list
     * leaves everything unchanged.
     */
    private void updatePodcastSublabel(String showId, String sublabel) {
        if (favoriteItems == null || favoriteItems.size() == 0)
            return;

        if (StringUtils.isEmpty(sublabel))
            return;

        for (int i = 0; i < favoriteItems.size(); i++) {
            FavoriteItem item = favoriteItems.get(i);

            if (item.stationType.contains("CT") && item.seedShow.equals(showId)) {
                item.sublabel = sublabel;

                favoriteItems.set(i, item);
            }
        }

        resetHighlight();
        adapter.setItems(favoriteItems);
    }

    /**
     * Works like updatePodcastSublabel but is keyed on artistSeed. It applies to any item whose
     * type contains ARTIST or TRACK, so all favorites sharing an artist get the same sublabel.
     */
    private void updateArtistSublabel(String artistId, String sublabel) {
        if (favoriteItems == null || favoriteItems.size() == 0)
            return;

        if (StringUtils.isEmpty(sublabel))
            return;

        for (int i = 0; i < favoriteItems.size(); i++) {
            FavoriteItem item = favoriteItems.get(i);

            if ((item.stationType.contains("ARTIST") || item.stationType.contains("TRACK"))
                    && item.artistSeed.equals(artistId)) {
                item.sublabel = sublabel;

                favoriteItems.set(i, item);
            }
        }

        resetHighlight();
        adapter.setItems(favoriteItems);
    }

    /**
     * Sets both the name and the sublabel of every LR item with that station id from the map's
     * name and description entries, even when an entry is missing. resetHighlight runs afterwards
     * because a changed name can change which row matches the alarm item.
     */
    private void updateLiveDetail(String stationId, Map<String, String> liveDetails) {
        if (favoriteItems == null || favoriteItems.size() == 0)
            return;

        if (liveDetails == null || liveDetails.size() == 0)
            return;

        for (int i = 0; i < favoriteItems.size(); i++) {
            FavoriteItem item = favoriteItems.get(i);
            if (item.stationType.contains("LR")) {
                if (item.id.equals(stationId)) {
                    String name = liveDetails.get("name");
                    String sublabel = liveDetails.get("description");

                    item.name = name;
                    item.sublabel = sublabel;

                    favoriteItems.set(i, item);
                }
            }
        }

        resetHighlight();
        adapter.setItems(favoriteItems);
    }

    /**
     * One listener for each kind of request, created when first needed and then shared by every
     * request of that kind.
     */
    FavoriteStationsListener stationsListener = null;
    FavoritePostcastSublabelListener podcastSublabelListener = null;
    FavoriteArtistSublabelListenter artistSublabelListener = null;
    FavoriteLiveDetailListener liveDetailListener = null;

    class FavoriteStationsListener implements IHeartRadioRequestAction.IHeartRadioListener<FavoriteItem> {

        @Override
        public void onResult(List<FavoriteItem> objs, boolean fromCache) {
            // The loading indicator is hidden on both outcomes.
            WAApplication.instance.showLoading(getActivity(), false, null);

            // An empty or missing result clears the adapter and sets favoriteItems to null, which
            // the other methods treat like an empty list.
            if (objs == null || objs.size() == 0) {
                resetHighlight();
                adapter.setItems((List<FavoriteItem>) null);

                favoriteItems = null;
            } else {
                // Cached details are filled in before resetHighlight, so items whose name comes
                // only from the cache can still match the alarm item. Detail requests are sent
                // only for results not served from cache.
                favoriteItems = objs;

                fillMissingInfo();

                resetHighlight();

                adapter.setItems(favoriteItems);

                if (!fromCache) {
                    fetchMissingDetails();
                }

                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(Throwable e) {
            // On failure the current list is left as it was and only a toast is shown.
            WAApplication.instance.showLoading(getActivity(), false, null);
            WAApplication.instance.showToast(getActivity(), true,
                    SkinResourcesUtils.resolveString("iheart_radio_loadfail"));
        }
    }

    class FavoritePostcastSublabelListener implements IHeartRadioRequestAction.IHeartRadioListener1<String> {

        @Override
        public void onResult(String objs1, String objs2, boolean fromCache) {
            // The first value is used as the show id and the second as the sublabel.
            updatePodcastSublabel(objs1, objs2);
        }

        @Override
        public void onError(Throwable e, String showId) {

        }
    }

    class FavoriteArtistSublabelListenter implements IHeartRadioRequestAction.IHeartRadioListener1<String> {

        @Override
        public void onResult(String objs1, String objs2, boolean fromCache) {
            updateArtistSublabel(objs1, objs2);
        }

        @Override
        public void onError(Throwable e, String mId) {

        }
    }

    class FavoriteLiveDetailListener implements IHeartRadioRequestAction.IHeartRadioListener1<Map<String, String>> {

        @Override
        public void onResult(String objs1, Map<String, String> objs2, boolean fromCache) {
            updateLiveDetail(objs1, objs2);
        }

        @Override
        public void onError(Throwable e, String mId) {

        }
    }

    /**
     * Fills blank fields from IHeartRadioRequestAction's caches without sending any request. LR
     * items get a name and sublabel by station id, ARTIST or TRACK CR items (not MOOD) get a
     * sublabel by artistSeed, and CT items get a sublabel by seedShow. Only empty fields are
     * filled, and null list entries are skipped.
     */
    private void fillMissingInfo() {
        if (favoriteItems == null || favoriteItems.size() == 0)
            return;

        for (int i = 0; i < favoriteItems.size(); i++) {
            FavoriteItem item = favoriteItems.get(i);
            if (item == null)
                continue;

            if (item.stationType.contains("LR")) {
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

                favoriteItems.set(i, item);
            } else if (item.stationType.contains("CR")) {
                if (!item.stationType.contains("MOOD") && (item.stationType.contains("ARTIST") || item.stationType.contains("TRACK"))) {
                    if (item.sublabel == null || item.sublabel.length() <= 0) {
                        String sublabel = IHeartRadioRequestAction.getCachedArtistSublabel(item.artistSeed);
                        if (!StringUtils.isEmpty(sublabel)) {
                            item.sublabel = sublabel;

                            favoriteItems.set(i, item);
                        }
                    }
                }
            } else if (item.stationType.contains("CT")) {
                if (item.sublabel == null || item.sublabel.length() <= 0) {
                    String sublabel = IHeartRadioRequestAction.getCachedPodcastSublabel(item.seedShow);
                    if (!StringUtils.isEmpty(sublabel)) {
                        item.sublabel = sublabel;
                        favoriteItems.set(i, item);
                    }
                }
            }
        }
    }

    /**
     * Recomputes the checked row from the alarm item's name. Both positions are reset to -1, then
     * the first item whose name is contained in the display name of
     * AlexaAlarmContextUtil.spotifyItem.name is marked selected and becomes both active and
     * pending. Because the match is a substring test, an earlier item named "Hits" wins over a
     * later "Top Hits" when the display name contains "Top Hits". Items with empty names are
     * skipped, and items after the match keep their selected flag.
     */
    private void resetHighlight() {
        pendingPosition = activePosition = -1;

        if (favoriteItems == null || favoriteItems.size() <= 0)
            return;

        int count = favoriteItems.size();

        for (int i = 0; i < count; i++) {
            FavoriteItem item = favoriteItems.get(i);
            if (StringUtils.isEmpty(item.name))
                continue;

            item.selected = false;

            String displayName = DlgPresetKey.getDisplayName(AlexaAlarmContextUtil.spotifyItem.name);
            if (displayName.contains(item.name)) {
                item.selected = true;
                pendingPosition = i;
                activePosition = i;

                break;
            }
        }
    }
}
