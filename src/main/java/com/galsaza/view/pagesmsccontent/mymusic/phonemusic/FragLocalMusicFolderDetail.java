/*
 * Shows the albums of one local music folder in a pull-to-refresh list, loaded by
 * MusicPageController on a worker thread and sorted by pinyin. A caller first passes the folder
 * album and an optional name list to setAlbum. onCreateView then builds the views and listeners,
 * and onActivityCreated starts the first page load. Each loaded page goes through updateList,
 * which merges it into the adapter's list, sorts it and hands it to the adapter on the handler's
 * thread. A later worker fills in album art URIs. Item taps push the list to the play queue, and
 * the more action opens an item menu.
 */
package com.galsaza.view.pagesmsccontent.mymusic.phonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.phonemusic.LocalPhoneMusicMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalPinyin;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.localmusic.LocalMusicAlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.chinesesort.PinyinComparator;
import com.galsaza.utils.chinesesort.PinyinUtil;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;
import com.galsaza.view.pagesmsccontent.mymusic.ParseImgUrlUtil;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.lanvalia.mediaserver.MusicPageController;
import org.lanvalia.mediaserver.MusicSplitPageItem;

public class FragLocalMusicFolderDetail extends FragTabLocBase implements IInitView {
    View header;
    private Button moreButton;
    private Resources resources = null;
    private Button backButton = null;
    private TextView titleView = null;
    private View emptyBox = null;
    private TextView emptyTextView = null;
    private RelativeLayout contentLayout = null;
    private LocalPhoneMusicMainAdapter adapter = null;
    MusicSplitPageItem pageItem = null;
    /**
     * Created with the fragment, so it posts to the looper of the thread that built the fragment;
     * every UI change below goes through it.
     */
    private Handler handler = new Handler();
    private AlbumInfo albumInfo = null;
    /**
     * Stays "" unless setAlbum gets a non-empty name list; onActivityCreated copies it into
     * pageItem.filter.
     */
    private String quotedNames = "";
    private List<AlbumInfo> albumList = new ArrayList<AlbumInfo>();
    /**
     * Static and synchronized, so one name-to-pinyin map is shared by all instances and by the
     * worker threads that fill and read it.
     */
    public static final Map<String, String> pinyinCache = Collections.synchronizedMap(new HashMap<String, String>());

    /**
     * Must run before onCreateView and onActivityCreated, which both cast albumInfo to
     * LocalMusicAlbumInfo; any other AlbumInfo type throws ClassCastException there.
     */
    public void setAlbum(AlbumInfo album, List<String> names) {
        this.albumInfo = album;
        // With null or empty names, quotedNames keeps its previous value.
        if (names == null || names.size() <= 0) return;

        // Comma-separated list of single-quoted names
        StringBuffer buffer = new StringBuffer();
        // For example, names a and b produce 'a','b': each name is wrapped in single quotes, with
        // no comma after the last one.
        for (int i = 0; i < names.size(); i++) {
            buffer.append('\'');
            buffer.append(names.get(i));
            buffer.append('\'');
            if (i < names.size() - 1)
                buffer.append(',');
        }
        quotedNames = buffer.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = WAApplication.instance.getResources();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept across view re-creation. If it is still attached to an old
        // parent, it must be detached first, because Android refuses to add a view that already
        // has a parent.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_local_phone_music_mian, null);
        } else {
            if (cview.getParent() != null) {
                ViewGroup parent = (ViewGroup) cview.getParent();
                parent.removeView(cview);
            }
        }


        // Order matters: bindSlots uses the buttons, vptrBox and adapter that initView sets up,
        // and initUtils colours views that initView found.
        initView();
        bindSlots();
        initUtils();

        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The page request is built here rather than in setAlbum. The first load starts only once
        // the activity exists.
        pageItem = new MusicSplitPageItem(true, ((LocalMusicAlbumInfo) albumInfo).albumYear, 1, 2);
        pageItem.filter = quotedNames;
        startLoading();
    }

    private void startLoading() {
        // Posting first defers the load to a later turn of the handler's looper. The fetch itself
        // runs on a new thread so it does not block that looper.
        if (null != handler) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    new Thread(loadRunnable).start();
                }
            });
        }
    }

    final Runnable loadRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on the worker thread. The fetched page goes straight to updateList on that same
            // thread.
            pageItem.filtered = true;
            Collection<AlbumInfo> albums = MusicPageController.getMusicPage(pageItem);
            updateList(albums);
        }

    };


    private void updateList(Collection<AlbumInfo> albums) {
        // When the adapter already holds items, the new page is appended to that same list object.
        // Otherwise a fresh list is used, so earlier pages are kept and the whole combined list is
        // re-sorted.
        List<AlbumInfo> mList = adapter.getAlbumList();

        List<AlbumInfo> list = new ArrayList();
        if (mList != null && mList.size() > 0) {
            list = mList;
        }

        if (albums != null) {
            list.addAll(albums);
            // Pinyin keys are cached before sorting, so the comparator can use them for the new
            // items.
            cachePinyin(albums);
        }

        Comparator<AlbumInfo> comparator = getComparator();
        if (null != comparator) {
            Collections.sort(list, comparator);
        }

        albumList = list;

        // The page index advances only when the page returned items, so an empty page is requested
        // again on the next load.
        if (albums != null && albums.size() > 0)
            pageItem.pageIndex++;

        adapter.setScrolling(false);
        // Adapter updates and the empty-view choice happen on the handler's thread, using the
        // albumList saved just above.
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<AlbumInfo> newList = albumList;
                adapter.setDisplayMode(0);
                adapter.setAlbumList(newList);
                adapter.notifyDataSetChanged();
                adapter.setScrolling(false);
                vptrBox.loadmoreCompleted();

                if (newList != null && newList.size() > 0) {
                    showEmptyView(false);
                } else {
                    showEmptyView(true);
                }
            }
        });

        // Art URIs are resolved on another worker after the list is shown. The adapter is then
        // notified again, so covers appear once they are known.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < albumList.size(); i++) {
                    albumList.get(i).albumArtUri = ParseImgUrlUtil.getAlbumArtUrl(albumList.get(i));
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    /**
     * Returning null from an override skips sorting in updateList.
     */
    protected Comparator<AlbumInfo> getComparator() {
        Comparator<AlbumInfo> comparator = new Comparator<AlbumInfo>() {

            @Override
            public int compare(AlbumInfo obj1, AlbumInfo obj2) {
                return compareAlbums(obj1, obj2);
            }

            public int compareAlbums(AlbumInfo lhs, AlbumInfo rhs) {
                // Keys are looked up by field title here, while cachePinyin keys by title, artist or album
                // depending on pageItem.type; when either side has no cached entry the comparison is
                // done by pinyin directly.
                String left = pinyinCache.get(lhs.title);
                String right = pinyinCache.get(rhs.title);
                if (left != null && right != null) {
                    // When both cached keys exist they are compared ignoring case; otherwise
                    // PinyinComparator works on the raw titles.
                    return left.compareToIgnoreCase(right);
                } else {
                    return PinyinComparator.compareByPinyin(lhs.title, rhs.title);
                }
            }
        };
        return comparator;
    }

    /**
     * The lookup order is the in-memory cache, then LocalPinyin, then a fresh conversion with
     * PinyinUtil, which is also stored through LocalPinyin.insertPinyin. A null result is not
     * cached, so it is looked up again on the next page.
     */
    private void cachePinyin(Collection<AlbumInfo> albums) {
        for (AlbumInfo ai : albums) {
            if (null != pageItem) {
                if (null != ai) {
                    // Sort key field depends on the page's sort mode
                    String sortKey = null;
                    // Type 2 keys by title, 0 by artist and 1 by album; any other type caches
                    // nothing.
                    if (pageItem.type == 2) {
                        sortKey = ai.title;
                    } else if (pageItem.type == 0) {
                        sortKey = ai.artist;
                    } else if (pageItem.type == 1) {
                        sortKey = ai.album;
                    }

                    if (null != sortKey) {
                        if (!pinyinCache.containsKey(sortKey)) {
                            String pinyin = LocalPinyin.getPinyin(sortKey);
                            if (pinyin == null) {
                                pinyin = PinyinUtil.toPinyinWithSeparator(sortKey, "");
                                if (pinyin != null) {
                                    LocalPinyin.insertPinyin(sortKey, pinyin);
                                }
                            }

                            if (pinyin != null) {
                                pinyinCache.put(sortKey, pinyin);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void initView() {
        header = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);

        contentLayout = (RelativeLayout) cview.findViewById(R.id.vcontent);

        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setEnabled(true);
        // The more button stays enabled but is hidden in this page.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);

        emptyBox = cview.findViewById(R.id.vprt_list_box_empty);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);

        this.initPTRBox(cview);

        // The folder title is taken from albumArtPath and shown in upper case.
        titleView.setText(((LocalMusicAlbumInfo) albumInfo).albumArtPath.toUpperCase());

        adapter = new LocalPhoneMusicMainAdapter(getActivity());
        vptrList.setAdapter(adapter);

        // Runs before any load finishes, so the loading text shows while the list is empty.
        showEmptyView(true);
    }

    @Override
    public void showEmptyView(boolean searching) {
        // The flag only picks the text. Whether the box is shown depends on the adapter's count
        // alone.
        if (searching) {
            emptyTextView.setText(SkinResourcesUtils.resolveString("mymusic_Loading____"));
        } else {
            emptyTextView.setText(SkinResourcesUtils.resolveString("mymusic_No_song"));
        }

        if (adapter.getCount() == 0) {
            emptyBox.setVisibility(View.VISIBLE);
        } else {
            emptyBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        // Both pull actions only end their indicator on the next handler turn; neither fetches
        // data.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                if (null != handler) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pullToRefreshLayout.refreshCompleted();
                        }
                    });
                }
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                if (null != handler) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            vptrBox.loadmoreCompleted();
                        }
                    });
                }
            }
        });

        // The adapter is created in initView, so these listeners are set on each view creation
        // after it.
        if (adapter != null) {
            adapter.setOnAlbumItemMoreClickListener(new LocalPhoneMusicMainAdapter.OnAlbumItemMoreClickListener() {

                @Override
                public void onMoreClick(int position, List<AlbumInfo> albums) {
                    showItemMenu(position, albums);
                }
            });

            adapter.setOnAdapterItemClickListener(new LocalPhoneMusicMainAdapter.OnAdapterItemClickListener() {

                @Override
                public void onItemClick(int position, List<AlbumInfo> albums) {
                    playAlbum(position, albums);
                }
            });
        }
    }

    /**
     * The whole displayed list is pushed with the tapped position as the start. The source is
     * marked with IPlayQueueType.remoteLocalName, has an empty search URL and is not loaded.
     */
    protected void playAlbum(int position, List<AlbumInfo> albums) {
        SourceItemBase sourceItem = new SourceItemBase();
        sourceItem.name = IPlayQueueType.remoteLocalName;
        sourceItem.source = IPlayQueueType.remoteLocalName;
        sourceItem.searchUrl = "";
        sourceItem.loaded = false;
        MusicPushHelper.pushPlayQueue(sourceItem, albums, position);
        ((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);
    }

    public void showItemMenu(int position, List<AlbumInfo> albums) {
        setAlbumInfos(albums, position);
        setDelOption(false);
        setFavoriteOption();

        AlbumInfo album = albums.get(position);
        // The singer option is on only for a non-null, non-blank artist that is not <UNKNOWN> in
        // any letter case; for example, "<unknown>" upper-cases to <UNKNOWN> and turns it off. The
        // album option below follows the same rule.
        if (album.artist != null && !album.artist.toUpperCase().equals("<UNKNOWN>") && album.artist.trim().length() != 0) {
            setSingerOption(true);
        } else {
            setSingerOption(false);
        }

        if (album.album != null && !album.album.toUpperCase().equals("<UNKNOWN>") && album.album.trim().length() != 0) {
            setAlbumOption(true);
        } else {
            setAlbumOption(false);
        }

        showDlg(vptrList);
    }

    @Override
    public void initUtils() {
        applyColors();
    }

    /**
     * Each view is null-checked, so colouring is skipped for any view the layout lacks.
     */
    private void applyColors() {
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(GlobalUIConfig.b);
        }

        if (emptyTextView != null) {
            emptyTextView.setTextColor(GlobalUIConfig.p);
        }

        if (emptyBox != null) {
            emptyBox.setBackgroundColor(GlobalUIConfig.b);
        }

    }

    /**
     * Re-renders the adapter's current list on the handler's thread without fetching. It also
     * resets the empty view from the list size.
     */
    private void refreshAdapter() {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.setScrolling(false);
                        adapter.notifyDataSetChanged();
                        if (adapter.getAlbumList() != null && adapter.getAlbumList().size() > 0) {
                            showEmptyView(false);
                        } else {
                            showEmptyView(true);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msgObj = (MessageMenuObject) data;
            // Only a fragment-hide menu message triggers the refresh; other messages are ignored.
            if (msgObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                refreshAdapter();
            }
        }
    }
}
