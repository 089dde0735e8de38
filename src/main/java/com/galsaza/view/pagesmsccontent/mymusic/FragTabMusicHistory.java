/*
 * Shows the recently played albums from MusicUpdateHelper as a list under a header with back and
 * more buttons. The fragment observes MenuSlideInstaller from onCreate to onDestroy, and it
 * reloads the list on the handler whenever a fragment-hide message arrives. The more button opens
 * a DlgMoreEdit whose two callbacks either start the recently-played management activity or build
 * a preset from the playable history. Tapping a row pushes the whole list as a play queue. Tapping
 * a row's option opens the inherited song-options dialog, and optionDel then removes that entry
 * from storage and from the adapter.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.LastPlayedAction;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.AlbumHistroyAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.MusicUpdateHelper;
import com.galsaza.view.dlg.DlgMoreEdit;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.AppConfig;
import config.GlobalUIConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

public class FragTabMusicHistory extends FragTabLocBase implements IInitView, Observer {
    /**
     * Kept across onCreateView calls so the layout is inflated only once and reused when the
     * fragment's view is rebuilt.
     */
    private View rootView = null;
    View header;
    private ListView listView = null;
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    private String title = "";
    private AlbumHistroyAdapter adapter = null;
    DlgMoreEdit moreDialog = null;
    Handler handler = new Handler();
    private Resources resources = null;
    /**
     * Selects what the back button does: false pops the fragment back stack, and true asks a
     * hosting MusicContentPagersActivity to show its left page.
     */
    private boolean pagerMode = false;

    public void setPagerMode(boolean mode){
        this.pagerMode = mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with deleteObserver in onDestroy, so update() can be called at any point between
        // the two.
        MenuSlideInstaller.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MenuSlideInstaller.getInstance().deleteObserver(this);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.frag_music_playing_history, null);
        } else {
            // A View can have only one parent, so a reused rootView must be detached from its old
            // container before it is returned, or adding it again throws IllegalStateException.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.removeView(rootView);
            }
        }
        // The order matters: bindSlots uses the views and the adapter that initView creates, and
        // initUtils needs the resources that initView loads.
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // titleView exists only after onCreateView, so the title is applied here; setTitle must be
        // called earlier for it to appear, otherwise the title stays the empty string.
        titleView.setText(title.toUpperCase());
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();

        header = rootView.findViewById(R.id.vheader);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(rootView);

        setEmptyText(rootView, SkinResourcesUtils.resolveString("mymusic_No_song"));

        // The adapter is filled with the current last-played list, and the empty view is switched
        // on when that list is empty.
        List<AlbumInfo> albums = MusicUpdateHelper.getLastPlayedList();
        adapter = new AlbumHistroyAdapter(getActivity());
        adapter.setAlbums(albums);
        listView.setAdapter(adapter);
        updateEmptyView();
    }

    @Override
    public void bindSlots() {
        bindListViewOnScrollListener(listView);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!pagerMode){
                    FragTabUtils.popBackStack2(getActivity());
                }
                else{
                    if(getActivity() instanceof MusicContentPagersActivity){
                        ((MusicContentPagersActivity)getActivity()).showLeftPage(true);
                    }
                }
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tells the dialog whether any history entry could be preset; see
                // hasPlayableAlbums for the rule.
                boolean hasPlayAlbum = hasPlayableAlbums();
                int[] loc = new int[2];
                header.getLocationOnScreen(loc);
                int offsetX = loc[0];
                // The dialog is placed under the header: its screen y plus the header's minimum
                // height, e.g. y 50 with height 120 gives 170.
                int offsetY = loc[1] + header.getMinimumHeight();

                String preset = SkinResourcesUtils.resolveString("mymusic_Preset");
                String manage = SkinResourcesUtils.resolveString("mymusic_Manage");
                int type = 0;

                moreDialog = new DlgMoreEdit(getActivity(), type, offsetY, true, hasPlayAlbum);
                moreDialog.setItemCallback(moreCallback);
                moreDialog.showAtOffset();
                // The item labels are set after showAtOffset, using skin-resolved strings.
                moreDialog.setMusicText(manage);

                moreDialog.setPresetText(preset);
            }
        });

        adapter.setOnAlbumItemClickListener(new AlbumHistroyAdapter.OnAlbumItemClickListener() {
            @Override
            public void onItemClick(int position, List<AlbumInfo> albumList) {
                // Stores the list and index for the inherited options dialog, then configures it
                // with delete turned off. The album option is enabled only for a non-blank album
                // name, so "  " disables it.
                setAlbumInfos(albumList, position);
                setDelOption(false);
                setFavoriteOption();
                setSingerOption(true);
                if (albumList.get(position).album != null &&
                        albumList.get(position).album.trim().length() != 0) {
                    setAlbumOption(true);
                } else {
                    setAlbumOption(false);
                }
                showDlg(listView);
            }
        });
        adapter.setOnAdapterItemClickListener(new AlbumHistroyAdapter.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int position, List<AlbumInfo> albumList) {
                // The row's URLs are refreshed, then the list is pushed under a remote-local
                // source with an empty search URL and loaded false. Playback starts at the tapped
                // index, and a waiting indicator is shown.
                List<AlbumInfo> albums = MusicUpdateHelper.updateAlbumUrls(albumList);
                SourceItemBase source = new SourceItemBase();
                source.name = IPlayQueueType.remoteLocalName;
                source.source = IPlayQueueType.remoteLocalName;
                source.searchUrl = "";
                source.loaded = false;
                MusicPushHelper.pushPlayQueue(source, albums, position);
                withWaiting3sShowing();
            }
        });
    }

    @Override
    public void initUtils() {
        applyTheme();
    }

    /**
     * Tints the more icon with the normal and pressed colours. When customTitleStyle is on, it
     * also sets the title size in pixels from font_20 and applies the header and page background
     * colours.
     */
    public void applyTheme() {
        Drawable moreImg = resources.getDrawable(R.drawable.select_icon_more);
        moreImg = SkinResourcesUtils.wrapDrawable(moreImg);
        ColorStateList csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.normalTintColor, GlobalUIConfig.pressedTintColor);
        moreImg = SkinResourcesUtils.tintDrawableWithList(moreImg, csl);
        moreButton.setBackground(moreImg);
        if (AppConfig.customTitleStyle) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
            if (header != null)
                header.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
            rootView.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);
        }
    }

    @Override
    public void updateThemeWisound() {

    }

    @Override
    public void optionDel() {
        // Uses the index stored by the options dialog to remove the entry from both the stored
        // history and the adapter's list, so the adapter list and the dialog's list must share the
        // same order.
        AlbumInfo info = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
        if (null != info) {
            new LastPlayedAction().removeLastPlayed(info);
            adapter.getAlbums().remove(dlgSongOptions.selectedIndex);
            adapter.notifyDataSetChanged();
            WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("devicelist_Delete_success"));
            if (dlgSongOptions != null) {
                dlgSongOptions.dismiss();
            }
            // Notifies the other music bars so they can refresh after the history has changed.
            MenuSlideInstaller.getInstance().notifyLocalMusicBars();
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * True only if some entry has a non-blank playUri and a source type other than
     * remoteLocalName. For example, one remote-local entry plus one entry with playUri "" gives
     * false.
     */
    private boolean hasPlayableAlbums() {
        List<AlbumInfo> items = MusicUpdateHelper.getLastPlayedList();
        List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        for (AlbumInfo info : items) {
            if (info.playUri.trim().length() > 0) {
                if (info.getSourceType().equals(IPlayQueueType.remoteLocalName)) {
                    continue;
                }
                albums.add(info);
            }
        }
        boolean hasPlayAlbum = albums.size() > 0 ? true : false;
        return hasPlayAlbum;
    }

    private void updateEmptyView() {
        // The size is read again from MusicUpdateHelper rather than from the adapter.
        if (MusicUpdateHelper.getLastPlayedList().size() == 0) {
            showEmptyView(rootView, true);
        } else {
            showEmptyView(rootView, false);
        }
    }

    /**
     * Each callback dismisses the dialog before acting, so the next screen does not open
     * underneath it.
     */
    DlgMoreEdit.IOnClickItemCallback moreCallback = new DlgMoreEdit.IOnClickItemCallback() {
        @Override
        public void onMusicClick() {
            moreDialog.dismissIfShowing();
            openRecentlyManager();
        }

        @Override
        public void onPresetClick() {
            moreDialog.dismissIfShowing();
            presetRecentAlbums();
        }
    };

    void openRecentlyManager() {
        // Passes recently_key 0 and the current last-played list as a Serializable extra to the
        // management activity.
        Intent intent = new Intent(getActivity(), TabMusicRecentlyMgtActivity.class);
        int recently_key = 0;
        List<AlbumInfo> albums = MusicUpdateHelper.getLastPlayedList();
        intent.putExtra("recently_key", recently_key);
        intent.putExtra("recently_list", (Serializable) albums);
        startActivity(intent);

    }

    private void presetRecentAlbums() {
        // Unlike hasPlayableAlbums, this loop stops at the first remote-local entry. For [A with
        // uri, B remote-local, C with uri], only A is preset.
        List<AlbumInfo> items = MusicUpdateHelper.getLastPlayedList();
        List<AlbumInfo> albums = new ArrayList<AlbumInfo>();
        boolean containAirplay = false;
        for (AlbumInfo info : items) {
            if (info.playUri.trim().length() > 0) {
                if (info.getSourceType().equals(IPlayQueueType.remoteLocalName)) {
                    containAirplay = true;
                    break;
                }
                albums.add(info);
            }
        }
        // Builds a preset named after the page title, with fixed "RecentlyQueue" ids, and hands it
        // to the inherited doPresetAlbums.
        PresetModeItem item = new PresetModeItem();
        item.activity = getActivity();
        item.view = rootView;
        item.createdAt = 0;
        item.imageUrl = "";
        item.name = title;
        item.position = 0;
        item.type = 0;
        item.source = "";
        item.albums = albums;
        item.songId = "RecentlyQueue";
        item.stationId = "RecentlyQueue";
        item.enabled = false;
        doPresetAlbums(item);
    }

    @Override
    public void update(Observable observable, Object data) {
        // A fragment-hide message reloads the history through handler.post, so the adapter and
        // list are touched on the handler's thread rather than the notifier's. A skin message
        // calls updateThemeWisound, which is empty here.
        if (data != null){
            if (data instanceof MessageMenuObject){
                MessageMenuObject info = (MessageMenuObject)data;
                if(info.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE){
                    if (handler != null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                List<AlbumInfo> albums = MusicUpdateHelper.getLastPlayedList();
                                adapter.setAlbums(albums);
                                listView.setAdapter(adapter);
                                updateEmptyView();
                            }
                        });
                    }
                }
            }else if (data instanceof SkinInstaller.SkinMessageObject){
                updateThemeWisound();
            }
        }

    }
}
