/*
 * Shows a two-column pull-to-refresh grid of artist entries for one DeezerEntry set by the caller,
 * and opens an artist detail screen or the search screen on tap. The view is built once and then
 * reused. When the adapter is still empty, onResume requests the entry by its summary id. Pulling
 * up from the end requests the page named by pagination.next and appends it. Both requests share
 * entryId and one ArtistEntryListener, and their results go through applyResult, which also stores
 * the newest page as entry so the next pull follows that page's link.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerConstants;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerArtistAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.List;

public class FragDeezerArtists extends FragDeezerBase {
    private DeezerEntry entry = null;
    private DeezerArtistAdapter adapter = null;
    private boolean showHeader = false;
    View headerView;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;

    //Current list position
    private Parcelable listState;

    public void setEntry(DeezerEntry entry) {
        if (entry == null)
            return;
        // The held entry is replaced only when the summary differs, so setting an entry with the
        // same summary again keeps whatever applyResult last stored.
        if (this.entry == null || !this.entry.summary.equals(entry.summary)) {
            this.entry = entry;
        }
    }

    /**
     * Read only in initView and bindSlots, which run once on the first onCreateView, so it must be
     * set before the view is first created.
     */
    public void setShowHeader(boolean show) {
        showHeader = show;
    }

    String titleText = "";

    /**
     * Copied into the header title only in initView, so a call made after the view is built does
     * not change it; null keeps the previous text.
     */
    public void setTitleText(String text) {
        if (text != null)
            titleText = text;
    }

    String emptyText = "";

    /**
     * Shown by applyResult when a non-cached, non-load-more result has no entries; null keeps the
     * previous text.
     */
    public void setEmptyText3(String text) {
        if (text != null)
            emptyText = text;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // cview is kept across onCreateView calls, so inflating the layout and binding listeners
        // happen once per fragment instance. initView must run before bindSlots, because bindSlots
        // uses the grid and buttons it looks up.
        if (cview == null) {
            cview = inflater.inflate(
                    R.layout.frag_rhapsody_gridview, null);

            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView() {
        // Header views are looked up only when showHeader is set; otherwise backButton and
        // moreButton stay null, which bindSlots checks before binding them.
        if (showHeader) {
            headerView = cview.findViewById(R.id.vheader);
            headerView.setVisibility(View.VISIBLE);

            titleView = (TextView) cview.findViewById(R.id.vtitle);
            titleView.setText(titleText);
            backButton = (Button) cview.findViewById(R.id.vback);
            moreButton = (Button) cview.findViewById(R.id.vmore);
            moreButton.setVisibility(View.VISIBLE);
        }
        initPageView(cview);
        gridView = (PTRGridView) cview.findViewById(R.id.vgrid);
        // Gives two columns with itemPaddingLeft between them and itemPaddingRight on both outer
        // edges of the grid.
        gridView.getRefreshableView().setHorizontalSpacing(DeezerConstants.itemPaddingLeft);
        gridView.getRefreshableView().setVerticalSpacing(0);
        gridView.getRefreshableView().setNumColumns(2);
        gridView.setPadding(DeezerConstants.itemPaddingRight, 0, DeezerConstants.itemPaddingRight, 0);

        adapter = new DeezerArtistAdapter(this);
        gridView.setAdapter(adapter);
        // Pre-fills the adapter from the entry passed in, so onResume requests data only when this
        // entry had no children.
        if (entry != null
                && entry.content != null
                && entry.content.entries != null
                && entry.content.entries.size() > 0) {
            adapter.setEntries(entry.content.entries);
        }
    }

    ClickListener clickListener = null;

    class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (v == backButton) {
                FragTabUtils.popBackStack2(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch f = new FragDeezerSearch();
                FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, f, true);
            }

        }
    }

    @Override
    public void bindSlots() {
        gridView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

                    // Left empty because onActivityCreated sets PULL_FROM_END, so only a pull from
                    // the end starts a refresh.
                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {

                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                        // Load the next page if there is one
                        if (entry != null &&
                                entry.content != null &&
                                entry.content.pagination != null && !StringUtils.isEmpty(entry.content.pagination.next)) {
                            if (artistListener == null) {
                                artistListener = new ArtistEntryListener();
                            }
                            // entryId is kept in a field so that ArtistEntryListener.onError can
                            // resend the same request; the listener passes its boolean to
                            // applyResult as loadmore.
                            entryId = entry.content.pagination.next;
                            DeezerRequestAction.getEntryWithFlag(entryId, true, artistListener);
                        } else {
                            // Without a next link there is nothing more to load, so the refresh
                            // indicator is simply stopped.
                            completeRefresh();
                        }
                    }

                });

        if (showHeader) {
            if (clickListener == null) {
                clickListener = new ClickListener();
            }

            if (backButton != null) {
                backButton.setOnClickListener(clickListener);
            }

            if (moreButton != null) {
                moreButton.setOnClickListener(clickListener);
            }
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes the adapter's current list, which includes any pages appended
                // by pull-up.
                DeezerEntry item = adapter.getEntries().get(position);
                FragDeezerArtistDetail f = new FragDeezerArtistDetail();
                f.setArtistEntry(item);
                FragDeezerBase.replaceFragment(getActivity(), R.id.vfrag, f, true);
            }

        });
    }

    private void completeRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                gridView.onRefreshComplete();
            }
        });
    }


    @Override
    public void initUtils() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs after onCreateView, so gridView already exists here.
        gridView.setJustScrolling(false);
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (entry == null) {
            return;
        }

        // Only an empty adapter starts a load; a return to a filled grid only restores the scroll
        // position.
        if (adapter.getEntries() == null || adapter.getEntries().size() == 0) {
            if (artistListener == null) {
                artistListener = new ArtistEntryListener();
            }
            showMessageLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000L);
            entryId = entry.summary;
            // The value returned directly is applied with fromCache true. If it is null, the
            // loading message stays up; if it is empty, the empty layout stays hidden. The
            // listener's later result is applied with fromCache false.
            DeezerEntry result = DeezerRequestAction.getEntryWithFlag(entryId, false, artistListener);
            applyResult(result, false, true);
        }

        // Restored after any direct apply, so the saved scroll position lands on the refilled
        // list.
        if (listState != null) {
            gridView.getRefreshableView().onRestoreInstanceState(listState);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved on each pause and restored in onResume to keep the grid's scroll position.
        listState = gridView.getRefreshableView().onSaveInstanceState();
    }

    String entryId = "";
    ArtistEntryListener artistListener = null;

    /**
     * ArtistEntry请求返回监听器
     */
    class ArtistEntryListener implements DeezerRequestAction.DeezerListener<DeezerEntry> {

        /**
         * Shared by every request made through this listener and reset only by a non-null success.
         * Failures 1 to 3 resend the request for entryId and the fourth gives up, so with no
         * success in between there are at most four attempts.
         */
        private int failCount = 0;

        @Override
        public void onSuccess(DeezerEntry entry, boolean e) {
            // A null result changes nothing, not even failCount.
            if (entry != null) {
                failCount = 0;
                completeRefresh();
                applyResult(entry, e, false);
            }
        }

        @Override
        public void onError(Throwable error, boolean e) {
            failCount++;
            if (failCount <= 3)
                DeezerRequestAction.getEntryWithFlag(entryId, e, this);
            else {
                gridView.onRefreshComplete();
                WAApplication.instance.showLoading(getActivity(), false, null);
                LogsUtil.logVerbose("Deezer", "FragDeezerArtists中获取ArtistEntry失败超过3次");
                requestDeezerUserInfo(null);
            }

        }

    }

    /**
     * The two flags choose the branch. For example, a pull-up page with 10 entries appends them to
     * the adapter's list, while a first non-cached page with no entries clears the adapter and
     * shows emptyText.
     */
    private void applyResult(DeezerEntry entry, boolean loadmore, boolean fromCache) {
        if (entry == null) {
            if (!fromCache)
                WAApplication.instance.showLoading(getActivity(), false, null);
        } else {
            // Storing the page here makes the next pull-up follow this page's own pagination.next.
            // If page 1 links to X, the pull requests X, and X's next link is used after that.
            this.entry = entry;
            boolean hasSongs = (entry.content != null
                    && entry.content.entries != null && entry.content.entries.size() > 0);
            if (loadmore) {
                // 没有数据了，吐司提示。
                if (!hasSongs) {
                    String str = SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_No_more");
                    WAApplication.instance.showToast(getActivity(), true, str);
                } else {
                    // Appends to the adapter's existing list and passes it back; if the adapter
                    // has no list yet, the page is dropped.
                    List<DeezerEntry> entries = adapter.getEntries();
                    if (entries != null) {
                        entries.addAll(entry.content.entries);
                        adapter.setEntries(entries);
                    }
                }
            } else {
                if (hasSongs) {
                    adapter.setEntries(entry.content.entries);
                    showEmptyLayout(cview, false, null);
                } else {
                    // An empty cached result leaves the current display alone and lets the network
                    // result decide.
                    if (!fromCache) {
                        adapter.setEntries((List<DeezerEntry>) null);
                        showEmptyLayout(cview, true, emptyText);
                    }
                }
            }

            // Reached for every non-null result, so the loading message closes even when nothing
            // else changed.
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }
}
