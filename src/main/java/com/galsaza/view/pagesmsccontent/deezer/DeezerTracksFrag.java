/*
 * Shows one track section of a Deezer page: a titled header, a "see all" button and a list of
 * tracks, hidden until it has tracks. Setup follows the other sections: the host sets titles and
 * an entry, onCreateView builds the view once, and onResume requests the section by summary when
 * the adapter is empty, with applyEntry storing the result and filling the list. Tapping a track
 * pushes a play queue built from this section's entry. The row's more button loads that track into
 * the shared option state and opens the option dialog. update refreshes the list when a
 * fragment-hide message arrives.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerBaseAdadpter;
import com.galsaza.adapter.deezer.DeezerTrackAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.custom_view.ExpendListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class DeezerTracksFrag extends FragDeezerBase {
    TextView emptyView;
    private String title = "";
    private String buttonText = "";
    /**
     * The section entry whose summary keys the request and names the play queue; applyEntry
     * replaces it with the fetched entry.
     */
    private DeezerEntry entry = null;

    private LinearLayout genreLayout = null;
    private Button seeAllButton = null;
    private ExpendListView listView = null;

    private DeezerTrackAdapter adapter = null;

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
        // Built only once, so the adapter keeps its tracks when the fragment is shown again and
        // onResume skips the request.
        if (cview == null) {
            cview = inflater.inflate(R.layout.deezer_part_tracks, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        titleView = cview.findViewById(R.id.txt_tracks);
        titleView.setText(title);
        initPageView(cview);

        genreLayout = cview.findViewById(R.id.layout_genre_tracks);
        // Hidden until at least one track has been applied.
        genreLayout.setVisibility(View.GONE);

        seeAllButton = cview.findViewById(R.id.btn_tracks);

        seeAllButton.setText(buttonText + " >");
        emptyView=cview.findViewById(R.id.empty_tracks);
        if (emptyView!=null){
            emptyView.setText(SkinResourcesUtils.resolveString("deezer_No_tracks_are_currently_available_"));
        }
        listView = cview.findViewById(R.id.vlist_tracks);
        // Divider removed and the adapter limited to 10 entries for this preview list.
        listView.setDivider(null);

        adapter = new DeezerTrackAdapter(this);
        adapter.setLimit(10);
        listView.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
        seeAllButton.setOnClickListener(seeAllListener);

        adapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> entries) {
                // Tapping a null slot does nothing.
                if (entries.get(position) == null)
                    return;

                // A track without items cannot be played, so a toast is shown and no queue is
                // pushed.
                if (entries.get(position).items == null) {
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_This_track_is_not_available_"));
                    return;
                }

                SourceItemBase base = new SourceItemBase();
                // The queue is named after this section's entry and keyed by its summary, not by
                // the tapped track, and the tapped position is passed to pushPlayQueue along with
                // the list.
                base.name = entry.title;
                base.source = "Deezer";
                base.searchUrl = entry.summary;

                List<AlbumInfo> infosUrl = new ArrayList<>();
                for (int i = 0; i < 10; i++) {
                    infosUrl.add(new AlbumInfo()); // placeholder entries
                }
                MusicPushHelper.pushPlayQueue(base, infosUrl, position);
                // The loading indicator is shown after the push request is made.
                showDefaultLoading(true);
            }
        });

        adapter.setOnItemMoreClickListener(new DeezerBaseAdadpter.OnItemMoreClickListener<DeezerEntry>() {
            @Override
            public void onItemMoreClick(int pos, List<DeezerEntry> entries) {
                // Null entries or a null slot open no dialog.
                if (entries == null || entries.get(pos) == null)
                    return;

                DeezerEntry entry = entries.get(pos);

                // 同步当前选中Item到全局
                AlbumInfo deezerAlbrum = DeezerAlbumInfo.fromEntry(entry);
                // Arrays.asList gives a fixed-size one-element list, so index 0 selects the tapped
                // track.
                List<AlbumInfo> albrums = Arrays.asList(deezerAlbrum);
                setAlbumInfos(albrums, 0);
                // Options 6 and 7 are enabled first, then the entry's children and the favourite
                // status update the option state, so these steps must stay ahead of showDlg.
                setOptionsEnabled(true, 6, 7);
                updateOptionsFromEntries(entry.children);

                checkFavoriteStatus(entries, pos);

                // A track without items keeps option 5 listed but turns it off; otherwise
                // refreshOptionsState recomputes the option states.
                if (entry.items == null) {
                    setOptionsEnabled(true, 5);
                    setOptionEnabled(5, false);
                } else {
                    refreshOptionsState();
                }
                // Opened last so the dialog reflects every option change made above.
                showDlg(cview);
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
                FragDeezerTracks frag = new FragDeezerTracks();
                frag.setShowHeader(true);
                frag.setTitle(title.toUpperCase());
                // Passes the current entry, which is the fetched one after applyEntry accepts a
                // result.
                frag.setCurrentEntry(entry);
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
            TracksEntryListener listener = new TracksEntryListener();
            // The immediate return value is applied now, and a null or empty one only hides the
            // layout; the listener's onSuccess applies any later result.
            DeezerEntry entry = DeezerRequestAction.getEntry(this.entry.summary, listener);
            applyEntry(entry, true);
        }
    }

    private void applyEntry(DeezerEntry entry, boolean fromCache) {
        // Only an entry with at least one child is stored and shown; otherwise the layout is
        // hidden and the previous state kept.
        if (entry != null && entry.content != null && entry.content.entries != null && entry.content.entries.size() != 0) {
            genreLayout.setVisibility(View.VISIBLE);
            this.entry = entry;
            adapter.setEntries(entry.content.entries);
        } else {
            genreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each retry passes this same listener, so one counter spans all attempts: errors 1 to 3
     * resend the request, and the fourth logs and calls requestDeezerUserInfo with a null
     * listener.
     */
    class TracksEntryListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
        private int failureCount = 0;

        @Override
        public void onSuccess(DeezerEntry entry) {
            // A null result is ignored and does not reset the count.
            if (entry != null) {
                failureCount = 0;
                applyEntry(entry, false);
            }
        }

        @Override
        public void onError(Throwable e) {
            failureCount++;
            if (failureCount <= 3) {
                DeezerRequestAction.getEntry(DeezerTracksFrag.this.entry.summary, this);
            } else {
                LogsUtil.logVerbose("Deezer", "DeezerTracksFrag中获取trackEntry失败超过3次");
                AuthorizationListener listener = null;
                requestDeezerUserInfo(listener);
            }
        }

    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuObject menuObject = (MessageMenuObject) data;
            // Only a fragment-hide menu message triggers a refresh; other data is left to the
            // superclass.
            if (menuObject.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // The refresh is posted through handler rather than run inline, and the null check
                // covers a message that arrives before onCreateView has created the adapter.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        }
    }
}
