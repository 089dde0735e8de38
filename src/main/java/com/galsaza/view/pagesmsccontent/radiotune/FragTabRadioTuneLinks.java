/*
 * Shows one level of the TuneIn browse tree in a pull-to-refresh list and lets the user go deeper,
 * play an entry, or save it as a preset. A new instance is configured through the setters before
 * it is added. In the default mode, initUtils fetches itemUrl with TuneBrowseProxy.browse, and
 * pageListener fills the adapter through the handler. In "show sections" mode, the child items
 * handed over by the parent are shown directly. Taps on link and container rows push another
 * instance of this fragment; audio rows go to the play queue or, in alarm mode, to the alarm
 * picker activity.
 */
package com.galsaza.view.pagesmsccontent.radiotune;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.action.tune.TuneBrowseProxy;
import com.galsaza.action.tune.model.TuneBrowseAdapter;
import com.galsaza.action.tune.model.TuneRadioItem;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.AlarmInstance;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;
import org.teleal.cling.support.playqueue.callback.xml.XmlUtilPlayQueue;

public class FragTabRadioTuneLinks extends FragTabTuneInBase implements IInitView {
    /**
     * Must be called before the page is shown: initUtils truncates this text for the title and
     * would fail on null. The value is restored from the saved state in onCreate.
     */
    public void setItemText(String itemText) {
        this.itemText = itemText;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    /**
     * initUtils tests only for "show sections"; any other value, including the default, fetches
     * itemUrl.
     */
    public void setViewMode(String viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Shown as is in "show sections" mode; if it stays null, the adapter is not filled.
     */
    public void setSectionItems(List<TuneRadioItem> sectionItems) {
        this.sectionItems = sectionItems;
    }

    public interface ITuneStatus {

    }

    private String itemText;
    private String itemUrl;

    private String viewMode = "show links";
    private List<TuneRadioItem> sectionItems = null;

    TuneBrowseAdapter browseAdapter;

    /**
     * Row whose more button was tapped last. The preset callback reads this field when it runs, so
     * another tap before the album info arrives replaces the item used.
     */
    private TuneRadioItem selectedItem = null;

    @Override
    protected int getLayoutId() {
        return R.layout.frag_menu_netradio;
    }

    View header;
    PTRListView listView;
    TextView title;
    Button backButton;
    Button moreButton;

    /**
     * Set in onCreate; initUtils loads or shows items only once this is true.
     */
    private boolean created = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        // Only itemText and itemUrl are saved, so viewMode and sectionItems fall back to their
        // field defaults after recreation.
        if (savedInstanceState != null) {
            itemText = savedInstanceState.getString("itemtext");
            itemUrl = savedInstanceState.getString("itemurl");
        }
    }

    private Resources resources = null;

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        header = cview.findViewById(R.id.vheader);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        title = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);

        browseAdapter = new TuneBrowseAdapter(getActivity());
        browseAdapter.setHideMoreButton(bAlarmMode);
        listView.setAdapter(browseAdapter);
        // Placeholder title; once created is set, initUtils replaces it with the truncated
        // itemText.
        title.setText(SkinResourcesUtils.resolveString("content_TuneIn").toUpperCase());
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setJustScrolling(true);

        setEmptyText(cview, SkinResourcesUtils.resolveString("tunein_Nothing"));
        // The empty view starts hidden; pageListener shows it when a fetch returns no items or
        // fails.
        showEmptyView(false);
    }

    @Override
    public void bindSlots() {
        // Adds the search page into R.id.vfrag and hides this fragment instead of removing it.
        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragTabRadioTunePageSearchMain fragSearchMain = new FragTabRadioTunePageSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragSearchMain, true);
                FragTabUtils.hideFragment(getActivity(), FragTabRadioTuneLinks.this);
            }

        });

        this.backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                FragTabUtils.popBack(getActivity());
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // the pull-to-refresh header takes the first position
                TuneRadioItem item = browseAdapter.getItems().get(position - 1);
                // A null type, or any type other than "link" or "audio", is opened as a container
                // of sections; for example, list position 3 maps to adapter index 2.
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

        // Per-row more button: remembers the row, then starts saving it as a preset.
        browseAdapter.setOnTuneItemClickListener(new TuneBrowseAdapter.OnTuneItemClickListener() {

            @Override
            public void onItemClick(int index, List<TuneRadioItem> items) {
                selectedItem = items.get(index);
                presetSelectedItem();
            }
        });
    }

    /**
     * Resolves the selected item's stream with loadAlbumInfo, then builds a PresetModeItem whose
     * extra holds the DIDL metadata and whose subtitle holds the escaped play URI, and hands it to
     * doPresetRadios.
     */
    private void presetSelectedItem() {
        TuneBrowseProxy.loadAlbumInfo(selectedItem, new TuneBrowseProxy.ITuneBrowseMMSListener() {
            @Override
            public void onAlbumInfo(String value, AlbumInfo info) {
                // The callback can arrive after the fragment has left its activity; with no
                // activity, the result is dropped.
                if (getActivity() != null) {
                    AlbumInfo itemInfo = TuneBrowseProxy.toAlbumInfo(selectedItem);
                    // This chain sets artist, creator and album all to "TuneIn".
                    itemInfo.artist = "TuneIn";
                    itemInfo.creator = itemInfo.artist;
                    itemInfo.album = itemInfo.creator;

                    // The stream URL comes from the resolved info, not from selectedItem, and is
                    // set before createMetadata so the metadata carries it.
                    itemInfo.playUri = info.playUri;
                    itemInfo.sourceType = "TuneIn";
                    String albumDidlStr = XmlAlbumInfo.createMetadata(itemInfo, true);

                    PresetModeItem item = new PresetModeItem();
                    item.activity = getActivity();
                    item.view = cview;
                    item.createdAt = 0L;
                    item.imageUrl = "";

                    item.name = selectedItem.text;
                    item.position = 0;
                    item.type = 0;

                    item.source = info.albumArtUri;
                    item.extra = null;

                    // songId and subtitle are XML-escaped, while name keeps the raw text.
                    item.songId = XmlUtilPlayQueue.escapeXml(selectedItem.text);
                    item.stationId = "TuneIn";
                    item.subtitle = PlayQueueXmlCreator.XMLUtil.escapeXml(info.playUri);
                    item.extra = albumDidlStr;
                    item.enabled = true;

                    doPresetRadios(item);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Clears any loading indicator and shows the preset failure toast.
                if (getActivity() != null) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    WAApplication.instance.showToast(getActivity(), true,
                            SkinResourcesUtils.resolveString("preset_Fail"));
                }
            }
        });
    }

    @Override
    public void initUtils() {
        // Loading runs only after onCreate, but refreshViews is called either way.
        if (created) {
            title.setText(truncateTitle(this.itemText).toUpperCase());

            if (viewMode.equals("show sections")) {
                if (sectionItems != null) {
                    browseAdapter.setItems(sectionItems);
                }
            } else {
                // Hides the content until pageListener shows it again on success or error.
                showContentView(false);
                TuneBrowseProxy.browse(this.itemUrl, pageListener);
            }
        }

        refreshViews();
    }

    private void refreshViews() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("itemtext", this.itemText);
        outState.putString("itemurl", this.itemUrl);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Compares the char count with the byte count in the platform default charset. Single-byte
     * text longer than 15 chars keeps 10 chars plus "..."; for example, a 20-letter ASCII title
     * becomes 10 letters and "...". Text with multi-byte chars is left as is. The last branch,
     * reached only when there are fewer bytes than chars, keeps 5 chars plus "..." for titles over
     * 5.
     */
    private String truncateTitle(String title) {
        int count = title.length();
        int length = title.getBytes().length;
        if (count == length) {
            if (title.length() > 15)
                title = title.substring(0, 10) + "...";
        } else if (count < length) {

        } else {
            if (title.length() > 5)
                title = title.substring(0, 5) + "...";
        }
        return title;
    }

    /**
     * The new instance keeps the default mode, so it fetches item.url itself.
     */
    private void openLink(TuneRadioItem item) {
        FragTabRadioTuneLinks fragLink = new FragTabRadioTuneLinks();
        fragLink.setItemText(item.text);
        fragLink.setItemUrl(item.url);

        FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragLink, true);
        FragTabUtils.hideFragment(getActivity(), FragTabRadioTuneLinks.this);
    }

    private void openSections(TuneRadioItem item) {
        String url = item.url;
        // Items without a URL fall back to their text, so the new page still has an itemUrl to
        // save.
        if (url == null || url.length() == 0) {
            url = item.text;
        }
        FragTabRadioTuneLinks fragLink = new FragTabRadioTuneLinks();
        fragLink.setViewMode("show sections");
        // Copies audioList into a new list for the child page; audioList must not be null, since
        // addAll would throw.
        List<TuneRadioItem> sections = new ArrayList<TuneRadioItem>();
        sections.addAll(item.audioList);
        fragLink.setSectionItems(sections);
        fragLink.setItemText(item.text);
        fragLink.setItemUrl(url);

        FragTabUtils.addFragment(getActivity(), R.id.vfrag, fragLink, true);
        FragTabUtils.hideFragment(getActivity(), FragTabRadioTuneLinks.this);
    }

    /**
     * Resolves the audio row into an AlbumInfo, then passes it to the alarm picker or pushes it as
     * a one-entry play queue. onError does nothing, so a failed lookup leaves the page as it was.
     */
    private void playAudio(final TuneRadioItem item) {
        TuneBrowseProxy.loadAlbumInfo(item, new TuneBrowseProxy.ITuneBrowseMMSListener() {

            @Override
            public void onAlbumInfo(String url, AlbumInfo info) {
                LogsUtil.logInfo("mobeta", "content==>" + url);
                List<AlbumInfo> items = new ArrayList<AlbumInfo>();
                info.sourceType = "TuneIn";
                // A blank creator is replaced so the queue shows "TuneIn" as both creator and
                // artist; info.creator must be non-null here.
                if (info.creator.trim().length() == 0) {
                    info.creator = "TuneIn";
                    info.artist = "TuneIn";
                }
                items.add(info);

                // The queue source records the row URL as searchUrl and is marked loaded.
                SourceItemBase source = new SourceItemBase();
                source.name = info.title;
                source.source = "TuneIn";
                source.searchUrl = item.url;
                source.loaded = true;

                // In alarm mode nothing plays; the single-entry list goes to the alarm context
                // instead.
                if (bAlarmMode) {
                    addToAlarm(source, items);
                } else {
                    MusicPushHelper.pushPlayQueue(source, items, 0);
                    withWaiting3sShowing();
                    setPlayStatus();
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    private void addToAlarm(SourceItemBase source, List<AlbumInfo> items) {
        AlarmContextItem contextItem = new AlarmContextItem("TuneIn", new AlarmInstance(source, items));
        contextItem.setKey(source.name);
        contextItem.setLabel(source.name);

        // addToAlarm is called only when bAlarmMode is set, and the cast requires the host
        // activity to be an AlarmMusicSelectActivity.
        AlarmMusicSelectActivity activity = (AlarmMusicSelectActivity) getActivity();
        activity.applyAlarmContext(contextItem);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; both listeners post view
     * updates to it.
     */
    Handler handler = new Handler();

    final TuneBrowseProxy.ITuneBrowsePageListener pageListener = new TuneBrowseProxy.ITuneBrowsePageListener() {

        @Override
        public void onRadioItems(String url, final TuneRadioItem item) {
            // Results are ignored while the adapter does not exist yet.
            if (handler != null && browseAdapter != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // An empty result shows the "tunein_Nothing" text; the adapter is set
                        // either way, which clears any old rows.
                        List<TuneRadioItem> items = new ArrayList<TuneRadioItem>();
                        items.addAll(item.audioList);
                        if (items.size() > 0) {
                            showEmptyView(false);

                        } else {
                            setEmptyText(cview, SkinResourcesUtils.resolveString("tunein_Nothing"));
                            showEmptyView(true);
                        }
                        browseAdapter.setItems(items);
                        showContentView(true);
                    }
                });
            }
        }

        @Override
        public void onError(final Throwable e) {
            if (handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // On error, the fail text replaces the empty text and the content view is
                        // shown again.
                        setEmptyText(cview, SkinResourcesUtils.resolveString("tunein_Fail"));
                        showEmptyView(true);
                        showContentView(true);
                    }
                });
            }
        }
    };

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject msgObj = (MessageMenuObject) data;

            if (msgObj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                // The nested post delays the refresh by two passes of the message queue; setItems
                // with the adapter's own items then redraws the rows after a fragment-hide
                // message.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (listView != null && browseAdapter != null) {
                                    browseAdapter.setItems(browseAdapter.getItems());
                                }
                            }
                        });
                    }
                });
            }
        } else if (data instanceof SkinInstaller.SkinMessageObject) {
            // Theme changes go to updateThemeWisound, which has no body in this class.
            updateThemeWisound();
        }
    }

    @Override
    public void updateThemeWisound() {

    }
}
