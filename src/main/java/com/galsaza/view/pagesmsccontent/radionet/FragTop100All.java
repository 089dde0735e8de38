/*
 * Shows a list of top radio stations, requesting 100 of them from RadioNetGetData. The view is
 * inflated once and cached in cview; on that first inflation the fragment registers with
 * AlbumMetadataUpdater, looks up its views and wires its listeners. Every onResume shows the
 * loading indicator, creates a new loader and calls getTop100 with responseListener. That listener
 * stores the returned stations in items, refreshes the adapter, and re-requests after an error.
 * Tapping a row opens FragStationDetail, the adapter's more action plays the list through
 * PlayRadiode, and play-status messages from the updater redraw the list until onDestroy
 * unregisters the observer.
 */
package com.galsaza.view.pagesmsccontent.radionet;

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

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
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
import com.galsaza.view.pagesmsccontent.radionet.control.PlayRadiode;
import com.galsaza.view.pagesmsccontent.radionet.control.RadionetAdapter;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 热点
 */
public class FragTop100All extends FragTabRadioNetBase implements IInitView, Observer {

    /**
     * Captured on first inflation and used by the adapter, PlayRadiode and the observer's
     * runOnUiThread call.
     */
    FragmentActivity hostActivity;

    PullableListViewWithControl listView;
    RadionetAdapter adapter;
    PullToRefreshLayout refreshLayout;

    /**
     * A new instance is created on each onResume, and onError retries through whichever instance
     * is current.
     */
    RadioNetGetData dataLoader;

    /**
     * Read only once by initView, so setData must run before the first onCreateView for the title
     * to appear.
     */
    private String title = "";
    private String category = "";

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Adapter refreshes from the response listener and from the observer are posted through this
     * handler, which belongs to the thread that constructed the fragment.
     */
    private Handler uiHandler3 = new Handler();

    private Resources appResources = null;

    private TextView nameView = null;

    private TextView genreView = null;
    private TextView descView = null;

    private TextView timeView = null;
    private TextView sourceView = null;
    private TextView extraView = null;

    private ExpendListView expandListView = null;

    /**
     * Shared by the adapter and the row-click lookup, and replaced as a whole by setData or by a
     * non-empty response.
     */
    private List<RadioItem> items = new ArrayList<RadioItem>();

    private TiDalWhatsNewListViewAdapter whatsNewAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Because cview is cached, the inflation, observer registration and listener binding
        // happen once per fragment instance, even if onCreateView is called again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_editorspicks_all, null);
            // Paired with deleteObserver in onDestroy.
            AlbumMetadataUpdater.getInstance().addObserver(this);

            this.hostActivity = getActivity();

            // The order matters: bindSlots uses the buttons, list and adapter that initView
            // creates.
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        appResources = WAApplication.instance.getResources();

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        // An empty title gives an empty heading. toUpperCase uses the default locale.
        titleView.setText(title.toUpperCase());
        listView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
        adapter = new RadionetAdapter(hostActivity, 200);
        listView.setAdapter(adapter);
        refreshLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);
        // Both pull directions are disabled, so the list is only filled by the load started in
        // onResume.
        listView.setCanPullDown(false);
        listView.setCanPullUp(false);
    }

    RadionetAdapter.OnMoreItemClickListener moreItemClickListener = new RadionetAdapter.OnMoreItemClickListener() {
        @Override
        public void onMoreClick(int posion, List<RadioItem> items) {
            PlayRadiode.getInstance(hostActivity).playWithListener(items, posion, new IDlnaQueryListener() {
                @Override
                public void onResult(Map map) {

                }

                @Override
                public void onError(Throwable e) {

                }
            });

        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The buttons are matched by identity against the views found in initView.
            if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (v == moreButton) {
                FragSearchMain frag = new FragSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into the fragment's items. onListResult
                // keeps items the same list the adapter shows.
                openStationDetail(position, items);
            }
        });

        adapter.setOnMoreItemClickListener(moreItemClickListener);
    }

    @Override
    public void initUtils() {
        super.initUtils();
        initExtra();
    }

    private void openStationDetail(int position, List<RadioItem> items) {
        FragStationDetail frag = new FragStationDetail();
        // Looks up the tapped station and hands it to a new detail fragment, which is added into
        // R.id.vfrag the same way the search screen is.
        RadioItem item = items.get(position);

        frag.setStation(item, "playlists");
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
    }

    RadioNetGetData.ResponseLister responseListener = new RadioNetGetData.ResponseLister() {
        // With the test retries <= 3, re-requests are made while retries is 0, 1, 2 and 3, which
        // gives four retries. The fifth error closes the loading indicator. The counter lives as
        // long as this listener, so later onResume loads do not reset it.
        int retries = 0;

        @Override
        public void onListResult(String value, int code, List<RadioItem> items) {
            // The indicator is closed before the list is checked, so an empty result also hides
            // it.
            WAApplication.instance.showLoading(getActivity(), false, null);
            // A non-empty list replaces items and the adapter's data. An empty list leaves what is
            // already shown unchanged.
            if (items == null || items.size() > 0) {
                FragTop100All.this.items = items;
                adapter.setItems(FragTop100All.this.items);
                // The change notification is posted to uiHandler3's looper instead of being called
                // directly inside the loader callback.
                uiHandler3.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }

        @Override
        public void onListResultWithPage(String value, int code, int pages, List<RadioItem> items) {

        }

        @Override
        public void onError(Throwable e) {
            // 失败后重新请求，超过次数则关闭加载框
            if (retries <= 3) {
                retries++;
                // Repeats the same request (100 stations, same listener) on the current loader.
                dataLoader.getTop100(this, 100);
            } else {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the updater no longer holds or notifies this fragment.
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the items already held, from setData or an earlier load, while the new request is
        // running.
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Loading____"));
        dataLoader = new RadioNetGetData();
        dataLoader.getTop100(responseListener, 100);
    }

    /**
     * Only items takes effect after the view exists, and only until the next response replaces it.
     * title is read once, when the view is first inflated.
     */
    public void setData(List<RadioItem> items, String title, String category) {
        this.items = items;
        this.title = title;
        this.category = category;
    }

    /**
     * Observer Pattern Update
     */
    @Override
    public void update(Observable observable, Object data) {
        // The two message types are checked independently, and any other data is left to the
        // superclass.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msgobj = (MessageMenuObject) data;
            if (msgobj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (uiHandler3 == null) {
                    return;
                }
                // On a fragment-hide message, whatsNewAdapter is refreshed only when it has been
                // set.
                uiHandler3.post(new Runnable() {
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
            MessageAlbumObject msgobj = (MessageAlbumObject) data;
            if (msgobj.getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                // update runs on whatever thread notifies the updater, so the adapter refresh that
                // shows the new play status is moved to the UI thread.
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        }
    }


    private void initExtra() {

    }

    @Override
    protected void goBack() {
        // Inside MusicContentPagersActivity, going back reveals the left page. Any other host
        // activity is finished instead.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        } else {
            getActivity().finish();
        }
    }

}
