/*
 * Shows a two-column grid of new-release albums with a back button, a title and a "more" button
 * that opens the search page. The album list comes either from setAlbums before the page is shown
 * or from a request started in onActivityCreated, chosen by whether setTag supplied a genre tag.
 * onCreateView inflates the layout once and calls initView, bindSlots and initUtils in that order,
 * so the listeners are attached to views that already exist. The albums field backs both the
 * adapter and the item-click lookup, so a tap at position i opens albums.get(i).
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.action.rhapsody.RhapsodyRequestListener;
import com.galsaza.adapter.rhapsody.RhapsodyAlbumAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Tag;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.List;

public class FragRhapsodyNewReleases extends FragRhapsodyBase implements IInitView{
    /**
     * Null or empty means the page fetches albums itself in onActivityCreated; otherwise the list
     * is shown as given.
     */
    private List<Album> albums = null;
    /**
     * When set, the first of its genres picks a genre-specific request instead of the general
     * album page.
     */
    private Tag tag;
    private RhapsodyAlbumAdapter adapter = null;
    private RelativeLayout emptyLayout = null;
    private TextView emptyTextView = null;
    // header
    View headerView;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;

    public void setTag(Tag tag) {
        this.tag = tag;
    }
    public void setAlbums(List<Album> albums) {
        this.albums =  albums;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        LogsUtil.logVerbose("RHAPSODY", className+"  onCreateView");
        // The inflated view is kept in cview, so when the view is recreated for the same fragment
        // instance setup is skipped and the existing views and listeners are returned.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_gridview, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView() {
        // empty state
        emptyLayout = cview.findViewById(R.id.emtpy_layout);
        emptyTextView = cview.findViewById(R.id.emtpy_textview);

        // header
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        backButton = cview.findViewById(R.id.vback);
        titleView = cview.findViewById(R.id.vtitle);
        moreButton = cview.findViewById(R.id.vmore);
        titleView.setText(SkinResourcesUtils.getResourceString(WAApplication.instance,0,"napster_New_Releases").toUpperCase());
        moreButton.setVisibility(View.VISIBLE);
        // page
        initPageView(cview);

        // gridview

        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        // Two columns with 20-width spacing and matching left and right padding, and no vertical
        // gap between rows.
        gridView.getRefreshableView().setNumColumns(2);
        gridView.getRefreshableView().setHorizontalSpacing(resources.getDimensionPixelSize(R.dimen.width_20));
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setPadding(resources.getDimensionPixelSize(R.dimen.width_20), 0,
                resources.getDimensionPixelSize(R.dimen.width_20), 0);

        adapter = new RhapsodyAlbumAdapter(this);
        // Turns on the adapter's index and tag display for each album cell.
        adapter.setShowIndex(true);
        adapter.setShowTag(true);
        gridView.setAdapter(adapter);
    }


    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Compares the clicked view by identity with the header buttons, so only these two
            // views have any effect.
            if (view == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            }
            else  if (view == moreButton) {
                FragRhapsodySearch frag = new FragRhapsodySearch();
                FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                FragRhapsodyAlbumDetail frag = new FragRhapsodyAlbumDetail();
                // Uses the grid position directly as the index into albums, the same list last
                // handed to the adapter.
                frag.setAlbum(albums.get(i));
                FragRhapsodyBase.replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        });
    }

    @Override
    public void initUtils() {

    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A preset, non-empty album list skips the network request entirely.
        if (albums == null || albums.size() == 0) {
            // The loading indicator uses a 5000 ms value; onSuccess and onError both hide it.
            showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance,0,"napster_Loading____"), true, 5000L);
            // The listener is created once and reused, so its failure count carries over between
            // loads on this fragment.
            if (listener == null)listener = new NewReleasesListener();
            if (tag == null) {
                // Without a tag, requests the first page of general albums: offset 0, 20 items.
                RhapsodyRequestAction.getAlbumPage(0, 20, listener);
            }
            else {
                // With a tag, requests up to 100 new albums for its first genre, so tag.genres
                // must not be empty.
                RhapsodyRequestAction.getGenreNewAlbums(tag.genres.get(0).id ,100, listener);
            }
        }
        else {
            adapter.setAlbums(albums);
        }
    }

    

    NewReleasesListener listener = null;
    class NewReleasesListener implements RhapsodyRequestListener.RhapsodyListRequestListener<Album> {
        private int failCount = 0;
        @Override
        public void onSuccess(List<Album> list) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // A success clears the failure count, so the empty state needs three errors with no
            // success in between.
            failCount = 0;
           
            albums = list;
            adapter.setAlbums(albums);
        }

        @Override
        public void onError(Throwable bodyResponse) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            failCount++;
            // Errors are counted, not retried here: the first two only hide the loading indicator,
            // and the third reported error shows the "no result" empty state.
            if (failCount >= 3) {
                setEmptyState(true, SkinResourcesUtils.getResourceString(WAApplication.instance,0,"napster_NO_Result"));
            }
        }
    }

    /**
     * Shows the empty layout with the given text, or hides it; on hide the text is left unchanged.
     */
    private void setEmptyState(boolean isShow, String text) {
        if (isShow) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyTextView.setText(text);
        }
        else {
            emptyLayout.setVisibility(View.GONE);
        }
    }
}
