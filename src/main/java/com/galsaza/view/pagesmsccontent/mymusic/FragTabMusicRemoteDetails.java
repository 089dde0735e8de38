/*
 * Browses the UPnP ContentDirectory of the device given to setDevice. When the view is built, it
 * browses a synthetic root container "0" through the control point. Each browse result is shown on
 * the handler's thread with a header item at index 0 and cached by container id. Tapping a
 * container browses into it, and tapping the header goes back to the cached list of the header's
 * parent.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.DeviceServerDetailsAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ContentItem;
import com.galsaza.utils.FontManager;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.contentdirectory.ui.ContentBrowseActionCallbackImpl;
import org.teleal.cling.support.model.container.Container;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

public class FragTabMusicRemoteDetails extends FragTabLocBase implements IInitView {

	ListView listView;
	DeviceServerDetailsAdapter adapter;
	Button moreButton;
	Button backButton;
	View headerView;
	String title = "";
	private ImageView selectLine = null;
	TextView titleView = null;
	Handler handler = new Handler();
	/**
	 * Must be set before onCreateView; while it is null, browseRootContent does nothing and the
	 * list stays empty.
	 */
	Device device;
	/**
	 * Maps a container id to the list shown for it, whose first element is that container's header
	 * item. Navigating back relies on the parent's list already being here.
	 */
	LinkedHashMap<String, List<ContentItem>> contentCache = new LinkedHashMap<String, List<ContentItem>>();
	private boolean titleEnabled = false;
	private Resources resources = null;

	public void setDevice(Device d) {
		this.device = d;
	}

	private boolean hasNoDevice() {
		return device == null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		titleEnabled = true;
		if (savedInstanceState != null) {
			title = savedInstanceState.getString("detailTitle");
		}
	}

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogsUtil.logDebug("vfrag",getClass().getSimpleName()+",onCreateView");
		if (null == rootView) {
			rootView = inflater.inflate(R.layout.frag_music_folder_playing_details, null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (null != parent) {
				parent.removeView(rootView);
			}
		}
		initView();
		bindSlots();
		initUtils();
		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("detailTitle", title);
	}


	private void applyTitle(boolean loading) {
		titleView.setText(title.toUpperCase());

	}

	@Override
	public void initView() {
		resources = WAApplication.instance.getResources();
		headerView = rootView.findViewById(R.id.vheader);
		selectLine = (ImageView) rootView.findViewById(R.id.tv_select_line);
		listView = (ListView) rootView.findViewById(R.id.vlist);
		backButton = (Button) rootView.findViewById(R.id.vback);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		moreButton = (Button) rootView.findViewById(R.id.vmore);
		moreButton.setVisibility(View.VISIBLE);

		initPageView(rootView);
		selectLine.setVisibility(View.VISIBLE);

		adapter = new DeviceServerDetailsAdapter(getActivity(), android.R.layout.simple_list_item_1);
		listView.setAdapter(adapter);

		browseRootContent();
	}

	@Override
	public void bindSlots() {
		listView.setLongClickable(false);
		bindListViewOnScrollListener(listView);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FragTabUtils.popBackStack2(getActivity());
			}
		});
		listView.setOnItemClickListener(itemClickListener);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(final AdapterView<?> parent, final View view, final int position,
				final long id) {
			// A non-null getContainer marks the header row. Trace: the root list is [root,
			// A("1")]. Tapping A browses to [A, x, y], cached under "1". Tapping A again loads the
			// cache for A's parent "0" and clears its marker, so A becomes a normal row again.
			final ContentItem contentItem = adapter.getItem(position);
			Container c = contentItem.getContainer();
			if (c != null) {
				List<ContentItem> contentItems = contentCache.get(c.getParentID());
				contentItem.setContainer(null);
				adapter.clear();
				adapter.addAll(contentItems);
				adapter.notifyDataSetChanged();
			} else {
				if (contentItem.isContainer()) {
					final Container container = contentItem.asContainer();
					// Containers whose id is "0" are not browsed again, so tapping such a row does
					// nothing.
					if (!container.getId().equals("0")) {
						// Marks the tapped item so that it acts as the back header when it is
						// inserted at the top of its children.
						contentItem.setContainer(container);
						final AndroidUpnpService upnpService = WAApplication.instance.upnpService;
						if (upnpService != null) {
							Service cd = contentItem.getService();
							upnpService.getControlPoint().execute(
									new ContentBrowseActionCallbackImpl(cd, container) {
										@Override
										public void onItemsLoaded(
												final ArrayList<ContentItem> contentItems) {
											// Logs the container details of each loaded item
											// before the list is handed over to the handler.
											for (ContentItem item : contentItems) {
												Container ct = item.asContainer();
												DIDLContentScanner.logContainerInfo(ct);
											}

											// The adapter and cache are changed only inside the
											// posted runnable, on the handler's thread, not on the
											// browse callback's thread.
											handler.post(new Runnable() {
												public void run() {
													adapter.clear();
													// The same list object is shown and cached, so the
													// cached list already contains its header at index
													// 0.
													contentItems.add(0, contentItem);
													adapter.addAll(contentItems);
													adapter.notifyDataSetChanged();
													contentCache.put(container.getId(),
															contentItems);

												}
											});
										}
									});
						}
					}
				}
			}
		}
	};

	private void browseRootContent() {
		if (!hasNoDevice()) {
			// Finds the device's service of type "ContentDirectory", which every browse on this
			// page uses.
			final Service cd = device.findService(new UDAServiceType("ContentDirectory"));
			final AndroidUpnpService upnpService = WAApplication.instance.upnpService;
			if (upnpService != null) {
				final Container container = createRootContainer(cd);
				upnpService.getControlPoint().execute(
						new ContentBrowseActionCallbackImpl(cd, container) {
							@Override
							public void onItemsLoaded(final ArrayList<ContentItem> contentItems) {
								for (ContentItem contentItem : contentItems) {
									Container c = contentItem.asContainer();
									DIDLContentScanner.logContainerInfo(c);
								}

								handler.post(new Runnable() {
									public void run() {
										adapter.clear();
										// The root header is built from the synthetic root
										// container and inserted first, as child lists do.
										contentItems.add(0,
												new ContentItem(container, cd, true));
										adapter.addAll(contentItems);
										adapter.notifyDataSetChanged();
										// Cached under "0", the root's id, so a header whose
										// parent id is "0" can return to this list.
										contentCache.put("0", contentItems);
									}
								});
							}
						});
			}
		}
	}

	/**
	 * In UPnP ContentDirectory, id "0" is the root, so the root can be browsed without first
	 * fetching it from the server; the title uses the device's display string.
	 */
	protected Container createRootContainer(Service cd) {
		// Hardwired....convention of MediaServer
		Container rootContainer = new Container();
		rootContainer.setId("0");
		rootContainer.setTitle("Content Directory on " + cd.getDevice().getDisplayString());
		return rootContainer;
	}

	@Override
	public void initUtils() {
		FontManager.applyFont((ViewGroup) rootView);
		if (titleEnabled)
			applyTitle(true);
		// Called for symmetry with the other pages; its body is empty.
		applyEmptyTheme();
	}

	private void applyEmptyTheme() {
	}

}
