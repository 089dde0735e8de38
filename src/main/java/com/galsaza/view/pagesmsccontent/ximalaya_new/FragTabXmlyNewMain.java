/*
 * Shows a browse page with three tabs, numbered 1 to 3, filled by categories, live provinces and
 * announcer categories, each kept in its own list. The first load fetches an access token, and
 * that callback then requests categories; tabs 2 and 3 are fetched when opened while empty. Each
 * content response is stored under the tab that requested it and drawn only if that tab is still
 * selected. refreshList posts the chosen list to the adapter together with the current tab index.
 * Tapping a row opens a detail fragment picked by the current tab, and the more button opens the
 * search page.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.ximalaya_new.IXmlyNewCallback;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ximalaya_new.XmlyNewMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewCategoriesListItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhiboItemInfo;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboItemInfo;
import com.galsaza.utils.FixMemory;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei.FragTabXmlyNewTagList;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;
import com.galsaza.view.pagesmsccontent.ximalaya_new.zhibo.FragTabXmlyNewZhiboStation;
import com.galsaza.view.pagesmsccontent.ximalaya_new.zhubo.FragTabXmlyNewZhuboDetail;

import java.util.ArrayList;
import java.util.List;

public class FragTabXmlyNewMain extends FragTabXmlyNewBase implements
		IInitView {
	private TextView titleView = null;
	private Button backBtn = null;
	private Button moreBtn = null;
	private TextView emptyLabel = null;

	private Resources resources = null;
	private XmlyNewMainAdapter adapter = null;
	Handler handler = new Handler();
	/**
	 * Cleared when the token request fails. While it is false, an empty tab 1 reloads through the
	 * token request instead of fetching categories directly.
	 */
	private boolean loaded = false;

	private RadioGroup radioGroup = null;
	private RadioButton categoryRadio = null, liveRadio = null,
			anchorRadio = null;
	private List<XmlyNewBaseItem> categories = new ArrayList<XmlyNewBaseItem>();
	private List<XmlyNewBaseItem> liveStations = new ArrayList<XmlyNewBaseItem>();
	private List<XmlyNewBaseItem> anchors = new ArrayList<XmlyNewBaseItem>();
	/**
	 * Selected tab: 1 categories, 2 live stations, 3 anchors. It decides which list openItem,
	 * loadContent and refreshList use.
	 */
	private int tabIndex = 1;

	IXmlyNewCallback categoryCallback = new IXmlyNewCallback() {

		@Override
		public void onSuccess(List<XmlyNewBaseItem> result) {
			// The token step's own result is not used; success only chains into the categories
			// request, whose results go to the tab 1 callback.
			XmlyNewHttpRequestAction.fetchCategories(contentCallback);
		}

		@Override
		public void onError(Throwable exception) {
			loaded = false;
			WAApplication.instance.showLoading(getActivity(), false, null);
			// On token failure the empty label is shown directly and no list is redrawn.
			emptyLabel.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Results are stored under the tab that made the request and are shown only while that tab
	 * is still current.
	 */
	IXmlyNewCallback contentCallback = contentCallbackFor(1);

	/**
	 * Binds a new callback to the given tab, so a response is filed under the tab that asked for
	 * it even after the user switches tabs.
	 */
	private IXmlyNewCallback contentCallbackFor(final int tab) {
		return new IXmlyNewCallback() {

		@Override
		public void onSuccess(List<XmlyNewBaseItem> result) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			if (tab == 1) {
				categories = result;
			} else if (tab == 2) {
				liveStations = result;
			} else if (tab == 3) {
				anchors = result;
			}
			// Example: if tab 2 is requested and the user moves to tab 3 before the reply,
			// liveStations is updated but tab 3's list stays on screen.
			if (tab == tabIndex) {
				refreshList(result);
			}
		}

		@Override
		public void onError(Throwable exception) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			// A failure for a tab that is no longer shown is ignored. For the current tab, its
			// stored list is redrawn, which shows the empty label if that list is empty.
			if (tab != tabIndex) {
				return;
			}
			if (tabIndex == 1) {
				refreshList(categories);
			} else if (tabIndex == 2) {
				refreshList(liveStations);
			} else if (tabIndex == 3) {
				refreshList(anchors);
			}
		}

		};
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		FixMemory.clearInputMethodLeaks(getActivity());
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.frag_xmly_new_main;
	}
	
	@Override
	public boolean hasMoreDialog() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Each time the activity is created, the page returns to tab 1 and starts again from the
		// token request.
		this.tabIndex = 1;
		this.loadCategories();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		emptyLabel = (TextView) cview.findViewById(R.id.id_emptylable);

		titleView = (TextView) cview.findViewById(R.id.vtitle);
		backBtn = (Button) cview.findViewById(R.id.vback);
		moreBtn = (Button) cview.findViewById(R.id.vmore);
		moreBtn.setVisibility(View.VISIBLE);
		initPageView(cview);

		radioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
		categoryRadio = (RadioButton) cview.findViewById(R.id.radio_one);
		liveRadio = (RadioButton) cview.findViewById(R.id.radio_two);
		anchorRadio = (RadioButton) cview.findViewById(R.id.radio_three);

		categoryRadio.setText(SkinResourcesUtils.resolveString("fenlei"));
		liveRadio.setText(SkinResourcesUtils.resolveString("zhibo"));
		anchorRadio.setText(SkinResourcesUtils.resolveString("zhubo"));

		emptyLabel.setText(SkinResourcesUtils
				.resolveString("search_No_search_result"));
		titleView.setText(SkinResourcesUtils
				.resolveString("ximalaya_XIMALAYA").toUpperCase());

		emptyLabel.setVisibility(View.GONE);
		// Pulling is disabled in both directions, since each tab's content comes from a single
		// request.
		initPTRBox(cview);
		((PullableListViewWithControl) vptrList).setCanPullDown(false);
		((PullableListViewWithControl) vptrList).setCanPullUp(false);

		adapter = new XmlyNewMainAdapter(getActivity());
		vptrList.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {
		bindSlotsForBackView(backBtn);

		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.refreshCompleted();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Ends load-more at once because there are no further pages to fetch.
				pullToRefreshLayout.loadmoreCompleted();
			}
		});

		vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> arg0, View arg1, int position, long arg3) {
				openItem(position);
			}
		});

		moreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FragTabXmlyNewSearchMain fragment = new FragTabXmlyNewSearchMain();
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				onTabChecked(checkedId);
			}
		});
	}

	/**
	 * position is used directly as an index into the current tab's list and cast to that tab's
	 * item type. The new fragment is added with the back-stack flag set.
	 */
	private void openItem(int position) {
		if (tabIndex == 1) {
			FragTabXmlyNewTagList fragment = new FragTabXmlyNewTagList();
			fragment.setTitle(((XmlyNewCategoriesListItem) categories.get(position)).categoryName);
			fragment.setCategory(categories.get(position));
			FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
		} else if (tabIndex == 2) {
			FragTabXmlyNewZhiboStation fragment = new FragTabXmlyNewZhiboStation();
			fragment.setZhiboInfo((XmlyNewZhiboItemInfo) liveStations.get(position));
			FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
		} else if (tabIndex == 3) {
			FragTabXmlyNewZhuboDetail fragment = new FragTabXmlyNewZhuboDetail();
			fragment.setItemInfo((XmlyNewZhuboItemInfo) anchors.get(position));
			FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
		}
	}

	private void onTabChecked(int id) {
		if (id == categoryRadio.getId()) {
			tabIndex = 1;
			// In both branches the current list is redrawn at once, so an empty tab shows the
			// empty label while its data loads; only an empty tab triggers a request.
			if (categories != null && categories.size() > 0) {
				refreshList(categories);
			} else {
				refreshList(categories);
				// Tab 1 goes back through the token request unless loaded is true.
				if (loaded) {
					loadContent();
				} else {
					loadCategories();
				}
			}
		} else if (id == liveRadio.getId()) {
			tabIndex = 2;
			if (liveStations != null && liveStations.size() > 0) {
				refreshList(liveStations);
			} else {
				refreshList(liveStations);
				loadContent();
			}
		} else if (id == anchorRadio.getId()) {
			tabIndex = 3;
			if (anchors != null && anchors.size() > 0) {
				refreshList(anchors);
			} else {
				refreshList(anchors);
				loadContent();
			}
		}
	}

	@Override
	public void initUtils() {
		showContentView(true);
		emptyInit();
	}

	private void emptyInit() {

	}

	private void loadCategories() {
		WAApplication.instance.showLoading(getActivity(), true,
				SkinResourcesUtils.resolveString("ximalaya_Loading____"));
		XmlyNewHttpRequestAction.fetchAccessToken(categoryCallback);
	}

	private void loadContent() {
		WAApplication.instance.showLoading(getActivity(), true,
				SkinResourcesUtils.resolveString("ximalaya_Loading____"));
		if (tabIndex == 1) {
			// Tab 1 reuses the stored callback bound to tab 1, while tabs 2 and 3 get a new
			// callback on each request.
			XmlyNewHttpRequestAction.fetchCategories(contentCallback);
		} else if (tabIndex == 2) {
			XmlyNewHttpRequestAction.fetchLiveProvinces(contentCallbackFor(2));
		} else if (tabIndex == 3) {
			XmlyNewHttpRequestAction.fetchAnnouncerCategories(contentCallbackFor(3));
		}
	}

	private void refreshList(final List<XmlyNewBaseItem> list) {
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					// tabIndex is read when the Runnable runs, so the adapter's content type
					// follows the tab selected at that moment.
					if (adapter != null) {
						if (list != null && list.size() > 0) {
							emptyLabel.setVisibility(View.GONE);
						} else {
							emptyLabel.setVisibility(View.VISIBLE);
						}
						adapter.setContentType(tabIndex);
						adapter.setItems(list);
						adapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
}
