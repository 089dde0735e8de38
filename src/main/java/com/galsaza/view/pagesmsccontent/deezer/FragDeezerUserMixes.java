/*
 * Shows a Deezer mixes list under a header with back and search buttons, loads the first page on
 * resume, and appends later pages when the list is pulled from its end. onResume requests the id
 * in mixEntry.summary through a shared TrackEntryListener. Both the value returned at once and
 * each later callback go to onMixesLoaded, which stores the loaded page back into mixEntry, so its
 * pagination.next becomes the cursor for the next pull-up. entryId keeps the id last requested so
 * that error retries repeat that same request. Tapping a mix pushes it to the play queue, and its
 * more button opens an options dialog whose remove-favorite action also prunes the list.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerBaseAdadpter;
import com.galsaza.adapter.deezer.DeezerMixAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerUserMixes extends FragDeezerBase {
    /**
     * Starts as the entry set by setMixEntry, then is replaced by each loaded page, so its summary
     * is only used for the first request.
     */
    private DeezerEntry mixEntry = null;
    private DeezerMixAdapter mixAdapter = null;
    View headerView;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;
    /**
     * Read once in initView, so setTitle has to be called before the view is first created to show
     * in the header.
     */
    String title = "";
    /**
     * Text for the empty layout when a first-page load returns no entries.
     */
    String emptyText = "";

    /**
     * Null is ignored and the previous title is kept, which starts as "".
     */
    public void setTitle(String title) {
        if (title != null) {
            this.title = title;
        }
    }

    public void setEmptyText5(String value) {
        emptyText = value;
    }

    public void setMixEntry(DeezerEntry mixEntry) {
        this.mixEntry = mixEntry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview survives repeated onCreateView calls, so inflation and listener binding run once
        // and a reshown fragment keeps the entries it has already loaded.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = cview.findViewById(R.id.vtitle);
        titleView.setText(title);
        backButton = cview.findViewById(R.id.vback);
        moreButton = cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        this.listView = cview.findViewById(R.id.vlist);
        this.listView.getRefreshableView().setDivider(null);
        mixAdapter = new DeezerMixAdapter(this);
        this.listView.setAdapter(mixAdapter);
    }

    /**
     * Shared by both header buttons: back pops the tab back stack, and more replaces the vfrag
     * container with a new FragDeezerSearch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (view == moreButton) {
                FragDeezerSearch frag = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, frag, true);
            }

        }
    };

    public void bindSlots() {
        this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Only pull-from-end loading is used.
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A page is requested only when the current page has a non-empty pagination.next;
                // otherwise the refresh is ended at once so the list does not stay in its pulling
                // state.
                if (mixEntry != null && mixEntry.content != null && mixEntry.content.pagination != null && !StringUtils.isEmpty(mixEntry.content.pagination.next)) {
                    if (trackListener == null) {
                        trackListener = new TrackEntryListener();
                    }
                    // Stored so that TrackEntryListener.onError retries this page instead of the
                    // first one.
                    entryId = mixEntry.content.pagination.next;
                    DeezerRequestAction.getEntryWithFlag(entryId, true, trackListener);
                } else {
                    completeRefresh();
                }
            }
        });

        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        mixAdapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {

            @Override
            public void onItemClick(int position, List<DeezerEntry> entries) {
                // Playing builds a source item named by the mix title whose searchUrl is
                // entry.summary, then pushes it with a one-item list holding a new AlbumInfo and
                // start index 0.
                DeezerEntry entry = entries.get(position);
                if (entry != null) {
                    SourceItemBase item = new SourceItemBase();
                    item.name = entry.title;
                    item.source = "Deezer";
                    item.searchUrl = entry.summary;
                    MusicPushHelper.pushPlayQueue(item, Arrays.asList(new AlbumInfo[]{new AlbumInfo()}), 0);

                    showDefaultLoading(true);
                }
            }
        });

        mixAdapter.setOnItemMoreClickListener(new DeezerBaseAdadpter.OnItemMoreClickListener<DeezerEntry>() {

            @Override
            public void onItemMoreClick(int position, List<DeezerEntry> entries) {
                DeezerEntry entry = entries.get(position);
                if (entry != null) {
                    // The entry becomes the dialog's only album at index 0; removeFavorite reads
                    // it back through selectedIndex. The options come from entry.children, and
                    // options 2 to 7 are disabled before the dialog is shown.
                    List<AlbumInfo> albumInfos = Arrays.asList(new AlbumInfo[]{DeezerAlbumInfo.fromEntry(entry)});

                    setAlbumInfos(albumInfos, 0);
                    updateOptionsFromEntries(entry.children);
                    setOptionsEnabled(false, 2, 3, 4, 5, 6, 7);
                    checkFavoriteStatus(entries, position);
                    showDlg(cview);
                }
            }
        });
    }

    ;

    /**
     * Posted through handler so onRefreshComplete runs on the handler's thread, whichever thread
     * the listener callback arrives on.
     */
    private void completeRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

    public void initUtils() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only pull-from-end is enabled, which matches the empty pull-down handler.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setJustScrolling(false);
    }

    TrackEntryListener trackListener = null;
    String entryId = "";

    public void onResume() {
        super.onResume();
        LogsUtil.logVerbose("Deezer", "onResume....");
        // Loads only when an entry is set and the adapter has no items, so returning to this
        // fragment neither refetches nor drops pages already appended.
        if (mixEntry != null &&
                (mixAdapter.getEntries() == null || mixAdapter.getEntries().size() == 0)) {
            if (trackListener == null) {
                trackListener = new TrackEntryListener();
            }

            showMessageLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000);
            entryId = mixEntry.summary;

            // The immediate result goes in with canceUI true, so if it is null or empty this call
            // changes nothing and the listener callback settles the loading and empty state.
            DeezerEntry entry = DeezerRequestAction.getEntryWithFlag(entryId, false, trackListener);
            onMixesLoaded(entry, false, true);
        }
    }

    /**
     * Null data hides loading only when canceUI is false. Otherwise mixEntry is replaced first so
     * paging moves forward. A load-more with no entries shows a toast, and one with entries
     * appends them. A first load with entries replaces the list, and one with none clears it and
     * shows emptyText unless canceUI is set. Example: an empty immediate result in onResume
     * (false, true) leaves the list and loading untouched.
     */
    private void onMixesLoaded(DeezerEntry data , boolean isLoadMore, boolean canceUI) {
        if (data == null) {
            if (!canceUI) {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
            return;
        }

        this.mixEntry = data;
        boolean hasData = false;
        if (data != null && data.content != null && data.content.entries != null && data.content.entries.size() > 0) {
            hasData = true;
        }
        if (isLoadMore) {
            if (!hasData) {
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_No_more"));
            } else {
                List<DeezerEntry> entries = mixAdapter.getEntries();
                if (entries != null) {
                    // Appends in place to the list the adapter returns and then hands it back; if
                    // the adapter has no list yet, the page is not shown.
                    entries.addAll(data.content.entries);
                    mixAdapter.setEntries(entries);
                }
            }
        } else {
            if (!hasData) {
                if (!canceUI) {
                    mixAdapter.setEntries((List<DeezerEntry>) null);
                    showEmptyLayout(cview, true, emptyText);
                }
            } else {
                mixAdapter.setEntries(data.content.entries);
                showEmptyLayout(cview, false, null);
            }
        }
        WAApplication.instance.showLoading(getActivity(), false, null);
    }

    /**
     * One instance serves the first load and every pull-up, so the failure count spans them and
     * resets only on a non-null success.
     */
    class TrackEntryListener implements DeezerRequestAction.DeezerListener<DeezerEntry> {
        private int failures = 0;

        @Override
        public void onSuccess(DeezerEntry data, boolean isloadMore) {
            if (data != null) {
                failures = 0;
                FragDeezerUserMixes.this.completeRefresh();
                onMixesLoaded(data, isloadMore, false);
            }
        }

        @Override
        public void onError(Throwable throwable, boolean isload) {
            // Failures 1 to 3 resend entryId with the same flag, so up to four requests are made
            // in a row. The fourth failure ends the refresh, hides loading and asks for user info
            // through the base class.
            failures++;
            if (failures <= 3) {
                DeezerRequestAction.getEntryWithFlag(entryId, isload, this);
            } else {
                FragDeezerUserMixes.this.listView.onRefreshComplete();
                WAApplication.instance.showLoading(getActivity(), false, null);
                LogsUtil.logVerbose("Deezer", "FragDeezerMyMixes中获取mixesEntry失败超过3次");
                requestDeezerUserInfo((FragDeezerBase.AuthorizationListener) null);
            }
        }
    }

    @Override
    protected void removeFavorite() {
        if (hasMoreDialog()) {
            AlbumInfo info = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
            if (info != null && info instanceof DeezerAlbumInfo) {
                DeezerAlbumInfo deezerInfo = (DeezerAlbumInfo) info;
                if (deezerInfo.entry != null && deezerInfo.entry.children != null && deezerInfo.entry.children.size() != 0) {
                    for (int i = 0; i < deezerInfo.entry.children.size(); i++) {
                        DeezerEntry child = deezerInfo.entry.children.get(i);
                        if (child.key.contains("favorite.remove")) {
                            DeezerRequestAction.getEntry(child.summary, new FragDeezerUserMixes.RemoveFromFavoriteListener(child.summary, deezerInfo.entry));
                            break;
                        }
                    }

                    if (dlgSongOptions != null && dlgSongOptions.isShowing()) {
                        dlgSongOptions.dismiss();
                    }
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mixAdapter != null) {
                            mixAdapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        }
    }

    /**
     * Its entryId and mixEntry fields shadow the fragment's own fields: here mixEntry is the mix
     * being removed, not the current page.
     */
    class RemoveFromFavoriteListener implements DeezerRequestAction.DeezerListener1<DeezerEntry> {
        private String entryId;
        private DeezerEntry mixEntry;
        private int failures = 0;

        public RemoveFromFavoriteListener(String entryId, DeezerEntry info) {
            this.entryId = entryId;
            this.mixEntry = info;
        }

        @Override
        public void onSuccess(DeezerEntry user) {
            if (user != null) {
                failures = 0;
                // The toast text is the response's releaseDate field.
                WAApplication.instance.showToast(getActivity(), true, user.releaseDate);

                if (mixAdapter != null && mixEntry != null) {
                    List<DeezerEntry> entries = mixAdapter.getEntries();
                    if (entries != null && entries.size() > 0) {
                        // Walks backwards so that removing index i does not shift items not yet
                        // visited; every entry with the same key goes, so keys [a, b, a] with a
                        // removed leave [b].
                        for (int i=entries.size() -1;i>=0;i--) {
                            if (entries.get(i).key.equals(mixEntry.key)) {
                                entries.remove(i);
                            }
                        }

                        mixAdapter.setEntries(entries);
                    }
                }
            }
        }

        @Override
        public void onError(Throwable throwable) {
            failures++;
            // Retries the same request up to three times, skipped when its id is empty. After that
            // it logs the failure and asks for user info.
            if (failures <= 3) {
                if (!StringUtils.isEmpty(entryId)) {
                    DeezerRequestAction.getEntry(entryId, this);
                }
            } else {
                LogsUtil.logVerbose("Deezer", "FragDeezerUserMixes中favoriteOption失败超过3次");
                requestDeezerUserInfo((FragDeezerBase.AuthorizationListener) null);
            }
        }
    }
}
