/*
 * Shows a device's preset keys as numbered swipeable rows and lets the user delete one by dragging
 * a row open from the right edge to reveal a delete button. createItemView inflates a row and
 * wires its button, and bindItemView fills the row and tags the button with the position it now
 * shows, which the click handler reads back. A delete asks the device's DLNA provider to delete
 * the queue named by that item. On success the whole key mapping is saved with every entry of that
 * name blanked, then on the main thread the local row is emptied, closed and locked. The static
 * swipeLayouts map links each position to its current row so that callback can reach it.
 */
package com.galsaza.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.dlg.DlgPresetKey;

import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;

public class DeviceContentSwipeAdapter extends BaseImageSwipeAdapter {

    private List<KeyItem> keyItems;
    private String deviceId;

    private Context context;

    /**
     * Static, so every adapter instance shares one map; it keeps the layout most recently created
     * or bound for each position, and the save callback looks rows up here by index.
     */
    private static HashMap<Integer, SwipeLayout> swipeLayouts = new HashMap<>();

    /**
     * Hold the row most recently inflated; they are only read inside createItemView.
     */
    private SwipeLayout currentSwipeLayout;
    private View currentView;
    /**
     * Icons used for empty and filled rows when the light preset style is on.
     */
    private int emptyIconResId, filledIconResId;
    private Activity activity;
    /**
     * Bound to the main looper so the view changes made in the save callback run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public DeviceContentSwipeAdapter(Activity activity, List<KeyItem> keyItems, String deviceId) {
        this.activity = activity;
        this.context = activity;
        this.keyItems = keyItems;
        this.deviceId = deviceId;
    }

    @Override
    public int getCount() {
        return keyItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the KeyItem; callers needing the item must index
        // keyItems.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getSwipeLayoutResId(int position) {
        return R.id.swipe_layout;
    }

    @Override
    public View createItemView(final int position, ViewGroup parent) {
        currentView = LayoutInflater.from(context).inflate(R.layout.item_dev_content_swipe, null);
        currentSwipeLayout = (SwipeLayout) currentView;
        // Registers the row under its first position; bindItemView re-registers it whenever it is
        // bound elsewhere.
        swipeLayouts.put(position, currentSwipeLayout);
        currentSwipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        currentSwipeLayout.setDragEdge(SwipeLayout.DragEdge.Right);
        currentSwipeLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_preset_swipe_item));
        // A row whose name is exactly empty cannot be swiped, so its delete button is never
        // reachable.
        if ("".equals(keyItems.get(position).name)){
            currentSwipeLayout.setSwipeEnabled(false);
        }else {
            currentSwipeLayout.setSwipeEnabled(true);
        }
        Button delBtn = (Button) currentView.findViewById(R.id.vpreset_bottom_delete);
        if (delBtn != null) {
            delBtn.setText(SkinResourcesUtils.resolveString("preset_Delete"));
            // The listener is attached once per inflated row, so it must not rely on the position
            // captured here once the row is reused.
            delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position the row is currently bound to.
                    requestDelete((Integer) v.getTag());
                }
            });
        }
        return currentView;
    }

    @Override
    public void bindItemView(int position, View itemView) {
        ImageView iconView = (ImageView) itemView.findViewById(R.id.vpreset_icon_swipe);
        TextView titleView = (TextView) itemView.findViewById(R.id.vpreset_title_swipe);
        TextView numberView = (TextView) itemView.findViewById(R.id.tv_num);
        KeyItem keyItem = keyItems.get(position);
        SwipeLayout swipeLayout = (SwipeLayout) itemView;
        // Recomputed on each bind because a reused row may now show an item with a different name
        // state.
        swipeLayout.setSwipeEnabled(!"".equals(keyItem.name));
        swipeLayouts.put(position, swipeLayout);
        // This tag is what the delete click reads, so it must be refreshed on every bind.
        View boundDelBtn = itemView.findViewById(R.id.vpreset_bottom_delete);
        if (boundDelBtn != null) {
            boundDelBtn.setTag(position);
        }
        iconView.setTag(keyItem.picUrl);
        // Numbers are 1-based: position 0 shows "1".
        numberView.setText("" + (position + 1));
        // A row counts as empty only when the trimmed name is blank and picUrl is null or blank; a
        // blank name with a picture goes to the filled branch.
        if (keyItem.name.trim().length() == 0 && (keyItem.picUrl == null || keyItem.picUrl.trim().length() == 0)) {
            titleView.setText(SkinResourcesUtils.resolveString("preset_Content_is_empty"));
            // The default icon is set first; light style then replaces it with emptyIconResId.
            iconView.setImageResource(R.drawable.global_preset_001);
            if (GlobalConstant.PRESET_LIGHT_STYLE) {
                iconView.setImageResource(emptyIconResId);
                numberView.setTextColor(GlobalUIConfig.presetEmptyNumberColor);
            }
        } else {
            setPresetTitle(keyItem.name, titleView);
            if (GlobalConstant.PRESET_LIGHT_STYLE) {
                iconView.setImageResource(filledIconResId);
                numberView.setTextColor(GlobalUIConfig.presetNumberColor);
            } else {
                // Only the non-light style loads a per-item icon; light style uses the single
                // filled icon.
                bindContent(keyItem, iconView, titleView, position);
            }

        }
        // Title color is applied after both branches so a reused row never keeps the other style's
        // color.
        if (GlobalConstant.PRESET_LIGHT_STYLE) {
            titleView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            titleView.setTextColor(context.getResources().getColor(R.color.white));
        }

    }

    private void setPresetTitle(String key, TextView v) {
        String title = DlgPresetKey.getDisplayName(key);
        v.setText(title);
    }

    /**
     * Picks a fixed icon when the name contains one of the known queue markers, checked in order
     * so the first match wins; the last marker is compared case-insensitively. Any other name
     * loads the item's picture URL.
     */
    private void bindContent(KeyItem keyItem, ImageView vImage, TextView v, int pos) {
        // A null or blank picUrl is passed on as an empty string.
        String sIconUrl = "";
        if (keyItem.picUrl != null && keyItem.picUrl.trim().length() != 0) {
            sIconUrl = keyItem.picUrl;
        }
        // The default drawable is set before the checks so every branch starts from it.
        vImage.setImageResource(R.drawable.global_preset_001);
        if (true == keyItem.name.contains("RecentlyQueue")) {
            vImage.setImageResource(R.drawable.icon_preset_recently);
        } else if (keyItem.name.contains("WiimuCustomList")) {
            vImage.setImageResource(R.drawable.icon_preset_custom);
        } else if (keyItem.name.contains("MyFavouriteQueue")) {
            vImage.setImageResource(R.drawable.icon_preset_favourite);
        } else if (keyItem.name.toUpperCase().contains("SPOTIFY".toUpperCase())) {
            vImage.setImageResource(R.drawable.icon_preset_spotify);
        } else {
            vImage.setTag(sIconUrl);
            // Uses the memory cache, decodes as a bitmap, shows the same drawable as placeholder
            // and on error, and caches source data on disk.
            ImageLoadConfig loadConfig = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).setSkipMemoryCache(false)
                    .setAsBitmap(true).setPlaceHolderResId(R.drawable.global_images).setErrorResId(R.drawable.global_images)
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).build();
            GlideMgtUtil.loadStringRes(context, vImage, sIconUrl, loadConfig, null);
        }
    }

    private void requestDelete(final int index) {
        // With no provider registered for deviceId the delete does nothing.
        final DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(deviceId);
        if (provider != null) {
            provider.deleteQueue(keyItems.get(index).name, new IDlnaQueryListener() {

                @Override
                public void onError(Throwable error) {
                }

                @Override
                public void onResult(Map result) {
                    // The mapping is rewritten only after the device reports the queue deleted.
                    removeItemFromQueue(index);
                }

            });
        }
    }

    // Saves the key mapping with the deleted entry replaced by an empty item.
    private void removeItemFromQueue(final int index) {
        DlnaServiceProvider provideritem = DlnaServiceProviderPool.getInstance().getProvider(deviceId);
        final DlnaServiceProvider provider = provideritem;
        if (provider != null) {
            KeyItem removeItem = keyItems.get(index);
            List<KeyItem> temp = new ArrayList<KeyItem>();
            // Builds a full-length copy so slot numbering is kept; every entry whose name matches
            // the removed one is replaced, e.g. names [A, B, A] deleting index 0 saves ["", B,
            // ""].
            for (int nSub = 0; nSub < keyItems.size(); nSub++) {
                KeyItem item = keyItems.get(nSub);
                if (item.name.equals(removeItem.name)) {
                    KeyItem newItem = new KeyItem();
                    newItem.name = "";
                    newItem.source = "";
                    newItem.picUrl = "";
                    temp.add(newItem);
                } else {
                    temp.add(item);
                }
            }
            provider.saveKeyMappingList(temp, new IDlnaQueryListener() {
                @Override
                public void onError(Throwable error) {
                }

                @Override
                public void onResult(Map result) {
                    // UI updates happen only after the device accepts the new mapping.
                    handler.post(new Runnable() {
                        public void run() {
                            // Only the entry at index is blanked in place; the saved copy in temp
                            // is not kept.
                            keyItems.get(index).name = "";
                            keyItems.get(index).picUrl = "";
                            // Closes the opened row and locks it, since its name is now empty.
                            swipeLayouts.get(index).close();
                            swipeLayouts.get(index).setSwipeEnabled(false);
                            // Rebinding shows the empty-content title and icon for the cleared
                            // slot.
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        }
    }
}
