/*
 * Shows the albums of one QingTing FM station in a pull-to-refresh list, loading them in pages. A
 * tapped album is either played, or handed to the alarm screen in alarm mode, and its more button
 * saves it as a preset. setStationItem must run before the view is built, because initView and
 * requestData both read the station title. onActivityCreated calls requestData, which picks a
 * ranking or paged request. albumDetailsListener then merges each batch into albumList, skipping
 * duplicates, and updates hasMore and the adapter. The fields isLoading, hasMore, page, totalCount
 * and albumList carry paging state between requests and callbacks.
 */
package com.galsaza.view.pagesmsccontent.qingtingfm;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.qingting.QingTingCheckSessions;
import com.galsaza.action.qingting.QingTingRequestAction;
import com.galsaza.adapter.qingting.QingTingStationDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlarmInstance;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qingting.QingTingBaseAlbumInfoItem;
import com.galsaza.model.qingting.QingTingStationDetailsItem;
import com.galsaza.model.qingting.QingTingStationMainItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.qingtingfm.search.FragQingTingSearchMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class FragQingTingStationDetails extends FragTabQingTingBase implements IInitView, Observer {
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;

	private QingTingStationMainItem stationItem = null;

	/**
	 * Must be called before onCreateView; otherwise initView dereferences a null stationItem and
	 * throws.
	 */
	public void setStationItem(QingTingStationMainItem item) {
		stationItem = item;
	}

	private QingTingStationDetailAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept and reused when the fragment's view is recreated. It is
		// detached from its old parent first, because a View can have only one parent and adding
		// it again would throw IllegalStateException.
		if (cview == null) {
			cview = inflater.inflate(
					R.layout.frag_qingting_stations_details, null);
		} else {
			if (cview.getParent() != null) {
				ViewGroup parent = (ViewGroup) cview.getParent();
				parent.removeView(cview);
			}
		}
		// Order matters: bindSlots uses the buttons and the adapter that initView creates.
		initView();
		bindSlots();
		initUtils();

		return cview;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		requestData();
	}

	private Resources resources = null;

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);

		initPageView(cview);

		// The station's mainTitle is reused here as the screen title, in upper case.
		titleView.setText(stationItem.mainTitle.toUpperCase());

		// 下拉刷新
		initPTRBox(cview);
		setEmptyText(cview,
				SkinResourcesUtils.resolveString("qingtingfm_NO_Result"));
		showEmptyView(false);

		adapter = new QingTingStationDetailAdapter(getActivity());
		// In alarm mode the adapter is told to hide its preset control, since there an album is
		// picked for the alarm instead of saved.
		adapter.setPresetHidden(bAlarmMode);
		vptrList.setAdapter(adapter);

	}

	@Override
	public void bindSlots() {
		moreButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);

		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

			@Override
			
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// page advances only when the last batch had items and totalCount was not yet
				// reached; otherwise the same page is requested again.
				pullToRefreshLayout.loadmoreCompleted();
				if (hasMore) {
					page++;
				}
				requestData();
			}

			@Override
			
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				clearData();
				pullToRefreshLayout.refreshCompleted();
				if (adapter == null)
					return;

			}
		});

		vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the adapter's current list, and each entry is cast to
				// QingTingStationDetailsItem; any other subtype would throw ClassCastException.
				QingTingBaseAlbumInfoItem item = adapter.getAlbums().get(
						position);
				AlbumInfo albumItem = QingTingStationDetailsItem
						.toAlbumInfo((QingTingStationDetailsItem) item);

				SourceItemBase hostItem = new SourceItemBase();
				hostItem.name = albumItem.title;
				hostItem.source = "Qingtingfm";

				// The play-queue search URL is the album link with IPlayQueueType.androidPrefix
				// appended.
				hostItem.searchUrl = item.link + IPlayQueueType.androidPrefix;
				hostItem.loaded = true;

				// In alarm mode the album goes to the alarm screen. Otherwise a one-album queue is
				// pushed, starting at index 0.
				if (bAlarmMode){
					addToAlarm(hostItem, albumItem);
				} else {
					List<AlbumInfo> items = Arrays.asList(albumItem);
					MusicPushHelper.pushPlayQueue(hostItem, items, 0);
					showPushLoading();
				}

			}

		});

		adapter.setMoreBtnClickListener(new QingTingStationDetailAdapter.IOnItemMoreBtnClickListener() {

			@Override
			public void onMoreBtnClick(int position,
					QingTingBaseAlbumInfoItem item) {
				if (item != null) {
					saveAsPreset(item);
				}

			}

		});

	}

	/**
	 * Wraps the host and the single album into an AlarmInstance keyed by the album title. The
	 * hosting activity must be an AlarmMusicSelectActivity, or the cast fails.
	 */
	private void addToAlarm(SourceItemBase host, AlbumInfo selectedItem) {
		AlarmInstance alarm = new AlarmInstance(host, Arrays.asList(selectedItem));

		AlarmContextItem item = new AlarmContextItem("Qingtingfm", alarm);
		item.setKey(selectedItem.title);
		((AlarmMusicSelectActivity)this.getActivity()).applyAlarmContext(item);
	}

	/**
	 * Builds a preset whose extra holds the album metadata XML and whose subtitle is the
	 * XML-escaped link. songId is the escaped name plus a timestamp tag, so saving the same album
	 * twice gives distinct ids.
	 */
	private void saveAsPreset(QingTingBaseAlbumInfoItem item) {
		AlbumInfo info = QingTingStationDetailsItem.toAlbumInfo((QingTingStationDetailsItem) item);
		String extraData = XmlAlbumInfo.createMetadata(info, true);
		PresetModeItem presetItem = new PresetModeItem();

		presetItem.activity = getActivity();
		presetItem.view = cview;
		presetItem.createdAt = 0;
		presetItem.imageUrl = "";
		presetItem.name = item.name;
		presetItem.position = 0;
		presetItem.type = 0;
		presetItem.source = item.extras.get("large_thumb");
		presetItem.albums = null;
		presetItem.songId = XmlUtilPlayQueue.escapeXml(item.name + PresetModeItem.generateTimestampTag());

		presetItem.stationId = "Qingtingfm";
		presetItem.subtitle = PlayQueueXmlCreator.XMLUtil.escapeXml(item.link);
		presetItem.extra = extraData;
		presetItem.enabled = true;
		doPresetRadios(presetItem);
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Back pops the tab stack. More opens the search fragment in R.id.vfrag and detaches
			// this fragment.
			if (v == backButton) {
				FragTabUtils.popBackStack2(getActivity());
			} else if (v == moreButton) {
				// 搜索
				FragQingTingSearchMain fragment = new FragQingTingSearchMain();
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment,
						true);
				FragTabUtils.detachFragment(getActivity(),
						FragQingTingStationDetails.this);
			}
		}
	};

	@Override
	public void initUtils() {
		initData();
	}

	private Handler handler = new Handler();

	/**
	 * Set while a request is outstanding; cleared by onAlbumInfos or onError.
	 */
	private boolean isLoading = false;
	/**
	 * True after a non-empty batch, until the loaded count reaches totalCount.
	 */
	private boolean hasMore = false;
	/**
	 * One-based page number used by the paged station request.
	 */
	private int page = 1;
	/**
	 * Total reported by the server in the latest response.
	 */
	private int totalCount = 0;

	public void initData() {
	}

	private void clearData() {
	}

	/**
	 * Shows the menu page and a loading indicator, then hides the indicator after 3 seconds
	 * whatever the push result.
	 */
	private void showPushLoading() {
		((MusicContentPagersActivity)getActivity()).showMenuPageAnimated(true);
		WAApplication.instance.showLoading(getActivity(), true,
				SkinResourcesUtils.resolveString("qingtingfm_Loading____"));
		handler.postDelayed(new Runnable() {
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false,
						null);
			}
		}, 3000);
	}

	private void requestData() {
		// Drops a second request, for example from a repeated load-more, until the current one
		// answers.
		if (isLoading)
			return;
		isLoading = true;
		clearData();
		WAApplication.instance.showLoading(getActivity(), true,
				SkinResourcesUtils.resolveString("qingtingfm_Loading____"));
		// Hides the spinner after 15 seconds in case no callback arrives. The callbacks hide it
		// earlier on success or error.
		handler.postDelayed(new Runnable() {
			public void run() {
				WAApplication.instance.showLoading(getActivity(), false,
						null);
			}
		}, 15000);
		showEmptyView(false);
		// The ranking list is detected by its title matching the localized "Ranking_List" string.
		// That branch has no page argument; all other stations are fetched 50 items at a time by
		// mainId.
		if (stationItem.mainTitle.equals(SkinResourcesUtils
				.resolveString("qingtingfm_Ranking_List"))) {
			QingTingRequestAction.requestStationAlbumInfo(
					QingTingCheckSessions.getInstance().getToken().accessToken,
					albumDetailsListener);
		} else {
			QingTingRequestAction.requestStationAlbumPage(
					QingTingCheckSessions.getInstance().getToken().accessToken, page, 50,
					stationItem.mainId, albumDetailsListener);
		}

	}

	QingTingRequestAction.IOnQingTingRequestAlbumInfoDetailsListener albumDetailsListener = new QingTingRequestAction.IOnQingTingRequestAlbumInfoDetailsListener() {

		@Override
		public void onAlbumInfos(final int totalCount,
				final List<QingTingBaseAlbumInfoItem> albumList) {
			// The list merge and adapter update run in a Runnable posted to handler, not directly
			// in this callback.
			FragQingTingStationDetails.this.totalCount = totalCount;
			isLoading = false;
			loadmoreCompleted();
			WAApplication.instance.showLoading(getActivity(), false,
					null);
			if (handler != null) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (albumList != null && albumList.size() > 0) {
							hasMore = true;
							showEmptyView(false);
						} else {
							hasMore = false;
							showEmptyView(true);
						}
						// The first batch becomes albumList as-is. Later batches are appended
						// after duplicate filtering.
						if (FragQingTingStationDetails.this.albumList == null) {
							FragQingTingStationDetails.this.albumList = albumList;
						} else {
							if (albumList != null) {
								FragQingTingStationDetails.this.albumList
										.addAll(filterNewItems(albumList));
							}
						}

						// Example: with totalCount 120, pages 1 and 2 give 100 items and hasMore
						// stays true. Page 3 adds 20, 120 <= 120, so hasMore becomes false. A null
						// list counts as 0, so totalCount 0 always ends paging.
						if (FragQingTingStationDetails.this.totalCount <= ((FragQingTingStationDetails.this.albumList == null) ? 0
								: FragQingTingStationDetails.this.albumList
										.size())) {
							hasMore = false;
						}
						adapter.setAlbums(FragQingTingStationDetails.this.albumList);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}

		@Override
		public void onError(Throwable e) {
			// On failure a toast is shown, and the empty view appears only when nothing has been
			// loaded yet.
			isLoading = false;
			loadmoreCompleted();
			WAApplication.instance.showLoading(getActivity(), false,
					null);
			WAApplication.instance.showToast(getActivity(), true,
					SkinResourcesUtils.resolveString("qingtingfm_Fail"));
			if (handler != null
					&& (albumList == null || albumList.size() <= 0)) {
				showEmptyView(true);
			}
		}
	};

	private List<QingTingBaseAlbumInfoItem> albumList = null;

	// 去重
	private List<QingTingBaseAlbumInfoItem> filterNewItems(
			List<QingTingBaseAlbumInfoItem> items) {
		// An incoming item counts as a duplicate when an existing item has both an equal link and
		// an equal name. New items are compared only against albumList, not against each other.
		// The caller guarantees that albumList is not null.
		int count = items.size();
		List<QingTingBaseAlbumInfoItem> results = new ArrayList<QingTingBaseAlbumInfoItem>();
		int count2 = albumList.size();
		for (int i = 0; i < count; i++) {
			QingTingBaseAlbumInfoItem item3 = items.get(i);
			boolean flag = true;
			for (int j = 0; j < count2; j++) {
				QingTingBaseAlbumInfoItem temItem = albumList.get(j);
				if (temItem.link.equals(item3.link)
						&& temItem.name.equals(item3.name)) {
					flag = false;
					break;
				}
			}
			if (flag) {
				results.add(item3);
			}
		}
		return results;
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// When a TYPE_FRAGMENT_HIDE menu message arrives, the list is redrawn through handler.
		if (data instanceof MessageMenuObject) {
			MessageMenuObject obj = (MessageMenuObject) data;
			if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE && handler != null
					&& adapter != null) {
				handler.post(new Runnable() {
					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		}

	}

}
