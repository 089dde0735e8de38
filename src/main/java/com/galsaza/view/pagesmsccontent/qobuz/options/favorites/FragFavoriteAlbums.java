/*
 * Shows the user's favorite albums, filtered by the genres selected in the shared
 * FragQobuzFavorites.favoriteItems list. On resume it re-filters albums already loaded or requests
 * them with getUserFavorites("albums"); pulling at the end of the list refetches the same way. The
 * request callback replaces albums, then refreshAdapter rebuilds filteredAlbums and posts the
 * adapter update through the handler. Observer messages cause a refetch after a delete or a local
 * re-filter after the genre filter changes, and tapping a row opens that album's detail page.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.favorites;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.galsaza.model.qobuz.observable.MessageItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.playlist.GenresItem;
import com.galsaza.model.qobuz.search.SearchAlbumsItem;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.newrelease.FragNewReleaseDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragFavoriteAlbums extends FragQobuzBase
{
    private Resources resources;
    private Handler handler = new Handler();
    private RelativeLayout container = null;
    private RelativeLayout infoLayout = null;
    private TextView emptyHint = null;
    /**
     * Unfiltered result of the last request; it is replaced only when a request returns a non-null
     * list.
     */
    private List<QobuzBaseItem> albums = new ArrayList<>();
    /**
     * What the adapter shows; row positions index into this list, so it must match the adapter's
     * items.
     */
    private List<QobuzBaseItem> filteredAlbums = new ArrayList<>();
    private QobuzSeeAllAlbumsAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        resources = WAApplication.instance.getResources();
        super.onCreate(savedInstanceState);
        listRefreshEnabled = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cview  == null)
        {
            cview = inflater.inflate(R.layout.frag_qobuz_favorite_albums, null);

            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded albums are re-filtered without a request, which picks up a changed genre
        // selection; a null or empty list triggers a fetch instead.
        if (albums != null && albums.size() > 0){
            refreshAdapter();
        }else {
            updateRefreshMode();
        }
    }

    @Override
    public void initView()
    {
        this.container = (RelativeLayout)cview.findViewById(R.id.container);
        this.infoLayout = (RelativeLayout)cview.findViewById(R.id.vinfolayout);
        this.emptyHint = (TextView)cview.findViewById(R.id.vemptyHint);

        listView = (PTRListView)cview.findViewById(R.id.vlist);
        // Only a pull from the end of the list fires onRefresh, and that reloads the whole list.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        // The empty hint stays hidden until a result arrives.
        setEmptyVisible(false);

        initPageView(this.cview);

        adapter = new QobuzSeeAllAlbumsAdapter(getActivity(), FragFavoriteAlbums.this);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots()
    {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                updateRefreshMode();
            }
        });

        adapter.setOnItemClickedListener(new QobuzSeeAllAlbumsAdapter.IOnItemClickedListenerImp() {
            @Override
            public void onItemClicked(int position) {
                // position is looked up in filteredAlbums, the list last handed to the adapter.
                SearchAlbumsItem albumsItem = (SearchAlbumsItem) filteredAlbums.get(position);
                FragNewReleaseDetail detailFragment = new FragNewReleaseDetail();
                detailFragment.setReleaseItem(albumsItem.toNewReleaseItem(albumsItem));
                FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, detailFragment, true);
            }
        });
    }

    /**
     * Both outcomes post the loading dismissal and refresh completion to the handler, then
     * re-filter. A null success result keeps the previous albums and an error re-shows them, so
     * the list keeps its last loaded data.
     */
    QobuzRequestAction.IRequestCallBack callback = new QobuzRequestAction.IRequestCallBack() {
        @Override
        public void onSuccess(List<QobuzBaseItem> favoriteList) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    listView.onRefreshComplete();
                }
            });

            if (favoriteList != null){
                if (albums == null){
                    albums = new ArrayList<>();
                }
                albums = favoriteList;
            }
            refreshAdapter();
        }

        @Override
        public void onError(Throwable error, int errorMessageId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    listView.onRefreshComplete();
                }
            });
            refreshAdapter();
        }
    };

    /**
     * Hides the hint and shows a loading indicator that only the callback dismisses; every call
     * sends a new request.
     */
    private void updateRefreshMode()
    {
        setEmptyVisible(false);
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));
        QobuzRequestAction.getUserFavorites("albums", callback);
    }

    private void setEmptyVisible(boolean visible)
    {
        if (visible){
            infoLayout.setVisibility(View.VISIBLE);
            String text = SkinResourcesUtils.resolveString("qobuz_No_Results");
            emptyHint.setText(text);
        }else {
            infoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds filteredAlbums from albums. Albums without genreIds never match, so they drop out
     * whenever a genre list exists. With no genre list, filteredAlbums is the same object as
     * albums. When albums is empty, filteredAlbums becomes empty as well.
     */
    private void showLogoutDialog(){
        if (albums != null){
            if (filteredAlbums == null) {
                filteredAlbums = new ArrayList<>();
            }
            // Read again on every call, so a genre list confirmed on the genre page applies on the
            // next refresh.
            List<QobuzBaseItem> genresList = FragQobuzFavorites.favoriteItems;
            if (genresList != null && genresList.size() > 0) {
                List<QobuzBaseItem> filterAlbums = new ArrayList<>();
                int len = albums.size();
                for (int i = 0;i < len;i ++)
                {
                    QobuzBaseItem baseItem = albums.get(i);
                    if (baseItem instanceof SearchAlbumsItem){
                        SearchAlbumsItem item = (SearchAlbumsItem) baseItem;
                        // Each album genre id is checked against every genre, so the work grows as
                        // albums times ids times genres.
                        if (item.genreIds != null && item.genreIds.size() != 0){
                            for (int j = 0;j < item.genreIds.size();j ++)
                            {
                                int genreId = item.genreIds.get(j);
                                int count = genresList.size();
                                for (int k = 0;k < count;k ++)
                                {
                                    QobuzBaseItem genreItem = genresList.get(k);
                                    if (genreItem instanceof GenresItem) {
                                        GenresItem gItem = (GenresItem) genreItem;
                                        // genreId is parsed as a decimal int on each comparison;
                                        // an id that does not parse throws NumberFormatException.
                                        // Only selected genres match, so a genre list with nothing
                                        // selected gives an empty result. Example: with only genre
                                        // 10 selected, album A with ids [10, 20] is kept and album
                                        // B with ids [20] is dropped.
                                        if (gItem.selected && (genreId == Integer.parseInt(gItem.genreId))) {
                                            // an album with several selected genres is listed once
                                            if (!filterAlbums.contains(baseItem)) {
                                                filterAlbums.add(baseItem);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // A new list, so filtering never changes albums itself.
                filteredAlbums = filterAlbums;
            }else {
                filteredAlbums = albums;
            }

        }
    }

    private void refreshAdapter(){
        if (handler != null && adapter != null){
            // Filtering runs on the calling thread before the post; only the adapter update is
            // queued.
            showLogoutDialog();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty result leaves the hint's visibility as it was; only a non-empty one
                    // hides it.
                    if (filteredAlbums != null && filteredAlbums.size() != 0){
                        setEmptyVisible(false);
                    }
                    adapter.setItems(filteredAlbums);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageItem) {
            MessageItem messageItem = (MessageItem) data;
            // A deletion refetches from the server, while a filter change only re-filters the
            // albums already loaded.
            if (messageItem.getType() == MessageType.Type_Delete_Albums) {
                updateRefreshMode();
            }else if (messageItem.getType() == MessageType.Type_Favorites_Filter_Genres){
                refreshAdapter();
            }
        }

    }
}
