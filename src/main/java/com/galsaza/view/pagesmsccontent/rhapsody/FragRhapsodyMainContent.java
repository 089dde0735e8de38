/*
 * Builds the main browsing page of a music streaming service inside a fragment: the layout is
 * inflated once, every clickable tile is wired to one shared click listener, and on activity
 * creation up to five list requests (top tracks, featured posts, albums, artists, tags) are fired
 * after a 150 ms delay. Each request's listener stores its list in a field, fills its tile's image
 * or grid, and sets one of six static loaded flags; checkAllLoaded hides the loading indicator
 * once all six are true. Featured posts rotate on a background thread every five seconds, and
 * their details are cached in postsById so the play button can start the first playlist without
 * another request. Logout, logged-out and account-in-use dialogs are shown here, and the first two
 * lead back to the login fragment after clearing the host's back stack.
 */
package com.galsaza.view.pagesmsccontent.rhapsody;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRScrollView;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.action.rhapsody.RhapsodyLoginRequest;
import com.galsaza.action.rhapsody.RhapsodyRequestAction;
import com.galsaza.action.rhapsody.RhapsodyRequestListener;
import com.galsaza.action.rhapsody.RhapsodySearchOptions;
import com.galsaza.action.rhapsody.RhapsodySharedPreference;
import com.galsaza.adapter.rhapsody.RhapsodyGenreAdapter;
import com.galsaza.adapter.rhapsody.RhapsodySlideMenuAdapter;
import com.galsaza.adapter.rhapsody.RhapsodyTagAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.Artist;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.Posts;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyLoginBaseItem;
import com.galsaza.model.rhapsody.Tag;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.dlg.DlgLinkWarningNew;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;

/**
 * cview, handler, scrollView, resources, selectedUUID, bAlarmMode and the loading and navigation
 * helpers are inherited from FragRhapsodyBase or its ancestors; bAlarmMode switches every play
 * action from pushing a play queue to handing an alarm context to AlarmMusicSelectActivity.
 */
public class FragRhapsodyMainContent extends FragRhapsodyBase implements IInitView {
    private Button backButton = null;
    private TextView titleView = null;
    private Button moreButton = null;
    /**
     * 滑动菜单
     */
    private LinearLayout slideMenuLayout = null;
    private ListView slideMenuList = null;
    private RhapsodySlideMenuAdapter slideMenuAdapter;
    private ImageView slideMenuButton = null;
    private TextView loginUsername = null;
    private TextView slideMenuUsername = null;
    private TextView logoutButton = null;
    private RelativeLayout listenerNetworkLayout;
    private ImageView listenerNetworkImg;
    private ImageButton listenerNetworkPlay;
    private TextView tvFeatured;
    private TextView listenerNetworkTitle;
    private RelativeLayout featuredLayout;
    private ImageView featuredImg;
    private ImageButton featuredPlay;
    private TextView featuredViewMore;
    private TextView featuredTitle;

    private RelativeLayout newForYouLayout;
    private ImageView newForYouImg;
    private TextView newForYouTitle;

    private RelativeLayout popularLayout;
    private ImageView popularImg;
    private TextView popularTitle;

    /**
     * Static, so shared by every instance of this fragment; each listener sets its flag whether
     * the request succeeded, returned nothing or failed, so one bad response cannot keep the
     * loading indicator up through checkAllLoaded.
     */
    private static boolean tracksLoaded = false;
    private static boolean postsLoaded = false;
    private static boolean albumsLoaded = false;
    private static boolean artistsLoaded = false;
    private static boolean topTagsLoaded = false;
    private static boolean genreTagsLoaded = false;

    /**
     * 浏览所有分类
     */
    private LinearLayout browseGenresMoreLayout;
    private ExpendGridView browseGenresMoreGrid;
    /**
     * Target of loadListenerNetworkImage, which may set its background.
     */
    RelativeLayout slideContent;
    private TextView browseGenresTitle;
    private LinearLayout genresLayout;
    private ExpendGridView allGenresGrid;

    /**
     * Loaded in onCreate for the selected device UUID and service name; initView reads its
     * username for both name labels, so onCreate has to run before the view is built, which the
     * fragment lifecycle provides.
     */
    private RhapsodyGetUserInfoItem userInfo;

    /**
     * Only created and used on the AppConfig.f branch of showUpgradeDialog and dismissDialogs.
     */
    private DlgLinkWarningNew linkWarningDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads only when the field is still null, so a value already held by this instance is
        // kept on later onCreate calls.
        if (userInfo == null) {
            userInfo = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogsUtil.logVerbose("RHAPSODY", this.className + "  onCreateView");
        // The view is inflated and wired only the first time; later calls, such as a return from
        // the back stack, get the same cview with its listeners and loaded images, so initView,
        // bindSlots and initUtils run once per instance.
        if (null == cview) {
            cview = inflater.inflate(R.layout.frag_rhapsody_main, null);
            initView();
            bindSlots();
            initUtils();
        }
        return cview;
    }

    @Override
    public void initView() {
        backButton = cview.findViewById(R.id.vback);
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        scrollView = (PTRScrollView) cview.findViewById(R.id.main_view);
        slideMenuLayout = (LinearLayout) cview.findViewById(R.id.layout_slide_menu);
        slideContent = cview.findViewById(R.id.vslidecontent);
        slideMenuList = (ListView) cview.findViewById(R.id.slide_menu_list);

        slideMenuButton = (ImageView) cview.findViewById(R.id.slide_menu);
        loginUsername = (TextView) cview.findViewById(R.id.login_username);
        loginUsername.setFocusable(true);
        loginUsername.setFocusableInTouchMode(true);
        listenerNetworkLayout = (RelativeLayout) cview.findViewById(R.id.listener_network);
        listenerNetworkImg = (ImageView) cview.findViewById(R.id.listener_network_img);
        listenerNetworkImg.setScaleType(ImageView.ScaleType.FIT_XY);
        listenerNetworkPlay = cview.findViewById(R.id.listener_network_play);
        listenerNetworkTitle = cview.findViewById(R.id.tv_listener_network);
        // Display texts are looked up by string key through SkinResourcesUtils at runtime rather
        // than by R.string ids, here and throughout the class.
        listenerNetworkTitle.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_LISTENER_NETWORK"));

        featuredLayout = cview.findViewById(R.id.featured);
        featuredImg = cview.findViewById(R.id.featured_img);
        featuredImg.setScaleType(ImageView.ScaleType.FIT_XY);
        featuredPlay = cview.findViewById(R.id.featured_play);
        featuredViewMore = cview.findViewById(R.id.featured_view_more);
        featuredTitle = cview.findViewById(R.id.featured_title);

        tvFeatured = cview.findViewById(R.id.tv_featured);
        tvFeatured.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Featured").toUpperCase());

        featuredViewMore.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_VIEW_MORE_FEATURED_MUSIC"));

        newForYouLayout = cview.findViewById(R.id.new_for_you);
        newForYouImg = cview.findViewById(R.id.new_for_you_img);
        newForYouImg.setScaleType(ImageView.ScaleType.FIT_XY);
        newForYouTitle = cview.findViewById(R.id.tv_newforyou);
        newForYouTitle.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_NEW_FOR_YOU"));

        popularLayout = cview.findViewById(R.id.popular);
        popularImg = cview.findViewById(R.id.popular_img);
        popularImg.setScaleType(ImageView.ScaleType.FIT_XY);
        popularTitle = cview.findViewById(R.id.tv_popular);
        popularTitle.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_POPULAR"));

        // isRhapsodyMode picks between two fixed title strings, each upper-cased before display.
        if (isRhapsodyMode()) {
            titleView.setText("Napster".toUpperCase());

        } else {
            titleView.setText("Aldi Life Musik".toUpperCase());
        }
        moreButton.setVisibility(View.VISIBLE);
        // Resizes the more button to wrap its content; the cast requires its parent to be a
        // RelativeLayout, otherwise a ClassCastException is thrown.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) moreButton.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        moreButton.setLayoutParams(layoutParams);

        initPageView(cview);
        // The header is added before setAdapter, which older ListView versions require, and passed
        // isSelectable false, so item positions in the click listener include it and must be
        // offset.
        View header = View.inflate(getActivity(), R.layout.rhapsody_slidemenu_header, null);
        slideMenuList.addHeaderView(header, null, false);
        loginUsername.setText(userInfo.username);
        slideMenuAdapter = new RhapsodySlideMenuAdapter();
        slideMenuList.setAdapter(slideMenuAdapter);

        slideMenuUsername = (TextView) header.findViewById(R.id.slidemenu_login_username);
        logoutButton = (TextView) header.findViewById(R.id.logout);
        logoutButton.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Logout").toLowerCase());
        slideMenuUsername.setText(userInfo.username);
    }

    @Override
    public void bindSlots() {
        backButton.setOnClickListener(clickListener);
        moreButton.setOnClickListener(clickListener);
        slideMenuButton.setOnClickListener(clickListener);
        logoutButton.setOnClickListener(clickListener);
        slideMenuLayout.setOnClickListener(clickListener);
        // Maps taps on the slide menu rows to the two sub pages.
        slideMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting getHeaderViewsCount maps the first menu row to 0. Example: with one
                // header, tapping the third row gives position 2, minus 1 = 1, which opens the
                // featured page; negative positions (the header) and positions above 1 do nothing.
                int headCount = slideMenuList.getHeaderViewsCount();
                position -= headCount;
                if (position >= 0) {
                    if (position == 0) {
                        // The selected menu is identified to the adapter by its localized label
                        // string, the same key the menu displays.
                        slideMenuAdapter.setSelectedMenu(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_My_Music"));
                        FragRhapsodyMyMusic myMusic = new FragRhapsodyMyMusic();
                        replaceFragment(getActivity(), R.id.vfrag, myMusic, true);
                    } else if (position == 1) {
                        slideMenuAdapter.setSelectedMenu(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Featured"));
                        FragRhapsodyFeatured featured = new FragRhapsodyFeatured();
                        replaceFragment(getActivity(), R.id.vfrag, featured, true);
                    }
                }
            }
        });
        listenerNetworkLayout.setOnClickListener(clickListener);
        listenerNetworkPlay.setOnClickListener(clickListener);
        featuredLayout.setOnClickListener(clickListener);
        featuredPlay.setOnClickListener(clickListener);
        featuredViewMore.setOnClickListener(clickListener);
        featuredTitle.setOnClickListener(clickListener);
        newForYouLayout.setOnClickListener(clickListener);
        popularLayout.setOnClickListener(clickListener);
    }

    @Override
    public void initUtils() {
        // The only setup step after wiring is the slide content background.
        loadListenerNetworkImage();
    }

    /**
     * When AppConfig.h is set, the drawable is tinted with GlobalUIConfig.b; otherwise it becomes
     * slideContent's background if the resource resolved. Nothing happens when slideContent was
     * not found in the layout.
     */
    private void loadListenerNetworkImage() {
        if (slideContent != null) {
            Drawable drawable = resources.getDrawable(R.drawable.sourcemanage_iheartregistered_007_1);
            if (AppConfig.h) {
                SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.b);
            } else {
                if (drawable != null)
                    slideContent.setBackground(drawable);
            }
        }
    }

    /**
     * One listener serves every button and tile; it dispatches by comparing the clicked view's
     * identity with the fields captured in initView, so a view registered in bindSlots needs a
     * matching branch here or its clicks are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == backButton) {
                goBack();
            } else if (v == moreButton) {
                FragRhapsodySearch fragSearch = new FragRhapsodySearch();
                replaceFragment(getActivity(), R.id.vfrag, fragSearch, true);
            } else if (v == slideMenuButton) {
                // Toggles the slide menu between visible and gone.
                if (slideMenuLayout.getVisibility() == View.VISIBLE) {
                    slideMenuLayout.setVisibility(View.GONE);
                } else {
                    slideMenuLayout.setVisibility(View.VISIBLE);
                }
            } else if (v == slideMenuLayout) {
                // A tap on the menu layout itself, outside the list rows, closes the menu; row
                // taps go to the list's item listener instead.
                slideMenuLayout.setVisibility(View.GONE);
            } else if (v == logoutButton) {
                // Logout only runs after the user confirms in the dialog.
                showUpgradeDialog();
            } else if (v == listenerNetworkLayout || v == listenerNetworkPlay) {
                // Both the tile and its play button start the top tracks queue.
                playTopTracks();
            } else if (v == featuredTitle) {
                //跳详情页
                openSelectedPost();
            } else if (v == featuredPlay) {

                //调用第二个接口，拿到post里面的url
                playSelectedPost();
            } else if (v == featuredViewMore || v == featuredLayout) {
                // The tile body and the view-more text open the featured list, while the title
                // opens the shown post's details and the play button plays it.
                FragRhapsodyFeatured fragRhapsodyFeatured = new FragRhapsodyFeatured();
                replaceFragment(getActivity(), R.id.vfrag, fragRhapsodyFeatured, true);
            } else if (v == newForYouLayout) {
                FragRhapsodyNewReleases fragRhapsodyNewReleases = new FragRhapsodyNewReleases();
                replaceFragment(getActivity(), R.id.vfrag, fragRhapsodyNewReleases, true);
            } else if (v == popularLayout) {
                FragRhapsodyPopular fragRhapsodyPopular = new FragRhapsodyPopular();
                replaceFragment(getActivity(), R.id.vfrag, fragRhapsodyPopular, true);
            }
        }
    };

    /**
     * Kept in a field so dismissDialogs and dismissDialogsForAccountConflict can close an open
     * logout confirmation.
     */
    private MessageDialog messageDialog3 = null;

    /**
     * Asks for logout confirmation with one of two dialog types, chosen by AppConfig.f. Both
     * confirm paths set RhapsodyConstants.enabled to true before logout, so the next
     * dismissDialogs call only clears that flag instead of showing the logged-out notice.
     */
    private void showUpgradeDialog() {
        if (AppConfig.f) {
            linkWarningDialog = new DlgLinkWarningNew(getActivity());
            linkWarningDialog.setTitleText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Logout"));
            linkWarningDialog.setAliasText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Would_you_like_to_log_out_"));
            linkWarningDialog.setButtonTexts(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Cancel"), SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Log_Out"));
            linkWarningDialog.setListener(new DlgLinkWarningNew.ILinkWarningListener() {
                @Override
                public void onConfirm(Dialog dialog) {
                    RhapsodyConstants.enabled = true;
                    logout();
                    dialog.dismiss();

                }

                @Override
                public void onCancel(Dialog dialog) {
                    dialog.dismiss();
                }
            });
            linkWarningDialog.show();
        } else {
            // An earlier confirmation still showing is dismissed first so two copies never stack.
            if (null != messageDialog3 && messageDialog3.isShowing()) {
                messageDialog3.dismiss();
                messageDialog3 = null;
            }
            messageDialog3 = new MessageDialog(getActivity(), R.style.CustomDialog);
            // The dialog is shown before its texts and listeners are set, an order kept in every
            // MessageDialog use in this class.
            messageDialog3.show();
            messageDialog3.setTitleText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Logout"));
            messageDialog3.setMessageText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Would_you_like_to_log_out_"));
            messageDialog3.setCancelButtonTextAndColor(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Cancel"), GlobalUIConfig.q);
            messageDialog3.setOptionButtonTextAndColor(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Log_Out"), GlobalUIConfig.q);
            messageDialog3.setTwoButtonMode(true);
            // Touching outside does not close it; only the two buttons do.
            messageDialog3.setCanceledOnTouchOutside(false);
            messageDialog3.setTwoButtonListener(new MessageDialog.MessageDlgClickListener() {

                @Override
                public void onOption() {
                    RhapsodyConstants.enabled = true;
                    logout();
                    messageDialog3.dismiss();
                }

                @Override
                public void onCancel() {
                    messageDialog3.dismiss();
                }
            });
        }
    }

    /**
     * Shows a loading indicator with the value 10000 as its limit and asks RhapsodyLoginRequest to
     * log out this device's user. On success the indicator is hidden and the host's back stack is
     * cleared before the login fragment replaces the content; on error a failure toast appears and
     * enabled is reset to false, so a later logout not started here shows the logged-out dialog
     * again.
     */
    private void logout() {
        showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Logging_out___"), true, 10000);
        RhapsodyLoginRequest.getInstance().logoutUser(selectedUUID, getServiceName(), new RhapsodyLoginRequest.IGetUserLoginListener() {
            @Override
            public void onSuccess(RhapsodyLoginBaseItem res) {
                WAApplication.instance.showLoading(FragRhapsodyMainContent.this.getActivity(), false, null);
                // The navigation is posted through handler rather than run inside the request
                // callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The cast follows bAlarmMode: the host must be AlarmMusicSelectActivity
                        // in alarm mode and MusicContentPagersActivity otherwise, else a
                        // ClassCastException is thrown.
                        if (bAlarmMode) {
                            ((AlarmMusicSelectActivity) (FragRhapsodyMainContent.this.getActivity())).clearBackStack();
                        } else {
                            ((MusicContentPagersActivity) (FragRhapsodyMainContent.this.getActivity())).clearBackStack();
                        }

                        FragRhapsodyLogin fragLogin = new FragRhapsodyLogin();
                        FragTabUtils.replaceFragment(FragRhapsodyMainContent.this.getActivity(), R.id.vfrag, fragLogin, false);
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                WAApplication.instance.showLoading(FragRhapsodyMainContent.this.getActivity(), false, null);
                WAApplication.instance.showToast(FragRhapsodyMainContent.this.getActivity(), true, SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Log_out_failed"));
                RhapsodyConstants.enabled = false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Hides the shared footer, then after 150 ms issues each list request whose data is
        // missing. Thresholds differ: tracks, albums, artists and tags need at least one item,
        // posts need three because the featured rotation cycles through posts 0 to 2. Each request
        // shows the same loading text, which stays until checkAllLoaded sees all six flags.
        super.onActivityCreated(savedInstanceState);
        FragMenuContentCT.setFooterVisible(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tracks == null || tracks.size() == 0) {
                    showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Please_wait"), true, 10000);
                    // The tiles use only the first element of tracks, albums and artists, through
                    // the show methods and playTopTracks.
                    RhapsodyRequestAction.getTrackPage(0, 1, tracksListener);
                }

                if (posts == null || posts.size() < 3) {
                    showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Please_wait"), true, 10000);
                    // Three posts are asked for, matching the three the featured rotation cycles
                    // through.
                    RhapsodyRequestAction.getPostPage(0, 3, postsListener);
                }

                if (albums == null || albums.size() == 0) {
                    showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Please_wait"), true, 10000);
                    RhapsodyRequestAction.getAlbumPage(0, 1, albumsListener);
                }

                if (artists == null || artists.size() == 0) {
                    showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Please_wait"), true, 10000);
                    RhapsodyRequestAction.getArtistPage(0, 1, artistsListener);
                }

                if (tags == null || tags.size() == 0) {
                    showLoading(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Please_wait"), true, 10000);
                    // The one tags response sets two flags, topTagsLoaded and genreTagsLoaded,
                    // through showTopTags and showGenreTags.
                    RhapsodyRequestAction.getFeaturedTags(tagsListener);
                }
            }
        }, 150);
    }

    /**
     * Assigned only by a non-empty success; an empty or failed response leaves any earlier list in
     * place.
     */
    List<Tracks> tracks = null;
    RhapsodyRequestListener.RhapsodyListRequestListener tracksListener = new RhapsodyRequestListener.RhapsodyListRequestListener<Tracks>() {
        @Override
        public void onSuccess(final List<Tracks> tracksItemList) {
            if (null != tracksItemList && tracksItemList.size() != 0) {
                tracks = tracksItemList;
                showListenerNetworkImage();
                tracksLoaded = true;
                checkAllLoaded();
            } else {
                tracksLoaded = true;
                checkAllLoaded();
            }
        }

        @Override
        public void onError(Throwable error) {
            tracksLoaded = true;
            checkAllLoaded();
        }
    };

    /**
     * Builds a 500x500 artist image URL from the first track's artist id under
     * RhapsodyConstants.IMAGES; an id X gives IMAGES +
     * "/v2/artists/X/images/500x500.png?montage=1x1". Returns without loading when the list, its
     * first item or that item's artist is missing.
     */
    private void showListenerNetworkImage() {
        if (tracks == null || tracks.size() == 0) return;
        Tracks item = tracks.get(0);
        if (item == null || item.artist == null) return;
        String url = String.format(RhapsodyConstants.IMAGES + "/v2/artists/%s/images/500x500.png?montage=1x1", item.artist.id);
        loadImageInto(listenerNetworkImg, url);

    }

    /**
     * Wraps only the item's searchUrl in a ListInfoItem, keys the alarm context by the item's name
     * and hands it to the host, which must be an AlarmMusicSelectActivity.
     */
    private void pushAlarmItem(SourceItemBase item) {
        ListInfoItem listInfo = new ListInfoItem();
        listInfo.searchUrl = item.searchUrl;
        AlarmContextItem alarmItem = new AlarmContextItem(getServiceName(), listInfo);
        alarmItem.setKey(item.name);
        ((AlarmMusicSelectActivity) getActivity()).applyAlarmContext(alarmItem);
    }

    /**
     * Outside alarm mode a true checkSubscription() stops here; in alarm mode the check is
     * skipped. The first track only gates the action: the queue is described by a searchUrl built
     * from getTopTracksUrl with a fixed string, 100 and 0 as format arguments.
     */
    private void playTopTracks() {
        if (!bAlarmMode && checkSubscription())
            return;

        if (tracks == null || tracks.size() == 0)
            return;

        Tracks item = tracks.get(0);
        if (item == null) return;
        NapsterSourceItem newItem = new NapsterSourceItem();
        newItem.name = "rhapsody top tracks";
        newItem.source = getServiceName();
        // Reads user info again from RhapsodySharedPreference rather than the userInfo field; its
        // username becomes the sourceKey.
        RhapsodyGetUserInfoItem userItem = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName());
        newItem.sourceKey = userItem.username;

        newItem.searchUrl = String.format(RhapsodyConstants.getTopTracksUrl(), "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi", 100, 0);
        if (bAlarmMode) {
            pushAlarmItem(newItem);
        } else {
            // The queue is pushed with a one-element list holding a new AlbumInfo and start index
            // 0, followed by the playback loading indicator.
            MusicPushHelper.pushPlayQueue(newItem, Arrays.asList(new AlbumInfo()), 0);
            showPlaybackLoading(true);
        }
    }

    /**
     * selectedPost is written by FeaturePictureThread and read on the UI thread by the featured
     * title and play buttons; it stays null until the rotation starts, so those buttons do nothing
     * before then.
     */
    List<Posts> posts = null;
    Posts selectedPost = null;

    RhapsodyRequestListener.RhapsodyListRequestListener postsListener = new RhapsodyRequestListener.RhapsodyListRequestListener<Posts>() {
        @Override
        public void onSuccess(final List<Posts> postsItemList) {
            // Lists with fewer than three posts are not stored, which keeps the posts.get(idx % 3)
            // lookup in FeaturePictureThread within range.
            if (null != postsItemList && postsItemList.size() >= 3) {
                posts = postsItemList;
                loadFeaturedPosts();
                postsLoaded = true;
                checkAllLoaded();
            } else {
                postsLoaded = true;
                checkAllLoaded();
            }
        }

        @Override
        public void onError(Throwable error) {
            postsLoaded = true;
            checkAllLoaded();
        }
    };

    /**
     * Created at most once per fragment instance by loadFeaturedPosts and stopped in onDestroy.
     */
    FeaturePictureThread featureThread = null;

    /**
     * Starts the rotation thread only once, so a second posts response reuses it, and prefetches
     * each post's detail with autoPlay false so postsById is filled before the user presses play.
     */
    private void loadFeaturedPosts() {
        if (posts == null || posts.size() < 3) return;

        if (featureThread == null) {
            featureThread = new FeaturePictureThread();
            featureThread.start();
        }

        // 预先获取每个post的详情
        for (int i = 0; i < posts.size(); i++) {
            RhapsodyRequestAction.getPostDetail(posts.get(i).id, new PostDetailListener(false), true);
        }

    }

    /**
     * Cycles the featured tile through posts 0, 1 and 2 every 5000 ms; idx modulo 3 picks the
     * post, so idx 4 selects posts.get(1). Title and image updates are posted to handler because
     * views must be changed on the UI thread. The loop ends when running is cleared, at its next
     * check after the current sleep.
     */
    class FeaturePictureThread extends Thread {
        private boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            super.run();
            int idx = 0;
            while (running) {
                if (posts != null) {
                    // posts holds at least three items here, since only lists of size three or
                    // more are ever assigned to it.
                    selectedPost = posts.get(idx % 3);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            featuredTitle.setText(selectedPost.name);
                            loadImageInto(featuredImg, selectedPost.imageUrl);
                        }
                    });
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    idx++;
                }
            }
        }
    }

    /**
     * Opens the detail page for whichever post the rotation currently shows.
     */
    private void openSelectedPost() {
        if (selectedPost == null) return;
        FragRhapsodyPostDetail fragDetail = new FragRhapsodyPostDetail();
        fragDetail.setPost(selectedPost);
        replaceFragment(getActivity(), R.id.vfrag, fragDetail, true);
    }

    /**
     * Plays the first playlist of the post currently shown. A cached detail in postsById with at
     * least one playlist plays at once; otherwise the detail is requested with autoPlay true, so
     * PostDetailListener plays it when it arrives.
     */
    private void playSelectedPost() {
        if (selectedPost == null || (!bAlarmMode && checkSubscription())) return;

        if (postsById.get(selectedPost.id) != null) {
            Posts posts = postsById.get(selectedPost.id);
            if (posts.playlists != null && posts.playlists.size() != 0) {
                // 自动播放第一个playlist
                NapsterSourceItem item2 = new NapsterSourceItem();
                item2.name = posts.name;
                item2.source = getServiceName();
                RhapsodyGetUserInfoItem userItem = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName());
                item2.sourceKey = userItem.username;
                // The playlist URL template takes the first playlist's id and a fixed string as
                // its format arguments.
                item2.searchUrl = String.format(RhapsodyConstants.getPlaylistTracksUrl(), posts.playlists.get(0).id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");
                if (bAlarmMode) {
                    pushAlarmItem(item2);
                } else {
                    MusicPushHelper.pushPlayQueue(item2, Arrays.asList(new AlbumInfo()), 0);
                    showPlaybackLoading(true);
                }
                return;
            }
        }
        // Details whose playlists are empty are never cached, so each press on such a post
        // requests the detail again and nothing plays.
        RhapsodyRequestAction.getPostDetail(selectedPost.id, new PostDetailListener(true), false);
    }

    /**
     * Keyed by post id and filled by both prefetch and play requests, only with details that have
     * at least one playlist; a later detail for the same id replaces the earlier one.
     */
    private Map<String, Posts> postsById = new HashMap<>();

    /**
     * autoPlay separates prefetch (false) from play-on-arrival (true); both paths cache the
     * detail.
     */
    class PostDetailListener implements RhapsodyRequestListener.RhapsodyListRequestListener2<Posts, String> {

        private final boolean autoPlay;

        public PostDetailListener(boolean autoPlay) {
            this.autoPlay = autoPlay;
        }

        @Override
        public void onSuccess(final Posts post, String postId) {
            // Details without playlists are dropped: neither cached nor played.
            if (post.playlists == null || post.playlists.size() == 0) return;

            postsById.put(postId, post);

            if (autoPlay) {
                NapsterSourceItem item2 = new NapsterSourceItem();
                item2.name = post.name;
                item2.source = getServiceName();
                RhapsodyGetUserInfoItem userItem = RhapsodySharedPreference.getInstance().loadUserInfo(selectedUUID, getServiceName());
                item2.sourceKey = userItem.username;
                item2.searchUrl = String.format(RhapsodyConstants.getPlaylistTracksUrl(), post.playlists.get(0).id, "ZTg0Njg0YmYtZjU0Yi00NTcyLWJjNWYtNzg4MWU5ZGM2NDhi");

                if (bAlarmMode) {
                    pushAlarmItem(item2);
                } else {
                    MusicPushHelper.pushPlayQueue(item2, Arrays.asList(new AlbumInfo()), 0);
                    showPlaybackLoading(true);
                }
            }
        }

        /**
         * Errors are ignored, so a failed play request shows no message.
         */
        @Override
        public void onError(Throwable error, String s) {
        }
    }

    List<Album> albums = null;
    /**
     * Unlike tracks and posts, the list is assigned even when null or empty; showNewForYouImage
     * then returns early.
     */
    RhapsodyRequestListener.RhapsodyListRequestListener albumsListener = new RhapsodyRequestListener.RhapsodyListRequestListener<Album>() {
        @Override
        public void onSuccess(final List<Album> albumsItemList) {
            albums = albumsItemList;
            showNewForYouImage();

            albumsLoaded = true;
            checkAllLoaded();
        }

        @Override
        public void onError(Throwable error) {
            albumsLoaded = true;
            checkAllLoaded();
        }
    };

    /**
     * Needs the first album to have non-null images, though the URL is built from the album id; an
     * id Y gives IMAGES + "/v2/albums/Y/images/500x500.png?montage=1x1".
     */
    private void showNewForYouImage() {
        if (albums == null || albums.size() == 0) return;
        Album item = albums.get(0);
        if (item == null || item.images == null) return;

        String url = String.format(RhapsodyConstants.IMAGES + "/v2/albums/%s/images/500x500.png?montage=1x1", item.id);

        loadImageInto(newForYouImg, url);

    }

    List<Artist> artists = null;
    /**
     * Stores the list whatever its size and fills the popular tile from its first artist.
     */
    RhapsodyRequestListener.RhapsodyListRequestListener artistsListener = new RhapsodyRequestListener.RhapsodyListRequestListener<Artist>() {
        @Override
        public void onSuccess(final List<Artist> artistsItemList) {
            artists = artistsItemList;
            showPopularImage();
            artistsLoaded = true;
            checkAllLoaded();
        }

        @Override
        public void onError(Throwable error) {
            artistsLoaded = true;
            checkAllLoaded();
        }
    };

    /**
     * Builds the popular tile URL from the first artist's own id with the same artist image
     * pattern as the listener network tile.
     */
    private void showPopularImage() {
        if (artists == null || artists.size() == 0) return;
        Artist item = artists.get(0);
        if (item == null) return;

        String url = String.format(RhapsodyConstants.IMAGES + "/v2/artists/%s/images/500x500.png?montage=1x1", item.id);
        loadImageInto(popularImg, url);
    }

    /**
     * ViewStub.inflate replaces the stub and works only once; showGenreTags calls this only while
     * genresLayout is null, which this method sets. A grid tap maps its position straight into
     * genreTags, the same list the grid's adapter receives.
     */
    private void inflateGenres() {
        View viewStub = cview.findViewById(R.id.viewstub_genres);
        ((ViewStub) viewStub).inflate();

        genresLayout = (LinearLayout) cview.findViewById(R.id.genres);
        allGenresGrid = (ExpendGridView) cview.findViewById(R.id.all_genres_grid);

        allGenresGrid.setFocusable(false);
        allGenresGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragRhapsodyTagDetail tagDetail = new FragRhapsodyTagDetail();
                tagDetail.setTag(genreTags.get(position));
                replaceFragment(getActivity(), R.id.vfrag, tagDetail, true);
            }
        });
    }

    /**
     * Inflated once, guarded in showTopTags by browseGenresMoreLayout being null. A grid tap maps
     * its position straight into tags, the list given to the grid's adapter.
     */
    private void inflateBrowseGenresMore() {
        View viewStub = cview.findViewById(R.id.viewstub_browse_genres_more);
        ((ViewStub) viewStub).inflate();

        browseGenresMoreLayout = (LinearLayout) cview.findViewById(R.id.browse_genres_more);
        browseGenresMoreGrid = (ExpendGridView) cview.findViewById(R.id.browse_genres_more_grid);
        browseGenresTitle = (TextView) cview.findViewById(R.id.tv_title);

        browseGenresMoreGrid.setFocusable(false);
        browseGenresTitle.setTextColor(GlobalUIConfig.p);
        browseGenresTitle.setText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_BROWSE_GENRES___MORE"));
        browseGenresMoreGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FragRhapsodyTagDetail tagDetail = new FragRhapsodyTagDetail();
                tagDetail.setTag(tags.get(position));
                replaceFragment(getActivity(), R.id.vfrag, tagDetail, true);
            }
        });
    }

    /**
     * Both are subList views of the same tags response: tags holds the first 8 or 12 entries,
     * genreTags the rest.
     */
    List<Tag> tags = null;
    List<Tag> genreTags = null;

    /**
     * On success the two show methods set the tag flags; a null or empty list reaches their else
     * branches.
     */
    RhapsodyRequestListener.RhapsodyListRequestListener tagsListener = new RhapsodyRequestListener.RhapsodyListRequestListener<Tag>() {
        @Override
        public void onSuccess(final List<Tag> tagsItemList) {
            showTopTags(tagsItemList);
            showGenreTags(tagsItemList);
        }

        @Override
        public void onError(Throwable error) {
            topTagsLoaded = true;
            genreTagsLoaded = true;
            checkAllLoaded();
        }
    };

    /**
     * The split point is 8 when isRhapsodyMode() and 12 otherwise. Example with 20 tags in that
     * mode: tags gets entries 0 to 7 for the browse-more grid and showGenreTags gets entries 8 to
     * 19; with 5 tags, all five go to tags.
     */
    private void showTopTags(List<Tag> tagsItemList) {
        if (null != tagsItemList && tagsItemList.size() != 0) {
            int startIndex;
            if (isRhapsodyMode()) {
                startIndex = 8;
            } else {
                startIndex = 12;
            }
            if (tagsItemList.size() < startIndex) {
                tags = tagsItemList;
            } else {
                tags = tagsItemList.subList(0, startIndex);
            }

            if (browseGenresMoreLayout == null)
                inflateBrowseGenresMore();

            browseGenresMoreGrid.setAdapter(new RhapsodyTagAdapter(tags, -1));

            topTagsLoaded = true;
            checkAllLoaded();
        } else {
            topTagsLoaded = true;
            checkAllLoaded();
        }
    }

    private void showGenreTags(List<Tag> tagsItemList) {
        if (null != tagsItemList && tagsItemList.size() != 0) {
            int startIndex;
            if (isRhapsodyMode()) {
                startIndex = 8;
            } else {
                startIndex = 12;
            }

            // With exactly startIndex tags nothing remains for genres, so the genre stub is not
            // inflated; 8 tags in that mode end here.
            if (tagsItemList.size() <= startIndex) {
                genreTagsLoaded = true;
                checkAllLoaded();
            } else {
                if (genresLayout == null)
                    inflateGenres();

                genreTags = tagsItemList.subList(startIndex, tagsItemList.size());
                // Shares the genre list with the RhapsodySearchOptions singleton; onDestroy resets
                // it.
                RhapsodySearchOptions.getInstance().setTags(genreTags);

                allGenresGrid.setAdapter(new RhapsodyGenreAdapter(FragRhapsodyMainContent.this, genreTags));

                genreTagsLoaded = true;
                checkAllLoaded();
            }
        } else {
            genreTagsLoaded = true;
            checkAllLoaded();
        }
    }

    /**
     * Returns early when detached. When enabled was set by this page's own logout confirmation,
     * only the flag is cleared; otherwise any open logout confirmation is closed (the
     * DlgLinkWarningNew one only when AppConfig.f) and the logged-out notice is shown.
     */
    @Override
    protected void dismissDialogs() {
        if (null == getActivity())
            return;
        super.dismissDialogs();
        if (RhapsodyConstants.enabled) {
            RhapsodyConstants.enabled = false;
        } else {
            if (AppConfig.f) {
                if (linkWarningDialog != null && linkWarningDialog.isShowing()) {
                    linkWarningDialog.dismiss();
                    linkWarningDialog = null;
                }
            }
            if (messageDialog3 != null && messageDialog3.isShowing()) {
                messageDialog3.dismiss();
                messageDialog3 = null;
            }
            showLoggedOutDialog();
        }
    }

    /**
     * Held so a second notice can replace one still showing.
     */
    MessageDialog loginDialog = null;

    /**
     * Shows a single-button notice that cannot be cancelled; its button clears the host's back
     * stack and shows the login fragment, so the user cannot stay on this page. The message key is
     * chosen by isRhapsodyMode.
     */
    private void showLoggedOutDialog() {
        if (null == getActivity())
            return;

        if (loginDialog != null && loginDialog.isShowing()) {
            loginDialog.dismiss();
            loginDialog = null;
        }

        loginDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        loginDialog.show();


        // Passes null as the title, so only the message is set.
        loginDialog.setTitleText(null);
        String message = SkinResourcesUtils.resolveString("napster_Napster_account_has_logout");
        if (!isRhapsodyMode()) {
            message = SkinResourcesUtils.resolveString("napster_Aldi_Life_account_has_logout");
        }
        loginDialog.setMessageText(message);
        loginDialog.setSingleButtonText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_I_got_it"));
        loginDialog.setTwoButtonMode(false);
        loginDialog.setCanceledOnTouchOutside(false);
        loginDialog.setCancelable(false);
        loginDialog.setSingleButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginDialog.dismiss();
                if (bAlarmMode) {
                    ((AlarmMusicSelectActivity) (FragRhapsodyMainContent.this.getActivity())).clearBackStack();
                } else {
                    ((MusicContentPagersActivity) (FragRhapsodyMainContent.this.getActivity())).clearBackStack();
                }
                FragRhapsodyLogin fragLogin = new FragRhapsodyLogin();
                FragTabUtils.replaceFragment(FragRhapsodyMainContent.this.getActivity(), R.id.vfrag, fragLogin, false);
            }
        });
    }

    /**
     * Held so a second notice can replace one still showing.
     */
    MessageDialog inUseDialog = null;

    /**
     * Closes an open MessageDialog logout confirmation and shows the account-in-use notice; unlike
     * dismissDialogs it does not read enabled, and its button only closes the notice without
     * navigating.
     */
    @Override
    protected void dismissDialogsForAccountConflict() {
        if (null == getActivity())
            return;

        super.dismissDialogsForAccountConflict();

        if (null != messageDialog3 && messageDialog3.isShowing()) {
            messageDialog3.dismiss();
            messageDialog3 = null;
        }
        showAccountInUseDialog();
    }

    private void showAccountInUseDialog() {
        if (null == getActivity())
            return;

        if (inUseDialog != null && inUseDialog.isShowing()) {
            inUseDialog.dismiss();
            inUseDialog = null;
        }

        inUseDialog = new MessageDialog(getActivity(), R.style.CustomDialog);
        inUseDialog.show();

        inUseDialog.setTitleText(null);
        String message = SkinResourcesUtils.resolveString("content_Napster_account_is_in_use_in_another_location_");
        if (!isRhapsodyMode()) {
            message = SkinResourcesUtils.resolveString("napster_Aldi_Life_account_is_in_use_in_another_location_");
        }
        inUseDialog.setMessageText(message);
        inUseDialog.setSingleButtonText(SkinResourcesUtils.getResourceString(WAApplication.instance, 0, "napster_Confirm"));
        inUseDialog.setTwoButtonMode(false);
        inUseDialog.setCanceledOnTouchOutside(false);
        inUseDialog.setCancelable(false);
        inUseDialog.setSingleButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inUseDialog.dismiss();
            }
        });

    }

    /**
     * Hides the application-wide loading indicator only when all six flags are true; individual
     * requests show the indicator but never hide it themselves.
     */
    private void checkAllLoaded() {
        if (tracksLoaded && postsLoaded && albumsLoaded && artistsLoaded && topTagsLoaded && genreTagsLoaded) {
            WAApplication.instance.showLoading(getActivity(), false, null);
        }
    }

    /**
     * Resets the search options filled by showGenreTags and stops the rotation thread, whose loop
     * exits at its next check, up to 5000 ms later.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        RhapsodySearchOptions.getInstance().reset();
        if (featureThread != null) {
            featureThread.setRunning(false);
            featureThread = null;
        }
    }
}
