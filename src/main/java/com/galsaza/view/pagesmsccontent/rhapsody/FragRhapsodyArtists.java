/*
 * Shows a two-column grid of artists, either the overall top artists or the top artists of a tag's
 * first genre, and opens an artist detail page on tap. initView attaches an empty adapter.
 * onActivityCreated then either refills it from artists already fetched, or shows a loading
 * indicator and starts a request. The request's listener stores the result in artists and pushes
 * it into the adapter. The click handler reads the same artists field by position, so the list
 * shown is the one used for lookup.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.action.rhapsody.RhapsodyRequestListener;
import com.galsaza.adapter.rhapsody.RhapsodyArtistsAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.Tag;

import java.util.List;

public class FragRhapsodyArtists extends FragRhapsodyBase implements IInitView {
    /**
     * When null, the overall top artists are loaded; when it has genres, the first genre's top
     * artists are loaded; a tag with no genres loads nothing.
     */
    private Tag tag = null;
    /**
     * Filled by a listener's onSuccess and kept while the fragment lives, so coming back shows the
     * list again without a new request.
     */
    private List<Artist> artists;
    private RhapsodyArtistsAdapter artistsAdapter;
    /**
     * Created lazily on the first request and reused afterwards, so its errorCount carries over
     * between requests.
     */
    TopArtistListener topArtistListener;
    TopArtistByGenreListener topArtistByGenreListener;

    public FragRhapsodyArtists() {
        super();
        this.topArtistListener = null;
        this.topArtistByGenreListener = null;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(this.cview == null) {
            this.cview = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            this.initView();
            this.bindSlots();
            this.initUtils();
        }

        return this.cview;
    }

    public void initView() {
        this.gridView = ((PTRGridView)this.cview.findViewById(R.id.vgrid));
        this.gridView.getRefreshableView().setNumColumns(2);
        this.gridView.getRefreshableView().setHorizontalSpacing(this.resources.getDimensionPixelSize(R.dimen.width_20));
        this.gridView.getRefreshableView().setVerticalSpacing(0);
        this.gridView.setPadding(this.resources.getDimensionPixelSize(R.dimen.width_20), 0, this.resources.getDimensionPixelSize(R.dimen.width_20), 0);
        this.initPageView(this.cview);
        // The adapter starts with no artists; onActivityCreated or a request listener fills it
        // later.
        this.artistsAdapter = new RhapsodyArtistsAdapter(this);
        this.gridView.setAdapter(this.artistsAdapter);
    }

    public void bindSlots() {
        // Runs the base setup before adding the grid's own click listener.
        super.bindSlots();
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragRhapsodyArtistDetail fragArtistDetail = new FragRhapsodyArtistDetail();
                // The grid has no header, so position indexes artists directly.
                Artist artist = FragRhapsodyArtists.this.artists.get(position);
                fragArtistDetail.setArtist(artist);
                FragRhapsodyBase.replaceFragment(FragRhapsodyArtists.this.getActivity(), R.id.vfrag, fragArtistDetail, true);
            }
        });
    }

    public void initUtils() {
        super.initUtils();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(this.tag == null) {
            // Artists already fetched are shown at once, and no request is sent.
            if(this.artists != null && this.artists.size() != 0) {
                this.artistsAdapter.setArtists(this.artists);
                return;
            }

            this.showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5000L);
            if(this.topArtistListener == null) {
                this.topArtistListener = new TopArtistListener();
            }

            // The reply, or the failure, arrives at topArtistListener.
            RhapsodyRequestAction.getArtistPage(0, 100, this.topArtistListener);
        } else if(this.tag.genres != null && this.tag.genres.size() > 0) {
            if(this.artists != null && this.artists.size() != 0) {
                this.artistsAdapter.setArtists(this.artists);
                return;
            }
            this.showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5000L);
            if(this.topArtistByGenreListener == null) {
                this.topArtistByGenreListener = new TopArtistByGenreListener();
            }
            // Only the first genre's id is used, even when the tag lists several.
            RhapsodyRequestAction.getGenreTopArtists(this.tag.genres.get(0).id, 100, this.topArtistByGenreListener);
        }

    }

    /**
     * Handles the genre request with the same steps as TopArtistListener, but receives a typed
     * List of Artist.
     */
    class TopArtistByGenreListener implements RhapsodyRequestListener.RhapsodyListRequestListener<Artist> {
        private int errorCount;

        TopArtistByGenreListener() {
            super();
            this.errorCount = 0;
        }

        @Override
        public void onSuccess(List<Artist> items) {
            // The loading indicator is hidden on both success and error, before anything else.
            WAApplication.instance.showLoading(FragRhapsodyArtists.this.getActivity(), false, null);
            // A success resets the failure count.
            this.errorCount = 0;
            FragRhapsodyArtists.this.artists = items;
            FragRhapsodyArtists.this.artistsAdapter.setArtists(FragRhapsodyArtists.this.artists);
        }

        @Override
        public void onError(Throwable error) {
            WAApplication.instance.showLoading(FragRhapsodyArtists.this.getActivity(), false, null);
            // Counts failures since the last success.
            ++this.errorCount;
            if(this.errorCount <= 3) {
            }
        }
    }

    class TopArtistListener implements RhapsodyRequestListener.RhapsodyListRequestListener {
        private int errorCount;

        TopArtistListener() {
            super();
            this.errorCount = 0;
        }

        @Override
        public void onSuccess(List items) {
            WAApplication.instance.showLoading(FragRhapsodyArtists.this.getActivity(), false, null);
            this.errorCount = 0;
            FragRhapsodyArtists.this.artists = items;
            FragRhapsodyArtists.this.artistsAdapter.setArtists(FragRhapsodyArtists.this.artists);
        }

        @Override
        public void onError(Throwable error) {
            // Hides the indicator shown in onActivityCreated, so a failed request does not leave
            // it on screen.
            WAApplication.instance.showLoading(FragRhapsodyArtists.this.getActivity(), false, null);
            ++this.errorCount;
            if(this.errorCount <= 3) {
            }
        }
    }

}
