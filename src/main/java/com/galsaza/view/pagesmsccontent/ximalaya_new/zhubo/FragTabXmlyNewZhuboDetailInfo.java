/*
 * Shows one announcer's albums in a pull-to-refresh list, fetched 10 per page through
 * XmlyNewHttpRequestAction. setAnnouncer must be called before the view is built, because initView
 * reads the announcer's nickname and each fetch reads its id. onActivityCreated starts the first
 * fetch. The shared albumListCallback appends every page to items and posts the list to the
 * adapter through the handler, while isLoading blocks a second request while one is pending.
 * Pulling up loads the next page only while the previous page returned something, and tapping a
 * row opens that album's details fragment.
 */
package com.galsaza.view.pagesmsccontent.ximalaya_new.zhubo;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.ximalaya_new.IXmlyNewAlbumListCallback;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ScrollImageAdapterListener;
import com.galsaza.adapter.ximalaya_new.XmlyNewZhuboDetailInfoAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;
import com.galsaza.model.ximalaya_new.XmlyNewZhuboAnnouncersItemInfo;
import com.galsaza.view.pagesmsccontent.FragTabPTRBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.ximalaya_new.FragTabXmlyNewBase;
import com.galsaza.view.pagesmsccontent.ximalaya_new.fenlei.FragTabXmlyNewAlbumListDetails;
import com.galsaza.view.pagesmsccontent.ximalaya_new.search.FragTabXmlyNewSearchMain;

import java.util.ArrayList;
import java.util.List;

public class FragTabXmlyNewZhuboDetailInfo extends FragTabXmlyNewBase implements IInitView {
    private TextView titleView=null;
    private TextView emptyLabel = null;
    private Button backButton = null;
    private Button moreButton = null;
    /**
     * Bound to the thread that creates the fragment; updateList posts label and adapter changes
     * through it.
     */
    Handler handler = new Handler();

    /**
     * True while a request is outstanding; loadAnnouncerAlbums does nothing while it is set, and
     * both callback branches clear it.
     */
    private boolean isLoading = false;
    /**
     * Albums gathered across all pages; the indices of the click and scroll handlers refer to this
     * list.
     */
    private List<XmlyNewBaseItem> items = new ArrayList<XmlyNewBaseItem>();
    /**
     * Set from the last response: true when it held at least one album, so only an empty page
     * stops further paging.
     */
    private boolean hasMore = false;

    /**
     * Page number sent with each request, starting at 1 and raised by one before each load-more
     * fetch.
     */
    private int page = 1;

    private Resources resources = null;

    private XmlyNewZhuboAnnouncersItemInfo announcer = null;

    public void setAnnouncer(XmlyNewZhuboAnnouncersItemInfo item) {
        announcer = item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_xmly_new_zhubo_detail_list;
    }

    @Override
    public boolean hasMoreDialog() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.showContentView(true);
        loadAnnouncerAlbums();//加载展示内容,访问网络获取数据
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseLoading();
    }

    private void pauseLoading() {
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        emptyLabel = (TextView) cview.findViewById(R.id.id_emptylable);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        // Throws if setAnnouncer was not called or the nickname is null.
        titleView.setText(announcer.nickname.toUpperCase());
        emptyLabel.setText(SkinResourcesUtils.resolveString("ximalaya_No_Results"));
        // Stays hidden until updateList decides from the loaded data whether anything was found.
        this.emptyLabel.setVisibility(View.GONE);
        initPTRBox(cview);

        // updateList does nothing until this adapter exists.
        adapter = createAdapter();
        vptrList.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabXmlyNewSearchMain fragv = new FragTabXmlyNewSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragv, true);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());

            }
        });

        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pulling down only ends the refresh indicator; it does not refetch or clear
                // items.
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Example: page 1 returns 10 albums, so hasMore is true, page becomes 2 and the
                // next request asks for page 2. After a page with no albums, further pulls only
                // end the indicator.
                if (hasMore) {
                    page++;
                    loadAnnouncerAlbums();
                } else {
                    loadmoreCompleted();
                }
            }
        });
        vptrList.setOnScrollListener(new ScrollImageAdapterListener() {
            @Override
            public void onScrollStateUpdated(AbsListView view, int scrollState) {
                adapter.setScrolling(true);
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    pauseLoading();
                }
            }

            @Override
            public void onScrollUpdated(AbsListView absListView, int i, int i1, int i2) {

            }

            @Override
            public void onItemScrolledIn(AbsListView listView, int position) {
                // Cover images are loaded here as each row scrolls in. The cast requires the entry
                // of items at that position to be an XmlyNewAlbumListHotItem.
                ImageView iconView = FragTabPTRBase.getDestImageView(listView, position, R.id.vicon);
                if (iconView != null) {
                    String imagePath = ((XmlyNewAlbumListHotItem) items.get(position)).coverUrl;


                    // Requests a square image width_60 pixels wide, uses the adapter's default
                    // image as both placeholder and error image, and keeps the source image in the
                    // disk cache.
                    int imgWidth = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_60);
                    ImageLoadConfig.OverrideSize overrideSize = new ImageLoadConfig.OverrideSize(imgWidth, imgWidth);
                    ImageLoadConfig glideConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                            .setSkipMemoryCache(false)
                            .setAsBitmap(true)
                            .setPlaceHolderResId(adapter.getDefaultImageResId())
                            .setErrorResId(adapter.getDefaultImageResId())
                            .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                            .setSize(overrideSize).build();
                    GlideMgtUtil.loadStringRes(getContext(),iconView, imagePath, glideConfig,null);
                }
            }
        });

    }


    @Override
    public void initUtils() {
        setupUtils();
    }

    private void setupUtils() {

    }

    XmlyNewZhuboDetailInfoAdapter adapter;

    private XmlyNewZhuboDetailInfoAdapter createAdapter() {
        XmlyNewZhuboDetailInfoAdapter adapter0 = new XmlyNewZhuboDetailInfoAdapter(getActivity());
        adapter0.setClickListener(new XmlyNewZhuboDetailInfoAdapter.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int position, List<XmlyNewBaseItem> listData) {
                // Looks the row up in this fragment's items rather than in the listData handed to
                // the listener.
                XmlyNewBaseItem item = items.get(position);
                FragTabXmlyNewAlbumListDetails fragv = new FragTabXmlyNewAlbumListDetails();
                fragv.setHotItem((XmlyNewAlbumListHotItem) item);
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragv, true);
            }
        });
        return adapter0;
    }

    /**
     * The isLoading guard means repeated pulls during a pending request send nothing more. Each
     * call shows the loading dialog and asks for the current page with a page size of 10 for the
     * announcer's id.
     */
    private void loadAnnouncerAlbums() {
        if (!isLoading) {
            isLoading = true;
            WAApplication.instance.showLoading(this.getActivity(), true, SkinResourcesUtils.resolveString("ximalaya_Loading____"));
            XmlyNewHttpRequestAction.fetchAnnouncerAlbums(announcer.id, page, 10, albumListCallback);
        }
    }

    IXmlyNewAlbumListCallback albumListCallback = new IXmlyNewAlbumListCallback() {
        @Override
        public void onAlbumListLoaded(XmlyNewAlbumListItem congifItem, List<XmlyNewBaseItem> listRet) {
            // Hides the dialog, clears isLoading and ends the load-more indicator before the data
            // is handled, so the next pull can start a request.
            WAApplication.instance.showLoading(getActivity(), false, null);
            isLoading = false;
            loadmoreCompleted();
            if (listRet != null && listRet.size() > 0) {
                hasMore = true;
            } else {
                hasMore = false;
            }
            // While items is still empty the response list replaces it directly; once items holds
            // albums, later pages are appended to it.
            if (items != null && items.size() > 0) {
                items.addAll(listRet);
            } else {
                items = listRet;
            }
            updateList(items);
        }

        @Override
        public void onError(Throwable ex) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            isLoading = false;
            loadmoreCompleted();
            // On error the albums already loaded are shown again, and hasMore and page keep their
            // values.
            updateList(items);
        }
    };

    /**
     * Runs through the handler so the label and adapter change on the handler's thread; nothing
     * happens before initView has created the adapter.
     */
    private void updateList(final List<XmlyNewBaseItem> listData) {
        if (handler != null && adapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Null or empty data shows the no-results label; otherwise the label is
                    // hidden.
                    if (listData != null && listData.size() > 0) {
                        emptyLabel.setVisibility(View.GONE);
                    } else {
                        emptyLabel.setVisibility(View.VISIBLE);
                    }
                    adapter.setItems(listData);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
}
