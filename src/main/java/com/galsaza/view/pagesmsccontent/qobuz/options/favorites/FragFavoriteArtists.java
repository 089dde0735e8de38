/*
 * Shows the user's favorite artists fetched with getUserFavorites("artists"), using the same load
 * and refresh flow as the albums list but with no genre filtering. On resume, loaded artists are
 * shown again; otherwise a request is made, and pulling at the end of the list or an
 * artist-deleted message refetches. The callback replaces artists and refreshAdapter posts the
 * list to the adapter through the handler. Tapping a row opens that artist's page.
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
import com.galsaza.adapter.qobuz.QobuzSeeAllArtistsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.observable.MessageItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.model.qobuz.search.SearchArtistsItem;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.artist.FragQobuzSeeArtist;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

public class FragFavoriteArtists extends FragQobuzBase
{
    private Resources resources;
    private Handler handler = new Handler();
    private RelativeLayout container = null;
    private RelativeLayout infoLayout = null;
    private TextView emptyHint = null;
    /**
     * Result of the last request; it is replaced only when a request returns a non-null list.
     */
    private List<QobuzBaseItem> artists = new ArrayList<>();
    /**
     * The adapter's list, which row positions index into; after refreshAdapter it is the same
     * object as artists.
     */
    private List<QobuzBaseItem> filteredArtists = new ArrayList<>();
    private QobuzSeeAllArtistsAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
            cview = inflater.inflate(R.layout.frag_qobuz_favorite_artists, null);

            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loaded artists are shown without a request; a null or empty list triggers a fetch
        // instead.
        if (artists != null && artists.size() > 0){
            refreshAdapter();
        }else {
            updateRefreshMode();
        }
    }

    @Override
    public void initView()
    {
        this.resources = WAApplication.instance.getResources();
        this.container = (RelativeLayout)cview.findViewById(R.id.container);
        this.infoLayout = (RelativeLayout)cview.findViewById(R.id.vinfolayout);
        this.emptyHint = (TextView)cview.findViewById(R.id.vemptyHint);

        listView = (PTRListView)cview.findViewById(R.id.vlist);
        // Only a pull from the end of the list fires onRefresh, and that reloads the whole list.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));
        listView.getRefreshableView().setScrollingCacheEnabled(false);

        initPageView(this.cview);

        adapter = new QobuzSeeAllArtistsAdapter(getActivity(), FragFavoriteArtists.this);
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

        adapter.setOnItemClickedListener(new QobuzSeeAllArtistsAdapter.IOnItemClickedListenerImp() {
            @Override
            public void onItemClicked(int position) {
                FragQobuzSeeArtist frag = new FragQobuzSeeArtist();
                // position is looked up in filteredArtists, the list last handed to the adapter,
                // then converted before the artist page replaces the content of R.id.vfrag.
                SearchArtistsItem item = (SearchArtistsItem) filteredArtists.get(position);
                frag.setArtistItem(item.toNewReleaseItem(item));
                FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    /**
     * Both outcomes post the loading dismissal and refresh completion to the handler, then refresh
     * the adapter. A null success result keeps the previous artists and an error re-shows them;
     * with no handler the whole body is skipped.
     */
    QobuzRequestAction.IRequestCallBack callback = new QobuzRequestAction.IRequestCallBack() {
        @Override
        public void onSuccess(List<QobuzBaseItem> favoriteList) {

            if (handler != null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        listView.onRefreshComplete();
                    }
                });

                if (favoriteList != null){
                    if (artists == null){
                        artists = new ArrayList<>();
                    }
                    artists = favoriteList;
                }
                refreshAdapter();
            }
        }

        @Override
        public void onError(Throwable error, int errorMessageId) {
            if (handler != null){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.onRefreshComplete();
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });

                refreshAdapter();
            }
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
        QobuzRequestAction.getUserFavorites("artists", callback);
    }

    /**
     * filteredArtists becomes the same list object as artists, even when artists is empty.
     */
    private void showLogoutDialog(){
        if (artists != null){
            if (filteredArtists == null) {
                filteredArtists = new ArrayList<>();
            }
            filteredArtists = artists;
        }
    }

    private void refreshAdapter(){
        // Does nothing until initView has created the adapter.
        if (handler != null && adapter != null){
            showLogoutDialog();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // An empty list leaves the hint's visibility as it was; only a non-empty one
                    // hides it.
                    if (filteredArtists != null && filteredArtists.size() != 0){
                        setEmptyVisible(false);
                    }
                    adapter.setItems(filteredArtists);
                    adapter.notifyDataSetChanged();
                }
            });
        }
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

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageItem){
            MessageItem messageItem = (MessageItem) data;
            // Only artist deletions are handled here; any other message goes to the base class
            // only.
            if (messageItem.getType() == MessageType.Type_Delete_Artist) {
                updateRefreshMode();
            }
        }
    }
}
