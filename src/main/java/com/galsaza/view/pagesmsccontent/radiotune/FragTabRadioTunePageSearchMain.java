/*
 * TuneIn search page: a search keyword becomes a browse URL, and the results it returns fill a
 * pull-to-refresh list. onCreateView keeps one rootView across calls and runs initView, bindSlots
 * and initUtils in that order each time. Tapping the search box opens the history dialog; picking
 * an entry calls search, and the results come back through browseListener, which posts the list
 * and visibility updates to handler. A tapped row opens links or sections, or loads the stream and
 * plays it or hands it to the alarm screen when bAlarmMode is set. The preset button loads the
 * stream and builds a preset for doPresetRadios.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.content.res.Resources;
import android.net.Uri;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.tune.TuneBrowseProxy;
import com.galsaza.action.tune.model.TuneBrowseAdapter;
import com.galsaza.action.tune.model.TuneConstants;
import com.galsaza.action.tune.model.TuneRadioItem;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.SearchHistoryItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.dlg.DlgSearchHistory;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

/**
 * TuneIn搜索电台结果页面
 */
public class FragTabRadioTunePageSearchMain extends FragTabTuneInBase implements IInitView {
    /**
     * Inflated only once and reused whenever onCreateView runs again for this fragment instance.
     */
    View rootView;
    Button searchButton;
    RelativeLayout headerLayout;
    /**
     * Null only before the first initView; while it is null, initView hides the empty hint and the
     * result list.
     */
    TuneBrowseAdapter browseAdapter;
    LinearLayout searchHeaderBox;
    ImageView searchIcon;
    RelativeLayout hintLayout;
    DlgSearchHistory searchHistoryDialog;
    private TextView searchMsg;
    Button backButton = null, moreButton = null;
    TextView titleText = null;
    View searchBox = null;
    TextView emptyHint = null;
    PTRListView resultList = null;
    private Resources resources = null;
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_menu_radiotune_search, container, false);
        } else {
            // A View can have only one parent, and returning it for attachment while it is still
            // inside the old parent would throw IllegalStateException.
            if (rootView.getParent() != null) {
                ViewGroup parent = (ViewGroup) rootView.getParent();
                parent.removeView(rootView);
            }
        }
        // initView must come first, because bindSlots and initUtils use the views it looks up.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

	@Override
    public void initView() {
    	resources = WAApplication.instance.getResources();
        headerLayout = (RelativeLayout)rootView.findViewById(R.id.vheader);
        searchHeaderBox = (LinearLayout) rootView.findViewById(R.id.vsearch_headerbox);
        backButton = (Button)rootView.findViewById(R.id.vback);
        searchBox = rootView.findViewById(R.id.vsearch_box);
        searchIcon = (ImageView) rootView.findViewById(R.id.iv_search_icon);
        hintLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_hint);
        titleText = (TextView)rootView.findViewById(R.id.vtitle);
        SkinResourcesUtils.applyTextStyle(titleText);
        emptyHint = (TextView)rootView.findViewById(R.id.vemptyHint);
        if (browseAdapter == null) {
            emptyHint.setVisibility(View.GONE);
        }
        emptyHint.setText(SkinResourcesUtils.resolveString("tunein_NO_Result"));
        moreButton = (Button)rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.INVISIBLE);
        searchButton = (Button)rootView.findViewById(R.id.vearch_btn);
        searchButton.setText(SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("content_Search")));

        initPageView(rootView);
        
    	titleText.setText((SkinResourcesUtils.resolveString("tunein_TuneIn") + " " + SkinResourcesUtils.resolveString("content_Search")).toUpperCase());
    	
    	
        // A new dialog is built on each initView, so bindSlots attaches its listeners to the
        // current one.
        searchHistoryDialog = new DlgSearchHistory(getActivity(), "tunein_search");
        resultList = (PTRListView) rootView.findViewById(R.id.vlist);
        if (browseAdapter == null) {
            resultList.setVisibility(View.GONE);
        }

		searchMsg = (TextView) rootView.findViewById(R.id.vsearch_msg);
		searchMsg.setText(SkinResourcesUtils.resolveString("tunein_Find_") + SkinResourcesUtils.resolveString("tunein__your_favorite_station_n"));

        if (browseAdapter == null) {
            browseAdapter = new TuneBrowseAdapter(getActivity());
        }
        // In alarm mode the adapter is told to hide its more button.
        browseAdapter.setHideMoreButton(bAlarmMode);
        browseAdapter.setAdapterType(TuneBrowseAdapter.TuneBroweAdapterType.TYPE_TUNE_SEARCH);
        resultList.setAdapter(browseAdapter);
    }

    private void openLink(TuneRadioItem item) {
        FragTabRadioTuneLinks fragTabLinks = new FragTabRadioTuneLinks();
        fragTabLinks.setItemText(item.text);
        fragTabLinks.setItemUrl(item.url);
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragTabLinks, true);
    }

    private void openSections(TuneRadioItem item) {
        String url = item.url;
        // An empty or null URL falls back to the item text, which is then passed on as the URL.
        if (url == null || url.length() == 0) {
            url = item.text;
        }
        FragTabRadioTuneLinks fragTabLinks = new FragTabRadioTuneLinks();
        fragTabLinks.setViewMode("show sections");
        ArrayList<TuneRadioItem> items = new ArrayList<TuneRadioItem>();
        // The sections page gets its own copy of the item's audioList.
        items.addAll(item.audioList);
        fragTabLinks.setSectionItems(items);
        fragTabLinks.setItemText(item.text);
        fragTabLinks.setItemUrl(url);
        FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragTabLinks, true);
    }

    private void playAudio(final TuneRadioItem item) {
        TuneBrowseProxy.loadAlbumInfo(item, new TuneBrowseProxy.ITuneBrowseMMSListener() {
            @Override
            public void onAlbumInfo(String path, AlbumInfo albumInfo) {
                List<AlbumInfo> list = new ArrayList<AlbumInfo>();
                albumInfo.sourceType = "TuneIn";
                // The source is always forced to TuneIn; a blank artist becomes TuneIn for both
                // artist and creator. artist must be non-null for trim.
                if (albumInfo.artist.trim().length() == 0) {
                    albumInfo.artist = "TuneIn";
                    albumInfo.creator = "TuneIn";
                }
                list.add(albumInfo);
                
            	SourceItemBase sb=new SourceItemBase();
            	sb.name=albumInfo.title;
            	sb.source = "TuneIn";
            	sb.searchUrl=item.url;
            	sb.loaded = true;

                // In alarm mode nothing is played; the single station goes to the alarm screen.
                if (bAlarmMode) {
                    addToAlarm(sb, list);
                } else {
                    // The queue holds only this station, so it starts at index 0.
                    MusicPushHelper.pushPlayQueue(sb, list, 0, new Object[0]);
                    withWaiting3sShowing();
                    setPlayStatus();
                }
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    /**
     * The key is the station title and the label is the search URL. getActivity must be an
     * AlarmMusicSelectActivity for the cast, which holds in alarm mode.
     */
    private void addToAlarm(SourceItemBase album, List<AlbumInfo> list) {
        AlarmContextItem alarmSel = new AlarmContextItem("TuneIn", list);
        alarmSel.setKey(album.name);
        alarmSel.setLabel(album.searchUrl);
        ((AlarmMusicSelectActivity) getActivity()).applyAlarmContext(alarmSel);
    }

    final TuneBrowseProxy.ITuneBrowsePageListener browseListener = new TuneBrowseProxy.ITuneBrowsePageListener() {
        @Override
        public void onRadioItems(String curUrl, final TuneRadioItem rootItem) {
            // Results are applied inside a Runnable posted to handler; onError below changes the
            // views directly.
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This ends a pull-to-refresh gesture that may still be running.
                        if (resultList.isRefreshing()) {
                            resultList.onRefreshComplete();
                        }
                        List<TuneRadioItem> items = new ArrayList<TuneRadioItem>();
                        items.addAll(rootItem.audioList);

                        // A result with no entries, for example an empty audioList, shows the
                        // empty hint and hides the list.
                        if (items.size() <= 0) {
                            emptyHint.setVisibility(View.VISIBLE);
                            resultList.setVisibility(View.GONE);
                        } else {
                            emptyHint.setVisibility(View.GONE);
                            resultList.setVisibility(View.VISIBLE);
                        }

                        browseAdapter.setItems(items);
                        // Hides the loading indicator that search showed.
                        WAApplication.instance.showLoading(getActivity(), false, null);
                    }
                });
            }
        }

        @Override
        public void onError(Throwable error) {
            emptyHint.setVisibility(View.VISIBLE);
            resultList.setVisibility(View.GONE);
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });
        searchBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The fragment is detached while the dialog is open; the dismiss listener below
                // releases the activity.
                searchHistoryDialog.show(v);
                FragTabUtils.detachFragment(getActivity(), FragTabRadioTunePageSearchMain.this);
            }
        });
        searchHistoryDialog.setOnHistoryItemClickListener(new DlgSearchHistory.OnHistoryItemClickListener() {
            @Override
            public void onHistoryItemSelected(SearchHistoryItem item) {
                search(item.keyword);
            }
        });
        searchHistoryDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FragTabUtils.releaseActivity(getActivity());
            }
        });

        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                TuneBrowseAdapter adapter = browseAdapter;
                // 下拉刷新列表带有头部，位置需减一
                TuneRadioItem item = adapter.getItems().get(arg2 - 1);
                // An item with a null type, or a type other than "link" or "audio", opens as
                // sections.
                if (item.type != null) {
                    if (item.type.equals("link")) {
                        openLink(item);
                    } else if (item.type.equals("audio")) {
                        playAudio(item);
                    } else {
                        openSections(item);
                    }
                } else {
                    openSections(item);
                }
            }
        });

        browseAdapter.setOnTuneItemClickListener(new TuneBrowseAdapter.OnTuneItemClickListener() {

            @Override
            public void onItemClick(int position, List<TuneRadioItem> items) {
                // Unlike the row click, position is used without a header offset.
                presetRadio(items.get(position));
            }
        });
    }

    private void presetRadio(final TuneRadioItem radioItem) {
        TuneBrowseProxy.loadAlbumInfo(radioItem, new TuneBrowseProxy.ITuneBrowseMMSListener() {

            @Override
            public void onError(Throwable error) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("preset_Fail"));
            }

            @Override
            public void onAlbumInfo(String path, AlbumInfo albumInfo) {
                String source = "TuneIn";
                // The preset is built from the list item; only playUri and the art URI come from
                // the loaded album info.
                AlbumInfo info = TuneBrowseProxy.toAlbumInfo(radioItem);
                info.creator = "TuneIn";
                info.artist = info.creator;
                // album is also set to TuneIn here, which the stored-station preset does not do.
                info.album = info.artist;
                info.playUri = albumInfo.playUri;
                info.sourceType = "TuneIn";
                String xml = XmlAlbumInfo.createMetadata(info, true);
                PresetModeItem radio = new PresetModeItem();
                radio.activity = getActivity();
                radio.view = rootView;
                radio.createdAt = 0;
                radio.subtitle = "";
                radio.name = radioItem.text;
                radio.position = 0;
                radio.type = 0;
                radio.source = albumInfo.albumArtUri;
                radio.extra = null;
                radio.songId = XmlUtilPlayQueue.escapeXml(radioItem.text);
                radio.stationId = source;
                radio.subtitle = PlayQueueXmlCreator.XMLUtil.escapeXml(albumInfo.playUri);
                radio.extra = xml;
                radio.enabled = true;
                doPresetRadios(radio);
            }

        });
    }

    @Override
    public void initUtils() {
        applyTheme();
    }

    public void applyTheme() {
        searchHeaderBox.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
        emptyHint.setTextColor(GlobalUIConfig.contentTextColor);
        searchMsg.setTextColor(GlobalUIConfig.contentTextColor);

        Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_available_search_an");
        int color = GlobalUIConfig.iconColor;
        // With content icon tint on, the search icon takes the content background color instead of
        // the icon color.
        if(AppConfig.useContentIconTint) {
            color = GlobalUIConfig.contentBackgroundColor;
        }
        d = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, d, color);
        // If there is no drawable, the icon is left unchanged.
        if (d != null) {
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            searchIcon.setImageDrawable(d);
        }
    }

    @Override
    public void onPause() {
        // Closes the history popup when the page pauses, before the super call.
        if (searchHistoryDialog != null) {
            searchHistoryDialog.dismiss();
        }
        super.onPause();
    }
    void search(String curValue) {
        // A null or empty keyword does nothing.
        if (!TextUtils.isEmpty(curValue)) {
            // The keyword is URI-encoded between the base search URL and the partner id, so "jazz
            // fm" becomes "jazz%20fm" followed by "&partnerId=" and the id.
            final String url = TuneConstants.searchUrl + Uri.encode(curValue) + "&partnerId=" + TuneConstants.partnerId;

            searchHistoryDialog.dismiss();
            // The intro hint is hidden and the list is shown before loading starts; browseListener
            // sets the final visibility.
            hintLayout.setVisibility(View.GONE);
            resultList.setVisibility(View.VISIBLE);
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("tunein_Loading____"));
            TuneBrowseProxy.browse(url, browseListener);
        }
    }

    @Override
    public void updateThemeWisound() {

    }
}
