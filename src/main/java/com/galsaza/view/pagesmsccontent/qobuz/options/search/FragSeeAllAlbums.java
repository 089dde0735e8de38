/*
 * Pages through album search results for a keyword, 50 at a time, in a list where pulling past the
 * end loads more. setKeyword has to run before the view is built, because initView copies the
 * keyword into the title. The first request fires 100 ms after the enter animation ends, and each
 * pull sets offset to the number of items already held before asking again. The shared callback
 * appends each page to items through the handler, refreshes the adapter, and shows a no-results
 * panel when nothing has been collected. Tapping a row opens a release detail page for that album.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.search;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.adapter.qobuz.QobuzSeeAllAlbumsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.search.SearchAlbumsData;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.util.ArrayList;
import java.util.List;

public class FragSeeAllAlbums extends FragQobuzBase {

    private Resources resources;
    private Handler handler = new Handler();

    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;

    private RelativeLayout containerLayout = null;
    private RelativeLayout infoLayout = null;
    private TextView emptyHintView = null;

    /**
     * Accumulates every page received so far and stays null until the first successful response.
     */
    private List<QobuzBaseItem> items = null;
    private QobuzSeeAllAlbumsAdapter adapter = null;

    /**
     * Start index of the next request: 0 for the first load, then the count of items already held.
     */
    private int offset = 0;// default starts from 0
    private String keyword = "";

    /**
     * Also used by every request; a null keyword gives an empty title.
     */
    public void setKeyword(String key){
        keyword = key;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listRefreshEnabled = false;
    }

    @Override
    protected void onEnterAnimationEnd() {
        // The first page is requested here, 100 ms after the enter animation, not during view
        // creation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                updateRefreshMode();
            }
        }, 100);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once; a returning fragment reuses the same view, list and adapter.
        if (cview == null) {
            cview = inflater.inflate(
                    R.layout.frag_qobuz_see_all_artists, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        containerLayout = (RelativeLayout)cview.findViewById(R.id.container);
        infoLayout = (RelativeLayout)cview.findViewById(R.id.vinfolayout);
        emptyHintView = (TextView)cview.findViewById(R.id.vemptyHint);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        listView = (PTRListView) cview.findViewById(R.id.vlist);

        // Only pulling past the bottom triggers onRefresh, which this page uses as load-more.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        initPageView(cview);

        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_more);

        // The title shows the search keyword in upper case and is cut with an ellipsis when too
        // long.
        titleView.setText(keyword == null ? "" : keyword.toUpperCase());
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // The no-results panel stays hidden until a response says otherwise.
        setEmptyVisible(false);
        adapter = new QobuzSeeAllAlbumsAdapter(getActivity(), this);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // After a first page of 50 rows, offset becomes 50 and the next request starts
                // there; if nothing has arrived yet, offset keeps its old value.
                if (items != null) {
                    offset = items.size();
                }
                updateRefreshMode();
            }
        });

        adapter.setOnItemClickedListener(new QobuzSeeAllAlbumsAdapter.IOnItemClickedListenerImp() {
            @Override
            public void onItemClicked(int position) {
                // Positions index items, the same list handed to the adapter, so a row maps to its
                // album.
                SearchAlbumsItem selItem = (SearchAlbumsItem)items.get(position);
                FragNewReleaseDetail frag = new FragNewReleaseDetail();
                // The search item is converted into the item type the release detail page takes.
                frag.setReleaseItem(selItem.toNewReleaseItem(selItem));
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    private void updateRefreshMode() {
        // A loading indicator is shown before each request, and both callback paths hide it again.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
        // Asks for up to 50 albums starting at offset.
        QobuzRequestAction.searchAllAlbums(keyword, offset, 50, callback);
    }

    private void setEmptyVisible(boolean visible){
        if(visible){
            infoLayout.setVisibility(View.VISIBLE);

            String strTip = SkinResourcesUtils.resolveString("qobuz_No_Results");
            emptyHintView.setText(strTip);
        }else{
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One callback instance serves every request, so each page lands in the same items list.
     */
    QobuzRequestAction.IRequestCallBack callback = new QobuzRequestAction.IRequestCallBack() {
        @Override
        public void onSuccess(final List<QobuzBaseItem> results) {
            // The loading indicator is hidden at once, before the posted list update runs.
            WAApplication.instance.showLoading(getActivity(), false, null);

            // The list is updated only when both handler and adapter exist.
            if (handler != null && adapter != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();

                        if (results != null) {
                            // A non-null results list must hold at least one element, the first
                            // being the page wrapper that carries the albums.
                            SearchAlbumsData albumsData = (SearchAlbumsData) results.get(0);
                            List<SearchAlbumsItem> subItems = albumsData.items;

                            if(items == null){
                                items = new ArrayList<QobuzBaseItem>();
                            }

                            // An empty page adds nothing, so the next pull asks again from the
                            // same offset; with 120 held, offset stays 120.
                            if(subItems != null && subItems.size() > 0){
                                items.addAll(subItems);
                            }
                        }

                        // The no-results panel appears only when no album has been collected on
                        // any page; an empty later page leaves earlier rows shown.
                        if (items != null && items.size() != 0) {
                            setEmptyVisible(false);

                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        }else{
                            setEmptyVisible(true);
                        }
                    }
                });
            }
        }

        @Override
        public void onError(Throwable ex, int errorType) {
            // On failure the rows already collected stay shown, and offset is left alone, so the
            // next pull asks for the same page again.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (items != null && items.size() != 0) {
                        setEmptyVisible(false);

                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }else{
                        setEmptyVisible(true);
                    }

                    // The pull indicator is ended and the loading indicator hidden only after the
                    // list state is settled.
                    listView.onRefreshComplete();
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    };
}
