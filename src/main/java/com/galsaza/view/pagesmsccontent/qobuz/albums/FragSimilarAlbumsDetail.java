/*
 * Shows a titled grid of albums related to one release, either from a list handed in before
 * display or fetched in pages of 50 by the release's album id. A caller sets the release, title
 * and optional items, then the view is inflated once and wired to back and item-click handlers.
 * When the enter animation ends, an empty list starts a request whose callback merges results into
 * items, and showLogoutDialog renders them or a no-results message. Callback work reaches the UI
 * through handler8, and tapping an album opens its release detail in place of this fragment.
 */
package com.galsaza.view.pagesmsccontent.qobuz.albums;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.adapter.qobuz.NewReleaseDetailSimilarAlbumAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragSimilarAlbumsDetail extends FragQobuzBase {

	private Resources resources5 = null;

	private TextView titleView = null;
	private Button backButton = null;
	private Button moreButton = null;

	private RelativeLayout emptyLayout = null;
	private TextView emptyTextView = null;
	/**
	 * Bound to the looper of the thread that constructs the fragment; callbacks post all list and
	 * view updates here.
	 */
	private Handler handler8 = new Handler();
	private String title = "";

	private NewReleaseDetailSimilarAlbumAdapter adapter = null;
	private List<QobuzBaseItem> items = new ArrayList<>();
	private QobuzNewReleasesItem release = null;

	/**
	 * Call before the view is created: title is read only once in initView, and release is
	 * dereferenced when a fetch starts.
	 */
	public void setReleaseAndTitle(QobuzNewReleasesItem release, String title) {
		this.release = release;
		this.title = title;
	}

	/**
	 * Preset items skip the request; each element must be a QobuzNewReleasesItem because item
	 * clicks cast to that type.
	 */
	public void setItems(List<QobuzBaseItem> paramItems) {
		items = paramItems;
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
		// cview is kept across calls, so returning from the back stack reuses the existing view
		// and listeners instead of rebuilding them.
		if (cview == null) {
			cview = paramLayoutInflater.inflate(R.layout.frag_similar_albums_detail, null);
			initView();
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void onActivityCreated(Bundle paramBundle) {
		super.onActivityCreated(paramBundle);
	}

	@Override
	public void onResume() {
		super.onResume();
		this.gridView.setJustScrolling(true);
		// 上拉加载更多
		gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		ColorStateList color = ColorStateList.valueOf(Color.WHITE);
		gridView.getLoadingLayoutProxy().setLoadingTextColor(color);
	}

	@Override
	protected void onEnterAnimationEnd() {
		// The 100 ms delay keeps loading out of the transition; if items are already present they
		// are only rendered.
		handler8.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (items == null || items.size() <= 0) {
					updateRefreshMode();
				} else {
					showLogoutDialog();
				}
			}
		}, 100);
	}

	@Override
	public void initView() {
		resources5 = WAApplication.instance.getResources();
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		backButton = (Button) cview.findViewById(R.id.vback);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
		emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
		gridView = (PTRGridView) cview.findViewById(R.id.vgrid);

		// A null title shows as empty; otherwise it is upper-cased in the default locale.
		titleView.setText(title == null ? "" : title.toUpperCase());

		initPageView(cview);
		setEmptyVisible(false);
		adapter = new NewReleaseDetailSimilarAlbumAdapter(getActivity(), this);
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

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				handler8.post(new Runnable() {

					@Override
					public void run() {
						FragNewReleaseDetail frag = new FragNewReleaseDetail();
						// position is final, so the posted task opens the item that was tapped.
						frag.setReleaseItem((QobuzNewReleasesItem) items.get(position));
						replaceFragment(getActivity(), R.id.vfrag, frag, true);
					}
				});
			}
		});
	}

	@Override
	public void initUtils() {
	}

	private int page = 0;

	private void updateRefreshMode() {
		WAApplication.instance.showLoading(this.getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
		// Asks for up to 50 results at offset page for the release's album id; the answer arrives
		// in requestCallback.
		QobuzRequestAction.searchAllArtists(release.albumId, page, 50, requestCallback);
	}

	QobuzRequestAction.IRequestCallBack requestCallback = new QobuzRequestAction.IRequestCallBack() {
		@Override
		public void onSuccess(List<QobuzBaseItem> itemList) {
			handler8.post(new Runnable() {
				@Override
				public void run() {
					gridView.onRefreshComplete();
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			});
			// Only a non-empty result changes items: it is appended to a non-empty list or
			// replaces an empty or null one, so 0 items plus 12 results gives 12, and 20 plus 12
			// gives 32.
			if (page == 0 && itemList == null || (itemList != null && itemList.size() > 0)) {
				if (itemList != null && itemList.size() > 0) {
					if (items != null && items.size() > 0) {
						items.addAll(itemList);
					} else
						items = itemList;
				}
			}
			// Runs even for an empty result, so the no-results message appears when nothing came
			// back.
			showLogoutDialog();
		}

		@Override
		public void onError(Throwable err, int code) {
			handler8.post(new Runnable() {
				@Override
				public void run() {
					gridView.onRefreshComplete();
					// On failure items stay as they were, so the grid shows the old list again or
					// the no-results message.
					showLogoutDialog();
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			});
		}
	};

	private void showLogoutDialog() {
		if (handler8 != null) {
			handler8.post(new Runnable() {
				@Override
				public void run() {
					// Null and empty lists both show the no-results layout, and the adapter still
					// receives items and is notified in both branches.
					if (items == null || items.size() == 0) {
						setEmptyVisible(true);
					} else {
						setEmptyVisible(false);
					}
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	private void setEmptyVisible(boolean bool) {
		if (bool) {
			emptyLayout.setVisibility(View.VISIBLE);
			// Resolved through the skin utilities each time the layout is shown.
			String sss = SkinResourcesUtils.resolveString("qobuz_No_Results");
			emptyTextView.setText(sss);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	/* (non-Javadoc)
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		if (data instanceof MessageMenuObject) {
			MessageMenuObject obj = (MessageMenuObject) data;
			MessageMenuType type = obj.getType();
			if (type == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				if (handler8 != null) {
					handler8.post(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
		}
	}
}
