/*
 * Shows the full result list for one kind of search, chosen by searchType 0 to 3 (artist, track,
 * album or playlist), for a keyword given through setKeyword. setKeyword and setSearchType must be
 * called before the view is created, because the title is set once during onCreateView and the
 * request reads both fields after the entry animation ends. SearchListener stores the returned
 * list, builds an adapter of the matching type and attaches it to the pull-to-refresh list. A tap
 * maps the list position back into that stored list and opens an artist, album or playlist detail
 * fragment. Both header buttons pop the back stack.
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
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.net.URLEncoder;
import java.util.List;
import java.util.Observable;

public class FragRhapsodySearchMore extends FragRhapsodyBase implements IInitView
{
	
	View header;
	private Button backButton = null;
	private TextView titleView = null;
	private Button moreButton = null;
	private String keyword = null;
	private List<Artist> artists = null;
	private RhapsodyArtistsAdapter1 artistsAdapter = null;
	private List<Tracks> tracks = null;
	private RhapsodyTracksAdapter2 tracksAdapter = null;
	private List<Album> albums = null;
	private RhapsodyAlbumAdapter1 albumsAdapter = null;
	private List<Playlists> playlists = null;
	private RhapsodyPlaylistAdapter1 playlistsAdapter = null;
	/**
	 * -1 means no type was chosen: no title is set, the delayed runnable sends no search and every
	 * click falls through all branches.
	 */
	private int searchType = -1;
    public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public void setSearchType(int searchType) {
		this.searchType = searchType;
	}
	public FragRhapsodySearchMore()
    {
    	
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	// The view is inflated and wired only once; a later call returns the same cview without
    	// repeating the setup.
    	if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            
            // initView must run first because bindSlots and initUtils use the buttons, title and
            // list it looks up.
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
		// The divider colour comes from resources, and its height is the width_1 dimension
		// converted to pixels.
		listView.getRefreshableView().setDivider(new ColorDrawable(resources.getColor(R.color.percent_40_white)));
		listView.getRefreshableView().setDividerHeight(resources.getDimensionPixelSize(R.dimen.width_1));
	}

	@Override
	public void bindSlots()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Skip the list header row
				int posit = pos - 1;
				// For example, a tap at pos 3 reads index 2 of the stored list, and a tap on the
				// header gives -1, which is ignored.
				if (posit < 0) {
					return;
				}
				if (searchType == 0) {
					if (artists == null || artists.size() == 0) {
						return;
					}
					// Positions past the end of the stored list are ignored, so get() cannot
					// throw.
					if (posit >= artists.size()) {
						return;
					}
					Artist selectedArtist = artists.get(posit);
					FragRhapsodyArtistDetail frag = new FragRhapsodyArtistDetail();
					frag.setArtist(selectedArtist);
					FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, frag,true);
				} else if (searchType == 1) {
					if (tracks == null || tracks.size() == 0) {
						return;
					}
					if (posit >= tracks.size()) {
						return;
					}
					Tracks selectedTrack = tracks.get(posit);
					// A track without an album opens nothing; otherwise the album page receives
					// both the album and the chosen track's id.
					if (selectedTrack.album != null) {
						FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
						frag.setTrackId(selectedTrack.trackId);
						frag.setAlbum(selectedTrack.album);
						FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, frag,true);
					}
				} else if (searchType == 2) {
					if (albums == null || albums.size() == 0) {
						return;
					}
					if (posit >= albums.size()) {
						return;
					}
					Album selectedAlbum = albums.get(posit);
					FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
					frag.setAlbum(selectedAlbum);
					FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, frag,true);
				} else if (searchType == 3) {
					if (playlists == null || playlists.size() == 0) {
						return;
					}
					if (posit >= playlists.size()) {
						return;
					}
					Playlists selectedPlaylist = playlists.get(posit);
					FragRhapsodyPlaylistTracks frag = new FragRhapsodyPlaylistTracks();
					frag.setPlaylist(selectedPlaylist);
					FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, frag,true);
				}
			}
			
		});
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
	}
	
	/**
	 * The back and more buttons both pop the back stack, so they behave the same.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragTabUtils.popBackStack2(getActivity());

			}
			else if(v==moreButton){
				FragTabUtils.popBackStack2(getActivity());

			}
		}
	};



	@Override
	public void initUtils()
	{
		super.initUtils();

		applyPullToRefreshMode();
	}

	/**
	 * Sets only the header title, taken from a skin string for the current searchType and
	 * upper-cased; any other value leaves the title unchanged.
	 */
	private void applyPullToRefreshMode()
	{
		if (searchType == 0) {
			titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_More_artists").toUpperCase());
		} else if (searchType == 1) {
			titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_More_tracks").toUpperCase());
		} else if (searchType == 2) {
			titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_More_albums").toUpperCase());
		} else if (searchType == 3) {
			titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_More_playlists").toUpperCase());
		}
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void onFragAnimationEnd()
	{
		super.onFragAnimationEnd();
		// With an empty keyword there is no loading indicator and no request.
		if (!StringUtils.isEmpty(keyword)) {
			showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5 * 1000);
			// The search starts 150 ms after the animation ends.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (searchType == 0) {
						requestSearch(0, keyword);
					} else if (searchType == 1) {
						requestSearch(1, keyword);
					} else if (searchType == 2) {
						requestSearch(2, keyword);
					} else if (searchType == 3) {
						requestSearch(3, keyword);
					}
				}
			}, 150);
		}

	}
	
	/**
	 * The local searchType is the API type string and shadows the int field; type values outside 0
	 * to 3 leave it null, so nothing is sent.
	 */
	private void requestSearch(int type, String keyword) {
		String searchType = null;
		if (type == 0) {
			searchType = "artist";
		} else if (type == 1) {
			searchType = "track";
		} else if (type == 2) {
			searchType = "album";
		} else if (type == 3) {
			searchType = "playlist";
		}
		if (!StringUtils.isEmpty(searchType)) {
			// The loading indicator is shown again with a 5 second timeout.
			showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5 * 1000);
			// One listener instance is created lazily and reused for later searches.
			if (searchListener == null) {
				searchListener = new SearchListener();
			}
			
			// The keyword is URL-encoded with the one-argument URLEncoder.encode, which uses the
			// platform default charset.
			RhapsodyRequestAction.search(100, URLEncoder.encode(keyword), searchType, searchListener);
		}
	}

	// For refresh
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		if (data instanceof MessageMenuObject) {
			MessageMenuObject object = (MessageMenuObject)data;
			// When a fragment-hide menu message arrives, the track list is redrawn through
			// handler; only track mode with a built adapter is affected.
			if (object.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (searchType == 1 && tracksAdapter != null) {
							tracksAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}
	}

	SearchListener searchListener = null;
	class SearchListener implements RhapsodyRequestListener.RhapsodyListRequestListener3 {
		@Override
		public void onSuccess(List result, String type,String extra) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			if (type.equals("artist")){
				artists = (List<Artist>) result;
				if (artists != null && artists.size() > 0) {
					artistsAdapter = new RhapsodyArtistsAdapter1(FragRhapsodySearchMore.this);
					artistsAdapter.setArtists(artists);
					listView.setAdapter(artistsAdapter);
				}
			} else if (type.equals("track")) {
				tracks = (List<Tracks>) result;
				if (tracks != null && tracks.size() > 0) {
					tracksAdapter = new RhapsodyTracksAdapter2(FragRhapsodySearchMore.this);
					tracksAdapter.setTracks(tracks);
					listView.setAdapter(tracksAdapter);
				}
			} else if (type.equals("album")) {
				albums = (List<Album>) result;
				if (albums != null && albums.size() > 0) {
					albumsAdapter = new RhapsodyAlbumAdapter1(FragRhapsodySearchMore.this);
					albumsAdapter.setAlbums(albums);
					listView.setAdapter(albumsAdapter);
				}
			} else if (type.equals("playlist")) {
				playlists = (List<Playlists>) result;
				if (playlists != null && playlists.size() > 0) {
					playlistsAdapter = new RhapsodyPlaylistAdapter1(FragRhapsodySearchMore.this);
					playlistsAdapter.setPlaylists(playlists);
					listView.setAdapter(playlistsAdapter);
				}
			}
		}

		@Override
		public void onError(Throwable error,String type) {
			// Errors only hide the loading indicator; the list stays as it was and no retry is
			// made.
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
		
	}
}
