/*
 * Shows the playlists of one iHeartRadio activity as a list of stations, and lets the user play a
 * station on the device, pick it for an alarm, or favorite and unfavorite it from an options
 * dialog. The activity passed to setActivity feeds onCreateView, which builds the view once, keeps
 * only playlists that have stations and hands them to the adapter. Station taps either go to the
 * alarm screen or push a play queue. Taps on a station's more button fill the options dialog,
 * whose favorite and unfavorite handlers send requests through IHeartRadioRequestAction. Featured
 * stations need an extra favorite-id lookup before the add or remove request, and favorite state
 * is read from the favorites cached for selectedUUID.
 */
package com.galsaza.view.pagesmsccontent.newiheartradio.test_newiheartradio;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.action.newiheartradio.newiheartradio_test.IHeartRadioRequestAction;
import com.galsaza.adapter.newiheartradio.IHeartRadioBaseAdapter;
import com.galsaza.adapter.newiheartradio.IHeartRadioPlaylistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioActivity;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.model.newiheartradio.model.IHeartRadioPlaylist;
import com.galsaza.model.newiheartradio.model.IHeartRadioStation;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class IHeartRadioActivityDetail extends IHeartRadioBase {
    View header;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    /**
     * Source of the title and playlists; setActivity must be called before onCreateView, because
     * initView dereferences it at once.
     */
    private IHeartRadioActivity activity;
    private IHeartRadioPlaylistAdapter playlistAdapter = null;

    public void setActivity(IHeartRadioActivity obj) {
        activity = obj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is kept across calls, so inflation, wiring and adapter setup happen only the first
        // time; later calls return the same view with its existing state.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_niheartradio_activity_detail, null);
            // initView must run before bindSlots, because bindSlots attaches listeners to
            // moreButton and playlistAdapter, which initView creates.
            initView();
            bindSlots();
            initUtils();
            initPageView(cview);
        }
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initView() {
        header = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        listView = (PTRListView) cview.findViewById(R.id.vlist);

        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setBackgroundResource(R.drawable.select_icon_menu_search);
        moreButton.setVisibility(View.VISIBLE);

        titleView.setText(activity.id.toUpperCase());

        playlistAdapter = new IHeartRadioPlaylistAdapter(this);
        // In alarm mode the per-row more action is hidden, so only plain item taps reach this
        // page.
        playlistAdapter.setMoreHidden(this.bAlarmMode);

        // The result may be null rather than an empty list when the activity has no playlists, and
        // that null is passed straight to the adapter.
        List<IHeartRadioPlaylist> results = filterPlaylists(activity.playlists);
        playlistAdapter.setPlaylists(results);
        listView.setAdapter(playlistAdapter);
    }

    /**
     * Keeps only playlists whose stations list is non-null and non-empty, in their original order.
     * For example, three playlists with 2, 0 and 5 stations give a list of the first and third. A
     * null or empty input returns null.
     */
    private List<IHeartRadioPlaylist> filterPlaylists(List<IHeartRadioPlaylist> playlists) {
        List<IHeartRadioPlaylist> results = null;
        if (playlists != null && playlists.size() != 0) {
            results = new ArrayList<>();
            for (int i = 0; i < playlists.size(); i++) {
                IHeartRadioPlaylist playlist = playlists.get(i);
                if (playlist.stations != null && playlist.stations.size() > 0) {
                    results.add(playlist);
                }
            }
        }
        return results;
    }


    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);

        // Both listeners are created lazily and then reused, so repeated binding does not allocate
        // new instances.
        if (itemClickListener == null) {
            itemClickListener = new OnItemClickListener();
        }
        playlistAdapter.setOnItemClickListener(itemClickListener);

        if (itemMoreClickListener == null) {
            itemMoreClickListener = new OnItemMoreClickListener();
        }
        playlistAdapter.setOnItemMoreClickListener(itemMoreClickListener);
    }

    OnItemClickListener itemClickListener = null;
    OnItemMoreClickListener itemMoreClickListener = null;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());

            } else if (v == moreButton) {
                // A new search fragment replaces whatever is in the vfrag container each time the
                // more button is pressed.
                IHeartRadioSearch frag = new IHeartRadioSearch();
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    private void sendStationToAlarm(IHeartRadioStation obj) {
        // The album info is built with the selected device's uuid, and its ordinal becomes the
        // alarm context index. The cast below requires the host activity to be
        // AlarmMusicSelectActivity, which is the case when bAlarmMode is set.
        AlbumInfo info = IHeartRadioAlbumInfo.fromStation(obj, WAApplication.instance.selectedDevice.uuid);
        AlarmContextItem content = new AlarmContextItem("iHeartRadio", info);
        content.setIndex(((IHeartRadioAlbumInfo) info).ordinal);
        ((AlarmMusicSelectActivity) getActivity()).applyAlarmContext(content);
    }

    /**
     * Decides which of the two dialog options is visible by matching the station against the
     * cached favorites. With no cache or an empty one, option 0 is hidden and option 1 shown, so
     * the station counts as not a favorite.
     */
    private void refreshFavoriteState(IHeartRadioStation station) {
        List<FavoriteItem> results = IHeartRadioRequestAction.getCachedFavorites(selectedUUID);
        if (results == null || results.size() == 0) {
            setSongOptinoVisibilityRhapsody(false, 0);
            setSongOptinoVisibilityRhapsody(true, 1);
            return;
        }

        boolean bFav = false;
        for (int i = 0; i < results.size(); i++) {
            FavoriteItem one = results.get(i);
            // Live stations match favorites whose upper-cased type contains LR or DL and whose id
            // equals the station id. For example, a live station with id 42 matches a favorite
            // with type LR and id 42, which sets bFav. Featured stations match MOOD favorites
            // through featuredStationId instead.
            if (station.type.toLowerCase().contains("live") && (one.type.toUpperCase().contains("LR") || one.type.toUpperCase().contains("DL"))) {
                if (station.id.equals(one.id)) {
                    bFav = true;
                    break;
                }
            } else if (station.type.toLowerCase().contains("featured") && one.stationType.toUpperCase().contains("MOOD") && station.id.equals(one.featuredStationId)) {
                bFav = true;
                break;
            }
        }
        // option 0 is shown for a favorite station, option 1 otherwise
        setSongOptinoVisibilityRhapsody(bFav, 0);
        setSongOptinoVisibilityRhapsody(!bFav, 1);
    }

    private void showStationOptions(IHeartRadioStation item) {
        // Refreshes the favorites from the server so the option state can be recomputed
        // afterwards. On error nothing happens, and the dialog keeps the state computed from the
        // earlier cache.
        IHeartRadioRequestAction.getFavoriteStations(selectedUUID, 999, 0, false, new IHeartRadioRequestAction.IHeartRadioListener() {

            @Override
            public void onResult(List result, boolean bEmpty) {
                // The favorite state is redrawn and the dialog shown only when no dialog exists
                // yet or it is still open. A dialog the user has already dismissed is not
                // reopened.
                if (dlgSongOptions == null || dlgSongOptions.isShowing()) {
                    refreshFavoriteState(item);
                    showDlg(cview);
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    class OnItemClickListener implements IHeartRadioBaseAdapter.OnItemClickListener<IHeartRadioStation> {

        @Override
        public void onItemClick4(int position, List<IHeartRadioStation> da) {
            IHeartRadioStation item = da.get(position);
            if (item != null) {
                // In alarm mode a tap only selects the station for the alarm and never starts
                // playback.
                if (bAlarmMode) {
                    sendStationToAlarm(item);
                } else {
                    NIHeartRadioGetUserInfoItem userInfo = IHeartRadioSharedPreference.getInstance().loadUserInfoFromDevice();
                    // Unlike the branches below, this check uses an exact, case-sensitive match on
                    // featured. An account type of 0 gets the explicit-content dialog instead of
                    // playback.
                    if (userInfo != null && userInfo.accountType.equals("0") && item.type.equals("featured")) {
                        showExplicitContentDialog();
                    } else {
                        // If the tapped station is already playing, nothing is pushed and only the
                        // loading indicator is hidden.
                        if (isPlayingAlbum(item.id)) {
                            showPageLoading(false);
                        } else if(item.type.toLowerCase().contains("live")) {
                            SourceItemBase sourceItem = new SourceItemBase();
                            sourceItem.name = item.name;
                            sourceItem.source = "iHeartRadio";
                            // The device resolves the live station from this URL, built from the
                            // station id. The queue itself holds one empty AlbumInfo at index 0,
                            // with loaded and available set to false.
                            sourceItem.searchUrl = String.format("https://api2.iheart.com/api/v2/content/liveStations/%s", new Object[]{item.id});
                            sourceItem.loaded = false;
                            sourceItem.quality = "0";
                            sourceItem.available = false;
                            MusicPushHelper.pushPlayQueue(sourceItem, Arrays.asList(new AlbumInfo()), 0);
                            showPageLoading(true);
                        } else if(item.type.toLowerCase().contains("featured")) {
                            SourceItemBase sourceItem = new SourceItemBase();
                            sourceItem.name = item.name;
                            sourceItem.source = "iHeartRadio";
                            // Featured stations are addressed by both the user id and the station
                            // id, so this branch reads userId from the stored user info.
                            sourceItem.searchUrl = String.format("https://api2.iheart.com/api/v2/playlists/%s/FEATUREDSTATION/%s", new Object[]{userInfo.userId, item.id});
                            sourceItem.loaded = false;
                            sourceItem.quality = "0";
                            sourceItem.available = false;
                            MusicPushHelper.pushPlayQueue(sourceItem, Arrays.asList(new AlbumInfo()), 0);
                            showPageLoading(true);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void initUtils() {
        configurePullToRefresh();
    }

    private void configurePullToRefresh() {
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // The adapter refresh is posted through handler rather than run inside update, and
                // happens only for fragment-hide menu messages.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playlistAdapter != null)
                            playlistAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    class OnItemMoreClickListener implements IHeartRadioBaseAdapter.OnItemMoreClickListener<IHeartRadioStation> {

        @Override
        public void onItemMoreClick(int position, List<IHeartRadioStation> da) {
            // An album info is built for every station in the list, not just the tapped one, so
            // the dialog's selectedIndex lines up with position. optionFavorite and
            // optionUnfavorite later read albumList at that index.
            List<AlbumInfo> albums = new ArrayList<>();
            for (int i = 0; i < da.size(); i++) {
                AlbumInfo item = IHeartRadioAlbumInfo.fromStation(da.get(i), WAApplication.instance.currentDevice.uuid);
                albums.add(item);
            }
            setAlbumInfos(albums, position);

            IHeartRadioStation item = da.get(position);
            // The dialog is first shown with the state from the cache, then showStationOptions
            // fetches fresh favorites and redraws it when the response arrives.
            refreshFavoriteState(item);
            showStationOptions(item);
            showDlg(cview);
        }
    }

    @Override
    public void optionUnfavorite() {
        if (hasMoreDialog()) {
            // Only an IHeartRadioAlbumInfo that carries a station leads to a request. If it
            // carries no station, the loading shown just above is hidden at once.
            AlbumInfo albumInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof IHeartRadioAlbumInfo) {
                String str = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Deleting____");
                showTimedLoading(str, true, 5000);
                if (((IHeartRadioAlbumInfo) albumInfo).station != null) {
                    unfavoriteStation(((IHeartRadioAlbumInfo) albumInfo).station);
                } else {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }
        }
    }


    /**
     * Second step of unfavoriting a featured station whose favorite id was not in the cache: the
     * response body is taken as that id and removed under CR. It relies on unFavoriteListener,
     * which unfavoriteStation creates before starting this lookup.
     */
    class DeleteFeatureListener extends IOkHttpRequestCallback {

        @Override
        public void onSuccess2(Object obj) {
            if (obj == null) {
                onError2(new Exception("error"));
                return;
            }

            OkHttpResponseItem r = (OkHttpResponseItem) obj;
            if (r == null) {
                onError2(new Exception("error"));
                return;
            }

            String id = r.body;
            // An empty or missing body ends the flow without a removal request or an error toast.
            if (id == null || id.length() == 0) { return; }

            IHeartRadioRequestAction.removeFavoriteStation("CR", id, unFavoriteListener);
        }

        /**
         * Any failure hides the loading indicator, shows the delete-failed toast and closes the
         * options dialog if it is open.
         */
        @Override
        public void onError2(Exception e) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            WAApplication.instance.showToast(getActivity(), true,
                    SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Delete_fail"));

            if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                dlgSongOptions.dismiss();
            }
        }
    }

    AddFeatureListener addFeatureListener = null;
    /**
     * Second step of favoriting a featured station: the featured-station lookup returns the id in
     * the response body, which is then added as a CR favorite.
     */
    class AddFeatureListener extends IOkHttpRequestCallback {

        @Override
        public void onSuccess2(Object obj) {
            if (obj == null) {
                onError2(new Exception("error"));
                return;
            }

            OkHttpResponseItem r = (OkHttpResponseItem) obj;
            if (r == null) {
                onError2(new Exception("error"));
                return;
            }

            String id = r.body;
            if (id == null || id.length() == 0) { return; }

            if (addFavoriteListener == null) {
                addFavoriteListener = new AddFavoriteListener();
            }
            IHeartRadioRequestAction.addFavoriteStation("CR", id, addFavoriteListener);
        }

        @Override
        public void onError2(Exception e) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            WAApplication.instance.showToast(getActivity(), true,
                    SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Added_fail"));
            if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                dlgSongOptions.dismiss();
            }
        }
    }


    /**
     * Live stations are removed by their own id under LR. Featured stations are removed by the id
     * of the matching cached favorite, or after a network lookup when the cache has none. Any
     * other type sends no request.
     */
    private void unfavoriteStation(IHeartRadioStation item) {
        if (unFavoriteListener == null) {
            unFavoriteListener = new UnFavoriteListener();
        }
        if(item.type.toLowerCase().contains("live")) {
            IHeartRadioRequestAction.removeFavoriteStation("LR", item.id, unFavoriteListener);
        } else if(item.type.toLowerCase().contains("featured")) {
            String id = findFeatureId(item.id);
            if (StringUtils.isNotEmpty(id)) {
                IHeartRadioRequestAction.removeFavoriteStation("CR", id, unFavoriteListener);
            } else {
                if (deleteFeatureListener == null) {
                    deleteFeatureListener = new DeleteFeatureListener();
                }
                IHeartRadioRequestAction.getFeaturedRadioStationId(item.id, deleteFeatureListener);
            }
        }
    }

    /**
     * Finds the favorite entry that stands for a featured station and returns its id. For example,
     * station s1 and a cached favorite with stationType MOOD, featuredStationId s1 and id f9 give
     * f9. The MOOD check here is case-sensitive. A null cache or no match gives null.
     */
    private String findFeatureId(String stationId) {
        List<FavoriteItem> results = IHeartRadioRequestAction.getCachedFavorites(selectedUUID);
        if (results == null) {
            return null;
        }
        for (int i = 0; i < results.size(); i++) {
            FavoriteItem one = results.get(i);
            if (one.stationType.contains("MOOD") && one.featuredStationId.equals(stationId)) {
                return one.id;
            }

        }
        return null;
    }

    DeleteFeatureListener deleteFeatureListener = null;

    @Override
    public void optionFavorite() {
        if (hasMoreDialog()) {
            AlbumInfo albumInfo = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (albumInfo != null && albumInfo instanceof IHeartRadioAlbumInfo) {
                String str = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "iheartradio_Adding____");
                showTimedLoading(str, true, 5000);
                if (((IHeartRadioAlbumInfo) albumInfo).station != null) {
                    favoriteStation(((IHeartRadioAlbumInfo) albumInfo).station);
                } else {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            }
        }
    }

    /**
     * Live stations are added in one step, with addFavoriteListener handling the live playlist
     * response. Featured stations first resolve their id through addFeatureListener. Null stations
     * and any other type send no request.
     */
    private void favoriteStation(IHeartRadioStation item) {
        if (item != null) {
            if (item.type.toLowerCase().contains("live")) {
                if (addFavoriteListener == null) {
                    addFavoriteListener = new AddFavoriteListener();
                }
                IHeartRadioRequestAction.getLivePlaylist(item.id, addFavoriteListener);
            } else if (item.type.toLowerCase().contains("featured")) {
                if (addFeatureListener == null) {
                    addFeatureListener = new AddFeatureListener();
                }
                IHeartRadioRequestAction.getFeaturedRadioStationId(item.id, addFeatureListener);
            }
        }
    }
}
