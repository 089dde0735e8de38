/*
 * Searches radio items by keyword across four tabs (stations, songs, podcasts, playlists) and
 * lists the results in a pull-to-refresh list. Each tab has a search method that sends a paged
 * request through RadioNetGetData. That tab's listener then stores the reported total, advances
 * the page counter, merges the reply into that tab's result list and pushes the list into the one
 * shared RadionetAdapter on the UI thread. A single searching flag lets only one request run at a
 * time; a listener, an error path or finishLoading clears it. Two tab bars, a fixed top one and a
 * copy inside the list header, mirror each other's selection. The search history popup feeds a
 * chosen keyword back into the current tab's search.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.dlg.DlgSearchHistory;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetGetData;
import com.galsaza.view.pagesmsccontent.radionet.control.PlayRadiode;
import com.galsaza.view.pagesmsccontent.radionet.control.RadionetAdapter;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.SortType;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 搜索主页面
 */
public class FragSearchMain extends FragTabRadioNetBase implements IInitView, Observer {

	/**
	 * Creates the history popup and the data fetcher, and marks a search as pending so that
	 * onActivityCreated runs a search for any non-blank keyword already held.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		searchHistoryDialog = new DlgSearchHistory(getActivity(), "radiode_search");

		// 初始化 .
		activity = this.getActivity();
		radioNetData = new RadioNetGetData();
		pendingSearch = true;
	}

	/**
	 * Inflates and wires the layout only the first time. Later calls return the same cached view
	 * after removing it from its old parent, because a view can have only one parent and adding it
	 * again would throw.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_radiode_search_main, null);
			// Runs only when the view is first created; a reused view keeps its header views and
			// listeners.
			initView();
			// bindSlots needs the views found by initView, and initUtils colors those same views,
			// so these three calls must stay in this order.
			bindSlots();
			initUtils();
		} else {
			if (cview.getParent() != null) {
				((ViewGroup) cview.getParent()).removeView(cview);
			}
		}

		return cview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter is set after initView has added both header views, so the list wraps it in a
		// HeaderViewListAdapter, which getAdapter unwraps.
		vptrList.setAdapter(createAdapter());
		vptrList.setTag("FragSearchMain");
		// For a data row, the id comes from the wrapped adapter's getItemId for the row below the
		// two headers. It is then used directly as an index into getAdapter().getItems().
		vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 打开播客明细
				if (radioPodcasts.isChecked()) {
					// The podcast case is detected from the top tab button, which the header tab
					// group keeps checked in step with its own selection.
					openPodcastDetail((int) id, getAdapter().getItems());
				}
				// 打开音乐站明细
				else {
					openStationDetail((int) id, getAdapter().getItems());
				}
			}
		});

		// 有待执行的搜索.
		if (pendingSearch) {
			// A blank or null keyword skips the search but still clears the pending flag below, so
			// no later call retries it.
			if (keyword != null && keyword.trim().length() > 0) {
				keyword = keyword.trim();
				searchStations(keyword);
			}

			pendingSearch = false;
		} else {
			// With no pending search, as on a second onActivityCreated for the same fragment
			// instance, the list is simply made visible.
			vptrList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Dismisses the history popup so it is not left showing after the fragment leaves the
		// foreground.
		if (searchHistoryDialog != null && searchHistoryDialog.isShowing()) {
			searchHistoryDialog.dismiss();
		}
	}

	@Override
	public void initView() {

		// Finds every view, sets skinned labels and chooses the idle hint by Wi-Fi state. It also
		// adds two header rows to the list: the search box at list position 0 and a copy of the
		// tab bar at position 1.
		resources = WAApplication.instance.getResources();

		// 一级TAB.
		contentLayout = (RelativeLayout) cview.findViewById(R.id.vcontent);
		this.backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);

		emptyHintView = (TextView) cview.findViewById(R.id.vemptyHint);

		topTabLayout = (LinearLayout) cview.findViewById(R.id.tabhost_layout);
		topRadioGroup = (RadioGroup) cview.findViewById(R.id.radiogroup);
		radioStations = (RadioButton) cview.findViewById(R.id.radio_one);
		radioSongs = (RadioButton) cview.findViewById(R.id.radio_two);
		radioPodcasts = (RadioButton) cview.findViewById(R.id.radio_three);
		radioPlaylists = (RadioButton) cview.findViewById(R.id.radio_four);

		radioStations.setText(SkinResourcesUtils.resolveString("radionet_station"));
		radioSongs.setText(SkinResourcesUtils.resolveString("radionet_Songs"));
		radioPodcasts.setText(SkinResourcesUtils.resolveString("radionet_Podcasts"));
		radioPlaylists.setText(SkinResourcesUtils.resolveString("radionet_Playlists").toUpperCase());

		searchMsgView = (TextView) cview.findViewById(R.id.vsearch_msg);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setEnabled(false);
		moreButton.setVisibility(View.INVISIBLE);

		searchMsgView.setText(SkinResourcesUtils.resolveString("radionet_Find_your_favorite_station_n"));
		emptyHintView.setText(SkinResourcesUtils.resolveString("radionet_No_Result"));

		initPageView(cview);

		moreButton.setBackgroundResource(R.drawable.select_icon_more);

		initPTRBox(cview);

		// 显示提示信息.
		WifiManager wifiManager = (WifiManager) WAApplication.instance.getSystemService(Context.WIFI_SERVICE);
		// The idle hint text and its top icon depend only on WifiManager.isWifiEnabled(); no other
		// connection type is checked.
		if (wifiManager.isWifiEnabled()) {
			searchMsgView.setText(SkinResourcesUtils.resolveString("radionet_Find_your_favorite_station_n"));
			Drawable drawable = getResources().getDrawable(R.drawable.icon_available_search_an);
			// setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are
			// set from its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			searchMsgView.setCompoundDrawables(null, drawable, null, null);
		} else {

			searchMsgView
					.setText(SkinResourcesUtils.resolveString("radionet_Search_isn_t_available_the_phone_isn_t_connect_to_the_Internet").toString());
			Drawable drawable = getResources().getDrawable(R.drawable.icon_not_available_search_an);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			searchMsgView.setCompoundDrawables(null, drawable, null, null);
		}

		// 顶部搜索条件.
		View listViewHeader = View.inflate(getActivity(), R.layout.item_ttpod_search_box, null);
		// The search box is a list header, so it scrolls away with the results instead of staying
		// fixed above them.
		searchBox = (RelativeLayout) listViewHeader.findViewById(R.id.vsearch_box);

		searchButton = (Button) listViewHeader.findViewById(R.id.vearch_btn);

		searchButton.setText(SkinResourcesUtils.resolveString("search_Search"));

		// Header order matters: loadVisibleIcons assumes exactly two headers, with this one first.
		vptrList.addHeaderView(listViewHeader);
		vptrList.setHeaderDividersEnabled(false);

		// TAB Header.
		tabHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_radiogroup_3_radiobtns,
				null);
		// This header tab bar has three buttons and no playlists button, so only its child indexes
		// 0 to 2 line up with currentTab values 0 to 2.
		headerTabLayout = (LinearLayout) tabHeaderView.findViewById(R.id.tabhost_layout);
		headerRadioGroup = (RadioGroup) tabHeaderView.findViewById(R.id.radiogroup);

		((RadioButton) headerRadioGroup.getChildAt(0)).setText(SkinResourcesUtils.resolveString("radionet_Stations"));
		((RadioButton) headerRadioGroup.getChildAt(1)).setText(SkinResourcesUtils.resolveString("radionet_Songs"));
		((RadioButton) headerRadioGroup.getChildAt(2)).setText(SkinResourcesUtils.resolveString("radionet_Podcasts"));

		// Stays hidden until a history keyword is chosen, which makes it visible.
		headerTabLayout.setVisibility(View.GONE);

		vptrList.addHeaderView(tabHeaderView);

		// 初始状态.
		topTabLayout.setVisibility(View.GONE);

		emptyHintView.setVisibility(View.GONE);

		// 一级tag .
		titleView.setText(SkinResourcesUtils.resolveString("radionet_Search").toUpperCase());

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the observer registered in bindSlots, so the updater no longer keeps or calls
		// this fragment after it is destroyed.
		AlbumMetadataUpdater.getInstance().deleteObserver(this);
	}

	@Override
	public void bindSlots() {

		// 关闭.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FragTabUtils.popBackStack2(getActivity());
			}
		});

		// Paired with deleteObserver in onDestroy. java.util.Observable ignores adding the same
		// observer twice.
		AlbumMetadataUpdater.getInstance().addObserver(this);

		// 二级Tab的选择事件.
		headerRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			// Both tab groups call selectTab with the checked button's id, then check the matching
			// button in the other group. That fires the other group's listener, which checks back
			// a button that is already checked. A setChecked call that changes nothing fires no
			// event, so the exchange stops there.
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// 确定当前主页显示的TAB和其数据.
				selectTab(checkedId);

				// 同步一级TAB.
				RadioButton radioButton = (RadioButton) topRadioGroup.getChildAt(currentTab);
				if (radioButton != null) {
					radioButton.setChecked(true);
				}
			}
		});

		// 一级tab.
		topRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// 确定当前主页显示的TAB和其数据.
				selectTab(checkedId);

				// 同步二级TAB.
				RadioButton radioButton = (RadioButton) headerRadioGroup.getChildAt(currentTab);
				// getChildAt returns null past the last child. For example, currentTab 3 has no
				// button in this three-button header group, so nothing is checked.
				if (radioButton != null) {
					radioButton.setChecked(true);
				}
			}

		});

		// 历史记录.
		searchHistoryDialog.setOnHistoryItemClickListener(new DlgSearchHistory.OnHistoryItemClickListener() {

			// A history entry resets every tab's pages, totals and cached results, then searches
			// only the current tab. Other tabs are fetched later by selectTab when they are opened
			// with empty results.
			@Override
			public void onHistoryItemSelected(SearchHistoryItem historyItem) {

				// 显示二级tab.
				headerTabLayout.setVisibility(View.VISIBLE);

				// The box now shows the active keyword as its label, and the button's compound
				// icon is removed.
				searchButton.setText(historyItem.keyword);

				searchButton.setCompoundDrawables(null, null, null, null);

				// 重置数据.
				resetResults();

				// 显示搜索结果.
				if (0 == currentTab) {
					searchStations(historyItem.keyword);
				} else if (1 == currentTab) {
					searchSongs(historyItem.keyword);

				} else if (2 == currentTab) {
					searchPodcasts(historyItem.keyword);
				} else if (3 == currentTab) {
					searchPlaylists(historyItem.keyword);
				}
			}
		});

		// Opening the history popup also detaches this fragment. The popup's dismiss listener
		// below then calls releaseActivity.
		searchBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchHistoryDialog.show(v);
				FragTabUtils.detachFragment(getActivity(), FragSearchMain.this);

			}
		});

		searchHistoryDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				FragTabUtils.releaseActivity(getActivity());
			}
		});

		// Pull-down is turned off on the list, so the pull-up load-more path below is the one that
		// fetches further pages for the current tab.
		vptrList.setCanPullDown(false);
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

				// The pull-up indicator is closed at once. The page request below runs on its own,
				// and its listener calls loadmoreCompleted again when the reply arrives.
				pullToRefreshLayout.loadmoreCompleted();
				if (currentTab == 0) {
					searchStations(keyword);
				} else if (1 == currentTab) {
					searchSongs(keyword);
				} else if (2 == currentTab) {
					searchPodcasts(keyword);
				} else if (3 == currentTab) {
					searchPlaylists(keyword);
				}
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				resetLoadState();
				pullToRefreshLayout.refreshCompleted();
			}
		});

		// onScroll stores the visible range in fields, so that when scrolling settles
		// loadVisibleIcons can load images for only the rows then on screen.
		vptrList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 请求停止.
				getAdapter().skipImages = true;
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 开始载入图
					loadVisibleIcons(firstVisibleItem, lastVisibleItem);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				FragSearchMain.this.firstVisibleItem = firstVisibleItem;
				// lastVisibleItem is exclusive. For example, firstVisibleItem 5 with 7 visible
				// rows gives 12, one past the last shown position 11; both values count the header
				// rows.
				FragSearchMain.this.lastVisibleItem = firstVisibleItem + visibleItemCount;
			}
		});

	}

	/**
	 * 加载图片.
	 */
	private void loadVisibleIcons(int firstVisibleItem, int lastVisibleItem) {

		// 当前展示的数据.
		List<RadioItem> items = getAdapter().getItems();

		// 前两个子视图是列表头.
		for (int i = firstVisibleItem - 2, j = 0; i < lastVisibleItem - 2; i++, j++) {

			// Child j of the list shows list position firstVisibleItem + j; the two headers (search
			// box, then tab header) take positions 0 and 1, so data row i is at position i + 2.
			View view = vptrList.getChildAt(j);
			// Rows that have no view with id vicon return null here and are skipped by the check
			// below.
			ImageView iconView = (ImageView) view.findViewById(R.id.vicon);
			// 加载数据.
			if (i >= 0 && items.size() > i && iconView != null) {
				// The image source is cached on disk, and one shared placeholder image covers both
				// the loading and the failure states.
				RadioItem radioItem = items.get(i);
				// 加载到ImageView .
				ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
						.setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setPlaceHolderResId(R.drawable.global_images)
						.setErrorResId(R.drawable.global_images).build();

				GlideMgtUtil.loadStringRes(activity, iconView, radioItem.albumArtUri, config, null);
			}
		}
	}

	/**
	 * 选择TAB ， 切换展示内容 .
	 */
	private void selectTab(int checkedId) {
		// Each tab shows its cached results if it has any; otherwise it searches the current
		// keyword. Switching back to a loaded tab therefore sends no request.
		if (checkedId == radioStations.getId()) {
			currentTab = 0;
			if (stationsResults != null && stationsResults.size() > 0) {
				// The tab index is also passed as the adapter's maxCount. It matches the values
				// the listeners set: 0 stations, 1 songs, 2 podcasts, 3 playlists.
				showResults(currentTab, stationsResults);
			} else {
				searchStations(keyword);
			}
		} else if (checkedId == radioSongs.getId()) {
			currentTab = 1;
			if (songsResults != null && songsResults.size() > 0) {
				showResults(currentTab, songsResults);
			} else {
				searchSongs(keyword);
			}

		} else if (checkedId == radioPodcasts.getId()) {
			currentTab = 2;
			if (podcastsResults != null && podcastsResults.size() > 0) {
				showResults(currentTab, podcastsResults);
			} else {
				searchPodcasts(keyword);
			}
		} else if (checkedId == radioPlaylists.getId()) {
			currentTab = 3;
			if (playlistsResults != null && playlistsResults.size() > 0) {
				showResults(currentTab, playlistsResults);
			} else {
				searchPlaylists(keyword);
			}
		}

		// 更新选中tab的背景色.
		updateTabBackground();
	}

	@Override
	public void initUtils() {
		// Colors are applied only after initView and bindSlots, because applyTheme touches views
		// found there.
		applyTheme();
	}

	private void applyTextColors() {
		// Each button gets a color state list that switches from the normal to the checked text
		// color as the button is checked.
		radioStations.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.textNormalColor, GlobalUIConfig.textCheckedColor));
		radioSongs.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.textNormalColor, GlobalUIConfig.textCheckedColor));
		radioPodcasts.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.textNormalColor, GlobalUIConfig.textCheckedColor));
		radioPlaylists.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.textNormalColor, GlobalUIConfig.textCheckedColor));

	}

	/**
	 * The tinted highlight drawable is built once, on first use, and then moved to whichever tab
	 * is current.
	 */
	Drawable tabBackground = null;

	/**
	 * 选中的TAB变色 .
	 */
	private void updateTabBackground() {
		if (tabBackground == null) {

			// 后台代码着色,
			tabBackground = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));

			// AppConfig decides whether the highlight is tinted with the checked text color or
			// with the accent color.
			if (AppConfig.useTextColorForTabTint) {
				tabBackground = SkinResourcesUtils.tintDrawableWithResColor(tabBackground, GlobalUIConfig.textCheckedColor);
			} else {
				tabBackground = SkinResourcesUtils.tintDrawableWithResColor(tabBackground, GlobalUIConfig.accentColor);
			}
		}

		// All four backgrounds are cleared first, so only the current tab keeps the single
		// highlight drawable.
		radioStations.setBackground(null);
		radioSongs.setBackground(null);
		radioPodcasts.setBackground(null);
		radioPlaylists.setBackground(null);

		if (tabBackground != null) {

			if (currentTab == 0) {
				radioStations.setBackground(tabBackground);
			} else if (currentTab == 1) {
				radioSongs.setBackground(tabBackground);

			} else if (currentTab == 2) {
				radioPodcasts.setBackground(tabBackground);
			} else if (currentTab == 3) {
				radioPlaylists.setBackground(tabBackground);
			}
		}
	}

	private void refreshTabStyles() {
		applyTextColors();
		updateTabBackground();
	}

	/**
	 * Sets the skin colors on the tabs, the hint texts and the backgrounds. It only assigns
	 * colors, so calling it again reapplies the same values.
	 */
	public void applyTheme() {
		refreshTabStyles();
		emptyHintView.setTextColor(GlobalUIConfig.hintTextColor);
		searchMsgView.setTextColor(GlobalUIConfig.hintTextColor);
		this.topTabLayout.setBackgroundColor(GlobalUIConfig.backgroundColor);

		contentLayout.setBackgroundColor(GlobalUIConfig.backgroundColor);
		headerTabLayout.setBackgroundColor(GlobalUIConfig.backgroundColor);
	}

	private void resetLoadState() {

	}

	/**
	 * 搜索电台
	 */
	private void searchStations(String query) {
		// The searching flag is shared by all four tabs. A call made while any request is running
		// is dropped, not queued.
		if (searching) {
			return;
		}

		resetLoadState();
		// A different keyword clears the adapter's rows on the next handler pass, while the same
		// keyword keeps them so the next page appends. Page counters are not reset here; only
		// resetResults does that.
		if (!query.equals(this.keyword)) {
			this.keyword = query;
			if (handler == null) {
				return;
			}

			// 清空数据.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (vptrList != null) {
						RadionetAdapter radionetAdapter = getAdapter();
						if (radionetAdapter != null) {
							if (radionetAdapter.getItems() != null) {
								radionetAdapter.getItems().clear();
							}
							radionetAdapter.notifyDataSetChanged();
						}
					}

				}
			});
		}

		// A blank keyword sends no request. Instead the load-more indicator is closed after 100
		// ms, and searching stays false.
		if (keyword.trim().length() == 0) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadmoreCompleted();
				}
			}, 100l);
			return;
		}

		searching = true;
		vptrList.setVisibility(View.VISIBLE);
		searchMsgView.setVisibility(View.GONE);

		// 加载中...
		WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Searching"));

		// 搜索完成.
		if (stationsTotal == stationsPage && stationsTotal != 0) {
			// When the stored page equals the reported total, no request is sent, and
			// finishLoading hides the loader and clears searching. For example, total 3 with page
			// 3 stops here, while total 0, the value before any reply, never stops.
			finishLoading();
			return;
		}

		// Page and size are sent as strings. The first call asks for page 1 with 50 items, and
		// stationsListener handles the reply.
		radioNetData.searchItems("stations", keyword, "" + (stationsPage), "" + pageSize, SortType.DEFAULT, stationsListener);
	}

	/**
	 * 搜索歌曲.
	 */
	private void searchSongs(String query) {
		// The empty hint is hidden before the busy check, so it is hidden even when this call is
		// dropped.
		emptyHintView.setVisibility(View.GONE);
		// 避免重复搜索.
		if (searching) {
			return;
		}

		resetLoadState();

		if (!query.equals(this.keyword)) {
			this.keyword = query;
			if (handler == null) {
				return;
			}
			// 清空数据.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (vptrList != null) {
						RadionetAdapter radionetAdapter = getAdapter();
						if (radionetAdapter != null) {
							if (radionetAdapter.getItems() != null) {
								radionetAdapter.getItems().clear();
							}
							radionetAdapter.notifyDataSetChanged();
						}
					}

				}
			});
		}

		if (keyword.trim().length() == 0) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadmoreCompleted();
				}
			}, 100l);
			return;
		}

		searching = true;
		vptrList.setVisibility(View.VISIBLE);
		searchMsgView.setVisibility(View.GONE);

		// 加载中...
		String msgInfo = SkinResourcesUtils.resolveString("radionet_Searching");

		WAApplication.instance.showLoading(getActivity(), true, msgInfo);

		// 搜索完成.
		if (songsTotal == songsPage && songsTotal != 0) {
			finishLoading();
			return;
		}

		// The request type stationsbysong serves the songs tab. Its reply goes to songsListener,
		// which advances the page by one for each non-null reply.
		radioNetData.searchItems("stationsbysong", keyword, "" + (songsPage), "" + pageSize, SortType.DEFAULT, songsListener);
	}

	/**
	 * 搜索播客.
	 */
	private void searchPodcasts(String query) {
		// Follows the same steps as searchSongs; the reply goes to podcastsListener with maxCount
		// 2.
		emptyHintView.setVisibility(View.GONE);
		// 避免重复搜索.
		if (searching) {
			return;
		}

		resetLoadState();
		if (!query.equals(this.keyword)) {
			this.keyword = query;
			if (handler == null) {
				return;
			}
			// 清空数据.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (vptrList != null) {
						RadionetAdapter radionetAdapter = getAdapter();
						if (radionetAdapter != null) {
							if (radionetAdapter.getItems() != null) {
								radionetAdapter.getItems().clear();
							}
							radionetAdapter.notifyDataSetChanged();
						}
					}

				}
			});
		}

		if (keyword.trim().length() == 0) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadmoreCompleted();

				}
			}, 100l);
			return;
		}

		searching = true;
		vptrList.setVisibility(View.VISIBLE);
		searchMsgView.setVisibility(View.GONE);

		// 加载中...
		String msgInfo = SkinResourcesUtils.resolveString("radionet_Searching");

		WAApplication.instance.showLoading(getActivity(), true, msgInfo);

		// 搜索完成.
		if (podcastsTotal == podcastsPage && podcastsTotal != 0) {
			finishLoading();
			return;
		}

		radioNetData.searchItems("podcasts", keyword, "" + (podcastsPage), "" + pageSize, SortType.DEFAULT, podcastsListener);
	}

	/**
	 * 搜索播放列表 .
	 */
	private void searchPlaylists(String query) {

		emptyHintView.setVisibility(View.GONE);
		// 避免重复搜索.
		if (searching) {
			return;
		}

		resetLoadState();

		if (!query.equals(this.keyword)) {
			this.keyword = query;
			if (handler == null) {
				return;
			}

			// 清空数据.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (vptrList != null) {
						RadionetAdapter radionetAdapter = getAdapter();
						if (radionetAdapter != null) {
							if (radionetAdapter.getItems() != null) {
								radionetAdapter.getItems().clear();
							}
							radionetAdapter.notifyDataSetChanged();
						}
					}

				}
			});
		}

		if (keyword.trim().length() == 0) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadmoreCompleted();
				}
			}, 100l);
			return;
		}

		searching = true;
		vptrList.setVisibility(View.VISIBLE);
		searchMsgView.setVisibility(View.GONE);

		// 加载中...
		String msgInfo = SkinResourcesUtils.resolveString("radionet_Searching");

		WAApplication.instance.showLoading(getActivity(), true, msgInfo);

		// Only playlist searches schedule a 15-second fallback that hides the loader if no reply
		// comes. finishLoading removes all pending handler callbacks, which cancels this fallback.
		handler.postDelayed(new HideLoadingRunnable(), 15 * 1000);

		// 搜索完成.
		if (playlistsTotal == playlistsPage && playlistsTotal != 0) {
			finishLoading();
			return;
		}

		// playlistsListener advances the page by the number of items received. For example, page 1
		// plus 50 items gives 51, so the check above compares the total with 1 plus all items
		// received so far.
		radioNetData.searchItems("playlists", keyword, "" + (playlistsPage), "" + pageSize, SortType.DEFAULT, playlistsListener);
	}

	/**
	 * 结束页面的载入状态.
	 */
	private void finishLoading() {
		// 搜索完成.
		if (handler == null) {
			// Without a handler, the loader is hidden and the indicator closed right away on the
			// calling thread.
			WAApplication.instance.showLoading(getActivity(), false, null);
			loadmoreCompleted();
			return;
		}

		// Drops every pending callback on this handler, including the playlist fallback and any
		// list-clearing runnable a search method posted that has not run yet, before posting the
		// final reset.
		handler.removeCallbacksAndMessages(null);

		handler.post(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false, null);

				// 当前的搜索已经完成.
				searching = false;

				loadmoreCompleted();
			}

		});
	}

	/**
	 * 打开电台明细.
	 */
	private void openStationDetail(int position, List<RadioItem> items) {
		// position indexes items directly. The detail fragment is added into vfrag, and then this
		// fragment is detached.
		FragStationDetail details = new FragStationDetail();

		// 传递电台数据.
		details.setStation(items.get(position), "playlists");
		FragTabUtils.addFragment(getActivity(), R.id.vfrag, details, true);
		FragTabUtils.detachFragment(getActivity(), FragSearchMain.this);
	}

	/**
	 * 打开播客明细.
	 */
	private void openPodcastDetail(int position, List<RadioItem> items) {
		// Follows the same steps as openStationDetail, but uses the podcast detail screen.
		FragPodcastDetail details = new FragPodcastDetail();

		// 传递电台数据.
		details.setPodcast(items.get(position), "playlists");
		FragTabUtils.addFragment(getActivity(), R.id.vfrag, details, true);

		FragTabUtils.detachFragment(getActivity(), FragSearchMain.this);
	}

	/**
	 * 创建数据对象.
	 */
	private RadionetAdapter createAdapter() {
		RadionetAdapter adapter = new RadionetAdapter(getActivity(), 0);
		// The adapter's more action goes to moreItemClickListener, which fetches the item's
		// details and then plays it.
		adapter.setOnMoreItemClickListener(moreItemClickListener);
		return adapter;
	}

	/**
	 * Returns the RadionetAdapter behind the list, unwrapping the HeaderViewListAdapter the list
	 * uses because headers were added. It returns null while vptrList is null, and the cast
	 * expects no other adapter type.
	 */
	private RadionetAdapter getAdapter() {
		if (vptrList != null) {
			if (vptrList.getAdapter() instanceof HeaderViewListAdapter) {
				return (RadionetAdapter) (((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter());
			} else {
				return (RadionetAdapter) (vptrList.getAdapter());
			}

		}
		return null;

	}

	/**
	 * 展示搜索结果.
	 */
	private void showResults(int maxCount, List<RadioItem> results) {
		// A null or empty list shows the empty hint and any other list hides it. maxCount and the
		// list are then handed to the adapter, which redraws.
		RadionetAdapter adapter = getAdapter();
		if (adapter != null) {

			if (results != null && results.size() > 0) {
				emptyHintView.setVisibility(View.GONE);
			} else {
				emptyHintView.setVisibility(View.VISIBLE);
			}

			adapter.setMaxCount(maxCount);
			adapter.setItems(results);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 重置数据.
	 */
	private void resetResults() {
		// 重置分页属性.
		stationsPage = 1;
		// Pages go back to 1 and totals to 0, so the done check in each search method cannot fire
		// until a new reply sets a total.
		songsPage = 1;
		podcastsPage = 1;
		playlistsPage = 1;
		stationsTotal = 0;
		songsTotal = 0;
		podcastsTotal = 0;
		playlistsTotal = 0;

		// 重置数据.
		if (stationsResults != null) {
			// The lists are cleared in place rather than set to null, so later replies append to
			// these same list objects.
			stationsResults.clear();
		}
		if (songsResults != null) {
			songsResults.clear();
		}
		if (podcastsResults != null) {
			podcastsResults.clear();
		}
		if (playlistsResults != null) {
			playlistsResults.clear();
		}

		// 适配器.
		if (vptrList != null) {
			RadionetAdapter radionetAdapter = getAdapter();
			if (radionetAdapter != null) {

				if (radionetAdapter.getItems() != null) {
					radionetAdapter.getItems().clear();
				}
				radionetAdapter.notifyDataSetChanged();
			}
		}
	}

	RelativeLayout contentLayout;

	FragmentActivity activity;
	private Button backButton;
	private TextView titleView;

	// 更多行操作实现
	private Button moreButton = null;

	/**
	 * Sends the paged search requests and the detail fetch, and reports each result through a
	 * ResponseLister.
	 */
	RadioNetGetData radioNetData;

	private TextView emptyHintView = null;
	// 重要状态.
	private boolean pendingSearch = false;
	/**
	 * True from sending a request until its reply, error handling or finishLoading resets it.
	 * Every search method returns early while it is true.
	 */
	private boolean searching = false;
	/**
	 * The current search keyword. Search methods replace it only when given a different query, and
	 * onLoadMore and selectTab reuse it for further pages.
	 */
	private String keyword = "";
	/**
	 * Items asked for per request. It is passed as the page-size string to every search call.
	 */
	private final int pageSize = 50;

	// UI相关
	private Handler handler = new Handler();

	private Resources resources = null;

	// 搜索框.
	private RelativeLayout searchBox;
	Button searchButton;

	// 二级Tab内容.
	private View tabHeaderView = null;
	private LinearLayout headerTabLayout;
	private RadioGroup headerRadioGroup = null;

	// 一级Tab内容.
	private LinearLayout topTabLayout;
	private RadioGroup topRadioGroup = null;
	private RadioButton radioStations = null;
	private RadioButton radioSongs = null;
	private RadioButton radioPodcasts = null;
	private RadioButton radioPlaylists = null;

	// 搜索历史.
	private DlgSearchHistory searchHistoryDialog;

	// 搜索信息提示语句.
	private TextView searchMsgView;

	// 当前TAB，0电台，1歌曲,2播客,3播放列表
	private int currentTab = 0;

	// 电台分页.
	private int stationsTotal = 0;
	/**
	 * Page counters start at 1. Each total is the count reported by the last reply for that tab,
	 * and 0 before any reply.
	 */
	private int stationsPage = 1;

	// 歌曲分页.
	private int songsTotal = 0;
	private int songsPage = 1;

	// 播客分页.
	private int podcastsTotal = 0;
	private int podcastsPage = 1;

	// 播放列表分页.
	private int playlistsTotal = 0;
	private int playlistsPage = 1;

	// 搜索结果.
	private List<RadioItem> songsResults = null;
	private List<RadioItem> podcastsResults = null;
	private List<RadioItem> playlistsResults = null;
	private List<RadioItem> stationsResults = null;

	// 更新第一次可视的ITEM和最后一个可视的ITEM
	private int firstVisibleItem;
	/**
	 * Exclusive end of the visible range, counted in list positions that include the two header
	 * rows.
	 */
	private int lastVisibleItem;

	/**
	 * Hides the loader. searchPlaylists posts it as a 15-second fallback.
	 */
	class HideLoadingRunnable implements Runnable {
		@Override
		public void run() {

			WAApplication.instance.showLoading(FragSearchMain.this.getActivity(), false, null);
		}
	}

	/**
	 * Handles playlist replies. Counters and the merged list are updated on the thread that
	 * delivers the callback, and the adapter is refreshed through the handler, which is tied to
	 * the thread that constructed this fragment.
	 */
	final RadioNetGetData.ResponseLister playlistsListener = new RadioNetGetData.ResponseLister() {

		@Override
		public void onListResult(String q, int total, List<RadioItem> results) {
			WAApplication.instance.showLoading(getActivity(), false, null);

			// 当前的搜索已经完成.
			searching = false;

			loadmoreCompleted();

			// 更新分页属性.
			playlistsTotal = total;

			// 更新page .
			playlistsPage += results == null ? 0 : results.size();

			// The first reply's list object is kept as the result list itself, and later pages are
			// appended to it. A null reply leaves the list as it was.
			if (playlistsResults == null) {
				playlistsResults = results;
			} else {
				if (results != null) {
					playlistsResults.addAll(results);
				}
			}

			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						RadionetAdapter adapter = getAdapter();
						if (adapter != null) {
							List<RadioItem> items = playlistsResults;
							tabHeaderView.setVisibility(View.VISIBLE);
							if (items != null && items.size() > 0) {
								emptyHintView.setVisibility(View.GONE);
							} else {
								emptyHintView.setVisibility(View.VISIBLE);
							}

							// 3 is the playlists value, the same index selectTab passes to
							// showResults for this tab.
							adapter.setMaxCount(3);
							adapter.setItems(items);
							adapter.notifyDataSetChanged();
						}

					}
				});
			}
		}

		@Override
		public void onListResultWithPage(String q, int total, int pages, List<RadioItem> results) {

		}

		@Override
		public void onError(Throwable e) {
			// On failure, earlier results are kept. The empty hint shows only if nothing was
			// loaded before, a failure toast appears, and the adapter is refilled with the
			// existing list.
			WAApplication.instance.showLoading(getActivity(), false, null);

			if (handler != null) {
				// 显示额外.
				handler.post(new Runnable() {
					@Override
					public void run() {
						vptrList.setVisibility(View.VISIBLE);
						searchMsgView.setVisibility(View.GONE);

						loadmoreCompleted();

						if (playlistsResults == null || playlistsResults.size() <= 0) {
							emptyHintView.setVisibility(View.VISIBLE);
						}

						searching = false;

						// Any exception from the toast or the adapter update is caught and
						// ignored, so the state reset above still holds.
						try {
							WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Search_Failed"));

							RadionetAdapter adapter = getAdapter();
							if (adapter != null) {
								adapter.setMaxCount(3);
								adapter.setItems(playlistsResults);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception ex) {
						}
					}

				});
			}
		}
	};

	/**
	 * Unlike the playlist listener, this one advances the page by one per non-null reply and
	 * merges inside the runOnUiThread runnable, so songsResults is changed on the main thread.
	 */
	final RadioNetGetData.ResponseLister songsListener = new RadioNetGetData.ResponseLister() {
		@Override
		public void onListResult(String q, int total, List<RadioItem> results) {
			WAApplication.instance.showLoading(getActivity(), false, null);
			// 当前的搜索已经完成.
			searching = false;

			loadmoreCompleted();

			// 更新分页属性.
			songsTotal = total;

			// Example: page 1 with a reply of 50 items becomes 2; a null reply leaves it at 1.
			songsPage += results != null ? 1 : 0;

			if (handler != null) {

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RadionetAdapter adapter = getAdapter();
						if (adapter != null) {
							// 合并结果.
							if (songsResults == null) {
								songsResults = results;
							} else {
								if (results != null) {
									songsResults.addAll(results);
								}
							}

							List<RadioItem> items = songsResults;
							tabHeaderView.setVisibility(View.VISIBLE);
							if (items != null && items.size() > 0) {
								emptyHintView.setVisibility(View.GONE);
							} else {
								emptyHintView.setVisibility(View.VISIBLE);
							}

							// 1 is the songs value, the same index selectTab uses for this tab.
							adapter.setMaxCount(1);

							adapter.setItems(items);
							adapter.notifyDataSetChanged();

							WAApplication.instance.showLoading(getActivity(), false, null);
						}
					}
				});
			}
		}

		@Override
		public void onListResultWithPage(String q, int total, int pages, List<RadioItem> results) {

		}

		@Override
		public void onError(Throwable e) {
			// On failure, the existing songs are kept and shown again, with a toast. The empty
			// hint appears only if there are none.
			WAApplication.instance.showLoading(getActivity(), false, null);

			if (handler != null) {
				// 显示额外.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						vptrList.setVisibility(View.VISIBLE);
						searchMsgView.setVisibility(View.GONE);

						loadmoreCompleted();

						if (songsResults == null || songsResults.size() <= 0) {
							emptyHintView.setVisibility(View.VISIBLE);
						}

						searching = false;

						try {
							WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Search_Failed"));

							RadionetAdapter adapter = getAdapter();
							if (adapter != null) {
								adapter.setMaxCount(1);
								adapter.setItems(songsResults);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception ex) {
						}
					}
				});
			}

		}
	};

	/**
	 * Follows the songs listener's pattern for podcasts: one page per non-null reply, merged on
	 * the main thread, maxCount 2.
	 */
	final RadioNetGetData.ResponseLister podcastsListener = new RadioNetGetData.ResponseLister() {

		@Override
		public void onListResult(String q, int total, List<RadioItem> results) {
			WAApplication.instance.showLoading(getActivity(), false, null);

			// 当前的搜索已经完成.
			searching = false;

			loadmoreCompleted();

			// 更新分页属性.
			podcastsTotal = total;

			// 更新page .
			podcastsPage += results != null ? 1 : 0;

			if (handler != null) {

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RadionetAdapter adapter = getAdapter();
						if (adapter != null) {
							// 合并结果.
							if (podcastsResults == null) {
								podcastsResults = results;
							} else {
								if (results != null) {
									podcastsResults.addAll(results);
								}
							}

							List<RadioItem> items = podcastsResults;
							if (items != null && items.size() > 0) {
								emptyHintView.setVisibility(View.GONE);
							} else {
								emptyHintView.setVisibility(View.VISIBLE);
							}

							tabHeaderView.setVisibility(View.VISIBLE);
							// 2 is the podcasts value, the same index selectTab uses for this tab.
							adapter.setMaxCount(2);

							adapter.setItems(items);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}

		@Override
		public void onListResultWithPage(String q, int total, int pages, List<RadioItem> results) {

		}

		@Override
		public void onError(Throwable e) {
			WAApplication.instance.showLoading(getActivity(), false, null);

			if (handler != null) {
				// 显示额外.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadmoreCompleted();

						vptrList.setVisibility(View.VISIBLE);
						searchMsgView.setVisibility(View.GONE);

						if (podcastsResults == null || podcastsResults.size() <= 0) {
							emptyHintView.setVisibility(View.VISIBLE);
						}

						searching = false;

						try {
							WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Search_Failed"));

							RadionetAdapter adapter = getAdapter();
							if (adapter != null) {
								adapter.setMaxCount(2);
								adapter.setItems(podcastsResults);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception ex) {
						}
					}
				});
			}
		}
	};

	/**
	 * Handles station replies. The total is stored first, then the loader is hidden, the busy flag
	 * cleared and the page advanced before the list is merged on the main thread.
	 */
	RadioNetGetData.ResponseLister stationsListener = new RadioNetGetData.ResponseLister() {
		@Override
		public void onListResult(String q, int total, final List<RadioItem> results) {
			// 更新分页属性.
			stationsTotal = total;

			WAApplication.instance.showLoading(getActivity(), false, null);

			// 当前的搜索已经完成.
			searching = false;
			loadmoreCompleted();
			// 更新page .
			stationsPage += results == null ? 0 : 1;

			// With no handler, only the loader is hidden and the reply is not merged into
			// stationsResults.
			if (handler == null) {
				// 页面退出的情况下
				WAApplication.instance.showLoading(getActivity(), false, null);
			} else {

				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RadionetAdapter adapter = getAdapter();
						if (adapter != null) {
							// 合并结果.
							if (stationsResults == null) {
								stationsResults = results;
							} else {
								if (results != null) {
									stationsResults.addAll(results);
								}
							}

							List<RadioItem> items = stationsResults;
							if (items != null && items.size() > 0) {
								emptyHintView.setVisibility(View.GONE);
							} else {
								emptyHintView.setVisibility(View.VISIBLE);
							}

							tabHeaderView.setVisibility(View.VISIBLE);
							// 0 is the stations value, the same index selectTab uses for the first
							// tab.
							adapter.setMaxCount(0);
							adapter.setItems(items);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		}

		@Override
		public void onListResultWithPage(String q, int total, int pages, List<RadioItem> results) {
		}

		@Override
		public void onError(Throwable e) {

			WAApplication.instance.showLoading(getActivity(), false, null);
			// Unlike the other error paths, this one calls loadmoreCompleted at once on the
			// calling thread, before the UI runnable runs.
			loadmoreCompleted();

			if (handler != null) {
				// 显示额外.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						vptrList.setVisibility(View.VISIBLE);
						searchMsgView.setVisibility(View.GONE);

						// This is the only error path that also hides the hint when earlier
						// results exist.
						if (stationsResults == null || stationsResults.size() <= 0) {
							emptyHintView.setVisibility(View.VISIBLE);
						} else {
							emptyHintView.setVisibility(View.GONE);
						}

						searching = false;

						try {
							WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Search_Failed"));

							RadionetAdapter adapter = getAdapter();
							if (adapter != null) {
								adapter.setMaxCount(0);
								adapter.setItems(stationsResults);
								adapter.notifyDataSetChanged();
							}
						} catch (Exception ex) {
						}
					}
				});
			}
		}
	};

	/**
	 * Observer callback. Each message goes to the base class first. A fragment-hide menu message
	 * or a play-status album message then makes the list redraw so the row states refresh.
	 */
	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);

		if (data instanceof MessageMenuObject) {
			if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {

				handler.post(new Runnable() {
					@Override
					public void run() {
						if (vptrList != null) {
							RadionetAdapter radionetAdapter = getAdapter();

							if (radionetAdapter != null) {
								radionetAdapter.notifyDataSetChanged();
							}
						}
					}
				});
			}

		}

		if (data instanceof MessageAlbumObject) {
			// 更新播放状态
			if (((MessageAlbumObject) data).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						getAdapter().notifyDataSetChanged();

					}
				});

			}

		}

	}

	/**
	 * Fetches the tapped item's details through fillStationDetails, then plays only that item. The
	 * playback listener ignores both result and error.
	 */
	RadionetAdapter.OnMoreItemClickListener moreItemClickListener = new RadionetAdapter.OnMoreItemClickListener() {

		@Override
		public void onMoreClick(final int index, final List<RadioItem> items) {
			radioNetData.fillStationDetails(items, items.get(index), items.get(index).id, new RadioNetGetData.ResponseLister() {

				@Override
				public void onListResultWithPage(String q, int total, int page, List<RadioItem> results) {
				}

				@Override
				public void onListResult(String q, int total, List<RadioItem> results) {
					List<RadioItem> radioItems = new ArrayList<>();
					// results is read at the tapped index, so it must line up with the items list
					// passed in. Wrapping the item in a new single-element list makes playback
					// start at index 0.
					radioItems.add(results.get(index));
					PlayRadiode.getInstance(activity).playWithListener(radioItems, 0, new IDlnaQueryListener() {

						@Override
						public void onResult(Map cache) {

						}

						@Override
						public void onError(Throwable t) {

						}
					});

				}

				@Override
				public void onError(Throwable e) {
				}
			});
		}
	};

	@Override
	public void onDetach() {
		// Releases the activity through FragTabUtils whenever this fragment detaches. The history
		// popup's dismiss listener makes the same call.
		super.onDetach();
		// 释放Activity .
		FragTabUtils.releaseActivity(getActivity());
	}

}
