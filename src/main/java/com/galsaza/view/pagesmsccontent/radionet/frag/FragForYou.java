/*
 * Shows two radio lists, recently played stations and recommended stations, inside a tab page. On
 * the first onCreateView it inflates the layout, registers with AlbumMetadataUpdater, wires views
 * and listeners, and then starts two data requests through RadioNetGetData. A shared counter hides
 * the loading dialog once both requests have reported back, whether with a result or an error.
 * Each list shows a short preview, while the full result is kept for the matching "see all"
 * screen. Observer messages refresh the adapters when play status changes, and the observer is
 * removed in onDestroy.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.tidal.TiDalWhatsNewListViewAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.FragEditorsPicksAll;
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetGetData;
import com.galsaza.view.pagesmsccontent.radionet.control.PlayRadiode;
import com.galsaza.view.pagesmsccontent.radionet.control.RadionetAdapter;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadiodeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragForYou extends FragTabRadioNetBase implements IInitView, Observer {

	/**
	 * Captured once in onCreateView. Later used for the adapters, the loading dialog, playback and
	 * runOnUiThread in update.
	 */
	FragmentActivity activity;
	RadioNetGetData radioNetData;

	// Loading 计数器
	int pendingLoads = 2;

	/**
	 * Must run before both requests start, because it resets the counter to the number of
	 * outstanding requests (2).
	 */
	void showLoading() {
		WAApplication.instance.showLoading(activity, true, SkinResourcesUtils.resolveString("radionet_Loading____"));
		pendingLoads = 2;
	}

	/**
	 * Each request callback calls this exactly once, on success or on error. Example: recents
	 * succeed (2 -> 1), then recommended fails (1 -> 0), and the dialog is hidden. The dialog is
	 * hidden only when the counter reaches exactly zero.
	 */
	void onLoadFinished() {
		pendingLoads--;
		if (pendingLoads == 0) {
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	}

	/**
	 * Read only once, when initView upper-cases it into titleView. setTitle must therefore be
	 * called before the view is first created for the text to show.
	 */
	private String title = "";
	// 头部控件
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	private TextView groupTracksView = null;
	private TextView groupTracksView2 = null;
	// 中间控件
	private ExpendListView stationListView1 = null;
	/**
	 * Backs stationListView1 and holds recentItems, the preview of at most 3 entries.
	 */
	RadionetAdapter recentAdapter = null;
	private ExpendListView stationListView2 = null;
	RadionetAdapter recommendedAdapter = null;

	// Data
	private List<RadioItem> recentItems = new ArrayList<RadioItem>();
	/**
	 * Preview of at most 10 recommended entries. It is the list object handed to
	 * recommendedAdapter.
	 */
	private List<RadioItem> recommendedItems = new ArrayList<RadioItem>();
	/**
	 * Full recents result, passed unchanged to FragRecentlyPlayed by the first "see all" view.
	 */
	private List<RadioItem> recentlyPlayedAll = new ArrayList<RadioItem>();
	/**
	 * Full recommended result, passed to FragEditorsPicksAll by the second "see all" view.
	 */
	private List<RadioItem> recommendedAll = new ArrayList<RadioItem>();

	private TiDalWhatsNewListViewAdapter whatsNewAdapter = null;
	/**
	 * Created with the fragment and used to post the adapter refresh for the fragment-hide
	 * message.
	 */
	private Handler handler = new Handler();
	private Resources resources = null;
	private TextView emptyRecentlyView;
	private TextView emptyRecommendedView;
	private TextView seeAllView1;
	private TextView seeAllView2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// cview is kept across view recreation, for example on return from the back stack.
		// Inflation, observer registration and both data requests therefore happen only once per
		// fragment instance.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_radiode_for_you, null);
			// Paired with deleteObserver in onDestroy, so update() stops receiving messages after
			// the fragment is destroyed.
			AlbumMetadataUpdater.getInstance().addObserver(this);
			activity = getActivity();
			radioNetData = new RadioNetGetData();
			initView();
			// Must follow initView, because it attaches listeners to the views found there. It
			// also triggers the data requests.
			bindSlots();
			initUtils();
		}
		return cview;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		AlbumMetadataUpdater.getInstance().deleteObserver(this);
	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		// 头部
		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		groupTracksView = (TextView) cview.findViewById(R.id.grounp_tracks);
		groupTracksView2 = (TextView) cview.findViewById(R.id.grounp_tracks2);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		// The more button is shown on this page and opens the search fragment.
		moreButton.setVisibility(View.VISIBLE);
		initPageView(cview);
		// 头部标题和按钮
		titleView.setText(title.toUpperCase());
		emptyRecentlyView = (TextView) cview.findViewById(R.id.empty_recently);
		emptyRecommendedView = (TextView) cview.findViewById(R.id.empty_recommended);
		seeAllView1 = (TextView) cview.findViewById(R.id.foryou_seeall1);
		seeAllView2 = (TextView) cview.findViewById(R.id.foryou_seeall2);

		// 中间ListView
		stationListView1 = (ExpendListView) cview.findViewById(R.id.listview_station1);
		stationListView2 = (ExpendListView) cview.findViewById(R.id.listview_station2);
		recentAdapter = new RadionetAdapter(activity, -1);
		recommendedAdapter = new RadionetAdapter(activity, -1);
		// The adapters get the same list objects that the request callbacks fill later, so
		// notifyDataSetChanged alone is enough to show new rows.
		recentAdapter.setItems(recentItems);
		recommendedAdapter.setItems(recommendedItems);
		stationListView1.setAdapter(recentAdapter);
		stationListView2.setAdapter(recommendedAdapter);

		// 多语言
		groupTracksView.setText(SkinResourcesUtils.resolveString("radionet_Recently_played"));
		groupTracksView2.setText(SkinResourcesUtils.resolveString("radionet_Recommended"));
		seeAllView1.setText(SkinResourcesUtils.resolveString("radionet_See_all__"));
		seeAllView2.setText(SkinResourcesUtils.resolveString("radionet_See_all__"));
		emptyRecentlyView.setText(SkinResourcesUtils.resolveString("radionet_You_haven_t_listened_to_any_stations_yet_"));
		emptyRecommendedView.setText(SkinResourcesUtils.resolveString("radionet_Please_listen_to_some_stations_to_get_recommendations_"));
	}

	// 事件处理
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Views are matched by identity against the fields set in initView.
			if (v == backButton) {
				FragTabUtils.popBackStack2(getActivity());
			} else if (v == moreButton) {
				FragSearchMain fragSearchMain = new FragSearchMain();
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragSearchMain, true);
			} else if (v == seeAllView1) { // 跳转到FragRecentlyPlayed界面
				FragRecentlyPlayed frag = new FragRecentlyPlayed();
				// The full list is passed here, not the 3-item preview.
				frag.setData(recentlyPlayedAll, SkinResourcesUtils.resolveString("radionet_Recently_played"));
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
			} else if (v == seeAllView2) { // 跳转到FragEditorsPicksAll界面
				FragEditorsPicksAll frag = new FragEditorsPicksAll();
				frag.setData(recommendedAll, SkinResourcesUtils.resolveString("radionet_Recommended"), RadiodeType.STATION);
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
			}
		}
	};

	@Override
	public void bindSlots() {
		backButton.setOnClickListener(clickListener);
		moreButton.setOnClickListener(clickListener);
		seeAllView1.setOnClickListener(clickListener);
		seeAllView2.setOnClickListener(clickListener);
		stationListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id, cast to int, indexes recentItems. An item whose type contains
				// neither STATION nor PODCAST is ignored.
				RadioItem radioItem = recentItems.get((int) id);
				if (radioItem.type.contains(RadiodeType.STATION)) {
					openStationDetail((int) id, recentItems);
				} else if (radioItem.type.contains(RadiodeType.PODCAST)) {
					openPodcastDetail((int) id, recentItems);
				}
			}
		});
		// The "more" action plays the adapter's list starting at the tapped position. Both
		// listener callbacks are empty, so results and errors are dropped.
		recentAdapter.setOnMoreItemClickListener(new RadionetAdapter.OnMoreItemClickListener() {
			@Override
			public void onMoreClick(int position, List<RadioItem> mList) {
				PlayRadiode.getInstance(activity).playWithListener(mList, position, new IDlnaQueryListener() {
					@Override
					public void onError(Throwable paramThrowable) {
					}

					@Override
					public void onResult(Map paramMap) {
					}
				});
			}
		});
		// Same dispatch as the first list, but it indexes recommendedItems.
		stationListView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				RadioItem radioItem = recommendedItems.get((int) id);
				if (radioItem.type.contains(RadiodeType.STATION)) {
					openStationDetail((int) id, recommendedItems);
				} else if (radioItem.type.contains(RadiodeType.PODCAST)) {
					openPodcastDetail((int) id, recommendedItems);
				}
			}
		});
		recommendedAdapter.setOnMoreItemClickListener(new RadionetAdapter.OnMoreItemClickListener() {
			@Override
			public void onMoreClick(int position, List<RadioItem> mList) {
				PlayRadiode.getInstance(activity).playWithListener(mList, position, new IDlnaQueryListener() {
					@Override
					public void onError(Throwable paramThrowable) {
					}

					@Override
					public void onResult(Map paramMap) {
					}
				});

			}
		});

		// Called just before the two requests so the counter starts at 2, one for each callback.
		showLoading();
		///////////// 从接口拉取数据 //////////////
		// Get Recent
		radioNetData.getRecents(activity, RadiodeType.STATION, new RadioNetGetData.ResponseLister() {
			@Override
			public void onListResult(String id, int total, List<RadioItem> List) {
				// The counter is decremented before the data is handled, so the dialog closes even
				// if the list is empty.
				onLoadFinished();
				// Example: 5 items returned means the first 3 go into the preview and all 5 into
				// recentlyPlayedAll.
				if (List.size() > 3) {
					recentItems.addAll(List.subList(0, 3));
				} else {
					recentItems.addAll(List);
				}
				recentlyPlayedAll.addAll(List);
				recentAdapter.notifyDataSetChanged();
				// On an empty result the explanatory text is shown. "See all" becomes INVISIBLE
				// rather than GONE, so it still takes up its layout space.
				if (recentItems.size() == 0) {
					emptyRecentlyView.setVisibility(View.VISIBLE);
					seeAllView1.setVisibility(View.INVISIBLE);
				} else {
					emptyRecentlyView.setVisibility(View.GONE);
					seeAllView1.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(Throwable paramThrowable) {
				onLoadFinished();
			}

			@Override
			public void onListResultWithPage(String tag, int page, int total, List<RadioItem> list) {

			}
		});

		// Get recommended
		radioNetData.getRecommended(activity, RadiodeType.STATION, new RadioNetGetData.ResponseLister() {
			@Override
			public void onListResult(String id, int total, List<RadioItem> List) {
				onLoadFinished();
				// Example: 25 items returned means the first 10 are shown and all 25 are kept in
				// recommendedAll.
				if (List.size() > 10) {
					recommendedItems.addAll(List.subList(0, 10));
				} else {
					recommendedItems.addAll(List);
				}
				recommendedAll.addAll(List);
				recommendedAdapter.notifyDataSetChanged();
				// Same empty/non-empty switch as the recents section, applied to the recommended
				// views.
				if (recommendedItems.size() == 0) {
					emptyRecommendedView.setVisibility(View.VISIBLE);
					seeAllView2.setVisibility(View.INVISIBLE);
				} else {
					emptyRecommendedView.setVisibility(View.GONE);
					seeAllView2.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onError(Throwable paramThrowable) {
				onLoadFinished();
			}

			@Override
			public void onListResultWithPage(String tag, int page, int total, List<RadioItem> list) {

			}
		});

	}

	@Override
	public void initUtils() {
		super.initUtils();
	}

	/**
	 * 打开电台详情页
	 */
	private void openStationDetail(int position, List<RadioItem> list) {
		// Adds the station detail screen on top of the vfrag container with back-stack support.
		// The item is taken by position from whichever list was tapped.
		FragStationDetail frag = new FragStationDetail();
		frag.setStation(list.get(position), "playlists");
		FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
	}

	/**
	 * 打开播客详情页
	 */
	private void openPodcastDetail(int position, List<RadioItem> list) {
		// Podcast counterpart of openStationDetail. It uses the same container and back-stack
		// behaviour.
		FragPodcastDetail frag = new FragPodcastDetail();
		frag.setPodcast(list.get(position), "playlists");
		FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void update(Observable observable, Object data) {
		super.update(observable, data);
		// A fragment-hide menu message refreshes whatsNewAdapter through the handler, if that
		// adapter is set.
		if (data instanceof MessageMenuObject) {
			if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
				// Returns early when there is no handler to post to.
				if (handler == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (whatsNewAdapter != null) {
							whatsNewAdapter.notifyDataSetChanged();
						}
					}
				});
			}
		}

		if (data instanceof MessageAlbumObject) {
			// Play-status updates refresh both lists. runOnUiThread makes notifyDataSetChanged run
			// on the main thread whatever thread sent the message.
			if (((MessageAlbumObject) data).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						recentAdapter.notifyDataSetChanged();
						recommendedAdapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	@Override
	protected void goBack() {
		// Inside MusicContentPagersActivity, going back reveals the left page. In any other host
		// activity, going back finishes that activity.
		if (getActivity() instanceof MusicContentPagersActivity) {
			((MusicContentPagersActivity) getActivity()).showLeftPage(true);
		} else {
			getActivity().finish();
		}
	}

}
