/*
 * Shows a grid of new releases, requested 50 at a time, with pull-up paging and a detail page on
 * tap. Each resume, and each genre-filter message from the observed update stream, discards the
 * list and requests again from offset 0; a pull from the end sets the offset to the current list
 * size and requests the next page. requestCallback moves the result onto the handler's looper,
 * merges later pages without repeating album ids, and refreshes the adapter.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.adapter.qobuz.QobuzNewReleasesAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.observable.MessageItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragQobuzNewRelease extends FragQobuzBase {
	private Resources resources;
	private Handler handler = new Handler();

	private RelativeLayout container = null;
	private RelativeLayout emptyLayout = null;
	private TextView emptyTextView = null;

	private List<QobuzBaseItem> releaseItems = null;
	/**
	 * Offset sent with the next request: 0 for a fresh load, otherwise the number of items already
	 * held.
	 */
	private int loadOffset = 0;
	private QobuzNewReleasesAdapter releaseAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		resources = WAApplication.instance.getResources();

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (null == cview) {
			cview = inflater.inflate(R.layout.frag_qobuz_new_releases, null);

			initView();
			bindSlots();
			initUtils();
		}

		return cview;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Paging is set up again on each resume and only pull-from-end is enabled, which is why
		// onPullDownToRefresh can stay empty.
		gridView.setJustScrolling(false);
		gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));

		// The list is cleared on every resume, so the page reloads. loadOffset is reset too,
		// so the request starts from the first page.
		releaseItems = null;
		loadOffset = 0;
		updateRefreshMode();
	}

	@Override
	public void initView() {
		container = (RelativeLayout) cview.findViewById(R.id.container);
		emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
		emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
		gridView = (PTRGridView) cview.findViewById(R.id.vgrid);

		initPageView(cview);
		setEmptyViewVisible(false);
		releaseAdapter = new QobuzNewReleasesAdapter(getActivity(), this);
		gridView.setAdapter(releaseAdapter);
	}

	@Override
	public void bindSlots() {
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (releaseItems != null) {
					loadOffset = releaseItems.size();
				}

				updateRefreshMode();
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FragNewReleaseDetail detail = new FragNewReleaseDetail();
				// position is used directly as an index into releaseItems, and the element there
				// is cast to a release item for the detail page.
				detail.setReleaseItem((QobuzNewReleasesItem) releaseItems.get(position));
				FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, detail, true);
			}
		});
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}

	/**
	 * Always starts a fetch: it hides the empty view, shows loading and requests 50 releases from
	 * loadOffset.
	 */
	private void updateRefreshMode() {
		setEmptyViewVisible(false);
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
		QobuzRequestAction.getNewReleases(50, loadOffset, requestCallback);
	}

	QobuzRequestAction.IRequestCallBack requestCallback = new QobuzRequestAction.IRequestCallBack() {
		@Override
		public void onSuccess(final List<QobuzBaseItem> list) {
			// Loading is hidden at once, but the grid and list changes run inside the posted
			// Runnable; with no handler or adapter the result is dropped.
			WAApplication.instance.showLoading(getActivity(), false, null);

			if (handler != null && releaseAdapter != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						gridView.onRefreshComplete();

						// && binds tighter than ||, so the block runs when the page has items or
						// when this was a follow-up page. Example: a first load returning nothing
						// skips it, so releaseItems stays null and the adapter receives null; a
						// later empty page still enters and merges nothing.
						if (list != null && list.size() != 0 || loadOffset != 0) {
							setEmptyViewVisible(false);

							if (releaseItems != null && releaseItems.size() > 0) {
								appendNewReleases(list);
							} else {
								// The first page is stored as the list received, so later merges
								// add to that same list object.
								releaseItems = list;
							}
						}

						releaseAdapter.setItems(releaseItems);
						releaseAdapter.notifyDataSetChanged();
					}
				});
			}
		}

		@Override
		public void onError(Throwable t, int rescode) {
			// On failure any items already held are shown again; with none held the grid is left
			// as it was.
			if (releaseItems != null && releaseItems.size() != 0) {
				setEmptyViewVisible(false);
				releaseAdapter.setItems(releaseItems);
				releaseAdapter.notifyDataSetChanged();
			}

			gridView.onRefreshComplete();
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	};

	// adds only the releases that are not already in the list
	private void appendNewReleases(List<QobuzBaseItem> list) {
		// Compares albumId in a nested scan, so each merge costs the incoming count times the held
		// count. Incoming entries of other types are dropped, and duplicates inside the same
		// incoming page are not checked against each other.
		List<QobuzBaseItem> items = new ArrayList<>();

		for (int i = 0; i < list.size(); i++) {
			QobuzBaseItem checkedItem = list.get(i);
			if (checkedItem instanceof QobuzNewReleasesItem) {
				boolean isExist = false;
				for (int k = 0; k < releaseItems.size(); k++) {
					QobuzBaseItem item = releaseItems.get(k);
					if (item instanceof QobuzNewReleasesItem) {
						if (((QobuzNewReleasesItem) item).albumId.equals(((QobuzNewReleasesItem) checkedItem).albumId)) {
							isExist = true;
							break;
						}
					}
				}
				if (!isExist) {
					items.add(checkedItem);
				}
			}
		}

		if (items != null) {
			releaseItems.addAll(items);
		}
	}

	private void setEmptyViewVisible(boolean bl) {
		if (bl) {
			emptyLayout.setVisibility(View.VISIBLE);
			String noResult = SkinResourcesUtils.resolveString("qobuz_No_Results");
			emptyTextView.setText(noResult);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		if (data instanceof MessageItem) {
			MessageItem messageItem = (MessageItem) data;
			// A genre filter change clears the list and requests again from the first
			// page.
			if (messageItem.getType() == MessageType.Type_MainPage_Filter_Genres) {
				releaseItems = null;
				loadOffset = 0;
				updateRefreshMode();
			}
		}
	}
}
