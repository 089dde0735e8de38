/*
 * Shows one vTuner directory page below the top vTuner page and lets the user open sub-pages, play
 * stations or save them as presets. Before the fragment is added, the caller must call
 * setCurrentItem and setListParams; the view setup and onActivityCreated read both. On creation
 * the page either shows the children of a ready-made classify group or fetches the directory URL
 * through VTunerHttpRequestAction. Fetched results pass through filterItems, and in classify mode
 * also through groupByGenre, before showItems posts them to the adapter on the handler. A
 * TYPE_FRAGMENT_HIDE message fetches the list again, except on pages that show a ready-made group.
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
import com.galsaza.action.vtuner.VTunerHttpRequestAction;
import com.galsaza.adapter.vtuner.VTunerMainAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerClassifyItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.model.vtuner.VTunerTokerItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.FixMemory;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.preset.PubPresetFuc;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.XmlAlbumInfo;

public class FragTabVTunerLinks extends FragTabBackBase implements IInitView {
    private TextView titleView = null;
    private TextView emptyLabel = null;

    private Button backButton = null;
    private Button moreButton = null;

    private Resources resources = null;

    private VTunerMainAdapter adapter = null;
    Handler handler = new Handler();

    /**
     * The list currently shown. onError shows it again, so a failed fetch leaves the previous rows
     * in place, or the empty label if nothing was loaded yet.
     */
    private List<VTunerBaseItem> items = new ArrayList<>();

    /**
     * Its children are shown without any network call when classifyMode is true and allowRefresh
     * is false; it may be null on fetched pages.
     */
    private VTunerClassifyItem classifyItem = new VTunerClassifyItem();
    private VTunerBaseItem currentItem = null;

    /**
     * classifyMode lets loaded results go through groupByGenre. allowRefresh decides whether a
     * classify page fetches its list or only shows classifyItem's children.
     */
    private boolean classifyMode = false;
    private boolean allowRefresh = false;
    private String genreName = "";


    /**
     * Must be set before the fragment's view is built, because initView reads its title and casts
     * it by type; a null item fails there.
     */
    public void setCurrentItem(VTunerBaseItem item) {
        this.currentItem = item;
    }

    /**
     * The callers pass three combinations. (false, true, "", null) gives a plain fetched list.
     * (true, false, category, group) shows a ready-made Music or Talk group. The top page passes
     * (true, true, category, null) to fetch a list and group it.
     */
    public void setListParams(boolean classify, boolean allow, String genre, VTunerClassifyItem vtClassifyItem) {
        this.classifyMode = classify;
        this.allowRefresh = allow;
        this.genreName = genre;
        this.classifyItem = vtClassifyItem;
    }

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

        // A ready-made group needs no request, so its children go straight to showItems; every
        // other page fetches its list.
        if (classifyMode && !allowRefresh) {
            // The loading indicator opened here is closed inside the runnable that showItems
            // posts.
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("vtuner_Loading____"));
            showItems(classifyItem.children);
        } else {
            loadData();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        emptyLabel = (TextView) cview.findViewById(R.id.id_emptylabel);

        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.GONE);

        initPageView(cview);

        // Directory items take the title from their category, for example "Genre" becomes "GENRE".
        // Any other item is treated as a station and shows its station name.
        if (currentItem.title.equals("Dir")) {
            if (currentItem instanceof VTunerClassifyItem) {
                titleView.setText(((VTunerClassifyItem) currentItem).category.toUpperCase());
            } else if (currentItem instanceof VTunerDirItem) {
                titleView.setText(((VTunerDirItem) currentItem).category.toUpperCase());
            }
        } else {
            titleView.setText(((VTunerStationItem) currentItem).stationName.toUpperCase());
        }
        emptyLabel.setText(SkinResourcesUtils.resolveString("vtuner_NO_Result"));
        // The empty label stays hidden until showItems finds an empty or null list.
        emptyLabel.setVisibility(View.GONE);

        initPTRBox(cview);

        adapter = new VTunerMainAdapter(getActivity());
        vptrList.setAdapter(adapter);

    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        // Pull-to-refresh and load-more finish at once without fetching anything, so the gesture
        // never changes the list.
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

                // The new page's mode depends on the type of this page's item. A classify group
                // page opens plain fetched lists. A "Genre" directory page opens each grouped
                // entry as a ready-made group. Any other directory page opens plain fetched lists.
                if (item.title.equals("Dir")) {
                    FragTabVTunerLinks f = new FragTabVTunerLinks();

                    if (currentItem instanceof VTunerClassifyItem) {
                        f.setCurrentItem(item);
                        f.setListParams(false, true, "", null);
                    } else if (currentItem instanceof VTunerDirItem) {
                        if (((VTunerDirItem) currentItem).category.equals("Genre")) {
                            f.setCurrentItem(item);
                            // Passing the clicked group itself as classifyItem lets the child page
                            // show its children with no request.
                            f.setListParams(true, false, ((VTunerClassifyItem) item).category, (VTunerClassifyItem) item);
                        } else {
                            f.setCurrentItem(item);
                            f.setListParams(false, true, "", null);
                        }
                    }

                    FragTabUtils.addFragment(getActivity(), R.id.vfrag, f, true);

                } else if (item.title.equals("Station")) {
                    playStation(item);
                }
            }
        });

        // The more button is hidden in initView, so this search listener only runs if something
        // makes the button visible again.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                FragTabVTunerSearchMain lFrag = new FragTabVTunerSearchMain();
                FragTabUtils.addFragment(getActivity(), R.id.vfrag, lFrag, true);
            }
        });

    }

    /**
     * Builds a one-entry play list from the station and pushes it at index 0 with a source item
     * tagged "vTuner". If toAlbumInfo returns null, nothing is pushed.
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

        // As in playStation, a null result from toAlbumInfo means there is nothing to preset.
        if (album == null)
            return;
        // The album metadata goes into preset.extra as XML, next to the play URI in subtitle and
        // the art URI in source.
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
        // The raw station title is stored as songId, and stationId marks the preset as coming from
        // vTuner.
        preset.songId = album.title;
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

    public void initData() {

    }

    /**
     * Only "Dir" items are fetched. The recent and favourite URLs are matched exactly, including
     * the trailing "?empty=", before the token parameter is added.
     */
    private void loadData() {
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("vtuner_Loading____"));

        if (currentItem.title.equals("Dir")) {
            // Recent and favourite lists need the device token as the mac parameter
            if (((VTunerDirItem) currentItem).url.equals(VTunerHttpRequestAction.BASE + "RecentXML.asp?empty=")) {
                VTunerHttpRequestAction.fetchUrlList(((VTunerDirItem) currentItem).url + "&mac=" + VTunerTokerItem.getInstance().fetchEncryptedToken(), callback);
            } else if (((VTunerDirItem) currentItem).url.equals(VTunerHttpRequestAction.BASE + "FavXML.asp?empty=")) {
                VTunerHttpRequestAction.fetchUrlList(((VTunerDirItem) currentItem).url + "&mac=" + VTunerTokerItem.getInstance().fetchEncryptedToken(), callback);
            } else {
                VTunerHttpRequestAction.fetchUrlList(((VTunerDirItem) currentItem).url, callback);
            }
        }
    }

    /**
     * Results are filtered first and then grouped only in classify mode. showItems then posts
     * them, so the view updates on the handler's thread.
     */
    IVTunerCallback callback = new IVTunerCallback() {
        @Override
        public void onLoaded(List<VTunerBaseItem> items) {
            WAApplication.instance.showLoading(getActivity(), false, null);

            List<VTunerBaseItem> rslt = filterItems(items);

            if (classifyMode) {
                List<VTunerBaseItem> glist = groupByGenre(rslt);
                showItems(glist);
            } else {
                showItems(rslt);
            }
        }

        @Override
        public void onError(Throwable t) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            // Here items is the fragment's field, not a callback parameter, so the rows shown
            // before the failure are shown again.
            showItems(items);
        }
    };

    // Splits the genre directories into a "Music" and a "Talk" group
    private List<VTunerBaseItem> groupByGenre(List<VTunerBaseItem> items) {
        // Builds the result only when genreName is "Genre"; otherwise the input is copied as is.
        // An empty or null input gives an empty list. Example: a station plus directories "Blues"
        // and "News" gives [station, Music{Blues}, Talk{News}].
        List<VTunerBaseItem> rslt = new ArrayList<VTunerBaseItem>();
        if (items != null && items.size() > 0) {
            int ln = items.size();
            if (genreName.equals("Genre")) {
                VTunerClassifyItem a = new VTunerClassifyItem();
                VTunerClassifyItem b = new VTunerClassifyItem();

                a.category = "Music";
                a.title = "Dir";
                b.category = "Talk";
                b.title = "Dir";

                for (int i = 0; i < ln; i++) {
                    VTunerBaseItem itm = items.get(i);
                    if (itm instanceof VTunerDirItem) {
                        // The match is case-insensitive but exact, so "Blues" joins Music while
                        // "Blues Rock" falls through to Talk.
                        if (((VTunerDirItem) itm).category.toUpperCase().equals("ALTERNATIVE"))
                            a.children.add(itm);
                        else if (((VTunerDirItem) itm).category.toUpperCase().equals("AMBIENT"))
                            a.children.add(itm);
                        else if (((VTunerDirItem) itm).category.toUpperCase().equals("BIG BAND"))
                            a.children.add(itm);
                        else if (((VTunerDirItem) itm).category.toUpperCase().equals("BLUEGRASS"))
                            a.children.add(itm);
                        else if (((VTunerDirItem) itm).category.toUpperCase().equals("BLUES"))
                            a.children.add(itm);
                        else if (((VTunerDirItem) itm).category.toUpperCase().equals("CELTIC"))
                            a.children.add(itm);
                        else if (((VTunerDirItem) itm).category.toUpperCase().equals("CHRISTIAN CONTEMPORARY"))
                            a.children.add(itm);
                        else if (((VTunerDirItem) itm).category.toUpperCase().equals("CHRISTIAN ROCK"))
                            a.children.add(itm);
                        else if (((VTunerDirItem) itm).category.toUpperCase().equals("CLASSIC ROCK"))
                            a.children.add(itm);
                        else if (((VTunerDirItem) itm).category.toUpperCase().equals("CLASSICAL"))
                            a.children.add(itm);
                        else if (((VTunerDirItem) itm).category.toUpperCase().equals("COLLEGE"))
                            a.children.add(itm);
                        else if (((VTunerDirItem) itm).category.toUpperCase().equals("COUNTRY"))
                            a.children.add(itm);
                        else if (((VTunerDirItem) itm).category.toUpperCase().equals("DANCE"))
                            a.children.add(itm);
                        else if (((VTunerDirItem) itm).category.toUpperCase().equals("ELECTRONICA"))
                            a.children.add(itm);
                        else {
                            b.children.add(itm);
                        }

                    } else {
                        // Entries that are not VTunerDirItem keep their order and come before the
                        // two groups.
                        rslt.add(itm);
                    }
                }

                // Both groups are always appended, even when one of them has no children.
                rslt.add(a);
                rslt.add(b);
            } else {
                rslt.addAll(items);
            }

        }

        return rslt;
    }

    /**
     * Keeps non-null "Dir" items whose category does not contain "Podcasts", and all "Station"
     * items; nulls and other titles are dropped. Example: [Dir "Music", Dir "Podcasts", Station,
     * null] gives [Dir "Music", Station].
     */
    private List<VTunerBaseItem> filterItems(List<VTunerBaseItem> items) {
        List<VTunerBaseItem> rslt = new ArrayList<>();

        if (items != null && items.size() > 0) {
            int ln = items.size();

            for (int i = 0; i < ln; i++) {
                VTunerBaseItem itm = items.get(i);
                if (itm != null) {
                    if (itm.title.equals("Dir")) {
                        // The contains check is case-sensitive, so a category spelled "podcasts"
                        // is kept.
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

    private void showItems(final List<VTunerBaseItem> items) {
        // Results that arrive before initView has built the adapter are dropped, not queued.
        if (handler == null)
            return;

        if (adapter == null)
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Closes the loading indicator again, which covers the ready-made group path where
                // no fetch callback runs.
                WAApplication.instance.showLoading(getActivity(), false, null);

                if (items != null && items.size() > 0) {
                    emptyLabel.setVisibility(View.GONE);
                } else {
                    emptyLabel.setVisibility(View.VISIBLE);
                }

                // The field takes the passed list itself, so a later onError shows this same list
                // again.
                FragTabVTunerLinks.this.items = items;
                adapter.setItems(FragTabVTunerLinks.this.items);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Besides the base class handling, a TYPE_FRAGMENT_HIDE menu message schedules a new fetch on
     * the handler.
     */
    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        if (data instanceof MessageMenuObject) {
            MessageMenuType mt = ((MessageMenuObject) data).getType();
            if (mt == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                if (handler == null)
                    return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This is the inverse of the onActivityCreated check: ready-made group
                        // pages are never fetched, because they have no URL of their own.
                        if (!classifyMode || allowRefresh)
                            loadData();
                    }
                });
            }
        }
    }
}
