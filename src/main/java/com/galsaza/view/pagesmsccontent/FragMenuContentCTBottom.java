/*
 * Drives a bottom mini-player bar for the current playback device, showing its name, the track and
 * artist, a play/pause button, the cover image and a background image. Subclasses call initViews
 * to bind the widgets, then setClickListener to wire the play button and footer; setClickListener
 * dereferences both widgets, so it must come after initViews. Updates arrive two ways: broadcasts
 * handled by playReceiver once a subclass calls registerPlayReceiver, and AlbumMetadataUpdater
 * messages received through the Observer hook between onCreate and onDestroy, which are posted to
 * uiHandler. Play-button taps send DLNA commands chosen from the device's play-state string, and
 * iHeartRadio content first checks live versus non-live and the explicit-content setting.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.action.newiheartradio.IHeartRadioSharedPreference;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.newiheartradio.NIHeartRadioGetUserInfoItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.dlg.MessageDialog;
import com.galsaza.view.pagesmsccenter.BasePlayView;
import com.galsaza.view.pagesmsccontent.favorites.FragTabFavorite;
import com.galsaza.view.pagesmsccontent.mymusic.FragTabMusicFolderList;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragExplicitContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.utils.NIheartRadioDialogUtils;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

/**
 * Abstract base for the bar; concrete subclasses supply the layout and decide when to call
 * initViews and register or unregister the receiver.
 */
public abstract class FragMenuContentCTBottom extends RUDY_BaseFragment implements Observer {
    /**
     * Placeholder shown by updateCoverArt whenever BasePlayView has no cached cover bitmap.
     */
    private static final int DEF_ALBUM_IMG = R.drawable.global_images;

    /**
     * Handles every tap on the bar and then hands it to the subclass through onPrimaryClick and
     * onFooterClick. Nothing happens while there is no current device.
     */
    abstract class ViewOnClickListener implements View.OnClickListener {
        public abstract void onPrimaryClick(View v);

        @Override
        public void onClick(View v) {
            DeviceItem dev = WAApplication.instance.currentDevice;
            if (dev == null) return;
            DeviceInfoExt devExt = dev.deviceInfoExt;
            // Play-button branch: works out the next state, sends the matching DLNA command, then
            // updates the device model and the icon at once, without waiting for the device to
            // report back.
            if (v == playButton) {
                DeviceItem curDev = WAApplication.instance.currentDevice;
                // The else belongs to the inner if. Taps are dropped while the device's
                // playStatusTimer is not ready, and an accepted tap marks the timer, so quick
                // repeated taps cannot send overlapping commands.
                if (curDev != null) if (!curDev.deviceInfoExt.playStatusTimer.isReady())
                    return;
                else curDev.deviceInfoExt.playStatusTimer.mark();
                String state = devExt.getPlayStatus();
                // A live iHeartRadio station (parentId "LIVE", compared in upper case) is never
                // paused. A tap stops it, or restarts it from index 0 of "CurrentQueue".
                if (GlobalConstant.IHEARTRADIO_ENABLED && devExt.getSourceName().equals("iHeartRadio") &&
                        devExt.albumInfo instanceof IHeartRadioAlbumInfo &&
                        ((IHeartRadioAlbumInfo)devExt.albumInfo).parentId.toUpperCase().equals("LIVE")) {
                    if (state.equals("PLAYING")) {
                        WAApplication.instance.getDlnaServiceProvider().stopPlayback();
                        state = "STOPPED";
                    } else {
                        WAApplication.instance.getDlnaServiceProvider().playQueueIndex("CurrentQueue", 0);
                        state = "TRANSITIONING";
                    }
                } else {
                    // Every other source uses STOPPED→play, PLAYING→pause and
                    // PAUSED_PLAYBACK→play. Any other state string sends nothing but is still
                    // written back and redrawn.
                    if (state.equals("STOPPED")) {
                        // A stopped non-live iHeartRadio item restarts from the queue instead of
                        // calling play(). This only happens when the saved user info allows
                        // explicit content ("1").
                        if (GlobalConstant.IHEARTRADIO_ENABLED && devExt.getSourceName().equals("iHeartRadio") &&
                                devExt.albumInfo instanceof IHeartRadioAlbumInfo &&
                                !((IHeartRadioAlbumInfo)devExt.albumInfo).parentId.toUpperCase().equals("LIVE")) {
                            // check explicit
                            NIHeartRadioGetUserInfoItem item = IHeartRadioSharedPreference.getInstance().loadUserInfoFromDevice();
                            // An explicitContent value of "0" opens the restriction dialog and
                            // returns early, so neither the state nor the listener is touched. If
                            // the user info is null or has another value, no command is sent and
                            // the state stays STOPPED.
                            if (item != null && item.explicitContent.equals("0")) {
                                LogsUtil.logVerbose("IHEART_NEW", "底部播放时判断Explicit Content");
                                showExplicitContentDialog(SkinResourcesUtils.resolveString("iheartradio_Explicit_Content_Restricted"), SkinResourcesUtils.resolveString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_"), SkinResourcesUtils.resolveString("content_Cancel"), SkinResourcesUtils.resolveString("iheartradio_Options"));
                                return;
                            } else if (item != null && item.explicitContent.equals("1")) {
                                WAApplication.instance.getDlnaServiceProvider().playQueueIndex("CurrentQueue", 0);
                                state = "TRANSITIONING";
                            }
                        } else {
                            WAApplication.instance.getDlnaServiceProvider().play();
                            state = "PLAYING";
                        }
                    }
                    else if (state.equals("PLAYING")) {
                        WAApplication.instance.getDlnaServiceProvider().pause();
                        state = "PAUSED_PLAYBACK";
                    }
                    else if (state.equals("PAUSED_PLAYBACK")) {
                        // Resuming a paused non-live iHeartRadio item runs the same
                        // explicit-content check, but any value other than "0" (including null
                        // user info) falls through to play().
                        if (GlobalConstant.IHEARTRADIO_ENABLED && devExt.getSourceName().equals("iHeartRadio") &&
                                devExt.albumInfo instanceof IHeartRadioAlbumInfo &&
                                !((IHeartRadioAlbumInfo)devExt.albumInfo).parentId.toUpperCase().equals("LIVE")) {
                            // check explicit
                            NIHeartRadioGetUserInfoItem item = IHeartRadioSharedPreference.getInstance().loadUserInfoFromDevice();
                            if (item != null && item.explicitContent.equals("0")) {
                                LogsUtil.logVerbose("IHEART_NEW", "底部播放时判断Explicit Content");
                                showExplicitContentDialog(SkinResourcesUtils.resolveString("iheartradio_Explicit_Content_Restricted"), SkinResourcesUtils.resolveString("iheartradio_Custom_radio_may_contain_explicit_lyrics__You_can_turn_on_explicit_content_in_Options_"), SkinResourcesUtils.resolveString("content_Cancel"), SkinResourcesUtils.resolveString("iheartradio_Options"));
                                return;
                            }
                        }
                        WAApplication.instance.getDlnaServiceProvider().play();
                        state = "PLAYING";
                    }
                }
                // The optimistic state is stored on the device so that a later broadcast-driven
                // updatePlayState sees the same value until the device reports otherwise.
                devExt.setPlayStatus(state);
                updatePlayState(state);
                if(clickListener != null) {
                    clickListener.onPrimaryClick(v);
                }
            } else if (v == albumImage) {
                if(clickListener != null) {
                    clickListener.onPrimaryClick(v);
                    footerLayout.performClick();
                }
            } else if (v == footerLayout) {
                // Footer taps reach onFooterClick unless the source is a stopped, non-live
                // iHeartRadio item. In that case the tap is swallowed.
                if (!(GlobalConstant.IHEARTRADIO_ENABLED && devExt.getSourceName().equals("iHeartRadio") &&
                        devExt.albumInfo instanceof IHeartRadioAlbumInfo &&
                        !((IHeartRadioAlbumInfo)devExt.albumInfo).parentId.toUpperCase().equals("LIVE") &&
                        devExt.getPlayStatus().equals("STOPPED"))) {
                    if(clickListener != null) clickListener.onFooterClick(v);
                }
            }
        }
        public abstract void onFooterClick(View v);
    }


    protected ImageView      albumImage;
    protected ImageView      playButton;
    protected TextView       titleView;
    protected TextView       singerView;
    protected TextView       deviceNameView;
    protected ProgressBar    progressBar;
    protected RelativeLayout footerLayout;
    protected ImageView      blurBackground;
    /**
     * new Handler() binds to the looper of the thread that creates the fragment. Observer
     * callbacks post here so that widget updates run on that thread.
     */
    protected Handler uiHandler = new Handler();

    Activity activity;
    ViewOnClickListener clickListener;
    /**
     * Guards against registering or unregistering playReceiver twice. Unregistering a receiver
     * that was never registered throws.
     */
    boolean receiverRegistered = false;
    Resources resources = null;

    public FragMenuContentCTBottom() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached activity reference taken once at creation; the receiver and dialogs call
        // getActivity() again instead.
        activity = getActivity();
        // The observer is added here and removed in onDestroy.
        AlbumMetadataUpdater.getInstance().addObserver(FragMenuContentCTBottom.this);
    }

    @Override
    public void onDestroy() {
        AlbumMetadataUpdater.getInstance().deleteObserver(FragMenuContentCTBottom.this);
        super.onDestroy();
    }


    /**
     * Must run before setClickListener, applyThemeStyle or any update method, since they all use
     * these fields and the resources field.
     */
    protected void initViews(View view) {
        resources = WAApplication.instance.getResources();

        albumImage = (ImageView) view.findViewById(R.id.vsong_album);
        playButton = (ImageView) view.findViewById(R.id.vsong_play);
        titleView = (TextView) view.findViewById(R.id.vsong_title);
        singerView = (TextView) view.findViewById(R.id.vsong_singer);
        deviceNameView = (TextView) view.findViewById(R.id.vdev_name);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
        footerLayout = (RelativeLayout) view.findViewById(R.id.vfooter);
        blurBackground = (ImageView) view.findViewById(R.id.minibar_bg);
        applyThemeStyle();
    }

    private void applyThemeStyle() {
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Sizes are given in raw pixels scaled by density, so 18 becomes 36 px at density 2.0,
        // which equals 18 dp and ignores the user's font scale.
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * dm.density);
        singerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16 * dm.density);

        // Solid-background mode replaces the background image with a flat colour and tints the
        // cover overlay. Custom text colours are applied only when solid mode is off.
        if (AppConfig.useSolidBackground) {
            blurBackground.setImageDrawable(new ColorDrawable(GlobalUIConfig.backgroundColor));

            ImageView fgBlurCover = (ImageView) footerLayout.findViewById(R.id.vcover_blur_fg);
            fgBlurCover.setImageDrawable(new ColorDrawable(resources.getColor(R.color.color_10ffffff)));
        } else if (AppConfig.useCustomTextColor) {
            titleView.setTextColor(GlobalUIConfig.titleColor);
            singerView.setTextColor(GlobalUIConfig.subtitleColor);
        }
    }

    /**
     * The album image is not attached here, so its branch in onClick runs only if a subclass
     * attaches the listener to it.
     */
    public void setClickListener(ViewOnClickListener listener) {
        this.clickListener = listener;
        playButton.setOnClickListener(listener);
        footerLayout.setOnClickListener(listener);
    }


    // 弹出explicit content窗
    private void showExplicitContentDialog(String title, String message, String no, String yes) {
        // Cancel just closes the dialog. Options opens NFragExplicitContent in the vfrag container
        // (added with the boolean flag true) before closing the dialog.
        NIheartRadioDialogUtils.showTwoButtonDialog(getActivity(), title, message, no, yes, new MessageDialog.MessageDlgClickListener() {
            @Override
            public void onCancel() {
                NIheartRadioDialogUtils.dismissDialog();
            }

            @Override
            public void onOption() {
                NFragExplicitContent fragExplicitContent = new NFragExplicitContent();
                FragTabUtils.addFragment(getActivity(),
                        R.id.vfrag, fragExplicitContent, true);
                NIheartRadioDialogUtils.dismissDialog();
            }
        });
    }

    /**
     * Receiver
     */

    protected void registerPlayReceiver() {
        // The action strings must match the senders' strings exactly, including the trailing
        // spaces on three of them, or the broadcasts will not be delivered here.
        if ( !receiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("play status update");
            filter.addAction("album info update ");
            filter.addAction("album cover update ");
            filter.addAction("update load place holder");
            filter.addAction("bottom alias");
            filter.addAction("tick time update ");
            getActivity().registerReceiver(playReceiver, filter);
            receiverRegistered = true;
        }
    }

    protected void unregisterPlayReceiver() {
        if (receiverRegistered) {
            getActivity().unregisterReceiver(playReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Runs on the main thread for each matching broadcast and ignores all of them while no device
     * is selected. "album cover update " is registered but has no branch, so it is ignored.
     */
    BroadcastReceiver playReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DeviceItem dev = WAApplication.instance.currentDevice;
            if(dev == null) return;
            final DeviceInfoExt devExt = dev.deviceInfoExt;
            String action = intent.getAction();
            if (action.equals("album info update ")) {
                updateDevice(dev);
            } else if (action.equals("play status update")) {
                updatePlayState(devExt.getPlayStatus());
                // The play-state change is passed on to whichever content fragment sits in vfrag,
                // if it is a favorites or music-folder list that shows its own play state.
                FragmentManager fm = getActivity().getSupportFragmentManager();
                Fragment fragContent = fm.findFragmentById(R.id.vfrag);
                if (fragContent != null) {
                    if (fragContent instanceof FragTabFavorite) {
                        ((FragTabFavorite)fragContent).updatePlayState();
                    } else if (fragContent instanceof FragTabMusicFolderList) {
                        ((FragTabMusicFolderList)fragContent).updatePlayStatus();
                    }
                }
            } else if (action.equals("update load place holder")) {
                // Clears the back stack, shows the placeholder content and hides the footer. This
                // only happens when hosted by MusicContentPagersActivity with a vfrag container,
                // and any failure is logged rather than rethrown.
                try {
                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof MusicContentPagersActivity) {
                        MusicContentPagersActivity act = (MusicContentPagersActivity) activity;
                        View view = act.findViewById(R.id.vfrag);
                        if (view != null) {
                            act.clearBackStack();
                            FragTabUtils.replaceFragment(act, R.id.vfrag, new FragMenuContentPlaceHolder(), false);
                            FragMenuContentCT.setFooterVisible(false);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (action.equals("bottom alias")) {
                updateDevice(dev);
            } else if (action.equals("tick time update ")) {
                onTickTime(devExt);
            }
        }
    };


    /**
     * Returns null when there is no current device, and each caller checks for that.
     */
    private DeviceInfoExt getCurrentDevice() {
        DeviceItem dev = WAApplication.instance.currentDevice;
        return (dev != null) ? dev.deviceInfoExt : null;
    }

    /*
     * UI Update
     */

    private void updatePlayState(String state) {
        // Called before initViews, this does nothing. An empty or null state, or a missing device,
        // shows the pause drawable.
        if (playButton == null) return;
        if (state == null || state.length() <= 0) {
            setPlayButtonDrawable(R.drawable.select_minibar_pause);
            return;
        }

        DeviceInfoExt devExt = getCurrentDevice();
        if (devExt == null) {
            setPlayButtonDrawable(R.drawable.select_minibar_pause);
            return;
        }

        boolean bIsiHeart = devExt.getSourceName().equals("iHeartRadio");
        // Only PLAYING changes the icon. Live iHeartRadio gets its own play drawable, and every
        // other state, including STOPPED and unknown ones, shows the pause drawable.
        if (state.equals("STOPPED")) {
            setPlayButtonDrawable(R.drawable.select_minibar_pause);
        }
        else if (state.equals("PLAYING")) {
            if (GlobalConstant.IHEARTRADIO_ENABLED && bIsiHeart && devExt.albumInfo instanceof IHeartRadioAlbumInfo &&
                    ((IHeartRadioAlbumInfo)devExt.albumInfo).parentId.toUpperCase().equals("LIVE"))
                setPlayButtonDrawable(R.drawable.select_icon_mymusic_niheartradio_play);
            else
                setPlayButtonDrawable(R.drawable.select_minibar_play);
        }
        else if (state.equals("PAUSED_PLAYBACK"))
            setPlayButtonDrawable(R.drawable.select_minibar_pause);
        else
            setPlayButtonDrawable(R.drawable.select_minibar_pause);
    }

    private void setPlayButtonDrawable(int drawId) {
        // Rejects non-positive resource ids before looking them up.
        if (drawId <= 0) return;
        Drawable draw = resources.getDrawable(drawId);
        if (draw != null && playButton != null) {
            playButton.setBackgroundDrawable(draw);
        }
    }

    private void onTickTime(DeviceInfoExt devExt) {

    }

    /**
     * Shared refresh for metadata updates and alias broadcasts. It redraws the text, runs the tick
     * hook and asks MenuSlideInstaller to hide its fragment.
     */
    private void updateDevice(DeviceItem obj) {
        if(obj != null) {
            updateTitleAndSinger(obj);
            onTickTime(obj.deviceInfoExt);
            MenuSlideInstaller.getInstance().notifyFragmentHide();
        }
    }


    private void updateTitleAndSinger(DeviceItem dev) {
        // Spotify playback adds a 20-dimension-square source icon after the title, and any other
        // source clears it. This runs before the null check, so the icon is cleared even when no
        // device is given.
        boolean spotiSource = dev != null && dev.deviceInfoExt != null && dev.deviceInfoExt.isSpotify();
        if (spotiSource) {
            Drawable drawable = resources.getDrawable(R.drawable.sourcemanage_sourcehome_010_selected);
            drawable.setBounds(0, 0,
                    resources.getDimensionPixelSize(R.dimen.width_20),
                    resources.getDimensionPixelSize(R.dimen.width_20));
            titleView.setCompoundDrawables(null, null, drawable, null);
        } else {
            titleView.setCompoundDrawables(null, null, null, null);
        }

        if (dev == null) return;

        // The title line shows the device name, falling back to its SSID and then to an empty
        // string.
        String title = dev.name;
        if (StringUtils.isEmpty(title)) {
            title = dev.ssidName;
            if (StringUtils.isEmpty(title))
                title = "";
        }
        titleView.setText(title);

        DeviceInfoExt devExt = dev.deviceInfoExt;
        if (devExt == null || devExt.albumInfo == null) {
            singerView.setText("");
            return;
        }

        // The subtitle is "title - artist". Under simplified-Chinese locales, TuneIn replaces the
        // artist with a localized label.
        String content = (devExt.albumInfo.title == null) ? "" : (devExt.albumInfo.title + " - ");
        String sourceString = devExt.getSourceName();
        String singerText = devExt.albumInfo.artist;
        if (IPlayQueueTypeImpl.isTuneIn(sourceString) && UserPhoneInfo.isChineseSimplified()) {
            singerText = SkinResourcesUtils.resolveString("content_TuneIn");
        }
        content = content + singerText;
        // When both parts are empty the text is " - ", which trims to "-", so the line is blanked
        // instead of showing a lone dash.
        if (content.trim().equals("-")) content = "";
        singerView.setText(content);

    }

    private void updateCoverArt() {
        // Skipped until the image view has been laid out with a width and the fragment is
        // attached. Until then the previous image stays.
        if (getActivity() == null || albumImage == null || albumImage.getWidth() == 0)
            return;
        DeviceItem dev = WAApplication.instance.currentDevice;
        if(dev == null) return;

        // The cover comes from the bitmap BasePlayView last cached, not from the message, so this
        // bar and the player view show the same image.
        Bitmap cover = BasePlayView.cachedBitmap;
        if (cover == null) {
            albumImage.setImageResource(DEF_ALBUM_IMG);
        } else {
            albumImage.setImageBitmap(cover);
        }
    }

    private void updateBlurBackground(MessageAlbumObject message) {
        if (albumImage == null || footerLayout == null)
            return;

        DeviceInfoExt devExt = getCurrentDevice();
        boolean spotify = devExt != null && devExt.isSpotify();
        // Spotify always gets a plain black background, whatever image the message carries.
        if (spotify) {
            blurBackground.setImageDrawable(new ColorDrawable(Color.BLACK));
            return;
        }

        // The message data must be an Object[] whose first element is a Bitmap or null. A null
        // bitmap falls back to the solid colour or the default background resource.
        Bitmap image = (Bitmap) ((Object[]) message.getData())[0];
        if (image == null) {
            if (AppConfig.useSolidBackground) {
                blurBackground.setImageDrawable(new ColorDrawable(GlobalUIConfig.backgroundColor));
            } else {
                blurBackground.setImageResource(R.drawable.icon_btm_common_bg);
            }
        } else {
            blurBackground.setImageBitmap(image);
        }
    }


    /*
     * Update View
     */

    private void handleAlbumMessage(Object data) {
        // Each message type maps to one UI refresh posted to uiHandler, so update can be called
        // from any thread. Unknown types are ignored.
        final MessageAlbumObject message = (MessageAlbumObject) data;
        if (uiHandler == null) return;

        if (message.getType() == MessageAlbumType.TYPE_UPDATE_ALBUMINFO) {

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateDevice(WAApplication.instance.currentDevice);
                }
            });

        } else if (message.getType().equals(MessageAlbumType.TYPE_UPDATE_SEEKTIME)) {

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    onTickTime(getCurrentDevice());
                }
            });

        } else if (message.getType() == MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG) {

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateBlurBackground(message);
                }
            });

        } else if (message.getType() == MessageAlbumType.TYPE_UPDATE_COVER) {

            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateCoverArt();
                }
            });
        }
    }

    @Override
    public synchronized void update(Observable observable, Object data) {
        if (data instanceof MessageAlbumObject) {
            handleAlbumMessage(data);
        }
    }
}
