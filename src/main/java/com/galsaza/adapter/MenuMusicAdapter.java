/*
 * Lists music categories as rows of tinted icon, title and song count, built from the list passed
 * to the constructor. Text size and color follow the AppConfig and GlobalUIConfig values read at
 * each bind.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.model.MenuMusicItem;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.List;

public class MenuMusicAdapter extends BaseAdapter {
    Context context;
    /**
     * Must be non-null, since getCount and getView use it without a check.
     */
    List<MenuMusicItem> items;

    class MenuHolderView {
        public ImageView iconView;
        public TextView songCountView;
        public TextView titleView;

        MenuHolderView() {
        }
    }

    public MenuMusicAdapter(Context context, List<MenuMusicItem> items) {
        this.context = context;
        this.items = items;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int arg0) {
        return Integer.valueOf(arg0);
    }

    public long getItemId(int arg0) {
        return (long) arg0;
    }

    public View getView(int position, View convertView, ViewGroup arg2) {
        MenuHolderView holder;
        if (convertView == null) {
            holder = new MenuHolderView();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_menu_music, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
            holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
            holder.songCountView = (TextView) convertView.findViewById(R.id.vsongs);
            convertView.setTag(holder);
        } else {
            holder = (MenuHolderView) convertView.getTag();
        }
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, so the dimension values, already resolved to
        // pixels, are applied as they are.
        if (AppConfig.largeMenuFont) {
            holder.titleView.setTextSize(0, this.context.getResources().getDimension(R.dimen.font_18));
            holder.songCountView.setTextSize(0, this.context.getResources().getDimension(R.dimen.font_15));
            holder.titleView.setTextColor(GlobalUIConfig.primaryTextColor);
        } else {
            holder.titleView.setTextColor(GlobalUIConfig.primaryTextColor);
        }
        MenuMusicItem item = this.items.get(position);
        // Both color-state entries use the same icon color, so the icon looks the same in every
        // state; if tinting yields null, the previous icon stays.
        Drawable bg = SkinResourcesUtils.tintDrawableWithList(SkinResourcesUtils.wrapDrawable(this.context.getResources().getDrawable(item.iconResId)), SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconTintColor, GlobalUIConfig.iconTintColor));
        if (bg != null) {
            holder.iconView.setImageDrawable(bg);
        }
        holder.titleView.setText(item.title);
        // Counts of 0 and 1 take the singular string and larger counts the plural, appended
        // directly after the number, so 5 is followed by the plural text.
        if (item.state <= 1) {
            holder.songCountView.setText(item.state + SkinResourcesUtils.resolveString("mymusic__Song"));
        } else {
            holder.songCountView.setText(item.state + SkinResourcesUtils.resolveString("mymusic__Songs"));
        }
        return convertView;
    }

    public List<MenuMusicItem> getItems() {
        return this.items;
    }
}
