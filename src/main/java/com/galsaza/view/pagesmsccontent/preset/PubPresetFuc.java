/*
 * Lets the user assign the current item to one of the device's preset keys through a DlgPresetKey
 * popup, in three variants: album, album without the login field, or radio station. Each public
 * entry method stores the item in presetItem, builds a new dialog, registers a key-click listener
 * and calls showPresetDlg. showPresetDlg shows a loading indicator, queries the current key
 * mapping and then opens the popup filled with it. A key click stamps the item's songId, rejects
 * it if another key already holds that id, overwrites the chosen KeyItem in place and pushes the
 * change; success refreshes the dialog entry and failure blanks it. presetItem, presetDialog and
 * handler are shared by all calls, so a newer entry call changes what older listeners read.
 */
package com.galsaza.view.pagesmsccontent.preset;

import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.PresetModeItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;
import org.teleal.cling.support.playqueue.callback.model.ListInfoItem;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

/**
 * Overrides the preset hooks of FragTabFavoriteBase; presetKeyLoadingPreparing, presetMusics,
 * presetKeyMapping and getActivity are inherited, not defined here.
 */
public class PubPresetFuc extends FragTabFavoriteBase implements IInitView {
    private Resources resources = null;
    /**
     * Recreated by every entry call; listeners, result callbacks and showPresetDlg all read this
     * field rather than a captured copy, so they act on the newest dialog.
     */
    private DlgPresetKey presetDialog;
    /**
     * Set by each entry method and read when a key is clicked, not when the listener is
     * registered; appendTimestampToKey rewrites its songId in place.
     */
    private PresetModeItem presetItem = null;
    /**
     * Bound to the looper of the thread that constructs this object; it carries the 10-second
     * loading timeout and the posted dialog updates.
     */
    private Handler handler = new Handler();

    public PubPresetFuc() {
        resources = WAApplication.instance.getResources();
    }

    // 专辑
    @Override
    public void doPresetAlbums(PresetModeItem presetModeItem) {
        presetItem = presetModeItem;

        // A null item ends the call before a dialog is built, so showPresetDlg is never reached
        // with a null presetItem.
        if (presetItem == null)
            return;

        presetDialog = new DlgPresetKey(presetItem.activity);
        presetDialog.showPresetInfo(presetItem.name);
        presetDialog.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
            @Override
            public void onItemKeyClick(int position, final List<KeyItem> presetList) {
                // 判断是否已经存在（根据是否为同一播放列表）
                appendTimestampToKey();
                // The id is stamped first, so this test compares the stamped id. A match on
                // another key rejects the click, while a match on the clicked key itself is
                // allowed.
                for (int j = 0; j < presetList.size(); j++) {
                    String songId = presetItem.songId;
                    if (songId.equals(presetList.get(j).name)
                            && !songId.equals(presetList.get(position).name)) {
                        WAApplication.instance.showToast(presetItem.activity, true, SkinResourcesUtils.resolveString("preset_This_playlist_already_exists"));
                        return;
                    }
                }
                String albumUrl = presetItem.imageUrl;
                // Describes the content pushed to the device; loginUsername carries the device id,
                // and setOffsetAndLimit receives the item's position and type.
                final ListInfoItem item = new ListInfoItem(presetItem.songId, presetItem.stationId, albumUrl);
                item.loginUsername = presetItem.deviceId;
                item.setOffsetAndLimit(presetItem.position, presetItem.type);

                // The key's previous name and picture are kept before the entry is overwritten, so
                // the success callback can hand them to applySourceLabel.
                final String savedName = presetList.get(position).name;
                final String savedPicUrl = presetList.get(position).picUrl;
                // The remark sent along is the key's previous name, except when its previous
                // source is Douban, where it is empty.
                if (IPlayQueueTypeImpl.isDouban(presetList.get(position).source)) {
                    item.setRemark("");
                } else {
                    item.setRemark(savedName);
                }
                // The list entry is changed in place before the push, so presetMusics sends the
                // new values; picUrl takes the item's source field.
                presetList.get(position).name = presetItem.songId;
                presetList.get(position).source = presetItem.stationId;
                presetList.get(position).picUrl = presetItem.source;
                presetList.get(position).hasUrl = presetItem.enabled;

                presetKeyLoadingPreparing();
                // The key number passed is position + 1, so list position 0 becomes key 1.
                presetMusics(item, presetItem.albums, presetList, position + 1, new IDlnaQueryListener() {
                    @Override
                    public void onResult(Map cmd) {
                        // Here the dialog is refreshed directly in the callback, whereas the
                        // variant below posts the refresh through handler.
                        WAApplication.instance.showLoading(presetItem.activity, false, null);
                        WAApplication.instance.showToast(presetItem.activity, true, SkinResourcesUtils.resolveString("preset_Preset_OK"));
                        presetDialog.applySourceLabel(savedName, savedPicUrl);
                        presetDialog.updatePreset(presetList.get(position));
                    }

                    @Override
                    public void onError(Throwable error) {
                        WAApplication.instance.showLoading(presetItem.activity, false, null);
                        WAApplication.instance.showToast(presetItem.activity, true, SkinResourcesUtils.resolveString("preset_Fail"));

                        // On failure the entry is blanked rather than restored, so the key shows
                        // as empty even if it held something before the attempt.
                        presetList.get(position).name = "";
                        presetList.get(position).picUrl = "";
                        presetList.get(position).source = "";
                        presetList.get(position).hasUrl = false;
                        presetDialog.replacePreset(presetList.get(position), position);
                    }
                });
            }
        });

        // The dialog only appears after the key-mapping query returns a list.
        showPresetDlg();

    }


    // 专辑
    @Override
    public void doPresetAlbumsNoBackup(PresetModeItem presetModeItem) {
        presetItem = presetModeItem;

        if (presetItem == null)
            return;

        presetDialog = new DlgPresetKey(presetItem.activity);
        presetDialog.showPresetInfo(presetItem.name);
        presetDialog.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
            @Override
            public void onItemKeyClick(final int position, final List<KeyItem> presetList) {
                // 判断是否已经存在（根据是否为同一播放列表）
                appendTimestampToKey();
                for (int j = 0; j < presetList.size(); j++) {
                    String songId = presetItem.songId;
                    if (songId.equals(presetList.get(j).name)
                            && !songId.equals(presetList.get(position).name)) {
                        WAApplication.instance.showToast(presetItem.activity, true, SkinResourcesUtils.resolveString("preset_This_playlist_already_exists"));
                        return;
                    }
                }

                String albumUrl = presetItem.imageUrl;
                // No loginUsername is set in this variant.
                final ListInfoItem item = new ListInfoItem(presetItem.songId, presetItem.stationId, albumUrl);
                item.setOffsetAndLimit(presetItem.position, presetItem.type);
                final String savedName = presetList.get(position).name;
                final String savedPicUrl = presetList.get(position).picUrl;
                if (IPlayQueueTypeImpl.isDouban(presetList.get(position).source)) {
                    item.setRemark("");
                } else {
                    item.setRemark(savedName);
                }
                presetList.get(position).name = presetItem.songId;
                presetList.get(position).source = presetItem.stationId;
                presetList.get(position).picUrl = presetItem.source;
                presetList.get(position).hasUrl = presetItem.enabled;

                presetKeyLoadingPreparing();
                // Pushes the whole key list through MusicPushHelper, with position + 1 as the key
                // number.
                MusicPushHelper.setPresetKeys(presetList, position + 1, new IDlnaQueryListener() {
                    @Override
                    public void onResult(Map cmd) {
                        WAApplication.instance.showLoading(presetItem.activity, false, null);
                        WAApplication.instance.showToast(presetItem.activity, true, SkinResourcesUtils.resolveString("preset_Preset_OK"));
                        // Dialog changes are posted through handler, so they run on the handler's
                        // thread even when the callback arrives on another one.
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    presetDialog.applySourceLabel(savedName, savedPicUrl);
                                    presetDialog.updatePreset(presetList.get(position));

                                }
                            });

                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        WAApplication.instance.showLoading(presetItem.activity, false, null);
                        WAApplication.instance.showToast(presetItem.activity, true, SkinResourcesUtils.resolveString("preset_Fail"));
                        if (handler != null) {
                            // Entry fields are cleared at once, while replacePreset runs later on
                            // the handler's thread.
                            presetList.get(position).name = "";
                            presetList.get(position).picUrl = "";
                            presetList.get(position).source = "";
                            presetList.get(position).hasUrl = false;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    presetDialog.replacePreset(presetList.get(position), position);
                                }
                            });
                        }

                    }
                });
            }
        });

        showPresetDlg();

    }

    // 电台
    @Override
    public void doPresetRadios(final PresetModeItem presetModeItem) {


        presetItem = presetModeItem;
        if (presetItem == null)
            return;
        // stationId must be non-null here, since equals is called on it; Rhapsody and AldiLife get
        // the dialog constructor that also takes the station id.
        if (presetModeItem.stationId.equals("Rhapsody") || presetModeItem.stationId.equals("AldiLife")) {
            presetDialog = new DlgPresetKey(presetItem.activity, presetModeItem.stationId);
        } else {
            presetDialog = new DlgPresetKey(presetItem.activity);
        }


        presetDialog.showPresetInfo(presetItem.name);
        presetDialog.setOnItemKeyClickListener(new KeyPresetAdapter.OnItemKeyClickListener() {
            @Override
            public void onItemKeyClick(final int position, final List<KeyItem> presetList) {
                // 判断是否已经存在（根据是否为同一播放列表）
                appendTimestampToKey();
                for (int j = 0; j < presetList.size(); j++) {
                    String songId = presetItem.songId;
                    if (songId.equals(presetList.get(j).name)
                            && !songId.equals(presetList.get(position).name)) {
                        WAApplication.instance.showToast(presetItem.activity, true, SkinResourcesUtils.resolveString("preset_This_playlist_already_exists"));
                        return;
                    }
                }

                // For radios the item's stationId is replaced by channel, and the key entry also
                // receives url from subtitle and metadata from extra.
                final ListInfoItem item = new ListInfoItem(presetItem.songId, presetItem.stationId, presetItem.imageUrl);
                item.stationId = presetItem.channel;
                item.loginUsername = presetItem.deviceId;
                item.setOffsetAndLimit(presetItem.position, presetItem.type);
                final String savedName = presetList.get(position).name;
                final String savedPicUrl = presetList.get(position).picUrl;
                if (IPlayQueueTypeImpl.isDouban(presetList.get(position).source)) {
                    item.setRemark("");
                } else {
                    item.setRemark(savedName);
                }
                presetList.get(position).url = presetItem.subtitle;
                presetList.get(position).name = presetItem.songId;
                presetList.get(position).source = presetItem.stationId;
                presetList.get(position).picUrl = presetItem.source;
                presetList.get(position).hasUrl = presetItem.enabled;
                presetList.get(position).metadata = presetItem.extra;
                presetKeyLoadingPreparing();
                // presetKeyMapping receives the ListInfoItem and the whole list, with position + 1
                // as the key number.
                presetKeyMapping(item, presetList, position + 1, new IDlnaQueryListener() {
                    @Override
                    public void onResult(Map cmd) {
                        WAApplication.instance.showLoading(presetItem.activity, false, null);
                        WAApplication.instance.showToast(presetItem.activity, true, SkinResourcesUtils.resolveString("preset_Preset_OK"));
                        presetDialog.applySourceLabel(savedName, savedPicUrl);
                        presetDialog.updatePreset(presetList.get(position));
                    }

                    @Override
                    public void onError(Throwable error) {
                        WAApplication.instance.showLoading(presetItem.activity, false, null);
                        WAApplication.instance.showToast(presetItem.activity, true, SkinResourcesUtils.resolveString("preset_Fail"));

                        presetList.get(position).name = "";
                        presetList.get(position).picUrl = "";
                        presetList.get(position).source = "";
                        presetList.get(position).hasUrl = false;
                        presetDialog.replacePreset(presetList.get(position), position);
                    }
                });
            }
        });

        showPresetDlg();
    }

    /**
     * Rewrites presetItem.songId in place before the duplicate check; an empty or null id is left
     * untouched.
     */
    private void appendTimestampToKey() {
        if (TextUtils.isEmpty(presetItem.songId)) {
            return;
        }
        // split takes a regular expression, but "_#~" has no special characters, so it splits on
        // that literal sequence; trailing empty parts are dropped, so "abc_#~" yields one part.
        String[] songId = presetItem.songId.split("_#~");
        // 结尾已有时间戳时，替换为新的时间戳
        if (songId.length == 2) {
            // Only a 19-character tail holding both '-' and ':' counts as an existing tag and is
            // replaced by songId[0] followed by generateTimestampTag(). Any other two-part id
            // stays unchanged.
            if (songId[1].length() == 19 && songId[1].indexOf("-") != -1 && songId[1]
                    .indexOf(":") != -1) {
                presetItem.songId = songId[0]
                        + PresetModeItem.generateTimestampTag();
            }
        } else {
            // Ids with one part or more than two get a tag appended, but only for a non-empty
            // stationId other than Pandora and Douban.
            if (!TextUtils.isEmpty(presetItem.stationId)) {
                if (!presetItem.stationId.equals("Pandora")
                        && !presetItem.stationId.equals("Douban")) {
                    // The tag is appended when either '-' or ':' is missing: "Jazz" gets a tag,
                    // while "a-b:c" is left as is.
                    boolean needAppend = presetItem.songId.indexOf("-") == -1
                            || presetItem.songId.indexOf(":") == -1;
                    if (needAppend) {
                        presetItem.songId = presetItem.songId
                                + PresetModeItem.generateTimestampTag();
                    }
                }

            }
        }

    }

    /**
     * Shows the loading indicator, then asks the device for its key mapping; presetItem must be
     * non-null here.
     */
    void showPresetDlg() {
        WAApplication.instance.showLoading(presetItem.activity, true, SkinResourcesUtils.resolveString("preset_Loading____"));

        // 延迟10S后，自动消失 loading;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(presetItem.activity, false, null);
            }
        }, 10 * 1000);

        MusicPushHelper.queryKeyMapping(new MusicPushHelper.OnGetKeyMappingListener() {
            @Override
            public void onKeyMapping(final List<KeyItem> presetList) {
                WAApplication.instance.showLoading(presetItem.activity, false, null);
                if (handler != null) {
                    // Clears every pending message on handler, which cancels the 10-second timeout
                    // and also any posts left from earlier calls.
                    handler.removeCallbacksAndMessages(null);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The popup is shown only when it is not already showing and
                            // presetItem.view is non-null; otherwise the fetched list is
                            // discarded.
                            if (presetDialog != null && !presetDialog.isShowing()) {
                                if (presetItem.view != null) {
                                    presetDialog.showAtLocation(presetItem.view, Gravity.CENTER, 0, 0);
                                    presetDialog.setPresets(presetList);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable error) {
                WAApplication.instance.showLoading(presetItem.activity, false, null);
                // On error the popup is never shown; only the loading state and the timeout are
                // cleared.
                handler.removeCallbacksAndMessages(null);
            }
        });

        // Dismissing the popup hands the inherited getActivity() result to
        // FragTabUtils.releaseActivity.
        presetDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                FragTabUtils.releaseActivity(getActivity());
            }
        });
    }
}
