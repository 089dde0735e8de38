/*
 * Shows one post's detail page: the post given to setPost fills the title, image and date, and
 * once the enter animation ends the full post is requested. That response fans out into a tracks
 * request for the first playlist, one detail request per album and one per related post. Three
 * flags let refreshVisibility reveal the sections and drop the loading overlay only after every
 * branch has answered. Body text with [name](target) links becomes clickable spans that open
 * artist, album, track or playlist pages, or an external viewer. The play button toggles the
 * device, queues the playlist, or in alarm mode hands it to the alarm screen.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.action.rhapsody.RhapsodyRequestListener;
import com.galsaza.action.rhapsody.RhapsodySharedPreference;
import com.galsaza.adapter.rhapsody.RhapsodyAlbumAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyPostsAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.model.menuslide.MessageMenuType;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.Content;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.Playlists;
import com.galsaza.model.rhapsody.Posts;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

/**
 * 帖子详细
 */
public class FragRhapsodyPostDetail extends FragRhapsodyBase
{
    // 顶部部分
    View headerView;
    private Button backButton = null; // 返回按钮
    private TextView titleView = null; // 列表名称
    private Button moreButton = null; // 搜索按钮
    
    // 图片部分
    private View imageHeaderView = null; // 图片部分
    /**
     * Option and preset are hidden in applyPullToRefreshMode, so only the play button stays
     * visible on the image.
     */
    private Button optionButton = null; // 设置按钮， 图片部分的右上角
    private Button presetButton = null; // 加入播放列表到预置
    private Button playButton = null; // 播放按钮
    private ImageView headerImage = null; // 头部 图片
    
    // Playlist 或 Album 入口
    private View playlistsLayout = null;
    /**
     * Starts as the literal text set in applyPullToRefreshMode; loadPlaylists or loadAlbums
     * overwrite it when the detailed post has a playlist or album.
     */
    private TextView playlistOrAlbumsText = null;
    
    // 发表日期和带链接的正文
    private TextView postDateView = null;
    private TextView postContentView = null;
    /**
     * Opens the first playlist if the post has one, otherwise the first album.
     */
    private Button playlistsOrAlbumsButton = null;

    // 相关专辑列表
    private View albumsLayout = null;
    private TextView albumsTitleView = null;
    private Button allAlbumsButton = null;
    private ExpendGridView allAlbumsGrid = null;
    
    // 相关帖子列表
    private View relatedPostsLayout = null;
    private Button relatedPostsButton = null;
    private TextView relatedPostsTitleView = null;
    private ExpendListView relatedPostsList = null;
    
    /**
     * Created in showRelatedPostsSection, so updateRelatedPosts must inflate the section before
     * calling setPosts on it.
     */
    private RhapsodyPostsAdapter relatedPostsAdapter = null;
    
    /**
     * One listener serves every button and tells them apart by identity against the view fields.
     * relatedPostsButton is attached only when its section is inflated, not in bindSlots.
     */
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            if (v == backButton)
            {
                FragTabUtils.popBack(getActivity());
            }
            else if (v == moreButton)
            {
                FragRhapsodySearch vfrag = new FragRhapsodySearch();
                FragTabUtils.openFragment(getActivity(), R.id.vfrag, vfrag, true);
            }
            else if (v == playButton)
            {
                onPlayClicked();
            }
            else if (v == playlistsOrAlbumsButton)
            {
                // A playlist takes precedence over an album when the post has both.
                if (null != currentPost.playlists && currentPost.playlists.size() > 0)
                {
                    // 打开PlayList
                    FragRhapsodyPlaylistTracks vfrag = new FragRhapsodyPlaylistTracks();
                    // The playlist's name is replaced with the post's name before it is handed on,
                    // so the next page shows the post title.
                    currentPost.playlists.get(0).name = currentPost.name;
                    vfrag.setPlaylist(currentPost.playlists.get(0)); // 传入列表对象，供请求及显示使用
                    // playlistTracks is still null if PlaylistTracksListener has not yet answered;
                    // the next page then gets no preloaded tracks.
                    vfrag.setTracks(playlistTracks); // 传入列表内容，供播放使用
                    FragTabUtils.openFragment(getActivity(), R.id.vfrag, vfrag, true);
                }
                else if (null != currentPost.albums && currentPost.albums.size() > 0)
                {
                    // 打开Album
                    FragRhapsodyAlbumDetail vfrag = new FragRhapsodyAlbumDetail();
                    vfrag.setAlbum(currentPost.albums.get(0)); // 传入列表对象，供请求及显示使用
                    FragTabUtils.openFragment(getActivity(), R.id.vfrag, vfrag, true);
                }
            }
            else if (v == relatedPostsButton)
            {
                // Before updateRelatedPosts has collected the list, the button does nothing.
                if (null != relatedPosts && relatedPosts.size() != 0)
                {
                    FragRhapsodyRelatedPosts vfrag = new FragRhapsodyRelatedPosts();
                    vfrag.setPosts(relatedPosts); // 传入相关帖子列表作为数据
                    FragTabUtils.openFragment(getActivity(), R.id.vfrag, vfrag, true);
                }
            }
        }
    };
    
    /**
     * Starts as the summary passed to setPost. PostDetailListener swaps it for the detailed post,
     * and the album and related-post listeners read their id lists from whichever object is
     * current.
     */
    private Posts currentPost = null; // 所显示的帖子对象
    /**
     * Created lazily and reused for every detail request of this page.
     */
    PostDetailListener postDetailListener = null; // 用于获取 帖子详细内容
    
    /**
     * Filled only by a non-empty PlaylistTracksListener result; isPlayingPlaylist compares the
     * device's track against these ids.
     */
    private List<Tracks> playlistTracks = null; // 播放列表数据
    PlaylistTracksListener playlistTracksListener; // 用于获取 播放列表数据
    
    /**
     * The collected albums in post order, with failed lookups dropped; the grid's click positions
     * index into this list.
     */
    List<Album> albums = null; // 相关专辑数据列表
    private RhapsodyAlbumAdapter albumAdapter = null;
    
    /**
     * Holds one entry per album id that has answered. A failed request stores null, so containsKey
     * still counts that album as done while collectAlbums later skips it.
     */
    private HashMap<String, Album> albumsById = null; // 专辑ID与专辑对象的映射
    AlbumDetailInPostListener albumDetailListener = null; // 获取相关专辑详细
    /**
     * Maps each stamped link text to its start offset in the text after every earlier link was
     * shortened to its name.
     */
    Map<String, Integer> linkPositions = null;
    
    private List<Posts> relatedPosts = null; // 相关帖子的列表
    /**
     * Same scheme as albumsById: a null value marks a related post whose request failed but has
     * answered.
     */
    private HashMap<String, Posts> relatedPostsById = null; // 帖子ID与帖子对象的映射
    private RelatedPostDetailListener relatedPostListener = null; // 获取相关帖子详细
    
    // 相关标志，所有请求都结束后才显示各部分
    private boolean postLoaded = false;
    /**
     * Decides only whether refreshVisibility shows the playlist entry; the other three flags gate
     * whether refreshVisibility does anything at all.
     */
    private boolean postFailed = false;
    private boolean albumsDone = false;
    private boolean relatedPostsDone = false;
    
    /**
     * 提供帖子信息
     */
    public void setPost(Posts post)
    {
        // Must be called before the view is created, because initView and onFragAnimationEnd read
        // currentPost; with null, the title is empty and no request is sent.
        currentPost = post;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The inflated view is kept in cview, so a later onCreateView reuses it and its loaded
        // content without re-initialising. initView must run first, because bindSlots and
        // initUtils use the views it looks up.
        if (cview == null)
        {
            cview = inflater.inflate(R.layout.frag_rhapsody_post_detail, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }
    
    @Override
    public void initView()
    {
        headerView = cview.findViewById(R.id.vheader);
        headerView.setVisibility(View.VISIBLE);
        
        backButton = (Button) cview.findViewById(R.id.vback);
        
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        // Shows the post name in upper case, or an empty title when no post was set.
        titleView
            .setText(currentPost == null ? "" : currentPost.name.toUpperCase());
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        
        moreButton = (Button) cview.findViewById(R.id.vmore);
        moreButton.setVisibility(View.VISIBLE);
        
        // initPageView and scrollView belong to the base class; the scroller is looked up here so
        // the base class can use it.
        initPageView(cview);
        scrollView = (PTRScrollView) cview.findViewById(R.id.vscroller);
        
        // applyPullToRefreshMode looks up and sets up the image header, playlist entry, date and
        // body views that bindSlots and initUtils use next.
        applyPullToRefreshMode();
    }
    
    /**
     * 初始化图片部分、Playlist/Album 入口、日期和正文
     */
    private void applyPullToRefreshMode()
    {
        imageHeaderView = cview.findViewById(R.id.image_header);
        // The header width is WAApplication.instance.scanCount pixels and its height is the
        // width_150 dimension.
        imageHeaderView.setLayoutParams(new LinearLayout.LayoutParams(
                WAApplication.instance.scanCount, resources.getDimensionPixelOffset(R.dimen.width_150)));
        
        headerImage = (ImageView) cview.findViewById(R.id.vcontent_header_img);
        optionButton = (Button) cview.findViewById(R.id.voption);
        presetButton = (Button) cview.findViewById(R.id.vpreset);
        playButton = (Button) cview.findViewById(R.id.vplay);
        
        optionButton.setVisibility(View.GONE);
        presetButton.setVisibility(View.GONE);
        
        // With the option and preset buttons gone, the play button is pinned to the parent's right
        // edge.
        RelativeLayout.LayoutParams lp;
        lp = (RelativeLayout.LayoutParams) playButton.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        playButton.setLayoutParams(lp);
        
        // headerImage has to be assigned before this call, since showUpgradeDialog loads the post
        // image into it.
        showUpgradeDialog();
        
        // 显示专辑播放列表
        playlistsLayout = cview.findViewById(R.id.layout_view_playlists);
        // INVISIBLE rather than GONE keeps the space reserved, so the page does not jump when
        // refreshVisibility reveals it.
        playlistsLayout.setVisibility(View.INVISIBLE); // 默认不显示，等内容请求结束再显示
        playlistOrAlbumsText = (TextView) cview.findViewById(R.id.txt_playlist_or_albums);
        playlistOrAlbumsText.setText("napster_View");
        playlistsOrAlbumsButton = (Button) cview.findViewById(R.id.btn_playlists_or_albums);
        // The button text is the resolved "napster_View" string followed by ">".
        playlistsOrAlbumsButton.setText(SkinResourcesUtils
            .getResourceString(WAApplication.instance, 0, "napster_View") + ">");

        // 显示帖子发表日期
        postDateView = (TextView) cview.findViewById(R.id.post_date);
        postDateView.setFocusable(true);
        postDateView.setFocusableInTouchMode(true);
        // 显示帖子正文及链接
        postContentView = (TextView) cview.findViewById(R.id.post_content);
        // Only the date is filled now; the body text is set later by showContentLinks from the
        // detailed post.
        if (currentPost != null)
        {
            postDateView.setText(formatDate(currentPost.date));
        }
    }
    
    /**
     * 显示帖子图片
     */
    private void showUpgradeDialog()
    {
        // Without a post or image URL, the header keeps its layout image. After the detail arrives
        // this runs again, so the detailed post's URL is used.
        if (currentPost == null || StringUtils.isEmpty(currentPost.imageUrl))
        {
            return;
        }
        
        loadBitmapInto(headerImage, currentPost.imageUrl);
    }

    /**
     * Treats time as milliseconds since the epoch and formats it with English month names in the
     * default time zone; for example, 0 gives "January 1,1970" when the zone is UTC.
     */
    private String formatDate(long time)
    {
        SimpleDateFormat fmt = new SimpleDateFormat("MMMM d,yyyy",
                Locale.ENGLISH);
        return fmt.format(new Date(time));
    }
    
    @Override
    public void bindSlots()
    {
        // relatedPostsButton is not bound here because its view does not exist until
        // showRelatedPostsSection inflates it.
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        playButton.setOnClickListener(clickListener);
        
        playlistsOrAlbumsButton.setOnClickListener(clickListener);
    }
    
    @Override
    public void initUtils()
    {
        // Text colours come from the global UI config rather than from the layout.
        postDateView.setTextColor(GlobalUIConfig.subTextColor);
        postContentView.setTextColor(GlobalUIConfig.textColor);
    }
    
    /**
     * In alarm mode, the play button passes the first playlist to the alarm screen instead of
     * playing it. The search URL is built from the playlist-tracks template with the playlist id
     * and a fixed second argument. The host activity must be an AlarmMusicSelectActivity, or the
     * cast fails.
     */
    private void sendToAlarm()
    {
        if (currentPost == null || null == currentPost.playlists || currentPost.playlists.size() == 0)
            return;
        
        ListInfoItem lii = new ListInfoItem();
        lii.searchUrl = String.format(RhapsodyConstants.getPlaylistTracksUrl(), currentPost.playlists
            .get(0).id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
        
        AlarmContextItem contextItem = new AlarmContextItem(getServiceName(), lii);
        contextItem.setKey(currentPost.name);
        AlarmMusicSelectActivity alarmActivity = (AlarmMusicSelectActivity) getActivity();
        alarmActivity.applyAlarmContext(contextItem);
    }
    
    private void onPlayClicked()
    {
        // bAlarmMode comes from the base class; in that mode the device is never touched.
        if (bAlarmMode)
        {
            sendToAlarm();
            return;
        }
        
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (null == deviceItem)
        {
            return;
        }
        
        DeviceInfoExt curDev = deviceItem.deviceInfoExt;
        // isPlayingPlaylist also updates the play button as a side effect, so the button matches
        // the device before it is toggled.
        if (isPlayingPlaylist(playlistTracks))
        {
            // Toggles the state: STOPPED plays and becomes PLAYING, PLAYING pauses and becomes
            // PAUSED_PLAYBACK, and PAUSED_PLAYBACK plays again. Any other status is left as it is
            // but still written back.
            String playStatus = curDev.getPlayStatus();
            if (playStatus.equals("STOPPED"))
            {
                // 播放
                WAApplication.instance.getDlnaServiceProvider().play();
                playStatus = "PLAYING";
            }
            else if (playStatus.equals("PLAYING"))
            {
                // 暂停
                WAApplication.instance.getDlnaServiceProvider().pause();
                playStatus = "PAUSED_PLAYBACK";
            }
            else if (playStatus.equals("PAUSED_PLAYBACK"))
            {
                // 继续
                WAApplication.instance.getDlnaServiceProvider().play();
                playStatus = "PLAYING";
            }
            
            // The expected state is stored on the device object at once, so the button and later
            // checks show it before the device reports back.
            curDev.setPlayStatus(playStatus);
            updatePlayButton(playStatus);
        }
        else
        {
            // 将PlayList打包成PlayQueue， 传给Renderer播放
            if (!checkSubscription() && currentPost != null && null != currentPost.playlists && currentPost.playlists.size() != 0)
            {
                NapsterSourceItem sourceItem = new NapsterSourceItem();
                sourceItem.name = currentPost.name;
                sourceItem.source = this.getServiceName();
                // sourceKey is the userId saved for the selected device UUID and this service.
                sourceItem.sourceKey = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName()).userId;
                // The queue's search URL is built the same way as in sendToAlarm, so both paths
                // point at the same first-playlist tracks.
                sourceItem.searchUrl = String.format(RhapsodyConstants.getPlaylistTracksUrl(), currentPost.playlists
                    .get(0).id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
                
                // A single empty AlbumInfo is pushed at index 0; the renderer is pointed at the
                // playlist through sourceItem.searchUrl.
                List<AlbumInfo> infos = Arrays.asList(new AlbumInfo[] { new AlbumInfo() });
                MusicPushHelper.pushPlayQueue(sourceItem, infos, 0);
                
                // 开始读取
                showPlaybackLoading(true);
            }
        }
    }
    
    /**
     * Returns true only when a current device exists, its source name contains this service's
     * name, and one of the given tracks is the one isDevicePlaying reports. When the source does
     * not match, the button is left untouched.
     */
    private boolean isPlayingPlaylist(List<Tracks> tracks)
    {
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (null == deviceItem)
        {
            return false;
        }
        
        DeviceInfoExt curDev = deviceItem.deviceInfoExt;
        if (!curDev.getSourceName().contains(getServiceName()))
        {
            return false;
        }
        
        // With no tracks loaded, the button is forced to the STOPPED look before returning false.
        if (null == tracks || tracks.size() == 0)
        {
            // 播放列表中没有数据，按钮显示为停止状态
            updatePlayButton("STOPPED");
            return false;
        }
        
        for (int i = 0; i < tracks.size(); i++)
        {
            // The first matching track ends the scan, and the button takes the device's own play
            // status.
            if (isDevicePlaying(tracks.get(i).trackId))
            {
                // 正在播放此歌曲
                updatePlayButton(curDev.getPlayStatus());
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Maps a status string to the button image: STOPPED and PAUSED_PLAYBACK share one drawable,
     * and PLAYING uses the other. Any other status, or alarm mode, leaves the button unchanged.
     */
    private void updatePlayButton(String playStatus)
    {
        if (bAlarmMode)
        {
            return;
        }
        
        if (playStatus.equals("STOPPED"))
        {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
        else if (playStatus.equals("PLAYING"))
        {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_play);
        }
        else if (playStatus.equals("PAUSED_PLAYBACK"))
        {
            playButton.setBackgroundResource(R.drawable.select_icon_mymusic_pause);
        }
    }
    
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * The detail request waits for the enter animation plus 150 ms, and the loading overlay is
     * shown with a 5000 timeout value. With no post set, no overlay and no request are made.
     */
    @Override
    protected void onFragAnimationEnd()
    {
        super.onFragAnimationEnd();
        
        if (currentPost != null)
        {
            showLoading(SkinResourcesUtils
                .getResourceString(WAApplication.instance, 0, "napster_Loading____"), true, 5000);
            handler.postDelayed(new Runnable()
            {
                
                @Override
                public void run()
                {
                    LogsUtil.logVerbose("RHAPSODY", "2222222");
                    if (postDetailListener == null)
                    {
                        postDetailListener = new PostDetailListener();
                    }
                    // The third argument true is passed through to getPostDetail; the reply goes
                    // to PostDetailListener.
                    RhapsodyRequestAction.getPostDetail(currentPost.id, postDetailListener, true);
                    
                }
            }, 150);
        }
    }
    
    /**
     * 帖子带有播放列表时，请求第一个播放列表的歌曲
     */
    private void loadPlaylists(Posts post)
    {
        // Only the first playlist's tracks are requested; a post without playlists leaves
        // playlistTracks and the label unchanged.
        if (post == null || null == post.playlists || post.playlists.size() == 0)
        {
            return;
        }
        
        playlistOrAlbumsText.setText(SkinResourcesUtils.resolveString("napster_View") + " "
            + SkinResourcesUtils.resolveString("napster_Playlists"));
        
        if (playlistTracksListener == null)
        {
            playlistTracksListener = new PlaylistTracksListener();
        }
        RhapsodyRequestAction.getPlaylistTracks(post.playlists.get(0).id, playlistTracksListener, true);
    }
    
    /**
     * Called right after loadPlaylists, so when a post has both playlists and albums, the albums
     * label set here is the one that stays.
     */
    private void loadAlbums(Posts post)
    {
        // With no albums the album branch is finished at once, so refreshVisibility is not left
        // waiting for it.
        if (post == null || null == post.albums || post.albums.size() == 0)
        {
            // 相关专辑为空，则不显示
            albumsDone = true;
            refreshVisibility();
            return;
        }
        
        playlistOrAlbumsText.setText(SkinResourcesUtils.resolveString("napster_View") + " "
            + SkinResourcesUtils.resolveString("napster_Albums"));
        
        if (albumDetailListener == null)
        {
            albumDetailListener = new AlbumDetailInPostListener();
        }
        
        // Clearing the map on a reload keeps answers from an earlier post from counting towards
        // the completeness check in updateAlbums.
        if (albumsById == null)
        {
            albumsById = new HashMap<String, Album>();
        }
        else
        {
            albumsById.clear();
        }
        
        // One request per album, including duplicates; each reply carries the album id back as
        // data, which the listener uses as the map key.
        for (int i = 0; i < post.albums.size(); i++)
        {
            Album album = post.albums.get(i);
            LogsUtil.logVerbose("RHAPSODY", "related album id: " + post.albums.get(i).id);
            RhapsodyRequestAction.getAlbumDetail(album.id, albumDetailListener);
        }
    }
    
    /**
     * Runs after every album reply and does nothing until every non-null album of the post has an
     * entry, whether successful or null. For example, with 3 albums and 2 replies it returns; the
     * third reply lets it build the list.
     */
    private void updateAlbums(HashMap<String, Album> albumMap, Posts post)
    {
        if (post.albums == null || post.albums.size() == 0 || null == albumMap
            || albumMap.size() == 0)
        {
            return; // 没有必要更新View
        }
        
        boolean needUpdate = true;
        for (int i = 0; i < post.albums.size(); i++)
        {
            Album album = post.albums.get(i);
            if (album != null && !albumMap.containsKey(album.id))
            {
                // 数据尚不完整，以后再进行View的刷新
                needUpdate = false;
                break;
            }
        }
        
        if (!needUpdate)
        {
            return;
        }
        
        // collectAlbums keeps post order and drops failed lookups.
        albums = collectAlbums(albumMap, post);
        
        // When every lookup failed, the section is never inflated and the album branch is marked
        // done.
        if (null == albums || albums.size() == 0)
        {
            albumsDone = true;
            refreshVisibility();
            return;
        }
        
        // 已经获取所有信息，更新列表
        if (null == albumsLayout)
        {
            showAlbumsSection();
        }
        
        // albumAdapter exists here because showAlbumsSection created it on the first pass.
        albumAdapter.setAlbums(albums);
        albumsDone = true;
        refreshVisibility();
    }
    
    /**
     * 把相关专辑列表按照顺序收集起来
     * 
     * @param albumMap
     * @param post
     * @return
     */
    private List<Album> collectAlbums(HashMap<String, Album> albumMap,
            Posts post)
    {
        // Same guard as updateAlbums; callers treat a null result the same as an empty one.
        if (post.albums == null || post.albums.size() == 0 || null == albumMap
            || albumMap.size() == 0)
        {
            return null; // 没有必要更新View
        }
        
        List<Album> albums = new ArrayList<Album>();
        // Walks the post's own order and skips null entries and ids whose value is null. For
        // example, post ids a, b, c with b failed give [a, c].
        for (int i = 0; i < post.albums.size(); i++)
        {
            Album origin = post.albums.get(i);
            if (null == origin)
            {
                continue;
            }
            
            Album album = albumMap.get(origin.id);
            if (album != null)
            {
                albums.add(album);
            }
        }
        
        return albums;
    }
    
    private void showAlbumsSection()
    {
        // After inflate the stub is replaced in the hierarchy by its layout, whose views are then
        // found through cview.
        ViewStub stub = (ViewStub) cview.findViewById(R.id.viewstub_albums);
        stub.inflate();
        
        // 初始化
        albumsLayout = cview.findViewById(R.id.layout_view_all_albums);
        albumsTitleView = (TextView) cview.findViewById(R.id.txt_view_albums);
        albumsTitleView.setText(SkinResourcesUtils
            .getResourceString(WAApplication.instance, 0, "napster_Related_Albums"));
        allAlbumsButton = (Button) cview.findViewById(R.id.btn_all_albums);
        allAlbumsButton.setText(SkinResourcesUtils.resolveString("napster_More"));
        allAlbumsButton.setVisibility(View.GONE); // 此按钮隐藏
        allAlbumsGrid = (ExpendGridView) cview.findViewById(R.id.vgrid_all_albums);
        
        // 从XML得到布局属性
        LinearLayout.LayoutParams lp;
        lp = (LinearLayout.LayoutParams) allAlbumsGrid.getLayoutParams();
        // Overrides the XML width with WRAP_CONTENT and lays the grid out in two columns.
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        allAlbumsGrid.setLayoutParams(lp);
        allAlbumsGrid.setNumColumns(2);
        allAlbumsGrid.setPadding((int)resources.getDimension(R.dimen.width_5), 0, (int)resources.getDimension(R.dimen.width_5), 0);
        
        albumAdapter = new RhapsodyAlbumAdapter(this);
        // The adapter receives a limit of 2, matching the two columns.
        albumAdapter.setLimit(2);
        allAlbumsGrid.setAdapter(albumAdapter);
        allAlbumsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // Positions index the albums list that was given to the adapter; out-of-range
                // positions are ignored.
                if (null != albums && albums.size() != 0)
                {
                    if (position >= 0 && position < albums.size())
                    {
                        // 如果列表选项被点击， 则打开所对应的专辑详情
                        FragRhapsodyAlbumDetail vfrag = new FragRhapsodyAlbumDetail();
                        vfrag.setAlbum(albums.get(position)); // 传入专辑
                        FragTabUtils.openFragment(getActivity(), R.id.vfrag, vfrag, true);
                    }
                }
            }
        });
    }
    
    /**
     * Takes the first content entry whose media type contains "WEB", ignoring case. With none, or
     * with empty text, the body stays blank.
     */
    private void showContentLinks(Posts post)
    {
        if (null == post.contents || post.contents.size() == 0)
        {
            return;
        }
        
        String content = null;
        for (int i = 0; i < post.contents.size(); i++)
        {
            Content c = post.contents.get(i);
            if (c.mediaType.toUpperCase().contains("WEB"))
            {
                content = c.content;
                break;
            }
        }
        
        if (StringUtils.isEmpty(content))
        {
            return;
        }
        
        // Plain text without any "[...)" link only has its underscores turned into spaces.
        if (!hasLinks(content))
        {
            content = content.replaceAll("_", " ");
            postContentView.setText(content);
            return;
        }
        
        // Underscores become spaces before link parsing, so link names and targets no longer
        // contain underscores either.
        content = content.replaceAll("_", " ");
        SpannableString ss = buildLinkedText(content);
        postContentView.setText(ss);
        // LinkMovementMethod is what routes taps on the text to the Clickable spans; without it
        // the spans would only be styled.
        postContentView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    // 将 [名称](链接) 形式的文字替换为名称，并在名称上设置可点击的样式
    private SpannableString buildLinkedText(String content)
    {
        if (linkPositions == null)
        {
            linkPositions = new HashMap<String, Integer>();
        }
        else
        {
            linkPositions.clear();
        }
        
        content = stampLinks(content);
        List<String> links = findLinks(content);
        for (int i = 0; i < links.size(); i++)
        {
            String link = links.get(i);
            // Because earlier links are already replaced and each stamped link is unique, indexOf
            // gives this link's offset in the final text.
            int pos = content.indexOf(link);
            String shortlink = extractBracketed(link);
            LogsUtil.logVerbose("RHAPSODY", "name: " + shortlink + "       linkContent: "
                + link + "    length:" + shortlink.length());
            content = content.replace(link, shortlink);
            linkPositions.put(link, pos);
        }
        
        // The spans are set in a second pass, because every offset is only final after all the
        // replacements are done.
        SpannableString ss = new SpannableString(content);
        for (int i = 0; i < links.size(); i++)
        {
            String link = links.get(i);
            String shortlink = extractBracketed(link);
            int pos = (int) linkPositions.get(link);
            Clickable call = new Clickable(link);
            // Each span covers exactly the shortened name, from its start offset to start plus
            // name length.
            ss.setSpan(call, pos, pos + shortlink.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        return ss;
    }
    
    /**
     * Span that keeps the full stamped link text and decides its target from that text when
     * tapped.
     */
    class Clickable extends ClickableSpan
    {
        private String linkText;
        
        public Clickable(String text)
        {
            linkText = text;
        }
        
        /* 重写父类点击事件 */
        @Override
        public void onClick(View v)
        {
            // The kinds are tested in order against the upper-cased whole text: artist, album,
            // track, playlist, otherwise an external address. The first match wins. For example,
            // "[X](Art.123)#~7~#" opens an artist with id "Art.123", keeping the original case.
            if (linkText.toUpperCase().matches(".*[A][R][T][.][0-9]*[0-9].*"))
            {
                String id = extractParenthesized(linkText);
                String name = extractBracketed(linkText);
                
                LogsUtil.logVerbose("RHAPSODY", "art: " + name + "  " + id);
                Artist artist = new Artist();
                artist.id = id;
                artist.name = name;
                
                // 如果艺术家链接被点击， 则打开艺术家详情
                FragRhapsodyArtistDetail vfrag = new FragRhapsodyArtistDetail();
                vfrag.setArtist(artist); // 传入艺术家对象，供请求及显示使用
                FragTabUtils.openFragment(getActivity(), R.id.vfrag, vfrag, true);
            }
            else if (linkText.toUpperCase().matches(
                ".*[A][L][B][.][0-9]*[0-9].*"))
            {
                String id = extractParenthesized(linkText);
                String name = extractBracketed(linkText);
                
                LogsUtil.logVerbose("RHAPSODY", "alb: " + name + "  " + id);
                
                Album album = new Album();
                album.id = id;
                album.title = name;
                
                // 打开Album
                FragRhapsodyAlbumDetail vfrag = new FragRhapsodyAlbumDetail();
                vfrag.setAlbum(album); // 传入列表对象，供请求及显示使用
                FragTabUtils.openFragment(getActivity(), R.id.vfrag, vfrag, true);
            }
            else if (linkText.toUpperCase().matches(
                ".*[T][R][A][.][0-9]*[0-9].*"))
            {
                // For tracks only the "tra.<digits>" part of the parentheses is used as the id;
                // openTrack then fetches the track to find its album.
                String id = extractTrackId(linkText);
                String name = extractBracketed(linkText);
                
                LogsUtil.logVerbose("RHAPSODY", "TRA: " + name + "    " + id);
                
                openTrack(id);
            }
            else if (linkText.toUpperCase()
                .matches(".*[P][P][.][0-9]*[0-9].*"))
            {
                String name = extractBracketed(linkText);
                String id = extractParenthesized(linkText);
                
                LogsUtil.logVerbose("RHAPSODY", "PP: " + name + "    " + id);
                
                // 打开PlayList
                Playlists playlists = new Playlists();
                playlists.id = id;
                playlists.name = name;
                
                FragRhapsodyPlaylistTracks vfrag = new FragRhapsodyPlaylistTracks();
                vfrag.setPlaylist(playlists); // 传入列表对象，供请求及显示使用
                FragTabUtils.openFragment(getActivity(), R.id.vfrag, vfrag, true);
            }
            else
            {
                // Any other link treats the parenthesised text as a URI and hands it to an
                // ACTION_VIEW intent.
                String address = extractParenthesized(linkText);
                String name = extractBracketed(linkText);
                LogsUtil.logVerbose("RHAPSODY", "Address: " + name + "     " + address);
                
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(address));
                startActivity(i);
            }
        }
        
        /* 重写父类方法，设置链接文字颜色并加下划线 */
        @Override
        public void updateDrawState(TextPaint ds)
        {
            
            if (linkText.toUpperCase().contains("ART."))
            {
                ds.setColor(GlobalUIConfig.highlightColor);
            }
            else if (linkText.toUpperCase().contains("ALB."))
            {
                ds.setColor(GlobalUIConfig.highlightColor);
            }
            else if (linkText.toUpperCase().contains("TRA."))
            {
                ds.setColor(GlobalUIConfig.highlightColor);
            }
            else if (linkText.toUpperCase().contains("PP."))
            {
                ds.setColor(GlobalUIConfig.highlightColor);
            }
            else
            {
                ds.setColor(GlobalUIConfig.highlightColor);
            }
            ds.setUnderlineText(true);
        }
    }
    
    /**
     * An empty id does nothing. Otherwise a wait overlay with a 3000 timeout value is shown, and
     * the track's album page opens with the track id set on it. The overlay is hidden on both
     * success and error.
     */
    private void openTrack(String id)
    {
        if (StringUtils.isEmpty(id))
        {
            return;
        }
        
        showLoading(SkinResourcesUtils
            .getResourceString(WAApplication.instance, 0, "napster_Please_wait"), true, 3000);
        RhapsodyRequestAction.getTrackDetail(id, new RhapsodyRequestListener.RhapsodyListRequestListener1<Tracks>()
        {
            
            @Override
            public void onSuccess(Tracks data)
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
                FragRhapsodyAlbumDetail vfrag = new FragRhapsodyAlbumDetail();
                vfrag.setAlbum(data.album);
                vfrag.setTrackId(data.trackId);
                FragTabUtils.openFragment(getActivity(), R.id.vfrag, vfrag, true);
            }
            
            @Override
            public void onError(Throwable error)
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        });
    }
    
    /**
     * Example: "[Song](Tra.42)#~3~#" gives the parenthesised text "Tra.42", which matches as
     * "Tra.42". Returns null when there is no parenthesised part or no "tra.<digits>" inside it.
     */
    private String extractTrackId(String content)
    {
        String id = null;
        if (null == content || content.length() == 0)
        {
            return id;
        }
        
        content = extractParenthesized(content);
        if (null == content || content.length() == 0)
        {
            return id;
        }
        
        Pattern pattern = Pattern
                .compile("[tT][rR][aA][.][0-9]*[0-9]");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find())
        {
            id = matcher.group();
        }
        
        return id;
    }
    
    /**
     * Takes only the first "(...)" group and strips the parentheses; for example,
     * "[Name](alb.7)#~1~#" gives "alb.7". Returns null when there is no group.
     */
    private String extractParenthesized(String content)
    {
        String id = null;
        if (null == content)
        {
            return id;
        }
        Pattern patCont = Pattern.compile("\\(.*?\\)");
        Matcher matCont = patCont.matcher(content);
        if (matCont.find())
        {
            id = matCont.group();
            id = id.replaceAll("\\(", "");
            id = id.replaceAll("\\)", "");
        }
        return id;
    }
    
    /**
     * Takes only the first "[...]" group, removes the brackets and underscores, and trims. For
     * example, "[ My_Song ](x)" gives "MySong". Returns null when there is no group.
     */
    private String extractBracketed(String content)
    {
        String name = null;
        if (null == content)
        {
            return name;
        }
        Pattern pattern = Pattern.compile("\\[.*?\\]");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find())
        {
            name = matcher.group();
            name = name.replaceAll("\\[", "");
            name = name.replaceAll("]", "");
            name = name.replaceAll("_", "");
            name = name.trim();
        }
        return name;
    }
    
    // 在每个链接后追加随机标记，使相同的链接文字也能区分开
    private String stampLinks(String content)
    {
        LogsUtil.logVerbose("RHAPSODY", "original content: " + content);
        
        StringBuffer contentBuffer = new StringBuffer();
        Pattern pattern = Pattern.compile("\\[.*?\\)");

        Matcher matcher = pattern.matcher(content);
        
        Random rand = new Random();
        while (matcher.find())
        {
            String temp = matcher.group() + "#~" + rand.nextInt(Integer.MAX_VALUE) + "~#";
            // quoteReplacement keeps any "$" or "\" in the link text from being read as group
            // references by appendReplacement.
            matcher.appendReplacement(contentBuffer, Matcher.quoteReplacement(temp));
            
        }
        matcher.appendTail(contentBuffer);
        LogsUtil.logVerbose("RHAPSODY", "add stamp content:" + contentBuffer.toString());
        return contentBuffer.toString();
    }
    
    /**
     * Finds only stamped links, in left-to-right order; the lazy match stops at the first ")" that
     * is followed by a stamp.
     */
    private List<String> findLinks(String content)
    {
        List<String> result = new ArrayList<String>();
        Pattern pattern = Pattern.compile("\\[.*?\\)#~[0-9]+?~#");
        Matcher matcher = pattern.matcher(content);
        while (matcher.find())
        {
            String link = matcher.group();
            LogsUtil.logVerbose("RHAPSODY", "link: " + link);
            result.add(link);
        }
        return result;
    }
    
    /**
     * Uses the same "[...)" pattern as stampLinks, so a true result means stampLinks will stamp at
     * least one link.
     */
    private boolean hasLinks(String content)
    {
        Pattern pattern = Pattern.compile("\\[.*?\\)");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find())
        {
            return true;
        }
        return false;
    }

    /**
     * Inflates the related-posts stub once. The section stays invisible until refreshVisibility,
     * and at most 2 posts are passed to the adapter.
     */
    private void showRelatedPostsSection()
    {
        ViewStub stub = (ViewStub) cview
            .findViewById(R.id.viewstub_view_related_posts);
        stub.inflate(); // 显示出
        
        // 初始化
        relatedPostsLayout = cview.findViewById(R.id.layout_view_related_posts);
        relatedPostsLayout.setVisibility(View.INVISIBLE); // 默认隐藏，等请求结束再显示
        relatedPostsButton = (Button) cview.findViewById(R.id.btn_related_posts);
        relatedPostsButton.setText(SkinResourcesUtils
            .getResourceString(WAApplication.instance, 0, "napster_More") + ">");
        
        relatedPostsTitleView = (TextView) cview.findViewById(R.id.tv_relatedposts);
        relatedPostsTitleView.setText(SkinResourcesUtils
            .getResourceString(WAApplication.instance, 0, "napster_Related_Posts"));
        
        relatedPostsList = (ExpendListView) cview.findViewById(R.id.vlist_related_post);
        relatedPostsList.setFocusable(false);
        relatedPostsList.setDivider(new ColorDrawable(
                resources.getColor(R.color.transparent)));
        relatedPostsList.setDividerHeight(0);
        relatedPostsAdapter = new RhapsodyPostsAdapter(this);
        relatedPostsAdapter.setMaxCount(2);
        relatedPostsList.setAdapter(relatedPostsAdapter);
        
        // The More button is bound only here, because it does not exist before the stub is
        // inflated.
        relatedPostsButton.setOnClickListener(clickListener);
        
        relatedPostsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                if (null != relatedPosts && relatedPosts.size() != 0)
                {
                    if (position >= 0 && position < relatedPosts.size())
                    {
                        // Opens another instance of this page for the chosen related post.
                        FragRhapsodyPostDetail vfrag = new FragRhapsodyPostDetail();
                        vfrag.setPost(relatedPosts.get(position));
                        FragTabUtils.openFragment(getActivity(), R.id.vfrag, vfrag, true);
                    }
                }
            }
        });
    }
    
    /**
     * With no related posts that branch is marked done at once. Otherwise the map is cleared and
     * one detail request is sent per related id, each answered through RelatedPostDetailListener.
     */
    private void loadRelatedPosts(Posts post)
    {
        if (post.relatedPosts == null || post.relatedPosts.size() == 0)
        {
            // 相关帖子为空，则不显示
            relatedPostsDone = true;
            refreshVisibility();
            return;
        }
        
        if (relatedPostListener == null)
        {
            relatedPostListener = new RelatedPostDetailListener();
        }
        
        if (relatedPostsById == null)
        {
            relatedPostsById = new HashMap<String, Posts>();
        }
        else
        {
            relatedPostsById.clear();
        }
        
        for (int i = 0; i < post.relatedPosts.size(); i++)
        {
            LogsUtil.logVerbose("RHAPSODY", "related post id: " + post.relatedPosts.get(i).id);
            RhapsodyRequestAction.getPostDetail(post.relatedPosts.get(i).id, relatedPostListener, true);
        }
    }
    
    /**
     * Waits until every non-null related post has an entry, success or null, then shows them in
     * post order. For example, with 2 related ids and 1 reply it returns and waits for the second.
     */
    private void updateRelatedPosts(HashMap<String, Posts> postMap, Posts post)
    {
        if (post.relatedPosts == null || post.relatedPosts.size() == 0 || null == postMap
            || postMap.size() == 0)
        {
            return; // 没有必要更新View
        }
        
        boolean needUpdate = true;
        for (int i = 0; i < post.relatedPosts.size(); i++)
        {
            Posts pt = post.relatedPosts.get(i);
            if (pt != null && !postMap.containsKey(pt.id))
            {
                // 数据尚不完整，以后再进行View的刷新
                needUpdate = false;
                break;
            }
        }
        
        if (!needUpdate)
        {
            return;
        }
        
        // Failed lookups are dropped; if none are left, the section is never inflated.
        relatedPosts = collectRelatedPosts(postMap, post);
        
        if (null == relatedPosts || relatedPosts.size() == 0)
        {
            // 相关帖子为空，则不显示
            relatedPostsDone = true;
            refreshVisibility();
            return;
        }
        
        // relatedPostsLayout doubles as the marker that the stub was already inflated.
        if (null == relatedPostsLayout)
        {
            showRelatedPostsSection();
        }
        
        // 已经获取所有信息，更新列表
        relatedPostsAdapter.setPosts(relatedPosts);
        relatedPostsDone = true;
        refreshVisibility();
    }
    
    /**
     * 把相关列表按照顺序收集起来
     * 
     * @param postMap
     * @param post
     * @return
     */
    private List<Posts> collectRelatedPosts(HashMap<String, Posts> postMap,
            Posts post)
    {
        if (post.relatedPosts == null || post.relatedPosts.size() == 0 || null == postMap
            || postMap.size() == 0)
        {
            return null; // 没有必要更新View
        }
        
        List<Posts> result = new ArrayList<Posts>();
        for (int i = 0; i < post.relatedPosts.size(); i++)
        {
            Posts origin = post.relatedPosts.get(i);
            if (null == origin)
            {
                continue;
            }
            
            Posts item = postMap.get(origin.id);
            if (item != null)
            {
                result.add(item);
            }
        }
        
        return result;
    }
    
    /**
     * Receives the full post. A null result is handled like an error, and success starts every
     * dependent request.
     */
    class PostDetailListener implements
            RhapsodyRequestListener.RhapsodyListRequestListener2<Posts, String>
    {
        private int failureCount = 0;
        
        @Override
        public void onSuccess(Posts detailPost, String data)
        {
            failureCount = 0;
            
            if (detailPost == null)
            {
                // Marking every branch done lets refreshVisibility hide the overlay and keep the
                // playlist entry hidden.
                postLoaded = true;
                postFailed = true;
                albumsDone = true;
                relatedPostsDone = true;
                refreshVisibility();
            }
            else
            {
                postFailed = false;
                // currentPost is replaced before the loads start, because the album and
                // related-post listeners read their id lists from it.
                currentPost = detailPost;
                showUpgradeDialog();
                loadPlaylists(detailPost);
                // loadAlbums and loadRelatedPosts may mark their branches done and call
                // refreshVisibility right away; postLoaded is still false then, so nothing is
                // shown early.
                loadAlbums(detailPost);
                showContentLinks(detailPost);
                loadRelatedPosts(detailPost);
                
                // Only after all loads are started does the post count as loaded; this call
                // reveals the page if both branches already finished synchronously.
                postLoaded = true;
                refreshVisibility();
            }
        }
        
        @Override
        public void onError(Throwable error, String data)
        {
            // An error marks every branch done, so the overlay is dismissed and the playlist entry
            // stays hidden.
            postLoaded = true;
            postFailed = true;
            albumsDone = true;
            relatedPostsDone = true;
            refreshVisibility();
            
            // The count is reset by onSuccess, so it counts consecutive failures.
            failureCount++;
            
            if (failureCount >= 3)
            {
            }
        }
        
    }
    
    /**
     * Stores a non-empty track list and updates the play button from it; an empty result or an
     * error leaves playlistTracks as it was.
     */
    class PlaylistTracksListener implements
            RhapsodyRequestListener.RhapsodyListRequestListener<Tracks>
    {
        @Override
        public void onSuccess(List<Tracks> tracks)
        {
            if (tracks == null || tracks.size() == 0)
            {
                // 如果播放列表为空， 则不处理
            }
            else
            {
                playlistTracks = tracks;
                isPlayingPlaylist(playlistTracks);
            }
        }
        
        @Override
        public void onError(Throwable error)
        {
            
        }
    }
    
    /**
     * data is the album id that was requested. Every matching album in the current post records
     * the result under that id, and then updateAlbums checks whether all albums have answered.
     */
    class AlbumDetailInPostListener implements
            RhapsodyRequestListener.RhapsodyListRequestListener2<Album, String>
    {
        @Override
        public void onSuccess(Album album, String data)
        {
            if (currentPost.albums == null || currentPost.albums.size() == 0)
            {
                // 如果相关专辑列表为空， 则不显示
            }
            else
            {
                // The scan continues after a match; duplicate ids write the same key, so one reply
                // covers them all.
                for (int i = currentPost.albums.size() - 1; i >= 0; i--)
                {
                    Album origin = currentPost.albums.get(i);
                    if (origin != null && data.equals(origin.id))
                    {
                        albumsById.put(data, album);
                    }
                }
                
                updateAlbums(albumsById, currentPost);
            }
        }
        
        @Override
        public void onError(Throwable error, String data)
        {
            if (currentPost.albums == null || currentPost.albums.size() == 0)
            {
                // 如果相关专辑列表为空， 则不显示
            }
            else
            {
                for (int i = currentPost.albums.size() - 1; i >= 0; i--)
                {
                    Album origin = currentPost.albums.get(i);
                    if (origin != null && data.equals(origin.id))
                    {
                        // HashMap accepts null values, so the failed album still counts as
                        // answered in updateAlbums' containsKey check.
                        albumsById.put(data, null);
                    }
                }
                
                updateAlbums(albumsById, currentPost);
            }
        }
    }
    
    /**
     * Same bookkeeping as AlbumDetailInPostListener, but for related posts and relatedPostsById.
     */
    private class RelatedPostDetailListener implements
            RhapsodyRequestListener.RhapsodyListRequestListener2<Posts, String>
    {
        
        @Override
        public void onSuccess(Posts post, String data)
        {
            if (currentPost.relatedPosts == null || currentPost.relatedPosts.size() == 0)
            {
                // 如果相关帖子列表为空， 则不显示
            }
            else
            {
                for (int i = currentPost.relatedPosts.size() - 1; i >= 0; i--)
                {
                    Posts origin = currentPost.relatedPosts.get(i);
                    if (origin != null && data.equals(origin.id))
                    {
                        relatedPostsById.put(data, post);
                    }
                }
                
                updateRelatedPosts(relatedPostsById, currentPost);
            }
        }
        
        @Override
        public void onError(Throwable error, String data)
        {
            if (currentPost.relatedPosts == null || currentPost.relatedPosts.size() == 0)
            {
                // 如果相关帖子列表为空， 则不显示
            }
            else
            {
                for (int i = currentPost.relatedPosts.size() - 1; i >= 0; i--)
                {
                    Posts origin = currentPost.relatedPosts.get(i);
                    if (origin != null && data.equals(origin.id))
                    {
                        // Recording null marks this related post as answered, so a failure does
                        // not block the list forever.
                        relatedPostsById.put(data, null);
                    }
                }
                
                updateRelatedPosts(relatedPostsById, currentPost);
            }
        }
    }
    
    /**
     * Does nothing until the post, the album branch and the related-post branch have all finished.
     * Then it shows the playlist entry unless the post failed, shows any inflated sections, and
     * hides the loading overlay.
     */
    private void refreshVisibility()
    {
        if (postLoaded && albumsDone && relatedPostsDone)
        {
            if (null != playlistsLayout)
            {
                // 请求出错， 则不显示Playlist
                if (postFailed)
                {
                    playlistsLayout.setVisibility(View.INVISIBLE);
                }
                else
                {
                    playlistsLayout.setVisibility(View.VISIBLE);
                }
            }
            
            if (null != albumsLayout)
            {
                albumsLayout.setVisibility(View.VISIBLE);
            }
            
            if (null != relatedPostsLayout)
            {
                relatedPostsLayout.setVisibility(View.VISIBLE);
            }
            
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }
    
    /**
     * When a TYPE_FRAGMENT_HIDE message arrives, the play button is checked again against the
     * device, posted through handler rather than run inside update.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        super.update(observable, data);
        if (data instanceof MessageMenuObject)
        {
            MessageMenuObject obj = (MessageMenuObject) data;
            if (obj.getType() == MessageMenuType.TYPE_FRAGMENT_HIDE)
            {
                handler.post(new Runnable()
                {
                    
                    @Override
                    public void run()
                    {
                        isPlayingPlaylist(playlistTracks);
                    }
                });
                
            }
        }
    }
    
}
