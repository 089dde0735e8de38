/*
 * Shows a scrollable list of radio category entries for one category key and value, fetched
 * through RadioNetGetData, with a sticky letter header and a letter side bar for jumping through
 * the list. Two item lists and two page counters back a pair of tabs, A–Z (tab 1) and by country
 * (tab 2). The radio group that switches between them is hidden, so tab 1 is the one bindSlots
 * loads. Every fetch reports back to responseListener, which sorts the returned rows by initial,
 * appends them to the list for the tab number passed back, and refreshes the adapter. setCategory
 * has to run before the view is created, because initView and bindSlots read its values; tapping a
 * row hands that item to FragGenreType.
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

public class FragCitiesByCountry extends FragTabRadioNetBase implements IInitView, Observer {
    FragmentActivity activity;
    private String categoryKey;
    /**
     * Sent as is to getCitiesByCountry when setCategory has not replaced it.
     */
    String categoryValue = "";
    private String categoryTitle = "";

    private LinearLayout titleLayout;
    private TextView titleCatalogView;
    private RadioGroup radioGroup = null;
    private RadioButton radioOne = null;
    private RadioButton radioTwo = null;
    private SideBar sideBar;

    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    /**
     * Bound to the looper of the thread that constructs the fragment; update posts its adapter
     * refresh through it.
     */
    private Handler handler = new Handler();
    private Resources resources = null;
    private TextView headerTitleView = null;
    private TextView headerSubTitleView = null;
    private TextView headerDescView = null;
    private TextView footerTitleView = null;
    private TextView footerSubTitleView = null;
    private TextView footerDescView = null;
    private ExpendListView expandListView = null;
    private TiDalWhatsNewListViewAdapter whatsNewAdapter = null;

    PullableListViewWithControl listView;
    PullToRefreshLayout refreshLayout;
    RadioNetGetData dataSource;
    RadiodeTypeAdapter adapter;
    private List<RadioItem> cityItems;
    private List<RadioItem> countryItems;
    /**
     * Pages are numbered from 1. onLoadMore increments a counter before it requests, and onError
     * steps it back, never below 1.
     */
    int cityPage = 1;
    int countryPage = 1;
    /**
     * A value of 1 selects cityItems and A–Z sorting, and 2 selects countryItems and by-country
     * sorting; the click, load-more and error handlers all branch on it.
     */
    int currentTab = 1;
    /**
     * Its categoryValue is the value that load-more requests page through.
     */
    RadioItem selectedItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and both lists are built only once. When the fragment is detached for a child
        // page and attached again, the cached view comes back with its rows, so nothing reloads.
        // The call order matters: bindSlots uses the views found by initView, and initUtils tints
        // the tab buttons.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_radiode_type, null);
            activity = getActivity();
            dataSource = new RadioNetGetData();
            cityItems = new ArrayList<RadioItem>();
            countryItems = new ArrayList<RadioItem>();

            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        titleCatalogView = (TextView)cview.findViewById(R.id.title_layout_catalog);
        resources = WAApplication.instance.getResources();
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);
        // categoryTitle stays "" until setCategory runs, so the title is blank if it is called too
        // late.
        titleView.setText(categoryTitle.toUpperCase());

        listView = (PullableListViewWithControl) cview.findViewById(R.id.content_view);
        // The adapter starts empty; bindSlots gives it a list through setItems.
        adapter = new RadiodeTypeAdapter(activity, -1);

        listView.setAdapter(adapter);
        refreshLayout = (PullToRefreshLayout) cview.findViewById(R.id.refresh_view);
        initPTRBox(cview);

        // Pull-down refresh stays off, and the onRefresh handler below is empty.
        listView.setCanPullDown(false);
        radioGroup = (RadioGroup)cview.findViewById(R.id.rg_tab);
        radioOne = (RadioButton)cview.findViewById(R.id.radio_one);
        radioTwo = (RadioButton)cview.findViewById(R.id.radio_two);
        titleLayout = (LinearLayout)cview.findViewById(R.id.title_layout);
        sideBar = (SideBar) cview.findViewById(R.id.sidrbar);
        sideBar.setVisibility(View.VISIBLE);

        radioOne.setText(SkinResourcesUtils.resolveString("radionet_A_Z"));
        radioTwo.setText(SkinResourcesUtils.resolveString("radionet_By_country"));

        // The tab strip is hidden, so the user cannot switch tabs; only the check call in
        // bindSlots selects one.
        radioGroup.setVisibility(View.GONE);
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
                // The row index goes straight into the list for the active tab, which is the list
                // the adapter is showing.
                if(currentTab == 1){
                    openGenres(position,cityItems);
                } else{
                    openGenres(position,countryItems);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                LogsUtil.logVerbose("RHAPSODY", "onScroll....   firstVisibleItem:" +
                        firstVisibleItem + "       lastFirstVisibleItem:" + lastFirstVisibleItem);
                // The title layout above the list shows the letter of the top visible row, and it
                // slides up as the first row of the next letter reaches it.
                if (adapter.getItems() == null || adapter.getItems().size() == 0) return;
                // section is the char code of the top row's first sort letter, and nextSection is
                // that of the row below. nextSecPosition is the first row carrying that letter.
                // For example, with sort letters A, A, B and firstVisibleItem 1, these give 'A',
                // 'B' and 2.
                int section = getSectionForPosition(firstVisibleItem);
                int nextSection = getSectionForPosition(firstVisibleItem + 1);
                int nextSecPosition = getPositionForSection(+nextSection);
                LogsUtil.logVerbose("RHAPSODY", "section:" + (char) section + "   nextSection:" + (char) nextSection + "  nextSecPosition:" + nextSecPosition);
                // Only when the top row has changed: reset the slide and relabel the header with
                // the letter of the first row in the current section.
                if (firstVisibleItem != lastFirstVisibleItem) {
                    LogsUtil.logVerbose("RHAPSODY", "firstVisibleItem != lastFirstVisibleItem");
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                            .getLayoutParams();
                    params.topMargin = 0;
                    titleLayout.setLayoutParams(params);
                    titleCatalogView.setText(adapter.getItems().get(getPositionForSection(section)).getSortLetters());
                }
                // The row just below the top one starts a new letter, so the header can overlap
                // it.
                if (nextSecPosition == firstVisibleItem + 1) {
                    LogsUtil.logVerbose("RHAPSODY", "nextSecPosition == firstVisibleItem + 1");
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleHeight = titleLayout.getHeight();
                        int bottom = childView.getBottom();
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) titleLayout
                                .getLayoutParams();
                        LogsUtil.logVerbose("RHAPSODY", "titleHeight:" + titleHeight + "       bottom:" + bottom);
                        // 下一分组的首项即将顶到标题时，把分组标题向上推出
                        if (bottom < titleHeight) {
                            // For example, titleHeight 40 and bottom 25 give a topMargin of -15,
                            // which lifts the header 15 px so that its bottom edge meets the top
                            // row's bottom edge.
                            params.topMargin = bottom - titleHeight;
                            titleLayout.setLayoutParams(params);

                        } else if (params.topMargin != 0) {
                            params.topMargin = 0;
                            titleLayout.setLayoutParams(params);

                        }
                    }
                }
                // Stored so the next call can tell whether the top row changed. It starts at -1,
                // so the first call always sets the label.
                lastFirstVisibleItem = firstVisibleItem;
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching tabs swaps the list the adapter shows. Each list is fetched as page 1
                // only on its first visit; after that, the rows already held are just redrawn.
                if (checkedId == radioOne.getId()) {
                    currentTab = 1;
                    adapter.setItems(cityItems);
                    if (cityItems.size() == 0) {
                        dataSource.getCategoryList(categoryKey, 1, responseListener);
                    } else{
                        adapter.notifyDataSetChanged();
                    }

                } else if (checkedId == radioTwo.getId()) {
                    currentTab = 2;
                    adapter.setItems(countryItems);
                    if (countryItems.size() == 0) {
                        String catKey = categoryKey;
                        // When the screen was opened with the cities key, the by-country tab asks
                        // for the countries category instead; any other key is used unchanged.
                        if(categoryKey.equals(Category.CITIES_KEY)){
                            catKey = Category.COUNTRIES_KEY;
                        }
                        dataSource.getCategoryList(catKey, 2, responseListener);
                    }else{
                        adapter.notifyDataSetChanged();
                    }


                }
                // Runs for both tabs so the highlighted background follows currentTab.
                updateTabBackground();
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                LogsUtil.logVerbose("SIDE_BAR", s);
                if (StringUtils.isEmpty(s)) {
                    return;
                }
                // indexOfInitial gives -1 when no row starts with the touched letter, and the list
                // then stays where it is.
                int pos = adapter.indexOfInitial(s.charAt(0));
                if (pos != -1) {
                    // setSelection jumps at once, and smoothScrollToPosition then settles on the
                    // same row.
                    listView.setSelection(pos);
                    listView.smoothScrollToPosition(pos);
                }
            }
        });
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if(currentTab == 1){
                    // The counter is raised before the request. onError undoes the raise on
                    // failure, so the next pull asks for the same page again.
                    cityPage++;
                    dataSource.getStationsByCategory(categoryKey, selectedItem.categoryValue, SortType.A_TO_Z, cityPage + "", 1, responseListener);
                }else if(currentTab == 2){
                    String catKey = categoryKey;
                    // Same cities-to-countries key swap as on a tab switch.
                    if(categoryKey.equals(Category.CITIES_KEY)){
                        catKey = Category.COUNTRIES_KEY;
                    }
                    countryPage++;
                    dataSource.getStationsByCategory(catKey, selectedItem.categoryValue, SortType.BY_COUNTRY, countryPage + "", 2, responseListener);
                }
            }
        });

        if (currentTab == 1) {
            // If this changes the checked button, the checked-change listener above runs and also
            // paints the tab background.
            radioGroup.check(radioOne.getId());
            adapter.setItems(cityItems);
            // The first city request is made only while the list is still empty.
            if (adapter.getItems().size() == 0) {
                dataSource.getCitiesByCountry(categoryKey, categoryValue, responseListener);
            } else{
                adapter.notifyDataSetChanged();
            }
        }
    }



    private int lastFirstVisibleItem = -1;

    /**
     * Returns the char code of the first character of the row's sort letters, without
     * upper-casing, or -1 for an empty list or an out-of-range index; for example, position 5 in a
     * 3-row list gives -1.
     */
    public int getSectionForPosition(int position) {
        if (adapter.getItems() == null || adapter.getItems().size() == 0) return -1;
        if (position < 0 || position >= adapter.getItems().size()) return -1;
        return adapter.getItems().get(position).getSortLetters().charAt(0);
    }

    /**
     * Scans from the top for the first row whose upper-cased first sort character equals section,
     * and returns its index or -1. The scan is linear and runs on every scroll callback.
     */
    public int getPositionForSection(int section) {
        if (adapter.getItems() == null || adapter.getItems().size() == 0) return -1;
        for (int i = 0; i < adapter.getItems().size(); i++) {
            String sortStr = adapter.getItems().get(i).getSortLetters().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back pops the back stack. More opens the search page and detaches this fragment, so
            // its cached view survives for the return.
            if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (v == moreButton) {
                FragSearchMain afragment = new FragSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, afragment, true);
                FragTabUtils.detachFragment(getActivity(), FragCitiesByCountry.this);
            }
        }
    };

    @Override
    public void initUtils() {
        super.initUtils();
        initSkin();
    }

    /**
     * Builds the genre page from the category key, the tapped item and that item's title, adds it
     * to vfrag on the back stack, and detaches this fragment.
     */
    private void openGenres(int position,List<RadioItem> items) {
        FragGenreType afragment = new FragGenreType();
        RadioItem citiyItem = items.get(position);
        afragment.setGenreInfo(categoryKey, citiyItem, citiyItem.title);
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, afragment, true);
        FragTabUtils.detachFragment(getActivity(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The key picks the data category and decides whether the countries swap applies; the value
     * goes with the first city request, and the title becomes the upper-cased header.
     */
    public void setCategory(String key, String value, String title) {
        categoryKey = key;
        categoryValue = value;
        categoryTitle = title;
    }

    @Override
    public void update(Observable observable, final Object data) {
        super.update(observable, data);
        // Reacts only to fragment-hide menu messages, and posts the refresh so it runs on the
        // handler's thread.
        if (((data instanceof MessageMenuObject) && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (whatsNewAdapter != null)
                        whatsNewAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * A checked tab shows the highlight color, and an unchecked tab shows the normal text color.
     */
    private void applyTextColors() {
        radioOne.setTextColor(SkinResourcesUtils.createCheckedColorStateList(
                GlobalUIConfig.normalTextColor,
                GlobalUIConfig.highlightTextColor));
        radioTwo.setTextColor(SkinResourcesUtils.createCheckedColorStateList(
                GlobalUIConfig.normalTextColor,
                GlobalUIConfig.highlightTextColor));
    }

    private Drawable tabDrawable = null;

    /**
     * The tinted drawable is built on the first call, using the highlight or the theme color as
     * AppConfig selects, and reused afterwards. Both backgrounds are cleared first so that only
     * the tab currently selected carries it.
     */
    private void updateTabBackground() {
        if (tabDrawable == null) {
            Drawable bg = WAApplication.instance.getResources().getDrawable(
                    R.drawable.select_tabs_radiobtn_color);

            if (AppConfig.tabUsesHighlightColor) {
                tabDrawable = SkinResourcesUtils.tintDrawableWithResColor(bg, GlobalUIConfig.highlightTextColor);
            } else {
                tabDrawable = SkinResourcesUtils.tintDrawableWithResColor(bg, GlobalUIConfig.themeColor);
            }
        }
        radioOne.setBackground(null);
        radioTwo.setBackground(null);

        if (tabDrawable != null) {
            if (currentTab == 1) {
                radioOne.setBackground(tabDrawable);
            } else if (currentTab == 2) {
                radioTwo.setBackground(tabDrawable);
            }
        }
    }

    /**
     * initSkin runs this from initUtils once the views exist.
     */
    public void applyTheme() {
        applyTextColors();
        updateTabBackground();
    }

    public void initSkin() {
        applyTheme();
    }

    RadioNetGetData.ResponseLister responseListener = new RadioNetGetData.ResponseLister() {
        @Override
        public void onListResult(String radioName, int popularity, List<RadioItem> dataList) {

        }

        @Override
        public void onListResultWithPage(String key, int sortType, int tab, List<RadioItem> radioItems) {

            // Stops the load-more indicator on every result, including the first page.
            vptrBox.loadmoreCompleted();
            // Each batch goes through sortByInitial on its own before it is appended; rows already
            // in the list are not re-sorted.
            List<RadioItem> radioInitialSortedItems = RadioNetGetData.sortByInitial(radioItems);
            // The tab number sent with the request, not currentTab, decides which list receives
            // the rows, so a late response still lands in its own list.
            if (tab == 1){
                cityItems.addAll(radioInitialSortedItems);
            }else if(tab == 2){
                countryItems.addAll(radioInitialSortedItems);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Throwable throwable) {
            // Stops the indicator and rolls back the current tab's page counter, floored at 1. It
            // goes by currentTab, not by the failed request's tab.
            vptrBox.loadmoreCompleted();
            if (currentTab == 1 && cityPage > 1) {
                cityPage--;
            } else if (currentTab == 2 && countryPage > 1) {
                countryPage--;
            }
        }
    };

    @Override
    protected void goBack()
    {
        // Inside the content pager, going back reveals the left page; in any other host, the
        // activity is finished.
        if (getActivity() instanceof MusicContentPagersActivity)
        {
            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        } else
        {
            getActivity().finish();
        }
    }
}
