/*
 * Provides an abstract fragment base that builds a bottom pop-up list of per-track options, shows
 * it, and routes each tap to a handler that subclasses override. When hasMoreDialog() is true,
 * onCreate creates the AlbumInfoAction and the dialog and calls initOptionList, which picks one of
 * four skin string arrays by getSongOptionType and gives each item an optionType equal to its
 * array index. showDlg refreshes the next-play item for the default type, hands moptionList to the
 * dialog and installs a click listener for the same type, which dispatches on optionType. The
 * default-type handlers read the selected AlbumInfo from the dialog's albumList at selectedIndex,
 * so the selection must be set first. The setters change checked or enabled on moptionList by
 * fixed index and must run before showDlg to take effect.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.AlbumInfoAction;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.WifiIPUtil;
import com.galsaza.view.dlg.DlgSongOptions;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMyLocalFolder;
import com.galsaza.view.pagesmsccontent.tidal.TabTidalMgtActivity;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTabMyMusicTracksDetail;
import com.galsaza.view.pagesmsccontent.tidal.mymusic.FragTidalArtistDetail;

import config.GlobalConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

/**
 * 一些启动对话框和处理对话框发出的事件的处理
 *
 */
public abstract class FragTabMoreDlgShower extends RUDY_BaseFragment {
    /**底部弹出的对话框的可以单击的每一项*/
    public static final int SONG_OPTIONS = 0;

    /**
     * Codes a subclass returns from getSongOptionType; initOptionList and showDlg test them in the
     * same order, and any other value falls into the default song_options branch of both.
     */
    public static final int RHAPSODY_SONG_OPTIONS = 1;
    public static final int DEEZER_SONG_OPTIONS = 2;
    public static final int IHEARRADIO_SONG_OPTIONS = 4;

    /**是否显示更多选项的底部弹出对话框*/
    public boolean bShowDlg = false;

    /**
     * Raw entries of the chosen skin string array; each entry passes through resolveString to
     * become an item label, and the array is replaced on every initOptionList call.
     */
    public String[] strOptions;
    /**底部对话框*/
    protected DlgSongOptions dlgSongOptions = null;

    /**显示更多选项的列表数据*/
    public List<SongOptionItem> moptionList = new ArrayList<SongOptionItem>();

    /**
     *  适配Tidal的收藏等编辑操作
     *
     *  false时,受限模式会把歌手和专辑选项屏蔽掉
     */
    public boolean bTidalInherit = false;

    /**
     * bTidalInherit is read when initOptionList builds the singer and album items, and again on
     * each setSingerOption or setAlbumOption call, so set it before onCreate or call
     * initOptionList again afterwards.
     */
    public void setTidalInherit(boolean b) {
        bTidalInherit = b;
    }

    // 文件夹操作目标文件夹名称
    private String folderName = null;

    /**
     * optionDel deletes from this folder; when it is null the same fixed folder string that
     * optionFavorite inserts into is used instead.
     */
    public void setFolderName(String name) {
        folderName = name;
    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * Created in onCreate only when hasMoreDialog() is true; optionDel, optionFavorite and
     * setFavoriteOption use it.
     */
    protected AlbumInfoAction albumAction;

    /**
     * Filled by the queue-browse callback in optionNextPlay, which clears it and refills it with
     * the device's current queue on each successful browse.
     */
    protected List<AlbumInfo> currentQueueList = new ArrayList<>();
    /**
     * Bound to the looper of the thread that constructs the fragment; the failure callbacks of
     * optionNextPlay post their loading and toast updates through it.
     */
    Handler uihd = new Handler();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dialog, the action and the option list exist only if hasMoreDialog() is true at this
        // point; the methods that touch them return early when it is false, so it must give the
        // same answer for the fragment's whole life.
        super.onCreate(savedInstanceState);

        if (hasMoreDialog()) {
            albumAction = new AlbumInfoAction();
            initOptionList();

            dlgSongOptions = new DlgSongOptions(getActivity());
        }
    }

    /**
     * Default code used when a subclass does not override; it is read in both initOptionList and
     * showDlg, so it must not change between them or the built list and the installed listener
     * would disagree.
     */
    protected int getSongOptionType() {
        return SONG_OPTIONS;
    }

    /**
     * Rebuilds moptionList from scratch: it is cleared and one item is added per array entry, so
     * the item count equals the array length. Indexes with no case become unchecked, disabled
     * items with optionType -1, which no listener case matches.
     */
    public void initOptionList() {
        if (!hasMoreDialog())
            return;

        // Which string array builds the options depends on getSongOptionType. Each listener in
        // showDlg dispatches on item.optionType, so the index values set here must match the switch
        // cases there.
        if (getSongOptionType() == RHAPSODY_SONG_OPTIONS) {
            initOptionListRhapsody();

        } else if (getSongOptionType() == DEEZER_SONG_OPTIONS) {
            initOptionListDeezer();

        } else if (getSongOptionType() == IHEARRADIO_SONG_OPTIONS) {
            initOptionListIHeartRadio();

        } else {

            // 每一项文字
            strOptions = SkinResourcesUtils.getStringArray("song_options");
            // A missing array leaves moptionList as it was from the previous build.
            if (strOptions != null) {
                if (moptionList != null)
                    moptionList.clear();

                for (int i = 0; i < strOptions.length; i++) {
                    SongOptionItem item = new SongOptionItem();
                    item.label = SkinResourcesUtils.resolveString(strOptions[i]);

                    // optionType is set to the index itself and position holds a drawable resource
                    // id; the setters below index moptionList with these same positions (0, 3, 4,
                    // 5, 6, 7), so they rely on the song_options array keeping this order and
                    // having at least eight entries.
                    switch (i) {
                        // Delete starts unchecked; setDelOption(true) turns it on.
                        case 0: /**删除*/
                            item.checked = false;
                            item.enabled = true;
                            item.optionType = 0;
                            item.position = R.drawable.icon_option0;
                            break;
                        // Favorite starts checked; setFavoriteOption may clear it based on
                        // favoriteLocked and the selected track.
                        case 3: /**收藏*/
                            item.checked = true;
                            item.enabled = true;
                            item.optionType = 3;
                            item.position = R.drawable.icon_option1;
                            break;
                        case 4: /**加入列表*/
                            item.checked = true;
                            item.enabled = true;
                            item.optionType = 4;
                            item.position = R.drawable.icon_option2;
                            break;
                        // Next-play starts checked, while its enabled flag is recomputed from the
                        // current device by setNextPlayOptionStatus each time showDlg runs for the
                        // default type.
                        case 5: /**设为当前*/
                            item.checked = true;
                            item.enabled = true;
                            item.optionType = 5;
                            item.position = R.drawable.icon_option3;
                            break;
                        case 6: /**歌手*/
                            item.checked = true;
                            item.enabled = true;
                            // In restricted mode without Tidal inheritance the singer item starts
                            // unchecked; setSingerOption applies the same rule later.
                            if (GlobalConstant.restrictedMode && !bTidalInherit) {
                                item.checked = false;
                            }
                            item.optionType = 6;
                            item.position = R.drawable.icon_option4;
                            break;
                        case 7: /**专辑*/
                            item.checked = true;
                            item.enabled = true;
                            // Same restricted-mode rule as the singer item, applied to the album
                            // item; setAlbumOption repeats it.
                            if (GlobalConstant.restrictedMode && !bTidalInherit) {
                                item.checked = false;
                            }
                            item.optionType = 7;
                            item.position = R.drawable.icon_option5;
                            break;
                        case 8: /**取消收藏*/
                            item.checked = false;
                            item.enabled = true;
                            item.optionType = 8;
                            item.position = R.drawable.icon_option7_an;
                            break;
                        case 9: /**预置*/
                            item.checked = false;
                            item.enabled = true;
                            item.optionType = 9;
                            item.position = R.drawable.icon_option6_an;
                            break;
                        // Reached for indexes 1 and 2 and for any index above 9, so those entries
                        // appear in the list but match no case in the default listener.
                        default:
                            item.checked = false;
                            item.enabled = false;
                            item.optionType = -1;
                            item.position = 0;
                            break;
                    }

                    moptionList.add(item);
                }
            }
        }
    }

    /**
     * Builds the Rhapsody list from its own array: indexes 0 to 14 get an optionType equal to the
     * index, and every item starts enabled but unchecked, so the subclass must set checked through
     * setSongOptinoVisibilityRhapsody for the items it wants.
     */
    private void initOptionListRhapsody() {
        // 每一项文字
        strOptions = SkinResourcesUtils.
                getStringArray("napster_song_options_array");

        if (strOptions != null) {
            if (moptionList != null)
                moptionList.clear();

            for (int i = 0; i < strOptions.length; i++) {
                SongOptionItem item = new SongOptionItem();
                item.label = SkinResourcesUtils.resolveString(strOptions[i]);

                switch (i) {
                    case 0: //Save Playlist
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 0;
                        item.position = R.drawable.icon_option_save_playlist;
                    }
                    break;
                    case 1: //Delete Playlist
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 1;
                        item.position = R.drawable.icon_option0;
                    }
                    break;
                    case 2: //Add to Playlist
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 2;
                        item.position = R.drawable.icon_option2;
                    }
                    break;
                    case 3: //Remove from Playlist
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 3;
                        item.position = R.drawable.icon_option0;
                    }
                    break;
                    case 4: //Add to My Music
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 4;
                        item.position = R.drawable.icon_option_12;
                    }
                    break;
                    case 5: //Remove from My Music
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 5;
                        item.position = R.drawable.icon_option_12;
                    }
                    break;
                    case 6: //Next to Play
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 6;
                        item.position = R.drawable.icon_option3;
                    }
                    break;
                    case 7: //Add to Favorite
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 7;
                        item.position = R.drawable.icon_option1;
                    }
                    break;
                    case 8: //Remove from Favorite
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 8;
                        item.position = R.drawable.icon_option0;
                    }
                    break;
                    case 9: //View Album
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 9;
                        item.position = R.drawable.icon_option5_an;
                    }
                    break;
                    case 10: //Play Track Radio
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 10;
                        item.position = R.drawable.icon_option_play_track_radio;
                    }
                    break;
                    case 11: //Add to My Stations
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 11;
                        item.position = R.drawable.icon_option_play_track_radio;
                    }
                    break;
                    case 12: //Remove from My Stations
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 12;
                        item.position = R.drawable.icon_option_play_track_radio;
                    }
                    break;
                    case 13: //Add all to My Music
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 13;
                        item.position = R.drawable.icon_option8;
                    }
                    break;
                    case 14: //Remove all from My Music
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 14;
                        item.position = R.drawable.icon_option0;
                    }
                    break;
                    // Any entry past index 14 becomes a disabled item with optionType -1, which
                    // RhapsodySongItemClickListener ignores.
                    default: {
                        item.checked = false;
                        item.enabled = false;
                        item.optionType = -1;
                        item.position = 0;
                    }
                    break;
                }
                moptionList.add(item);
            }
        }
    }

    /**
     * Builds the Deezer list: indexes 0 to 7 get an optionType equal to the index, start enabled
     * and unchecked, and are forwarded unchanged to songOptionClicked by
     * DeezerSongItemClickListener.
     */
    private void initOptionListDeezer() {
        // 每一项文字
        strOptions = SkinResourcesUtils.
                getStringArray("deezer_song_options_array");

        if (strOptions != null) {
            if (moptionList != null)
                moptionList.clear();

            for (int i = 0; i < strOptions.length; i++) {
                SongOptionItem item = new SongOptionItem();
                item.label = SkinResourcesUtils.resolveString(strOptions[i]);

                switch (i) {
                    case 0:
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 0;
                        item.position = R.drawable.icon_option1;
                    }
                    break;
                    case 1:
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 1;
                        item.position = R.drawable.icon_option0;
                    }
                    break;
                    case 2:
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 2;
                        item.position = R.drawable.icon_option2;
                    }
                    break;
                    case 3:
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 3;
                        item.position = R.drawable.icon_option0;
                    }
                    break;
                    case 4:
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 4;
                        item.position = R.drawable.icon_option0;
                    }
                    break;
                    case 5:
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 5;
                        item.position = R.drawable.icon_option3;
                    }
                    break;
                    case 6:
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 6;
                        item.position = R.drawable.icon_option4;
                    }
                    break;
                    case 7:
                    {
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 7;
                        item.position = R.drawable.icon_option5_an;
                    }
                    break;
                    default: {
                        item.checked = false;
                        item.enabled = false;
                        item.optionType = -1;
                        item.position = 0;
                    }
                    break;
                }
                moptionList.add(item);
            }
        }
    }

    /**
     * Builds the iHeartRadio list: three handled indexes, 0 to 2, each later forwarded as the same
     * number to songOptionClicked; extra entries get optionType -1.
     */
    private void initOptionListIHeartRadio() {
        // 每一项文字
        strOptions = SkinResourcesUtils.
                getStringArray("iheartradio_song_options_array");

        if (strOptions != null) {
            if (moptionList != null)
                moptionList.clear();

            for (int i = 0; i < strOptions.length; i++) {
                SongOptionItem item = new SongOptionItem();
                item.label = SkinResourcesUtils.resolveString(strOptions[i]);

                switch (i) {
                    case 0:
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 0;
                        item.position = R.drawable.icon_option7_an;
                        break;
                    case 1:
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 1;
                        item.position = R.drawable.icon_option1;
                        break;
                    case 2:
                        item.checked = false;
                        item.enabled = true;
                        item.optionType = 2;
                        item.position = R.drawable.icon_option6_an;
                        break;
                    default:
                        item.checked = false;
                        item.enabled = false;
                        item.optionType = -1;
                        item.position = 0;
                        break;
                }

                moptionList.add(item);
            }
        }
    }

    /**
     * Stores the track list and selection before showing, so that handlers reading albumList at
     * selectedIndex find the tracks passed here.
     */
    protected void showDlg(View v, List<AlbumInfo> lst, int nSelectIdx) {
        setAlbumInfos(lst, nSelectIdx);
        showDlg(v);
    }

    /**
     * Passes the list and index to the dialog; the default-type handlers and setFavoriteOption
     * later read dlgSongOptions.albumList at dlgSongOptions.selectedIndex, so nSelectIdx must be a
     * valid index into lst.
     */
    protected void setAlbumInfos(List<AlbumInfo> lst, int nSelectIdx) {
        if (!hasMoreDialog())
            return;
        dlgSongOptions.setAlbumInfo(lst, nSelectIdx);
    }

    /**
     * Shows the dialog anchored at the bottom centre of the window of v and installs fresh cancel
     * and item listeners on every call, replacing the ones from the previous call.
     */
    protected void showDlg(View v) {
        if (!hasMoreDialog())
            return;

        if (getSongOptionType() == RHAPSODY_SONG_OPTIONS) {
            // moptionList item status are ready
        } else if (getSongOptionType() == DEEZER_SONG_OPTIONS) {
            // moptionList item status are ready
        } else if (getSongOptionType() == IHEARRADIO_SONG_OPTIONS) {
            // moptionList item status are ready
        } else {
            // Only code 0 refreshes the next-play status; another unlisted value such as 3 skips
            // the refresh here but still gets the default listener below.
            if (getSongOptionType() == SONG_OPTIONS) {
                setNextPlayOptionStatus();
            }
        }

        // Runs after the status refresh so the dialog receives the current checked and enabled
        // flags.
        dlgSongOptions.showEnabledOptions(moptionList);
        dlgSongOptions.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // 设置监听器
        dlgSongOptions.setOnCancelItemClickListener(new DlgSongOptions.onCancelItemClickListener() {
            @Override
            public void onCancelClick() {
                // optionCancel does nothing in this class; subclasses override it to react to a
                // cancel.
                optionCancel();
            }
        });

        if (getSongOptionType() == RHAPSODY_SONG_OPTIONS) {
            dlgSongOptions.setOnItemClickListener(new RhapsodySongItemClickListener());
        } else if (getSongOptionType() == DEEZER_SONG_OPTIONS) {
            dlgSongOptions.setOnItemClickListener(new DeezerSongItemClickListener());
        } else if (getSongOptionType() == IHEARRADIO_SONG_OPTIONS) {
            dlgSongOptions.setOnItemClickListener(new IHeartRadioSongItemClickListener());
        } else {
            // Default listener: optionType values 0 and 3 to 9 map to the handlers below; items
            // with optionType -1, such as indexes 1 and 2, do nothing when tapped.
            dlgSongOptions.setOnItemClickListener(new DlgSongOptions.onItemClickListener() {
                @Override
                public void onItemClick2(int position, List<SongOptionItem> list) {

                    // position indexes the list the dialog passes back, and the switch reads that
                    // item's optionType rather than the position itself.
                    SongOptionItem ooo = list.get(position);

                    switch (ooo.optionType) {
                        case 0:
                            optionDel();
                            break;
                        case 3:
                            optionFavorite();
                            break;
                        case 4:
                            optionCustomList();
                            break;
                        case 5:
                            optionNextPlay();
                            break;
                        case 6:
                            optionSinger();
                            break;
                        case 7:
                            optionAlbum();
                            break;
                        case 8:
                            optionUnfavorite();
                            break;
                        case 9:
                            optionPreset();
                            break;
                    }
                }
            });
        }
    }

    /**
     * Maps Rhapsody optionType values 0 to 14 one to one onto the Rhapsody hooks, in the same
     * order as initOptionListRhapsody; the hooks are empty here and are meant for subclasses to
     * override.
     */
    class RhapsodySongItemClickListener implements DlgSongOptions.onItemClickListener {
        @Override
        public void onItemClick2(int position, List<SongOptionItem> list) {

            SongOptionItem ooo = list.get(position);

            switch (ooo.optionType) {
                case 0:
                    optionSavePlaylistRhapsody();
                    break;
                case 1:
                    optionDeletePlaylistRhapsody();
                    break;
                case 2:
                    optionAddToPlaylistRhapsody();
                    break;
                case 3:
                    optionRemoveFromPlaylistRhapsody();
                    break;
                case 4:
                    optionAddToMyMusicRhapsody();
                    break;
                case 5:
                    optionRemoveFromMyMusicRhapsody();
                    break;
                case 6:
                    optionNextToPlayRhapsody();
                    break;
                case 7:
                    optionAddToFavoritesRhapsody();
                    break;
                case 8:
                    optionRemoveFromFavoritesRhapsody();
                    break;
                case 9:
                    optionViewAlbumRhapsody();
                    break;
                case 10:
                    optionPlayTrackRadioRhapsody();
                    break;
                case 11:
                    optionAddToMyStationsRhapsody();
                    break;
                case 12:
                    optionRemoveFromMyStationsRhapsody();
                    break;
                case 13:
                    optionAddAllToMyMusicRhapsody();
                    break;
                case 14:
                    optionRemoveAllFromMyMusicRhapsody();
                    break;
            }
        }
    }

    /**
     * Forwards Deezer optionType values 0 to 7 unchanged to songOptionClicked; items with -1 are
     * dropped.
     */
    class DeezerSongItemClickListener implements DlgSongOptions.onItemClickListener {
        @Override
        public void onItemClick2(int position, List<SongOptionItem> list) {

            SongOptionItem ooo = list.get(position);

            switch (ooo.optionType) {
                case 0:
                    songOptionClicked(0);
                    break;
                case 1:
                    songOptionClicked(1);
                    break;
                case 2:
                    songOptionClicked(2);
                    break;
                case 3:
                    songOptionClicked(3);
                    break;
                case 4:
                    songOptionClicked(4);
                    break;
                case 5:
                    songOptionClicked(5);
                    break;
                case 6:
                    songOptionClicked(6);
                    break;
                case 7:
                    songOptionClicked(7);
                    break;
            }
        }
    }

    /**
     * Forwards iHeartRadio optionType values 0 to 2 unchanged to songOptionClicked; items with -1
     * are dropped.
     */
    class IHeartRadioSongItemClickListener implements DlgSongOptions.onItemClickListener {
        @Override
        public void onItemClick2(int position, List<SongOptionItem> list) {

            SongOptionItem ooo = list.get(position);

            switch (ooo.optionType) {
                case 0:
                    songOptionClicked(0);
                    break;
                case 1:
                    songOptionClicked(1);
                    break;
                case 2:
                    songOptionClicked(2);
                    break;
            }
        }
    }

    /**子类需实现这个函数, 实现各种的歌曲操作事件**/
    protected void songOptionClicked(int nOption) {

    }

    /**
     * The Rhapsody hooks below have empty bodies, so a tap does nothing unless a subclass
     * overrides the matching method.
     */
    public void optionDeletePlaylistRhapsody() {

    }

    public void optionSavePlaylistRhapsody() {

    }

    public void optionAddToMyMusicRhapsody() {

    }

    public void optionRemoveFromMyMusicRhapsody() {

    }

    public void optionAddToPlaylistRhapsody() {

    }

    public void optionRemoveFromPlaylistRhapsody() {

    }

    public void optionNextToPlayRhapsody() {

    }

    public void optionAddToFavoritesRhapsody() {

    }

    public void optionViewAlbumRhapsody() {

    }

    public void optionPlayTrackRadioRhapsody() {

    }

    public void optionRemoveFromFavoritesRhapsody() {

    }

    public void optionAddToMyStationsRhapsody() {

    }

    public void optionRemoveFromMyStationsRhapsody() {

    }

    public void optionAddAllToMyMusicRhapsody() {

    }

    public void optionRemoveAllFromMyMusicRhapsody() {

    }

    /**
     * Handlers for the default type's unfavorite and preset items (optionType 8 and 9) and for
     * cancel; all three are empty here.
     */
    public void optionUnfavorite() {

    }

    public void optionPreset() {

    }

    public void optionCancel() {

    }

    /**从对应的当前文件夹删除歌曲，需要设置要删除歌曲的文件夹*/
    public void optionDel() {
        // The selected track comes from the dialog, so setAlbumInfos or the three-argument showDlg
        // must have run with a valid index.
        if (!hasMoreDialog())
            return;
        //先判断是否来源于Tidal
        AlbumInfo albumInfo2Del = dlgSongOptions.albumList.get(dlgSongOptions.selectedIndex);
        // Tidal tracks go to the delTidalFavorites hook, which is empty here; other tracks are
        // removed through albumAction. The dialog is dismissed on both paths.
        if (albumInfo2Del.sourceType.equals("Tidal")) {
            //从OpenTidal删除歌曲
            delTidalFavorites();
        } else {
            // folderName为空时,从默认收藏文件夹删除
            if (folderName == null)
                albumAction.deleteAlbumFromFolder(albumInfo2Del, "@Favorite5_@_2_@_0Default");
            else
                albumAction.deleteAlbumFromFolder(albumInfo2Del, folderName);
        }
        dlgSongOptions.dismiss();
    }

    /**
     * 从OpenTidal删除收藏
     */
    public void delTidalFavorites() {

    }

    /**添加歌曲到收藏，添加成功与否的提示*/
    public void optionFavorite() {
        // Non-Tidal tracks are inserted into the fixed folder only when isFavorite is false, with
        // a success toast; an existing favorite produces the failure toast instead. Tidal tracks
        // go to the empty addTidalFavorites hook.
        if (!hasMoreDialog())
            return;
        AlbumInfo albumInfo2Favorites = dlgSongOptions.albumList.
                get(dlgSongOptions.selectedIndex);
        if (albumInfo2Favorites.sourceType.equals("Tidal")) {
            //从Tidal添加歌曲到收藏
            addTidalFavorites();
        } else {
            if (!albumAction.isFavorite(albumInfo2Favorites)) {
                albumAction.insertAlbum(albumInfo2Favorites, "@Favorite5_@_2_@_0Default");
                WAApplication.instance.showToast(getActivity(), true,
                        SkinResourcesUtils.resolveString("content_Added_successfully"));
            } else {
                //已经收藏过,给出提示
                WAApplication.instance.showToast(getActivity(), true,
                        SkinResourcesUtils.resolveString("content_Added_failed"));
            }
        }
        dlgSongOptions.dismiss();
    }

    /**
     * 添加歌曲到Tidal
     */
    public void addTidalFavorites() {

    }

    /**
     * 添加歌曲到自定义列表，以及Tidal云添加到My List
     */
    public void optionCustomList() {
        if (!hasMoreDialog())
            return;
        AlbumInfo albumInfo2Save = dlgSongOptions.albumList.
                get(dlgSongOptions.selectedIndex);
        // Tidal tracks open TabTidalMgtActivity with the track under the ADD_TO_PLAYLIST extra;
        // other tracks open the local folder picker in add-song and playlist mode.
        if (albumInfo2Save.sourceType.equals("Tidal")) {
            Intent intent = new Intent(getActivity(), TabTidalMgtActivity.class);
            intent.putExtra("ADD_TO_PLAYLIST", albumInfo2Save);
            startActivity(intent);
        } else {
            // 保存到自定义列表
            FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
            FragTabMyLocalFolder frag = new FragTabMyLocalFolder();
            frag.setAddSongMode(true);
            frag.setAlbumInfo(albumInfo2Save);
            frag.setPlaylistMode(true);
            // The picker is added into R.id.vfrag and kept on the back stack;
            // commitAllowingStateLoss lets the commit go through even after the activity has saved
            // its state, and this fragment is then detached.
            trans.add(R.id.vfrag, frag);
            trans.addToBackStack(null);
            trans.commitAllowingStateLoss();

            FragTabUtils.detachFragment(getActivity(), this);
        }

        dlgSongOptions.dismiss();
    }

    /**下一首播放，添加成功的提示*/
    //只有下一首播放选项可用(enabled)时才有效
    public void optionNextPlay() {
        // Index 5 is the default list's next-play item, whose enabled flag setNextPlayOptionStatus
        // computed during showDlg; when it is disabled the tap is ignored and the dialog stays
        // open.
        if (!hasMoreDialog() || !moptionList.get(5).enabled)
            return;

        AlbumInfo nextToPlayAlbumInfo = dlgSongOptions.albumList.
                get(dlgSongOptions.selectedIndex);
        //添加到远端需要改变sourceUrl
        String pushUrl = null;
        // For the remote-local source type the track's URL is rebuilt by
        // MusicPushHelper.updateAlbumInfo using WifiIPUtil.getLocalIp; if no IP is returned, the
        // track is pushed as it is.
        if (nextToPlayAlbumInfo.sourceType.equals(IPlayQueueTypeImpl.remoteLocalName)) {
            pushUrl = WifiIPUtil.getLocalIp(WAApplication.instance);
        }
        if (pushUrl != null)
            nextToPlayAlbumInfo = MusicPushHelper.updateAlbumInfo(nextToPlayAlbumInfo.sourceType, pushUrl,
                    nextToPlayAlbumInfo);
        DeviceItem device = WAApplication.instance.currentDevice;
        // Same track-source test as setNextPlayOptionStatus: the device must report a source
        // containing SONGLIST-NETWORK or SONGLIST-LOCAL, otherwise an unable-to-complete toast is
        // shown and the dialog stays open.
        if (null != device
                && (device.deviceInfoExt.getTrackSource().contains("SONGLIST-NETWORK")
                || device.deviceInfoExt.getTrackSource().contains("SONGLIST-LOCAL"))) {
            // Final copy so the asynchronous callbacks below can capture the possibly rewritten
            // track.
            final AlbumInfo target = nextToPlayAlbumInfo;
            AlbumInfo playingAlbum = WAApplication.instance.currentDevice.deviceInfoExt.getAlbumInfo();
            // When title, album and artist all equal the track now playing, only the
            // already-playing toast is shown and nothing is pushed; the dialog is not dismissed in
            // this branch.
            if (playingAlbum.title.equals(target.title) && playingAlbum.album.equals(target.album)
                    && playingAlbum.artist.equals(target.artist)) {
                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("content_The_music_is_playing"));
            } else {
                // The loading indicator shown here is hidden by each callback branch below,
                // whether the push succeeds or fails.
                WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("content_Please_wait"));
                //获取下一首列表
                MusicPushHelper.browseCurrentQueue(new DlnaServiceProvider.IQueryCurrentQueue() {
                    @Override
                    public void onSuccess(SourceCurrentQueueItem sourceCurrentQueueItem) {
                        if (currentQueueList != null)
                            currentQueueList.clear();
                        for (int i = 0; i < sourceCurrentQueueItem.tracks.size(); i++) {
                            AlbumInfo albumInfo = sourceCurrentQueueItem.tracks.get(i);
                            // A track with both creator and artist empty gets the same placeholder
                            // in both fields, so two such tracks with the same title and album
                            // still compare equal below.
                            if (TextUtils.isEmpty(albumInfo.creator) && TextUtils.isEmpty(albumInfo.artist)) {
                                albumInfo.creator = "<unknown>";
                                albumInfo.artist = "<unknown>";
                            }
                            currentQueueList.add(albumInfo);
                        }
                        // An empty current queue finds no match below, so the track is pushed
                        // to position 1 and the callbacks hide the loading indicator.
                        if (currentQueueList != null) {
                            //在播放列表中查找要下一首播放的歌曲
                            int index = 1;
                            // index counts from 1 and goes up once per non-matching track, so it
                            // ends as the 1-based queue position of the match; for example a match
                            // at the third track gives index 3.
                            boolean hasMusic = false;
                            for (AlbumInfo album : currentQueueList) {
                                // A queued track matches when title and album are equal and either
                                // the artist or the creator is equal.
                                if (album.title.equals(target.title)
                                        && album.album.equals(target.album)
                                        && (album.artist.equals(target.artist) || album.creator.equals(target.creator))) {
                                    hasMusic = true;
                                    break;
                                }
                                index++;
                            }

                            if (!hasMusic) {
                                // Describes the current queue as the push target; both push paths
                                // below build it with the same name, empty source and search URL,
                                // loaded false and quality "2".
                                SourceItemBase sourceItemBase = new SourceItemBase();
                                sourceItemBase.name = "CurrentQueue";
                                sourceItemBase.source = "";
                                sourceItemBase.searchUrl = "";
                                sourceItemBase.loaded = false;
                                sourceItemBase.quality = "2";
                                // Inserts the track at position 1 of the current queue; both
                                // callbacks hide the loading indicator and show the next-to-play
                                // toast with the title, or the failure toast.
                                MusicPushHelper.pushQueueAtIndex(sourceItemBase,
                                        target,
                                        1,
                                        new IDlnaQueryListener() {
                                            @Override
                                            public void onResult(Map result) {
                                                WAApplication.instance.showLoading(getActivity(), false, null);
                                                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("content_Next_To_Play") + " " + target.title);
                                            }

                                            @Override
                                            public void onError(Throwable ex) {
                                                WAApplication.instance.showLoading(getActivity(), false, null);
                                                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("content_Added_failed"));
                                            }
                                        });
                            } else {
                                // 已在播放队列中的歌曲先按其位置处理,再插入到下一首
                                MusicPushHelper.queryQueueRange(index, index, new IDlnaQueryListener() {
                                    @Override
                                    public void onResult(Map result) {
                                        SourceItemBase sourceItemBase = new SourceItemBase();
                                        sourceItemBase.name = "CurrentQueue";
                                        sourceItemBase.source = "";
                                        sourceItemBase.searchUrl = "";
                                        sourceItemBase.loaded = false;
                                        sourceItemBase.quality = "2";
                                        MusicPushHelper.pushQueueAtIndex(sourceItemBase,
                                                target,
                                                1,
                                                new IDlnaQueryListener() {
                                                    @Override
                                                    public void onResult(Map result) {
                                                        WAApplication.instance.showLoading(getActivity(), false, null);
                                                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("content_Next_To_Play") + " " + target.title);
                                                    }

                                                    @Override
                                                    public void onError(Throwable ex) {
                                                        WAApplication.instance.showLoading(getActivity(), false, null);
                                                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("content_Added_failed"));
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onError(Throwable ex) {
                                        // Query failures post the loading and toast updates
                                        // through uihd, onto the thread the handler was created
                                        // on.
                                        uihd.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                WAApplication.instance.showLoading(getActivity(), false, null);
                                                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("content_Added_failed"));
                                            }
                                        });
                                    }

                                });
                            }
                        }

                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // A browse failure also goes through uihd and ends with loading hidden and
                        // the failure toast.
                        uihd.post(new Runnable() {
                            @Override
                            public void run() {
                                WAApplication.instance.showLoading(getActivity(), false, null);
                                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("content_Added_failed"));
                            }
                        });
                    }
                });
                dlgSongOptions.dismiss();
            }
        } else {
            WAApplication.instance.showToast(getActivity(), true,
                    SkinResourcesUtils.resolveString("content_Unable_to_complete_this_operation"));
        }
    }

    /**
     * 歌手
     */
    private void optionSinger() {
        // Only Tidal tracks do anything here; for other sources the method returns with the dialog
        // still open.
        if (!hasMoreDialog())
            return;

        AlbumInfo albumInfo = dlgSongOptions.albumList.
                get(dlgSongOptions.selectedIndex);
        if (albumInfo.sourceType.equals("Tidal")) {
            FragTidalArtistDetail frag = new FragTidalArtistDetail();
            // The item's id is filled from albumInfo.artist and its durationMs from
            // albumInfo.singerId, and that item is what setArtistItem receives.
            TiDalMainBaseItem tiDalMainBaseItem = new TiDalMainBaseItem();
            tiDalMainBaseItem.id = albumInfo.artist;
            tiDalMainBaseItem.durationMs = albumInfo.singerId;
            frag.setArtistItem(tiDalMainBaseItem, "artists");
            // The artist page is added into R.id.vfrag and this fragment is detached before the
            // dialog closes.
            FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag, true);

            FragTabUtils.detachFragment(getActivity(), this);

            dlgSongOptions.dismiss();
        }
    }

    /**
     * 专辑
     */
    private void optionAlbum() {
        // As with the singer option, only Tidal tracks open a page; other sources leave the dialog
        // open.
        if (!hasMoreDialog())
            return;

        AlbumInfo albumInfo = dlgSongOptions.albumList.
                get(dlgSongOptions.selectedIndex);
        if (albumInfo.sourceType.equals("Tidal")) {
            FragTabMyMusicTracksDetail frag2 = new FragTabMyMusicTracksDetail();
            // The Tidal track item is built from the selected AlbumInfo and passed with the
            // "albums" context to the track detail page, which then replaces this fragment in
            // R.id.vfrag.
            TiDalTracksBaseItem baseItem = TiDalTracksBaseItem.fromAlbumInfo(albumInfo);
            frag2.setTrackContext(baseItem,
                    "albums",
                    false, true);
            FragTabUtils.addFragment(getActivity(), R.id.vfrag, frag2, true);

            FragTabUtils.detachFragment(getActivity(), this);

            dlgSongOptions.dismiss();
        }
    }

    /**
     * Sets checked on item 0 (delete) to bFav; like every setter here it takes effect only when
     * the next showDlg passes moptionList to the dialog.
     */
    public void setDelOption(boolean bFav) {
        if (!hasMoreDialog())
            return;

        if (true == bFav) {
            moptionList.get(0).checked = true;
        } else {
            moptionList.get(0).checked = false;
        }
    }

    /**设置收藏是否可显示状态*/
    public void setFavoriteOption() {
        if (!hasMoreDialog())
            return;

        // favoriteLocked hides the favorite item no matter what; otherwise it is shown only when
        // albumAction reports the selected track is not already a favorite, which requires the
        // selection to be set before this call.
        if (GlobalConstant.favoriteLocked) {
            moptionList.get(3).checked = false;
        } else if (true == albumAction.isFavorite(dlgSongOptions.
                albumList.get(dlgSongOptions.selectedIndex))) {
            // 设置收藏为false
            moptionList.get(3).checked = false;
        } else {
            moptionList.get(3).checked = true;
        }
    }

    /**设置歌手是否可显示,受限模式且非Tidal继承时不显示*/
    public void setSingerOption(boolean bSFav) {
        if (!hasMoreDialog())
            return;

        // Restricted mode without Tidal inheritance forces false; otherwise the argument is used.
        // For example, restrictedMode true, bTidalInherit false and bSFav true leave the singer
        // item unchecked.
        if (true == (GlobalConstant.restrictedMode && !bTidalInherit ? false : bSFav)) {
            moptionList.get(6).checked = true;
        } else {
            moptionList.get(6).checked = false;
        }
    }

    /**设置专辑是否可显示,受限模式且非Tidal继承时不显示*/
    public void setAlbumOption(boolean bAFav) {
        if (!hasMoreDialog())
            return;

        // Same rule as setSingerOption, applied to item 7 (album).
        if (true == (GlobalConstant.restrictedMode && !bTidalInherit ? false : bAFav)) {
            moptionList.get(7).checked = true;
        } else {
            moptionList.get(7).checked = false;
        }
    }

    /**
     * 设置添加到自定义列表是否可显示
     *
     * @param flag
     */
    public void setCustomListOption(boolean flag) {
        if (!hasMoreDialog())
            return;

        // Item 4 is the add-to-list entry of the default list.
        moptionList.get(4).checked = flag;
    }


    /**
     * Writes enabled, not checked, on item 5: true only when a current device exists and its track
     * source contains SONGLIST-NETWORK or SONGLIST-LOCAL. showDlg calls it for the default type,
     * so a value set before showDlg is recomputed there.
     */
    public void setNextPlayOptionStatus() {
        if (!hasMoreDialog())
            return;

        DeviceItem item = WAApplication.instance.currentDevice;

        boolean flag = false;

        if (null != item) {
            String str = item.deviceInfoExt.getTrackSource();

            flag = str.contains("SONGLIST-NETWORK")
                    || str.contains("SONGLIST-LOCAL");
        }

        if (flag)
            moptionList.get(5).enabled = true;
        else
            moptionList.get(5).enabled = false;
    }

    /**
     * This overload writes checked on item 5 instead; optionNextPlay's guard reads only enabled,
     * so the two flags are set independently.
     */
    public void setNextPlayOptionStatus(boolean flag) {
        if (!hasMoreDialog())
            return;

        if (flag)
            moptionList.get(5).checked = true;
        else
            moptionList.get(5).checked = false;
    }

    /**
     * Sets enabled on any index; the index must be below moptionList.size() or get throws
     * IndexOutOfBoundsException.
     */
    public void setSongOptionEnableRhapsody(int nOptionIndex, boolean flag) {
        if (!hasMoreDialog())
            return;

        moptionList.get(nOptionIndex).enabled = flag;
    }

    /**
     * Sets checked on a single item; within this class the Rhapsody items start unchecked, so
     * calls such as these decide which of them are set.
     */
    public void setSongOptinoVisibilityRhapsody(int nOptionIndex, boolean flag) {
        if (!hasMoreDialog())
            return;

        moptionList.get(nOptionIndex).checked = flag;
    }

    /**
     * Applies the same flag to each listed index, so (true, 9, 10) sets checked on items 9 and 10;
     * an empty index list changes nothing.
     */
    public void setSongOptinoVisibilityRhapsody(boolean flag, int... nOptionIndex) {
        if (!hasMoreDialog())
            return;

        for (int i = 0; i < nOptionIndex.length; i++) {
            moptionList.get(nOptionIndex[i]).checked = flag;
        }
    }

    /**
     * Decides whether the dialog machinery exists; it is called from onCreate, so a subclass must
     * be able to answer before its own onCreate work has run.
     */
    public abstract boolean hasMoreDialog();
}
