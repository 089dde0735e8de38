/*
 * Searches vTuner stations by keyword and shows the results in a pull-to-refresh list, with a
 * search box as the list header. A keyword picked in the search history dialog resets paging and
 * starts a fresh search. Each load-more asks for the next page of the same keyword. vtunerCallback
 * merges each response into the shared items list, and refreshList then redraws the adapter from
 * it. Tapping a directory entry opens a links fragment, tapping a station pushes it to the play
 * queue, and a row's more action saves the station as a preset.
 */
package com.galsaza.view.pagesmsccontent.vtuner;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltolist.pulltorefresh.PullToRefreshLayout;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.vtuner.IVTunerCallback;
import com.galsaza.action.vtuner.VTunerHttpRequestAction;
import com.galsaza.adapter.vtuner.VTunerSearchMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.dlg.DlgSearchHistory;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class FragTabVTunerSearchMain extends FragTabBackBase implements IInitView {

    private RelativeLayout searchBox;
    Button searchBtn;
    private TextView searchMsg;
    Button backBtn = null;
    Button moreBtn = null;
    TextView titleView = null;
    TextView emptyHint = null;
    private List<VTunerBaseItem> items = new ArrayList<VTunerBaseItem>();
    private Resources resources = null;
    VTunerSearchMainAdapter adapter;
    Handler handler = new Handler();
    DlgSearchHistory searchHistoryDlg;
    
    /**
     * 1-based page number of the current search; load-more raises it and a failed request lowers
     * it again.
     */
    private int page = 1;
    /**
     * Last non-empty keyword sent to the server, reused by load-more so that later pages follow
     * the same query.
     */
    private String keyword = "";
    /**
     * Set on each response: true when the last page held at least one item, so load-more keeps
     * requesting until a page comes back empty.
     */
    private boolean hasMore = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so setup runs only the first time. A view still
        // attached to an old parent is detached first, because a view with a parent cannot be
        // added to a new container.
        if (cview == null) {
            cview = inflater
                    .inflate(R.layout.frag_tab_vtuner_search_main, container, false);
            initView();
            bindSlots();
            initUtils();
        } else if (cview.getParent() != null) {
            ViewGroup vg = (ViewGroup) cview.getParent();
            vg.removeView(cview);
        }
        return cview;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backBtn = (Button) cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        emptyHint = (TextView) cview.findViewById(R.id.vemptyHint);
        emptyHint.setVisibility(View.GONE);
		emptyHint.setText(SkinResourcesUtils.resolveString("vtuner_NO_Result"));
        moreBtn = (Button) cview.findViewById(R.id.vmore);
        moreBtn.setVisibility(View.GONE);
        searchHistoryDlg = new DlgSearchHistory(getActivity(), "vtuner_search");
        
		titleView.setText((SkinResourcesUtils.resolveString("vtuner_vTuner") + SkinResourcesUtils.resolveString("vtuner_search")).toUpperCase());
        initPTRBox(cview);
        
        View header = View.inflate(getActivity(), R.layout.item_ttpod_search_box, null);
        searchBox = (RelativeLayout) header.findViewById(R.id.vsearch_box);
        searchBtn = (Button) header.findViewById(R.id.vearch_btn);
        searchBtn.setText(SkinResourcesUtils.resolveString("search_Search"));
        // The header is added before setAdapter, which older Android list views require. The
        // search box therefore scrolls with the results, and tapping it opens the history dialog.
        vptrList.addHeaderView(header);
        searchMsg = (TextView) cview.findViewById(R.id.vsearch_msg);
        searchMsg.setText(SkinResourcesUtils.resolveString("vtuner_Find_") + SkinResourcesUtils.resolveString("vtuner__your_favorite_station_n"));
        
        adapter = new VTunerSearchMainAdapter(getActivity());
        vptrList.setAdapter(adapter);
    }

    @Override
    public void bindSlots() {
    	searchBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchHistoryDlg.show(v);
			}
		});
    	
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });
        
        
        searchHistoryDlg.setOnHistoryItemClickListener(new DlgSearchHistory.OnHistoryItemClickListener() {
			@Override
			public void onHistoryItemSelected(SearchHistoryItem item) {
				// A new keyword resets paging. items is set to null rather than left empty, so the
				// next onLoaded adopts the new result list instead of appending to the old one.
				page = 1;
                hasMore = false;
                if (items != null) {
                    items.clear();
                    items = null;
                }
                searchKeyword(item.keyword);
			}
		});


        vptrBox.setOnRefreshListener(new PullToRefreshLayout.OnPullableRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down only ends the refresh animation; only load-more fetches data.
                pullToRefreshLayout.refreshCompleted();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // If the last page was non-empty, the next page is requested for the stored
                // keyword (page 2 becomes 3, asking for results 101 to 150). Otherwise load-more
                // ends without a request.
                if (hasMore) {
                    page += 1;
                    searchKeyword(keyword);
                } else {
                    loadmoreCompleted();
                }
            }
        });
        
        adapter.setOnItemClickedListener(new VTunerSearchMainAdapter.IOnItemClicked() {
			@Override
			public void onItemClick(int position, VTunerBaseItem item) {
                // The item's title field is matched against the literal kinds "Dir" and "Station";
                // a tap on an item with any other title does nothing.
                if (item.title.equals("Dir")) {
                	FragTabVTunerLinks links = new FragTabVTunerLinks();
                	links.setCurrentItem(item);
                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, links, true);
                }
                else if (item.title.equals("Station")) {
                	pushStation(item);
                }
			}
		});
        
        adapter.setOnItemMoreClickedListener(new VTunerSearchMainAdapter.IOnItemMoreClicked() {
			@Override
			public void onItemMoreClick(int position, VTunerBaseItem item) {
				saveAsPreset(item);
			}
		});
    }

    @Override
    public void initUtils() {
        emptyInit();
    }
    
    /**
     * One callback serves every search request: results are merged into items, and a failure rolls
     * the page counter back.
     */
    final IVTunerCallback vtunerCallback = new IVTunerCallback() {
        @Override
        public void onLoaded(List<VTunerBaseItem> theItems) {
            vptrBox.loadmoreCompleted();

            // Any non-empty page is taken as a sign that more may follow; only an empty or null
            // page stops further load-more requests.
            if (theItems != null && theItems.size() > 0) {
                hasMore = true;
            } else {
                hasMore = false;
            }

            // items is null right after a history selection, so the first page replaces the list;
            // later pages are appended to it.
            if (items == null) {
                items = theItems;
            } else {
                items.addAll(theItems);
            }

            refreshList(items);
            WAApplication.instance.showLoading(getActivity(), false, null);
        }

        @Override
        public void onError(Throwable exception) {
            vptrBox.loadmoreCompleted();
            // Undoes the load-more increment so the next load-more retries the same page. A failed
            // request for page 3 leaves page at 2, and the next attempt asks for page 3 again.
            if (page > 1) {
                page -= 1;
            }
        	// Redraws whatever was loaded before, which shows the empty hint when nothing has been
        	// loaded yet.
        	refreshList(items);
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };
    
    private void pushStation(VTunerBaseItem item) {
    	this.withWaiting3sShowing();
    	List<AlbumInfo> list = new ArrayList<AlbumInfo>();
    	// Converts the station into the album form the play queue uses; if the conversion yields
    	// null, nothing is pushed.
    	AlbumInfo info = VTunerStationItem.toAlbumInfo((VTunerStationItem)item);
    	if(info != null) {
    		list.add(info);
    		
    		// Describes the source as one already-loaded vTuner entry with no search URL, and
    		// starts playback at index 0 of the one-item list.
    		SourceItemBase sourceItem = new SourceItemBase();
    		sourceItem.name = info.title;
    		sourceItem.source = "vTuner";
    		sourceItem.searchUrl = "";
    		sourceItem.loaded = true;
    		MusicPushHelper.pushPlayQueue(sourceItem, list, 0);
    	}
    }
    
/**
 * Only station items can become presets; directory items and stations that fail to convert are
 * ignored.
 */
private void saveAsPreset(VTunerBaseItem item) {
    	if (!(item instanceof VTunerStationItem)) {
    		return;
    	}
    	AlbumInfo info = VTunerStationItem.toAlbumInfo((VTunerStationItem)item);
    	if (info == null) {
    		return;
    	}
		// XML metadata built from the album info is carried with the preset in its extra field.
		String doc = XmlAlbumInfo.createMetadata(info, true);
    	
    	PresetModeItem parameter = new PresetModeItem();
    	parameter.activity = getActivity();
    	parameter.view = cview;
    	parameter.createdAt = 0L;
    	parameter.imageUrl = "";
    	parameter.name = info.title;
    	parameter.position = 0;
    	parameter.type = 0;
    	parameter.source = info.albumArtUri;
    	parameter.albums = null;
    	// The escaped title goes into songId, the play URI into subtitle and the album art URI
    	// into source. All of it is handed to doPresetRadios as one parameter object.
    	parameter.songId = XmlUtilPlayQueue.escapeXml(info.title);
    	parameter.stationId = "vTuner";
    	parameter.subtitle = info.playUri;
    	parameter.extra = doc;
    	parameter.enabled = true;
    	PubPresetFuc fuc = new PubPresetFuc();
    	fuc.doPresetRadios(parameter);
    }

    private void emptyInit() {

    }
    
    @Override
    public void onPause() {
    	// Closes the history dialog so it does not stay open over a paused page.
    	if(this.searchHistoryDlg != null) {
    		searchHistoryDlg.dismiss();
    	}
    	super.onPause();
    }
    
    void searchKeyword(String key) {
        // A null or empty keyword is ignored, leaving the list, the hint text and the dialog as
        // they are.
        if (!TextUtils.isEmpty(key)) {
        	searchHistoryDlg.dismiss();
        	searchMsg.setVisibility(View.GONE);
        	WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("vtuner_Loading____"));
            try {
                // Example: page 1 requests results 1 to 50, and page 3 requests 101 to 150.
                this.keyword = key;
                // pages of 50 results, requested as a 1-based start/end range
                VTunerHttpRequestAction.search(keyword, (page-1)*50+1, page*50, vtunerCallback);
            } catch (UnsupportedEncodingException e) {
                // On an encoding failure no request is sent, so no callback runs for this search.
                e.printStackTrace();
            }
        }
    }

    private void refreshList(final List<VTunerBaseItem> list) {
        // Nothing is drawn until initView has created the adapter.
        if (handler == null || adapter == null) {
            return;
        }

        // Changes are posted to the handler created with this fragment, so adapter and view
        // updates run on that handler's thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                if (list != null && list.size() > 0) {
                    emptyHint.setVisibility(View.GONE);
                } else {
                    emptyHint.setVisibility(View.VISIBLE);
                }

                // The adapter receives the items field, not the list argument; the argument only
                // decides whether the empty hint is shown.
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        });
    }

}
