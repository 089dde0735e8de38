/*
 * Shows one playlist section of a Deezer page: a titled header, a "see all" button and a
 * two-column playlist grid, hidden until it has playlists. The host calls setTitles and setEntry
 * first, and onCreateView then inflates and wires the view once. Because the adapter starts empty,
 * the first onResume with an entry requests the section by its summary. applyEntry takes both the
 * immediate result and later results from PlaylistsEntryListener, stores the fetched entry and
 * fills the grid. Tapping a playlist opens its detail page, and the button opens the full playlist
 * list.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.deezer.DeezerConstants;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerPlaylistAdapter;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.custom_view.ExpendGridView;

public class DeezerPlaylistsFrag extends FragDeezerBase {
    private String title = "";
    private String buttonText = "";
    /**
     * Holds the section descriptor whose summary is the request key; it is replaced by the fetched
     * entry once applyEntry accepts one.
     */
    private DeezerEntry entry = null;

    private LinearLayout genreLayout = null;
    private Button seeAllButton = null;
    private ExpendGridView gridView = null;

    private DeezerPlaylistAdapter adapter = null;

    private TextView titleView = null;

    public void setTitles(String title, String buttonText) {
        this.title = title;
        this.buttonText = buttonText;
    }

    public void setEntry(DeezerEntry entry) {
        this.entry = entry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the cached view, so the adapter keeps its playlists and onResume does
        // not fetch again.
        if (cview == null) {
            cview = inflater.inflate(R.layout.deezer_part_playlists, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        titleView = cview.findViewById(R.id.txt_playlists);
        titleView.setText(title);
        initPageView(cview);

        genreLayout = cview.findViewById(R.id.layout_genre_playlists);
        // Stays hidden until a non-empty playlist list is applied.
        genreLayout.setVisibility(View.GONE);

        seeAllButton = cview.findViewById(R.id.btn_playlists);

        seeAllButton.setText(buttonText + " >");

        gridView = cview.findViewById(R.id.vgrid_playlists);
        gridView.setNumColumns(2);
        gridView.setHorizontalSpacing(DeezerConstants.itemPaddingLeft);
        gridView.setVerticalSpacing(0);
        gridView.setPadding(DeezerConstants.itemPaddingRight, 0, DeezerConstants.itemPaddingRight, 0);

        adapter = new DeezerPlaylistAdapter(this);
        // The adapter limit of 4 goes with the two-column grid configured above.
        adapter.setLimit(4);
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        seeAllButton.setOnClickListener(seeAllListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position refers to the adapter's current list, which applyEntry set.
                DeezerEntry entry = adapter.getEntries().get(position);
                FragDeezerPlaylistDetail detail = new FragDeezerPlaylistDetail();
                detail.setPlaylist(entry);
                replaceFragment(getActivity(), R.id.vfrag, detail, true);
            }
        });
    }

    @Override
    public void initUtils() {

    }

    private View.OnClickListener seeAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == seeAllButton) {
                FragDeezerPlaylists frag = new FragDeezerPlaylists();
                // The full list gets the current entry, which is the fetched one after a
                // successful load.
                frag.setPlaylistEntry(entry);
                frag.setShowHeader(true);
                frag.setTitle(title.toUpperCase());
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Without an entry there is no summary to request.
        if (this.entry == null)
            return;
        if (adapter.getEntries() != null && adapter.getEntries().size() != 0) {
            genreLayout.setVisibility(View.VISIBLE);
        } else {
            genreLayout.setVisibility(View.GONE);
            // The value getEntry returns right away is applied now, and a null or empty value just
            // hides the layout; PlaylistsEntryListener applies anything that arrives later.
            DeezerEntry entry = DeezerRequestAction.getEntry(this.entry.summary, new PlaylistsEntryListener());
            applyEntry(entry, true);
        }
    }

    private void applyEntry(DeezerEntry entry, boolean fromCache) {
        // Accepts only an entry with at least one child; any other value hides the layout and
        // keeps the previous entry and adapter contents.
        if (entry != null && entry.content != null && entry.content.entries != null && entry.content.entries.size() != 0) {
            genreLayout.setVisibility(View.VISIBLE);
            this.entry = entry;
            adapter.setEntries(entry.content.entries);
        } else {
            genreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Retries reuse this instance, so failureCount counts across them: errors 1, 2 and 3 each
     * resend the request, and the fourth error logs and calls requestDeezerUserInfo with a null
     * listener, for at most four requests.
     */
    class PlaylistsEntryListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
        private int failureCount = 0;

        @Override
        public void onSuccess(DeezerEntry entry) {
            // A null success is ignored, so the failure count is not reset.
            if (entry != null) {
                failureCount = 0;
                applyEntry(entry, false);
            }
        }

        @Override
        public void onError(Throwable e) {
            failureCount++;
            if (failureCount <= 3) {
                DeezerRequestAction.getEntry(DeezerPlaylistsFrag.this.entry.summary, this);
            } else {
                LogsUtil.logVerbose("Deezer", "DeezerPlaylistsFrag中获取playlistEntry失败超过3次");
                AuthorizationListener listener = null;
                requestDeezerUserInfo(listener);
            }
        }
    }
}
