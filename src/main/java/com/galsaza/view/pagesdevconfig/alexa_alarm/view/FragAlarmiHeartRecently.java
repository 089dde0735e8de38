/*
 * Shows the device's recently played iHeartRadio stations in a list. Tapping a row saves that
 * station through DlnaServiceProvider.backupQueue under index 6 for the Alexa alarm. initView
 * requests the recent list, and RecentStationsListener stores it and fills blank titles and
 * sublabels from cache. It then asks the network for the rest, and three detail listeners patch
 * the matching rows as answers arrive. recentItems, selectedPosition and playingPosition are
 * shared by all of these. updateSelectedPosition recomputes the check mark by matching row titles
 * against the name kept in AlexaAlarmContextUtil.spotifyItem, and a successful preset posts
 * message 1 so the handler moves the mark to the tapped row.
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
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.RecentItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.custom_view.EmptyRecyclerView;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesdevconfig.alexa_alarm.adapter.AlarmiHeartRecentlyAdapter;
import com.galsaza.view.pagesdevconfig.alexa_alarm.util.AlexaAlarmContextUtil;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio.IHeartRadioBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

/**
 * @ClassName FragAlarmiHeartRecently
 * @Description iHeart Recently
 */
public class FragAlarmiHeartRecently extends FragAlexaAlarmBase {

    EmptyRecyclerView recyclerView;
    AlarmiHeartRecentlyAdapter adapter;
    /**
     * Rows shown by the adapter. Each recent-stations result replaces this list, and an empty
     * result sets it to null, which is why the helpers below check for null first.
     */
    List<RecentItem> recentItems = new ArrayList<>();
    RecentLiveDetailListener liveDetailListener;
    /**
     * Index of the row whose check mark is shown, or -1 for none. selectedPosition is the row last
     * tapped or matched by name. updateSelectedPosition resets both.
     */
    private int playingPosition = -1;
    private int selectedPosition = -1;
    /**
     * Created with the default constructor, so it delivers on the looper of the thread that built
     * this fragment. Message 1 from presetSource therefore runs refreshHighlight on that thread,
     * whatever thread the preset callback runs on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                refreshHighlight();
            }
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the check mark is recomputed from the name currently
        // in AlexaAlarmContextUtil.spotifyItem. adapter is null until initView has built it.
        if (isVisibleToUser) {
            updateSelectedPosition();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated and wired only once, and later calls return the cached rootView.
        // initView must run before bindSlots because bindSlots uses the adapter that initView
        // creates.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_alarm_iheart_recently, null);
            initView();
            bindSlots();
            initUtils();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any queued highlight refresh so it does not touch the list while the page is
        // paused.
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void initView() {
        recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recycle_view);

        // Without a selected device, no adapter is built and no request is made.
        if (WAApplication.instance.selectedDevice != null) {

            selectedUUID = WAApplication.instance.selectedDevice.uuid;

            LinearLayoutManager lm = new LinearLayoutManager(getActivity());
            lm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(lm);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
            adapter = new AlarmiHeartRecentlyAdapter(getActivity());
            recyclerView.setAdapter(adapter);
            if (stationsListener == null) {
                stationsListener = new RecentStationsListener();
            }
            // The result arrives in RecentStationsListener.onResult, and the same listener object
            // is reused across calls.
            IHeartRadioRequestAction.getRecentStations(selectedUUID, true, stationsListener);
        }
    }

    @Override
    public void bindSlots() {
        adapter.setOnItemClickListener(new AlarmiHeartRecentlyAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped index is kept before the click is handled so that refreshHighlight
                // can move the check mark to it once the preset succeeds.
                selectedPosition = position;
                RecentItem ri = recentItems.get(position);
                handleItemClick(ri);
            }
        });
    }

    @Override
    public void initUtils() {

    }

    /**
     * 刷新播放高亮状态
     */
    private void refreshHighlight() {
        // Nothing was tapped, so there is no row to highlight.
        if (selectedPosition < 0) {
            return;
        }

        // If no row was playing yet, the index and its selected flag are recorded and no holder is
        // touched. The check mark then shows when the row is rebound through item.selected.
        if (playingPosition < 0) {
            playingPosition = selectedPosition;
            recentItems.get(playingPosition).selected = true;
            adapter.notifyItemChanged(playingPosition);

        } else {
            // The old row's mark is hidden directly when its holder is bound on screen.
            AlarmiHeartRecentlyAdapter.HolderView holder = (AlarmiHeartRecentlyAdapter.HolderView) recyclerView.findViewHolderForLayoutPosition(playingPosition);
            if (holder != null) {
                holder.checkedView.setVisibility(View.GONE);
            } else {
                // 通知列表刷新
                adapter.notifyItemChanged(selectedPosition);
            }
            // The selected flags are swapped so that rows rebound later show the same state as the
            // holders changed directly. Example: with playing row 2 and tapped row 5, row 2
            // becomes false, row 5 true and playingPosition 5.
            recentItems.get(playingPosition).selected = false;
            playingPosition = selectedPosition;

            recentItems.get(playingPosition).selected = true;
            // The tapped row is normally on screen. If it has scrolled away, it is rebound through
            // its selected flag instead.
            holder = (AlarmiHeartRecentlyAdapter.HolderView) recyclerView.findViewHolderForLayoutPosition(playingPosition);
            if (holder != null) {
                holder.checkedView.setVisibility(View.VISIBLE);
            } else {
                adapter.notifyItemChanged(playingPosition);
            }
        }
    }

    private void handleItemClick(RecentItem item) {
        NIHeartRadioGetUserInfoItem userInfo = IHeartRadioSharedPreference.getInstance().loadUserInfoFromDevice();
        // When blocked, the dialog offers the explicit-content settings page and the click ends
        // without any preset.
        if (userInfo != null && userInfo.explicitContent.equals("0") && !item.radioType.toUpperCase().contains("LIVE")) {// 0是explicit禁用，live station不受限制
            showExplicitDialog(WAApplication.instance.getString(R.string.explicit_content_restricted),
                    WAApplication.instance.getString(R.string.explicit_content_restricted_detaile),
                    WAApplication.instance.getString(R.string.cancel),
                    WAApplication.instance.getString(R.string.settings_item_002));
            return;
        }

        // Live and custom stations that are already playing on the device are not preset again,
        // and podcasts skip this check.
        if (!item.radioType.contains("CT")) {
            String id = "";
            if (item.radioType.contains("LR")) {
                id = item.id;
            } else if (item.radioType.contains("CR")) {
                id = item.seedId;
            }
            if (isCurrentStation(id)) {
                return;
            }
        }

        // Types are tested with contains in the order LR, CR, CT, so the first marker found
        // decides the branch, and a type with none of them presets nothing. Each branch names the
        // source after the row, with index 6 and quality "0", and only the live station is marked
        // not loaded.
        if (item.radioType.contains("LR")) {
            //preset live station
            SourceItemBase source = new SourceItemBase();
            source.name = item.title;
            source.source = "iHeartRadio";
            // For a live station id of 1234, the search URL is the base followed by
            // /api/v2/content/liveStations/1234.
            source.searchUrl = String.format(IHeartRadioRequestAction.base() + "/api/v2/content/liveStations/%s", item.id);
            source.loaded = false;
            source.quality = "0";
            source.available = false;
            source.index = 6;
            presetSource(source);

        } else if (item.radioType.contains("CR")) {
            //preset custom station
            SourceItemBase source = new SourceItemBase();
            source.name = item.title;
            source.source = "iHeartRadio";
            source.searchUrl = String.format(IHeartRadioRequestAction.base() + "/api/v1/radio/createStation/artistId/%s", item.seedId);
            source.loaded = true;
            source.quality = "0";
            source.available = false;
            source.index = 6;
            presetSource(source);

        } else if (item.radioType.contains("CT")) {
            //preset podcast
            SourceItemBase source = new SourceItemBase();
            source.name = item.title;
            source.source = "iHeartRadio";
            // The start episode is passed as an empty string, so the URL ends in /startEpisodeId/.
            source.searchUrl = String.format(IHeartRadioRequestAction.base() + "/api/v1/talk/createStation/showId/%s/startEpisodeId/%s", item.seedId, "");
            source.loaded = true;
            source.quality = "0";
            source.available = false;
            source.index = 6;
            presetSource(source);
        }
    }

    /**
     * Returns true only when the device's current source is iHeartRadio and its album info is an
     * IHeartRadioAlbumInfo whose itemId equals id. A missing device gives false.
     */
    protected boolean isCurrentStation(String id) {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null) return false;
        DeviceInfoExt deviceInfo = device.deviceInfoExt;
        if (IPlayQueueTypeImpl.isIHeartRadio(deviceInfo.getSourceName())) {
            IHeartRadioAlbumInfo iheartInfo = null;
            if (deviceInfo.albumInfo instanceof IHeartRadioAlbumInfo) {
                iheartInfo = (IHeartRadioAlbumInfo) deviceInfo.albumInfo;
            }
            if (iheartInfo != null && iheartInfo.itemId.equals(id)) {
                return true;
            }
        }

        return false;
    }

    private MessageDialog messageDialog = null;

    protected void showExplicitDialog(String title, String message, String cancel, String option) {
        // Any dialog still showing is dismissed first, so only one instance is on screen at a
        // time.
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
            messageDialog = null;
        }

        messageDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        messageDialog.show();
        messageDialog.setTitleText(title);
        messageDialog.setMessageText(message);
        messageDialog.setCancelButtonText(cancel);
        messageDialog.setOptionButtonText(option);
        messageDialog.setTwoButtonMode(true);
        // Touching outside does not close the dialog, so the user must pick a button.
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setTwoButtonListener(new MessageDialog.MessageDlgClickListener() {
            @Override
            public void onCancel() {
                messageDialog.dismiss();
            }

            @Override
            public void onOption() {
                // The settings button opens NFragExplicitContent in the R.id.vfrag container and
                // then closes the dialog.
                NFragExplicitContent frag = new NFragExplicitContent();
                IHeartRadioBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
                messageDialog.dismiss();
            }
        });
    }

    private void presetSource(final SourceItemBase source) {
        // The slot is sent as the string form of source.index, which is "6" for every source built
        // here.
        DlnaServiceProvider.backupQueue(WAApplication.instance.selectedDevice, source.index + "", source, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object tag) {
                super.onSuccess2(tag);
                // Storing the station name lets updateSelectedPosition find this row again by
                // title later. Message 1 then moves the mark to the tapped row at once.
                AlexaAlarmContextUtil.spotifyItem.name = source.name;
                Message msg = Message.obtain();
                msg.what = 1;
                handler.sendMessage(msg);
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("Success"));
                LogsUtil.logVerbose("MUZO-UI", "preset iheart recently success.");
            }

            @Override
            public void onError2(Exception e) {
                super.onError2(e);
                // On failure, the stored name and the check mark are left as they were.
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("Fail"));
                LogsUtil.logVerbose("MUZO-UI", "preset iheart recently failure: " + e.getMessage());
            }
        });
    }

    /**
     * 填充内存和缓存中已有的元素
     */
    private void fillMissingInfo() {
        // Fills blank fields from values cached in IHeartRadioRequestAction without any network
        // call, so rows can show text before fetchMissingDetails answers. Live rows are keyed by
        // id, artist, track and podcast rows by seedId, and mood rows are left alone.
        if (recentItems == null || recentItems.size() == 0) {
            return;
        }

        for (int i = 0; i < recentItems.size(); i++) {
            RecentItem ri = recentItems.get(i);
            if (ri == null) {
                continue;
            }

            if (ri.radioType.contains("LR")) {
                if (StringUtils.isEmpty(ri.title)) {
                    String name = IHeartRadioRequestAction.getCachedLiveStationName(ri.id);
                    if (name != null && name.length() > 0) {
                        ri.title = name;
                    }
                }

                if (StringUtils.isEmpty(ri.subLabel)) {
                    String sublabel = IHeartRadioRequestAction.getCachedLiveStationSublabel(ri.id);
                    if (sublabel != null && sublabel.length() > 0) {
                        ri.subLabel = sublabel;
                    }
                }

                // set writes back the same object, so the list keeps its size and order.
                recentItems.set(i, ri);

            } else if (ri.radioType.contains("CR")) {
                if (!ri.radioType.contains("MOOD")) {
                    if (ri.radioType.contains("ARTIST") || ri.radioType.contains("TRACK")) {
                        if (ri.subLabel == null || ri.subLabel.length() <= 0) {
                            String sublabel = IHeartRadioRequestAction.getCachedArtistSublabel(ri.seedId);
                            if (!StringUtils.isEmpty(sublabel)) {
                                ri.subLabel = sublabel;
                                recentItems.set(i, ri);
                            }
                        }
                    }
                }

            } else if (ri.radioType.contains("CT")) {
                if (ri.subLabel == null || ri.subLabel.length() <= 0) {
                    String sublabel = IHeartRadioRequestAction.getCachedPodcastSublabel(ri.seedId);
                    if (!StringUtils.isEmpty(sublabel)) {
                        ri.subLabel = sublabel;
                        recentItems.set(i, ri);
                    }
                }
            }
        }
    }

    /**
     * 逐个获取网络信息
     */
    private void fetchMissingDetails() {
        // Requests details for each row still missing text. Rows of one kind share one lazily made
        // listener, and each answer carries its id so the update methods can find the matching
        // rows.
        if (recentItems == null || recentItems.size() == 0) {
            return;
        }

        for (int i = 0; i < recentItems.size(); i++) {
            RecentItem ri = recentItems.get(i);
            if (ri == null) {
                continue;
            }

            if (ri.radioType.contains("LR")) {
                // A live row is fetched if either its title or its sublabel is blank, since one
                // response fills both.
                if (StringUtils.isEmpty(ri.title) || StringUtils.isEmpty(ri.subLabel)) {
                    if (liveDetailListener == null) {
                        liveDetailListener = new RecentLiveDetailListener();
                    }
                    IHeartRadioRequestAction.getLiveStation(ri.id, false, liveDetailListener);
                }

            } else if (ri.radioType.contains("CR")) {
                if (!ri.radioType.contains("MOOD")) {
                    if (ri.radioType.contains("ARTIST") || ri.radioType.contains("TRACK")) {
                        if (StringUtils.isEmpty(ri.subLabel)) {
                            if (artistSublabelListener == null) {
                                artistSublabelListener = new RecentArtistSublabelListenter();
                            }
                            IHeartRadioRequestAction.getArtistSublabel(ri.seedId, false, artistSublabelListener);
                        }
                    }
                }

            } else if (ri.radioType.contains("CT")) {
                if (StringUtils.isEmpty(ri.subLabel)) {
                    if (podcastSublabelListener == null) {
                        podcastSublabelListener = new RecentPostcastSublabelListener();
                    }
                    IHeartRadioRequestAction.getPodcast(ri.seedId, false, podcastSublabelListener);
                }
            }
        }
    }

    /**
     * 更新已加载的艺人电台描述
     *
     * @param artistId
     * @param sublabel
     */
    private void updateArtistSublabel(String artistId, String sublabel) {
        if (recentItems == null || recentItems.size() == 0) {
            return;
        }
        if (StringUtils.isEmpty(sublabel)) {
            return;
        }

        for (int i = 0; i < recentItems.size(); i++) {
            RecentItem ri = recentItems.get(i);
            // Every row whose type contains ARTIST or TRACK and whose seedId equals artistId gets
            // the sublabel, so duplicate entries all update.
            if ((ri.radioType.contains("ARTIST") || ri.radioType.contains("TRACK")) && ri.seedId.equals(artistId)) {
                ri.subLabel = sublabel;
                recentItems.set(i, ri);
            }
        }
        // Selection is recomputed before the list is handed back to the adapter for redraw.
        updateSelectedPosition();
        adapter.setItems(recentItems);
    }

    /**
     * 更新已加载live station
     *
     * @param stationId
     * @param stInfo
     */
    private void updateLiveDetails(String stationId, Map<String, String> stInfo) {
        // A null or empty map leaves the rows unchanged.
        if (recentItems == null || recentItems.size() == 0 || stInfo == null || stInfo.size() == 0) {
            return;
        }

        for (int i = 0; i < recentItems.size(); i++) {
            RecentItem ri = recentItems.get(i);
            if (ri.radioType.contains("LR") && ri.id.equals(stationId)) {
                String name = stInfo.get("name");
                String description = stInfo.get("description");
                // Both fields take the map's name and description values, replacing any cached
                // text. The new title may now match the stored preset name, which is why the
                // selection is recomputed afterwards.
                ri.title = name;
                ri.subLabel = description;
                recentItems.set(i, ri);
            }
        }
        updateSelectedPosition();
        adapter.setItems(recentItems);
    }

    /**
     * 更新已加载的podcast
     *
     * @param ctId
     * @param sublabel
     */
    private void updatePodcastSublabel(String ctId, String sublabel) {
        if (recentItems == null || recentItems.size() == 0) {
            return;
        }
        if (StringUtils.isEmpty(sublabel)) {
            return;
        }

        for (int i = 0; i < recentItems.size(); i++) {
            RecentItem ri = recentItems.get(i);
            if (ri.radioType.contains("CT") && ri.seedId.equals(ctId)) {
                ri.subLabel = sublabel;
                recentItems.set(i, ri);
            }
        }
        updateSelectedPosition();
        adapter.setItems(recentItems);
    }

    /**
     * 更新正在播放的位置
     */
    private void updateSelectedPosition() {
        // Both positions start at -1, so a list with no match shows no check mark.
        selectedPosition = -1;
        playingPosition = -1;

        if (recentItems == null || recentItems.size() <= 0) return;
        int count = recentItems.size();

        for (int i = 0; i < count; i++) {
            RecentItem item = recentItems.get(i);
            if (StringUtils.isEmpty(item.radioType)) continue;
            item.selected = false;
            // A row matches when its title is a substring of the display name of the stored preset
            // name, and only the first match is selected. Example: the display name Z100 New York
            // and the title Z100 select that row. An empty title matches any name.
            String displayName = DlgPresetKey.getDisplayName(AlexaAlarmContextUtil.spotifyItem.name);
            if (item.title != null && displayName.contains(item.title)) {
                item.selected = true;
                selectedPosition = i;
                playingPosition = i;
                // Rows after the match are cleared here because the loop stops at the match. Rows
                // with an empty radioType keep whatever flag they had.
                for (int j = i + 1; j < count; j++) {
                    RecentItem later = recentItems.get(j);
                    if (!StringUtils.isEmpty(later.radioType)) later.selected = false;
                }
                break;
            }
        }
    }

    class RecentStationsListener implements IHeartRadioRequestAction.IHeartRadioListener<RecentItem> {
        @Override
        public void onResult(List<RecentItem> list, boolean isFromCache) {
            // An empty result clears the adapter and drops the list.
            if (list == null || list.size() == 0) {
                updateSelectedPosition();
                adapter.setItems(((List<RecentItem>) (List<?>) null));
                recentItems = null;
                return;
            }

            FragAlarmiHeartRecently.this.recentItems = list;

            // Cached values are applied before the adapter sees the list. Network lookups start
            // only for results that did not come from cache.
            fillMissingInfo(); //填充内存和缓存中已有的项目
            updateSelectedPosition();
            adapter.setItems(recentItems);

            if (!isFromCache) {
                fetchMissingDetails(); //逐个获取剩余信息
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Throwable e) {
            // A failed load leaves the current rows in place and shows a toast.
            LogsUtil.logVerbose("IHEART_NEW", "获取iheart最近播放失败 : " + e.getMessage());
            WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("iheart_radio_loadfail"));
        }
    }

    /**
     * Created once in initView and reused for every recent-stations request.
     */
    RecentStationsListener stationsListener = null;

    class RecentLiveDetailListener implements IHeartRadioRequestAction.IHeartRadioListener1<Map<String, String>> {
        @Override
        public void onResult(String stationId, Map<String, String> map, boolean isFromCache) {
            updateLiveDetails(stationId, map); //更新已加载的live station
        }

        /**
         * Detail failures are ignored, and rows keep the text they had.
         */
        @Override
        public void onError(Throwable throwable, String model) {

        }
    }

    class RecentArtistSublabelListenter implements IHeartRadioRequestAction.IHeartRadioListener1<String> {
        @Override
        public void onResult(String artistId, String sublabel, boolean isFromCache) {
            updateArtistSublabel(artistId, sublabel); //更新已加载的艺人电台描述
        }

        @Override
        public void onError(Throwable throwable, String model) {

        }
    }

    RecentArtistSublabelListenter artistSublabelListener = null;

    class RecentPostcastSublabelListener implements IHeartRadioRequestAction.IHeartRadioListener1<String> {

        @Override
        public void onResult(String ctId, String sublabel, boolean isFromCache) {
            updatePodcastSublabel(ctId, sublabel); //更新已加载的podcast
        }

        @Override
        public void onError(Throwable throwable, String model) {

        }
    }

    RecentPostcastSublabelListener podcastSublabelListener = null;
}
