/*
 * Shows the top level of the TuneIn browse tree: a list of categories under a fixed "My Station"
 * header row. onActivityCreated shows a loading indicator and fetches TuneConstants.browseUrl;
 * pageListener then fills the adapter through the handler and clears the indicator. Tapping the
 * header opens the my-station page, tapping a category opens a FragTabRadioTuneLinks for its URL,
 * and the more button opens search. Each new page is added into R.id.vfrag while this one is
 * hidden.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.action.tune.TuneBrowseProxy;
import com.galsaza.action.tune.model.TuneBrowseAdapter;
import com.galsaza.action.tune.model.TuneConstants;
import com.galsaza.action.tune.model.TuneRadioItem;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 *
 * Tune in radio main page.
 *
 */
public class FragTabRadioTuneMain extends FragTabTuneInBase implements IInitView {

    @Override
    protected int getLayoutId() {
        return R.layout.frag_menu_netradio;
    }

    View header;
    PTRListView listView;
    TextView title;
    Button backButton;
    Button moreButton;

    TuneBrowseAdapter browseAdapter;

    View headerView = null;

    ImageView coverImage;
    TextView barTitle;
    ImageView barMore;

    private Resources resources = null;

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        header = cview.findViewById(R.id.vheader);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        title = (TextView) cview.findViewById(R.id.vtitle);
        SkinResourcesUtils.applyTextStyle(title);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        // Any header from an earlier initView call is removed and dropped before a fresh one is
        // inflated, so headerView always refers to the row on the current list.
        if (this.headerView != null) {
            listView.getRefreshableView().removeHeaderView(this.headerView);
            headerView = null;
        }
        // Reuses the browse row layout for the header, with a fixed icon and title and the more
        // icon hidden.
        headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.item_tune_browse, null);
        coverImage = (ImageView) headerView.findViewById(R.id.bar_cover);
        barTitle = (TextView) headerView.findViewById(R.id.bar_title);
        barMore = (ImageView) headerView.findViewById(R.id.vmore);
        headerView.setBackgroundResource(R.drawable.select_playing_item_bg);
        coverImage.setImageResource(R.drawable.icon_tunein_my_station);
        barTitle.setText(SkinResourcesUtils.resolveString("tunein_My_Station"));
        barMore.setVisibility(View.GONE);
        barTitle.setTextColor(GlobalUIConfig.listTitleColor);
        // Added before setAdapter so it sits above every category; together with the
        // pull-to-refresh row, it shifts adapter positions by two.
        listView.getRefreshableView().addHeaderView(headerView);
        listView.getRefreshableView().setHeaderDividersEnabled(true);

        browseAdapter = new TuneBrowseAdapter(getActivity());
        browseAdapter.setHideMoreButton(bAlarmMode);
        browseAdapter.setAdapterType(TuneBrowseAdapter.TuneBroweAdapterType.TYPE_MAIN);
        listView.setAdapter(browseAdapter);
        title.setText(SkinResourcesUtils.resolveString("content_TuneIn").toUpperCase());
        moreButton.setVisibility(View.VISIBLE);
        initPageView(cview);

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setJustScrolling(true);

        setEmptyText(cview,
                SkinResourcesUtils.resolveString("tunein_Nothing"));
        showEmptyView(false);
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragTabRadioTunePageSearchMain fragSearchMain = new FragTabRadioTunePageSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragSearchMain,
                        true);
                FragTabUtils.hideFragment(getActivity(), FragTabRadioTuneMain.this);
            }

        });

        bindSlotsForBackView(backButton);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Header taps are recognised by the clicked view, not by position.
                if (view == headerView) {
                    FragTabRadioTuneMyStation myStation = new FragTabRadioTuneMyStation();
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, myStation, true);
                    FragTabUtils.hideFragment(getActivity(), FragTabRadioTuneMain.this);
                } else {
                    // skip the pull-to-refresh header and the "My Station" header
                    TuneRadioItem item = browseAdapter.getItems().get(
                            position - 2);
                    // Position 2, the first row after both headers, maps to adapter index 0; the
                    // new page keeps its default mode and fetches item.url.
                    FragTabRadioTuneLinks fragTuneLinks = new FragTabRadioTuneLinks();
                    fragTuneLinks.setItemText(item.text);
                    fragTuneLinks.setItemUrl(item.url);

                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragTuneLinks,
                            true);
                    FragTabUtils.hideFragment(getActivity(),
                            FragTabRadioTuneMain.this);
                }
            }

        });

    }

    @Override
    public void initUtils() {
        // Loading happens in onActivityCreated, not here; this only recolours the header title.
        updateTitleColor();
    }

    private void updateTitleColor() {
        // Without the theme flag, the header title keeps the listTitleColor set in initView.
        if (AppConfig.useThemeColor) {
            barTitle.setTextColor(GlobalUIConfig.themeColor);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Shows the content and a loading indicator, then starts the fetch; the listener hides the
        // indicator on both success and error.
        showContentView(true);
        WAApplication.instance.showLoading(getActivity(), true,
                SkinResourcesUtils.resolveString("tunein_Loading____"));
        TuneBrowseProxy.browse(TuneConstants.browseUrl, pageListener);
    }

    Handler handler = new Handler();

    final TuneBrowseProxy.ITuneBrowsePageListener pageListener = new TuneBrowseProxy.ITuneBrowsePageListener() {

        @Override
        public void onRadioItems(String url, final TuneRadioItem item) {
            // Results are dropped until the list and adapter exist.
            if (null != handler && listView != null && browseAdapter != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // Ends a running pull-to-refresh gesture before the new items replace the
                        // old ones.
                        if (listView.isRefreshing()) {
                            listView.onRefreshComplete();
                        }
                        List<TuneRadioItem> items = new ArrayList<TuneRadioItem>();
                        items.addAll(item.audioList);

                        if (items.size() > 0) {
                            showEmptyView(false);

                        } else {
                            setEmptyText(cview, SkinResourcesUtils.resolveString("tunein_Nothing"));
                            showEmptyView(true);
                        }

                        // Setting the adapter even for an empty result clears any rows from an
                        // earlier load.
                        browseAdapter.setItems(items);

                        WAApplication.instance.showLoading(
                                getActivity(), false, null);
                    }
                });
            }

        }

        @Override
        public void onError(final Throwable e) {
            if (handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        setEmptyText(cview, SkinResourcesUtils.resolveString("tunein_Fail"));
                        showEmptyView(true);
                    }
                });
                // Unlike the success path, the indicator is hidden right away on the listener's
                // thread rather than inside the posted runnable.
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Skin changes go to updateThemeWisound, which has no body in this class.
        if (data instanceof SkinInstaller.SkinMessageObject) {
            updateThemeWisound();
        }
    }

    @Override
    public void updateThemeWisound() {

    }
}
