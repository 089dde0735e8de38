/*
 * Shows a paged podcast list with two tabs: "most heard", sorted POPULAR, and "A-Z", sorted
 * ALPHABETICAL, each with its own item list and page counter. A single RadionetAdapter is pointed
 * at the checked tab's list. Switching tabs fetches page 1 only when that list is empty, and
 * pulling up to load more advances the tab's counter and requests the next page. RadioNetGetData
 * answers through responseListener, whose callbacks post list appends and loading-indicator
 * changes onto uiHandler. The fragment observes AlbumMetadataUpdater from onCreateView until
 * onDestroy to refresh play status, and onResume merges the items given to setItems into the
 * most-heard list once.
 */
package com.galsaza.view.pagesmsccontent.radionet;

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
import com.galsaza.view.pagesmsccontent.radionet.control.PlayRadiode;
import com.galsaza.view.pagesmsccontent.radionet.control.RadionetAdapter;
import com.galsaza.view.pagesmsccontent.radionet.frag.FragSearchMain;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.SortType;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class FragPodcastsAll extends FragTabRadioNetBase implements IInitView, Observer {
    /**
     * Set by setItems and shown uppercased by initView, which reads it only once, so it must be
     * set before the view is created; the default "" shows an empty title.
     */
    private String title = "";

    FragmentActivity activity;
    PullableListViewWithControl listView;
    RadionetAdapter adapter;
    PullToRefreshLayout refreshLayout;
    private RadioGroup tabGroup = null;
    private RadioButton mostHeardButton = null;
    private RadioButton azButton = null;
    RadioNetGetData dataLoader;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private Handler uiHandler = new Handler();
    private Resources resources = null;
    private TextView headerText = null;
    private TextView subtitleText = null;
    private TextView emptyText = null;
    private TextView tipText = null;
    private TextView infoText = null;
    private TextView statusText = null;

    private ExpendListView expandListView = null;
    /**
     * Holds the items handed in through setItems until onResume appends them to popularItems,
     * after which it is null.
     */
    private List<RadioItem> pendingItems = new ArrayList<>();
    private List<RadioItem> popularItems = new ArrayList<>();
    private List<RadioItem> alphaItems = new ArrayList<>();
    private TiDalWhatsNewListViewAdapter whatsNewAdapter = null;

    /**
     * Tab 1 is "most heard" and tab 2 is "A-Z". The value picks the adapter list, sort type, page
     * counter and highlighted tab.
     */
    int currentTab = 1;
    /**
     * Last page requested for each tab, starting at 1, so the first load-more asks for page 2.
     */
    int mostHeardPage = 1;
    int azPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and the observer registration happen once; the observer is removed in
        // onDestroy.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_genre_type, null);
            AlbumMetadataUpdater.getInstance().addObserver(this);
            activity = getActivity();
            // bindSlots uses the views and adapter created in initView, and initUtils styles the
            // tab buttons looked up there, so this order is required.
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
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        titleView.setText(title.toUpperCase());
        listView = cview.findViewById(R.id.content_view);
        adapter = new RadionetAdapter(activity, 200);
        listView.setAdapter(adapter);
        refreshLayout = cview.findViewById(R.id.refresh_view);
        initPTRBox(cview);
        // Pull-down is turned off, and the matching onRefresh callback below is empty, so only
        // load-more at the bottom does anything.
        listView.setCanPullDown(false);
        tabGroup = cview.findViewById(R.id.rg_tab);
        mostHeardButton = cview.findViewById(R.id.radio_one);
        azButton = cview.findViewById(R.id.radio_two);
        dataLoader = new RadioNetGetData();
        mostHeardButton.setText(SkinResourcesUtils.resolveString("radionet_Most_heard"));
        azButton.setText(SkinResourcesUtils.resolveString("radionet_A_Z"));
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is used as an index into whichever list the adapter currently holds.
                openPodcastDetail((int) id, adapter.getItems());
            }
        });
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                WAApplication.instance.showLoading(getActivity(), true,  SkinResourcesUtils.resolveString("radionet_Loading____"));
                // With tab 1 and mostHeardPage at 1, the counter becomes 2 and "2" is sent as the
                // page string together with the tab number.
                if (currentTab == 1) {
                    // The page counter is advanced before the request and rolled back on error.
                    mostHeardPage++;
                    dataLoader.getPodcasts(SortType.POPULAR, "" + mostHeardPage, currentTab, responseListener);
                } else if (currentTab == 2) {
                    azPage++;
                    dataLoader.getPodcasts(SortType.ALPHABETICAL, "" + azPage, currentTab, responseListener);
                }
            }
        });

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching points the adapter at that tab's own list. Page 1 is fetched only when
                // the list is empty; otherwise the cached list is redrawn. The int argument passed
                // is the tab number.
                if (checkedId == mostHeardButton.getId()){
                    currentTab = 1;
                    adapter.setItems(popularItems);
                    if (popularItems.size() == 0) {
                        WAApplication.instance.showLoading(getActivity(), true,  SkinResourcesUtils.resolveString("radionet_Loading____"));
                        dataLoader.getPodcasts(SortType.POPULAR, "1", 1, responseListener);
                    } else adapter.notifyDataSetChanged();
                } else if (checkedId == azButton.getId()) {
                    currentTab = 2;
                    adapter.setItems(alphaItems);
                    if (alphaItems.size() == 0) {
                        WAApplication.instance.showLoading(getActivity(), true,  SkinResourcesUtils.resolveString("radionet_Loading____"));
                        dataLoader.getPodcasts(SortType.ALPHABETICAL, "1", 2, responseListener);
                    } else adapter.notifyDataSetChanged();
                }

                // 刷新tab显示效果
                updateTabBackground();
            }
        });
        // Lets a row's more action start playback of the adapter's list from that row.
        adapter.setOnMoreItemClickListener(moreItemClickListener);
    }

    @Override
    public void initUtils() {
        super.initUtils();

        applyInitialStyle();
    }

    RadionetAdapter.OnMoreItemClickListener moreItemClickListener = new RadionetAdapter.OnMoreItemClickListener() {
        @Override
        public void onMoreClick(int index, List<RadioItem> arrayList) {
            // Plays the whole list starting at index; both result callbacks are empty, so success
            // and failure leave the page unchanged.
            PlayRadiode.getInstance(activity).playWithListener(arrayList, index, new IDlnaQueryListener() {
                @Override
                public void onResult(Map map) {

                }

                @Override
                public void onError(Throwable throwable) {

                }
            });
        }
    };

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                // Back pops the fragment stack, while more opens search without detaching this
                // page.
                FragTabUtils.popBackStack2(getActivity());
            } else if (v == moreButton) {
                FragSearchMain fragment = new FragSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        }
    };

    RadioNetGetData.ResponseLister responseListener = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String filter, int errcode, List<RadioItem> itemList) {

        }

        @Override
        public void onListResultWithPage(String filter, int errcode, final int page, final List<RadioItem> itemList) {
            // The work is posted to uiHandler and always completes the load-more footer, refreshes
            // the adapter and hides the loading indicator. Items are appended, so successive pages
            // accumulate. The target list is chosen by comparing page with the tab numbers 1 and
            // 2; any other value appends to neither list.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                    if (page == 1) {
                        popularItems.addAll(itemList);
                    } else if (page == 2) {
                        alphaItems.addAll(itemList);
                    }
                    adapter.notifyDataSetChanged();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }

        @Override
        public void onError(Throwable throwable) {
            // The loading indicator is hidden, the load-more footer is completed and the page
            // counter rolled back.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                    // The counter never drops below 1; for example, a failed request for page 3 on
                    // tab 1 sets mostHeardPage back to 2 so the next load-more asks for 3 again.
                    if (currentTab == 1 && mostHeardPage > 1) {
                        mostHeardPage--;
                    } else if (currentTab == 2 && azPage > 1) {
                        azPage--;
                    }
                }
            });
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * i must be a valid index into mlist; the chosen item is passed to the detail page together
     * with the string "playlists".
     */
    private void openPodcastDetail(int i, List<RadioItem> mlist) {
        FragPodcastDetail fragment = new FragPodcastDetail();
        fragment.setPodcast(mlist.get(i), "playlists");
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragment, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // pendingItems is appended once, on the first resume after setItems.
        if (popularItems != null && pendingItems != null) {
            popularItems.addAll(pendingItems);
            pendingItems = null;
        }
        if (adapter != null) {
            // Resume shows the list of the checked tab.
            adapter.setItems(currentTab == 2 ? alphaItems : popularItems);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only stores the items and title; onResume merges the items, and initView shows the title
     * only if this ran before the view was created.
     */
    public void setItems(List<RadioItem> items, String string, String msg) {
        pendingItems = items;
        title = string;
    }

    @Override
    public void update(Observable observable, final Object data) {
        // A fragment-hide message refreshes whatsNewAdapter through uiHandler, and a play-status
        // update redraws the podcast list on the activity's UI thread.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                final Handler handler = uiHandler;
                if (handler == null) return;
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
            // The type is compared with equals, unlike the identity comparison used for the menu
            // type above.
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

    private void applyTextColors() {
        // Each tab's text uses textColor when unchecked and highlightColor when checked.
        mostHeardButton.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.highlightColor));
        azButton.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.highlightColor));
    }

    Drawable tabBackground = null;

    /**
     * The tinted background is built on the first call only and reused after that. It uses
     * highlightColor in night mode and themeColor otherwise, so a later mode change does not
     * retint it.
     */
    private void updateTabBackground() {
        if (tabBackground == null) {
            Drawable backgroundD = WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color);
            if (AppConfig.isNightMode) tabBackground = SkinResourcesUtils.tintDrawableWithResColor(backgroundD, GlobalUIConfig.highlightColor);
            else tabBackground = SkinResourcesUtils.tintDrawableWithResColor(backgroundD, GlobalUIConfig.themeColor);
        }

        // Both backgrounds are cleared first so that only the current tab ends up highlighted; a
        // currentTab other than 1 or 2 leaves neither highlighted.
        mostHeardButton.setBackground(null);
        azButton.setBackground(null);

        if (tabBackground != null) {
            if (currentTab == 1) {
                mostHeardButton.setBackground(tabBackground);
            } else if (currentTab == 2) {
                azButton.setBackground(tabBackground);
            }
        }
    }

    /**
     * Applies text colors and the tab highlight; initUtils reaches it through applyInitialStyle,
     * and tab switches call updateTabBackground directly.
     */
    public void applyTheme() {
        applyTextColors();
        updateTabBackground();
    }

    private void applyInitialStyle() {
        applyTheme();
    }

}
