/*
 * Lists Deezer results for a given entry and pages in more results when the user pulls up from the
 * end. setEntry and setTitle must be called before the view is created; onResume requests the
 * entry's summary URL if the adapter is still empty, handleResult fills or appends the list, and
 * ResultEntryListener retries failed requests against currentUrl. Tapping a result opens artist,
 * album or playlist detail pages or pushes the tapped track's page as a play queue, while an
 * item's more button fills and shows the options dialog. The field entry is replaced by every
 * response, so paging links and the queue title always come from the latest page.
 */
package com.galsaza.view.pagesmsccontent.deezer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.deezer.DeezerRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.deezer.DeezerBaseAdadpter;
import com.galsaza.adapter.deezer.DeezerSearchAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class FragDeezerSearchResult extends FragDeezerBase {
    View headerView = null;
    private TextView titleView;
    private Button backButton;
    private Button moreButton;


    private DeezerEntry entry = null;
    private DeezerSearchAdapter adapter = null;

    private String pageUrlFormat = "";
    public void setEntry(DeezerEntry entry){
        if(entry != null){
            this.entry = entry;
            // Percent signs in the summary are doubled so String.format treats them as text, then
            // a page placeholder is appended. For example, summary "u?q=a%20b" becomes
            // "u?q=a%%20b&p=%s", and formatting with 2 yields "u?q=a%20b&p=2". A null summary
            // becomes the text "null".
            this.pageUrlFormat = String.valueOf(this.entry.summary).replace("%", "%%") + "&p=%s";
        }
    }

    /**
     * Header title; a null argument keeps the previous value, initially empty.
     */
    String title = "";
    public void setTitle(String title){
        if(title != null){
            this.title = title;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated once; later calls return the kept view without rebinding.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_rhapsody_listview, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        // title must be set before the view is first created, since it is read only here.
        titleView.setText(title);

        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        adapter = new DeezerSearchAdapter(this);
        listView.setAdapter(adapter);

        // Children already present on the given entry are shown at once, and onResume then skips
        // the network request because the adapter is not empty.
        if (entry != null) {
            //设置导航list
            if (entry.content != null && entry.content.entries != null && entry.content.entries.size() > 0) {
                adapter.setEntries(entry.content.entries);
            }
        }
    }


    @Override
    public void bindSlots() {
        // Only pull-up loads data; pull-down does nothing, and onActivityCreated allows only
        // pulling from the end.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The next link is read from entry, which handleResult replaces with each
                // response, so each pull-up asks for the page after the last one loaded.
                if (entry != null) {
                    if (entry.content != null && entry.content.pagination != null) {
                        if (!StringUtils.isEmpty(entry.content.pagination.next)) {
                            if (resultListener == null) {
                                resultListener = new ResultEntryListener();
                            }
                            // Stored so onError can resend the same URL.
                            currentUrl = entry.content.pagination.next;
                            DeezerRequestAction.getEntryWithFlag(currentUrl, true, resultListener);
                            return;
                        }
                    }
                }
                // With no next link, the refresh indicator is simply closed.
                completeRefresh();
            }
        });

        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);

        //Item点击事件
        adapter.setOnItemClickListener(new DeezerBaseAdadpter.OnItemClickListener<DeezerEntry>() {
            @Override
            public void onItemClick(int position, List<DeezerEntry> tempList) {
                final DeezerEntry item = tempList.get(position);
                if (item != null) {
                    //navigate
                    if (item.key.toLowerCase().contains("artist")) {
                        //进入艺术家详情
                        FragDeezerArtistDetail deezerArtistDetail = new FragDeezerArtistDetail();
                        deezerArtistDetail.setArtistEntry(item);
                        replaceFragment(getActivity(), R.id.vfrag, deezerArtistDetail, true);
                    } else if (item.key.toLowerCase().contains("track")) {
                        //对列表进行处理
                        if (position >= 0 && position < tempList.size()) {
                            // The page size defaults to 20 unless the current collection reports a
                            // positive limit.
                            int limit = 20;
                            if (entry != null && entry.content != null && entry.content.collection != null && entry.content.collection.limit > 0) {
                                limit = entry.content.collection.limit;
                            }

                            //version代表当前页数
                            int version = position / limit + 1;

                            //count代表所有页数
                            int count = adapter.getCount() / limit + (adapter.getCount() % limit == 0 ? 0 : 1);

                            // version is the 1-based page holding the tapped row, count is the
                            // number of pages loaded so far, and index is the row within its page.
                            // With limit 20, position 45 and 47 rows: version 45/20+1=3, count
                            // 47/20+1=3, index 45%20=5.
                            int index = position % limit;

                            SourceItemBase sourceItem = new SourceItemBase();
                            // entry here is the field, that is, the latest response, not the
                            // tapped item.
                            sourceItem.name = entry.title;
                            sourceItem.source = "Deezer";
                            // The page URL is built from pageUrlFormat with the page number, so
                            // the queue points at the page holding the tapped track.
                            sourceItem.searchUrl = String.format(pageUrlFormat, version);
                            sourceItem.version = version;
                            sourceItem.count = count;

                            // The queue gets limit empty AlbumInfo placeholders, and index selects
                            // the tapped row within them.
                            List<AlbumInfo> tracks = new ArrayList<AlbumInfo>();
                            for (int i = 0; i < limit; i++) {
                                tracks.add(new AlbumInfo());
                            }

                            //发送数据
                            MusicPushHelper.pushPlayQueue(sourceItem, tracks, index);
                            // A loading indicator is shown once the queue has been pushed.
                            showDefaultLoading(true);
                        }

                    } else if (item.key.toLowerCase().contains("album")) {
                        //进入专辑详情
                        FragDeezerAlbumDetail albumDetail = new FragDeezerAlbumDetail();
                        albumDetail.setAlbum(item);
                        replaceFragment(getActivity(), R.id.vfrag, albumDetail, true);
                    } else if (item.key.toLowerCase().contains("playlist")) {
                        //进入歌单详情
                        FragDeezerPlaylistDetail playlistDetail = new FragDeezerPlaylistDetail();
                        playlistDetail.setPlaylist(item);
                        replaceFragment(getActivity(), R.id.vfrag, playlistDetail, true);
                    }
                }
            }
        });

        // Fills the options dialog for the tapped row; each branch wraps the row as a single
        // DeezerAlbumInfo at position 0 before the dialog opens.
        adapter.setOnItemMoreClickListener(new DeezerBaseAdadpter.OnItemMoreClickListener<DeezerEntry>() {

            @Override
            public void onItemMoreClick(int position, List<DeezerEntry> tempList) {
                final DeezerEntry item = tempList.get(position);
                if (item != null) {
                    //艺术家
                    if (item.key.toLowerCase().contains("artist")) {
                        // This local entry hides the field of the same name and refers to the
                        // tapped row.
                        DeezerEntry entry = tempList.get(position);
                        if (entry != null) {
                            DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) DeezerAlbumInfo.fromEntry(entry);
                            List<AlbumInfo> list = Arrays.asList(new AlbumInfo[]{deezerAlbumInfo});
                            setAlbumInfos(list, 0);
                            updateOptionsFromEntries(entry.children);
                            // Options 2 to 7 are disabled for artists, and the same set is
                            // disabled for albums and playlists.
                            setOptionsEnabled(false, 2, 3, 4, 5, 6, 7);
                            checkFavoriteStatus(tempList, position);
                            showDlg(cview);
                        }
                    } else if (item.key.toLowerCase().contains("track")) {
                        DeezerEntry entry = tempList.get(position);
                        if (entry != null) {
                            DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) DeezerAlbumInfo.fromEntry(entry);
                            List<AlbumInfo> list = Arrays.asList(new AlbumInfo[]{deezerAlbumInfo});
                            setAlbumInfos(list, 0);
                            // Tracks enable options 6 and 7 and then refresh the option states
                            // before the dialog opens.
                            setOptionsEnabled(true, 6, 7);
                            updateOptionsFromEntries(entry.children);
                            checkFavoriteStatus(tempList, position);
                            refreshOptionsState();
                            showDlg(cview);
                        }
                    } else if (item.key.toLowerCase().contains("album")) {
                        //专辑
                        DeezerEntry entry = tempList.get(position);
                        if (entry != null) {
                            DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) DeezerAlbumInfo.fromEntry(entry);
                            List<AlbumInfo> list = Arrays.asList(new AlbumInfo[]{deezerAlbumInfo});
                            setAlbumInfos(list, 0);
                            updateOptionsFromEntries(entry.children);
                            setOptionsEnabled(false, 2, 3, 4, 5, 6, 7);
                            // Unlike the other branches, albums skip the favourite check.
                            showDlg(cview);
                        }
                    } else if (item.key.toLowerCase().contains("playlist")) {
                        //歌单
                        DeezerEntry entry = tempList.get(position);
                        if (entry != null) {
                            DeezerAlbumInfo deezerAlbumInfo = (DeezerAlbumInfo) DeezerAlbumInfo.fromEntry(entry);
                            List<AlbumInfo> list = Arrays.asList(new AlbumInfo[]{deezerAlbumInfo});
                            setAlbumInfos(list, 0);
                            updateOptionsFromEntries(entry.children);
                            setOptionsEnabled(false, 2, 3, 4, 5, 6, 7);
                            checkFavoriteStatus(tempList, position);
                            showDlg(cview);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts to handler so that closing the indicator, which request callbacks also trigger, runs
     * on the handler's thread.
     */
    private void completeRefresh() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listView.onRefreshComplete();
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                FragTabUtils.goBack(getActivity());
            } else if (v == moreButton) {
                FragDeezerSearch fragDeezerSearch = new FragDeezerSearch();
                replaceFragment(getActivity(), R.id.vfrag, fragDeezerSearch, true);
            }
        }
    };

    @Override
    public void initUtils() {

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restricts pulling to the end of the list, which matches the load-more-only refresh
        // listener.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setJustScrolling(false);
    }

    String currentUrl = "";
    ResultEntryListener resultListener = null;

    @Override
    public void onResume() {
        super.onResume();
        //请求网络数据
        LogsUtil.logVerbose("Deezer", "onResume....");
        // Fetches only while the list is empty, so returning to this page keeps the loaded results
        // and scroll.
        if (entry != null && (adapter.getEntries() == null || adapter.getEntries().size() == 0)) {
            if (resultListener == null) {
                resultListener = new ResultEntryListener();
            }
            // Loading message with a 15000 ms timeout.
            showMessageLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_Loading____"), true, 15000);
            currentUrl = entry.summary;
            // The direct return value is handled silently, so a null or empty result shows neither
            // the empty layout nor hides the loading; listener callbacks later handle results
            // non-silently.
            handleResult(DeezerRequestAction.getEntryWithFlag(currentUrl, false, resultListener), false, true);
        }
    }

    /**
     * On null, only hides loading unless silent. Otherwise adopts the response as entry, then
     * either appends to the list (load-more) or replaces it, showing a no-more toast or an empty
     * layout when the response has no children.
     */
    private void handleResult(DeezerEntry response, boolean isLoadMore, boolean silent) {
        if (response == null) {
            if(!silent){
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        } else {
            // From here on, pagination and the queue title come from this response.
            entry = response;

            //是否加载成功
            boolean isSuccess = false;
            if (entry.content != null && entry.content.entries != null && entry.content.entries.size() > 0) {
                isSuccess = true;
            }

            //是否加载更多
            if (isLoadMore) {
                //是否成功
                if (!isSuccess) {
                    //无更多
                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_No_more"));
                }
                //成功
                else {
                    // Appends into the adapter's own list and resets it; if the adapter has no
                    // list, the new page is dropped.
                    List<DeezerEntry> tmpList = adapter.getEntries();
                    if (tmpList != null) {
                        tmpList.addAll(entry.content.entries);
                        adapter.setEntries(tmpList);
                    }
                }
            }
            //非加载更多
            else {
                //是否成功
                if (!isSuccess) {
                    if(!silent){
                        // A failed first load clears the list before showing the empty layout.
                        adapter.setEntries((List) null);
                        //无数据
                        showEmptyLayout(cview, true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "deezer_No_results"));
                        WAApplication.instance.showLoading(getActivity(),false,null);
                    }
                }
                //成功
                else {
                    //有数据
                    adapter.setEntries(entry.content.entries);
                    //有数据
                    showEmptyLayout(cview, false, null);
                    WAApplication.instance.showLoading(getActivity(),false,null);
                }
            }
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            final MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {

                // When the menu fragment hides, the list is redrawn on the handler's thread so row
                // states can reflect changes made in the menu.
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

    //用于获取ResultEntry
    class ResultEntryListener implements DeezerRequestAction.DeezerListener<DeezerEntry> {
        /**
         * Counts consecutive errors; a successful non-null response resets it to zero.
         */
        private int failureCount = 0;

        @Override
        public void onSuccess(DeezerEntry response, boolean isLoadMore) {
            if (response != null) {
                failureCount = 0;
                completeRefresh();
                handleResult(response, isLoadMore, false);
            }
        }

        @Override
        public void onError(Throwable error, boolean isLoadMore) {

            // The first three consecutive errors each resend currentUrl; the fourth stops
            // retrying, so at most three retries follow the first failure.
            failureCount++;
            if (failureCount <= 3) {
                DeezerRequestAction.getEntryWithFlag(currentUrl, isLoadMore, this);
            } else {
                //收回刷新
                listView.onRefreshComplete();
                WAApplication.instance.showLoading(getActivity(), false, null);
                LogsUtil.logVerbose("Deezer", "FragDeezerSearchResult获取resultEntry失败超过3次");
                // After giving up, user info is requested with a null listener.
                requestDeezerUserInfo((AuthorizationListener) null);
            }
        }
    }
}
