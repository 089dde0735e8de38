/*
 * Drives a music search screen. Each edit of the input text hides the hint, shows a looping
 * "searching" indicator and sends four requests, for artist, track, album and playlist, each
 * passing the count 3 and all sharing one listener. A reply is dropped unless its decoded keyword
 * still equals the input text, so a late answer to an earlier keystroke cannot overwrite newer
 * results. Four boolean flags, reset before each batch, record which sections have data, and the
 * empty-result layout is shown while all four are false. Tapping a result or a More button
 * replaces this fragment in R.id.vfrag with a detail or full-results fragment, and several events
 * hide the soft keyboard.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.action.rhapsody.RhapsodyRequestListener;
import com.galsaza.adapter.rhapsody.RhapsodyAlbumAdapter1;
import com.galsaza.adapter.rhapsody.RhapsodyArtistsAdapter1;
import com.galsaza.adapter.rhapsody.RhapsodyPlaylistAdapter1;
import com.galsaza.adapter.rhapsody.RhapsodyTracksAdapter2;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.Playlists;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.custom_view.ObserveScrollView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.AppConfig;
import config.GlobalUIConfig;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
import java.util.Observable;

public class FragRhapsodySearch extends FragRhapsodyBase implements IInitView {
	
	private EditText searchInput = null;
	private Button searchDelete = null;
	private TextView searchCancel = null;
	/**
	 * Hint panel; it is hidden on the first text change and never made visible again in this
	 * class.
	 */
	private RelativeLayout searchHintLayout = null;
	TextView searchHint;
	TextView searchIcon;
	/**
	 * Shown with the "Searching'<text>'" label while the input is non-empty, and hidden by the
	 * first success or error reply for the current keyword.
	 */
	private RelativeLayout searchingLayout = null;
	private ImageView loadingIcon = null;
	private TextView loadingText = null;
	/**
	 * Parent of the four result sections; hidden as each search starts and shown again by the
	 * first reply that is not dropped.
	 */
	private RelativeLayout searchResultLayout = null;
	private View artistsResultLayout = null;
	private TextView artistsTitle;
	private Button moreArtistsButton = null;
	private ExpendListView artistsList = null;
	private RhapsodyArtistsAdapter1 artistsAdapter = null;
	private View tracksResultLayout = null;
	private TextView tracksTitle;
	private Button moreTracksButton = null;
	private ExpendListView tracksList = null;
	private RhapsodyTracksAdapter2 tracksAdapter = null;
	private View albumsResultLayout = null;
	private TextView albumsTitle;
	private Button moreAlbumsButton = null;
	private ExpendListView albumsList = null;
	private RhapsodyAlbumAdapter1 albumsAdapter = null;
	private View playlistsResultLayout = null;
	private TextView playlistsTitle;
	private Button morePlaylistsButton = null;
	private ExpendListView playlistsList = null;
	private RhapsodyPlaylistAdapter1 playlistsAdapter = null;
	private ObserveScrollView scrollView = null;
	
	
	/**
	 * Created lazily on the first non-empty search and reused for every request, so all replies
	 * update the same has* flags below.
	 */
	SearchListener searchListener;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated view is kept in cview, so a later onCreateView on the same instance returns
		// it as is, without binding listeners twice.
		if(null == cview){
			cview = inflater.inflate(R.layout.frag_rhapsody_search, null);
			initView();
			bindSlots();
			initUtils();
		}
		
		return cview;
	}
	
	@Override
	public void initView() {
		super.initView();
		
		searchInput = (EditText)cview.findViewById(R.id.et_search);
		searchDelete = (Button)cview.findViewById(R.id.search_delete);
		searchCancel = (TextView)cview.findViewById(R.id.search_cancel);
		
		initPageView(cview);
		
		searchHintLayout = (RelativeLayout)cview.findViewById(R.id.layout_search_hint);
		searchHint = (TextView)cview.findViewById(R.id.vtxt1);
		// Display strings are looked up by key through SkinResourcesUtils rather than from
		// R.string.
		searchHint.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Search_for_artists__albums__tracks__and_even_playlists"));
		
		searchIcon = (TextView)cview.findViewById(R.id.tv_search_icon);
		searchIcon.setText(SkinResourcesUtils.resolveString("napster_Find_")+SkinResourcesUtils.resolveString("napster_your_favorite_music_n"));
		
		searchingLayout = (RelativeLayout)cview.findViewById(R.id.layout_searching);
		loadingIcon = (ImageView)cview.findViewById(R.id.iv_loading);
		loadingText = (TextView)cview.findViewById(R.id.tv_loading);
		
		searchResultLayout = (RelativeLayout)cview.findViewById(R.id.layout_search_result);
		
		artistsResultLayout = cview.findViewById(R.id.layout_artists_search_result);
		artistsTitle = (TextView)cview.findViewById(R.id.tv_artist_title);
		artistsTitle.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Artists"));
		moreArtistsButton = (Button)cview.findViewById(R.id.btn_search_more_artists);
		moreArtistsButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_More") + ">");
		artistsList = (ExpendListView)cview.findViewById(R.id.vlist_search_result_artists);
		// Each of the four lists uses the same divider: a 40 percent white color drawable with a
		// height taken from R.dimen.width_1.
		artistsList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
		artistsList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
		// The adapters are built with this fragment and start empty; performSearch and
		// SearchListener fill them or reset them to null.
		artistsAdapter = new RhapsodyArtistsAdapter1(FragRhapsodySearch.this);
		artistsList.setAdapter(artistsAdapter);
		
		tracksResultLayout = cview.findViewById(R.id.layout_tracks_search_result);
		tracksTitle = (TextView)cview.findViewById(R.id.tv_tracks_title);
		tracksTitle.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Tracks"));
		
		moreTracksButton = (Button)cview.findViewById(R.id.btn_search_more_tracks);
		moreTracksButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_More") + ">");
		tracksList = (ExpendListView)cview.findViewById(R.id.vlist_search_result_tracks);
		tracksList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
		tracksList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
		tracksAdapter = new RhapsodyTracksAdapter2(FragRhapsodySearch.this);
		tracksList.setAdapter(tracksAdapter);
		
		albumsResultLayout = cview.findViewById(R.id.layout_albums_search_result);
		albumsTitle = (TextView)cview.findViewById(R.id.tv_albums_title);
		albumsTitle.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Albums"));
		moreAlbumsButton = (Button)cview.findViewById(R.id.btn_search_more_albums);
		moreAlbumsButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_More") + ">");
		albumsList = (ExpendListView)cview.findViewById(R.id.vlist_search_result_albums);
		albumsList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
		albumsList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
		albumsAdapter = new RhapsodyAlbumAdapter1(FragRhapsodySearch.this);
		albumsList.setAdapter(albumsAdapter);
		
		playlistsResultLayout = cview.findViewById(R.id.layout_playlists_search_result);
		playlistsTitle = (TextView)cview.findViewById(R.id.tv_playlists_title);
		playlistsTitle.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Playlists"));
		morePlaylistsButton = (Button)cview.findViewById(R.id.btn_search_more_playlists);
		morePlaylistsButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_More") + ">");
		playlistsList = (ExpendListView)cview.findViewById(R.id.vlist_search_result_playlists);
		playlistsList.setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
		playlistsList.setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
		
		playlistsAdapter = new RhapsodyPlaylistAdapter1(FragRhapsodySearch.this);
		playlistsList.setAdapter(playlistsAdapter);
		
		scrollView = (ObserveScrollView)cview.findViewById(R.id.main_view);
		
		searchInput.setHint(SkinResourcesUtils.resolveString("napster_Search"));
		// Focus goes to the input before the keyboard toggle, so that typing lands in the search
		// field.
		searchInput.requestFocus();
		searchCancel.setText(SkinResourcesUtils.resolveString("napster_Cancel"));
		InputMethodManager inputMgr = (InputMethodManager)searchInput.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's current state; HIDE_NOT_ALWAYS lets a later toggle
		// hide it unless it was shown with a forced flag.
		inputMgr.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		// The loading image background must be an AnimationDrawable, or this cast throws; it is
		// started once here and loops for the life of the view, shown only while searchingLayout
		// is visible.
		AnimationDrawable movingIcon = (AnimationDrawable)loadingIcon.getBackground();
		movingIcon.setOneShot(false);
		movingIcon.start();
	}
	
	@Override
	public void bindSlots() {
		super.bindSlots();
		
		
		searchCancel.setOnClickListener(onClickListener);
		searchDelete.setOnClickListener(onClickListener);
		
		// Enter only hides the keyboard, and returning false lets the EditText still handle the
		// key; the search itself runs from the text watcher.
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					applyPullToRefreshMode();
				}
				return false;
			}
		});
		
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence str, int start, int before, int count) {
				
				// Runs on every edit, so a search is sent per keystroke; typing "abc" sends three
				// batches of four requests, and the keyword check in onSuccess keeps only the last
				// batch's replies.
				String searchText = str.toString();
				
				//clear button
				toggleClearButton(searchText);
				
				//search hint
				hideSearchHint(searchText);
				
				//searching...
				updateSearchingState(searchText);
				
				//search
				setEmptyLayout(cview, false, null);
				performSearch(searchText);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				LogsUtil.logVerbose("afterTextChanged",s.toString());
			}
		});
		
		// A touch on the root view that currently holds focus clears that focus and hides the
		// keyboard; returning false lets the touch carry on to child views.
		cview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(cview.hasFocus()){
					cview.clearFocus();
					applyPullToRefreshMode();
				}
				return false;
			}
		});
		
		// Each list gets its own listener tagged with the same type strings the search requests
		// use.
		artistsList.setOnItemClickListener(new OnSearchResultItemClickListener("artist"));
		tracksList.setOnItemClickListener(new OnSearchResultItemClickListener("track"));
		albumsList.setOnItemClickListener(new OnSearchResultItemClickListener("album"));
		playlistsList.setOnItemClickListener(new OnSearchResultItemClickListener("playlist"));
		
		moreArtistsButton.setOnClickListener(onClickListener);
		moreTracksButton.setOnClickListener(onClickListener);
		moreAlbumsButton.setOnClickListener(onClickListener);
		morePlaylistsButton.setOnClickListener(onClickListener);
		
		scrollView.setScrollListener(new ObserveScrollView.ScrollListener() {
			
			@Override
			public void onScrolled(int l, int t, int oldl, int oldt) {
				
				LogsUtil.logVerbose("RHAPSODY", "l:"+l+"   t:"+t+"   oldl:"+oldl+"  oldt:"+oldt);
				// Any scroll of the results hides the keyboard; the logged offsets are only for
				// verbose logging.
				applyPullToRefreshMode();
			}
		});
	}
	
	@Override
	public void initUtils() {
		super.initUtils();
		
		// Titles and More buttons share one color: the section color, or the alternate one when
		// AppConfig.useAltSectionTextColor is set.
		int textColor = GlobalUIConfig.sectionTextColor;
		int titleColor = GlobalUIConfig.sectionTextColor;
		if(AppConfig.useAltSectionTextColor){
			textColor = GlobalUIConfig.altSectionTextColor;
			titleColor = GlobalUIConfig.altSectionTextColor;
		}
		
		Drawable iconNormalSearch = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_available_search_an");
		if(null != iconNormalSearch){
			int color = GlobalUIConfig.hintTextColor;
			if(AppConfig.useIconTintColor){
				color = GlobalUIConfig.iconTintColor;
			}
			// The search icon is tinted with the hint color, or the icon tint color when
			// AppConfig.useIconTintColor is set; if the drawable or the tinted copy is null, the
			// icon and its text color are left unchanged.
			Drawable _icon = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, iconNormalSearch, color);
			if(null != _icon){
				// setCompoundDrawables draws a drawable at its own bounds, so they must be set
				// first; here they come from the drawable's minimum size.
				_icon.setBounds(0, 0, _icon.getMinimumWidth(), _icon.getMinimumHeight());
				searchIcon.setCompoundDrawables(null, _icon, null, null);
				searchIcon.setTextColor(GlobalUIConfig.searchIconTextColor);
			}
		}
		searchHint.setTextColor(GlobalUIConfig.hintTextColor);
		
		if(null != moreArtistsButton && null != artistsTitle){
			moreArtistsButton.setTextColor(textColor);
			artistsTitle.setTextColor(titleColor);
		}
		if(null != moreTracksButton && null != tracksTitle){
			moreTracksButton.setTextColor(textColor);
			tracksTitle.setTextColor(titleColor);
		}
		if(null != moreAlbumsButton && null != albumsTitle){
			moreAlbumsButton.setTextColor(textColor);
			albumsTitle.setTextColor(titleColor);
		}
		if(null != morePlaylistsButton && null != playlistsTitle){
			morePlaylistsButton.setTextColor(textColor);
			playlistsTitle.setTextColor(titleColor);
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// One listener serves six views, told apart by identity; the four More buttons map
				// to search types 0 artists, 1 tracks, 2 albums, 3 playlists.
				if(v == searchCancel){
					FragTabUtils.goBack(getActivity());
				}
				else if(v == searchDelete){
					// Setting empty text fires onTextChanged, which hides the clear button and the
					// searching panel and empties all four adapters.
					searchInput.setText("");
				}
				else if(v == moreArtistsButton){
					openMoreResults(0);
				}
				else if(v == moreTracksButton){
					openMoreResults(1);
				}
				else if(v == moreAlbumsButton){
					openMoreResults(2);
				}
				else if(v == morePlaylistsButton){
					openMoreResults(3);
				}
			}
		};
	
		/**
		 * The clear button shows only while there is text to clear.
		 */
		private void toggleClearButton(String searchText){
			if(StringUtils.isEmpty(searchText)){
				searchDelete.setVisibility(View.GONE);
			}
			else{
				searchDelete.setVisibility(View.VISIBLE);
			}
		}
		
		/**
		 * The argument is not read; the hint is hidden on any change, including one that empties
		 * the field.
		 */
		private void hideSearchHint(String searchText){
				searchHintLayout.setVisibility(View.GONE);
		}
		
		private void updateSearchingState(String searchText){
			if(StringUtils.isEmpty(searchText)){
				searchingLayout.setVisibility(View.GONE);
			}
			else{
				// The label is the "Searching" string followed by the text in single quotes, with
				// no space between them.
				loadingText.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Searching")+"'"+searchText+"'");
				searchingLayout.setVisibility(View.VISIBLE);
			}
		}
		
		private void performSearch(String searchText){
			
			// Results stay hidden until a reply whose keyword matches the input arrives.
			searchResultLayout.setVisibility(View.GONE);
			
			// Empty text sends no request and resets all four adapters to null, so nothing stale
			// remains for a later search.
			if(StringUtils.isEmpty(searchText)){
				artistsAdapter.setArtists(null);
				albumsAdapter.setAlbums(null);
				tracksAdapter.setTracks((List<Tracks>)null);
				playlistsAdapter.setPlaylists(null);
			}
			else{
				
				if(searchListener == null){
					searchListener = new SearchListener();
				}
				
				// The single-argument URLEncoder.encode uses the platform default charset;
				// onSuccess decodes the echoed keyword with the matching URLDecoder.decode, so "a
				// b" goes out as "a+b" and comes back as "a b".
				String encodedSearchStr = URLEncoder.encode(searchText);
				// The flags are reset before sending, so a section keeps no credit from the
				// previous keyword.
				hasArtists = false;
				hasTracks = false;
				hasAlbums = false;
				hasPlaylists = false;
				// The four requests run independently, and their replies may arrive in any order.
				RhapsodyRequestAction.search(3, encodedSearchStr, "artist", searchListener);
				RhapsodyRequestAction.search(3, encodedSearchStr, "track", searchListener);
				RhapsodyRequestAction.search(3, encodedSearchStr, "album", searchListener);
				RhapsodyRequestAction.search(3, encodedSearchStr, "playlist", searchListener);
			}
		}
		
		
		/**
		 * Each flag is true only while the last non-dropped reply of its type held a non-empty
		 * list; onSuccess and onError both read all four to choose the empty layout.
		 */
		boolean hasArtists = false;
		boolean hasTracks = false;
		boolean hasAlbums = false;
		boolean hasPlaylists = false;
		class SearchListener implements RhapsodyRequestListener.RhapsodyListRequestListener3{

			@Override
			public void onSuccess(List list, String requestType, String keyword) {
				
				// The decoded keyword is compared with the live input text, so replies to any
				// earlier text are ignored.
				String actualKeyword = URLDecoder.decode(keyword);
				final String searchText = searchInput.getText().toString();
				//keyword query status check
				if(!actualKeyword.equals(searchText)){
					return;//keyword query did not match anymore
				}
				
				// The first matching reply ends the searching state, even while the other three
				// types are still pending.
				searchingLayout.setVisibility(View.GONE);
				searchResultLayout.setVisibility(View.VISIBLE);
				
				// the "More" button stays hidden when fewer than three results came back
				boolean flag = list != null && list.size() > 0;
				if(requestType.equals("artist")){
					hasArtists = flag;
					artistsResultLayout.setVisibility(hasArtists ? View.VISIBLE : View.GONE);
					moreArtistsButton.setVisibility(list != null && list.size() < 3 ? View.INVISIBLE : View.VISIBLE);
					artistsAdapter.setArtists(list);
				}
				else if(requestType.equals("track")){
					hasTracks = flag;
					tracksResultLayout.setVisibility(hasTracks ? View.VISIBLE : View.GONE);
					moreTracksButton.setVisibility(list != null && list.size() < 3 ? View.INVISIBLE : View.VISIBLE);
					tracksAdapter.setTracks(list);
				}
				else if(requestType.equals("album")){
					hasAlbums = flag;
					albumsResultLayout.setVisibility(hasAlbums ? View.VISIBLE : View.GONE);
					moreAlbumsButton.setVisibility(list != null && list.size() < 3 ? View.INVISIBLE : View.VISIBLE);
					albumsAdapter.setAlbums(list);
				}
				else if(requestType.equals("playlist")){
					hasPlaylists = flag;
					playlistsResultLayout.setVisibility(hasPlaylists ? View.VISIBLE : View.GONE);
					morePlaylistsButton.setVisibility(list != null && list.size() < 3 ? View.INVISIBLE : View.VISIBLE);
					playlistsAdapter.setPlaylists(list);
				}
				
				// This runs after every reply, so "no result" can show after one empty reply and
				// then give way once a later reply for the same keyword brings data.
				if(!hasArtists 
						&& !hasTracks 
						&& !hasAlbums 
						&& !hasPlaylists){
					setEmptyLayout(cview, true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_NO_Result"));
				}
				else{
					setEmptyLayout(cview, false, null);
				}
			}
			
			@Override
			public void onError(Throwable error, String requestType) {
				
				// An error still ends the searching state and shows the results area; only the
				// section of the failed type is hidden and emptied.
				searchingLayout.setVisibility(View.GONE);
				searchResultLayout.setVisibility(View.VISIBLE);
				
				if(requestType.equals("artist")){
					hasArtists = false;
					artistsResultLayout.setVisibility(View.GONE);
					artistsAdapter.setArtists(null);
				}
				else if(requestType.equals("track")){
					hasTracks = false;
					tracksResultLayout.setVisibility(View.GONE);
					tracksAdapter.setTracks((List<Tracks>) null);
				}
				else if(requestType.equals("album")){
					hasAlbums = false;
					albumsResultLayout.setVisibility(View.GONE);
					albumsAdapter.setAlbums(null);
				}
				else if(requestType.equals("playlist")){
					hasPlaylists = false;
					playlistsResultLayout.setVisibility(View.GONE);
					playlistsAdapter.setPlaylists(null);
				}
				
				// The same rule as in onSuccess: the empty layout is shown only while none of the
				// four types has data.
				if(!hasArtists 
						&& !hasTracks 
						&& !hasAlbums 
						&& !hasPlaylists){
					setEmptyLayout(cview, true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_NO_Result"));
				}
				else{
					setEmptyLayout(cview, false, null);
				}
			}
			
		}
	
		/**
		 * Maps a tap on one of the four lists to a detail fragment; type must be one of the four
		 * strings the lists were given.
		 */
		private class OnSearchResultItemClickListener implements AdapterView.OnItemClickListener{

			private String type;
			
			public OnSearchResultItemClickListener(String type){
				
				this.type = type;
			}
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(type.equals("artist")){
					
					// The position is checked against the adapter's current list, so a tap on a
					// row whose data was just cleared or replaced by a shorter list does nothing.
					if(null == artistsAdapter.getArtists() 
							|| artistsAdapter.getArtists().size() == 0 
							|| position < 0
							|| position >= artistsAdapter.getArtists().size()){
						return;
					}
					
					Artist _artist = artistsAdapter.getArtists().get(position);
					FragRhapsodyArtistDetail fragArtistDetail = new FragRhapsodyArtistDetail();
					fragArtistDetail.setArtist(_artist);
					replaceFragment(getActivity(), R.id.vfrag, fragArtistDetail, true);
				}
				else if(type.equals("track")){
					if(null == tracksAdapter.getTracks() 
							|| tracksAdapter.getTracks().size() == 0
							|| position < 0
							|| position >= tracksAdapter.getTracks().size()){
						return;
					}
					
					Tracks _track = tracksAdapter.getTracks().get(position);
					// A track opens its album's detail with the track id set; a track with a null
					// album ignores the tap.
					if(_track.album != null){
						FragRhapsodyAlbumDetail fragAlbumDetail = new FragRhapsodyAlbumDetail();
						fragAlbumDetail.setTrackId(_track.trackId);
						fragAlbumDetail.setAlbum(_track.album);
						replaceFragment(getActivity(), R.id.vfrag, fragAlbumDetail, true);
					}
				}
				else if(type.equals("album")){
					if(null == albumsAdapter.getAlbums() 
							|| albumsAdapter.getAlbums().size() == 0 
							|| position < 0
							|| position >= albumsAdapter.getAlbums().size()){
						return;
					}
					
					Album _album = albumsAdapter.getAlbums().get(position);
					FragRhapsodyAlbumDetail fragAlbumDetail = new FragRhapsodyAlbumDetail();
					fragAlbumDetail.setAlbum(_album);
					replaceFragment(getActivity(), R.id.vfrag, fragAlbumDetail, true);
				}
				else if(type.equals("playlist")){
					if(null == playlistsAdapter.getPlaylists() 
							|| playlistsAdapter.getPlaylists().size() == 0
							|| position < 0
							|| position >= playlistsAdapter.getPlaylists().size()){
						return;
					}
					
					Playlists _playlist = playlistsAdapter.getPlaylists().get(position);
					FragRhapsodyPlaylistTracks fragPlaylistDetail = new FragRhapsodyPlaylistTracks();
					fragPlaylistDetail.setPlaylist(_playlist);
					replaceFragment(getActivity(), R.id.vfrag, fragPlaylistDetail, true);
				}
			}
			
		}
	
		/**
		 * The keyword is read from the input at tap time rather than from the last reply; empty
		 * text opens nothing.
		 */
		private void openMoreResults(int searchType){
			String keyword = searchInput.getText().toString();
			
			if(StringUtils.isEmpty(keyword)){
				return;
			}
			
			FragRhapsodySearchMore fragSearchMore = new FragRhapsodySearchMore();
			fragSearchMore.setKeyword(keyword);
			fragSearchMore.setSearchType(searchType);
			// The true argument to replaceFragment is passed the same way for every navigation
			// from this screen.
			replaceFragment(getActivity(), R.id.vfrag, fragSearchMore, true);
		}

		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// The keyboard is hidden whenever the fragment is destroyed.
			applyPullToRefreshMode();
		}
		
		// hides the soft keyboard
		public void applyPullToRefreshMode(){
			// Hides the keyboard attached to the search input's window, whichever view currently
			// has focus.
			InputMethodManager inputMgr = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMgr.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);						
		}
		
		@Override
		public void update(Observable observable, Object data) {
			super.update(observable, data);
			if(data instanceof MessageMenuObject){
				MessageMenuObject menuObj = (MessageMenuObject)data;
				// When a fragment-hide menu message arrives, the tracks adapter is told to redraw;
				// the call is posted to the handler so it runs in a later message rather than
				// inside this update call.
				if(menuObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE){
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(null != tracksAdapter){
								tracksAdapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		}
}
