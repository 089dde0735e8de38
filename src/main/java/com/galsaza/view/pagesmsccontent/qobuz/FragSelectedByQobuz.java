package com.galsaza.view.pagesmsccontent.qobuz;

import android.content.res.ColorStateList;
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
import com.galsaza.adapter.qobuz.QobuzBaseAdapter;
import com.galsaza.adapter.qobuz.QobuzSelectedByQobuzAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzSelectedByQobuzItem;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Albums selected by Qobuz (editor picks) list (a tab of FragQobuzMainContent), paged 50 items at a time by pulling from the end, like
 * FragDownloadCharts; later pages are merged without repeating ids. The other lists of the main page (FragSelectedByTheMedia,
 * FragStreamingCharts, FragQobuzPlaylist) are this one with their own layout, adapter, item class, request and item page.
 */
public class FragSelectedByQobuz extends FragQobuzBase {
	private Handler handler = new Handler();
	private RelativeLayout emptyLayout = null;
	private TextView emptyTextView = null;
	protected List<QobuzBaseItem> items = null;
	protected QobuzBaseAdapter adapter = null;
	protected int layout = R.layout.frag_qobuz_selectedbyqobuz;
	protected Class<? extends QobuzBaseItem> itemClass = QobuzSelectedByQobuzItem.class;

	private int offset = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listRefreshEnabled = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once and kept in cview. Later calls return it, so initView and
		// bindSlots run once per fragment.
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
		// Every resume reloads from the first page and drops the pages held so far.
		items = null;
		offset = 0;
		loadItems();
	}

	@Override
	public void initView() {
		emptyLayout = (RelativeLayout) cview.findViewById(R.id.emtpy_layout);
		emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
		listView = (PTRListView) cview.findViewById(R.id.vlist);
		// Only a pull from the end is allowed, and that pull loads the next page.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xffffffff));
		listView.getRefreshableView().setScrollingCacheEnabled(false);
		setEmptyViewVisible(false);

		initPageView(cview);

		adapter = createAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The next page starts after the items held. If 3 of the second 50 were
				// duplicates, items holds 97 and the next offset is 97. The overlap is then
				// dropped by addUniqueItems.
				if (items != null) {
					offset = items.size();
				}
				loadItems();
			}

		});
		bindItemClicks();
	}

	protected QobuzBaseAdapter createAdapter() {
		return new QobuzSelectedByQobuzAdapter(getActivity(), this);
	}

	/** A tap on an item opens its page. */
	protected void bindItemClicks() {
		((QobuzSelectedByQobuzAdapter) adapter).setOnItemClickedListener(new QobuzSelectedByQobuzAdapter.IOnItemClickedListener() {

			@Override
			public void onItemClicked(int position) {
				FragNewReleaseDetail frag = new FragNewReleaseDetail();
				// position indexes items directly. This holds because items is the list given to
				// the adapter.
				QobuzSelectedByQobuzItem item = (QobuzSelectedByQobuzItem) items.get(position);
				frag.setReleaseItem(item.toNewReleasesItem(item));
				FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
			}
		});
	}

	protected void setAdapterItems(List<QobuzBaseItem> list) {
		((QobuzSelectedByQobuzAdapter) adapter).setItems(list);
	}

	/** Asks for the page of 50 items from offset. */
	protected void request(int offset, QobuzRequestAction.IRequestCallBack callback) {
		// The page size is fixed here, but the next offset comes from items.size(), not from this
		// 50.
		QobuzRequestAction.getEditorPicks(offset, 50, callback);
	}

	protected String idOf(QobuzBaseItem item) {
		return ((QobuzSelectedByQobuzItem) item).id;
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}

	private QobuzRequestAction.IRequestCallBack requestCallback = new QobuzRequestAction.IRequestCallBack() {

		@Override
		public void onSuccess(final List<QobuzBaseItem> list) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			// The loading indicator is hidden before this check, so it goes away even if the
			// result is dropped.
			if (handler == null || adapter == null)
				return;
			handler.post(new Runnable() {

				@Override
				public void run() {
					listView.onRefreshComplete();
					// An empty first page leaves items unchanged. An empty later page still hides
					// the empty view.
					if ((list != null && list.size() != 0) || offset != 0) {
						setEmptyViewVisible(false);
						if (items != null && items.size() > 0) {
							addUniqueItems(list);
						} else {
							// The returned list itself is adopted, so later pages are appended
							// into that same list.
							items = list;
						}
					}
					setAdapterItems(items);
					adapter.notifyDataSetChanged();
				}

			});
		}

		@Override
		public void onError(Throwable error, int statusCode) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					// On error, the items already loaded are kept and shown again.
					if (items != null && items.size() != 0) {
						setEmptyViewVisible(false);
						setAdapterItems(items);
						adapter.notifyDataSetChanged();
					}
					listView.onRefreshComplete();
					WAApplication.instance.showLoading(getActivity(), false, null);
				}

			});
		}

	};

	private void loadItems() {
		setEmptyViewVisible(false);
		WAApplication.instance.showLoading(getActivity(), true,
				SkinResourcesUtils.resolveString("qobuz_Loading____"));
		request(offset, requestCallback);
	}

	private void addUniqueItems(List<QobuzBaseItem> list) {
		if (list == null) {
			return;
		}
		List<QobuzBaseItem> addList = new ArrayList<QobuzBaseItem>();
		for (QobuzBaseItem item : list) {
			// Items of another class are skipped.
			if (!itemClass.isInstance(item))
				continue;
			boolean found = false;
			for (QobuzBaseItem targetItem : items) {
				// String.valueOf turns a null id into "null", so two null ids count as duplicates
				// and no NullPointerException is thrown.
				if (itemClass.isInstance(targetItem) && String.valueOf(idOf(targetItem)).equals(String.valueOf(idOf(item)))) {
					found = true;
					break;
				}
			}
			if (!found) {
				addList.add(item);
			}
		}
		// New items are added after the scan, so items is never changed while it is being
		// iterated.
		items.addAll(addList);
	}

	private void setEmptyViewVisible(boolean visible) {
		if (visible) {
			emptyLayout.setVisibility(View.VISIBLE);
			emptyTextView.setText(SkinResourcesUtils.resolveString("content_Fail"));
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
	}
}
