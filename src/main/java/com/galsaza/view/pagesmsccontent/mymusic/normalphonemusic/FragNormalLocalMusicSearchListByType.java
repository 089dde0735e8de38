/*
 * A fragment showing local music search results of one kind (song, artist or album) from a list it
 * is handed before it is displayed. The caller must call setSearchType and setAlbumList before the
 * view is created, because initView reads the type for the title and onActivityCreated passes both
 * to the adapter. onCreateView inflates the layout once and reuses it, then runs initView,
 * bindSlots and initUtils in that order. Row clicks play the list, or open artist or album
 * details. "More" clicks open an options dialog, and fragment-hide messages refresh the empty
 * view.
 */
package com.galsaza.view.pagesmsccontent.mymusic.normalphonemusic;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.pulltolist.pulltorefresh.pullableview.PullableListViewWithControl;
import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.phonemusic.LocalNormalPhoneMusicSearchMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabLocBase;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;
import org.lanvalia.mediaserver.MediaServer;

/**
 * show search result by song, artist or album
 */
public class FragNormalLocalMusicSearchListByType extends FragTabLocBase implements IInitView {

    public static final Map<String, String> pinyinCache = Collections.synchronizedMap(new HashMap<>());

    private View headerView;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView titleView = null;
    protected TextView emptyTextView = null;
    protected Handler handler = new Handler();

    private Resources resources = null;

    private List<AlbumInfo> albumInfos = null;

    /**
     * 0 means song, 1 artist and 2 album, as the switch in initView maps them; any other value
     * leaves the title empty.
     */
    private int searchType = 0;

    public FragNormalLocalMusicSearchListByType() {
    }

    /**
     * Must be set before onCreateView, since initView builds the title from it and
     * onActivityCreated hands it to the adapter.
     */
    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    /**
     * Kept by reference and passed to the adapter in onActivityCreated; a null or empty list makes
     * the empty text visible.
     */
    public void setAlbumList(List<AlbumInfo> albums) {
        this.albumInfos = albums;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached and reused, and a View can have only one parent, so it is
        // detached from its previous container before being returned again.
        if (cview == null) {
            cview = inflater
                    .inflate(
                            R.layout.frag_normal_local_music_song_list,
                            null);
        } else if (cview.getParent() != null) {
            ((ViewGroup) cview.getParent()).removeView(cview);
        }
        // initView must run first: it looks up the buttons and list that bindSlots attaches
        // listeners to.
        initView();
        bindSlots();
        initUtils();
        return cview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((PullableListViewWithControl)vptrList).setCanPullDown(false);
        ((PullableListViewWithControl)(vptrList)).setCanPullUp(false);

        // The adapter must be installed before updateAdapter, which finds it through
        // currentAdapter and does nothing when none is set.
        vptrList.setAdapter(createAdapter());
        updateAdapter(searchType, albumInfos);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        vptrView = null;
        vptrList = null;
        cview = null;
        resources = null;
        backButton = null;
        moreButton = null;
        titleView = null;
        emptyTextView = null;
        vptrBox = null;
        dlgSongOptions = null;
        vptrBox = null;
        vptrList = null;
        vptrGrid = null;
        vptrView = null;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        // INVISIBLE keeps the button's space in the header so the title layout does not shift.
        moreButton.setVisibility(View.INVISIBLE);

        initPageView(cview);
        emptyTextView = (TextView) cview.findViewById(R.id.emtpy_textview);
        initPTRBox(cview);

        String title = "";
        switch (searchType) {
            case 0:
                title = SkinResourcesUtils.resolveString("search_Song");
                break;
            case 1:
                title = SkinResourcesUtils.resolveString("search_Artist");
                break;
            case 2:
                title = SkinResourcesUtils.resolveString("search_Album");
                break;
        }

        titleView.setText(SkinResourcesUtils.formatTitle(title.toUpperCase()));

        setEmptyText(cview, SkinResourcesUtils.resolveString("search_NO_Result"));
        // Starts hidden; updateAdapter later toggles emptyTextView directly according to the list
        // it receives.
        showEmptyView(false);

    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        // Both callbacks only end the gesture so the layout never stays in a loading state; no
        // data is fetched here.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
            @Override
            public void onScrollStateUpdated(AbsListView view, int scrollState) {
                // Every scroll-state change, including the return to idle, marks the adapter as
                // scrolling; only refreshEmptyView clears the flag.
                LocalNormalPhoneMusicSearchMainAdapter adapter = currentAdapter();
                if(adapter != null) {
                    adapter.setScrolling(true);
                }
            }

            @Override
            public void onScrollUpdated(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            @Override
            public void onItemScrolledIn(AbsListView view, int scrolledInPosition) {
                LocalNormalPhoneMusicSearchMainAdapter adapter = currentAdapter();
                if(adapter != null) {
                    // Artwork is loaded row by row as rows scroll in; a row with no returned image
                    // view is skipped.
                    ImageView iconIView = FragTabPTRBase.getDestImageView(vptrList, scrolledInPosition, R.id.vicon);
                    if(iconIView != null) {
                        String url = ((AlbumInfo) adapter.getItem(scrolledInPosition)).albumArtUri.replaceAll("http://##:" + MediaServer.serverPort, "");
                        // The image is loaded square at the width_80 dimension, with the adapter's
                        // default image as placeholder and error image, and the source cached on
                        // disk.
                        int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
                        ImageLoadConfig.OverrideSize tImageSize = new ImageLoadConfig.OverrideSize(size, size);
                        ImageLoadConfig loadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false).setAsBitmap(true).setPlaceHolderResId(adapter.getDefaultImageResId()).setErrorResId(adapter.getDefaultImageResId()).setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).setSize(tImageSize).build();
                        GlideMgtUtil.loadStringRes(getActivity(), iconIView, url, loadConfig, null);
                    }
                }
            }
        });
    }

    @Override
    public void initUtils() {
        initDefaults();
    }

    private void initDefaults() {
    }

    /**
     * Pushes the entire list to the play queue starting at index, under the remote-local source
     * name, then shows the menu page; the host activity must be a MusicContentPagersActivity.
     */
    protected void playAlbumList(int index, List<AlbumInfo> albumInfos) {
        SourceItemBase simple_sourceItemObj = new SourceItemBase();
        simple_sourceItemObj.name = IPlayQueueType.remoteLocalName;
        simple_sourceItemObj.source = IPlayQueueType.remoteLocalName;
        simple_sourceItemObj.searchUrl = "";
        simple_sourceItemObj.loaded = false;
        MusicPushHelper.pushPlayQueue(simple_sourceItemObj, albumInfos, index, new Object[0]);
        ((MusicContentPagersActivity) getActivity()).showMenuPageAnimated(true);
    }

    /**
     * index must be valid for albumInfosTmp. The list and index are recorded before the option
     * flags are set and the dialog is shown.
     */
    public void showItemOptions(int index, List<AlbumInfo> albumInfosTmp) {
        setAlbumInfos(albumInfosTmp, index);

        setDelOption(false);
        setFavoriteOption();
        AlbumInfo albumInfo = albumInfosTmp.get(index);
        // The singer option is enabled only for a non-null, non-blank artist that is not
        // "<UNKNOWN>" in any case; "<unknown>" or "  " disables it. The album option below follows
        // the same rule.
        if (albumInfo.artist != null && !albumInfo.artist.toUpperCase().equals("<UNKNOWN>") && albumInfo.artist.trim().length() != 0) {
            setSingerOption(true);
        } else {
            setSingerOption(false);
        }
        if (albumInfo.album != null && !albumInfo.album.toUpperCase().equals("<UNKNOWN>") && albumInfo.album.trim().length() != 0) {
            setAlbumOption(true);
        } else {
            setAlbumOption(false);
        }
        showDlg(vptrList);
    }

    private LocalNormalPhoneMusicSearchMainAdapter createAdapter() {
        LocalNormalPhoneMusicSearchMainAdapter adapter = new LocalNormalPhoneMusicSearchMainAdapter(getActivity());
        adapter.setOnAdapterItemClickListener(new LocalNormalPhoneMusicSearchMainAdapter.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int index, int type, List<AlbumInfo> albums) {
                // Click type codes: 0 plays from the row, 1 opens artist details and 2 opens album
                // details; any other type is ignored.
                if (type == 0) {
                    // play album information
                    playAlbumList(index, albums);
                } else if (type == 1) {
                    // show artist details information
                    FragNormalLocalMusicArtistDetails frag = new FragNormalLocalMusicArtistDetails();
                    frag.setArtistName(albums.get(index).artist);
                    // The details fragment is added to the vfrag container, and this fragment is
                    // then detached rather than removed, so its cached view survives for the
                    // return trip.
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                    FragTabUtils.detachFragment(getActivity(), FragNormalLocalMusicSearchListByType.this);
                } else if (type == 2) {
                    // show album details information
                    FragNormalLocalMusicAlbumDetails frag = new FragNormalLocalMusicAlbumDetails();
                    frag.setKeyword(albums.get(index).album);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);
                    FragTabUtils.detachFragment(getActivity(), FragNormalLocalMusicSearchListByType.this);
                }
            }
        });
        adapter.setOnAlbumItemMoreClickListener(new LocalNormalPhoneMusicSearchMainAdapter.OnAlbumItemMoreClickListener() {
            @Override
            public void onMoreClick(int index, List<AlbumInfo> albumInfosTmp) {
                showItemOptions(index, albumInfosTmp);
            }
        });
        return adapter;
    }

    private LocalNormalPhoneMusicSearchMainAdapter currentAdapter() {
        // The list may wrap the adapter in a HeaderViewListAdapter when headers or footers exist,
        // so it is unwrapped. The method returns null once vptrList has been cleared in onDestroy.
        return vptrList != null ? vptrList.getAdapter() instanceof HeaderViewListAdapter ? (LocalNormalPhoneMusicSearchMainAdapter) ((HeaderViewListAdapter) vptrList.getAdapter()).getWrappedAdapter() : (LocalNormalPhoneMusicSearchMainAdapter) vptrList.getAdapter() : null;
    }

    private void updateAdapter(int type, List<AlbumInfo> albumInfosTmp) {
        LocalNormalPhoneMusicSearchMainAdapter adapter = currentAdapter();
        if (adapter != null) {
            // The empty text is shown for a null list as well as for an empty one.
            if(albumInfosTmp != null && albumInfosTmp.size() > 0) {
                emptyTextView.setVisibility(View.GONE);
            } else {
                emptyTextView.setVisibility(View.VISIBLE);
            }
            adapter.setType(type);
            adapter.setAlbumList(albumInfosTmp);
            // notifyDataSetChanged makes the list redraw with the new type and rows.
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshEmptyView() {
        if (handler != null) {
            // Posted so the update runs later on the handler's thread. It clears the scrolling
            // flag, redraws, and shows the empty view only when the adapter's list is null or
            // empty.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LocalNormalPhoneMusicSearchMainAdapter adapter = currentAdapter();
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
        // Only fragment-hide menu messages trigger a refresh; other notifications are ignored.
        if (data instanceof MessageMenuObject && ((MessageMenuObject) data).getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
            refreshEmptyView();
        }
    }
}
