/*
 * Shows a list of top tracks, overall or for a tag's first genre, and turns taps into play-queue
 * pushes or alarm selections. onActivityCreated picks one of two request listeners by whether a
 * tag was set, and that listener stores the returned list in tracks and hands it to the adapter.
 * Row taps read the same tracks list, and the "more" button fills album info and track options
 * before showing the options dialog. The scroll position is saved on pause and restored on resume,
 * and a fragment-hide message refreshes the adapter.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.action.rhapsody.RhapsodyRequestListener;
import com.galsaza.action.rhapsody.RhapsodySharedPreference;
import com.galsaza.adapter.rhapsody.RhapsodyTracksAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyTracksAdapterBase;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.Tag;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

public class FragRhapsodyTracks extends FragRhapsodyBase implements IInitView
{
	private List<Tracks> tracks = null;
	private Tag tag = null;
	RhapsodyTracksAdapter adapter;
	/**
	 * Converts every track in the list into an AlbumInfo under the current service name, so the
	 * options dialog gets the whole list plus the tapped position, not just one track. The numeric
	 * option ids are shown or hidden as given. Each update and check call receives the same tapped
	 * track.
	 */
	RhapsodyTracksAdapterBase.RhapsodyTrackAdapterImtemMoreClickListener moreClickListener = new RhapsodyTracksAdapterBase.RhapsodyTrackAdapterImtemMoreClickListener(){
		@Override
		public void onMoreClick(int position, List<Tracks> tracks){
			if ( tracks == null || tracks.size() == 0 ) return;
			
			// Album info
			List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
			for ( Tracks t : tracks){
				AlbumInfo info = RhapsodyAlbumInfo.fromTrack(t, getServiceName());
				infos.add(info);
			}
			setAlbumInfos(infos, position);
			
			setSongOptinoVisibilityRhapsody(2, true);

			updateTrackOptions(tracks.get(position));
			
			showTrackOptions(tracks.get(position));
			
			updateTrackQueueOptions(tracks.get(position));
			
			checkTrackStatus(tracks.get(position));
			
			updatePlaylistOption();
			
			setSongOptinoVisibilityRhapsody(9, true);
			setSongOptinoVisibilityRhapsody(10, true);
			setSongOptinoVisibilityRhapsody(13, false);
			setSongOptinoVisibilityRhapsody(14, false);
			
			showDlg(cview);
		}
	};
	
	/**
	 * Must be called before onActivityCreated; a null tag selects the overall top tracks and a
	 * non-null tag selects its first genre.
	 */
	public void setTag(Tag tag){
		this.tag = tag;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
		
	     // cview survives view re-creation, so inflating and the initView, bindSlots, initUtils
	     // sequence run only once. bindSlots relies on listView, which initView assigns first.
	     if (cview == null)
	     {
	    	 cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
	    	 initView();
	    	 bindSlots();
	    	 initUtils();
	     }				
			
		return cview;
	}

	@Override
	public void initView() {
		listView = (PTRListView) cview.findViewById(R.id.vlist);
		initPageView(cview);
		adapter = new RhapsodyTracksAdapter(this);
		// In alarm mode the adapter is told to hide the per-row "more" control.
		adapter.setHideMore(bAlarmMode);
		adapter.setMoreClickListener(moreClickListener);
		listView.setAdapter(adapter);
		listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
		listView.getRefreshableView().setDividerHeight(0);
	}
	
	TopTracksByGenreListener topTracksByGenreListener;
	/**
	 * Used for genre loads. A success resets failureCount and replaces tracks with the returned
	 * list. Both callbacks hide the loading indicator.
	 */
	class TopTracksByGenreListener implements RhapsodyRequestListener.RhapsodyListRequestListener{
		private int failureCount = 0;
		@Override
		public void onSuccess(List data) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			failureCount = 0;
			tracks = data;
			adapter.setTracks(tracks);
		}

		@Override
		public void onError(Throwable error) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			failureCount++;
			if ( failureCount >= 3 ){
			}
		}
		
	}
	
	TopTracksListener topTracksListener = null;
	/**
	 * Used for overall top-track loads and behaves the same as the genre listener: a success
	 * stores the list in tracks and pushes it to the adapter, and an error hides the loading
	 * indicator and bumps failureCount.
	 */
	class TopTracksListener implements RhapsodyRequestListener.RhapsodyListRequestListener{
		private int failureCount = 0;
		@Override
		public void onSuccess(List data) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			failureCount = 0;
			tracks = data;
			adapter.setTracks(tracks);
		}

		@Override
		public void onError(Throwable error) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			failureCount++;
			if ( failureCount >= 3 ){
			}
		}
		
	}
	
	
	@Override
	public void bindSlots() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The row is acted on in alarm mode, or when checkSubscription() returns false.
				if (bAlarmMode || !checkSubscription()) {
					if (tracks == null || tracks.size() == 0) {
						return;
					}
					
					// the list header takes position 0
					int index = position - 1;
					// For example, a tap at list position 3 gives index 2, the third track. The
					// header tap (index -1) and positions past the list are ignored.
					if (index < 0 || index >= tracks.size()) return;
					
					NapsterSourceItem si = new NapsterSourceItem();
					si.source = getServiceName();
					si.sourceKey = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName()).key;
					
					// The page size 100 and offset 0 in the URL match the request made in
					// onActivityCreated. The player can then rebuild the same list the user sees,
					// and index points into it.
					if (tag == null) {
						si.searchUrl = String.format(RhapsodyConstants.getTopTracksUrl(),
								"ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
						si.name = "rhapsody top tracks";
					} else {
						// Only the first genre of the tag is used, as in the genre request.
						si.searchUrl = String.format(RhapsodyConstants.getGenreTopTracksUrl(),
								tag.genres.get(0).id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
						si.name = tag.name + " rhapsody top tracks";
					}
					
					if (bAlarmMode) {
						sendToAlarm(si, index);
					} else {
						// One empty AlbumInfo per track is pushed. The queue gets the right length
						// for index, while the track data itself comes from searchUrl.
						List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
						for (int i = 0; i < tracks.size(); i++) {
							albums.add(new AlbumInfo());
						}
						MusicPushHelper.pushPlayQueue(si, albums, index);
						showPlaybackLoading(true);
					}

				}
			}
		});
	}
	
	private void sendToAlarm(SourceItemBase si, int index) {
		ListInfoItem listInfo = new ListInfoItem();
		listInfo.searchUrl = si.searchUrl;
		// Stores index + 1, so the third row (index 2) is saved as 3.
		listInfo.lastPlayIndex = index + 1;
		com.galsaza.model.alarm.AlarmContextItem c = new com.galsaza.model.alarm.AlarmContextItem(getServiceName(), listInfo);
		c.setKey(si.name);
		((AlarmMusicSelectActivity)getActivity()).applyAlarmContext(c);
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// When tracks already holds data from an earlier load of this instance, it is re-bound
		// without a new request. Otherwise a loading message is shown and the matching listener is
		// created on first use and reused after that. A tag with no genres triggers no request.
		if ( tag == null ){
			if ( tracks != null && tracks.size() != 0 ){
				adapter.setTracks(tracks);
			}else{
				showLoading(SkinResourcesUtils.getResourceString((WAApplication.instance), 0, "napster_Loading____"), true, 5000L);
				if ( topTracksListener == null ){
					topTracksListener = new TopTracksListener();	
				}
				RhapsodyRequestAction.getTrackPage(0, 100, topTracksListener);
			}
		}else if ( tag.genres != null && tag.genres.size() > 0 ){
			if ( tracks != null && tracks.size() != 0 ){
				adapter.setTracks(tracks);
			}else{
				showLoading(SkinResourcesUtils.getResourceString((WAApplication.instance), 0, "napster_Loading____"), true, 5000L);
				if ( topTracksByGenreListener == null ){
					topTracksByGenreListener = new TopTracksByGenreListener();
				}
				RhapsodyRequestAction.getGenreTopTracks(tag.genres.get(0).id, 0, 100, topTracksByGenreListener);
			}
		}
	}
	
	/**
	 * First visible row and its pixel offset from the list top, captured in onPause and applied in
	 * onResume.
	 */
	int savedFirstVisible = 0;
	int savedTopOffset = 0;
	
	@Override
	public void onResume() {
		super.onResume();
		listView.getRefreshableView().setSelectionFromTop(savedFirstVisible, savedTopOffset);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		savedFirstVisible = listView.getRefreshableView().getFirstVisiblePosition();
		View topView = listView.getRefreshableView().getChildAt(0);
		// getChildAt(0) is null when no rows are laid out, and the offset then falls back to 0.
		savedTopOffset = topView == null ? 0 : topView.getTop();
	}
	
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			
			MessageMenuObject obj = (MessageMenuObject) data;
			// The refresh is posted through handler rather than run inline, so the adapter is
			// notified from the handler's thread after the current work finishes.
			if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				handler.post(new Runnable(){

					@Override
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

}
