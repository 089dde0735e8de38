/*
 * Lists best-selling albums in a pull-to-load-more list, fetching 50 entries per request from
 * QobuzRequestAction.getBestSellerAlbums starting at offset. Every resume clears the list and
 * reloads from offset 0. Pulling past the end sets offset to the number of items already loaded
 * and fetches the next page, whose entries are appended only when their id is new. The request
 * callback posts its work through handler4, where items is updated and handed to the adapter.
 * Tapping an entry opens FragNewReleaseDetail for it in R.id.vfrag, with a back-stack entry.
 */
package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.adapter.qobuz.QobuzDownloadChartsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzDownloadChartsItem;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.util.ArrayList;
import java.util.List;

public class FragDownloadCharts extends FragQobuzBase {
	private Handler handler4 = new Handler();
	private RelativeLayout containerLayout = null;
	private RelativeLayout emptyLayout = null;
	private TextView emptyTextView = null;
	private Resources resources2;
	private List<QobuzBaseItem> items = null;
	private QobuzDownloadChartsAdapter adapter = null;
	
	/**
	 * Index of the first chart entry to request: 0 after a resume, otherwise the count already
	 * loaded.
	 */
	private int offset = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stops FragQobuzBase.onResume from switching the list to BOTH, so the list keeps the
		// pull-from-end mode set in initView.
		listRefreshEnabled = false;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only once; later calls return the same cview with its
		// listeners.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_qobuz_downloadcharts, null);
			initView();
			bindSlots();
			initUtils();
		}
		
		return cview;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume discards loaded items and reloads from the first page.
		items = null;
		offset = 0;
		loadCharts();
	}
	
	@Override
	public void initView() {
		resources2 = WAApplication.instance.getResources();
		
		containerLayout = (RelativeLayout) cview.findViewById(R.id.container);
		emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
		emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
		listView = (PTRListView) cview.findViewById(R.id.vlist);
		// Only a pull past the end triggers a refresh, and it is used as load-more.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xffffffff));
		listView.getRefreshableView().setScrollingCacheEnabled(false);
		setEmptyViewVisible(false);
		
		initPageView(cview);
		
		adapter = new QobuzDownloadChartsAdapter(getActivity(), this);
		listView.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (items != null) {
					// With 50 items loaded, the next request starts at offset 50; if items is
					// null, the current offset is reused.
					offset = items.size();
				}
				loadCharts();
			}

		});
		adapter.setOnItemClickedListener(new QobuzDownloadChartsAdapter.IOnItemClickedListener() {

			@Override
			public void onItemClicked(int position) {
				FragNewReleaseDetail frag = new FragNewReleaseDetail();
				// position indexes items directly, which matches what the adapter shows because
				// the callbacks pass this same list to setItems.
				QobuzDownloadChartsItem item = (QobuzDownloadChartsItem) items
						.get(position);
				frag.setReleaseItem(item.toNewReleasesItem(item));
				FragQobuzBase.replaceFragment(getActivity(),
						R.id.vfrag, frag, true);
			}
		});
	}

	@Override
	public void initUtils() {
		super.initUtils();
		
	}

	private QobuzRequestAction.IRequestCallBack requestCallback = new QobuzRequestAction.IRequestCallBack() {

		@Override
		public void onSuccess(final List<QobuzBaseItem> list) {
			WAApplication.instance.showLoading(getActivity(),
					false, null);
			// The loading indicator is already hidden at this point, even if the list update is
			// skipped.
			if (handler4 == null || adapter == null)
				return;
			handler4.post(new Runnable() {

				@Override
				public void run() {
					listView.onRefreshComplete();
					// On a first page (offset 0) with an empty result, items is left as it is
					// (null after a resume). On later pages, results are merged; for example, 50
					// entries with 3 known ids append 47.
					if ((list != null && list.size() != 0) || offset != 0) {
						setEmptyViewVisible(false);
						if (items != null && items.size() > 0) {
							addUniqueItems(list);
						} else {
							// The callback's list becomes items itself, so later pages are
							// appended to that same list object.
							items = list;
						}
					}
					// The adapter is refreshed even when nothing was stored, so it can receive
					// null.
					adapter.setItems(items);
					adapter.notifyDataSetChanged();
				}

			});
		}

		@Override
		public void onError(Throwable error, int statusCode) {
			handler4.post(new Runnable() {

				@Override
				public void run() {
					// An error keeps whatever was already loaded; with nothing loaded, the adapter
					// is left untouched.
					if (items != null && items.size() != 0) {
						setEmptyViewVisible(false);
						adapter.setItems(items);
						adapter.notifyDataSetChanged();
					}
					listView.onRefreshComplete();
					WAApplication.instance.showLoading(getActivity(), false,
							null);
				}

			});
		}

	};
	
	private void loadCharts() {
		setEmptyViewVisible(false);
		WAApplication.instance.showLoading(getActivity(), true,
				SkinResourcesUtils.resolveString("qobuz_Loading____"));
		// 50 is the page size; the offset step on the next pull comes from items.size(), not from
		// this number.
		QobuzRequestAction.getBestSellerAlbums(offset,
				50, requestCallback);
	}
	
	/**
	 * Entries that are not QobuzDownloadChartsItem are skipped. The ids of new entries are
	 * compared only against items as it stood before the call, so two entries with the same id
	 * within list are both appended. The cost is list size times items size.
	 */
	private void addUniqueItems(List<QobuzBaseItem> list) {
		List<QobuzBaseItem> addList = new ArrayList<QobuzBaseItem>();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			QobuzBaseItem item = list.get(i);
			if (!(item instanceof QobuzDownloadChartsItem))
				continue;
			boolean flag = false;
			for (int j = 0, len = items.size(); j < len; j++) {
				QobuzBaseItem targetItem = items.get(j);
				if (targetItem instanceof QobuzDownloadChartsItem) {
					if (((QobuzDownloadChartsItem) targetItem).id
							.equals(((QobuzDownloadChartsItem) item).id)) {
						flag = true;
						break;
					}
				}
			}
			if (!flag) {
				addList.add(item);
			}
		}
		if (addList != null) {
			items.addAll(addList);
		}
	}

	/**
	 * Showing the layout also sets its text to the "content_Fail" string; hiding it uses GONE, so
	 * it takes no space.
	 */
	private void setEmptyViewVisible(boolean visible) {
		if (visible) {
			emptyLayout.setVisibility(View.VISIBLE);
			String emptyStr = SkinResourcesUtils.resolveString("content_Fail");
			emptyTextView.setText(emptyStr);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}
}
