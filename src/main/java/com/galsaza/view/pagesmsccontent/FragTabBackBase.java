/*
 * Base fragment for content pages: it provides shared back navigation, empty-view helpers,
 * observer registration, and a preset workflow that saves albums or radio stations to numbered
 * device keys. Each doPreset method stores a PresetModeItem in mItem, builds a DlgPresetKey and
 * calls showPresetDlg, which queries the device key mapping and shows the dialog once the mapping
 * arrives. A key click rewrites that slot in the returned list, pushes the list through
 * MusicPushHelper, and on reply either confirms the slot in the dialog or blanks it. Replies pass
 * through the inherited handler uihd, and all of its pending callbacks are cleared when a reply
 * lands.
 */
package com.galsaza.view.pagesmsccontent;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.PresetModeItem;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.qobuz.observable.QobuzObervableInstaller;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.model.tidal.obervable.TidalObserInstaller;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.alarm.AlarmMusicSelectActivity;
import com.galsaza.view.contentview_tintcolor.ContentView;
import com.galsaza.view.contentview_tintcolor.ContentViewImpl;
import com.galsaza.view.dlg.DlgPresetKey;

import config.GlobalUIConfig;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

/**
 * Implements ContentView by delegating to contentView. Implements Observer so the five observables
 * registered in onCreate can call update, which does nothing here and can be overridden by
 * subclasses.
 */
public class FragTabBackBase extends LoadingFragment implements ContentView, Observer {

    /**
     * Built anew by each doPreset method before showPresetDlg runs; showPresetDlg and the
     * key-click callbacks all read it, so it must be assigned first.
     */
    private DlgPresetKey dlgPreset;
    /**
     * Recomputed on every onAttach, so attaching to a different host activity changes it.
     */
    protected boolean bAlarmMode = false;
    /**
     * Device UUID the page acts on: the selected device in alarm mode, otherwise the current
     * device; it stays null when that device is null.
     */
    protected String selectedUUID = null;
    /**
     * Created lazily on the first initPageView call and reused on later calls.
     */
    ContentView contentView = null;
    private Resources mResource = null;
    /**
     * Item being preset; each doPreset call replaces it, and addNewTimeStamp may rewrite its
     * songId during a key click.
     */
    private PresetModeItem mItem = null;

    @Override
    public void initPageView(View pageView) {
        if (contentView == null) {
            contentView = new ContentViewImpl();
        }
        contentView.initPageView(pageView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof AlarmMusicSelectActivity) {
            bAlarmMode = true;
            selectedUUID = null;
            selectedUUID = WAApplication.instance.selectedDevice != null ?
                    WAApplication.instance.selectedDevice.uuid : null;
        } else {
            bAlarmMode = false;
            selectedUUID = null;
            selectedUUID = WAApplication.instance.currentDevice != null ?
                    WAApplication.instance.currentDevice.uuid : null;
        }
    }

    // image loading option
    protected int getImgOnLoading() {
        // All three image hooks return global_banner; they are protected so subclasses can supply
        // other placeholders for loading, empty URI and failure.
        int ret = R.drawable.global_banner;
        return ret;
    }

    protected int getImgForEmptyUri() {
        int ret = R.drawable.global_banner;
        return ret;
    }

    protected int getImgOnFail() {
        int ret = R.drawable.global_banner;
        return ret;
    }

    /**
     * Turns the given view into a back control; each click runs goBack.
     */
    protected void bindSlotsForBackView(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /**
     * Inside MusicContentPagersActivity, going back slides to the left page; any other host
     * activity is finished.
     */
    protected void goBack() {
        if (getActivity() instanceof MusicContentPagersActivity) {
            ((MusicContentPagersActivity) getActivity()).showLeftPage(true);
        } else {
            getActivity().finish();
        }
    }

    /**
     * Acts only when attached to MusicContentPagersActivity, asking it to show its menu; it does
     * nothing when detached or hosted elsewhere.
     */
    protected void withWaiting3sShowing() {
        FragmentActivity a = getActivity();
        if (a != null) {
            if (a instanceof MusicContentPagersActivity) {
                ((MusicContentPagersActivity) a).showMenu();
            }
        }
    }

    /**
     * Uses the same guard as withWaiting3sShowing, but asks the pager activity to check its load
     * timeout instead.
     */
    protected void setPlayStatus() {
        FragmentActivity a = getActivity();
        if (a != null) {
            if (a instanceof MusicContentPagersActivity) {
                ((MusicContentPagersActivity) a).checkLoadTimeout();
            }
        }
    }

    protected void presetKeyLoadingPreparing() {
        // Shows the wait spinner and posts a 5000 ms fallback that hides it. The reply relays in
        // backUpRadio, presetKeyMapping and presetMusics call removeCallbacksAndMessages(null),
        // which drops this fallback once the device answers.
        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("content_Please_wait"));
        uihd.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 5000);
    }

    protected void backUpRadio(PresetModeItem modeItem, final IDlnaQueryListener listener) {
        // Sends the preset mode to the device and forwards the reply to listener on uihd. Nothing
        // is forwarded when uihd or listener is null.
        MusicPushHelper.setPresetMode(modeItem, new IDlnaQueryListener() {
            @Override
            public void onResult(final Map result) {
                if (uihd != null) {
                    // Passing null removes every pending callback and message, which also cancels
                    // the spinner timeouts posted by presetKeyLoadingPreparing and showPresetDlg.
                    uihd.removeCallbacksAndMessages(null);
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResult(result);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final Throwable throwable) {
                if (uihd != null) {
                    uihd.removeCallbacksAndMessages(null);
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                // The stack trace is printed only when a listener exists to
                                // receive the error.
                                throwable.printStackTrace();
                                listener.onError(throwable);
                            }
                        }
                    });
                }
            }
        });

    }

    /**
     * Follows the same relay pattern as backUpRadio, here for writing the key mapping queue. key
     * is the 1-based key number; callers pass pos + 1.
     */
    protected void presetKeyMapping(ListInfoItem infoItem, List<KeyItem> keyItems, int key, final IDlnaQueryListener listener) {
        MusicPushHelper.updateKeyMappingQueue(infoItem, keyItems, key, new IDlnaQueryListener() {
            @Override
            public void onResult(final Map result) {
                if (uihd != null) {
                    uihd.removeCallbacksAndMessages(null);
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResult(result);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final Throwable throwable) {
                if (uihd != null) {
                    uihd.removeCallbacksAndMessages(null);
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                throwable.printStackTrace();
                                listener.onError(throwable);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 收藏多个音乐
     *
     * @param infoItem
     * @param currentTracks
     * @param keyItems
     * @param key
     * @param listener
     */
    protected void presetMusics(ListInfoItem infoItem, List<AlbumInfo> currentTracks, List<KeyItem> keyItems, int key, final IDlnaQueryListener listener) {

        // Pushes the track list for key together with the key list, then forwards the reply
        // through uihd as presetKeyMapping does, so listener runs on the handler's thread.
        MusicPushHelper.updateListInfoQueue(infoItem, currentTracks, keyItems, key, new IDlnaQueryListener() {
            @Override
            public void onResult(final Map result) {
                if (uihd != null) {
                    uihd.removeCallbacksAndMessages(null);
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResult(result);
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final Throwable throwable) {
                if (uihd != null) {
                    uihd.removeCallbacksAndMessages(null);
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                throwable.printStackTrace();
                                listener.onError(throwable);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 添加UI更新listener
        MenuSlideInstaller.getInstance().addObserver(this);
        AlbumMetadataUpdater.getInstance().addObserver(this);
        TidalObserInstaller.getInstance().addObserver(this);
        MenuRightFragInstaller.getInstance().addObserver(this);
        QobuzObervableInstaller.getInstance().addObserver(this);

        // Read from the application, not the host activity.
        mResource = WAApplication.instance.getResources();
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same five observables, then releases the host activity through
        // FragTabUtils; the preset dialog's dismiss listener makes the same release call.
        super.onDestroy();
        // 释放UI更新listener
        MenuSlideInstaller.getInstance().deleteObserver(this);
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
        TidalObserInstaller.getInstance().deleteObserver(this);
        MenuRightFragInstaller.getInstance().deleteObserver(this);
        QobuzObervableInstaller.getInstance().deleteObserver(this);

        FragTabUtils.releaseActivity(getActivity());
    }

    @Override
    public void updateThemeWisound() {
    }

    @Override
    public void update(Observable observable, Object data) {

    }

    protected void bindListViewOnScrollListener(final ListView listView) {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Acts only when scrolling settles into the idle state. It reads the first and
                // last visible positions and the last adapter index; for example, an adapter of 20
                // items gives maxPos 19.
                if (scrollState == SCROLL_STATE_IDLE) {
                    int currentVisibleFirstItemPos = 0;
                    int currentVisibleLastItemPos = 0;
                    currentVisibleFirstItemPos = listView.getFirstVisiblePosition();
                    currentVisibleLastItemPos = listView.getLastVisiblePosition();
                    int maxPos = listView.getAdapter().getCount() - 1;
                    if (currentVisibleLastItemPos <= maxPos) {

                    } else {

                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    protected void showEmptyView(boolean showEmpty) {
        // These single-argument overloads act on cview, the inherited page view.
        showEmptyView(cview, showEmpty);
    }

    protected void setEmptyText(String text) {
        setEmptyText(cview, text);
    }

    protected void setEmptyText(int textId) {
        setEmptyText(cview, textId);
    }

    /**
     * A null text leaves the label unchanged. A non-null text also resets the colour to
     * GlobalUIConfig.emptyTextColor, which the resource-id overload does not do.
     */
    protected void setEmptyText(View contentView, String text) {
        if (contentView != null) {
            View v = contentView.findViewById(R.id.emtpy_textview);
            if (v != null) {
                TextView tv = (TextView) v;
                if (text != null) {
                    tv.setText(text);
                    tv.setTextColor(GlobalUIConfig.emptyTextColor);
                }
            }
        }
    }

    /**
     * Returns null when contentView is null or has no emtpy_textview, so callers must check the
     * result.
     */
    protected TextView getEmptyTextView(View contentView) {
        if (contentView != null) {
            View v = contentView.findViewById(R.id.emtpy_textview);
            if (v != null) {
                TextView tv = (TextView) v;
                return tv;
            }
        }
        return null;
    }

    /**
     * Sets the text from a resource id and leaves the current colour as it is.
     */
    protected void setEmptyText(View contentView, int textId) {
        if (contentView != null) {
            View v = contentView.findViewById(R.id.emtpy_textview);
            if (v != null) {
                TextView tv = (TextView) v;
                tv.setText(textId);
            }
        }
    }

    /**
     * Changes only the text colour. A later setEmptyText call with a String resets it to
     * GlobalUIConfig.emptyTextColor.
     */
    protected void setEmptyViewColor(View contentView, int color) {
        if (contentView != null) {
            View v = contentView.findViewById(R.id.emtpy_textview);
            if (v != null) {
                TextView tv = (TextView) v;
                tv.setTextColor(color);
            }
        }
    }

    /**
     * The background is repainted on every call, including when hiding. GONE takes the layout out
     * of measurement instead of only making it invisible.
     */
    protected void showEmptyView(View contentView, boolean showEmpty) {
        if (contentView != null) {
            View v = contentView.findViewById(R.id.emtpy_layout);
            if (v != null) {
                v.setBackgroundColor(GlobalUIConfig.emptyBackgroundColor);
                if (showEmpty) {
                    v.setVisibility(View.VISIBLE);
                } else {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Album preset with backup. The item's albums list goes through presetMusics, and the queue
     * item carries deviceId as loginUsername. The dialog appears only after showPresetDlg receives
     * the key mapping.
     */
    public void doPresetAlbums(PresetModeItem item) {
        mItem = item;
        if (mItem != null) {
            dlgPreset = new DlgPresetKey(mItem.activity);
            dlgPreset.showPresetInfo(mItem.name);
            dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
                @Override
                public void onItemKeyClick(final int pos, final List<KeyItem> keyItems) {
                    // Runs before the duplicate check, so the check compares the songId as
                    // addNewTimeStamp may have rewritten it.
                    addNewTimeStamp();
                    // Aborts with a toast when songId already sits on a key other than the clicked
                    // one; re-presetting the same key is allowed. Example: with names A, B, C and
                    // songId B, clicking pos 0 aborts and clicking pos 1 proceeds.
                    for (int i = 0; i < keyItems.size(); i++) {
                        if (mItem.songId.equals(keyItems.get(i).name)) {
                            if (!mItem.songId.equals(keyItems.get(pos).name)) {
                                WAApplication.instance.showToast(mItem.activity,
                                        true, SkinResourcesUtils.resolveString("mymusic_Songs_already_exists"));
                                return;
                            }
                        }
                    }

                    ListInfoItem infoItem = new ListInfoItem(mItem.songId, mItem.stationId, mItem.imageUrl);
                    infoItem.loginUsername = mItem.deviceId;
                    infoItem.setOffsetAndLimit(mItem.position, mItem.type);
                    // The slot's previous name and picture are saved for applySourceLabel on
                    // success, because the lines below overwrite the slot in place.
                    final String oldName = keyItems.get(pos).name;
                    final String oldPicUrl = keyItems.get(pos).picUrl;

                    // The remark carries the replaced slot's name, except when that slot's source
                    // passes isDouban; then the remark is empty.
                    if (IPlayQueueTypeImpl.isDouban(keyItems.get(pos).source)) {
                        infoItem.setRemark("");
                    } else {
                        infoItem.setRemark(oldName);
                    }

                    // The slot is rewritten before the push because the whole keyItems list is
                    // sent. picUrl takes mItem.source and source takes mItem.stationId.
                    keyItems.get(pos).name = mItem.songId;
                    keyItems.get(pos).source = mItem.stationId;
                    keyItems.get(pos).picUrl = mItem.source;
                    keyItems.get(pos).hasUrl = mItem.enabled;
                    presetKeyLoadingPreparing();
                    // Device keys are numbered from 1, so list position 0 is sent as key 1.
                    presetMusics(infoItem, mItem.albums, keyItems, pos + 1, new IDlnaQueryListener() {
                        @Override
                        public void onResult(Map result) {
                            // presetMusics delivers this callback through uihd, so the dialog is
                            // updated directly here.
                            WAApplication.instance.showLoading(mItem.activity, false, null);
                            WAApplication.instance.showToast(mItem.activity,
                                    true, SkinResourcesUtils.resolveString("preset_Preset_OK"));
                            dlgPreset.applySourceLabel(oldName, oldPicUrl);
                            dlgPreset.updatePreset(keyItems.get(pos));
                        }

                        @Override
                        public void onError(Throwable e) {
                            WAApplication.instance.showLoading(mItem.activity, false, null);
                            WAApplication.instance.showToast(mItem.activity,
                                    true, SkinResourcesUtils.resolveString("preset_Fail"));
                            // On failure the slot is blanked rather than restored to oldName, and
                            // the dialog row at pos is replaced with that empty entry.
                            keyItems.get(pos).name = "";
                            keyItems.get(pos).picUrl = "";
                            keyItems.get(pos).source = "";
                            keyItems.get(pos).hasUrl = false;
                            dlgPreset.replacePreset(keyItems.get(pos), pos);
                        }
                    });
                }
            });
            showPresetDlg();
        }
    }

    /**
     * Same flow as doPresetAlbums, but only the key list is pushed, through setPresetKeys. No
     * track list or loginUsername is set.
     */
    public void doPresetAlbumsNoBackup(PresetModeItem item) {
        mItem = item;
        if (mItem != null) {
            dlgPreset = new DlgPresetKey(mItem.activity);
            dlgPreset.showPresetInfo(mItem.name);
            dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
                @Override
                public void onItemKeyClick(final int pos, final List<KeyItem> keyItems) {
                    addNewTimeStamp();
                    for (int i = 0; i < keyItems.size(); i++) {
                        if (mItem.songId.equals(keyItems.get(i).name)) {
                            if (!mItem.songId.equals(keyItems.get(pos).name)) {
                                WAApplication.instance.showToast(mItem.activity,
                                        true, SkinResourcesUtils.resolveString("mymusic_Songs_already_exists"));
                                return;
                            }
                        }
                    }

                    ListInfoItem infoItem = new ListInfoItem(mItem.songId, mItem.stationId, mItem.imageUrl);
                    infoItem.setOffsetAndLimit(mItem.position, mItem.type);
                    final String oldName = keyItems.get(pos).name;
                    final String oldPicUrl = keyItems.get(pos).picUrl;

                    if (IPlayQueueTypeImpl.isDouban(keyItems.get(pos).source)) {
                        infoItem.setRemark("");
                    } else {
                        infoItem.setRemark(oldName);
                    }

                    keyItems.get(pos).name = mItem.songId;
                    keyItems.get(pos).source = mItem.stationId;
                    keyItems.get(pos).picUrl = mItem.source;
                    keyItems.get(pos).hasUrl = mItem.enabled;
                    presetKeyLoadingPreparing();
                    // This callback does not go through the uihd relay used by presetMusics. The
                    // spinner and toast calls run directly, and the dialog updates are posted to
                    // uihd.
                    MusicPushHelper.setPresetKeys(keyItems, pos + 1, new IDlnaQueryListener() {
                        @Override
                        public void onResult(final Map result) {
                            WAApplication.instance.showLoading(mItem.activity, false, null);
                            WAApplication.instance.showToast(mItem.activity,
                                    true, SkinResourcesUtils.resolveString("preset_Preset_OK"));
                            if (uihd != null) {
                                uihd.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dlgPreset.applySourceLabel(oldName, oldPicUrl);
                                        dlgPreset.updatePreset(keyItems.get(pos));
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            WAApplication.instance.showLoading(mItem.activity, false, null);
                            WAApplication.instance.showToast(mItem.activity,
                                    true, SkinResourcesUtils.resolveString("preset_Fail"));
                            if (uihd != null) {
                                keyItems.get(pos).name = "";
                                keyItems.get(pos).picUrl = "";
                                keyItems.get(pos).source = "";
                                keyItems.get(pos).hasUrl = false;
                                uihd.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dlgPreset.replacePreset(keyItems.get(pos), pos);
                                    }
                                });
                            }
                        }
                    });
                }
            });
            showPresetDlg();
        }
    }

    /**
     * Radio variant. Besides name, source, picture and flag, it writes url from subtitle and
     * metadata from extra, then pushes the list through presetKeyMapping.
     */
    public void doPresetRadios(PresetModeItem item) {
        mItem = item;
        if (mItem != null) {
            dlgPreset = new DlgPresetKey(mItem.activity);
            dlgPreset.showPresetInfo(mItem.name);
            dlgPreset.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
                @Override
                public void onItemKeyClick(final int pos, final List<KeyItem> keyItems) {
                    addNewTimeStamp();
                    for (int i = 0; i < keyItems.size(); i++) {
                        if (mItem.songId.equals(keyItems.get(i).name)) {
                            if (!mItem.songId.equals(keyItems.get(pos).name)) {
                                WAApplication.instance.showToast(mItem.activity,
                                        true, SkinResourcesUtils.resolveString("mymusic_Songs_already_exists"));
                                return;
                            }
                        }
                    }

                    ListInfoItem infoItem = new ListInfoItem(mItem.songId, mItem.stationId, mItem.imageUrl);
                    infoItem.setOffsetAndLimit(mItem.position, mItem.type);
                    final String oldName = keyItems.get(pos).name;
                    final String oldPicUrl = keyItems.get(pos).picUrl;

                    if (IPlayQueueTypeImpl.isDouban(keyItems.get(pos).source)) {
                        infoItem.setRemark("");
                    } else {
                        infoItem.setRemark(oldName);
                    }

                    // Only this variant sets url and metadata, so radio slots carry both fields
                    // and album slots do not.
                    keyItems.get(pos).url = mItem.subtitle;
                    keyItems.get(pos).name = mItem.songId;
                    keyItems.get(pos).source = mItem.stationId;
                    keyItems.get(pos).picUrl = mItem.source;
                    keyItems.get(pos).hasUrl = mItem.enabled;
                    keyItems.get(pos).metadata = mItem.extra;
                    presetKeyLoadingPreparing();
                    presetKeyMapping(infoItem, keyItems, pos + 1, new IDlnaQueryListener() {
                        @Override
                        public void onResult(Map map) {
                            WAApplication.instance.showLoading(mItem.activity, false, null);
                            WAApplication.instance.showToast(mItem.activity,
                                    true, SkinResourcesUtils.resolveString("preset_Preset_OK"));
                            dlgPreset.applySourceLabel(oldName, oldPicUrl);
                            dlgPreset.updatePreset(keyItems.get(pos));
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            WAApplication.instance.showLoading(mItem.activity, false, null);
                            WAApplication.instance.showToast(mItem.activity,
                                    true, SkinResourcesUtils.resolveString("preset_Fail"));
                            keyItems.get(pos).name = "";
                            keyItems.get(pos).picUrl = "";
                            keyItems.get(pos).source = "";
                            keyItems.get(pos).hasUrl = false;
                            dlgPreset.replacePreset(keyItems.get(pos), pos);
                        }
                    });
                }
            });
            showPresetDlg();
        }
    }

    /**
     * 为有规律的歌曲加后缀，防止收藏不存再的键值的时候，因为名字相同，
     * 导致键值重复收藏，提示“该歌曲已存储”
     */
    private void addNewTimeStamp() {
        // Gives the songId a timestamp tag so that repeated names do not collide; an empty songId
        // is left unchanged.
        if (TextUtils.isEmpty(mItem.songId))
            return;
        // split takes a regex, but _#~ contains no special characters, so it splits on that
        // literal text. A trailing separator with nothing after it yields one part, not two, and
        // falls through to the else branch.
        String[] ids = mItem.songId.split("_#~");
        if (ids.length == 2) {
            String timeTag = ids[1];
            // A second part counts as a tag only when it is exactly 19 characters and contains
            // both '-' and ':'. In that case the name part gets a freshly generated tag; any other
            // second part is kept as it is.
            if (timeTag.length() == 19 && timeTag.indexOf("-") != -1 && timeTag.indexOf(":") != -1) {
                mItem.songId = ids[0] + PresetModeItem.generateTimestampTag();
            }
        } else {
            // Items from an empty station id, or from the two station ids named here, are never
            // tagged.
            if (!TextUtils.isEmpty(mItem.stationId) &&
                    (!mItem.stationId.equals("Pandora") && !mItem.stationId.equals("Douban"))) {
                // Example: a songId with no '-' gains a tag, while a songId containing both '-'
                // and ':' is kept.
                if (mItem.songId.indexOf("-") == -1 || mItem.songId.indexOf(":") == -1) {
                    mItem.songId += PresetModeItem.generateTimestampTag();
                }
            }
        }
    }

    void showPresetDlg() {
        // Precondition: mItem and dlgPreset are already set, as every doPreset method does before
        // calling this. A 10000 ms fallback hides the spinner if the device never replies.
        WAApplication.instance.showLoading(mItem.activity, true, SkinResourcesUtils.resolveString("content_Please_wait"));
        uihd.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(mItem.activity, false, null);
            }
        }, 10000);
        // On a reply the pending timeouts are cleared. The dialog is then filled and centred on
        // mItem.view, but only if it is not already showing and the view exists; the fragment is
        // detached first.
        MusicPushHelper.queryKeyMapping(new MusicPushHelper.OnGetKeyMappingListener() {
            @Override
            public void onKeyMapping(final List<KeyItem> keyItems) {
                WAApplication.instance.showLoading(mItem.activity, false, null);
                if (uihd != null) {
                    uihd.removeCallbacksAndMessages(null);
                    uihd.post(new Runnable() {
                        @Override
                        public void run() {
                            if (dlgPreset != null && !dlgPreset.isShowing() && mItem.view != null) {
                                FragTabUtils.detachFragment(getActivity(), FragTabBackBase.this);
                                dlgPreset.setPresets(keyItems);
                                dlgPreset.showAtLocation(mItem.view, Gravity.CENTER, 0, 0);
                            }
                        }
                    });
                }
            }

            // An error only hides the spinner and clears pending timeouts, so the dialog is never
            // shown.
            @Override
            public void onError(Throwable error) {
                WAApplication.instance.showLoading(mItem.activity, false, null);
                uihd.removeCallbacksAndMessages(null);
            }
        });

        // Whenever the dialog closes, the host activity is released, the same call onDestroy
        // makes.
        dlgPreset.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FragTabUtils.releaseActivity(getActivity());
            }
        });
    }
}
