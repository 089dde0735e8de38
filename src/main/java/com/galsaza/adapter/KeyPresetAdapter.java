/*
 * Binds a list of preset key slots to numbered rows in a swipe-menu list. Each row shows its slot
 * number, a display name and an icon that marks the slot as filled or empty. setItems swaps in a
 * new list and refreshes the view, then getView reads each KeyItem by position and recycles row
 * views through a holder kept in the view tag. A slot counts as filled when its name or its
 * picture URL has text, and a Spotify label appears only for slots whose source mentions Spotify.
 * Colors are read from the shared GlobalUIConfig values at bind time, so a theme change shows on
 * the next bind.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.baoyz.swipemenulistview.BaseSwipListAdapter;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.dlg.DlgPresetKey;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;

public class KeyPresetAdapter extends BaseSwipListAdapter {
    Context context;
    /**
     * Icon for slots with neither a name nor a picture; getView tints it with the
     * primary/secondary text color pair.
     */
    private int emptyIconRes = R.drawable.devicemanage_devicecontents_001_an_c;
    /**
     * Icon for filled slots, tinted the same way; the slot number drawn over it uses the
     * background color.
     */
    private int presetIconRes = R.drawable.devicemanage_devicecontents_003_an_c;

    public interface OnItemKeyClickListener {
        void onItemKeyClick(int i, List<KeyItem> list);
    }

    /**
     * Backing list, replaced as a whole by setItems; if it is set to null, getCount reports zero
     * rows.
     */
    List<KeyItem> items = new ArrayList();

    /**
     * Caches a row's child views so a recycled row skips findViewById; itemView is the row root
     * itself.
     */
    class HolderView {
        ImageView imageView;
        ImageView imageView1;
        TextView indexView;
        View itemView;
        TextView nameView;
        TextView numView;
        TextView sourceNameView;

        HolderView() {
        }
    }

    public KeyPresetAdapter(Context context) {
        this.context = context;
    }

    public List<KeyItem> getItems() {
        return this.items;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later edits to that list appear only
     * after another notifyDataSetChanged.
     */
    public void setItems(List<KeyItem> keyItems) {
        this.items = keyItems;
        notifyDataSetChanged();
    }

    public int getCount() {
        int totalItem = 0;
        if (this.items != null) {
            totalItem = 0 + this.items.size();
        }
        return totalItem;
    }

    /**
     * Returns the boxed position, not the KeyItem; callers that need the slot read
     * getItems().get(position).
     */
    public Object getItem(int position) {
        return Integer.valueOf(position);
    }

    public long getItemId(int position) {
        return (long) position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder;
        // Only a fresh row is inflated and looked up; a recycled row brings its holder back
        // through the view tag.
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_key_preset_view_new, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.vpreset_img);
            holder.imageView1 = (ImageView) convertView.findViewById(R.id.vpreset_img1);
            holder.indexView = (TextView) convertView.findViewById(R.id.vpreset_index);
            holder.nameView = (TextView) convertView.findViewById(R.id.vpreset_name);
            holder.numView = (TextView) convertView.findViewById(R.id.tv_num);
            holder.sourceNameView = (TextView) convertView.findViewById(R.id.vsource_name);
            holder.itemView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        // Both name and source must be non-null here, since both are dereferenced below without a
        // check.
        KeyItem keyItem = this.items.get(position);
        // Slots are numbered from 1, so position 0 shows "1" in both the number view and the index
        // view.
        String numStr = (position + 1) + "";
        holder.numView.setText((position + 1) + "");
        holder.indexView.setText(numStr);
        holder.indexView.setTextColor(GlobalUIConfig.primaryTextColor);
        holder.nameView.setTextColor(GlobalUIConfig.secondaryTextColor);
        // The layout may lack the source label, so it is touched only when found; any source
        // without SPOTIFY in it hides the label so a recycled Spotify row does not keep it.
        if (holder.sourceNameView != null) {
            if (keyItem.source.contains("SPOTIFY")) {
                holder.sourceNameView.setTextColor(GlobalUIConfig.secondaryTextColor);
                holder.sourceNameView.setVisibility(View.VISIBLE);
                holder.sourceNameView.setText(SkinResourcesUtils.resolveString("Spotify"));
            } else {
                holder.sourceNameView.setVisibility(View.GONE);
            }
        }
        // A blank name still counts as filled if picUrl has text, for example name "  " with a
        // picture URL; a blank name with a null or blank picUrl is empty.
        if (keyItem.name.trim().length() != 0 || (keyItem.picUrl != null && keyItem.picUrl.trim().length() != 0)) {
            showPresetName(keyItem.name, holder);
            Drawable bg;
            // Whichever flag is set, a filled slot gets the tinted preset icon and its number in
            // the background color so the number stands out on the icon.
            if (GlobalConstant.presetHighlightEnabled) {
                bg = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(this.presetIconRes)), SkinResourcesUtils.createColorStateList(GlobalUIConfig.primaryTextColor, GlobalUIConfig.secondaryTextColor));
                holder.imageView.setImageDrawable(bg);
                holder.numView.setTextColor(GlobalUIConfig.backgroundColor);
            } else if (AppConfig.alternateTheme) {
                bg = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(this.presetIconRes)), SkinResourcesUtils.createColorStateList(GlobalUIConfig.primaryTextColor, GlobalUIConfig.secondaryTextColor));
                holder.imageView.setImageDrawable(bg);
                holder.numView.setTextColor(GlobalUIConfig.backgroundColor);
            } else {
                bg = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(this.presetIconRes)), SkinResourcesUtils.createColorStateList(GlobalUIConfig.primaryTextColor, GlobalUIConfig.secondaryTextColor));
                holder.imageView.setImageDrawable(bg);
                holder.numView.setTextColor(GlobalUIConfig.backgroundColor);
            }
        } else if (AppConfig.alternateTheme) {
            holder.nameView.setText(SkinResourcesUtils.resolveString("preset_Content_is_empty"));
            holder.imageView.setImageResource(this.emptyIconRes);
            holder.numView.setTextColor(GlobalUIConfig.primaryTextColor);
            Drawable bgEmp = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(this.emptyIconRes)), SkinResourcesUtils.createColorStateList(GlobalUIConfig.primaryTextColor, GlobalUIConfig.secondaryTextColor));
            holder.imageView.setImageDrawable(bgEmp);
            holder.numView.setTextColor(GlobalUIConfig.primaryTextColor);
        } else {
            holder.nameView.setText(SkinResourcesUtils.resolveString("preset_Content_is_empty"));
            holder.imageView.setImageResource(this.emptyIconRes);
            holder.numView.setTextColor(GlobalUIConfig.primaryTextColor);
            Drawable bgEmp = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(this.emptyIconRes)), SkinResourcesUtils.createColorStateList(GlobalUIConfig.primaryTextColor, GlobalUIConfig.secondaryTextColor));
            holder.imageView.setImageDrawable(bgEmp);
            holder.numView.setTextColor(GlobalUIConfig.primaryTextColor);
        }
        return convertView;
    }

    /**
     * No row opens a swipe menu, whatever its position.
     */
    @Override
    public boolean isSwipeEnabled(int position) {
        return false;
    }

    /**
     * DlgPresetKey decides how the stored preset name becomes the shown label.
     */
    private void showPresetName(String presetName, HolderView vh) {
        vh.nameView.setText(DlgPresetKey.getDisplayName(presetName));
    }
}
