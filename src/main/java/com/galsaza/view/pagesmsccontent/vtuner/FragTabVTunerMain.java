/*
 * Shows the top vTuner page: it fetches a token, then the station list, and shows the filtered
 * entries in a pull-to-refresh list. The order of calls is fixed: loadData asks
 * VTunerHttpRequestAction for a token, and only tokenCallback's success requests the station list.
 * callback filters the list and hands it to showItems, which posts it to the adapter. Tapping a
 * directory opens FragTabVTunerLinks in fetch-and-group mode with the directory's category.
 * Tapping a station plays it, its more action saves it as a preset, and the visible more button
 * opens search.
 */
package com.galsaza.view.pagesmsccontent.vtuner;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.vtuner.IVTunerCallback;
import com.galsaza.action.vtuner.IVTunerTokenCallback;
import com.galsaza.action.vtuner.VTunerHttpRequestAction;
import com.galsaza.adapter.vtuner.VTunerMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.FixMemory;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class FragTabVTunerMain extends FragTabBackBase implements IInitView  {
	private TextView titleView = null;
    private TextView emptyLabel = null;
	
	private Button backButton = null;
	private Button moreButton = null;
	
	private Resources resources = null;
	
	private VTunerMainAdapter adapter = null;
	Handler handler = new Handler();
	
	/**
	 * Holds the list currently shown; onError shows it again, so a failed list request keeps the
	 * earlier rows.
	 */
	private List<VTunerBaseItem> items = new ArrayList<>();

	@Override
	public void onDestroy() {
		super.onDestroy();
		FixMemory.clearInputMethodLeaks(getActivity());
	}
	
    @Override
	protected int getLayoutId() {
		return R.layout.frag_tab_vtuner_main; 
	}
    
    @Override
	public boolean hasMoreDialog() {
		return false;
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	// The token and list are requested each time the activity is created, with no cached
    	// result.
    	loadData();
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    }

    @Override
    public void initView() {
    	resources = WAApplication.instance.getResources();
        emptyLabel = (TextView) cview.findViewById(R.id.id_emptylabel);

    	titleView = (TextView)cview.findViewById(R.id.vtitle);
    	backButton = (Button)cview.findViewById(R.id.vback);
    	moreButton = (Button)cview.findViewById(R.id.vmore);
    	// Unlike on the links pages, the search button is shown here.
    	moreButton.setVisibility(View.VISIBLE);
    	
    	initPageView(cview);
    	
    	// The title comes from the resolved "vtuner_vTuner" string, upper-cased.
    	titleView.setText(SkinResourcesUtils.resolveString("vtuner_vTuner").toUpperCase());
        emptyLabel.setText(SkinResourcesUtils.resolveString("vtuner_NO_Result"));
        emptyLabel.setVisibility(View.GONE);

        initPTRBox(cview);
        
    	adapter = new VTunerMainAdapter(getActivity());
    	vptrList.setAdapter(adapter);

    }

	@Override
	public void bindSlots() 
	{
		bindSlotsForBackView(backButton);
        // Both gestures finish at once, so pulling never fetches the list again.
        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreCompleted();
            }
        });

        adapter.setOnItemMoreClickedListener(new VTunerMainAdapter.IOnItemMoreClicked() {
            @Override
            public void onItemMoreClick(int position, VTunerBaseItem item) {
                presetStation(item);
            }
        });

        adapter.setOnItemClickedListener(new VTunerMainAdapter.IOnItemClicked() {
			@Override
			public void onItemClick(int position, VTunerBaseItem item) {

                if (item.title.equals("Dir")) {
                    FragTabVTunerLinks f = new FragTabVTunerLinks();
                    f.setCurrentItem(item);
                    // Classify and refresh are both on, so the links page fetches the directory
                    // and, when the category is "Genre", splits it into Music and Talk groups.
                    f.setListParams(true, true, ((VTunerDirItem) item).category, null);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, f, true);
                } else if (item.title.equals("Station")) {
                    playStation(item);
                }
			}
		});

        moreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
                FragTabVTunerSearchMain lFrag = new FragTabVTunerSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, lFrag, true);
			}
		});
	}

    /**
     * Pushes a one-entry play queue tagged "vTuner" starting at index 0; nothing happens when
     * toAlbumInfo returns null.
     */
    private void playStation(VTunerBaseItem item) {
        withWaiting3sShowing();

        List<AlbumInfo> playList = new ArrayList<>();
        AlbumInfo album = VTunerStationItem.toAlbumInfo((VTunerStationItem) item);
        if (album != null) {
            playList.add(album);

            SourceItemBase sourceItem = new SourceItemBase();
            sourceItem.name = album.title;
            sourceItem.source = "vTuner";
            sourceItem.searchUrl = "";
            sourceItem.loaded = true;
            MusicPushHelper.pushPlayQueue(sourceItem, playList, 0);
        }
    }

    private void presetStation(VTunerBaseItem item) {
        AlbumInfo album = VTunerStationItem.toAlbumInfo((VTunerStationItem) item);
        if (album == null)
            return;
        // The album metadata becomes XML for preset.extra; the play URI and the art URI go into
        // subtitle and source.
        String result = XmlAlbumInfo.createMetadata(album, true);
        PresetModeItem preset = new PresetModeItem();
        preset.activity = getActivity();
        preset.view = cview;
        preset.createdAt = 0;
        preset.imageUrl = "";
        preset.name = album.title;
        preset.position = 0;
        preset.type = 0;
        preset.source = album.albumArtUri;
        preset.albums = null;
        // The title goes through XmlUtilPlayQueue.escapeXml here, whereas the links page stores the raw
        // title as songId.
        preset.songId = XmlUtilPlayQueue.escapeXml(album.title);
        preset.stationId = "vTuner";
        preset.subtitle = album.playUri;

        preset.extra = result;
        preset.enabled = true;

        PubPresetFuc pf = new PubPresetFuc();
        pf.doPresetRadios(preset);
    }

	@Override
	public void initUtils() {
        showContentView(true);
		
		initData();
	}

	public void initData() 
	{
		
	}

    // The station list is requested once the token has been fetched
    IVTunerTokenCallback tokenCallback = new IVTunerTokenCallback() {
        @Override
        public void onSuccess() {
            VTunerHttpRequestAction.fetchStationList(callback);
        }

        @Override
        public void onError(Throwable t) {
            // A failed token request closes the loading indicator and shows the empty label
            // directly, without posting to the handler and without requesting the list.
            WAApplication.instance.showLoading(getActivity(), false, null);
            emptyLabel.setVisibility(View.VISIBLE);
        }
    };


    /**
     * The indicator opened here is closed by the token error path or by either branch of callback.
     */
    private void loadData() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("vtuner_Loading____"));
        VTunerHttpRequestAction.fetchToken(tokenCallback);
    }

    /**
     * Runs only after a successful token fetch; it closes the loading indicator before filtering,
     * so showItems does not close it again.
     */
    IVTunerCallback callback = new IVTunerCallback() {
		@Override
		public void onLoaded(List<VTunerBaseItem> items) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            List<VTunerBaseItem> rslt =  filterItems(items);
			showItems(rslt);
		}

		@Override
		public void onError(Throwable t) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // items is the fragment's field, so the last shown rows, or an empty list at first,
            // are shown again.
            showItems(items);
		}
	};

    /**
     * Keeps non-null "Dir" items whose category does not contain the case-sensitive text
     * "Podcasts", and all "Station" items. Example: [Dir "Genre", Dir "Podcasts", Station] gives
     * [Dir "Genre", Station].
     */
    private List<VTunerBaseItem> filterItems(List<VTunerBaseItem> items)
    {
        List<VTunerBaseItem> rslt = new ArrayList<>();

        if (items != null && items.size() > 0) {
            int ln = items.size();

            for (int i = 0; i < ln; i++) {
                VTunerBaseItem itm = items.get(i);
                if (itm != null) {
                    if (itm.title.equals("Dir")) {
                        if (!((VTunerDirItem) itm).category.contains("Podcasts"))
                            rslt.add(itm);
                    } else if (itm.title.equals("Station")) {
                        rslt.add(itm);
                    }
                }
            }
        }

        return rslt;
    }

	/**
	 * Does nothing until initView has created the adapter. Otherwise it posts the update so the
	 * empty label and the list change on the handler's thread, and it keeps the passed list as the
	 * current items.
	 */
	private void showItems(final List<VTunerBaseItem> items) {
		if (handler == null)
			return;
		
		if (adapter == null)
			return;
		
		handler.post(new Runnable() {
			@Override
			public void run() {

                if (items != null && items.size() > 0) {
                    emptyLabel.setVisibility(View.GONE);
                } else {
                    emptyLabel.setVisibility(View.VISIBLE);
                }

				FragTabVTunerMain.this.items = items;
				adapter.setItems(FragTabVTunerMain.this.items);
				adapter.notifyDataSetChanged();
			}
		});
	}
	
}
