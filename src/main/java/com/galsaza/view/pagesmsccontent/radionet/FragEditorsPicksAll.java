/*
 * Shows a list of RadioItem entries that a caller hands in through setData, together with a title,
 * inside a pull-to-refresh list with pulling turned off. A tap on a station or podcast row opens
 * its detail fragment and detaches this one, and a tap on a group row flips its expanded flag and
 * redraws the list. A row's more action passes the whole list and the tapped index to PlayRadiode.
 * The fragment observes AlbumMetadataUpdater from view creation until onDestroy and redraws when a
 * play-status update arrives. setData must run before onCreateView for the title to appear, and
 * onResume gives the current list to the adapter.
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
import com.galsaza.view.pagesmsccontent.radionet.model.RadiodeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragEditorsPicksAll extends FragTabRadioNetBase implements IInitView, Observer {
    FragmentActivity activity;
    /**
     * List view and adapter are set up once in initView and reused for every later redraw.
     */
    PullableListViewWithControl listView;
    RadionetAdapter adapter;
    PullToRefreshLayout refreshLayout;

    /**
     * Read only in initView, upper-cased, so a title given after the view exists is not shown.
     */
    private String title = "";
    /**
     * Holds the value from setData until a row tap overwrites it with that row's type.
     */
    private String type = "";

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this fragment.
     */
    private Handler handler = new Handler();
    private Resources resources = null;

    private TextView subtitleView = null;
    private TextView countView = null;
    private TextView emptyView = null;
    private TextView footerView = null;
    private TextView loadingView = null;
    private TextView errorView = null;

    private ExpendListView expandListView = null;

    /**
     * Row positions from the list view index straight into this list, and setData replaces it by
     * reference.
     */
    private List<RadioItem> radioItems = new ArrayList<>();
    private TiDalWhatsNewListViewAdapter whatsNewAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only on the first call and then reused, so the observer is added
        // once and state survives return from a detail page.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_editorspicks_all, null);
            // Paired with deleteObserver in onDestroy, so metadata updates arrive only while the
            // fragment lives.
            AlbumMetadataUpdater.getInstance().addObserver(this);
            activity = getActivity();
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        titleView.setText(title.toUpperCase());

        listView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
        adapter = new RadionetAdapter(activity, 200);
        listView.setAdapter(adapter);
        refreshLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);
        // Both pull directions are off, so the refresh layout never starts a reload.
        listView.setCanPullDown(false);
        listView.setCanPullUp(false);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position is used as an index into radioItems, so the adapter must
                // show that same list in the same order.
                RadioItem item = radioItems.get(i);
                // equals is called on the row's type, so each item needs a non-null type. Types
                // other than the three below do nothing.
                type = item.type;
                if (type.equals(RadiodeType.STATION)) {
                    openStationDetail(i, radioItems);
                } else if (type.equals(RadiodeType.PODCAST)) {
                    openPodcastDetail(i, radioItems);
                } else if (type.equals(RadiodeType.GROUP)) {
                    // A group row only toggles expanded in place, and notifyDataSetChanged makes
                    // the adapter redraw with the new state.
                    radioItems.get(i).expanded = !radioItems.get(i).expanded;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        adapter.setOnMoreItemClickListener(moreItemListener);
    }

    /**
     * Playback gets the adapter's list and index. Both the result and the error callbacks are
     * empty, so a playback failure shows nothing here.
     */
    RadionetAdapter.OnMoreItemClickListener moreItemListener = new RadionetAdapter.OnMoreItemClickListener() {
        @Override
        public void onMoreClick(int i, List<RadioItem> list) {
            PlayRadiode.getInstance(activity).playWithListener(list, i, new IDlnaQueryListener() {
                @Override
                public void onResult(Map map) {
                }

                @Override
                public void onError(Throwable throwable) {
                }
            });
        }
    };

    @Override
    public void initUtils() {
        super.initUtils();
        // Runs after super.initUtils, once, from the first onCreateView.
        loadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observer stops update from reaching this fragment after it is destroyed.
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Buttons are matched by reference against the views found in initView.
            if (view == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (view == moreButton) {
                // Search is added to R.id.vfrag on the back stack while this fragment is detached,
                // not removed, so its cached view comes back on return.
                FragSearchMain fragSearchMain = new FragSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragSearchMain, true);
                FragTabUtils.detachFragment(getActivity(), FragEditorsPicksAll.this);
            }
        }
    };

    private void loadData() {

    }

    /**
     * Gives the detail page the selected item and the fixed string "playlists", then swaps it in
     * the same way as search.
     */
    private void openStationDetail(int position, List<RadioItem> list) {
        FragStationDetail detail = new FragStationDetail();
        detail.setStation(list.get(position), "playlists");
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, detail, true);
        FragTabUtils.detachFragment(getActivity(), this);
    }

    private void openPodcastDetail(int position, List<RadioItem> list) {
        FragPodcastDetail detail = new FragPodcastDetail();
        detail.setPodcast(list.get(position), "playlists");
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, detail, true);
        FragTabUtils.detachFragment(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is handed to the adapter here, not in initView, so data from setData also shows
        // again each time the page resumes.
        adapter.setItems(radioItems);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void goBack() {
        // Inside the pager activity, back shows its left page. Anywhere else it closes the whole
        // activity.
        if (getActivity() instanceof MusicContentPagersActivity)
            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        else
            getActivity().finish();
    }

    /**
     * Stores the caller's list itself, with no copy, so later changes the caller makes to it show
     * up on the next redraw.
     */
    public void setData(List<RadioItem> radioItems, String title, String type) {
        this.radioItems = radioItems;
        this.title = title;
        this.type = type;
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // A hide message only posts a redraw of whatsNewAdapter, and does nothing while
                // that adapter is null.
                if (handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (whatsNewAdapter != null) whatsNewAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        if (data instanceof MessageAlbumObject) {
            // Play-status updates may arrive off the UI thread, so the redraw runs through
            // runOnUiThread. activity is already set because it is assigned in the same block that
            // registers the observer.
            if (((MessageAlbumObject) data).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
