/*
 * Shows the radio stations of one genre in two tabs, most heard and A to Z, each kept in its own
 * list that grows one page at a time through load-more. The caller must pass the genre id, item
 * and title through setGenreInfo before the view is created, because initView and bindSlots read
 * them. bindSlots selects the first tab, which starts the first request. Results arrive on
 * responseListener, which appends them to the list named by their tab argument and redraws the
 * adapter on the handler's thread. Tapping a row opens a station detail fragment, and a row's
 * more-button plays that station alone.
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
 * Registers itself with the album metadata updater in onCreateView and unregisters in onDestroy,
 * so play-status messages redraw the list for as long as the fragment lives.
 */
public class FragGenreType extends FragTabRadioNetBase implements IInitView, Observer {
    FragmentActivity activity;
    private String title = "";

    private RadioGroup tabGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Created when the fragment is constructed, so posted runnables run on the looper of the
     * thread that built it; the result callbacks post through it before touching lists and views.
     */
    private Handler handler = new Handler();
    private Resources resources = null;
    private TextView subtitleView = null;
    private TextView hintView = null;
    private TextView countView = null;
    private TextView errorView = null;
    private TextView footerView = null;
    private TextView headerView = null;
    private ExpendListView expandList = null;
    PullableListViewWithControl listView;

    /**
     * Stations for the most heard tab (tab 1), with pages appended in arrival order; nothing here
     * ever clears the list.
     */
    private List<RadioItem> popularStations = new ArrayList<>();
    /**
     * Stations for the A to Z tab (tab 2), filled the same way as popularStations.
     */
    private List<RadioItem> azStations = new ArrayList<>();
    private RadionetAdapter adapter;
    private TiDalWhatsNewListViewAdapter whatsNewAdapter = null;
    private TextView emptyTextView;
    /**
     * Last page requested for each tab, starting at 1; onLoadMore raises it before asking, and
     * onError lowers it again but never below 1.
     */
    int popularPage = 1;
    int azPage = 1;
    PullToRefreshLayout refreshLayout;
    /**
     * 1 means most heard and 2 means A to Z; the same numbers are passed as the tab argument of
     * each request so that responses can be sent to the right list.
     */
    int selectedTab = 1;
    RadioNetGetData radioNetData;
    /**
     * Fetches details for the tapped row, then plays the entry at the same position in the
     * returned list as a one-item playlist starting at index 0; playback results and errors are
     * ignored.
     */
    RadionetAdapter.OnMoreItemClickListener moreItemListener = new RadionetAdapter.OnMoreItemClickListener() {
        @Override
        public void onMoreClick(int position, List<RadioItem> items) {

            radioNetData.requestItemDetails(items, items.get(position), items.get(position).id, new RadioNetGetData.ResponseLister() {

                @Override
                public void onListResult(String itemType, int count, List<RadioItem> objList) {

                    List<RadioItem> playlist = new ArrayList<>();
                    // Indexes the returned list with the tapped row's position, so objList needs
                    // at least position + 1 entries, in the same order as items.
                    playlist.add(objList.get(position));

                    PlayRadiode.getInstance(activity).playWithListener(playlist, 0, new IDlnaQueryListener() {
                        @Override
                        public void onResult(Map map) {

                        }

                        @Override
                        public void onError(Throwable error) {

                        }
                    });

                }

                @Override
                public void onListResultWithPage(String itemType, int count, int tab, List<RadioItem> objList) {

                }

                @Override
                public void onError(Throwable error) {

                }
            });
        }
    };
    /**
     * Back pops the fragment stack; more opens the search fragment in the same container and
     * detaches this fragment rather than removing it.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (view == moreButton) {
                FragSearchMain frag = new FragSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.detachFragment(getActivity(), FragGenreType.this);
            }
        }
    };
    /**
     * Only onListResultWithPage acts on results; onListResult is left empty.
     */
    RadioNetGetData.ResponseLister responseListener = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String itemType, int count, List<RadioItem> objList) {

        }

        @Override
        public void onListResultWithPage(String itemType, int count, int tab, List<RadioItem> objList) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();

                    // The tab argument, not selectedTab, picks the list, so a page that arrives
                    // after the user has switched tabs still lands in the list it was requested
                    // for.
                    if (tab == 1) {
                        popularStations.addAll(objList);
                    } else if (tab == 2) {
                        azStations.addAll(objList);
                    }
                    // The empty hint appears only when both tabs have no stations; for example, an
                    // empty A to Z page while most heard holds 20 stations keeps it hidden.
                    if (popularStations.size() == 0 && azStations.size() == 0) {
                        emptyTextView.setVisibility(View.VISIBLE);
                    } else {
                        emptyTextView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    // Hides the indicator that onLoadMore or the first search showed.
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }

        // Hides the loading indicator at once, then, on the handler's thread, ends the load-more
        // state and undoes the page increment of the currently selected tab, so the next load-more
        // asks for the same page again; for example, a failure with popularPage at 3 sets it back
        // to 2, and the retry asks for 3.
        @Override
        public void onError(Throwable error) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    vptrBox.loadmoreCompleted();
                    if (selectedTab == 1 && popularPage > 1) {
                        popularPage--;
                    } else if (selectedTab == 2 && azPage > 1) {
                        azPage--;
                    }
                }
            });
        }
    };
    private String genreId;
    private RadioItem radioItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once and kept in cview, so when the fragment is shown again, the
        // same view and loaded lists come back without new requests or a second observer
        // registration.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_genre_type, null);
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
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        // title must already be set through setGenreInfo here; otherwise the hint and the header
        // use the empty default.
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
        // Pull-to-refresh is turned off, so only load-more at the bottom fetches data, which
        // matches the empty onRefresh below.
        listView.setCanPullDown(false);
        tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);
        radioOne = (RadioButton) cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton) cview.findViewById(R.id.radio_two);

        radioNetData = new RadioNetGetData();

        radioOne.setText(SkinResourcesUtils.resolveString("radionet_Most_heard"));
        radioTwo.setText(SkinResourcesUtils.resolveString("radionet_A_Z"));

    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                if (selectedTab == 1) {
                    showStationDetail(position, popularStations);
                } else {
                    showStationDetail(position, azStations);
                }

            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {

                // Switching tabs points the adapter at that tab's list and fetches page 1 only
                // while the list is still empty; otherwise the pages already loaded are redrawn.
                // The page counter is not reset, so load-more carries on from where that tab
                // stopped.
                if (i == radioOne.getId()) {
                    selectedTab = 1;
                    adapter.setItems(popularStations);
                    if (popularStations.size() == 0) {
                        radioNetData.requestStations(genreId, radioItem.categoryType, SortType.MOST_HEARD, "1", 1, responseListener);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (i == radioTwo.getId()) {
                    selectedTab = 2;
                    adapter.setItems(azStations);
                    if (azStations.size() == 0) {
                        radioNetData.requestStations(genreId, radioItem.categoryType, SortType.ALPHABETICAL, "1", 2, responseListener);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }

                // Moves the highlighted background to the tab that is now selected.
                updateTabBackground();

            }
        });
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshViewControl) {

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshViewControl) {
                // Each load-more asks for the next page of the active tab, with its sort order and
                // tab number; with popularPage at 1, the request is for page "2", since page
                // numbers are sent as strings.
                WAApplication.instance.showLoading(activity, true, SkinResourcesUtils.resolveString("radionet_Loading____"));
                if (selectedTab == 1) {
                    popularPage++;
                    radioNetData.requestStations(genreId, radioItem.categoryType, SortType.MOST_HEARD, popularPage + "", 1, responseListener);
                } else if (selectedTab == 2) {
                    azPage++;
                    radioNetData.requestStations(genreId, radioItem.categoryType, SortType.ALPHABETICAL, azPage + "", 2, responseListener);
                }
            }
        });
        if (selectedTab == 1) {
            // Checking the button fires the listener above once (RadioGroup.check() fires it
            // twice), which requests the empty list itself unless the tab was already checked.
            boolean alreadyChecked = tabGroup.getCheckedRadioButtonId() == radioOne.getId();
            radioOne.setChecked(true);
            adapter.setItems(popularStations);
            if (popularStations.size() == 0 && alreadyChecked) {
                WAApplication.instance.showLoading(activity, true, SkinResourcesUtils.resolveString("radionet_Searching"));
                radioNetData.requestStations(genreId, radioItem.categoryType, SortType.MOST_HEARD, "1", 1, responseListener);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
        adapter.setOnMoreItemClickListener(moreItemListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters in onDestroy to match the single registration made when onCreateView first
        // builds the view.
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
    }

    @Override
    public void initUtils() {
        super.initUtils();
        refreshTheme();

    }

    private void showStationDetail(int position, List<RadioItem> items) {
        FragStationDetail frag = new FragStationDetail();
        // Opens the chosen station's detail in the same container, then detaches this fragment, as
        // the more-button does.
        frag.setStation(items.get(position), "playlists");
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
        FragTabUtils.detachFragment(getActivity(), FragGenreType.this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Must be called before onCreateView: initView reads title, and every station request reads
     * genreId and radioItem.categoryType, so a null radioItem fails at the first request.
     */
    public void setGenreInfo(String id, RadioItem item, String title) {
        this.genreId = id;
        this.radioItem = item;
        this.title = title;
    }


    @Override
    public void update(Observable arg0, Object arg1) {
        super.update(arg0, arg1);
        if (arg1 instanceof MessageMenuObject) {
            // A fragment-hide message redraws the what's-new adapter on the handler's thread; the
            // redraw is skipped while whatsNewAdapter is null.
            if (((MessageMenuObject) arg1).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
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
        if (arg1 instanceof MessageAlbumObject) {
            if (((MessageAlbumObject) arg1).getType().equals(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS)) {
                // Observer callbacks run on the notifying thread, so the station list is redrawn
                // on the UI thread when the play status changes.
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
        // Both tabs get a color list keyed on the checked state, so their text colors follow
        // selection without being set again on each switch.
        radioOne.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabNormalColor, GlobalUIConfig.tabSelectedColor));
        radioTwo.setTextColor(SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.tabNormalColor, GlobalUIConfig.tabSelectedColor));
    }

    Drawable tabDrawable = null;

    private void updateTabBackground() {
        // The tinted drawable is built once and reused; the tint is the tab selected color when
        // AppConfig.useTabColorTint is set and the theme color otherwise.
        if (tabDrawable == null) {
            tabDrawable = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            if (AppConfig.useTabColorTint) {
                tabDrawable = SkinResourcesUtils.tintDrawableWithResColor(tabDrawable, GlobalUIConfig.tabSelectedColor);
            } else {
                tabDrawable = SkinResourcesUtils.tintDrawableWithResColor(tabDrawable, GlobalUIConfig.themeColor);
            }
        }
        // Both backgrounds are cleared first, so the single drawable instance is only ever on the
        // selected tab and never on two buttons at once.
        radioOne.setBackground(null);
        radioTwo.setBackground(null);
        if (tabDrawable != null) {
            if (selectedTab == 1) {
                radioOne.setBackground(tabDrawable);
            } else if (selectedTab == 2) {
                radioTwo.setBackground(tabDrawable);
            }
        }
    }

    /**
     * Called from initUtils through refreshTheme after bindSlots has run, so selectedTab is
     * already set when the background is placed.
     */
    public void applyTheme() {
        applyTextColors();
        updateTabBackground();
    }

    public void refreshTheme() {
        applyTheme();
    }

    @Override
    protected void goBack() {
        // When the host is the music content pager, going back shows its left page instead of
        // closing it; any other host activity is finished.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        } else {
            getActivity().finish();
        }
    }
}
