package com.galsaza.view.pagesmsccontent.qobuz.discography;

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
import com.galsaza.adapter.qobuz.DiscographyAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumItem;
import com.galsaza.model.qobuz.artist.ArtistAlbumTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole discography of an artist ("more" on FragQobuzSeeArtist): a grid of the albums already
 * loaded there, pulling from the end loads the next 50 albums.
 */
public class FragDiscographyDetail extends FragQobuzBase {
	private TextView titleView = null;
	private Button backButton = null;
	private Button moreButton = null;
	private RelativeLayout emptyLayout = null;
	private TextView emptyTextView = null;
	private Handler handler = new Handler();

	private DiscographyAdapter adapter = null;
	private List<QobuzBaseItem> albums = new ArrayList<>();
	private QobuzNewReleasesItem artistItem = null;

	public void setAlbums(List<QobuzBaseItem> list) {
		albums = new ArrayList<>();
		if (list != null) {
			albums.addAll(list);
		}
	}

	public void setArtistItem(QobuzNewReleasesItem item) {
		artistItem = item;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_qobuz_discography_detail, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void onResume() {
		super.onResume();
		gridView.setJustScrolling(false);
		gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));
		showAlbums();
	}

	@Override
	public void initView() {
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
		emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
		gridView = (PTRGridView) cview.findViewById(R.id.vgrid);

		titleView.setText(SkinResourcesUtils.resolveString("qobuz_Discography").toUpperCase());
		moreButton.setVisibility(View.INVISIBLE);

		initPageView(cview);
		adapter = new DiscographyAdapter(getActivity());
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
				if (position < 0 || position >= albums.size()) {
					return;
				}
				ArtistAlbumTracks item = (ArtistAlbumTracks) albums.get(position);
				FragNewReleaseDetail frag = new FragNewReleaseDetail();
				frag.setReleaseItem(item.toNewReleaseItem(item));
				replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		});
	}

	@Override
	public void initUtils() {
	}

	private void loadMore() {
		if (artistItem == null) {
			gridView.onRefreshComplete();
			return;
		}
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
		QobuzRequestAction.getArtistAlbums(artistItem.id, "albums", albums.size(), 50, albumCallback);
	}

	QobuzRequestAction.IRequestCallBack albumCallback = new QobuzRequestAction.IRequestCallBack() {
		@Override
		public void onSuccess(final List<QobuzBaseItem> items) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);
					gridView.onRefreshComplete();
					// the first item carries the artist and its album list
					if (items != null && items.size() > 0 && items.get(0) instanceof ArtistAlbumItem) {
						List<QobuzBaseItem> more = ((ArtistAlbumItem) items.get(0)).albums;
						if (more != null) {
							albums.addAll(more);
						}
					}
					showAlbums();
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
					showAlbums();
				}
			});
		}
	};

	private void showAlbums() {
		if (albums.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			emptyTextView.setText(SkinResourcesUtils.resolveString("qobuz_No_Results"));
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
		adapter.setItems(albums);
		adapter.setMaxCount(albums.size());
		adapter.notifyDataSetChanged();
	}
}
