/*
 * Shows one artist section of a Deezer page: a titled header, a "see all" button and a two-column
 * artist grid, hidden until it has artists. The host sets titles and a section entry, and
 * onCreateView then builds the view once and keeps it. The adapter starts empty here, so the first
 * onResume with an entry always requests the section by its summary. Immediate and later results
 * both go through applyEntry, which stores the fetched entry and fills the grid. A tapped artist
 * opens its detail page, and the button opens the full artist list.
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
import com.galsaza.adapter.deezer.DeezerArtistAdapter;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.view.custom_view.ExpendGridView;

public class DeezerArtistsFrag extends FragDeezerBase {
    TextView emptyView;
    private String title = "";
    private String buttonText = "";
    /**
     * Section descriptor whose summary keys the request; applyEntry swaps in the fetched entry,
     * which the see-all page and any later retries then use.
     */
    private DeezerEntry entry = null;

    private LinearLayout genreLayout = null;
    private Button seeAllButton = null;
    private ExpendGridView gridView = null;

    private DeezerArtistAdapter adapter = null;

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
        // Building only when cview is null means the view and the adapter contents survive the
        // fragment being shown again, so onResume can skip a new request.
        if (cview == null) {
            cview = inflater.inflate(R.layout.deezer_part_artists, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        titleView = cview.findViewById(R.id.txt_artists);
        titleView.setText(title);
        initPageView(cview);

        genreLayout = cview.findViewById(R.id.layout_genre_artists);
        // Hidden until at least one artist has been applied.
        genreLayout.setVisibility(View.GONE);

        seeAllButton = cview.findViewById(R.id.btn_artists);

        // Unlike the other sections, the button label comes from a skin string rather than from
        // the buttonText passed to setTitles.
        seeAllButton.setText(SkinResourcesUtils.resolveString("deezer_See_all") + " >");
        emptyView=cview.findViewById(R.id.empty_similar);
        if (emptyView!=null){
            emptyView.setText(SkinResourcesUtils.resolveString("deezer_No_similar_artists_are_available_"));
        }
        gridView = cview.findViewById(R.id.vgrid_artists);
        gridView.setNumColumns(2);
        gridView.setHorizontalSpacing(DeezerConstants.itemPaddingLeft);
        gridView.setVerticalSpacing(0);
        gridView.setPadding(DeezerConstants.itemPaddingRight, 0, DeezerConstants.itemPaddingRight, 0);

        adapter = new DeezerArtistAdapter(this);
        // The adapter limit of 4 is paired with the two-column grid set above.
        adapter.setLimit(4);
        gridView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        seeAllButton.setOnClickListener(seeAllListener);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the tapped artist in the adapter's list, which applyEntry last filled.
                DeezerEntry entry = adapter.getEntries().get(position);
                FragDeezerArtistDetail detail = new FragDeezerArtistDetail();
                detail.setArtistEntry(entry);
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
                FragDeezerArtists frag = new FragDeezerArtists();
                frag.setShowHeader(true);
                frag.setTitleText(title.toUpperCase());
                // Hands over the current entry, which is the fetched entry once applyEntry has
                // accepted one.
                frag.setEntry(entry);
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // With no section entry there is nothing to request, so the section stays hidden.
        if (this.entry == null)
            return;
        if (adapter.getEntries() != null && adapter.getEntries().size() != 0) {
            genreLayout.setVisibility(View.VISIBLE);
        } else {
            genreLayout.setVisibility(View.GONE);
            // The immediate return value is applied at once, and a null or empty value only hides
            // the layout; the listener's onSuccess applies any later result.
            DeezerEntry entry = DeezerRequestAction.getEntry(this.entry.summary, new ArtistsEntryListener());
            applyEntry(entry, true);
        }
    }

    private void applyEntry(DeezerEntry entry, boolean fromCache) {
        // Requires at least one child entry; otherwise the layout is hidden and the stored entry
        // and the adapter keep their previous values.
        if (entry != null && entry.content != null && entry.content.entries != null && entry.content.entries.size() != 0) {
            genreLayout.setVisibility(View.VISIBLE);
            this.entry = entry;
            adapter.setEntries(entry.content.entries);
        } else {
            genreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * One counter spans all retries because each retry reuses this listener: errors 1 to 3 each
     * send another request for the same summary, and the fourth error logs and calls
     * requestDeezerUserInfo with a null listener.
     */
    class ArtistsEntryListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
        private int failureCount = 0;

        @Override
        public void onSuccess(DeezerEntry entry) {
            // Null results are ignored and do not reset the count.
            if (entry != null) {
                failureCount = 0;
                applyEntry(entry, false);
            }
        }

        @Override
        public void onError(Throwable e) {
            failureCount++;
            if (failureCount <= 3) {
                DeezerRequestAction.getEntry(DeezerArtistsFrag.this.entry.summary, this);
            } else {
                LogsUtil.logVerbose("Deezer", "DeezerPlaylistsFrag中获取playlistEntry失败超过3次");
                AuthorizationListener listener = null;
                requestDeezerUserInfo(listener);
            }
        }

    }
}
