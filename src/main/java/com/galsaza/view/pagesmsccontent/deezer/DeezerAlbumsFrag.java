/*
 * Shows one album section of a Deezer page: a titled header, a "see all" button and a two-column
 * album grid, kept hidden until there are albums to show. The host calls setTitles and setEntry
 * before the view is built. onCreateView builds the view once and reuses it after that. onResume
 * either shows albums already in the adapter or requests the section by the entry's summary.
 * Results returned at once and results delivered through AlbumsEntryListener both pass through
 * applyEntry, which stores the fetched entry and fills the adapter. Tapping an album opens its
 * detail page, and the button opens the full album list for the same entry.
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

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerConstants;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerAlbumAdapter;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.custom_view.ExpendGridView;

public class DeezerAlbumsFrag extends FragDeezerBase {
    TextView emptyView;
    private String title = "";
    private String buttonText = "";
    /**
     * Section descriptor whose summary is the request key; applyEntry replaces it with the fetched
     * entry, so later retries and the see-all page use the fetched one.
     */
    private DeezerEntry entry = null;

    private LinearLayout genreLayout = null;
    private Button seeAllButton = null;
    private ExpendGridView gridView = null;

    private DeezerAlbumAdapter adapter = null;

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
        // The view is inflated and wired only the first time, so when the fragment is shown again
        // the cached view and the adapter's entries are kept, and onResume finds them non-empty
        // and skips a new request.
        if (cview == null) {
            cview = inflater.inflate(R.layout.deezer_part_albums, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        titleView = cview.findViewById(R.id.txt_albums);
        titleView.setText(title);
        initPageView(cview);

        genreLayout = cview.findViewById(R.id.layout_genre_albums);
        // Stays hidden until onResume or applyEntry finds at least one album.
        genreLayout.setVisibility(View.GONE);

        seeAllButton = cview.findViewById(R.id.btn_albums);
        emptyView=cview.findViewById(R.id.empty_albums);
        if (emptyView!=null){
            emptyView.setText(SkinResourcesUtils.resolveString("deezer_No_albums_are_currently_available_"));
        }
        seeAllButton.setText(buttonText + " >");

        gridView = cview.findViewById(R.id.vgrid_albums);
        // Two columns, paired with the adapter limit of 4 set below.
        gridView.setNumColumns(2);
        gridView.setHorizontalSpacing(DeezerConstants.itemPaddingLeft);
        gridView.setVerticalSpacing(0);
        gridView.setPadding(DeezerConstants.itemPaddingRight, 0, DeezerConstants.itemPaddingRight, 0);

        adapter = new DeezerAlbumAdapter(this);
        adapter.setLimit(4);
        gridView.setAdapter(adapter);

        // Albums already carried in the entry are shown at once, so the first onResume skips the
        // request; null or empty content leaves the adapter empty, and onResume then fetches the
        // section.
        if (this.entry != null && this.entry.content != null && entry.content.entries != null && entry.content.entries.size() > 0) {
            adapter.setEntries(entry.content.entries);
        }
    }

    @Override
    public void bindSlots() {
        seeAllButton.setOnClickListener(seeAllListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's own list, which is the list applyEntry or
                // initView last set.
                DeezerEntry entry = adapter.getEntries().get(position);
                FragDeezerAlbumDetail detail = new FragDeezerAlbumDetail();
                detail.setAlbum(entry);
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
                FragDeezerAlbums frag = new FragDeezerAlbums();
                frag.setShowHeader(true);
                frag.setTitle(title.toUpperCase());
                // Passes the current entry, which after a successful fetch is the fetched entry
                // rather than the one given to setEntry.
                frag.setAlbum(entry);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Without a section entry there is no summary to request, so the section stays as initView
        // left it.
        if (this.entry == null)
            return;
        if (adapter.getEntries() != null && adapter.getEntries().size() != 0) {
            genreLayout.setVisibility(View.VISIBLE);
        } else {
            genreLayout.setVisibility(View.GONE);
            // The value getEntry returns immediately is applied now; if it is null or empty, this
            // only hides the layout, and the listener's onSuccess applies any result that arrives
            // later.
            DeezerEntry entry = DeezerRequestAction.getEntry(this.entry.summary, new AlbumsEntryListener());
            applyEntry(entry, true);
        }
    }

    private void applyEntry(DeezerEntry entry, boolean fromCache) {
        // Only an entry with at least one child is accepted; anything else hides the layout and
        // leaves both the stored entry and the adapter unchanged.
        if (entry != null && entry.content != null && entry.content.entries != null && entry.content.entries.size() != 0) {
            genreLayout.setVisibility(View.VISIBLE);
            this.entry = entry;
            adapter.setEntries(entry.content.entries);
        } else {
            genreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every retry passes this same listener, so one counter spans all attempts: errors 1, 2 and 3
     * each send another request, and the fourth error logs and calls requestDeezerUserInfo with a
     * null listener, giving at most four requests.
     */
    class AlbumsEntryListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
        private int failureCount = 0;

        @Override
        public void onSuccess(DeezerEntry entry) {
            // A null result is ignored and leaves the failure count as it was.
            if (entry != null) {
                failureCount = 0;
                applyEntry(entry, false);
            }
        }

        @Override
        public void onError(Throwable e) {
            failureCount++;
            if (failureCount <= 3) {
                DeezerRequestAction.getEntry(DeezerAlbumsFrag.this.entry.summary, this);
            } else {
                LogsUtil.logVerbose("Deezer", "DeezerAlbumsFrag中获取albumsEntry失败超过3次");
                AuthorizationListener listener = null;
                requestDeezerUserInfo(listener);
            }
        }
    }
}
