package com.galsaza.view.pagesmsccontent.tidal.playlists;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.tidal.TiDalRequestAction;
import com.galsaza.adapter.tidal.TiDalPlaylistsListViewAdapter;
import com.galsaza.adapter.tidal.TiDalPlaylistsMainGridViewAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.tidal.FragTidalBase;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.search.FragTiDalSearchMain;

import java.util.List;

/**
 * Tidal "Playlists": a grid of the moods (like the genres page); a tapped mood lists its
 * playlists on this same page, and a tapped playlist opens its tracks. Back returns from the
 * playlists to the moods, and from the moods to the previous page.
 */
public class FragTabPlayLists extends FragTidalBase implements IInitView {
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	private GridView moodsGrid = null;
	private ListView playlistsList = null;
	private TiDalPlaylistsMainGridViewAdapter moodsAdapter = null;
	private TiDalPlaylistsListViewAdapter playlistsAdapter = null;
	private Handler handler = new Handler();

	private List<TiDalMainBaseItem> moods = null;
	private TiDalMainBaseItem selectedMood = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept across detach and reattach and removed from its old parent before
		// reuse, as in the My Music page.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_tidal_playlists, null);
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
		// Requested only until a reply sets moods. An error leaves moods null, so the next
		// onActivityCreated asks again.
		if (moods == null) {
			loadMoods();
		}
	}

	@Override
	public void initView() {
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);
		moodsGrid = (GridView) cview.findViewById(R.id.vgrid);
		playlistsList = (ListView) cview.findViewById(R.id.vlist);
		initPageView(cview);

		setEmptyText(cview, SkinResourcesUtils.resolveString("tidal_NO_Result"));
		showEmptyView(false);

		moodsAdapter = new TiDalPlaylistsMainGridViewAdapter(getActivity(), SkinResourcesUtils.resolveString("tidal_Playlists"), -1);
		moodsGrid.setAdapter(moodsAdapter);
		playlistsAdapter = new TiDalPlaylistsListViewAdapter(getActivity());
		playlistsList.setAdapter(playlistsAdapter);
		// The page always opens on the moods grid.
		showMoods();
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back first leaves a mood's playlists; only from the moods grid does it leave the
				// page.
				if (selectedMood != null) {
					showMoods();
				} else {
					FragTabUtils.popBackStack2(getActivity());
				}
			}
		});
		moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragTiDalSearchMain frag = new FragTiDalSearchMain();
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
				FragTabUtils.detachFragment(getActivity(), FragTabPlayLists.this);
			}
		});
		moodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (moods != null && position >= 0 && position < moods.size()) {
					loadPlaylists(moods.get(position));
				}
			}
		});
		playlistsAdapter.setOnItemClickedListener(new TiDalPlaylistsListViewAdapter.IOnItemClickedListener() {
			@Override
			public void onItemClicked(int position) {
				// Reads the adapter's current list, so the tap indexes what is displayed.
				List<TiDalTracksBaseItem> playlists = playlistsAdapter.getTracks();
				if (playlists == null || position < 0 || position >= playlists.size()) {
					return;
				}
				FragTabGenresTracksDetail detail = new FragTabGenresTracksDetail();
				detail.setItemAndSource(playlists.get(position), "playlists");
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, detail, true);
				FragTabUtils.detachFragment(getActivity(), FragTabPlayLists.this);
			}
		});
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}

	private void showMoods() {
		// A null selectedMood marks the moods view; late playlist replies check it and are
		// dropped.
		selectedMood = null;
		titleView.setText(SkinResourcesUtils.resolveString("tidal_Playlists").toUpperCase());
		playlistsList.setVisibility(View.GONE);
		moodsGrid.setVisibility(View.VISIBLE);
		// The empty view shows only once moods have loaded and are empty; null means not yet
		// loaded.
		showEmptyView(moods != null && moods.size() == 0);
	}

	private void startLoading() {
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tidal_Loading____"));
		// hide the loading indicator after 15 seconds if no answer arrives
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);
			}
		}, 15000);
	}

	private void loadMoods() {
		startLoading();
		TiDalRequestAction.loadNamedCategories("342x342", new TiDalRequestAction.IOnTiDalRequestMainDetailsListener() {
			@Override
			public void onMainItemsLoaded(final List<TiDalMainBaseItem> items) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						// A null reply keeps the previous moods.
						if (items != null) {
							moods = items;
							moodsAdapter.setItems(items);
							moodsAdapter.notifyDataSetChanged();
						}
						// While a mood is open the empty view belongs to its playlists, so it is
						// only touched on the moods view.
						if (selectedMood == null) {
							showEmptyView(moods == null || moods.size() == 0);
						}
					}
				});
			}

			@Override
			public void onError(Throwable e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						WAApplication.instance.showLoading(getActivity(), false, null);
						if (selectedMood == null) {
							showEmptyView(moods == null || moods.size() == 0);
						}
					}
				});
			}
		});
	}

	/**
	 * A mood's playlists are at moods/&lt;path&gt;/playlists; the mood's path is in its title and
	 * its name in its id, as for the genres.
	 */
	private void loadPlaylists(final TiDalMainBaseItem mood) {
		selectedMood = mood;
		// The mood's name is kept in id.
		titleView.setText(mood.id == null ? "" : mood.id.toUpperCase());
		moodsGrid.setVisibility(View.GONE);
		playlistsList.setVisibility(View.VISIBLE);
		// Clears the previous mood's playlists so they do not show while this mood loads.
		playlistsAdapter.setTracks(null);
		playlistsAdapter.notifyDataSetChanged();
		showEmptyView(false);
		startLoading();
		TiDalRequestAction.loadPlaylistTracks("moods", mood.title, "playlists", "320x214", 0, 50,
				new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
					@Override
					public void onTracksLoaded(String category, int total, final List<TiDalTracksBaseItem> tracks) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								WAApplication.instance.showLoading(getActivity(), false, null);
								// Identity check: if the user went back or picked another mood
								// meanwhile, this reply is dropped, though the loading indicator
								// is still hidden.
								if (selectedMood != mood) {
									return;
								}
								playlistsAdapter.setTracks(tracks);
								playlistsAdapter.notifyDataSetChanged();
								showEmptyView(tracks == null || tracks.size() == 0);
							}
						});
					}

					@Override
					public void onError(Throwable error) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								WAApplication.instance.showLoading(getActivity(), false, null);
								// An error for a mood no longer shown leaves the current view
								// alone.
								if (selectedMood == mood) {
									showEmptyView(true);
								}
							}
						});
					}
				});
	}
}
