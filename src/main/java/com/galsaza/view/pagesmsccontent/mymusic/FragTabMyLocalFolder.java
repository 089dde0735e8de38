/*
 * Shows the user's local playlists (folders) as a list and lets the user create, rename, delete
 * and open them. The same fragment can also serve as a picker that files one album into a chosen
 * folder. A read-only MenuMusicAdapter and an editable EditMenuMusicAdapter take turns on the same
 * ListView, and each one is rebuilt from MusicFolderAction and AlbumInfoAction whenever the list
 * is refreshed. New and renamed names go through either DlgAliasEditor or DlgLinkWarningNew,
 * chosen by AppConfig.useLinkWarningDialog. The setters for the modes and the album must be called
 * before onCreateView, because initView reads playlistMode to pick the header and tip layout.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.AlbumInfoAction;
import com.galsaza.action.MusicFolderAction;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.EditMenuMusicAdapter;
import com.galsaza.adapter.MenuMusicAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.MenuMusicItem;
import com.galsaza.model.MusicFolderItem;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.utils.MixTextImg;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.DlgAliasEditor;
import com.galsaza.view.dlg.DlgLinkWarningNew;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * A playlist-folder page that builds its views in onCreateView and listens for menu and skin
 * messages through update.
 */
public class FragTabMyLocalFolder extends FragTabLocBase implements IInitView {

    View rootView;
    ListView listView;
    TextView titleView;
    View headerView;
    Button backButton;
    Button moreButton;
    TextView playlistLabel;
    RelativeLayout emptyLayout;
    ImageView emptyImage;
    TextView emptyTextView;
    TextView emptyTipView;
    Drawable emptyDrawable;
    MusicFolderAction musicFolderAction;
    AlbumInfoAction albumInfoAction;
    DlgAliasEditor aliasEditor;
    DlgLinkWarningNew linkWarningDialog;
    /**
     * When true, the more button adds a list and the back button pops the page; otherwise the more
     * button toggles edit mode.
     */
    boolean playlistMode;
    private AlbumInfo albumInfo;
    /**
     * The backing list shared by the edit adapter and the create/rename dialog callbacks. It is
     * replaced on every edit-adapter build, and in playlistMode on every menu-adapter build too.
     */
    List<MusicFolderItem> folderItems = null;
    String pageTitle = "";
    /**
     * Assigned false in the only constructor and never changed afterwards.
     */
    final boolean editLocked;
    /**
     * Tracks which adapter is showing: true while the EditMenuMusicAdapter from buildEditAdapter
     * is attached.
     */
    boolean editing = false;
    /**
     * When set, a row tap files albumInfo into the tapped folder instead of opening that folder.
     */
    private boolean addSongMode = false;
    private Resources resources = null;
    /**
     * Created at field initialisation, so it posts to the looper of the thread that constructed
     * the fragment.
     */
    private Handler handler = new Handler();

    public FragTabMyLocalFolder() {
        editLocked = false;
    }

    public void setAddSongMode(boolean addSongMode) {
        this.addSongMode = addSongMode;
    }

    public void setPlaylistMode(boolean playlistMode) {
        this.playlistMode = playlistMode;
    }

    public void setPageTitle(String title) {
        pageTitle = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        musicFolderAction = new MusicFolderAction();
        albumInfoAction = new AlbumInfoAction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before bindSlots, because the listeners attach to views it looks up.
        // initUtils runs last because applyThemeColors reads emptyDrawable and resources, which
        // initView sets.
        rootView = inflater.inflate(R.layout.frag_menu_mymusic, null);
        initView();
        bindSlots();
        initUtils();
        return rootView;
    }

    @Override
    public void initView() {
        // Cached for the drawable and colour lookups in toggleEditMode, setupPlaylistHeader and
        // applyThemeColors.
        resources = WAApplication.instance.getResources();
        headerView = rootView.findViewById(R.id.vheader);
        listView = (ListView) rootView.findViewById(R.id.vlist);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        backButton = (Button) rootView.findViewById(R.id.vback);
        moreButton = (Button) rootView.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        playlistLabel = (TextView) rootView.findViewById(R.id.tv_playlist_label);
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.emtpy_layout);
        emptyImage = (ImageView) rootView.findViewById(R.id.img_empty);
        emptyTextView = (TextView) rootView.findViewById(R.id.emtpy_textview);
        emptyTipView = (TextView) rootView.findViewById(R.id.emtpy_textview_tip2);
        playlistLabel.setText(SkinResourcesUtils.resolveString("content_No_Playlist"));
        emptyDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_mymusic_008_an");
        emptyTextView.setText(SkinResourcesUtils.resolveString("mymusic_You_didn_t_create_playlist_yet"));
        emptyTextView.setTextColor(GlobalUIConfig.contentTextColor);
        // Picks the tip text by mode; an empty result leaves the tip view blank.
        String text = playlistMode ? MixTextImg.getMyMusicPlaylistTip() : MixTextImg.getContentPlaylistTip();
        String html;
        if (!StringUtils.isEmpty(text)) {
            String color;
            // Highlight colour precedence: the lighting icon style wins, then the link-warning
            // style, else the theme colour.
            if (AppConfig.lightingIconStyle) {
                color = MixTextImg.toHexColorString(GlobalUIConfig.tipHighlightColor);
            } else if (AppConfig.useLinkWarningDialog) {
                color = MixTextImg.toHexColorString(GlobalUIConfig.linkHighlightColor);
            } else {
                color = MixTextImg.toHexColorString(GlobalUIConfig.themeColor);
            }
            // Highlight the "Edit" word inside the tip text
            String realEdit = SkinResourcesUtils.resolveString("mymusic_Edit");
            // replaceAll treats realEdit as a pattern, so every match is wrapped. For example,
            // "Tap Edit to add" becomes "Tap <font color='…'>Edit</font> to add".
            html = text.replaceAll(realEdit, "<font color='" + color + "'>" + realEdit + "</font>");
        } else {
            html = "";
        }
        // The image getter lets the tip's HTML embed inline images alongside the coloured word.
        emptyTipView.setText(Html.fromHtml(html, MixTextImg.createImageGetter(getActivity()), null));
        titleView.setSingleLine(false);
        // The title comes from the skin string resource and is shown in upper case.
        pageTitle = SkinResourcesUtils.resolveString("mymusic_My_Playlists");
        titleView.setText(pageTitle.toUpperCase());
        aliasEditor = new DlgAliasEditor(getActivity());
        // The link-warning dialog exists only under this flag, and showListNameDialog is reached
        // only under the same flag.
        if (AppConfig.useLinkWarningDialog) {
            linkWarningDialog = new DlgLinkWarningNew(getActivity());
        }
        editing = false;
        backButton.setBackgroundResource(0);
        moreButton.setText(SkinResourcesUtils.resolveString("mymusic_Edit"));
        // After the base page setup, the more button's background is cleared. setupPlaylistHeader
        // may then give it an add icon in playlistMode.
        initPageView(rootView);
        this.moreButton.setBackground(null);
        setupPlaylistHeader();
        // Attaches the read-only adapter and sets the empty-layout visibility from the current
        // folder count.
        refreshMenuList();
    }

    @Override
    public void bindSlots() {
        bindListViewOnScrollListener(listView);

        // In playlistMode the more button creates a list directly; otherwise it switches between
        // browsing and editing.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playlistMode) {
                    showNewListDialog();
                } else {
                    toggleEditMode();
                }
            }
        });
        // Outside playlistMode the back button goes through showNewListDialog. That method creates
        // a list while editing and otherwise leaves the page.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playlistMode) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    showNewListDialog();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped name is read from whichever adapter is attached. If neither type
                // matches, selectedName stays null and the open-folder branch is skipped.
                ListAdapter adapter = listView.getAdapter();
                String selectedName = null;
                if (adapter instanceof MenuMusicAdapter) {
                    MenuMusicAdapter menuAdapter = (MenuMusicAdapter) adapter;
                    selectedName = menuAdapter.getItems().get(position).title;
                } else if (adapter instanceof EditMenuMusicAdapter) {
                    EditMenuMusicAdapter editAdapter = (EditMenuMusicAdapter) adapter;
                    selectedName = editAdapter.getFolders().get(position).name;
                }
                // In add mode nothing happens without an album set. Otherwise the page always pops
                // after one tap, whether the album was added or was already in that folder.
                if (addSongMode) {
                    if (albumInfo != null) {
                        if (!albumInfoAction.hasAlbumInFolder(albumInfo, selectedName)) {
                            albumInfoAction.insertAlbum(albumInfo, selectedName);
                            WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_Added_successfully"));
                            // Notifying the music bars lets observers, this fragment's update
                            // among them, rebuild their folder lists and counts.
                            MenuSlideInstaller.getInstance().notifyLocalMusicBars();
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("content_This_song_already_exists"));
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                } else if (editing) {

                } else if (selectedName != null) {
                    // Opens a FragTabMusicFolderList for the tapped folder, using its name as
                    // queue name, title and folder, and pushes it onto R.id.vfrag with the back
                    // stack flag.
                    if (selectedName != null) {
                        FragTabMusicFolderList musicFolder = new FragTabMusicFolderList();
                        if (musicFolder != null && getActivity() != null) {
                            musicFolder.setQueueName(selectedName);
                            musicFolder.setDetailTitle(selectedName);
                            musicFolder.setFolderName(selectedName);
                            FragTabUtils.addFragment(getActivity(), R.id.vfrag, musicFolder, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Swaps adapters and the button faces. Leaving edit mode restores the read-only adapter, a
     * tinted back icon and the "Edit" label. Entering edit mode attaches the edit adapter, puts a
     * tinted add icon on the back button and shows "Done".
     */
    private void toggleEditMode() {
        if (editing) {
            refreshMenuList();
            backButton.setBackgroundResource(0);
            moreButton.setText(SkinResourcesUtils.resolveString("mymusic_Edit"));

            Drawable backIcon = SkinResourcesUtils.wrapDrawable(resources.getDrawable(R.drawable.select_icon_menu_back));
            ColorStateList normalCsl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconNormalColor, GlobalUIConfig.iconPressedColor);
            Drawable normalDrawable = SkinResourcesUtils.tintDrawableWithList(backIcon, normalCsl);
            if (normalDrawable != null) {
                backButton.setBackground(normalDrawable);
            }
        } else {
            switchToEditAdapter();

            Drawable backIcon = SkinResourcesUtils.wrapDrawable(resources.getDrawable(R.drawable.select_icon_mymusic_edit_add));
            ColorStateList normalCsl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconNormalColor, GlobalUIConfig.iconPressedColor);
            Drawable normalDrawable = SkinResourcesUtils.tintDrawableWithList(backIcon, normalCsl);
            if (normalDrawable != null) {
                backButton.setBackground(normalDrawable);
            }

            moreButton.setText(SkinResourcesUtils.resolveString("mymusic_Done"));
        }
        // Flipped last, so each branch above tests the state being left rather than the one being
        // entered.
        editing = !editing;
    }

    /**
     * Opens a name dialog only in playlistMode or while editing. From plain browsing it notifies
     * the music bars and pops the page instead.
     */
    private void showNewListDialog() {
        // Both dialog paths add to folderItems, which is non-null here: buildEditAdapter fills it
        // while editing, and buildMenuAdapter sets it in playlistMode.
        if (playlistMode || editing) {
            if (AppConfig.useLinkWarningDialog) {
                showListNameDialog(true, null, null, 0);
            } else {
                aliasEditor.setTitle(SkinResourcesUtils.resolveString("mymusic_New_List"));
                aliasEditor.setCancelText(SkinResourcesUtils.resolveString("mymusic_Cancel"));
                aliasEditor.setConfirmText(SkinResourcesUtils.resolveString("mymusic_Confirm"));
                aliasEditor.setAlias("");
                aliasEditor.setListener(new DlgAliasEditor.IAliasEditorListener() {

                    @Override
                    public void onAliasConfirmed(Dialog dlg, String value) {
                        if (StringUtils.isEmpty(value)) {
                            WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_The_name_of_new_list_is_empty_"));
                        } else {
                            // A name is stored only if no folder already has it. Duplicates keep
                            // the dialog open and show a toast.
                            if (value.length() > 0 && !musicFolderAction.hasFolder(value)) {
                                musicFolderAction.insertFolder(value);
                                // The new folder starts with a count of 0, and the attached
                                // adapter's type is chosen by playlistMode.
                                folderItems.add(new MusicFolderItem(value, 0));
                                if (playlistMode) {
                                    ((MenuMusicAdapter) listView.getAdapter()).notifyDataSetChanged();
                                } else {
                                    ((EditMenuMusicAdapter) listView.getAdapter()).notifyDataSetChanged();
                                }
                                dlg.dismiss();
                                // Empty layout shows only when the list is empty, so after one add
                                // (size 1) it hides.
                                setEmptyLayoutVisible(!(folderItems.size() > 0));
                            } else {
                                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_List_name_already_exists"));
                            }
                            // In playlistMode the list is rebuilt from storage anyway. This also
                            // runs after a duplicate name, which keeps the rows in step with
                            // stored folders.
                            if (playlistMode) {
                                refreshMenuList();
                            }
                        }
                    }
                });
                aliasEditor.show();
            }
        } else {
            // Back out of the page after letting observers refresh their folder bars.
            MenuSlideInstaller.getInstance().notifyLocalMusicBars();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void initUtils() {
        applyThemeColors();
    }

    /**
     * Only in playlistMode: swaps the empty text, turns the more button into a tinted add icon
     * with no label, and shows both buttons.
     */
    private void setupPlaylistHeader() {
        if (playlistMode) {
            emptyTextView.setText(SkinResourcesUtils.resolveString("content_No_Playlist"));
            Drawable drawable = SkinResourcesUtils.wrapDrawable(resources.getDrawable(R.drawable.select_icon_mymusic_edit_add));
            ColorStateList normalCsl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconNormalColor, GlobalUIConfig.iconPressedColor);
            drawable = SkinResourcesUtils.tintDrawableWithList(drawable, normalCsl);
            if (drawable != null) {
                this.moreButton.setBackground(drawable);
            }
            this.moreButton.setText("");
            this.moreButton.setVisibility(View.VISIBLE);
            this.backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tints the empty-state image, clears the empty layout's background, then applies one of three
     * style branches chosen by AppConfig flags.
     */
    private void applyThemeColors() {
        if (emptyDrawable != null) {
            int iconColor = GlobalUIConfig.iconPressedColor;
            if (AppConfig.tintEmptyIconWithTheme) {
                iconColor = GlobalUIConfig.themeColor;
            }
            // Icon colour defaults to the pressed icon colour and becomes the theme colour when
            // tintEmptyIconWithTheme is set.
            Drawable tintedDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, emptyDrawable, iconColor);
            if (tintedDrawable != null && emptyImage != null) {
                emptyImage.setImageDrawable(tintedDrawable);
            }
        }
        this.rootView.findViewById(R.id.emtpy_layout).setBackgroundColor(resources.getColor(R.color.transparent));
        if (AppConfig.themedEmptyView) {
            emptyTextView.setTextColor(GlobalUIConfig.themeColor);

            if (AppConfig.lightingIconStyle) {
                // With the lighting style, a bitmap from createLightingBitmap replaces the tinted
                // drawable set above.
                Bitmap tintedBitmap = SkinResourcesUtils.createLightingBitmap(WAApplication.instance, emptyDrawable, GlobalUIConfig.themeColor);
                if (tintedBitmap != null && emptyImage != null) {
                    emptyImage.setImageBitmap(tintedBitmap);
                }
            }
        } else if (AppConfig.useLinkWarningDialog) {
            // The link-warning style uses a one-line title truncated in the middle, fixed pixel
            // font sizes and configured header and page backgrounds.
            titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            titleView.setLines(1);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
            moreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_20));
            emptyTipView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));
            headerView.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
            rootView.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);

        } else {
            playlistLabel.setTextColor(GlobalUIConfig.contentTextColor);
        }
    }

    /**
     * Builds one row per stored folder, with a fixed icon and the folder's album count as its
     * state. It also updates the empty-layout visibility as a side effect.
     */
    private MenuMusicAdapter buildMenuAdapter() {
        if (playlistMode) {
            // Gives the playlistMode dialog callbacks a fresh list to append to. Outside
            // playlistMode the previous folderItems is kept.
            folderItems = new ArrayList<MusicFolderItem>();
        }
        List<MenuMusicItem> list = new ArrayList<MenuMusicItem>();
        List<String> folderNames = musicFolderAction.getFolderNames();
        MenuMusicItem defaultItem = null;
        for (int i = 0; i < folderNames.size(); i++) {
            defaultItem = new MenuMusicItem(folderNames.get(i), R.drawable.icon_mymusic_define_song);
            defaultItem.setState(albumInfoAction.countAlbumsInFolder(folderNames.get(i)));
            list.add(defaultItem);
        }
        // No folders (size 0) shows the empty layout; one or more hides it.
        setEmptyLayoutVisible(list.size() <= 0);
        return new MenuMusicAdapter(getActivity(), list);
    }

    /**
     * Rebuilds folderItems from storage with album counts and hands that same list to the edit
     * adapter. Rows deleted or renamed through the listener therefore change the adapter's data in
     * place.
     */
    private EditMenuMusicAdapter buildEditAdapter() {
        folderItems = new ArrayList<MusicFolderItem>();
        for (String name : musicFolderAction.getFolderNames()) {
            folderItems.add(new MusicFolderItem(name, albumInfoAction.countAlbumsInFolder(name)));
        }
        // The adapter receives listView as well as the shared folderItems list.
        final EditMenuMusicAdapter adapter = new EditMenuMusicAdapter(getActivity(), folderItems, listView);
        adapter.setListener(new EditMenuMusicAdapter.IEditMenuAdapterListener() {

            // Removes the row and refreshes the list first, then deletes the folder's album
            // entries before the folder itself. The empty layout reappears when the last row goes.
            @Override
            public void onItemDelete(int pos, List<MusicFolderItem> folders) {
                MusicFolderItem item = folders.get(pos);
                folders.remove(pos);
                adapter.notifyDataSetChanged();

                musicFolderAction.deleteAlbumInfo(item.name);
                musicFolderAction.deleteFolder(item.name);
                setEmptyLayoutVisible(!(folders.size() > 0));
            }

            // Renames in place: storage for folders and albums is updated under the old name, then
            // the row's item is mutated and the adapter is notified.
            @Override
            public void onItemEdit(int pos, final List<MusicFolderItem> folders) {
                final MusicFolderItem item = folders.get(pos);
                final String oldName = folders.get(pos).name;
                if (AppConfig.useLinkWarningDialog) {
                    showListNameDialog(false, adapter, folders, pos);
                } else {
                    aliasEditor.setTitle(SkinResourcesUtils.resolveString("mymusic_Change_list_name"));
                    // An empty old name leaves the editor with a blank hint instead of prefilling
                    // the text.
                    if (oldName.length() > 0) {
                        aliasEditor.setAlias(oldName);
                    } else {
                        aliasEditor.setHint("");
                    }
                    aliasEditor.setCancelText(SkinResourcesUtils.resolveString("mymusic_Cancel"));
                    aliasEditor.setConfirmText(SkinResourcesUtils.resolveString("mymusic_Confirm"));
                    aliasEditor.setListener(new DlgAliasEditor.IAliasEditorListener() {

                        @Override
                        public void onAliasConfirmed(Dialog dlg, String name) {
                            if (StringUtils.isEmpty(name)) {
                                WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_The_name_of_new_list_is_empty_"));
                            } else {
                                // A name already used by any folder, including the current name,
                                // is refused with the duplicate toast.
                                if (name.length() > 0 && !musicFolderAction.hasFolder(name)) {
                                    musicFolderAction.renameFolder(oldName, name);
                                    albumInfoAction.renameFolder(oldName, name);
                                    item.name = name;
                                    adapter.notifyDataSetChanged();
                                    setEmptyLayoutVisible(!(folders.size() > 0));
                                } else {
                                    WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_List_name_already_exists"));
                                }
                            }
                        }
                    });
                    aliasEditor.show();
                }
            }
        });
        return adapter;
    }

    /**
     * Toggles between VISIBLE and GONE, so a hidden empty layout takes no space above the list.
     */
    public void setEmptyLayoutVisible(boolean visible) {
        if (visible) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // A location-music-bars message schedules a rebuild, and a skin message triggers
        // updateThemeWisound. Other payloads only reach the base class.
        super.update(observable, data);
        if (data instanceof MessageMenuObject) {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (((MessageMenuObject) data).getType() == MessageMenuType.TYPE_LOC_MUSIC_BARS) {
                if (handler != null) {
                    // Posting moves the rebuild onto the handler's thread, whatever thread
                    // delivered the notification.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshMenuList();
                        }
                    });

                }
            }
        } else if (data instanceof SkinInstaller.SkinMessageObject) {
            updateThemeWisound();
        }
    }

    /**
     * Always installs the read-only adapter; the editing flag is handled by the callers.
     */
    private void refreshMenuList() {
        listView.setAdapter(buildMenuAdapter());
    }

    /**
     * Replaces the adapter and with it the folderItems list behind it.
     */
    private void switchToEditAdapter() {
        listView.setAdapter(buildEditAdapter());
    }

    /**
     * The album that add mode files into the tapped folder; it must be set before any tap in that
     * mode.
     */
    public void setAlbumInfo(AlbumInfo info) {
        albumInfo = info;
    }

    @Override
    public void updateThemeWisound() {
    }

    // Creates a new list (isNew) or renames the list at position, using the link-warning dialog
    private void showListNameDialog(boolean isNew, final EditMenuMusicAdapter menuAdapter, final List<MusicFolderItem> folderList, int position) {
        // The same dialog instance is reused, so the listeners and texts set below replace those
        // from any previous opening.
        linkWarningDialog.setAliasEditVisible(true);
        linkWarningDialog.setButtonTexts(SkinResourcesUtils.resolveString("mymusic_Confirm"), SkinResourcesUtils.resolveString("mymusic_Cancel"));
        if (isNew) {
            linkWarningDialog.setTitleText(SkinResourcesUtils.resolveString("mymusic_New_List"));
            linkWarningDialog.setInputText("");
            linkWarningDialog.setHint(SkinResourcesUtils.resolveString(""));
            linkWarningDialog.setAliasEditorListener(new DlgAliasEditor.IAliasEditorListener() {

                @Override
                public void onAliasConfirmed(Dialog dlg, String value) {
                    // Create path: as with the alias editor, a new unique name is stored and
                    // appended with count 0. After a duplicate, only the toast is shown.
                    if (value.length() > 0 && !musicFolderAction.hasFolder(value)) {
                        musicFolderAction.insertFolder(value);
                        folderItems.add(new MusicFolderItem(value, 0));
                        if (playlistMode) {
                            ((MenuMusicAdapter) listView.getAdapter()).notifyDataSetChanged();
                        } else {
                            ((EditMenuMusicAdapter) listView.getAdapter()).notifyDataSetChanged();
                        }
                        setEmptyLayoutVisible(!(folderItems.size() > 0));
                    } else {
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("mymusic_List_name_already_exists"));
                    }
                    if (playlistMode) {
                        refreshMenuList();
                    }
                }
            });
        } else {
            linkWarningDialog.setTitleText(SkinResourcesUtils.resolveString("mymusic_Change_list_name"));
            // Rename path: the old name becomes the hint instead of prefilled text, and the item
            // captured here is the one mutated on success.
            final MusicFolderItem item = folderList.get(position);
            final String oldName = folderList.get(position).name;
            if (oldName.length() > 0) {
                linkWarningDialog.setHint(oldName);
            } else {
                linkWarningDialog.setHint(SkinResourcesUtils.resolveString(""));
            }
            linkWarningDialog.setAliasEditorListener(new DlgAliasEditor.IAliasEditorListener() {
                @Override
                public void onAliasConfirmed(Dialog dlg, String name) {
                    // Empty or already-used names are ignored silently here; no toast is shown.
                    if (name.length() > 0 && !musicFolderAction.hasFolder(name)) {
                        musicFolderAction.renameFolder(oldName, name);
                        albumInfoAction.renameFolder(oldName, name);
                        item.name = name;
                        menuAdapter.notifyDataSetChanged();
                        // Visibility here follows the shared folderItems, the same list the edit
                        // adapter holds.
                        setEmptyLayoutVisible(!(folderItems.size() > 0));
                    }
                }
            });
        }
        // The confirm button only dismisses. The cancel button dismisses, hides the keyboard and
        // then submits the entered alias.
        linkWarningDialog.setListener(new DlgLinkWarningNew.ILinkWarningListener() {

            @Override
            public void onConfirm(Dialog dlg) {
                dlg.dismiss();
            }

            @Override
            public void onCancel(Dialog dlg) {
                dlg.dismiss();
                linkWarningDialog.hideKeyboard(getActivity());
                linkWarningDialog.submitAlias(getActivity());
            }

        });
        // Shown only after every text and listener for the current create or rename is set.
        linkWarningDialog.show();
    }
}
