/*
 * Adds a release's tracks either to one of the user's existing playlists or to a new playlist.
 * Callers must set the release and tracks before the view is created, because initView joins the
 * track ids and starts loading the cached user playlists. When the playlists arrive, they fill the
 * list. Tapping one adds the tracks to it. The more button opens a name dialog, which leads to a
 * sheet with three privacy options. Picking one creates a playlist, from the whole album when
 * there is more than one track and from the track ids otherwise. Every request callback posts its
 * result to the handler, and the activity closes on success and on failure.
 */
package com.galsaza.view.pagesmsccontent.qobuz.playlist;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.adapter.qobuz.QobuzAddPlaylistAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.newrelease.NewReleaseDetailTracks;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.dlg.DlgActionSheet;
import com.galsaza.view.dlg.DlgInput;
import com.galsaza.view.dlg.DlgLinkWarningNew;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class FragAddPlaylist extends FragQobuzBase implements IInitView{
    private Button backButton = null;

    private TextView titleView = null;
    private Button moreButton = null;
    private ListView playlistListView = null;
    private TextView emptyView = null;
    private QobuzAddPlaylistAdapter adapter = null;
    /**
     * Created on the fragment's thread, so network callbacks that post here run their UI work on
     * that thread.
     */
    private Handler handler = new Handler();
    /**
     * A comma-joined list of track ids, built by buildTrackIds. It is used both for adding to an
     * existing playlist and for creating a playlist from tracks.
     */
    StringBuffer trackIds = new StringBuffer();
    private Resources resources = null;
    private QobuzNewReleasesItem release = new QobuzNewReleasesItem();
    private List<QobuzBaseItem> tracks = new ArrayList<>();

    /**
     * Replaced by the loaded list in onPlaylistsLoaded. A tapped row's position is used as an
     * index into this list, so it has to match what the adapter shows.
     */
    private List<QobuzBaseItem> playlists = new ArrayList<>();

    /**
     * Must be called before onCreateView. The album title, artist name and album id are read from
     * it when building messages, the default name and creation requests.
     */
    public void setRelease(QobuzNewReleasesItem release) {
        this.release = release;
    }

    /**
     * Must be called before onCreateView, because buildTrackIds reads this list during initView. A
     * later call leaves trackIds unchanged.
     */
    public void setTracks(List<QobuzBaseItem> tracks) {
        this.tracks = tracks;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only when the view is first inflated, so the playlists are loaded once per
        // fragment instance.
        if(cview == null) {
            cview = inflater.inflate(R.layout.frag_qobuz_addplaylist, null);

            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        backButton = (Button)cview.findViewById(R.id.vback);
        titleView = (TextView)cview.findViewById(R.id.vtitle);
        playlistListView = (ListView)cview.findViewById(R.id.vlist);
        emptyView = (TextView)cview.findViewById(R.id.vempty);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);

        initPageView(cview);

        moreButton.setBackgroundResource(R.drawable.select_icon_mymusic_edit_add);
        emptyView.setText(SkinResourcesUtils.resolveString("qobuz_No_Results"));
        titleView.setText(SkinResourcesUtils.resolveString("tidal_Add_to_Playlist").trim().toUpperCase());
        adapter = new QobuzAddPlaylistAdapter(getActivity(), this);

        // Runs before the playlists are loaded, so trackIds is ready before any row can be tapped.
        buildTrackIds();

        loadPlaylists();
    }

    @Override
    public void bindSlots() {
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two dialogs lead to the same privacy sheet. AppConfig.useNewStyle picks which
                // one is shown.
                if(AppConfig.useNewStyle)
                    showLogoutDialog();
                else
                    updateRefreshMode();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        adapter.setOnItemClickedListener(new QobuzAddPlaylistAdapter.IOnItemClickedListener() {
            @Override
            public void onItemClicked(int position) {
                // With no tracks there is nothing to add, so the tap is ignored.
                if(tracks == null || tracks.size() <= 0) return;

                // The position indexes the loaded playlists list, and each entry is cast to
                // QobuzPlaylistItem to read its id and name.
                String playlistId = ((QobuzPlaylistItem) playlists.get(position)).id;
                final String message;
                // With several tracks the message names the album, and with one track it names
                // that track. For example, an album "X" added to playlist "Y" gives "X" + added-to
                // text + "Y".
                if(tracks.size() > 1){
                    message = release.albumTitle + " " + SkinResourcesUtils.resolveString("qobuz_added_to") + " " + ((QobuzPlaylistItem) playlists.get(position)).name;
                }else{
                    message = ((NewReleaseDetailTracks) tracks.get(0)).title + " " + SkinResourcesUtils.resolveString("qobuz_added_to") + " " + ((QobuzPlaylistItem) playlists.get(position)).name;
                }

                addTracksToPlaylist(playlistId, message);
            }
        });
    }

    /**
     * Builds and shows the older-style input dialog for naming a new playlist. A non-empty name
     * moves on to the privacy sheet. The dialog is dismissed in every case.
     */
    private void updateRefreshMode() {
        inputDialog = new DlgInput(getActivity(), R.style.CustomDialog);
        inputDialog.setTitle(SkinResourcesUtils.resolveString("qobuz_New_playlist"));
        inputDialog.setMessageText(SkinResourcesUtils.resolveString("qobuz_Enter_a_name_for_this_playlist"));
        // The suggested name is "artist - album" taken from the release.
        inputDialog.setInputText(release.artistName + " - " + release.albumTitle);
        inputDialog.setCancelText(SkinResourcesUtils.resolveString("qobuz_Cancel"), GlobalUIConfig.dialogButtonTextColor);
        inputDialog.setConfirmText(SkinResourcesUtils.resolveString("qobuz_Create"), GlobalUIConfig.dialogButtonTextColor);
        inputDialog.setConfirmEnabled(true);
        inputDialog.setListener(new DlgInput.DlgInputListener() {
            @Override
            public void onCancel() {
                inputDialog.dismiss();
            }

            @Override
            public void onConfirm(String inputStr) {
                inputDialog.dismiss();
                if (!StringUtils.isEmpty(inputStr)) {
                    showPrivacySheet(inputStr);
                }
            }
        });
        inputDialog.setEditListener(new DlgInput.DlgInputEditListener() {
            @Override
            public void onTextChanged2(CharSequence text, Button button) {
            }
        });
        inputDialog.show();
    }

    /**
     * Kept as a field so the listener callbacks can dismiss the dialog they belong to.
     */
    DlgInput inputDialog = null;

    private DlgLinkWarningNew linkDialog;

    /**
     * Builds and shows the new-style name dialog. Here the listener's onCancel callback reads the
     * name and moves on, while onConfirm only dismisses.
     */
    private void showLogoutDialog() {
        linkDialog = new DlgLinkWarningNew(getActivity());
        linkDialog.setTitle(SkinResourcesUtils.resolveString("qobuz_New_playlist"));
        linkDialog.setAliasText(SkinResourcesUtils.resolveString("qobuz_Enter_a_name_for_this_playlist"));
        linkDialog.setAliasEditVisible(true);
        linkDialog.setButtonTexts(SkinResourcesUtils.resolveString("qobuz_Create"), SkinResourcesUtils.resolveString("qobuz_Cancel"));
        linkDialog.setInputText(release.artistName + " - " + release.albumTitle);
        linkDialog.setListener(new DlgLinkWarningNew.ILinkWarningListener() {
            @Override
            public void onConfirm(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onCancel(Dialog dialog) {
                Editable editable = linkDialog.getInputText();
                if (editable != null) {
                    String name = editable.toString();
                    // An empty name leaves the dialog open, since dismiss is called only after a
                    // non-empty name is passed on.
                    if (!StringUtils.isEmpty(name)) {
                        showPrivacySheet(name);
                        dialog.dismiss();
                    }
                }
            }
        });
        linkDialog.show();
    }

    @Override
    public void initUtils() {
        setupUtils();
    }

    private void setupUtils() {

    }

    /**
     * Shows a sheet with three choices. Each one maps to the isPublic and isCollaborative flags
     * sent with the create request. Private sends 0,0, Public sends 1,0 and Collaborative sends
     * 0,1. Cancelling the sheet closes the activity.
     */
    private void showPrivacySheet(final String playlistName){
        // The cancel label takes the theme color in the new style and a fixed resource color
        // otherwise. The item labels always use the fixed color.
        int labelColor = AppConfig.useNewStyle ? GlobalUIConfig.themeColor : resources.getColor(R.color.color_44a1dc);
        DlgActionSheet sheet = new DlgActionSheet(getActivity()).build().setCancelable(true).setCancelTextColor(labelColor).setCanceledOnTouchOutside(true);
        sheet.setTitle("");
        sheet.setCancelText(SkinResourcesUtils.resolveString("qobuz_Cancel"));
        sheet.addItem(SkinResourcesUtils.resolveString("qobuz_Private"), resources.getColor(R.color.color_44a1dc), new DlgActionSheet.OnSheetItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(tracks == null || tracks.size() <= 0) return;

                // private, notCollaborative
                if(tracks.size() > 1){
                    String message = release.albumTitle + " " + SkinResourcesUtils.resolveString("qobuz_added_to") + " " + playlistName;
                    createPlaylistFromRelease(release.albumId, playlistName, 0, 0, message);
                }else{
                    String message = ((NewReleaseDetailTracks) tracks.get(0)).title + " " + SkinResourcesUtils.resolveString("qobuz_added_to") + " " + playlistName;
                    createPlaylistFromTracks(trackIds.toString(), playlistName, 0, 0, message);
                }
            }
        });

        sheet.addItem(SkinResourcesUtils.resolveString("qobuz_Public"), resources.getColor(R.color.color_44a1dc), new DlgActionSheet.OnSheetItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(tracks == null || tracks.size() <= 0) return;

                // public, notCollaborative
                if(tracks.size() > 1){
                    String message = release.albumTitle + " " + SkinResourcesUtils.resolveString("qobuz_added_to") + " " + playlistName;
                    createPlaylistFromRelease(release.albumId, playlistName, 1, 0, message);
                }else{
                    String message = ((NewReleaseDetailTracks) tracks.get(0)).title + " " + SkinResourcesUtils.resolveString("qobuz_added_to") + " " + playlistName;
                    createPlaylistFromTracks(trackIds.toString(), playlistName, 1, 0, message);
                }
            }
        });

        sheet.addItem(SkinResourcesUtils.resolveString("qobuz_Collaborative"), resources.getColor(R.color.color_44a1dc), new DlgActionSheet.OnSheetItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if(tracks == null || tracks.size() <= 0) return;

                // private, Collaborative
                if(tracks.size() > 1){
                    String message = release.albumTitle + " " + SkinResourcesUtils.resolveString("qobuz_added_to") + " " + playlistName;
                    createPlaylistFromRelease(release.albumId, playlistName, 0, 1, message);
                }else{
                    String message = ((NewReleaseDetailTracks) tracks.get(0)).title + " " + SkinResourcesUtils.resolveString("qobuz_added_to") + " " + playlistName;
                    createPlaylistFromTracks(trackIds.toString(), playlistName, 0, 1, message);
                }
            }
        });

        // Cancelling here closes the whole activity rather than going back to the name dialog.
        sheet.setOnCancelClickedListener(new DlgActionSheet.IOnCancelClickedListener() {
            @Override
            public void onCancel() {
                getActivity().finish();
            }
        });

        sheet.show();
    }

    /**
     * Sends a create request that fills the playlist from a release id, with an empty description.
     * Both outcomes are posted to the handler and close the activity, but only success shows a
     * toast with the given message.
     */
    private void createPlaylistFromRelease(String releaseId, String playlistName,
                                           int isPublic, int isCollaborative, final String message){
        QobuzRequestAction.createPlaylist(playlistName, "",
                isPublic, isCollaborative, releaseId,
                new QobuzRequestAction.IRequestCallBack() {
                    @Override
                    public void onSuccess(List<QobuzBaseItem> items) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment may already be detached when the response comes
                                // back. In that case there is no activity to toast or finish.
                                if(getActivity() == null)
                                    return;

                                WAApplication.instance.showToast(getActivity(), true, message);
                                getActivity().finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable error, int errorCode) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(getActivity() == null)
                                    return;

                                getActivity().finish();
                            }
                        });
                    }
                });
    }

    /**
     * Same flow as createPlaylistFromRelease, except that the new playlist is filled from the
     * comma-joined trackIds.
     */
    private void createPlaylistFromTracks(String trackIds, String playlistName,
                                         int isPublic, int isCollaborative, final String message){
        QobuzRequestAction.createPlaylistWithTracks(playlistName, "",
                isPublic, isCollaborative, trackIds,
                new QobuzRequestAction.IRequestCallBack() {
                    @Override
                    public void onSuccess(List<QobuzBaseItem> items) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(getActivity() == null)
                                    return;

                                WAApplication.instance.showToast(getActivity(), true, message);
                                getActivity().finish();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable error, int errorCode) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(getActivity() == null)
                                    return;

                                getActivity().finish();
                            }
                        });
                    }
                });
    }

    /**
     * Joins the non-empty track ids with commas, for example ids "11" and "22" give "11,22". Each
     * entry must be a NewReleaseDetailTracks, or the cast fails. An empty or null tracks list
     * leaves trackIds as it was.
     */
    private void buildTrackIds() {
        if(tracks == null || tracks.size() <= 0)
            return;

        trackIds = new StringBuffer();
        for(int i = 0; i < tracks.size(); i++){
            NewReleaseDetailTracks track = (NewReleaseDetailTracks)tracks.get(i);
            if(!StringUtils.isEmpty(track.trackId)){
                trackIds.append(track.trackId);
                // A comma goes after every entry except the last one by index, whether or not the
                // next id is empty.
                if(i < tracks.size() - 1){
                    trackIds.append(",");
                }
            }
        }
    }

    /**
     * Adds the joined track ids to an existing playlist by id. The result arrives on a request
     * callback and is handed to the handler for the UI steps.
     */
    private void addTracksToPlaylist(String playlistId, final String message){
        if(tracks == null || tracks.size() <= 0) return;

        QobuzRequestAction.addTracksToPlaylist(playlistId, trackIds.toString(), new
                QobuzRequestAction.IRequestCallBack() {
            @Override
            public void onSuccess(List<QobuzBaseItem> items) {
                if(handler == null)
                    return;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() == null)
                            return;

                        // The activity is finished first and the toast is requested after that,
                        // while the same activity reference is still returned.
                        getActivity().finish();
                        WAApplication.instance.showToast(getActivity(), true, message);
                    }
                });
            }

            @Override
            public void onError(Throwable error, int errorCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(getActivity() == null)
                            return;

                        getActivity().finish();
                    }
                });
            }
        });
    }

    /**
     * Shared callback for the playlist load. On success it hands off to onPlaylistsLoaded, which
     * does its own posting. On error it hides the loading indicator and shows the empty view on
     * the handler's thread.
     */
    QobuzRequestAction.IRequestCallBack requestCallback = new QobuzRequestAction.IRequestCallBack() {
        @Override
        public void onSuccess(List<QobuzBaseItem> items) {
            onPlaylistsLoaded(items);
        }

        @Override
        public void onError(Throwable error, int errorCode) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    emptyView.setVisibility(View.VISIBLE);
                }
            });
        }
    };

    /**
     * Shows a loading indicator, which is hidden by onPlaylistsLoaded or, on a failed load, by the
     * error callback, which also shows the empty view.
     */
    private void loadPlaylists(){
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Please_wait"));
        emptyView.setVisibility(View.GONE);
        QobuzRequestAction.getCachedUserPlaylists(true, requestCallback);
    }

    /**
     * Hides the loading indicator right away if the adapter or handler is missing. Otherwise it
     * posts the UI update to the handler.
     */
    private void onPlaylistsLoaded(final List<QobuzBaseItem> items){
        if(adapter == null) {
            WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }

        if(handler == null){
            WAApplication.instance.showLoading(getActivity(), false, null);
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Stores the new list before the adapter shows it, so click positions index into
                // the same items that are on screen.
                playlists = items;

                WAApplication.instance.showLoading(getActivity(), false, null);
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
                // The adapter is attached only after the first load completes, so until then the
                // list stays empty.
                playlistListView.setAdapter(adapter);
            }
        });
    }

}
