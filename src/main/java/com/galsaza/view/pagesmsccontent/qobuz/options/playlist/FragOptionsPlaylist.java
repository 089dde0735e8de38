/*
 * Shows the user's Qobuz playlists in a pull-to-refresh grid and lets them be removed.
 * QobuzRequestAction loads the list, and requestCallBack stores it in the shared items field. Most
 * later changes to that list, and to the edit and finish buttons, go through the handler as a
 * Bundle carrying a Key string, so they run on the handler's thread. The edit button switches the
 * grid to one column with per-item controls. Confirming a removal either deletes the playlist or
 * unsubscribes from it, after which the handler drops that index from items. Observer updates
 * either reload the list or drop the playlist last opened from the grid.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.playlist;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRGridView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.qobuz.QobuzRequestAction;
import com.galsaza.action.qobuz.QobuzSharedPreference;
import com.galsaza.adapter.qobuz.QobuzOptionPlaylistsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.model.qobuz.observable.MessageItem;
import com.galsaza.model.qobuz.observable.MessageType;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.playlist.FragPlaylistDetail;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.List;
import java.util.Observable;

/**
 * Qobuz playlist edit page
 */
public class FragOptionsPlaylist extends FragQobuzBase {
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private TextView finishView = null;
    private RelativeLayout containerLayout = null;
    private RelativeLayout infoLayout = null;
    private TextView emptyHintView = null;
    private Resources resources;
    
    /**
     * The current playlist list, replaced as a whole by requestCallBack with the list the request
     * returns. The handler cases and update() edit it in place by index, so its positions must
     * match the ones the adapter reports in its callbacks.
     */
    private List<QobuzBaseItem> items = null;
    private QobuzOptionPlaylistsAdapter adapter = null;
    /**
     * Position of the playlist last opened from the grid. update() removes this position when a
     * Type_Delete_Playlist message arrives.
     */
    int currentIndex = 0;

    /**
     * Built with the no-argument constructor, so it runs messages on the Looper of the thread that
     * constructs the fragment. Each message must carry a non-null Key string, since key.equals is
     * called on it directly.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            String key = bundle.getString("Key");
            // Edit: while editMode is on, Finish is shown and the edit button hidden, and the
            // reverse when it is off. Both click handlers flip editMode before sending this
            // message, so the buttons follow the new state.
            if (key.equals("Edit")) {
                if (editMode) {
                    finishView.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.INVISIBLE);
                } else {
                    finishView.setVisibility(View.INVISIBLE);
                    moreButton.setVisibility(View.VISIBLE);
                }
            } else if (key.equals("Del_Status")) {
                int refreshItemIndex = bundle.getInt("Curr_Index");
                for (int i = 0; i < items.size(); i++) {
                    QobuzBaseItem item = items.get(i);
                    if (item instanceof QobuzPlaylistItem) {
                        QobuzPlaylistItem playlistItem = (QobuzPlaylistItem) item;
                        if (i == refreshItemIndex) {
                            playlistItem.isPublic = true;
                        } else {
                            playlistItem.isPublic = false;
                        }
                        items.set(i, playlistItem);
                    }
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            } else if (key.equals("Remove_Item")) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                int refreshItemIndex = bundle.getInt("Curr_Index");
                items.remove(refreshItemIndex);
                if (items != null && items.size() > 0) {
                    showEmptyHint(false);
                    for (int i = 0; i < items.size(); i++) {
                        QobuzBaseItem item = items.get(i);
                        if (item instanceof QobuzPlaylistItem) {
                            QobuzPlaylistItem playlistItem = (QobuzPlaylistItem) item;
                            playlistItem.isPublic = false;
                            items.set(i, playlistItem);
                        }
                    }
                    adapter.setItems(items);
                    adapter.notifyDataSetChanged();
                } else {
                    showEmptyHint(true);
                }
            } else if (key.equals("Refresh")) {
                // Refresh: Curr_Index is carried but not read here; every playlist item's isPublic
                // flag is cleared and the grid is redrawn.
                for (int i = 0; i < items.size(); i++) {
                    QobuzBaseItem item = items.get(i);
                    if (item instanceof QobuzPlaylistItem) {
                        QobuzPlaylistItem playlistItem = (QobuzPlaylistItem) item;
                        playlistItem.isPublic = false;
                        items.set(i, playlistItem);
                    }
                }
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * True while the grid is in its one-column edit layout. The edit and finish buttons flip it,
     * and the Edit handler case reads it.
     */
    private boolean editMode = false;
    /**
     * Holds the delete confirmation dialog currently built, if any; showDeleteDialog dismisses a
     * showing one before creating the next.
     */
    MessageDialog dialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cview is kept across calls, so views, listeners and the list are set up only on the
        // first inflation. A returning back-stack entry reuses them with their state.
        if (cview == null) {
            cview = inflater.inflate(R.layout.frag_qobuz_option_playlist, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the grid settings from initView each time the page resumes: loading only from
        // the end, white loading text and no scrolling cache.
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xFFFFFFFF));
        gridView.getRefreshableView().setScrollingCacheEnabled(false);

    }

    @Override
    public void initView() {
        resources = WAApplication.instance.getResources();
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        finishView = (TextView) cview.findViewById(R.id.vfinish);
        containerLayout = (RelativeLayout) cview.findViewById(R.id.container);
        infoLayout = (RelativeLayout) cview.findViewById(R.id.vinfolayout);
        emptyHintView = (TextView) cview.findViewById(R.id.vemptyHint);

        gridView = ((PTRGridView) cview.findViewById(R.id.vgrid));
        gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xFFFFFFFF));
        gridView.getRefreshableView().setScrollingCacheEnabled(false);

        finishView.setText(SkinResourcesUtils.resolveString("qobuz_Finish"));
        initPageView(cview);

        moreButton.setVisibility(View.VISIBLE);
        moreButton.setBackgroundResource(R.drawable.selector_icon_edit);

        titleView.setText(SkinResourcesUtils.resolveString("qobuz_Playlists").toUpperCase());
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        adapter = new QobuzOptionPlaylistsAdapter(getActivity(), this);
        gridView.setAdapter(adapter);

        // On the first inflation items is still null, so this starts the initial playlist load.
        if (items == null || items.size() <= 0) {
            showLogoutDialog();
        }

    }

    @Override
    public void bindSlots() {
        super.bindSlots();
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The edit button is invisible while editMode is on, so a click here turns edit
                // mode on. The one-column layout is applied only in that direction, and the Edit
                // message then swaps the buttons.
                editMode = !editMode;
                if (editMode) {
                    adapter.setEditMode(true);
                    gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    gridView.getRefreshableView().setNumColumns(1);
                    gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xFFFFFFFF));
                    gridView.getRefreshableView().setScrollingCacheEnabled(false);
                }
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("Key", "Edit");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });

        finishView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving edit mode restores two columns and clears every isPublic flag. It also
                // issues a fresh playlist request with no callback, so that request's result does
                // not replace items here. The adapter is refreshed from the local list straight
                // away.
                editMode = !editMode;
                if (!editMode) {
                    adapter.setEditMode(false);
                    gridView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    gridView.getRefreshableView().setNumColumns(2);
                    gridView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(0xFFFFFFFF));
                    gridView.getRefreshableView().setScrollingCacheEnabled(false);
                }
                for (int i = 0; i < items.size(); i++) {
                    QobuzBaseItem item = items.get(i);
                    if (item instanceof QobuzPlaylistItem) {
                        QobuzPlaylistItem playlistItem = (QobuzPlaylistItem) item;
                        playlistItem.isPublic = false;
                        items.set(i, playlistItem);
                    }
                }
                updateRefreshMode();
                adapter.setItems(items);
                adapter.notifyDataSetChanged();

                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("Key", "Edit");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });

        // Delete controls report the tapped index; the Del_Status case flags only that item.
        adapter.setOnDelItemClickedListener(new QobuzOptionPlaylistsAdapter.IOnDelItemClickedListener() {

            @Override
            public void onItemDelete(int i) {
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("Key", "Del_Status");
                bundle.putInt("Curr_Index", i);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });

        // A remove tap opens the confirmation dialog rather than sending the request directly.
        adapter.setOnRemoveItemClickedListener(new QobuzOptionPlaylistsAdapter.IOnRemoveItemClickedListener() {

            @Override
            public void onItemRemove(int i) {
                showDeleteDialog(i);
            }
        });

        adapter.setOnItemClickedListener(new QobuzOptionPlaylistsAdapter.IOnItemClickedListener() {

            @Override
            public void onItemClick(int i) {
                // Adapter item taps clear every item's isPublic flag through the Refresh case.
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("Key", "Refresh");
                bundle.putInt("Curr_Index", i);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        });

        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
            }

            // Pulling from the end reloads the whole cached list rather than adding a page. The
            // pull-down callback is left empty because the mode only allows pulling from the end.
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                showLogoutDialog();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Recorded so that a later Type_Delete_Playlist notification in update() removes
                // this position.
                currentIndex = position;
                FragPlaylistDetail fragment = new FragPlaylistDetail();
                fragment.setPlaylist((QobuzPlaylistItem) items.get(position), false);
                FragQobuzBase.replaceFragment(getActivity(), R.id.vfrag, fragment, true);
            }
        });
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    private void updateRefreshMode() {
        // Passes a null callback, so nothing in this fragment reacts to this request's result.
        QobuzRequestAction.getUserPlaylists(false, null);
    }

    private void showDeleteDialog(int i) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        // The playlist and index are captured now and handed to the click listener. The dialog's
        // choice therefore acts on the tapped item even if currentIndex changes meanwhile.
        final QobuzPlaylistItem playlist = (QobuzPlaylistItem) items.get(i);
        final int index = i;
        int colorBlue;
        // AppConfig.useAltDialogButtonColor selects the palette, and the same color is used for
        // both dialog buttons.
        if (AppConfig.useAltDialogButtonColor) {
            colorBlue = GlobalUIConfig.altDialogButtonColor;
        } else {
            colorBlue = GlobalUIConfig.dialogButtonColor;
        }

        dialog = new MessageDialog(getActivity(), R.style.CustomDialog);

        dialog.show();
        dialog.setTitleText(SkinResourcesUtils.resolveString("qobuz_Please_note"));
        dialog.setMessageText(SkinResourcesUtils.resolveString("qobuz_Are_you_sure_want_to_delete_this_playlist_"));
        dialog.setCancelButtonTextAndColor(SkinResourcesUtils.resolveString("qobuz_Cancel"), colorBlue);
        dialog.setOptionButtonTextAndColor(SkinResourcesUtils.resolveString("qobuz_Delete"), colorBlue);
        dialog.setTwoButtonMode(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTwoButtonListener(new MessageDialogOnclick(playlist, index));
    }

    /**
     * Click listener for the delete confirmation; it holds the playlist and index chosen when the
     * dialog was built.
     */
    private class MessageDialogOnclick implements MessageDialog.MessageDlgClickListener {

        private final QobuzPlaylistItem playlist;
        private final int index;

        MessageDialogOnclick(QobuzPlaylistItem playlist, int index) {
            this.playlist = playlist;
            this.index = index;
        }

        @Override
        public void onOption() {
            dialog.dismiss();
            // Nothing is requested when the list is empty or no user info is stored; the dialog is
            // still dismissed.
            if (FragOptionsPlaylist.this.items.size() > 0) {

                if (QobuzSharedPreference.getInstance().getUserInfo() != null) {
                    String userName = QobuzSharedPreference.getInstance().getUserInfo().username;
                    // The user's own playlists are deleted, followed ones are unsubscribed
                    if (userName.equals(playlist.ownerName)) {
                        deletePlaylist(index);
                    } else {
                        unsubscribePlaylist(index);
                    }
                }
            }
        }

        @Override
        public void onCancel() {
            dialog.dismiss();
        }

    }

    /**
     * Unsubscribes without showing a loading indicator and does nothing on error. On success, the
     * Remove_Item case drops the captured index and hides any loading indicator.
     */
    private void unsubscribePlaylist(int i) {
        QobuzBaseItem item = FragOptionsPlaylist.this.items.get(i);
        if (item instanceof QobuzPlaylistItem) {
            QobuzPlaylistItem playlistItem = (QobuzPlaylistItem) item;
            final int index = i;
            QobuzRequestAction.unsubscribePlaylist(playlistItem.id, new QobuzRequestAction.IRequestCallBack() {

                @Override
                public void onSuccess(List<QobuzBaseItem> items) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("Key", "Remove_Item");
                    bundle.putInt("Curr_Index", index);
                    msg.setData(bundle);
                    FragOptionsPlaylist.this.handler.sendMessage(msg);
                }

                @Override
                public void onError(Throwable error, int errorCode) {

                }
            });
        }
    }

    /**
     * Shows a blocking wait indicator during the request. On success the Remove_Item case removes
     * the index and hides the indicator. On error the indicator is hidden here and the list is
     * left unchanged.
     */
    private void deletePlaylist(int i) {
        QobuzBaseItem item = FragOptionsPlaylist.this.items.get(i);
        if (item instanceof QobuzPlaylistItem) {
            QobuzPlaylistItem playlistItem = (QobuzPlaylistItem) item;
            final int index = i;
            WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Please_wait"));
            QobuzRequestAction.deletePlaylist(playlistItem.id, new QobuzRequestAction.IRequestCallBack() {

                @Override
                public void onSuccess(List<QobuzBaseItem> items) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("Key", "Remove_Item");
                    bundle.putInt("Curr_Index", index);
                    msg.setData(bundle);
                    FragOptionsPlaylist.this.handler.sendMessage(msg);
                }

                @Override
                public void onError(Throwable error, int errorCode) {
                    WAApplication.instance.showLoading(getActivity(), false, null);
                }
            });
        }
    }

    /**
     * Shared callback for playlist loads: on success the returned list replaces items; on error
     * the current list is kept and shown.
     */
    private QobuzRequestAction.IRequestCallBack requestCallBack = new QobuzRequestAction.IRequestCallBack() {

        @Override
        public void onSuccess(final List<QobuzBaseItem> items) {
            // The loading indicator is hidden on the callback's thread, before the posted view
            // update runs.
            WAApplication.instance.showLoading(getActivity(), false, null);
            if (handler != null) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // The returned list becomes the fragment's list, so later index-based
                        // removals act on it.
                        FragOptionsPlaylist.this.items = items;
                        if (items != null && items.size() > 0) {
                            showEmptyHint(false);
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        } else {
                            showEmptyHint(true);
                        }
                        gridView.onRefreshComplete();
                    }
                });
            }
        }

        @Override
        public void onError(Throwable error, int errorCode) {
            // Keeps the previous list; if none has been loaded yet, the empty hint is shown
            // instead of the grid.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (items == null || items.size() == 0) {
                        showEmptyHint(true);
                    } else {
                        showEmptyHint(false);
                        adapter.setItems(items);
                        adapter.notifyDataSetChanged();
                    }
                    // This ends the pull animation started by a pull from the end.
                    gridView.onRefreshComplete();
                }
            });
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    };

    /**
     * Hides the empty hint, shows a loading indicator, then requests the cached user playlists.
     * requestCallBack later hides the indicator and fills the grid.
     */
    private void showLogoutDialog() {
        showEmptyHint(false);
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("qobuz_Loading____"));

        QobuzRequestAction.getCachedUserPlaylists(false, requestCallBack);
    }

    /**
     * true hides the grid container and shows the info layout with the No Results text; false does
     * the reverse.
     */
    private void showEmptyHint(boolean isShow) {
        if (isShow) {
            containerLayout.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);
            String result = SkinResourcesUtils.resolveString("qobuz_No_Results");
            emptyHintView.setText(result);
        } else {
            containerLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        if (data instanceof MessageItem) {
            MessageItem msgItem = (MessageItem) data;
            if (msgItem.getType() == MessageType.Type_Edit_Playlist_Name) {
                showLogoutDialog();
            } else if (msgItem.getType() == MessageType.Type_Delete_Playlist) {
                if (handler != null && adapter != null) {
                    if (items != null && items.size() > 0) {
                        // The removal happens on the notifying thread, while the adapter refresh
                        // is posted to the handler. The size check only guards against an empty
                        // list, so currentIndex must still be in range.
                        items.remove(currentIndex);
                    }
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            adapter.setItems(items);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }
}
