/*
 * Browses one folder level of a UPnP ContentDirectory on a chosen device and lists its entries.
 * The caller sets the device, the container to open (or null for the root) and a title before the
 * view is built. initView then calls loadContent, which asks the ContentDirectory service for the
 * container's children, drops photo and video sub-folders, and hands the result to a Handler that
 * fills the adapter. Tapping a folder opens a new instance of this fragment for that folder with
 * the same device and hides this one. Tapping a track sends every listed entry, starting at the
 * tapped position, to MusicPushHelper as a queue named after the device.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.DeviceServerDetailsAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ContentItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.FontManager;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.support.contentdirectory.ui.ContentBrowseActionCallbackImpl;
import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.lanvalia.mediaserver.utils.DIDLContentScanner;

public class FragTabMusicRemoteDetailsMulti extends FragTabLocBase implements IInitView {
    /**
     * Holds the entries of the latest browse; the click listener reads both the tapped entry and
     * the whole list from it.
     */
    DeviceServerDetailsAdapter adapter;
    ListView listView;
    View headerView;
    Button backButton, moreButton;
    TextView titleView = null;
    /**
     * Shown upper-cased by updateTitle; onCreate restores it from saved state under the key
     * "detailTitle".
     */
    String detailTitle = "";
    /**
     * A null device makes loadContent return without browsing, and makes track taps push nothing.
     */
    Device device;

    /**
     * Must be set before the view is built, because initView passes it to loadContent; null means
     * browse from the root container.
     */
    public void setContentItem(ContentItem item) {
        contentItem = item;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    private boolean isDeviceMissing() {
        return device == null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogsUtil.logDebug("vfrag", getClass().getSimpleName() + ",onCreate ," + "savedInstanceState=" + savedInstanceState);
        // Makes initUtils write detailTitle into the header.
        titleNeeded = true;
        if (savedInstanceState != null) {
            detailTitle = savedInstanceState.getString("detailTitle");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_music_folder_playing_details;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Needs titleView, which initView binds before initUtils calls this.
     */
    private void updateTitle(boolean shown) {
        titleView.setText(detailTitle.toUpperCase());
    }

    private ImageView selectLine = null;

    private Resources resources = null;

    /**
     * The adapter is attached before loadContent runs, so the asynchronous browse result always
     * has a list to fill.
     */
    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        cview.findViewById(R.id.vTabLayout).setVisibility(View.GONE);
        selectLine = (ImageView) cview.findViewById(R.id.tv_select_line);
        listView = (ListView) cview.findViewById(R.id.vlist);
        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        ImageView img_empty = (ImageView) cview.findViewById(R.id.img_empty);
        if(null != img_empty) img_empty.setVisibility(View.GONE);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);

        selectLine.setVisibility(View.VISIBLE);
        adapter = new DeviceServerDetailsAdapter(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // The empty text is set before loading, so an empty or failed browse shows the "no songs"
        // message.
        setEmptyText(cview, SkinResourcesUtils.resolveString("mymusic_NO_Songs"));

        loadContent(contentItem);
    }

    @Override
    public void updateThemeWisound() {

    }

    @Override
    public void bindSlots() {
        // Long clicks are turned off, so only plain item taps reach itemClickListener.
        listView.setLongClickable(false);
        bindListViewOnScrollListener(listView);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        listView.setOnItemClickListener(itemClickListener);

    }

    /**
     * Tapping a folder goes one level deeper; tapping a track plays the current listing from that
     * point.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ContentItem item = adapter.getItem(position);

            if (item.isContainer()) {
                // The child fragment inherits this device and takes the container title as its
                // header; this fragment is hidden rather than removed, so it stays alive for the
                // way back.
                FragTabMusicRemoteDetailsMulti frag = new FragTabMusicRemoteDetailsMulti();
                frag.setContentItem(item);
                frag.setDevice(device);
                frag.setDetailTitle(item.getContainer().getTitle());
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.hideFragment(getActivity(), FragTabMusicRemoteDetailsMulti.this);
            } else {
                item.asItem();
                // Every listed entry is pushed, folders included, with the tapped index as the
                // start. For example, with 5 entries and a tap on position 3, all 5 are sent with
                // start index 3.
                List<ContentItem> items = new ArrayList<ContentItem>();
                int count = adapter.getCount();
                for (int i = 0; i < count; i++) {
                    items.add(adapter.getItem(i));
                }

                if (!isDeviceMissing()) {
                    String name = device.getDetails().getFriendlyName();
                    SourceItemBase source = new SourceItemBase();
                    source.name = name;
                    // The queue source is marked as a UPnP server source and named after the
                    // device's friendly name; no search URL is set.
                    source.source = "UPnPServer";
                    source.searchUrl = "";
                    source.loaded = false;

                    MusicPushHelper.pushContentQueue(source, items, position);

                    withWaiting3sShowing();
                }
            }
        }
    };

    /**
     * Created when the fragment is constructed, so posted runnables run on the looper of that
     * thread.
     */
    Handler handler = new Handler();

    /**
     * Does nothing if the device or the app's UPnP service is missing, leaving the list unchanged.
     */
    private void loadContent(ContentItem item) {
        if (isDeviceMissing()) {
            return;
        }

        // findService can give null; for the root case, buildRootContainer then returns null and
        // the empty view is shown.
        Service service = device.findService(new UDAServiceType("ContentDirectory"));
        AndroidUpnpService upnpService = WAApplication.instance.upnpService;
        if (null == upnpService) {
            return;
        } else {
            Container container;
            if (null == item) {
                // A null item means this is the top level, so a root container is built from the
                // service.
                container = buildRootContainer(service);
            } else {
                container = item.getContainer();
            }

            // Without a container there is nothing to browse, so the content view is shown with
            // the empty view on.
            if (null == container) {
                showContentView(true);
                showEmptyView(cview, true);
            } else {
                // showContentView is called with false before the browse and with true in both
                // callbacks.
                showContentView(false);
                upnpService.getControlPoint().execute(new ContentBrowseActionCallbackImpl(service, container) {
                    @Override
                    public void onItemsLoaded(ArrayList<ContentItem> containerItems) {
                        // Results are copied into a fresh list, so the adapter is changed only
                        // inside the runnable posted to the handler.
                        final List<ContentItem> items = new ArrayList<ContentItem>();
                        for (ContentItem item : containerItems) {
                            // Only containers are filtered: a container that passes
                            // isAudioContainer is always kept, one that is a photo or video one is
                            // dropped, and any other container is kept. Items that are not
                            // containers are always kept, while a container entry whose
                            // getContainer() is null is dropped.
                            if (item.isContainer()) {
                                // filter
                                Container container = item.getContainer();
                                if (null != container) {
                                    if (DIDLContentScanner.isAudioContainer(container)) {
                                        items.add(item);
                                    } else if (DIDLContentScanner.isPhotoContainer(container)) {
                                        // excluded
                                    } else if (DIDLContentScanner.isVideoContainer(container)) {
                                        // excluded
                                    } else {
                                        items.add(item);
                                    }
                                }
                            } else {
                                items.add(item);
                            }
                        }

                        handler.post(new Runnable() {
                            public void run() {
                                // Clearing before addAll replaces the previous listing instead of
                                // appending to it.
                                adapter.clear();
                                adapter.addAll(items);
                                adapter.notifyDataSetChanged();
                                showContentView(true);
                                // refreshEmptyView posts a second runnable, so the empty check
                                // runs after the adapter holds the new items.
                                refreshEmptyView();
                            }
                        });
                    }

                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        // On failure the adapter keeps its previous contents; the empty view
                        // appears only if the adapter is empty.
                        super.failure(invocation, operation, defaultMsg);
                        handler.post(new Runnable() {
                            public void run() {
                                showContentView(true);
                                refreshEmptyView();
                            }
                        });
                    }
                });
            }
        }
    }

    protected Container buildRootContainer(Service service) {
        Container rootContainer = new Container();
        // Object id "0" is used as the root of the content directory. The root is only built when
        // the service and its getDevice() value are both present; otherwise null is returned.
        rootContainer.setId("0");
        if (null != service) {
            if (null != service.getDevice()) {
                // The title names the device through its display string, e.g. "Content Directory
                // on " followed by that string.
                rootContainer.setTitle("Content Directory on " + service.getDevice().getDisplayString());
            } else {
                rootContainer = null;
            }
        } else {
            rootContainer = null;
        }
        return rootContainer;
    }

    @Override
    public void initUtils() {
        FontManager.applyFont((ViewGroup) cview);
        // titleNeeded is set in onCreate, so the title is written on every view setup.
        if (titleNeeded) {
            updateTitle(true);
        }
        applyEmptyColor();
    }

    private void applyEmptyColor() {
        setEmptyViewColor(cview, GlobalUIConfig.emptyViewColor);
    }

    private boolean titleNeeded = false;
    private ContentItem contentItem = null;

    public void setDetailTitle(String detailTitle) {
        this.detailTitle = detailTitle;
    }

    /**
     * The adapter is null before initView runs; the empty view is switched on exactly when the
     * adapter count is 0.
     */
    private void refreshEmptyView() {
        handler.post(new Runnable() {
            public void run() {
                if (null != adapter) {
                    boolean empty = 0 == adapter.getCount();
                    showEmptyView(cview, empty);
                }
            }
        });
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof SkinInstaller.SkinMessageObject) {
            updateThemeWisound();
        }
    }
}
