/*
 * Shows a device's preset slots as numbered rows and can clear a preset on the device. setItems
 * supplies the KeyItem list that getView reads. An item with a blank name and a blank or null
 * picUrl is drawn as an empty slot; any other item is drawn as a preset with its display name.
 * removePreset looks up the DLNA provider for deviceUdn, builds a replacement list and saves it to
 * the device. Once the save reports a result, it blanks the local entry on the main thread and
 * redraws. PresetRemovalListener calls removePreset when its own query succeeds.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.dlg.DlgPresetKey;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;

public class DeviceContentAdapter extends BaseImageAdapter {
    private Context context = null;
    private List<KeyItem> items;
    private Handler handler = new Handler(Looper.getMainLooper());
    private String deviceUdn;
    /**
     * Static, so every instance shares one value, and each constructor call resets it to -1.
     */
    public static int selectedPosition = -1;
    private int emptyIconRes = R.drawable.devicemanage_devicecontents_001_an_c;
    private int presetIconRes = R.drawable.devicemanage_devicecontents_002_an_c;
    private int currentlyIconRes = R.drawable.devicemanage_devicecontents_003_an_c;
    /**
     * Points at the holder of the most recently bound row, because getView overwrites it on every
     * call.
     */
    HolderView currentHolder;
    private String filterName;

    /**
     * 构造函数
     *
     * @param context
     */
    public DeviceContentAdapter(Context context) {
        selectedPosition = -1;
        this.context = context;
    }

    /**
     * 设置listview显示项
     *
     * @param items
     */
    public void setItems(List<KeyItem> items) {
        // The old list is emptied in place before being replaced, so any caller still holding it
        // sees it empty. Passing the same list back therefore leaves the adapter with no rows.
        if (this.items != null) {
            if (this.items.size() > 0)
                this.items.clear();
        }
        this.items = items;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }

    public List<KeyItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        // items must be set through setItems before the list asks for a count.
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position rather than the KeyItem; use getItems to reach the data.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            currentHolder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dev_content, null);
            currentHolder.number = (TextView) convertView.findViewById(R.id.tv_num);
            currentHolder.icon = (ImageView) convertView.findViewById(R.id.vimg_num);
            currentHolder.presetIcon = (ImageView) convertView.findViewById(R.id.vpreset_icon);
            currentHolder.title = (TextView) convertView.findViewById(R.id.vpreset_title);
            currentHolder.sourceName = (TextView) convertView.findViewById(R.id.vsource_name);
            currentHolder.currently = (ImageView) convertView.findViewById(R.id.vpreset_currently);
            convertView.setTag(currentHolder);
        } else {
            currentHolder = (HolderView) convertView.getTag();
        }

        KeyItem item = items.get(position);
        // The icon view carries the current item's picUrl as its tag, replacing the previous
        // item's URL on a recycled row.
        currentHolder.presetIcon.setTag(item.picUrl);

        // Slot numbers are 1-based: position 0 shows "1".
        String string = (position + 1) + "";
        currentHolder.number.setText(string);

        Drawable emptyDrawable = null;
        // The empty-slot tint defaults to inactiveColor and switches to accentColor under the tint
        // theme.
        int emptyNumberTint = GlobalUIConfig.inactiveColor;
        int emptyDrawTint = GlobalUIConfig.inactiveColor;
        if (AppConfig.isTintTheme) {
            emptyNumberTint = GlobalUIConfig.accentColor;
            emptyDrawTint = GlobalUIConfig.accentColor;
        }
        // A slot counts as empty only when the name is blank after trimming and the picture URL is
        // null or blank. A name of only spaces with no URL is empty, while a named preset without
        // a URL is not. item.name must be non-null.
        if (item.name.trim().length() == 0 && (item.picUrl == null || item.picUrl.trim().length() == 0)) {
            Drawable topResize = WAApplication.instance.getResources().getDrawable(emptyIconRes);
            emptyDrawable = SkinResourcesUtils.wrapDrawable(topResize);
            // The drawable is wrapped before tinting, and the color state list gets the same color
            // twice, so the tint does not change between states.
            emptyDrawable = SkinResourcesUtils.tintDrawableWithList(emptyDrawable, SkinResourcesUtils.createColorStateList(emptyDrawTint, emptyDrawTint));

            currentHolder.presetIcon.setImageDrawable(emptyDrawable);
            currentHolder.number.setTextColor(emptyNumberTint);
            // The empty label comes from the string resource named preset_Content_is_empty, looked
            // up by name each time a row is bound.
            String emptyPreset = SkinResourcesUtils.resolveString("preset_Content_is_empty");
            currentHolder.title.setText(emptyPreset);
        } else {
            showPresetTitle(item.name, currentHolder);

            if (AppConfig.isTintTheme) {
                Drawable topResize = WAApplication.instance.getResources().getDrawable(presetIconRes);
                topResize = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, topResize, GlobalUIConfig.accentColor);
                currentHolder.presetIcon.setImageDrawable(topResize);
                currentHolder.number.setTextColor(GlobalUIConfig.presetNumberColor);
            } else {
                currentHolder.presetIcon.setImageResource(presetIconRes);
                currentHolder.number.setTextColor(GlobalUIConfig.presetNumberColor);
            }
        }

        // The title color is set on every bind, after the empty-or-preset branch, so it applies to
        // both kinds of slot.
        if (AppConfig.isTintTheme) {
            currentHolder.title.setTextColor(context.getResources().getColor(R.color.gray));
        } else if (AppConfig.isLargeFontTheme) {
            currentHolder.title.setTextColor(GlobalUIConfig.titleTextColor);
            currentHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
        } else {
            currentHolder.title.setTextColor(context.getResources().getColor(R.color.black));
        }

        // display source for spotify presets
        if (currentHolder.sourceName != null) {
            String upperCase = item.source;
            // The match is case-sensitive, so only a source containing the exact text SPOTIFY
            // shows the label. item.source must be non-null here.
            if (upperCase.contains("SPOTIFY")) {
                currentHolder.sourceName.setTextColor(GlobalUIConfig.sourceTextColor);
                currentHolder.sourceName.setVisibility(View.VISIBLE);
                String spName = com.zalsabex.SkinResourcesUtils.resolveString("Spotify");
                currentHolder.sourceName.setText(spName);
            } else {
                currentHolder.sourceName.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Display preset cell title
     *
     * @param name
     * @param view
     */
    private void showPresetTitle(String name, HolderView view) {
        // The raw preset name passes through DlgPresetKey.getDisplayName before it is shown.
        String displayName = DlgPresetKey.getDisplayName(name);
        view.title.setText(displayName);
    }

    public class HolderView {
        public TextView number;
        public ImageView icon;
        public ImageView presetIcon;
        public TextView title;
        public TextView sourceName;
        public ImageView currently;
    }


    /**
     * Clears every preset with the same name as the one at the given position and saves the list to the device.
     */
    void removePreset(int position) {
        // Without a provider for deviceUdn, nothing is saved and the local list is left as it is.
        DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(deviceUdn);
        if (provider == null)
            return;
        KeyItem curItem = items.get(position);


        // In the saved list, every slot sharing the target's name is replaced by an empty KeyItem,
        // and all other items are the same objects as in items. For names [A, B, A] and position
        // 0, the device receives [empty, B, empty].
        List<KeyItem> newItems = new ArrayList<KeyItem>();
        for (int i = 0; i < items.size(); i++) {
            KeyItem item = items.get(i);
            if (item.name.equals(curItem.name)) {
                KeyItem emptyItem = new KeyItem();
                emptyItem.name = "";
                emptyItem.source = "";
                emptyItem.picUrl = "";
                newItems.add(emptyItem);
            } else {
                newItems.add(item);
            }
        }

        // Copied into a final local so the anonymous callback can read it.
        final int PrePosition = position;
        // 保存
        provider.saveKeyMappingList(newItems, new IDlnaQueryListener() {
            @Override
            public void onResult(Map result) {
                // The result may arrive off the main thread. The list change and redraw are posted
                // through handler to the main thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only the entry at the given position is blanked in place locally; then
                        // the list redraws.
                        items.get(PrePosition).name = "";
                        items.get(PrePosition).picUrl = "";
                        items.get(PrePosition).source = "";

                        notifyDataSetChanged();

                    }
                });
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }
}
