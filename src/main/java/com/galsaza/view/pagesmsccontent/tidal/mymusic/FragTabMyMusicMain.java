package com.galsaza.view.pagesmsccontent.tidal.mymusic;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.action.tidal.TiDalRequestURLContent;
import com.galsaza.action.tidal.TiDalSharedPrefer;
import com.galsaza.adapter.tidal.TiDalMyMusicMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Tidal "My Music": the user's favourite playlists, albums, tracks and artists, one tab each.
 * FragTiDalMain preloads the playlists (sharedTracks) and albums (sharedTracksCopy); the other
 * tabs are requested when first shown.
 */
public class FragTabMyMusicMain extends FragTidalBase implements IInitView {
	/** Favourite playlists preloaded by FragTiDalMain. */
	public static List<TiDalTracksBaseItem> sharedTracks = null;
	/** Favourite albums preloaded by FragTiDalMain. */
	public static List<TiDalTracksBaseItem> sharedTracksCopy = null;

	/**
	 * Indexed by tab (0 playlists, 1 albums, 2 tracks, 3 artists). MODES, IMAGE_SIZES, tabButtons
	 * and tabItems follow the same order.
	 */
	private static final String[] CATEGORIES = {"playlists", "albums", "tracks", "artists"};
	/** TiDalMyMusicMainAdapter display mode of each tab: playlist rows, album rows, track rows, artist tiles. */
	private static final int[] MODES = {0, 2, 3, 1};
	/**
	 * Cover size asked for each tab, width x height.
	 */
	private static final String[] IMAGE_SIZES = {"320x214", "160x160", "320x320", "320x214"};

	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	private RadioGroup radioGroup = null;
	private RadioButton[] tabButtons = new RadioButton[4];
	private ListView listView = null;
	private TiDalMyMusicMainAdapter adapter = null;
	private Handler handler = new Handler();

	private TiDalGetUserInfoItem userInfo = null;
	private int tabIndex = 0;
	/**
	 * A null entry marks a tab that was never loaded. An empty list marks a tab that loaded with
	 * no items, and showTab tells the two apart.
	 */
	@SuppressWarnings("unchecked")
	private List<TiDalTracksBaseItem>[] tabItems = new List[4];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept while this page is detached for search or detail pages. On return it is
		// first removed from its old parent, since a view can have only one parent.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_tidal_mymusic_main, null);
			initView();
			bindSlots();
			initUtils();
		} else if (cview.getParent() != null) {
			((ViewGroup) cview.getParent()).removeView(cview);
		}
		return cview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Redraws the remembered tab on return, and requests it if it is still null.
		showTab(tabIndex);
	}

	@Override
	public void initView() {
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		radioGroup = (RadioGroup) cview.findViewById(R.id.vradio_group);
		tabButtons[0] = (RadioButton) cview.findViewById(R.id.radio_one);
		tabButtons[1] = (RadioButton) cview.findViewById(R.id.radio_two);
		tabButtons[2] = (RadioButton) cview.findViewById(R.id.radio_three);
		tabButtons[3] = (RadioButton) cview.findViewById(R.id.radio_four);
		listView = (ListView) cview.findViewById(R.id.vlist);
		initPageView(cview);

		titleView.setText(SkinResourcesUtils.resolveString("tidal_My_Music").toUpperCase());
		tabButtons[0].setText(SkinResourcesUtils.resolveString("tidal_Playlists"));
		tabButtons[1].setText(SkinResourcesUtils.resolveString("tidal_Albums"));
		tabButtons[2].setText(SkinResourcesUtils.resolveString("tidal_Tracks"));
		tabButtons[3].setText(SkinResourcesUtils.resolveString("tidal_Artists"));
		// Checked before bindSlots sets the listener, so this fires no showTab; onActivityCreated
		// shows the first tab.
		tabButtons[0].setChecked(true);

		setEmptyText(cview, SkinResourcesUtils.resolveString("tidal_NO_Result"));
		showEmptyView(false);

		// May be null when no user was saved; loadTab then shows the empty view instead of
		// requesting.
		userInfo = TiDalSharedPrefer.getInstance().getUserInfo();
		// Tabs 0 and 1 start from the lists FragTiDalMain preloaded; a null one is requested when
		// shown.
		tabItems[0] = sharedTracks;
		tabItems[1] = sharedTracksCopy;

		adapter = new TiDalMyMusicMainAdapter(getActivity());
		adapter.setMoreButtonHidden(bAlarmMode);
		listView.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragTabUtils.popBackStack2(getActivity());
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragTiDalSearchMain frag = new FragTiDalSearchMain();
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
				FragTabUtils.detachFragment(getActivity(), FragTabMyMusicMain.this);
			}
		});
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < tabButtons.length; i++) {
					// A cleared group reports -1, which matches no tab.
					if (tabButtons[i].getId() == checkedId) {
						showTab(i);
					}
				}
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				List<TiDalTracksBaseItem> items = tabItems[tabIndex];
				// The position counts header views; subtracting them makes it an index into items.
				position -= listView.getHeaderViewsCount();
				if (items == null || position < 0 || position >= items.size()) {
					return;
				}
				openItem(items, position);
			}
		});
		adapter.setOnMoreItemClickListener(new TiDalMyMusicMainAdapter.OnMoreItemClickListener() {
			@Override
			public void onMoreClicked(int position, List<TiDalTracksBaseItem> tracks) {
				List<AlbumInfo> infos = toAlbumInfos(tracks);
				// Nothing is shown when no track converts to an AlbumInfo.
				if (infos.size() > 0) {
					setAlbumInfos(infos, position);
					showDlg(listView);
				}
			}
		});
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}

	private void showTab(int index) {
		tabIndex = index;
		List<TiDalTracksBaseItem> items = tabItems[index];
		// Set before any load, so the list never keeps the previous tab's rows while this one
		// loads.
		adapter.setTracksAndMode(MODES[index], items);
		adapter.notifyDataSetChanged();
		showEmptyView(false);
		if (items == null) {
			loadTab(index);
		} else if (items.size() == 0) {
			showEmptyView(true);
		}
	}

	private void loadTab(final int index) {
		if (userInfo == null) {
			showEmptyView(true);
			return;
		}
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));
		// hide the loading indicator after 15 seconds if no answer arrives
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 15000);
		TiDalRequestAction.IOnTiDalRequestTracksDetailListener listener = new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
			@Override
			public void onTracksLoaded(String category, int total, final List<TiDalTracksBaseItem> tracks) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						// A null reply is stored as an empty list, so the tab counts as loaded and
						// is not requested again.
						tabItems[index] = tracks == null ? new ArrayList<TiDalTracksBaseItem>() : tracks;
						// Written back to the static lists so later instances reuse them.
						if (index == 0) {
							sharedTracks = tabItems[index];
						} else if (index == 1) {
							sharedTracksCopy = tabItems[index];
						}
						// The user may have switched tabs meanwhile; only the visible tab is
						// redrawn.
						if (tabIndex == index) {
							showTab(index);
						}
					}
				});
			}

			@Override
			public void onError(Throwable error) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						// tabItems stays null after an error, so the tab is requested again the
						// next time it is shown.
						if (tabIndex == index) {
							showEmptyView(true);
						}
					}
				});
			}
		};
		// Tab 0 goes through loadArtistTracks and the others through searchByType, each with its
		// tab's category and cover size.
		if (index == 0) {
			TiDalRequestAction.loadArtistTracks(userInfo.userId, CATEGORIES[index], userInfo.sessionId, IMAGE_SIZES[index], 0, 50, listener);
		} else {
			TiDalRequestAction.searchByType(userInfo.userId, CATEGORIES[index], userInfo.sessionId, IMAGE_SIZES[index], 0, 50, listener);
		}
	}

	private void openItem(List<TiDalTracksBaseItem> items, int position) {
		TiDalTracksBaseItem item = items.get(position);
		if (tabIndex == 0 || tabIndex == 1) {
			// a playlist or an album opens its track list
			FragTabMyMusicTracksDetail frag = new FragTabMyMusicTracksDetail();
			frag.setTrackContext(item, CATEGORIES[tabIndex], tabIndex == 0, tabIndex == 1);
			FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
			// Detached rather than removed, so on return onCreateView reuses the kept view and tab
			// state.
			FragTabUtils.detachFragment(getActivity(), this);
		} else if (tabIndex == 2) {
			List<AlbumInfo> infos = toAlbumInfos(items);
			SourceItemBase source = new SourceItemBase();
			source.name = SkinResourcesUtils.resolveString("tidal_My_Music") + " - " + SkinResourcesUtils.resolveString("tidal_Tracks");
			source.source = "Tidal";
			// The whole track list is pushed with the tapped position. Without a user the
			// searchUrl is empty.
			source.searchUrl = userInfo == null ? "" : TiDalRequestURLContent.userFavoritesUrl(userInfo.userId, "tracks", userInfo.sessionId);
			source.loaded = false;
			MusicPushHelper.pushPlayQueue(source, infos, position);
		} else {
			// the artist page takes the name as id and the Tidal artist id in durationMs
			TiDalMainBaseItem artist = new TiDalMainBaseItem();
			artist.id = item.artist;
			artist.title = item.artist;
			try {
				// For example "12345" gives 12345. A non-numeric or null artistId throws
				// NumberFormatException, and singerId is used instead.
				artist.durationMs = Long.parseLong(item.artistId);
			} catch (NumberFormatException e) {
				artist.durationMs = item.singerId;
			}
			FragTidalArtistDetail frag = new FragTidalArtistDetail();
			frag.setArtistItem(artist, "artists");
			FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
			FragTabUtils.detachFragment(getActivity(), this);
		}
	}

	/**
	 * A null input gives an empty list. Items that convert to null are dropped, so the result can
	 * be shorter than tracks.
	 */
	private List<AlbumInfo> toAlbumInfos(List<TiDalTracksBaseItem> tracks) {
		List<AlbumInfo> infos = new ArrayList<AlbumInfo>();
		if (tracks != null) {
			for (TiDalTracksBaseItem t : tracks) {
				AlbumInfo info = TiDalTracksBaseItem.toAlbumInfo(t);
				if (info != null) {
					infos.add(info);
				}
			}
		}
		return infos;
	}
}
