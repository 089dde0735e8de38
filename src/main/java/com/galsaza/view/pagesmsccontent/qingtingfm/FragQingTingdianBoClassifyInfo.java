/*
 * Shows a paged list of albums for one category in a pull-to-refresh list, and opens album details
 * or search from it. setCategory must be called before the view is created, because initView reads
 * the category title and loadData reads its id. onActivityCreated sends the first request, and
 * each pull-up load-more requests another page of 50. albumInfoListener updates the counters at
 * once, then posts list and adapter changes through handler. The loading flag keeps requests from
 * overlapping, and serverTotal and loadedCount stop requests once everything has arrived.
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
import com.galsaza.adapter.qingting.QingTingCategoryDetailAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.qingting.QingTingBaseAlbumInfoItem;
import com.galsaza.model.qingting.QingTingCategoriesItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.qingtingfm.search.FragQingTingSearchMain;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class FragQingTingdianBoClassifyInfo extends FragTabQingTingBase implements IInitView,Observer {
	private Button backButton = null;
	private Button moreButton = null;
	private TextView titleView = null;
	private QingTingCategoriesItem categoryItem = null;
	private QingTingCategoryDetailAdapter adapter = null;
	private Handler handler = new Handler();
	/**
	 * Only load-more advances the page, and only while hasContent is true, so after an empty or
	 * failed page the same index is requested again.
	 */
	private int pageIndex = 1;
	private boolean loading = false;
	private boolean hasContent = false;
	/**
	 * Holds the total reported by the latest response, while loadedCount sums album counts across
	 * responses. For example, with a total of 120 and pages of 50, loadedCount reaches 120 after
	 * three pages (50+50+20), and loadData then stops requesting.
	 */
	private int serverTotal = 0;
	private int loadedCount = 0;

	/**
	 * Holds the first non-empty response list itself; later pages are appended to it, and the
	 * adapter is handed this same reference.
	 */
	private List<QingTingBaseAlbumInfoItem> albumList = null;

	private Resources resources = null;

	public void setCategory(QingTingCategoriesItem item) {
		this.categoryItem = item;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// cview is kept across view recreations, so it must leave its old parent first, because a
		// view already attached to a parent cannot be added to another.
		if (cview == null) {
			cview = inflater.inflate(R.layout.frag_qingting_stations_details, null);

		} else {
			ViewGroup parent = (ViewGroup) cview.getParent();
			if (parent != null) {
				parent.removeView(cview);
			}
		}

		initView();
		bindSlots();
		initUtils();
		return cview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		loading = false;

		loadData();
	}

	@Override
	public void initView() {

		resources = WAApplication.instance.getResources();

		backButton = (Button) cview.findViewById(R.id.vback);
		titleView = (TextView) cview.findViewById(R.id.vtitle);
		moreButton = (Button) cview.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);

		initPageView(cview);
		// categoryItem must already be set through setCategory, otherwise this dereference fails.
		titleView.setText(categoryItem.mainTitle.toUpperCase());
		initPTRBox(cview);

		setEmptyText(cview, SkinResourcesUtils.resolveString("qingtingfm_NO_Result"));
		showEmptyView(false);

		adapter = new QingTingCategoryDetailAdapter(getActivity());

		vptrList.setAdapter(adapter);
	}

	@Override
	public void bindSlots() {

		moreButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullableView) {
				// Only ends the animation; the second setOnRefreshListener call below takes its
				// place.
				pullableView.refreshCompleted();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullableView) {
				pullableView.loadmoreCompleted();
			}
		});
		vptrList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes the adapter items directly, with no offset for
				// headers.
				QingTingBaseAlbumInfoItem item = adapter.getItems().get(position);

				FragQingTingdianBoCategoriesShowDetails frag = new FragQingTingdianBoCategoriesShowDetails();
				frag.setAlbumInfo(item);
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
				// Hides rather than replaces this fragment, so the loaded list and page index are
				// still there when the user comes back.
				FragTabUtils.hideFragment(getActivity(), FragQingTingdianBoClassifyInfo.this);

			}
		});

		// Replaces the listener set above
		vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullableView) {
				// resetState has no body, so pull-down refresh only closes the animation and
				// reloads nothing.
				resetState();
				pullableView.refreshCompleted();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullableView) {
				if (hasContent) {
					pageIndex++;
				}
				loadData();
			}
		});
	}

	@Override
	public void initUtils() {
		initDefaults();
	}

	private void initDefaults() {

	}

	private void resetState() {

	}

	private void loadData() {
		// While a request is in flight, further calls do nothing; the response or error callback
		// clears the flag.
		if (!loading) {
			resetState();
			loading = true;
			WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Loading____"));

			// Hide the loading indicator after a timeout
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					WAApplication.instance.showLoading(getActivity(), false, null);

				}
			}, 15000);
			showEmptyView(false);

			// Everything the server reported has already been loaded
			if ((serverTotal == loadedCount) && serverTotal != 0) {
				if (handler == null) {
					WAApplication.instance.showLoading(getActivity(), false, null);
					loadmoreCompleted();
				} else {
					// Drops pending callbacks, including the 15-second timeout, then clears the
					// loading state on the handler's thread.
					handler.removeCallbacksAndMessages(null);
					handler.post(new Runnable() {

						@Override
						public void run() {
							WAApplication.instance.showLoading(getActivity(), false, null);
							loading = false;
							loadmoreCompleted();
						}
					});
				}
				return;
			} else {
				// Asks for page pageIndex with 50 items, using the current session token; the
				// result arrives in albumInfoListener.
				QingTingRequestAction.requestCategoryDetails(QingTingCheckSessions.getInstance().getToken().accessToken, categoryItem.mainId, pageIndex, 50, albumInfoListener);
			}
		}

	}

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof MessageMenuObject) {
			if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
			}
		}
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == backButton) {
				FragTabUtils.goBack(getActivity());
			} else if (v == moreButton) {
				FragQingTingSearchMain frag = new FragQingTingSearchMain();
				FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
				FragTabUtils.hideFragment(getActivity(), FragQingTingdianBoClassifyInfo.this);
			}
		}
	};

	QingTingRequestAction.IOnQingTingRequestAlbumInfoDetailsListener albumInfoListener = new QingTingRequestAction.IOnQingTingRequestAlbumInfoDetailsListener() {
		@Override
		public void onAlbumInfos(final int total, final List<QingTingBaseAlbumInfoItem> albums) {
			// The flag and counters change right away in the callback, while list and view changes
			// are posted through handler.
			loading = false;
			loadmoreCompleted();
			serverTotal = total;
			// A null album list counts as zero loaded items.
			loadedCount = loadedCount + (albums == null ? 0 : albums.size());
			if (handler == null) {
				WAApplication.instance.showLoading(getActivity(), false, null);
			} else {
				handler.post(new Runnable() {

					@Override
					public void run() {
						if (albums != null && albums.size() > 0) {
							showEmptyView(false);
							hasContent = true;
							// On the first page the response list is kept directly, so later
							// addAll calls change that list.
							if (albumList == null) {
								albumList = albums;
							} else {
								albumList.addAll(albums);
							}
							adapter.setItems(albumList);
							adapter.notifyDataSetChanged();
							WAApplication.instance.showLoading(getActivity(), false, null);
						} else {
							// An empty page shows the empty view and clears hasContent, so the
							// next load-more asks for the same page again.
							showEmptyView(true);
							hasContent = false;
							WAApplication.instance.showLoading(getActivity(), false, null);
						}

					}
				});
			}
		}

		@Override
		public void onError(Throwable error) {
			loading = false;
			hasContent = false;
			WAApplication.instance.showLoading(getActivity(), false, null);
			loadmoreCompleted();
			if (handler != null && adapter != null) {

				List<QingTingBaseAlbumInfoItem> list = adapter.getItems();
				// The empty view appears only when nothing has been loaded yet, so rows that are
				// already shown stay visible and the error is reported by a toast.
				if (list == null || list.size() <= 0) {
					showEmptyView(true);
				}
				WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("qingtingfm_Fail"));
			}
		}

	};
}
