/*
 * Shows a list of recently played radio items (stations and podcasts) supplied through setData,
 * with three tabs that filter that list by item type. The view is inflated once and cached in
 * cview: initView finds the widgets, bindSlots wires the listeners and selects the All tab, and
 * initUtils applies tab colours and the highlighted background. Tapping a row opens a station or
 * podcast detail fragment in place of this one, while the adapter's "more" callback fetches
 * station details and plays the chosen item. The fragment observes AlbumMetadataUpdater from view
 * creation until onDestroy and redraws the list when play status changes.
 */
package com.galsaza.view.pagesmsccontent.radionet.frag;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.galsaza.view.pagesmsccontent.radionet.FragPodcastDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragStationDetail;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetGetData;
import com.galsaza.view.pagesmsccontent.radionet.control.PlayRadiode;
import com.galsaza.view.pagesmsccontent.radionet.control.RadionetAdapter;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadiodeType;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragRecentlyPlayed extends FragTabRadioNetBase implements IInitView, Observer {

    /**
     * Shown upper-cased in the header and inside the empty-list message; initView reads it only
     * once, so setData must run before onCreateView for the title to appear.
     */
    private String title = "";
    FragmentActivity activity;

    PullToRefreshLayout refreshLayout;
    RadioNetGetData netData;
    PullableListViewWithControl listView;
    RadionetAdapter adapter;
    private TextView emptyTextView;

    private RadioGroup tabGroup = null;
    private RadioButton allRadio = null;
    private RadioButton stationsRadio = null;
    private RadioButton podcastsRadio = null;

    private Button backButton = null;
    private Button moreButton = null;

    private TextView titleView = null;

    private Handler handler = new Handler();
    private Resources resources = null;

    private TextView subtitleView = null;
    private TextView hintView = null;

    private TextView footerView = null;
    private TextView headerView = null;
    private TextView countView = null;
    private TextView statusView = null;

    private ExpendListView expandList = null;
    /**
     * Full list given to setData; every tab derives its rows from it, so it stays unfiltered, and
     * the All tab hands this same list object to the adapter.
     */
    private List<RadioItem> pageOneItems = new ArrayList<RadioItem>();
    /**
     * Filled only by the network callback when totalPage is 2; it is never shown by a tab and only
     * affects whether the empty label is visible.
     */
    private List<RadioItem> pageTwoItems = new ArrayList<RadioItem>();

    private TiDalWhatsNewListViewAdapter whatsNewAdapter = null;


    /**
     * 1 All
     * 2 Stations
     * 3 Podcasts
     */
    int filterType = 1;

    /**
     * Fetches station details for the tapped entry through netData, then plays a one-item list
     * holding items.get(position) from the returned list, starting at index 0. The position must
     * be valid for both the adapter's list and the returned list; play results and errors are
     * ignored.
     */
    RadionetAdapter.OnMoreItemClickListener moreItemClickListener = new RadionetAdapter.OnMoreItemClickListener() {
        @Override
        public void onMoreClick(final int position, final List<RadioItem> list) {
            netData.fillStationDetails(list, list.get(position), list.get(position).id, new RadioNetGetData.ResponseLister() {
                @Override
                public void onListResult(String result, int pageIndex, final List<RadioItem> items) {
                    List<RadioItem> playLists = new ArrayList<>();
                    playLists.add(items.get(position));
                    PlayRadiode.getInstance(activity).playWithListener(playLists, 0, new IDlnaQueryListener() {
                        @Override
                        public void onResult(Map map) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
                }

                @Override
                public void onListResultWithPage(String result, int pageIndex, int totalPage, List<RadioItem> items) {

                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }
    };

    /**
     * Matches by substring on item.type, so any type that contains the tag passes; the result is a
     * new list in the original order and the input is left untouched, so an empty input gives an
     * empty list.
     */
    List<RadioItem> filterByType(List<RadioItem> items, String type) {
        ArrayList<RadioItem> temp = new ArrayList<RadioItem>();
        for (RadioItem item : items) {
            if (item.type.contains(type)) {
                temp.add(item);
            }
        }
        return temp;
    }

    // OnBack and More
    View.OnClickListener backMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Back pops the back stack; more opens the search fragment and detaches this one so
            // the container shows only the search page until it is popped.
            if (view == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (view == moreButton) {
                FragSearchMain frag = new FragSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragRecentlyPlayed.this);
            }
        }
    };

    // network
    RadioNetGetData.ResponseLister responseListener = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String result, int pageIndex, List<RadioItem> items) {

        }

        @Override
        public void onListResultWithPage(String result, int pageIndex, final int totalPage, final List<RadioItem> items) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                    // totalPage picks the target list: 1 appends to pageOneItems, 2 to
                    // pageTwoItems, and any other value drops the items while still updating the
                    // empty label and hiding the loading indicator.
                    if (totalPage == 1) {
                        pageOneItems.addAll(items);
                    } else if (totalPage == 2) {
                        pageTwoItems.addAll(items);
                    }

                    // The empty message appears only when both lists are empty; for example one
                    // item in pageTwoItems keeps it hidden even though the tabs show nothing.
                    if (pageOneItems.size() == 0 && pageTwoItems.size() == 0) {
                        emptyTextView.setVisibility(View.VISIBLE);
                    } else {
                        emptyTextView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }

        @Override
        public void onError(Throwable e) {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    Drawable tabDrawable = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing cview when the view is recreated, such as on return from the back stack, keeps
        // observer registration and setup to once per fragment instance, matching the single
        // deleteObserver in onDestroy.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_recently_played, null);
            AlbumMetadataUpdater.getInstance().addObserver(this);
            // Captured before initView because the adapter constructor and the player in the more
            // callback both need it.
            activity = getActivity();
            initView();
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

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        emptyTextView.setText(String.format(SkinResourcesUtils.resolveString("radionet_No_stations_available_for__"), title));
        emptyTextView.setVisibility(View.GONE);

        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        titleView.setText(title.toUpperCase());
        listView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
        adapter = new RadionetAdapter(activity, 200);
        listView.setAdapter(adapter);
        refreshLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);
        initPTRBox(cview);
        // The list itself neither refreshes nor loads more by pulling; only the pull box set up by
        // initPTRBox reports load-more.
        listView.setCanPullDown(false);
        listView.setCanPullUp(false);

        // tabs
        tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);
        allRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        stationsRadio = (RadioButton) cview.findViewById(R.id.radio_two);
        podcastsRadio = (RadioButton) cview.findViewById(R.id.radio_three);

        // Created here so moreItemClickListener has a data source before any row can be tapped.
        netData = new RadioNetGetData();

        // localized tab titles
        allRadio.setText(SkinResourcesUtils.resolveString("radionet_All"));
        stationsRadio.setText(SkinResourcesUtils.resolveString("radionet_Stations"));
        podcastsRadio.setText(SkinResourcesUtils.resolveString("radionet_Podcasts"));
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(backMoreClickListener);
        moreButton.setOnClickListener(backMoreClickListener);

        // listview click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The row id l, not pos, is used as the index into the adapter's items; the item's
                // type then chooses the station or podcast page, and an item matching neither does
                // nothing.
                RadioItem item = adapter.getItems().get((int) l);
                if (item.type.contains(RadiodeType.STATION)) {
                    showStationDetail((int) l, adapter.getItems());
                } else if (item.type.contains(RadiodeType.PODCAST)) {
                    showPodcastDetail((int) l, adapter.getItems());
                }
            }
        });

        // group click
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // All shows pageOneItems itself, while Stations and Podcasts show a fresh filtered
                // copy; for example [station A, podcast B] gives [A] on Stations and [B] on
                // Podcasts.
                if (id == allRadio.getId()) {
                    filterType = 1;
                    adapter.setItems(pageOneItems);
                    adapter.notifyDataSetChanged();
                } else if (id == stationsRadio.getId()) {
                    filterType = 2;
                    adapter.setItems(filterByType(pageOneItems, RadiodeType.STATION));
                    adapter.notifyDataSetChanged();
                } else if (id == podcastsRadio.getId()) {
                    filterType = 3;
                    adapter.setItems(filterByType(pageOneItems, RadiodeType.PODCAST));
                    adapter.notifyDataSetChanged();
                }
                updateTabBackground();
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Completing at once stops the load-more spinner; none of the tab branches fetch
                // anything further.
                pullToRefreshLayout.loadmoreCompleted();
                if (filterType == 1) {

                } else if (filterType == 2) {

                } else if (filterType == 3) {

                }
            }
        });

        // RadioGroup.check notifies the listener above only when the checked id changes, so
        // setItems is repeated here to cover a tab that was already checked.
        if (filterType == 1) {
            tabGroup.check(allRadio.getId());
            adapter.setItems(pageOneItems);
            // Skips the redraw when there is nothing to show.
            if (pageOneItems.size() != 0) {
                adapter.notifyDataSetChanged();
            }
        }

        // Set last, after the adapter already holds its items, so the more callback refers to the
        // current list.
        adapter.setOnMoreItemClickListener(moreItemClickListener);
    }

    @Override
    public void initUtils() {
        super.initUtils();
        // Runs after bindSlots, so the radio buttons already exist when their colours and
        // backgrounds are applied.
        applyTabState();
    }

    /**
     * The detail page receives the chosen item and the "playlists" label, and this fragment is
     * detached so it returns when the detail page is popped.
     */
    private void showStationDetail(int index, List<RadioItem> list) {
        FragStationDetail frag = new FragStationDetail();
        frag.setStation(list.get(index), "playlists");
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragTabUtils.detachFragment(getActivity(), this);
    }

    private void showPodcastDetail(int index, List<RadioItem> list) {
        FragPodcastDetail frag = new FragPodcastDetail();
        frag.setPodcast(list.get(index), "playlists");
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragTabUtils.detachFragment(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the caller's list reference directly, so later network results with totalPage 1
     * append into the caller's list.
     */
    public void setData(List<RadioItem> list, String title) {
        pageOneItems = list;
        this.title = title;
    }

    @Override
    public void update(Observable observable, final Object data) {
        // A fragment-hide message redraws whatsNewAdapter on the handler if one exists; a
        // play-status update redraws this list on the UI thread so rows reflect the current play
        // state.
        super.update(observable, data);
        if(data instanceof MessageMenuObject) {
            MessageMenuObject messageMenuObject = (MessageMenuObject) data;
            if(messageMenuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if(handler == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(whatsNewAdapter != null) {
                            whatsNewAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
        if(data instanceof MessageAlbumObject) {
            MessageAlbumObject messageAlbumObject = (MessageAlbumObject) data;
            if(messageAlbumObject.getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * A checked-state colour list lets each tab switch between normal and highlight text colour on
     * its own as the selection changes.
     */
    private void updateTabTextColor() {
        allRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.normalTextColor, GlobalUIConfig.highlightColor));
        stationsRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.normalTextColor, GlobalUIConfig.highlightColor));
        podcastsRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.normalTextColor, GlobalUIConfig.highlightColor));
    }


    private void updateTabBackground() {
        // Built lazily on first use and tinted with the highlight or theme colour depending on
        // AppConfig.tintTabsWithHighlight, then reused for every later tab change.
        if (tabDrawable == null) {
            tabDrawable = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            if (AppConfig.tintTabsWithHighlight) {
                tabDrawable = SkinResourcesUtils.tintDrawableWithResColor(tabDrawable, GlobalUIConfig.highlightColor);
            } else {
                tabDrawable = SkinResourcesUtils.tintDrawableWithResColor(tabDrawable, GlobalUIConfig.themeColor);
            }
        }
        // All three backgrounds are cleared before one is set, so the single shared drawable
        // appears only behind the current tab.
        allRadio.setBackground(null);
        stationsRadio.setBackground(null);
        podcastsRadio.setBackground(null);

        if (tabDrawable != null) {
            if (filterType == 1) {
                allRadio.setBackground(tabDrawable);
            } else if (filterType == 2) {
                stationsRadio.setBackground(tabDrawable);
            } else if (filterType == 3) {
                podcastsRadio.setBackground(tabDrawable);
            }
        }
    }

    /**
     * Text colours first, then the background for the current filterType.
     */
    private void refreshTabState() {
        updateTabTextColor();
        updateTabBackground();
    }

    private void applyTabState() {
        refreshTabState();
    }

    @Override
    protected void goBack() {
        // Inside the pager activity going back reveals its left page; in any other host the whole
        // activity is finished.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        } else {
            getActivity().finish();
        }
    }
}
