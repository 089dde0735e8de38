/*
 * Shows an artist's tracks in a list, starts playback or alarm selection from a tapped row, and
 * opens a per-track options dialog from each row's more button. setArtist and setTracks must be
 * called before the view is created. initView attaches an adapter over the tracks and hands it
 * moreClickListener. bindSlots turns a row tap into a NapsterSourceItem, which goes to the play
 * queue or, in alarm mode, to the alarm activity. onPause and onResume save and restore the scroll
 * position, and update refreshes the adapter when a fragment-hide menu message arrives.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.action.rhapsody.RhapsodySharedPreference;
import com.galsaza.adapter.rhapsody.RhapsodyTracksAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyTracksAdapterBase;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

public class FragRhapsodyArtist_Tracks extends FragRhapsodyBase {
    private List<Tracks> tracks = null;
    private RhapsodyTracksAdapter tracksAdapter = null;
    private Artist artist;
    /**
     * Built in the constructor and handed to the adapter in initView; it receives the tapped row's
     * index and the adapter's track list.
     */
    RhapsodyTracksAdapterBase.RhapsodyTrackAdapterImtemMoreClickListener moreClickListener;
    int firstVisiblePosition;
    int firstVisibleTop;

    public FragRhapsodyArtist_Tracks() {
        super();
        this.moreClickListener = new RhapsodyTracksAdapterBase.RhapsodyTrackAdapterImtemMoreClickListener() {
            @Override
            public void onMoreClick(int index, List<Tracks> items) {
                // A null or empty list does nothing, so the items.get(index) calls below only run
                // when there are items.
                if(items != null && items.size() != 0) {
                    ArrayList albumInfos = new ArrayList<RhapsodyAlbumInfo>();
                    Iterator trackIterator = items.iterator();
                    // Builds one RhapsodyAlbumInfo per track in list order, so index picks the
                    // same track in albumInfos as in items.
                    while(trackIterator.hasNext()) {
                        Tracks track = (Tracks)trackIterator.next();
                        RhapsodyAlbumInfo albumInfo = (RhapsodyAlbumInfo) RhapsodyAlbumInfo.fromTrack(track, FragRhapsodyArtist_Tracks.this.getServiceName());
                        albumInfos.add(albumInfo);
                    }

                    // The album infos and the selected index are stored first, because the option
                    // updates that follow all work from the selected track.
                    FragRhapsodyArtist_Tracks.this.setAlbumInfos(((List)albumInfos), index);
                    FragRhapsodyArtist_Tracks.this.setSongOptinoVisibilityRhapsody(2, true);
                    FragRhapsodyArtist_Tracks.this.updateTrackOptions(items.get(index));
                    FragRhapsodyArtist_Tracks.this.updateTrackQueueOptions(items.get(index));
                    FragRhapsodyArtist_Tracks.this.checkTrackStatus(items.get(index));
                    FragRhapsodyArtist_Tracks.this.updatePlaylistOption();
                    // Options 9 and 10 are switched on and 13 and 14 off after showTrackOptions,
                    // so these settings take effect on top of the refreshed state.
                    FragRhapsodyArtist_Tracks.this.showTrackOptions(items.get(index));
                    FragRhapsodyArtist_Tracks.this.setSongOptinoVisibilityRhapsody(9, true);
                    FragRhapsodyArtist_Tracks.this.setSongOptinoVisibilityRhapsody(10, true);
                    FragRhapsodyArtist_Tracks.this.setSongOptinoVisibilityRhapsody(13, false);
                    FragRhapsodyArtist_Tracks.this.setSongOptinoVisibilityRhapsody(14, false);
                    // The dialog is shown last, after every visibility change, and is anchored to
                    // this fragment's root view.
                    FragRhapsodyArtist_Tracks.this.showDlg(FragRhapsodyArtist_Tracks.this.cview);
                }

            }
        };
        this.firstVisiblePosition = 0;
        this.firstVisibleTop = 0;
    }

    public void setArtist(Artist artist) {
        this.artist = artist;
    }

    public void setTracks(List<Tracks> tracks) {
        this.tracks = tracks;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(this.cview == null) {
            this.cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            this.initView();
            this.bindSlots();
            this.initUtils();
        }

        return this.cview;
    }

    public void initView() {
        this.listView = ((PTRListView)this.cview.findViewById(R.id.vlist));
        this.listView.getRefreshableView().setDivider(new ColorDrawable(this.resources.getColor(R.color.percent_40_white)));
        // Rows are separated by a 2-pixel line in the percent_40_white color, unlike the flush
        // rows of the similar-artist list.
        this.listView.getRefreshableView().setDividerHeight(2);
        this.initPageView(this.cview);
        if(this.tracks != null && this.tracks.size() > 0) {
            this.tracksAdapter = new RhapsodyTracksAdapter(this);
            // In alarm mode the adapter is told to hide the more button, so the options dialog is
            // not offered while choosing alarm music.
            this.tracksAdapter.setHideMore(this.bAlarmMode);
            this.tracksAdapter.setTracks(this.tracks);
            this.tracksAdapter.setMoreClickListener(this.moreClickListener);
            this.listView.setAdapter(this.tracksAdapter);
        }
    }

    public void bindSlots() {
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap is handled only when an artist is set and checkSubscription returns false;
                // in every other case the tap is ignored.
                if(FragRhapsodyArtist_Tracks.this.artist != null && !FragRhapsodyArtist_Tracks.this.checkSubscription()) {
                    // position 0 is the list header
                    int index = position - 1;
                    // Taps on the header (position 0) or past the last track are dropped. Example:
                    // position 3 gives index 2, the third track.
                    if(index >= 0 && index < FragRhapsodyArtist_Tracks.this.tracks.size()) {
                        LogsUtil.logVerbose("RHAPSODY", "pos: "+position);
                        NapsterSourceItem sourceItem = new NapsterSourceItem();
                        sourceItem.name = FragRhapsodyArtist_Tracks.this.artist.name;
                        sourceItem.source = FragRhapsodyArtist_Tracks.this.getServiceName();
                        // sourceKey is the userId stored in shared preferences for the selected
                        // device and this service.
                        sourceItem.sourceKey = RhapsodySharedPreference.getInstance().loadUserInfo(FragRhapsodyArtist_Tracks.this.selectedUUID, FragRhapsodyArtist_Tracks.this.getServiceName()).userId;
                        // The search URL is the artist top-tracks template, filled with the artist
                        // id and three further fixed arguments.
                        sourceItem.searchUrl = String.format(RhapsodyConstants.getArtistTopTracksUrl(), new Object[]{FragRhapsodyArtist_Tracks.this.artist.id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", Integer.valueOf(100), Integer.valueOf(0)});
                        if(FragRhapsodyArtist_Tracks.this.bAlarmMode) {
                            FragRhapsodyArtist_Tracks.this.sendToAlarm(((SourceItemBase)sourceItem), index);
                        } else {
                            // The queue gets one empty AlbumInfo per track, so its length matches
                            // the track count and index falls inside it.
                            List<AlbumInfo> tmp = new ArrayList<AlbumInfo>();
                            for(int i = 0; i < FragRhapsodyArtist_Tracks.this.tracks.size(); i++) {
                                tmp.add(new AlbumInfo());
                            }
                            MusicPushHelper.pushPlayQueue(((SourceItemBase)sourceItem), tmp, index);
                            FragRhapsodyArtist_Tracks.this.showPlaybackLoading(true);
                        }
                    }
                }

            }
        });
    }

    private void sendToAlarm(SourceItemBase sourceItem, int index) {
        ListInfoItem listInfoItem = new ListInfoItem();
        listInfoItem.searchUrl = sourceItem.searchUrl;
        // lastPlayIndex is one more than the zero-based index: tapping the third track (index 2)
        // stores 3.
        listInfoItem.lastPlayIndex = (index + 1);
        AlarmContextItem alarmContext = new AlarmContextItem(this.getServiceName(), listInfoItem);
        // The alarm context is keyed by the artist name carried in sourceItem.name.
        alarmContext.setKey(sourceItem.name);
        ((AlarmMusicSelectActivity)this.getActivity()).applyAlarmContext(alarmContext);
    }

    public void initUtils() {
    }

    public void onResume() {
        super.onResume();
        // Restores the scroll saved in onPause; it is 0,0 before the first pause.
        this.listView.getRefreshableView().setSelectionFromTop(this.firstVisiblePosition, this.firstVisibleTop);
    }

    public void onPause() {
        super.onPause();
        this.firstVisiblePosition = this.listView.getRefreshableView().getFirstVisiblePosition();
        View view = this.listView.getRefreshableView().getChildAt(0);
        // Falls back to 0 when no row is on screen; otherwise it is the first row's top edge,
        // which is negative once the row is partly scrolled off.
        this.firstVisibleTop = view == null?0:view.getTop();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if(data instanceof MessageMenuObject) {
            if(((MessageMenuObject)data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // notifyDataSetChanged is posted through handler rather than called here, so it
                // runs on the handler's thread instead of the notifier's. The null check is needed
                // because the adapter exists only if tracks were non-empty in initView.
                this.handler.post(new Runnable() {
                    public void run() {
                        if(FragRhapsodyArtist_Tracks.this.tracksAdapter != null) {
                            FragRhapsodyArtist_Tracks.this.tracksAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }
}
