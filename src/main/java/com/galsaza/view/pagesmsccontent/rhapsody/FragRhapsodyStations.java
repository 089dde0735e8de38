/*
 * Shows the stations for a tag's genre and lets the user play one or pick it as an alarm source.
 * The caller sets stations and tag before the fragment is shown, and onCreateView builds and wires
 * the view only once. onActivityCreated shows the handed-in stations. If that list is null or
 * empty, it shows an empty message and asks the service for the first genre's stations through
 * ProgrammedStationListener, which replaces the stations field on success. Tapping a row builds a
 * NapsterSourceItem from the station and either hands it to the alarm picker activity or pushes it
 * to the play queue. A row's more button opens the station options dialog.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.action.rhapsody.RhapsodyRequestListener;
import com.galsaza.action.rhapsody.RhapsodySharedPreference;
import com.galsaza.adapter.rhapsody.RhapsodyStationAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.Station;
import com.galsaza.model.rhapsody.Tag;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

public class FragRhapsodyStations extends FragRhapsodyBase implements IInitView {
    View header;

    private Button backButton;
    private TextView titleView;
    private Button moreButton;

    private RhapsodyStationAdapter stationAdapter;

    /**
     * Null until setStations or a successful genre request; row clicks index into it, and
     * ProgrammedStationListener.onSuccess replaces it wholesale.
     */
    private List<Station> stations = null;
    public void setStations(List<Station> dataGot) {
        stations = dataGot;
    }

    /**
     * Supplies the name shown in the title and the first genre id used when no prepared stations
     * were passed in.
     */
    private Tag tag = null;
    public void setTag(Tag dataGot) {
        tag = dataGot;
    }

    /**
     * Converts every station in the adapter's list to an AlbumInfo so the options dialog gets the
     * whole list plus the tapped position, then prepares and shows options for that one station; a
     * null or empty list does nothing.
     */
    RhapsodyStationAdapter.RhapsodyStationAdapterImtemMoreClickListener moreClickListener = new RhapsodyStationAdapter.RhapsodyStationAdapterImtemMoreClickListener() {
        @Override
        public void onMoreClick(int position, List<Station> list) {
            if (list == null || list.size() == 0) return;

            List<AlbumInfo> albums = new ArrayList();
            for(Station p : list)
                albums.add(RhapsodyAlbumInfo.fromStation(p));
            setAlbumInfos(albums,position);

            updateStationOptions(list.get(position));
            showStationOptions(list.get(position));
            showDlg(cview);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview survives when the fragment comes back from the back stack, so inflation and
        // listener wiring run only the first time.
        if ( cview == null ){
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView()
    {
        header = cview.findViewById(R.id.vheader);
        header.setVisibility(View.VISIBLE);
        backButton = (Button)cview.findViewById(R.id.vback);
        titleView = (TextView)cview.findViewById(R.id.vtitle);
        moreButton = (Button)cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        listView = (PTRListView)cview.findViewById(R.id.vlist);

        stationAdapter = new RhapsodyStationAdapter(this);
        // bAlarmMode is passed as the adapter's hide-more flag, so in alarm mode the per-row
        // options path is governed by the same flag that routes taps to pickAlarmStation.
        stationAdapter.setHideMore(bAlarmMode);
        stationAdapter.setMoreClickListener(moreClickListener);

        listView.setAdapter(stationAdapter);
        listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
        listView.getRefreshableView().setDividerHeight(2);

        // Title is the tag name, a space, then the upper-cased localized stations word, e.g. tag
        // "Jazz" gives "Jazz " followed by that word; without a tag the title is left as inflated.
        if ( tag != null )
        {
            String type = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Stations").toUpperCase();
            String value = tag.name + " " + type;
            titleView.setText(value);
        }
    }

    private View.OnClickListener toolbarClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View arg0) {
            if ( arg0 == backButton ) {
                FragTabUtils.popBackStack2(getActivity());
            } else if ( arg0 == moreButton ) {
                FragRhapsodySearch frag = new FragRhapsodySearch();
                replaceFragment(getActivity(),R.id.vfrag,frag,true);
            }
        }
    };


    @Override
    public void bindSlots()
    {
        super.bindSlots();
        backButton.setOnClickListener(toolbarClickListener);
        moreButton.setOnClickListener(toolbarClickListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // When checkSubscription returns true the tap stops here and nothing is played or
                // picked.
                if ( checkSubscription() ) {
                    return;
                }

                // List positions are one ahead of station indices, so position 1 maps to station
                // 0; position 0 and positions past the end are ignored.
                int index = position - 1;
                if ( index >=0 && index < stations.size() )
                {
                    // play station
                    Station station = stations.get(index);
                    NapsterSourceItem item = new NapsterSourceItem();
                    item.name = station.name + " Station";
                    item.source = getServiceName();
                    // Source key is the user id stored for the currently selected device and this
                    // service.
                    item.sourceKey = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName()).userId;
                    // The station id is substituted into the station-tracks URL template, giving
                    // the URL the player uses to fetch this station's tracks.
                    item.searchUrl = String.format(RhapsodyConstants.getStationTracksUrl(), station.id);
                    item.loaded = false;

                    if (bAlarmMode) {
                        pickAlarmStation(item);
                    } else {
                        // Pushes the station source with a one-element album list and start index
                        // 0, then shows the playback loading indicator.
                        MusicPushHelper.pushPlayQueue(item, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0, new Object[0]);
                        showPlaybackLoading(true);
                    }
                }
            }
        });

    }

    /**
     * Only the search URL carries into the ListInfoItem, and the display name becomes the alarm
     * context key; the cast requires this fragment to be hosted by AlarmMusicSelectActivity when
     * in alarm mode.
     */
    private void pickAlarmStation(SourceItemBase itemBase) {
        ListInfoItem listInfoItem = new ListInfoItem();
        listInfoItem.searchUrl = itemBase.searchUrl;

        AlarmContextItem alarmContextItem = new AlarmContextItem(getServiceName(),listInfoItem);
        alarmContextItem.setKey(itemBase.name);
        ((AlarmMusicSelectActivity)getActivity()).applyAlarmContext(alarmContextItem);
    }


    @Override
    public void initUtils()
    {
        super.initUtils();
        applyPullToRefreshMode();
    }

    private void applyPullToRefreshMode()
    {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Prepared stations skip the network entirely. Otherwise the empty message stays up until
        // ProgrammedStationListener reports.
        if ( stations != null && stations.size() != 0 )
        {
            setEmptyLayout(cview, false, null);
            stationAdapter.setStations(stations);
        }
        else
        {
            // nothing in prepared stations for this genre
            // so load programmed genres and access programmed stations
            String s = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_No_stations_are_available_for_this_genre_");
            setEmptyLayout(cview, true, s);
            // No request is made without a tag that has at least one genre, so the empty message
            // then stays.
            if ( tag != null && tag.genres != null && tag.genres.size() > 0 ) {
                // The listener is created once and reused, so its errorCount carries across
                // retries.
                if (programmedListener == null) {
                    programmedListener = new ProgrammedStationListener();
                }
                RhapsodyRequestAction.getGenreStations(tag.genres.get(0).id, programmedListener);
            }
        }
    }

	@Override
	public void update(Observable observable, Object data) 
	{
		super.update(observable, data);
        // A fragment-hide menu message triggers a redraw of the station rows, posted to the
        // handler rather than run inline.
        if ( data instanceof MessageMenuObject ) {
            MessageMenuObject mmo = (MessageMenuObject)data;
            if ( mmo.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE ) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        stationAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
	}

    ProgrammedStationListener programmedListener = null;
    /**
     * Receives genre station results, updates the empty layout and adapter, and re-issues the same
     * request on failure.
     */
    class ProgrammedStationListener implements RhapsodyRequestListener.RhapsodyListRequestListener<Station> {

        private int errorCount;

        @Override
        public void onSuccess(List<Station> dataGot) {
            // A success clears the failure count. A null or empty result still replaces the
            // stations field and the adapter data, and it shows the empty message.
            errorCount = 0;
            if ( dataGot == null || dataGot.size() == 0 )
            {
                String s = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_No_stations_are_available_for_this_genre_");
                setEmptyLayout(cview, true, s);
            }
            else
                setEmptyLayout(cview, false, null);

            stations = dataGot;
            stationAdapter.setStations(stations);
        }

        @Override
        public void onError(Throwable error) {
            // The first and second consecutive failures each re-request the first genre's
            // stations; the third failure stops, so one run of failures makes at most three
            // requests.
            errorCount += 1;
            if ( errorCount < 3 ) {
                if ( programmedListener == null ) {
                    programmedListener = new ProgrammedStationListener();
                }
                RhapsodyRequestAction.getGenreStations(tag.genres.get(0).id, programmedListener);
            }
        }
    }
}
