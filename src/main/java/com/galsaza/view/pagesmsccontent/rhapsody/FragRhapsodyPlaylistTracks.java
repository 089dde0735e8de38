/*
 * Shows the tracks of one playlist from a music service, with a header holding artwork and option,
 * preset and play buttons, and handles playing, removing tracks, saving a copy and deleting the
 * playlist. The caller sets the playlist, and optionally tracks, the editable flag and the owning
 * playlists fragment, before the view is created, because initView reads playlist.name. After the
 * enter animation, onFragAnimationEnd either shows the given tracks or requests them, and every
 * result goes through showTracks, which switches between header and empty layout and refreshes the
 * play button via isPlayingTracks. Track removal rewrites the playlist on the server with the
 * remaining tracks and then refetches it. In alarm mode, selections go to the hosting alarm
 * activity instead of the device play queue.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.action.rhapsody.RhapsodyRequestListener;
import com.galsaza.action.rhapsody.RhapsodySharedPreference;
import com.galsaza.adapter.rhapsody.RhapsodyTracksAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyTracksAdapterBase;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.Playlists;
import com.galsaza.model.rhapsody.RhapsodyAlbumInfo;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;
import com.galsaza.view.pagesmsccontent.rhapsody.utils.RhapsodyDlgUtils;

import config.GlobalConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

public class FragRhapsodyPlaylistTracks extends FragRhapsodyBase
{

	View header;
	private LayoutInflater inflater = null;
	private Button   backButton = null, moreButton = null;
	private TextView  titleView = null;
	private Playlists playlist = null;
	private View headerLayout = null;
	private Button optionButton = null, presetButton = null;
	private Button playButton = null;
	private ImageView headerImage = null;
	private RhapsodyTracksAdapter tracksAdapter = null;
	/**
	 * List shown and edited by this page; replaced by each non-empty showTracks call and by a
	 * successful removal, and null until set or loaded.
	 */
	private List<Tracks> tracks = null;
	/**
	 * Gates track removal and playlist deletion, and picks which of the two playlist-menu slots
	 * showOptions displays.
	 */
	private boolean editable = false;
	/**
	 * Told which playlist was deleted so it can update its own list before this page is popped.
	 */
	private FragRhapsodyMyPlaylists myPlaylists = null;
	
	public FragRhapsodyPlaylistTracks()
	{
		
	}
	
	/**
	 * Must be called before onCreateView, since initView dereferences playlist.name without a null
	 * check.
	 */
	public void setPlaylist(Playlists item)
	{
		playlist = item;
	}

	/**
	 * When this list is non-empty, onFragAnimationEnd shows it directly and sends no request.
	 */
	public void setTracks(List<Tracks> t)
	{
		this.tracks = t;
	}
	
	public void setEditable(boolean b)
	{
		this.editable = b;
	}
	
	public void setMyPlaylists(FragRhapsodyMyPlaylists frag)
	{
		this.myPlaylists = frag;
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// cview survives re-creation, so views, listeners and adapter are built once and a page
    	// returned to from the back stack keeps its state.
    	if(cview == null)
    	{
    		cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
    		// initHeader inflates its header layout with this inflater, so it must be set before
    		// initView runs.
    		this.inflater = LayoutInflater.from(getActivity());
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
    	titleView  = (TextView)cview.findViewById(R.id.vtitle);
    	titleView.setEllipsize(TextUtils.TruncateAt.END);
    	titleView.setText(playlist.name.toUpperCase());
    	moreButton = (Button)cview.findViewById(R.id.vmore);
    	moreButton.setVisibility(View.VISIBLE);
    	listView = (PTRListView)cview.findViewById(R.id.vlist);
    	initPageView(cview);
    	listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.vlist_sperator_gray)));
    	// With zero height the gray divider drawable is set but takes no space.
    	listView.getRefreshableView().setDividerHeight(0);
    	initHeader();
    }
    
    private void initHeader()
    {
    	// The header is added as a list header view, which is why onItemClick subtracts the header
    	// count from the clicked position.
    	headerLayout = inflater.inflate(R.layout.rhapsody_header_layout, null);
    	headerLayout.setLayoutParams(new AbsListView.LayoutParams(WAApplication.instance.scanCount,
    			resources.getDimensionPixelOffset(R.dimen.width_150)));
    	headerImage = (ImageView)headerLayout.findViewById(R.id.vcontent_header_img);
    	optionButton = (Button)headerLayout.findViewById(R.id.voption);
    	optionButton.setVisibility(bAlarmMode ? View.INVISIBLE : View.VISIBLE );
    	presetButton = (Button)headerLayout.findViewById(R.id.vpreset);
    	playButton = (Button)headerLayout.findViewById(R.id.vplay);
    	// With the preset button gone, the play button is pinned to the right edge with a margin
    	// so it takes the freed space.
    	if(GlobalConstant.rhapsodyPresetHidden || bAlarmMode)
    	{
    		presetButton.setVisibility(View.GONE);
    		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
    		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		params.rightMargin = resources.getDimensionPixelSize(R.dimen.width_40);
    		playButton.setLayoutParams(params);
    	}
    	listView.getRefreshableView().addHeaderView(headerLayout);
    	// Stays hidden until showTracks receives a non-empty list.
    	headerLayout.setVisibility(View.GONE);
    	tracksAdapter = new RhapsodyTracksAdapter(this);
    	// In alarm mode each row hides its more button, so the track menu cannot open there.
    	tracksAdapter.setHideMore(bAlarmMode);
    	tracksAdapter.setMoreClickListener(moreClickListener);
    	listView.setAdapter(tracksAdapter);
    	loadHeaderImage();
    }
	
    /**
     * Builds one AlbumInfo per track so the dialog holds the whole list plus the chosen position;
     * option slot 3 is shown only when editable, the same flag optionRemoveFromPlaylistRhapsody
     * requires.
     */
    RhapsodyTracksAdapterBase.RhapsodyTrackAdapterImtemMoreClickListener moreClickListener = new RhapsodyTracksAdapterBase.RhapsodyTrackAdapterImtemMoreClickListener()
    {
		@Override
		public void onMoreClick(int position, List<Tracks> t)
		{
			// This guard also protects the t.get(position) calls below.
			if(t == null || t.size() == 0)
				return;
			
			List<AlbumInfo> list = new ArrayList<AlbumInfo>();
			for(Tracks item : t)
			{
				list.add(RhapsodyAlbumInfo.fromTrack(item, getServiceName()));
			}
			setAlbumInfos(list, position);
			setSongOptinoVisibilityRhapsody(0, false);
			setSongOptinoVisibilityRhapsody(1, false);
			setSongOptinoVisibilityRhapsody(2, true);
			setSongOptinoVisibilityRhapsody(3, editable);
			
			// These base-class calls adjust option visibility for the chosen track before showDlg
			// displays the menu.
			updateTrackOptions(t.get(position));
			showTrackOptions(t.get(position));
			updateTrackQueueOptions(t.get(position));
			checkTrackStatus(t.get(position));
			updatePlaylistOption();
			
			setSongOptinoVisibilityRhapsody(9, true);
			setSongOptinoVisibilityRhapsody(10, true);
			showDlg(cview);
		}
    };
    
    @Override
    public void optionRemoveFromPlaylistRhapsody()
    {
    	// Builds the remaining list by skipping the entry at the dialog's selectedIndex; for
    	// tracks A, B, C and index 1, t becomes [A, C] and B is the removed track. The local list
    	// is not changed here, only when the request succeeds.
    	if(!hasMoreDialog() || !editable || tracks == null || tracks.size() == 0)
    		return;
    	int index = dlgSongOptions.selectedIndex;
    	List<Tracks> t = new ArrayList<Tracks>();
    	Tracks removedtrack = null;
    	for(int i = 0; i < tracks.size(); ++i)
    	{
    		if(index == i)
    			removedtrack = tracks.get(i);
    		else
    			t.add(tracks.get(i));
    	}
    	
    	// the last track is removed with a different request than a rewrite of the remaining list
    	if(t.size() == 0)
    	{
    		RhapsodyRequestAction.wipePlaylist(selectedUUID, playlist.id, new RemoveFromPlaylistListener(t,removedtrack));
    	}else
    	{
    		RhapsodyRequestAction.addTrackToPlaylist(selectedUUID, t, playlist.id, new RemoveFromPlaylistListener(t,removedtrack));
    	}
    	
    	// The dialog closes as soon as the request is sent, without waiting for the reply.
    	if(dlgSongOptions != null && dlgSongOptions.isShowing())
    		dlgSongOptions.dismiss();
    }
	
    /**
     * Carries the remaining list and the removed track so the success callback can update the page
     * and build its message without reading the dialog again.
     */
    class RemoveFromPlaylistListener extends IOkHttpRequestCallback
    {

    	private List<Tracks> tracks = null;
    	private Tracks removedtrack = null;
    			
    	public RemoveFromPlaylistListener(List<Tracks> t, Tracks removedTrack)
    	{
    		tracks = t;
    		removedtrack = removedTrack;
    	}
    	
		@Override
		public void onSuccess2(Object paramObject) {
			// Shows the remaining list at once, then refetches from the server so the page ends up
			// matching the server's copy.
			FragRhapsodyPlaylistTracks.this.tracks = tracks;
			showTracks(tracks);
			
			if(playlistTracksListener == null)
  				playlistTracksListener = new PlaylistTracksListener();
    		RhapsodyRequestAction.getPlaylistTracks(playlist.id, playlistTracksListener, false);
    		
    		String template = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_remove_from");
    		// This local playlist string shadows the field; only the label text is used below.
    		String playlist = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Playlists");
    		// The message joins the track title, the template text and the upper-cased playlists
    		// label, separated by single spaces.
    		String msg = removedtrack.title + " " + template + " " + playlist.toUpperCase();
    		WAApplication.instance.showToast(getActivity(), true, msg);
		 
		}

		@Override
		public void onError2(Exception arg0) {
			
		}
    	
    }
    
    /**
     * Image address with one %s for the playlist id; used for the header artwork and as the preset
     * source.
     */
    private final static String FORMAT_EN = RhapsodyConstants.IMAGES + "/v2/playlists/%s/albums/images/500x500.jpeg?montage=1x1";
    /**
     * Passed as the second argument whenever the playlist tracks URL is formatted.
     */
    private final static String POST_FIX = "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi";

    @Override
    public void bindSlots()
    {
    	backButton.setOnClickListener(clickListener);
    	moreButton.setOnClickListener(clickListener);
    	optionButton.setOnClickListener(clickListener);
        presetButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				if(checkSubscription())
				{
					return;
				}
				// With one header view, a click at list position 1 gives pos 0, the first track,
				// and a click on the header gives -1, which the bounds check rejects.
				int pos = position - listView.getRefreshableView().getHeaderViewsCount();
				if(pos < 0 || pos >= tracks.size())
					return;
				
				LogsUtil.logUi("RHAPSODY", "pos: " + pos);
				if(playlist == null)
					return;
				NapsterSourceItem sourceItem = new NapsterSourceItem();
				sourceItem.name = playlist.name;
				sourceItem.source = getServiceName();
				sourceItem.sourceKey = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName()).key;
			    // The queue is described by this search URL built from the playlist id, not by the
			    // track list itself.
			    sourceItem.searchUrl = String.format(RhapsodyConstants.getPlaylistTracksUrl(), playlist.id,POST_FIX);
			    
			    if(bAlarmMode)
			    {
			    	pushAlarmItem(sourceItem, pos);
			    }else
			    {
			    	// Only the count matters: one empty AlbumInfo per track so that pos selects
			    	// the clicked track's place in a queue of the same length.
			    	List<AlbumInfo> albumInfos = new ArrayList<AlbumInfo>();
				    for(int i = 0; i < tracks.size(); ++i)
				    {
				    	AlbumInfo item = new AlbumInfo();
				    	albumInfos.add(item);
				    }
				    
				    MusicPushHelper.pushPlayQueue(sourceItem, albumInfos, pos);
			    	showPlaybackLoading(true);
			    }
			}
		});
        
    }

    @Override
    public void initUtils()
    {
    }
    
    /**
     * Packs the playlist into a PresetModeItem and hands it to PubPresetFuc; deviceId holds the
     * key from the stored user info for the selected device and service.
     */
    private void addPlaylistToPreset()
    {
    	if(playlist == null)
    		return;
    	PresetModeItem item = new PresetModeItem();
	    item.activity = getActivity();
	    item.view = cview;
	    item.createdAt = 0;
	    item.imageUrl = String.format(RhapsodyConstants.getPlaylistTracksUrl(), playlist.id,POST_FIX);
	    item.name = playlist.name;
	    item.position = 0;
	    item.type = 0;
	    item.source = String.format(FORMAT_EN, playlist.id);
	    item.albums = null;
	    item.songId = playlist.name;
	    item.stationId = getServiceName();
	    item.subtitle = null;
	    item.extra = null;
	    item.enabled = false;
	    item.deviceId = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName()).key;
	    PubPresetFuc presethandler = new PubPresetFuc();
	    presethandler.doPresetRadios(item);
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
		@Override
		public void onClick(View v)
		{
			// Dispatches on view identity, so each button must be the same instance bindSlots
			// registered.
			if(v == backButton)
			{
				FragTabUtils.popBackStack2(getActivity());
			}else if(v == moreButton)
			{
				// The more button opens the search page on top of this one with a back-stack
				// entry.
				FragRhapsodySearch frag = new FragRhapsodySearch();
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}else if(v == optionButton)
			{
				showOptions();
			}else if(v == playButton)
			{
				togglePlayback();
			}else if(v == presetButton)
			{
				addPlaylistToPreset();
			}
		}
    };
    
    /**
     * Takes one of three paths: in alarm mode the playlist goes to the alarm from index 0; when
     * the device is already playing one of these tracks, play and pause are toggled; otherwise the
     * whole playlist is pushed as a new queue starting at its first track.
     */
    private void togglePlayback()
    {
    	if(bAlarmMode)
    	{
    		if(playlist == null)
    			return;
    		SourceItemBase sourceItem = new SourceItemBase();
		    sourceItem.name = playlist.name;
		    sourceItem.source = getServiceName();
		    sourceItem.searchUrl = String.format(RhapsodyConstants.getPlaylistTracksUrl(), playlist.id, POST_FIX);
		    
		    pushAlarmItem(sourceItem, 0);
			return;
    	}
    	
    	DeviceItem deviceItem = WAApplication.instance.currentDevice;
    	if(deviceItem == null)
    		return;
    	
    	DeviceInfoExt info = deviceItem.deviceInfoExt;
    	if(isPlayingTracks(tracks))
    	{
    		String status = info.getPlayStatus();
    		// STOPPED and PAUSED_PLAYBACK lead to play and become PLAYING, PLAYING leads to pause
    		// and becomes PAUSED_PLAYBACK; any other status is written back unchanged. Storing the
    		// new status locally lets the button change without waiting for the device to report.
    		if(status.equals("STOPPED"))
    		{
    			WAApplication.instance.getDlnaServiceProvider().play();
    			status = "PLAYING";
    		}else if(status.equals("PLAYING"))
    		{
    			WAApplication.instance.getDlnaServiceProvider().pause();
    			status = "PAUSED_PLAYBACK";
    		}else if(status.equals("PAUSED_PLAYBACK"))
    		{
    			WAApplication.instance.getDlnaServiceProvider().play();
    			status = "PLAYING";
    		}
    		info.setPlayStatus(status);
    		updatePlayButton(status);
    	}else
    	{
    		if(checkSubscription())
    			return;
    		
    		if(playlist == null)
    			return;
    		
    		NapsterSourceItem sourceItem = new NapsterSourceItem();
		    sourceItem.name = playlist.name;
		    sourceItem.source = getServiceName();
		    sourceItem.sourceKey = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName()).key;
		    sourceItem.searchUrl = String.format(RhapsodyConstants.getPlaylistTracksUrl(), playlist.id, POST_FIX);
		    
		    // A single empty AlbumInfo at index 0 starts playback from the first track of the list
		    // the search URL describes.
		    MusicPushHelper.pushPlayQueue(sourceItem, Arrays.asList(new AlbumInfo()), 0);
		    
		    showPlaybackLoading(true);
    	}
    }
    
    /**
     * Stores the position one-based, so pos 0 becomes lastPlayIndex 1. Callers reach this only in
     * alarm mode, where the hosting activity is cast to AlarmMusicSelectActivity.
     */
    private void pushAlarmItem(SourceItemBase sourceItem, int pos)
    {
    	ListInfoItem item = new ListInfoItem();
	    item.searchUrl = sourceItem.searchUrl;
	    item.lastPlayIndex = pos + 1;
	    
	    AlarmContextItem contextItem = new AlarmContextItem(getServiceName(), item);
		contextItem.setKey(sourceItem.name);
		AlarmMusicSelectActivity parent = (AlarmMusicSelectActivity)getActivity();
		
		parent.applyAlarmContext(contextItem);
    }
    
    /**
     * Returns true only when the device's source name contains this service's name and some track
     * id is reported playing by isDevicePlaying; that case also sets the button from the device's
     * status. A matching source with a null or empty list sets the stopped look, and any other
     * source leaves the button unchanged.
     */
    private boolean isPlayingTracks(List<Tracks> tracks)
    {
    	DeviceItem deviceItem = WAApplication.instance.currentDevice;
    	if(deviceItem == null)
    		return false;
    	DeviceInfoExt info = deviceItem.deviceInfoExt;
    	
    	if(info.getSourceName().contains(getServiceName()))
    	{
    		if(tracks != null && tracks.size() != 0)
    		{
    			for(int i = 0; i < tracks.size(); ++i)
        		{
        			String id = tracks.get(i).trackId;
        			if(isDevicePlaying(id))
        			{
        				String status = info.getPlayStatus();
        				updatePlayButton(status);
        				return true;
        			}
        		}
    		}else
    			updatePlayButton("STOPPED");
    	}
    	
    	return false;
    }
    
    private void updatePlayButton(String status)
    {
    	if(!bAlarmMode)
    	{
    		// STOPPED and PAUSED_PLAYBACK both use the pause drawable and PLAYING uses the play
    		// drawable; other statuses leave the button as it is.
    		if(status.equals("STOPPED"))
        	{
        		playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        	}else if(status.equals("PLAYING"))
        	{
        		playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
        	}else if(status.equals("PAUSED_PLAYBACK"))
        	{
        		playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        	}
    	}
    }
    
    /**
     * Playlist-level menu built from one AlbumInfo made from the playlist; slot 1 appears only
     * when editable and slot 0 only when not, and slots 2 to 14 are hidden.
     */
    private void showOptions()
    {
    	List<AlbumInfo> t = new ArrayList<AlbumInfo>();
    	t.add(RhapsodyAlbumInfo.fromPlaylists(playlist));
    	setAlbumInfos(t, 0);
    	setSongOptinoVisibilityRhapsody(1, editable);
		setSongOptinoVisibilityRhapsody(0, !editable);
		setSongOptinoVisibilityRhapsody(false, 2, 3, 4, 5,6, 7,8, 9, 10, 11, 12,13,14);
		showDlg(cview);
    }
    
    @Override
    public void optionDeletePlaylistRhapsody()
    {
    	if(!hasMoreDialog() || !editable || playlist == null)
    		return;
    	
    	// Deletion happens only after the user confirms in the two-button dialog.
    	confirmDeletePlaylist(playlist);
    }
    
    private void confirmDeletePlaylist(final Playlists item)
    {
    	RhapsodyDlgUtils.showTwoButtonMessageDialog(getActivity(),
    			SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Delete_Playlist"),
    			SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Are_you_sure_you_want_to_delete_this_playlist_"),
    			SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Cancel"),
    			SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Delete"),
    			new MessageDialog.MessageDlgClickListener()
    	{
			@Override
			public void onCancel()
			{
				RhapsodyDlgUtils.dismissDialog();
			}

			@Override
			public void onOption()
			{
				RhapsodyDlgUtils.dismissDialog();
				// The listener is created once and reused for later deletions.
				if(removePlaylistListener == null)
					removePlaylistListener = new RemovePlaylistFromLibraryListener();
				RhapsodyRequestAction.deletePlaylist(selectedUUID, item.id, removePlaylistListener);
			}
    	});
    }
    
    @Override
    public void optionSavePlaylistRhapsody()
    {
    	if(!hasMoreDialog() || playlist == null)
    		return;
    	
    	if(createPlaylistListener == null)
    		createPlaylistListener = new CreatePlaylistAndAddToLibraryListener();
    	// Creates a new playlist under the same name; its tracks are copied in once the create
    	// request returns the new playlist.
    	RhapsodyRequestAction.createPlaylistAndAddToLibrary(selectedUUID, playlist.name, createPlaylistListener);
    }
    
    class RemovePlaylistFromLibraryListener extends IOkHttpRequestCallback
    {
		@Override
		public void onSuccess2(Object paramObject)
		{
			// UI work is posted through handler; with no handler nothing is dismissed and the page
			// stays open.
			if(handler != null)
			{
				handler.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						if(dlgSongOptions != null && dlgSongOptions.isShowing())
				    		dlgSongOptions.dismiss();
						// The owning list is updated before this page pops itself, since the
						// playlist it shows no longer exists.
						if(myPlaylists != null)
							myPlaylists.updatePlaylist(playlist);
						FragTabUtils.popBackStack2(getActivity());
					}
				});
			}
			
		}
		@Override
		public void onError2(Exception arg0)
		{
			
		}
    	
    }
    
    RemovePlaylistFromLibraryListener removePlaylistListener;
    CreatePlaylistAndAddToLibraryListener createPlaylistListener;
    
    class CreatePlaylistAndAddToLibraryListener implements RhapsodyRequestListener.RhapsodyListRequestListener1<Playlists>
	{

		@Override
		public void onSuccess(final Playlists t)
		{
			// Copies this page's current tracks into the newly created playlist t; with no tracks
			// loaded nothing is sent.
			if(t != null && tracks != null && tracks.size() != 0)
	    	{
	    		saveReorderedTracks(tracks, t);
	    	}
		}

		@Override
		public void onError(Throwable paramThrowable)
		{
			handler.post(new Runnable()
			{
				
				@Override
				public void run()
				{
					if(dlgSongOptions != null && dlgSongOptions.isShowing())
			    		dlgSongOptions.dismiss();
				}
			});
		}

	};
    
    UpdateReorderPlaylistInLibraryListener reorderListener = null;
    
    /**
     * Closes the option dialog through handler, then sends the whole list to playlist p with the
     * same addTrackToPlaylist call that removal uses to rewrite a playlist.
     */
    private void saveReorderedTracks(List<Tracks> t, Playlists p)
    {
    	if(t == null || t.size() == 0)
    		return;
    	handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if(dlgSongOptions != null && dlgSongOptions.isShowing())
		    		dlgSongOptions.dismiss();
			}
		});
    	if(reorderListener == null)
			reorderListener = new UpdateReorderPlaylistInLibraryListener();
		RhapsodyRequestAction.addTrackToPlaylist(selectedUUID, t, p.id, reorderListener);
    }
    
    class UpdateReorderPlaylistInLibraryListener extends IOkHttpRequestCallback
    {

		@Override
		public void onSuccess2(Object paramObject)
		{
			String success = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Playlist_saved_to_My_Music");
			WAApplication.instance.showToast(getActivity(), true, success);
		}

		@Override
		public void onError2(Exception arg0)
		{
			
		}
    	
    }
    
    @Override
    public void onAttach(Activity aty)
    {
    	super.onAttach(aty);
    }
    
    @Override
    public void onActivityCreated(Bundle bundle)
    {
    	super.onActivityCreated(bundle);
    }

    @Override
    protected void onFragAnimationEnd() {
    	super.onFragAnimationEnd();
    	
    	if(playlist == null)
    		return;
    	
    	// The loading indicator is given a 5000 ms timeout, and the work below starts 150 ms
    	// later.
    	showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5 * 1000);
		handler.postDelayed(new Runnable()
		{
			
			@Override
			public void run()
			{
				// Given tracks are shown directly; otherwise they are requested, and the listener
				// hides the loading indicator on either outcome.
				if(tracks != null && tracks.size() != 0)
				{
					showTracks(tracks);
					WAApplication.instance.showLoading(getActivity(), false, null);
				}else
				{
					if(playlistTracksListener == null)
						playlistTracksListener = new PlaylistTracksListener();
				
					RhapsodyRequestAction.getPlaylistTracks(playlist.id, playlistTracksListener, true);
				}
			}
		}, 150);
    	
    }
    
    /**
     * A non-empty list shows the header, hides the empty layout, stores and displays the tracks
     * and refreshes the play button; null or empty hides the header, shows the no-tracks tip and
     * clears the adapter, but leaves the tracks field as it was.
     */
    private void showTracks(List<Tracks> t)
    {
    	if(t != null && t.size() != 0)
    	{
    		headerLayout.setVisibility(View.VISIBLE);
    		setEmptyLayout(cview, false, null);
    		tracks = t;
        	tracksAdapter.setTracks(tracks);
        	isPlayingTracks(tracks);
    	}else
    	{
    		headerLayout.setVisibility(View.GONE);
    		String tip = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_No_tracks_in_this_playlist");
    		setEmptyLayout(cview, true, tip);
    		tracksAdapter.setTracks((List<Tracks>)null);
    		isPlayingTracks(null);
    	}
    }
    
    PlaylistTracksListener playlistTracksListener = null;
	class PlaylistTracksListener implements RhapsodyRequestListener.RhapsodyListRequestListener<Tracks>
	{
		
		/**
		 * Counts consecutive failed requests; a success resets it to zero.
		 */
		private int requestFailCount = 0;
		@Override
		public void onSuccess(List<Tracks> t)
		{
			WAApplication.instance.showLoading(getActivity(), false, null);
			requestFailCount = 0;
			showTracks(t);
		}

		@Override
		public void onError(Throwable arg0)
		{
			WAApplication.instance.showLoading(getActivity(), false, null);
			requestFailCount = requestFailCount + 1;
			if(requestFailCount >= 3)
			{
				
			}
		}
	}
    
    private void loadHeaderImage()
    {
    	if(playlist == null)
    		return;
    	// The playlist id fills the single %s in FORMAT_EN.
    	String url = String.format(FORMAT_EN, playlist.id);
    	loadBitmapInto(headerImage, url);
    }
    
    
    @Override
    public void update( Observable observable,  Object data) {
        super.update(observable, data);
        if( data instanceof MessageMenuObject) {
            MessageMenuObject menuObject = (MessageMenuObject)data;

            // When a fragment-hide message arrives, the rows are redrawn and the play button is
            // checked again, since playback may have changed while this page was covered.
            if( menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            	handler.post(new Runnable()
				{
					
					@Override
					public void run()
					{
						tracksAdapter.notifyDataSetChanged();
						isPlayingTracks(tracks);
					}
				});
                
            }

        }
    }
    
}
