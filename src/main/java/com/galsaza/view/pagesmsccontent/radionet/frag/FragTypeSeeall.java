/*
 * Shows a radio category as a list, with an A-Z tab and, only for the cities category, a second
 * by-country tab. setParams must supply the category, parent item and title before the view is
 * built. onCreateView then builds the layout once, wires the listeners in bindSlots and applies
 * skin colours. Switching tabs points the single adapter at one of two cached lists and asks
 * RadioNetGetData for data when that list is empty. Results come back through responseListener and
 * are sorted by initial, appended and shown on the UI thread. Scrolling keeps a pinned letter
 * header in step with the first visible row, and the side bar jumps to a letter.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.tidal.TiDalWhatsNewListViewAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.custom_view.SideBar;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.Category;
import com.galsaza.view.pagesmsccontent.radionet.FragTabRadioNetBase;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetGetData;
import com.galsaza.view.pagesmsccontent.radionet.control.RadiodeTypeAdapter;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.SortType;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Also an Observer, so menu messages reach update(); the base class handles them first.
 */
public class FragTypeSeeall extends FragTabRadioNetBase implements IInitView, Observer {
    FragmentActivity activity;

    PullableListViewWithControl listView;
    RadiodeTypeAdapter adapter;

    PullToRefreshLayout refreshLayout;
    /**
     * Holds the one RadioNetGetData used for every request; all results return through
     * responseListener.
     */
    RadioNetGetData netData;
    /**
     * Parent item from setParams; its id is sent with every load-more request, so it must be set
     * before paging starts.
     */
    RadioItem radioItem;
    /**
     * Set only by setParams and read by initView with equals(), so it must be non-null before
     * onCreateView runs.
     */
    private String category;
    private String title = "";

    private RadioGroup tabGroup = null;
    private RadioButton azRadio = null;
    private RadioButton countryRadio = null;
    /**
     * Cached rows for the A-Z tab. The adapter is pointed at this list or countryItems, so
     * appending here and calling notifyDataSetChanged updates the screen when this tab is shown.
     */
    private List<RadioItem> azItems;
    private List<RadioItem> countryItems;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;

    private Handler uiHandler = new Handler();
    private Resources appResources = null;

    private TextView hintText = null;
    private TextView subtitleText = null;
    private TextView emptyText = null;
    private TextView noticeText = null;

    private TextView footerText = null;
    private TextView headerText = null;
    private ExpendListView expandListView = null;
    private TiDalWhatsNewListViewAdapter whatsNewAdapter = null;

    private SideBar sideBar;
    private TextView titleCatalog;
    private LinearLayout titleLayout;

    /**
     * Page counters for the two tabs start at 1. Load-more increments one before its request, and
     * onError decrements it, but never below 1.
     */
    int azPage = 1;
    int countryPage = 1;
    /**
     * 1 means the A-Z tab and 2 the by-country tab; the click, load-more, open and background
     * logic all branch on it.
     */
    int currentTab = 1;
    /**
     * Starts at -1, which no list position equals, so the first onScroll call always resets and
     * fills the pinned header.
     */
    private int lastFirstVisible = -1;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back button pops the fragment stack; the more button stacks a search fragment in
            // R.id.vfrag and hides this one, so it can be shown again later.
            if (v == backButton) {
                FragTabUtils.popBackStack(getActivity());
            } else if (v == moreButton) {
                FragSearchMain frag = new FragSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                FragTabUtils.hideFragment(getActivity(), FragTypeSeeall.this);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once. Later calls return the same cview, so the lists, page
        // counters and listeners survive when the fragment is shown again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_type, null);
            activity = getActivity();

            netData = new RadioNetGetData();
            azItems = new ArrayList<RadioItem>();
            countryItems = new ArrayList<RadioItem>();

            // initView must run first, because bindSlots attaches listeners to the views it looks
            // up.
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        titleCatalog = (TextView) cview.findViewById(R.id.title_layout_catalog);
        appResources = WAApplication.instance.getResources();

        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        //init listview
        titleView.setText(title.toUpperCase());
        listView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
        adapter = new RadiodeTypeAdapter(activity, -1);
        listView.setAdapter(adapter);

        refreshLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);
        initPTRBox(cview);
        // Pull-down is turned off because onRefresh does nothing; only load-more is handled.
        listView.setCanPullDown(false);

        tabGroup = (RadioGroup) cview.findViewById(R.id.rg_tab);
        azRadio = (RadioButton) cview.findViewById(R.id.radio_one);
        countryRadio = (RadioButton) cview.findViewById(R.id.radio_two);

        titleLayout = (LinearLayout) cview.findViewById(R.id.title_layout);

        sideBar = (SideBar) cview.findViewById(R.id.sidrbar);
        sideBar.setVisibility(View.VISIBLE);

        azRadio.setText(SkinResourcesUtils.resolveString("radionet_A_Z"));
        countryRadio.setText(SkinResourcesUtils.resolveString("radionet_By_country"));

        // Only the cities category gets the tab bar. Every other category shows just the A-Z list.
        if (category.equals(Category.CITIES_KEY)) {
            tabGroup.setVisibility(View.VISIBLE);

        } else {
            tabGroup.setVisibility(View.GONE);
        }

    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        listView.setCanPullDown(false);
        listView.setCanPullUp(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes into the list of the active tab, which is the list
                // the adapter is showing.
                if (currentTab == 1) {
                    openRadioItem(position, azItems);
                } else {
                    openRadioItem(position, countryItems);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LogsUtil.logVerbose("RHAPSODY", "onScroll....   firstVisibleItem:" + firstVisibleItem + "       lastFirstVisibleItem:" + lastFirstVisible);
                // With no rows there are no sections to pin, so the header is left alone.
                if (adapter.getItems() == null || adapter.getItems().size() == 0) {
                    return;
                }

                // Sections are the first character of each row's index label, kept as an int. For
                // example, a row labelled "Berlin" gives section 'B'. nextSecPosition is where the
                // section of the next row begins.
                int section = getSectionForPosition(firstVisibleItem);
                int nextSection = getSectionForPosition(firstVisibleItem + 1);
                int nextSecPosition = getPositionForSection(nextSection);

                LogsUtil.logVerbose("RHAPSODY", "section:" + (char) section + "   nextSection:" +
                        (char) nextSection + "  nextSecPosition:" + nextSecPosition);
                // On a new first row the header goes back to its resting spot. Its text is set to
                // the label of the first row in that section, found by scanning the list.
                if (firstVisibleItem != lastFirstVisible) {
                    LogsUtil.logVerbose("RHAPSODY", "firstVisibleItem != lastFirstVisibleItem");
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    params.topMargin = 0;
                    titleLayout.setLayoutParams(params);
                    titleCatalog.setText(adapter.getItems().get(getPositionForSection(section)).getIndexLabel());
                }

                // The next row starts a new section, so the header is pushed up as the current
                // last row scrolls off. With a header 40 px high and a first child whose bottom is
                // at 25, topMargin becomes -15, which lifts the header 15 px.
                if (nextSecPosition == firstVisibleItem + 1) {
                    LogsUtil.logVerbose("RHAPSODY", "nextSecPosition == firstVisibleItem + 1");
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = titleLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) titleLayout
                                .getLayoutParams();

                        LogsUtil.logVerbose("RHAPSODY", "titleHeight:" + titleHeight + "       bottom:" + bottom);
                        if (bottom < titleHeight) {
                            layoutParams.topMargin = bottom - titleHeight;
                            titleLayout.setLayoutParams(layoutParams);
                        } else {
                            // Once the child's bottom is at or below the header height, the margin
                            // is reset only if it is not already 0, which avoids needless layout
                            // passes.
                            if (layoutParams.topMargin != 0) {
                                layoutParams.topMargin = 0;
                                titleLayout.setLayoutParams(layoutParams);
                            }
                        }
                    }
                }
                lastFirstVisible = firstVisibleItem;
            }
        });

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The adapter is switched to the cached list right away. A request is made only
                // when that list is still empty; otherwise the cached rows are just redrawn.
                if (checkedId == azRadio.getId()) {
                    currentTab = 1;
                    adapter.setItems(azItems);
                    if (azItems.size() == 0) {
                        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Searching"));
                        netData.getCategoryList(category, 1, responseListener);
                    } else {
                        adapter.notifyDataSetChanged();
                    }

                } else if (checkedId == countryRadio.getId()) {
                    currentTab = 2;
                    adapter.setItems(countryItems);
                    if (countryItems.size() == 0) {
                        String key = category;
                        // For the cities category the second tab lists countries, so it asks for
                        // the countries key instead.
                        if (category.equals(Category.CITIES_KEY)) {
                            key = Category.COUNTRIES_KEY;
                        }
                        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Searching"));
                        netData.getCategoryList(key, 2, responseListener);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }

                // The highlight background follows currentTab, which was set just above, so it
                // must run after the branch.
                updateTabBackground();
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                LogsUtil.logVerbose("SIDE_BAR", s);
                if (!StringUtils.isEmpty(s)) {
                    // indexOfInitial returns -1 when no row starts with the letter, and then the
                    // list does not move.
                    int position = adapter.indexOfInitial(s.charAt(0));

                    if (position != -1) {
                        listView.setSelection(position);
                        listView.smoothScrollToPosition(position);
                    }

                }
            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                //Need not implementation

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Tab 1 loads stations sorted alphabetically under the category; tab 2 loads them
                // sorted by country, using the countries key for cities.
                if (currentTab == 1) {
                    azPage++;
                    WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Loading____"));
                    // Load-more bumps the page before the request; onError rolls it back.
                    netData.getStationsByCategory(category, radioItem.id, SortType.ALPHABETICAL,
                            "" + azPage, 1, responseListener);

                } else if (currentTab == 2) {
                    String key = category;
                    if (category.equals(Category.CITIES_KEY)) {
                        key = Category.COUNTRIES_KEY;
                    }

                    countryPage++;
                    WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Loading____"));
                    netData.getStationsByCategory(key, radioItem.id, SortType.BY_COUNTRY,
                            "" + countryPage, 2, responseListener);
                }

            }
        });

        // The default tab on first build is A-Z.
        if (currentTab == 1) {
            // Checking the button fires the checked-change listener above once (RadioGroup.check()
            // fires it twice), which issues its own request when azItems is empty. This block
            // requests only when the tab was already checked, so the listener did not fire.
            boolean alreadyChecked = tabGroup.getCheckedRadioButtonId() == azRadio.getId();
            azRadio.setChecked(true);
            adapter.setItems(azItems);
            if (adapter.getItems().size() == 0 && alreadyChecked) {
                WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("radionet_Loading____"));
                netData.getCategoryList(category, 1, responseListener);
            } else {
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Returns the first character of the row's index label as an int, or -1 for an empty list or a
     * position outside 0..size-1.
     */
    public int getSectionForPosition(int position) {
        if (adapter.getItems() == null || adapter.getItems().size() == 0) {
            return -1;
        }
        if (position >= 0 && position < adapter.getItems().size()) {
            RadioItem music = adapter.getItems().get(position);
            return music.getIndexLabel().charAt(0);
        }
        return -1;
    }

    /**
     * Linear scan for the first row whose upper-cased label starts with the given character. For
     * section 'B' with labels "Amsterdam", "Berlin", "Bonn" it returns 1. It returns -1 when
     * nothing matches or the list is empty.
     */
    public int getPositionForSection(int section) {
        if (adapter.getItems() == null || adapter.getItems().size() == 0) {
            return -1;
        }

        for (int i = 0; i < adapter.getItems().size(); i++) {
            RadioItem music = adapter.getItems().get(i);
            String body = music.getIndexLabel();
            String selStr = body.toUpperCase();
            char ch = selStr.charAt(0);
            if (ch == section) {
                return i;
            }
        }

        return -1;
    }


    @Override
    public void initUtils() {
        // The skin is applied after the base setup. updateTabBackground needs currentTab, which
        // bindSlots has already settled.
        super.initUtils();
        //change skin
        initSkin();
    }


    private void openRadioItem(int position, List<RadioItem> items) {
        // On the A-Z tab, the row opens a genre fragment built from the clicked item and titled
        // with the item's own title.
        if (currentTab == 1) {
            FragGenreType frag = new FragGenreType();
            RadioItem item = items.get(position);
            frag.setGenreInfo(category, item, item.title);

            FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
            FragTabUtils.hideFragment(getActivity(), this);
        } else if (currentTab == 2) {
            // On the country tab, the row comes from the adapter's current list (countryItems
            // while this tab is shown). It opens that country's cities by passing the cities key
            // and the country id.
            FragCitiesByCountry frag = new FragCitiesByCountry();
            RadioItem item = adapter.getItems().get(position);
            String title = item.title;
            frag.setCategory(Category.CITIES_KEY, item.id, title);

            FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
            FragTabUtils.hideFragment(getActivity(), this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must be called before the fragment's view is created. category decides the tabs and every
     * request, item's id is used for paging, and genreName becomes the upper-cased header title.
     */
    public void setParams(String category, RadioItem item, String genreName) {
        this.category = category;
        this.radioItem = item;
        this.title = genreName;
    }


    @Override
    public void update(Observable observable, Object data) {
        // The base class handles the message first. Here only the fragment-hide message type is
        // acted on.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuObj = (MessageMenuObject) data;
            if (menuObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (uiHandler != null) {
                    // Posted through uiHandler so the adapter refresh runs on the looper the
                    // Handler was created with, not on the thread that sent the notification.
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (whatsNewAdapter != null) {
                                whatsNewAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        }
    }

    //更新字体颜色
    private void applyTextColors() {
        // Each tab gets a checked-state colour list: the normal text colour when unchecked and the
        // highlight colour when checked.
        azRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(
                GlobalUIConfig.normalTextColor,
                GlobalUIConfig.highlightColor));
        countryRadio.setTextColor(SkinResourcesUtils.createCheckedColorStateList(
                GlobalUIConfig.normalTextColor,
                GlobalUIConfig.highlightColor));
    }

    /**
     * Lazily built, tinted tab background, created once on first use and reused after that.
     */
    Drawable tabBackground = null;

    private void updateTabBackground() {
        if (tabBackground == null) {
            tabBackground = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_tabs_radiobtn_color));
            // AppConfig.tintTabsWithHighlight chooses whether the selected tab is tinted with the
            // highlight colour or the accent colour.
            if (AppConfig.tintTabsWithHighlight) {
                tabBackground = SkinResourcesUtils.tintDrawableWithResColor(tabBackground, GlobalUIConfig.highlightColor);
            } else {
                tabBackground = SkinResourcesUtils.tintDrawableWithResColor(tabBackground, GlobalUIConfig.accentColor);
            }
        }

        // Both backgrounds are cleared first, so only the tab matching currentTab shows the
        // drawable. The one instance is never attached to two tabs at once.
        azRadio.setBackground(null);
        countryRadio.setBackground(null);
        if (tabBackground != null) {
            if (currentTab == 1) {

                azRadio.setBackground(tabBackground);
            } else if (currentTab == 2) {

                countryRadio.setBackground(tabBackground);
            }
        }
    }


    //刷新皮肤
    private void refreshSkin() {
        applyTextColors();
        updateTabBackground();
    }


    /**
     * Public entry point for reapplying colours and backgrounds after a skin change.
     */
    public void initSkin() {
        refreshSkin();
    }

    RadioNetGetData.ResponseLister responseListener =
            new RadioNetGetData.ResponseLister() {
                @Override
                public void onListResult(String category, int listType, List<RadioItem> items) {
                }

                @Override
                public void onListResultWithPage(String category, int listType, final int page, final List<RadioItem> items) {
                    if (uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The loading dialog and the load-more spinner are both closed before
                            // the list is touched, so the UI is released even if the result is
                            // empty.
                            WAApplication.instance.showLoading(getActivity(), false, null);
                            vptrBox.loadmoreCompleted();

                            // Rows are sorted by initial before being appended, which keeps the
                            // letter sections contiguous for the pinned header and the side bar.
                            List<RadioItem> result = RadioNetGetData.sortByInitial(items);
                            if (page == 1) {
                                azItems.addAll(result);
                            } else if (page == 2) {
                                countryItems.addAll(result);
                            }

                            // Only a notify is needed because the adapter already holds a
                            // reference to the list that was just appended to.
                            adapter.notifyDataSetChanged();
                        }
                    })) ;
                }

                @Override
                public void onError(Throwable error) {
                    // The loading indicator is hidden, the load-more spinner is completed and the
                    // page counter rolled back.
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            vptrBox.loadmoreCompleted();
                            // The rollback uses currentTab when the error arrives, not the tab
                            // that made the request.
                            if (currentTab == 1 && azPage > 1) {
                                azPage--;
                            } else if (currentTab == 2 && countryPage > 1) {
                                countryPage--;
                            }
                        }
                    });
                }
            };


    @Override
    protected void goBack() {
        // When hosted in MusicContentPagersActivity, back reveals that activity's left page; in
        // any other host the activity is closed.
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        } else {
            getActivity().finish();
        }
    }

}
