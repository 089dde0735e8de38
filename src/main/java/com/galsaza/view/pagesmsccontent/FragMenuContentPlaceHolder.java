/*
 * Shows the current device's play queue as a list, or a hint text when the selected source has no
 * queue. Each call to setUserVisibleHint, including the one from onResume, picks a path by track
 * source. Spotify gets a header row built on the uihd handler, queue sources start
 * loadCurrentQueue, and all others clear the list after 10 ms. loadCurrentQueue fetches the queue
 * through MusicPushHelper, and its callbacks post list or hint updates back to uihd. Observer
 * updates run on new threads that wait until FragMenuContentCT.panelBusy clears, then reload the
 * queue or refresh the adapter.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.skin.SkinInstaller;
import com.galsaza.adapter.MenuContentPlaceHolderAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.PlayQueueMessage;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.MusicPushHelper;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.List;
import java.util.Observable;

import org.teleal.cling.support.playqueue.callback.browsequeue.current.SourceCurrentQueueItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

/**
 * The view fields and adapter are read and replaced from posted runnables and callbacks, so most
 * uses check them for null first.
 */
public class FragMenuContentPlaceHolder extends FragTabBackBase
        implements IInitView {
    View headerView;
    Button backButton;
    Button moreButton;
    TextView hintView;
    TextView titleView;
    TextView queueHeaderView = null;
    ListView listView;
    MenuContentPlaceHolderAdapter adapter = null;
    /**
     * initView joins these lines, each followed by a newline, into the hint text.
     */
    String[] placeholderLines = new String[]{};

    private Resources resources;
    /**
     * Set when a queue load starts and cleared 2000 ms later by a posted runnable, so repeated
     * visibility calls within that window start only one load.
     */
    private boolean queryPending =false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placeholderLines = new String[]{
                SkinResourcesUtils.resolveString("playview_No_playlist_info_available")
        };
    }

    @Override
    protected int getLayoutId() {
        return R.layout.frag_menu_content_placeholder;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Until a queue arrives, the hint shows and the list stays hidden but keeps its layout
        // space.
        hintView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        this.showContentView(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-runs the source check on every resume, so a source changed while paused is picked up.
        setUserVisibleHint(true);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        /**
         * if spotify is selected
         */
        boolean isIt = refreshSpotifyHeader();
        // For Spotify the posted header row is the whole content, so no queue is loaded.
        if ( isIt )
        {
            return;
        }

        /**
         * if the selected source has a play queue
         */
        boolean isPlayList = isPlayQueueSource();
        if (!isPlayList ) {
            // The 10 ms post runs the reset on the handler's thread and empties any albums left
            // from an earlier queue source.
            uihd.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if ( hintView != null) {
                        hintView.setVisibility(View.VISIBLE);
                    }

                    showEmptyView(true);
                    showContentView(true);

                    if ( adapter != null) {
                        adapter.setAlbums(null);
                        adapter.notifyDataSetChanged();
                    }
                }
            }, 10);
        } else {
            //get current queue
            if ( !queryPending ) {
                queryPending = true;
                loadCurrentQueue();

                // Clears the flag on a fixed timer, whether or not the load has answered by then.
                uihd.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        queryPending = false;
                    }
                }, 2000);
            }
        }
    }

    /**
     * check if spotify is selected source
     */
    private boolean refreshSpotifyHeader()
    {
        // Only the returned flag is computed now, from the device at call time; the header work is
        // posted and re-reads the device when it runs.
        boolean spotifySelected = false;
        DeviceItem device = WAApplication.instance.currentDevice;
        if ( device != null) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    FragMenuContentPlaceHolder.this.showContentView(true);

                    DeviceItem device = WAApplication.instance.currentDevice;
                    // The comparison ignores case, so "Spotify" and "SPOTIFY" both match.
                    if ( device != null && device.deviceInfoExt != null && device.deviceInfoExt.getTrackSource().toUpperCase().equals("SPOTIFY")) {
                        if ( hintView!= null) {
                            hintView.setVisibility(View.GONE);
                        }

                        if ( listView != null) {
                            listView.setVisibility(View.VISIBLE);
                            // Drops any earlier header and adapter so that repeated calls do not
                            // stack header rows.
                            if ( listView.getChildCount() > 0) {
                                listView.removeHeaderView(queueHeaderView);
                                listView.setAdapter(null);
                            }
                        }

                        // Without an attached activity there is no context for the new TextView.
                        if ( getActivity() == null) return;

                        //reload list
                        queueHeaderView = new TextView(getActivity());
                        queueHeaderView.setText( " " +device.deviceInfoExt.getSourceName());
                        queueHeaderView.setPadding(15,15,15,15);
                        queueHeaderView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        if ( AppConfig.useAltListTextColor ) {
                            queueHeaderView.setTextColor(GlobalUIConfig.altTextColor);
                        } else {
                            queueHeaderView.setTextColor(GlobalUIConfig.textColor);
                        }

                        queueHeaderView.setBackgroundResource(R.drawable.select_libg);
                        queueHeaderView.setSingleLine();
                        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, which matches the pixel size from
                        // getDimensionPixelSize.
                        queueHeaderView.setTextSize(0, WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.font_18));
                        Drawable drawable= WAApplication.instance.getResources().getDrawable(R.drawable.icon_current_playqueue_spotify);
                        // setCompoundDrawables uses the drawable's bounds as set, so they must be
                        // given here or the icon has zero size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        queueHeaderView.setCompoundDrawables(drawable, null, null, null);

                        // The header is added before setAdapter, which older Android versions
                        // require. createAdapter then stores a fresh, empty adapter in the field.
                        adapter = null;
                        listView.addHeaderView(queueHeaderView);
                        listView.setAdapter(createAdapter());
                    }
                }
            });

            if ( device.deviceInfoExt.getTrackSource().toUpperCase().equals("SPOTIFY") ) {
                spotifySelected = true;
            }
        }

        return spotifySelected;
    }

    /**
     * check if it is a valid play list source
     */
    private boolean isPlayQueueSource()
    {
        // Queue sources are the two song-list types (exact match), Spotify (any case) and any type
        // IPlayQueueTypeImpl.isQPlay accepts; no device means false.
        boolean isPlayQueue = false;

        DeviceItem device = WAApplication.instance.currentDevice;
        if ( device != null) {
            String type = device.deviceInfoExt.getTrackSource();
            if ( type.equals("SONGLIST-LOCAL") || type.equals("SONGLIST-NETWORK")) {
                isPlayQueue = true;
            }

            if ( device.deviceInfoExt.getTrackSource().toUpperCase().equals("SPOTIFY") ) {
                isPlayQueue = true;
            }

            if ( IPlayQueueTypeImpl.isQPlay(type) ) {
                isPlayQueue = true;
            }
        }

        return isPlayQueue;
    }

    private void loadCurrentQueue()
    {
        DeviceItem device = WAApplication.instance.currentDevice;
        // Spotify is skipped because its header row stands in for the queue.
        if ( device != null && !device.deviceInfoExt.getTrackSource().toUpperCase().equals("SPOTIFY") ) {
            MusicPushHelper.replaceLocalQueue(false, new DlnaServiceProvider.IQueryCurrentQueue() {
                @Override
                public void onSuccess(final SourceCurrentQueueItem item) {
                    //waiting for menu dispatching end
                    while( FragMenuContentCT.panelBusy )
                    {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // A null or empty track list goes to onFailure(null), which shows the hint
                    // instead of an empty list.
                    final List<AlbumInfo> cachedList = item.tracks;
                    if ( cachedList != null && cachedList.size() > 0) {
                        //reload list
                        if ( uihd != null) {
                            uihd.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Removes a Spotify header left from an earlier call, so only
                                    // queue rows remain.
                                    if ( listView.getChildCount() > 0 ) {
                                        listView.removeHeaderView(queueHeaderView);
                                    }

                                    // createAdapter also assigns the field, so the calls below act
                                    // on this new adapter.
                                    listView.setAdapter(createAdapter());
                                    adapter.setAlbums(cachedList);

                                    if ( item.lastPlayIndex != null) {
                                        try {
                                            // lastPlayIndex is a string: "3" marks row 3, text
                                            // that does not parse marks row 0, and null leaves the
                                            // adapter's default.
                                            adapter.setPlayingPosition( Integer.parseInt(item.lastPlayIndex) );
                                        } catch(Exception e) {
                                            adapter.setPlayingPosition(0);
                                        }
                                    }

                                    adapter.notifyDataSetChanged();
                                    FragMenuContentPlaceHolder.this.showContentView(true);

                                    if ( hintView!= null) {
                                        hintView.setVisibility(View.INVISIBLE);
                                    }

                                    if ( listView != null) {
                                        listView.setVisibility(View.VISIBLE);

                                        if ( WAApplication.instance.currentDevice != null) {
                                            // Scrolls so the playing track has two rows above it:
                                            // index 5 selects row 3, and an index below 2
                                            // (including a not-found result) selects row 0.
                                            int limit = adapter.indexOfAlbumName( WAApplication.instance.currentDevice.deviceInfoExt.getAlbumInfo().playUri);
                                            if ( limit >= 2) {
                                                listView.setSelection(limit-2);
                                            } else {
                                                listView.setSelection(0);
                                            }
                                        }

                                    }
                                }
                            });
                        }
                    } else {
                        onFailure(null);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    if ( uihd != null) {
                        uihd.post(new Runnable() {
                            @Override
                            public void run() {
                                // Any failure, including an empty queue, shows the hint and hides
                                // the list.
                                showEmptyView(true);
                                showContentView(true);

                                if ( hintView != null)
                                    hintView.setVisibility(View.VISIBLE);
                                if ( listView != null)
                                    listView.setVisibility(View.INVISIBLE);
                            }
                        });
                    }
                }
            });
        }

    }

    @Override
    public void initView() {
        // Looks up every view in cview, so cview must already be inflated.
        resources  = WAApplication.instance.getResources();

        headerView = cview.findViewById(R.id.vheader);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton= (Button) cview.findViewById(R.id.vmore);
        hintView = (TextView) cview.findViewById(R.id.vhint);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        listView = (ListView) cview.findViewById(R.id.vlist);

        moreButton.setVisibility(View.INVISIBLE);
        initPageView(cview);

        /**
         * hint text
         */
        String hintText = "";
        for ( int i=0; i<placeholderLines.length; i++)
            hintText += placeholderLines[i]+"\n";
        hintView.setText( hintText);
        // Hidden here; onActivityCreated and the queue callbacks set its later visibility.
        hintView.setVisibility(View.GONE);

        titleView.setText( SkinResourcesUtils.resolveString("playview_Current").toUpperCase());
    }

    @Override
    public void bindSlots() {
        bindSlotsForBackView(backButton);
    }

    @Override
    public void initUtils() {
        applyTheme();
    }

    /**
     * With a custom background the header, page and hint get fixed colors; otherwise only the hint
     * color changes.
     */
    public void applyTheme()
    {
        if (AppConfig.useCustomBackground) {
            View view = cview.findViewById(R.id.vheader);
            view.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
            hintView.setTextColor(resources.getColor(R.color.gray));
            cview.setBackgroundColor(GlobalUIConfig.pageBackgroundColor);
        } else {
            hintView.setTextColor(GlobalUIConfig.hintTextColor);
        }
    }

    /**
     * Replaces the adapter field on every call; a row click plays that row's position in the
     * queue.
     */
    private MenuContentPlaceHolderAdapter createAdapter()
    {
        adapter = new MenuContentPlaceHolderAdapter(getActivity());
        adapter.setOnItemClickListener(new MenuContentPlaceHolderAdapter.OnAdapterItemClickListener() {
            @Override
            public void onItemClick(int position, List<AlbumInfo> list) {
                playItem( position);
            }
        });

        return adapter;
    }

    /**
     * position indexes the adapter's current album list. The host activity must be a
     * MusicContentPagersActivity, or the cast fails with ClassCastException.
     */
    private void playItem( int position)
    {
        // play queue item
        List<AlbumInfo> list = adapter.getAlbums();
        AlbumInfo info = list.get(position);

        // The item's source type goes with the index, so the device plays that entry of its
        // current queue.
        MusicPushHelper.playQueueIndex(info.sourceType, position);

        MusicContentPagersActivity pa = (MusicContentPagersActivity) getActivity();
        pa.showMenuPageAnimated(true);
    }

    /**
     * Each notification gets its own thread, so waiting on panelBusy never blocks the caller; view
     * work is posted back to uihd from there.
     */
    @Override
    public void update(Observable observable, final Object data) {
        super.update(observable, data);
        new Thread() {
            @Override
            public void run() {
                //waiting for menu dispatching end
                while( FragMenuContentCT.panelBusy )
                {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (data instanceof MessageMenuObject) {
                    MessageMenuObject msg = (MessageMenuObject) data;
                    MessageMenuType menuType = msg.getType();
                    if ( menuType == MessageMenuType.TYPE_PLAYQUEUE_CHANGED) {
                        // A play-queue-changed menu message must carry a PlayQueueMessage payload,
                        // or the cast throws.
                        onQueueMessage((PlayQueueMessage)msg.getPayload());
                    } else if ( menuType == MessageMenuType.TYPE_FRAGMENT_HIDE) {
                        notifyAdapterChanged();
                    }
                } else if (data instanceof PlayQueueMessage) {
                    onQueueMessage((PlayQueueMessage)data);
                } else if (data instanceof SkinInstaller.SkinMessageObject) {
                    updateThemeWisound();
                }
            };
        }.start();
    }

    private void onQueueMessage(PlayQueueMessage playQueueMessage)
    {
        DeviceItem device = WAApplication.instance.currentDevice;
        // Messages for any device other than the current one, matched by uuid, are ignored.
        if ( device != null && playQueueMessage.getDeviceUuid().equals(device.uuid)) {

            PlayQueueMessage.PlayQueueMessageType type = playQueueMessage.getMessageType();
            // Only current-index and playlist-name changes reload; other queue message types are
            // dropped.
            if ( type == PlayQueueMessage.PlayQueueMessageType.CurrentIndex ||
                    type == PlayQueueMessage.PlayQueueMessageType.CurretPlayListName ) {
                loadCurrentQueue();
            }
        }
    }

    /**
     * Posted because update calls this from a background thread.
     */
    private void notifyAdapterChanged() {
        if (uihd != null) {
            uihd.post(new Runnable() {
                @Override
                public void run() {
                    if ( adapter != null )
                        adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void updateThemeWisound() {}
}
