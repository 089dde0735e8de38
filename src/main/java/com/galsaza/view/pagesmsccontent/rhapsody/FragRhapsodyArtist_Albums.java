/*
 * Shows an artist's albums in a two-column pull-to-refresh grid and opens an album detail page
 * when a cell is tapped. The caller passes the album list through setAlbums before the view is
 * created. initView builds the adapter from that list, and the click handler reads the same list
 * by position, so grid cells and lookups stay in step. The inflated view is kept in cview, so
 * setup runs only the first time the view is created.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pulltorefresh.library.view.PTRGridView;
import com.galsaza.R;
import com.galsaza.adapter.rhapsody.RhapsodyAlbumAdapter;
import com.galsaza.model.rhapsody.Album;

import java.util.List;

public class FragRhapsodyArtist_Albums extends FragRhapsodyBase {
    /**
     * Stays null until setAlbums is called; initView skips the adapter when this is null or empty,
     * leaving the grid blank.
     */
    private List<Album> albums = null;
    private RhapsodyAlbumAdapter albumAdapter = null;

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    /**
     * Later calls reuse cview, for example when coming back from the detail page, so the adapter
     * and listener are not rebuilt. initView must run before bindSlots, because bindSlots uses
     * gridView.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.cview == null) {
            this.cview = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            this.initView();
            this.bindSlots();
            this.initUtils();
        }

        return this.cview;
    }

    public void initView() {
        this.gridView = ((PTRGridView) this.cview.findViewById(R.id.vgrid));
        this.gridView.getRefreshableView().setNumColumns(2);
        this.gridView.getRefreshableView().setHorizontalSpacing(this.resources.getDimensionPixelSize(R.dimen.width_20));
        this.gridView.getRefreshableView().setVerticalSpacing(0);
        this.gridView.setPadding(this.resources.getDimensionPixelSize(R.dimen.width_20), 0, this.resources.getDimensionPixelSize(R.dimen.width_20), 0);
        this.initPageView(this.cview);
        if(this.albums != null && this.albums.size() > 0) {
            this.albumAdapter = new RhapsodyAlbumAdapter(this);
            this.albumAdapter.setAlbums(this.albums);
            this.albumAdapter.setShowIndex(true);
            this.albumAdapter.setShowTag(true);
            this.gridView.setAdapter(this.albumAdapter);
        }
    }

    public void bindSlots() {
        this.gridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragRhapsodyAlbumDetail fragDetail = new FragRhapsodyAlbumDetail();
                // The grid has no header row, so position maps straight to an album index: the
                // third cell, position 2, is albums.get(2).
                Album album = FragRhapsodyArtist_Albums.this.albums.get(position);
                fragDetail.setAlbum(album);
                // The detail fragment takes this one's place in the vfrag container.
                FragRhapsodyBase.replaceFragment(FragRhapsodyArtist_Albums.this.getActivity(), R.id.vfrag, fragDetail, true);
            }
        });
    }

    public void initUtils() {
    }
}
