package com.galsaza.view.pagesmsccontent.qobuz.artist;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.adapter.qobuz.QobuzBaseAdapter;
import com.galsaza.adapter.qobuz.SimilarArtistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.SimilarArtistItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;

import java.util.ArrayList;
import java.util.List;

/**
 * All artists similar to an artist ("more" on FragQobuzSeeArtist): a grid of the artists already
 * loaded there, pulling from the end loads the next 50; a tap opens that artist's page. The
 * artist's whole discography (FragDiscographyDetail) is this grid with its own layout, adapter,
 * request and item page.
 */
public class FragSimilarArtistDetail extends FragQobuzBase {
	private TextView titleView = null;
	private Button backButton = null;
	private Button moreButton = null;
	private RelativeLayout emptyLayout = null;
	private TextView emptyTextView = null;
	/**
	 * Bound to the Looper of the thread that constructs the fragment; the request callbacks post
	 * through it so the views are touched on that thread.
	 */
	private Handler handler = new Handler();

	protected QobuzBaseAdapter adapter = null;
	protected List<QobuzBaseItem> artists = new ArrayList<>();
	protected QobuzNewReleasesItem artistItem = null;
	/**
	 * Subclasses replace this in their initializer, which runs before onCreateView inflates it.
	 */
	protected int layout = R.layout.frag_qobuz_similar_artist_detail;

	private String title = "";

	public void setArtists(List<QobuzBaseItem> list) {
		// A new list each time, so what loadMore appends never reaches the caller's list; null
		// gives an empty grid.
		artists = new ArrayList<>();
		if (list != null) {
			artists.addAll(list);
		}
	}

	/**
	 * Must be called before the view is created: the title is only read in initView.
	 */
	public void setArtistAndTitle(QobuzNewReleasesItem item, String title) {
		artistItem = item;
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// cview survives while the fragment is on the back stack, so views, listeners and the
		// adapter are built only once.
		if (cview == null) {
			cview = inflater.inflate(layout, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on every resume; showArtists then redraws whatever is already loaded.
		gridView.setJustScrolling(false);
		// Only a pull from the end loads; a pull from the start is closed at once.
		gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));
		showArtists();
	}

	@Override
	public void initView() {
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
		emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
		gridView = (PTRGridView) cview.findViewById(R.id.vgrid);

		titleView.setText(title == null ? "" : title.toUpperCase());
		moreButton.setVisibility(View.INVISIBLE);

		initPageView(cview);
		adapter = createAdapter();
		gridView.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragTabUtils.popBackStack2(getActivity());
			}
		});

		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Nothing is reloaded from the top, so the indicator is closed straight away.
				gridView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				loadMore();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores positions outside artists.
				if (position < 0 || position >= artists.size()) {
					return;
				}
				open(artists.get(position));
			}
		});
	}

	protected QobuzBaseAdapter createAdapter() {
		return new SimilarArtistAdapter(getActivity(), this);
	}

	/** Opens the page of an item of the grid. */
	protected void open(QobuzBaseItem item) {
		FragQobuzSeeArtist frag = new FragQobuzSeeArtist();
		frag.setArtistItem(((SimilarArtistItem) item).toNewReleaseItem((SimilarArtistItem) item));
		replaceFragment(getActivity(), R.id.vfrag, frag, true);
	}

	/** Asks for the next 50 items after those shown. */
	protected void request(QobuzRequestAction.IRequestCallBack callback) {
		// The offset is the count already shown, e.g. with 50 shown it asks for items 50 to 99.
		// artistItem must be set; loadMore checks that.
		QobuzRequestAction.getSimilarArtists(artistItem.id, artists.size(), 50, callback);
	}

	/** The items that an answer adds to the grid. */
	protected List<QobuzBaseItem> more(List<QobuzBaseItem> answer) {
		// Returned as is here; subclasses unwrap answers whose items are nested. A null result
		// adds nothing.
		return answer;
	}

	protected void setAdapterItems(List<QobuzBaseItem> list) {
		((SimilarArtistAdapter) adapter).setItems(list);
		((SimilarArtistAdapter) adapter).setMaxCount(list.size());
	}

	@Override
	public void initUtils() {
	}

	private void loadMore() {
		// Without an artist there is nothing to ask for, but the pull indicator must still be
		// completed, or it stays in its refreshing state.
		if (artistItem == null) {
			gridView.onRefreshComplete();
			return;
		}
		// Both callbacks hide this overlay again.
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
		request(artistCallback);
	}

	QobuzRequestAction.IRequestCallBack artistCallback = new QobuzRequestAction.IRequestCallBack() {
		@Override
		public void onSuccess(final List<QobuzBaseItem> items) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					gridView.onRefreshComplete();
					if (more(items) != null) {
						// Appended after the shown items, so the next offset grows by the number
						// returned; an empty answer leaves the offset unchanged, and the next pull
						// asks for the same page again.
						artists.addAll(more(items));
					}
					showArtists();
				}
			});
		}

		@Override
		public void onError(Throwable throwable, int errorCode) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					gridView.onRefreshComplete();
					// Nothing is added on error; redrawing keeps the empty view in line with the
					// current list.
					showArtists();
				}
			});
		}
	};

	private void showArtists() {
		// An empty list shows the no-results text, and the adapter still gets the empty list.
		if (artists.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			emptyTextView.setText(SkinResourcesUtils.resolveString("qobuz_No_Results"));
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
		setAdapterItems(artists);
		adapter.notifyDataSetChanged();
	}
}
