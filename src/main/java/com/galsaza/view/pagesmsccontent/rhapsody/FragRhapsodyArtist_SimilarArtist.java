/*
 * Lists artists similar to a given one and opens the tapped artist's detail page, keeping the
 * list's scroll position across pause and resume. The SimilarArtist data must be set before the
 * view is created. initView wraps it in an adapter whose artist-click callback replaces this
 * fragment in vfrag. onPause records the first visible row and its pixel offset, and onResume
 * scrolls back to them.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pulltorefresh.library.view.PTRListView;
import com.galsaza.R;
import com.galsaza.adapter.rhapsody.RhapsodySimilarArtistAdapter;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.SimilarArtist;

public class FragRhapsodyArtist_SimilarArtist extends FragRhapsodyBase {
    /**
     * Pixel offset of the top edge of the first visible row, saved in onPause; it is 0 until the
     * first pause.
     */
    int firstVisibleTop;
    private RhapsodySimilarArtistAdapter similarArtistAdapter = null;
    private SimilarArtist similarArtist;
    int firstVisiblePosition;

    public FragRhapsodyArtist_SimilarArtist() {
        super();
        this.firstVisiblePosition = 0;
        this.firstVisibleTop = 0;
    }

    public void setSimilarArtist(SimilarArtist similarArtist) {
        this.similarArtist = similarArtist;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(this.cview == null) {
            this.cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            this.initView();
            this.bindSlots();
            this.initUtils();
        }

        return this.cview;
    }

    public void initView() {
        this.listView = ((PTRListView)this.cview.findViewById(R.id.vlist));
        // A transparent, zero-height divider, so rows sit flush with no line between them.
        this.listView.getRefreshableView().setDivider(new ColorDrawable(this.resources.getColor(R.color.transparent)));
        this.listView.getRefreshableView().setDividerHeight(0);
        this.initPageView(this.cview);
        // With no SimilarArtist set, no adapter is attached and the list stays empty.
        if(this.similarArtist != null) {
            this.similarArtistAdapter = new RhapsodySimilarArtistAdapter(this, this.similarArtist);
            this.similarArtistAdapter.setItemClickListener(new RhapsodySimilarArtistAdapter.OnAdapterItemClickListener() {
                @Override
                public void onArtistClick(Artist artist) {
                    FragRhapsodyArtistDetail fragArtistDetail = new FragRhapsodyArtistDetail();
                    fragArtistDetail.setArtist(artist);
                    FragRhapsodyBase.replaceFragment(FragRhapsodyArtist_SimilarArtist.this.getActivity(), R.id.vfrag, fragArtistDetail, true);
                }
            });
            this.listView.setAdapter(this.similarArtistAdapter);
        }
    }

    public void bindSlots() {
    }

    public void initUtils() {
    }

    public void onResume() {
        super.onResume();
        // Restores the saved scroll; on the first resume both values are 0, which shows the top of
        // the list.
        this.listView.getRefreshableView().setSelectionFromTop(this.firstVisiblePosition, this.firstVisibleTop);
    }

    public void onPause() {
        super.onPause();
        this.firstVisiblePosition = this.listView.getRefreshableView().getFirstVisiblePosition();
        View view = this.listView.getRefreshableView().getChildAt(0);
        // getChildAt(0) is null when no rows are on screen, and the offset then falls back to 0.
        // Example: if row 5 is first and has scrolled 30 px past the top, getTop gives -30, and
        // onResume puts row 5 back at -30.
        this.firstVisibleTop = view == null?0:view.getTop();
    }
}
