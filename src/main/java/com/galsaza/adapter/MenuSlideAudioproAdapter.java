/*
 * Builds the side menu from a list of MenuSlideItem, where each item's group decides how its row
 * is drawn. Only content-group rows are bound: each gets its item's icon, and the row at
 * selectedPosition also gets a highlighted background and a pressed-style icon chosen by item
 * name. Every other group gets a plain inflated row, and separator rows are disabled so they
 * cannot be clicked. setItems must be called before the list asks for its count, and neither
 * setter refreshes the list on its own.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.MenuSlideItem;

import java.util.List;

public class MenuSlideAudioproAdapter extends BaseAdapter {
    Context context;
    List<MenuSlideItem> items;
    /**
     * -1 means no row is selected; otherwise it is a list index.
     */
    int selectedPosition = -1;

    class MenuHolderView {
        public ImageView iconView;
        public TextView titleView;

        MenuHolderView() {
        }
    }

    public MenuSlideAudioproAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<MenuSlideItem> items) {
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

    /**
     * One view type per group value, so the ordinal from getItemViewType is always in range and
     * recycled rows return only to rows of the same group.
     */
    public int getViewTypeCount() {
        return MenuSlideItem.EnumSlideGroup.values().length;
    }

    public int getItemViewType(int position) {
        MenuSlideItem.EnumSlideGroup type = this.items.get(position).group;
        return type.ordinal();
    }

    /**
     * Separator rows are never clickable; with a null list the base class decides.
     */
    public boolean isEnabled(int position) {
        return (this.items == null || this.items.get(position).group != MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP) ? super.isEnabled(position) : false;
    }

    /**
     * Sets the item's normal icon and title where those views exist; content rows look up only the
     * icon, so their title is skipped.
     */
    private void bindItem(MenuHolderView holder, MenuSlideItem item) {
        if (holder.iconView != null) {
            holder.iconView.setImageResource(item.iconResId);
        }
        if (holder.titleView != null) {
            holder.titleView.setText(item.title);
        }
    }

    private View getContentView(MenuSlideItem item, int position, View convertView, ViewGroup arg3) {
        MenuHolderView holder;
        // The holder finds only the icon view, so titleView stays null for these rows.
        if (convertView == null) {
            holder = new MenuHolderView();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_audiopro_menu_slide, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
            convertView.setTag(holder);
        } else {
            holder = (MenuHolderView) convertView.getTag();
        }
        bindItem(holder, item);
        // A selected row gets the chosen background and a pressed icon picked by name: "spotify"
        // gets the Spotify pressed icon. Matching is case-sensitive, so "Spotify" would not match,
        // and any unmatched name keeps the normal icon set by bindItem.
        if (this.selectedPosition == position) {
            holder.iconView.setBackgroundResource(R.drawable.icon_menu_choosed);
            String state = item.name;
            if (state.equals("favorite")) {
                holder.iconView.setImageResource(R.drawable.icon_menu_favorite_pressed);
            } else if (state.equals("music")) {
                holder.iconView.setImageResource(R.drawable.icon_my_music_p);
            } else if (state.equals("search")) {
                holder.iconView.setImageResource(R.drawable.icon_menu_search);
            } else if (state.equals("douban")) {
                holder.iconView.setImageResource(R.drawable.icon_menu_douban_pressed);
            } else if (state.equals("pandora")) {
                holder.iconView.setImageResource(R.drawable.icon_menu_pandora_pressed);
            } else if (state.equals("TuneIn")) {
                holder.iconView.setImageResource(R.drawable.icon_menu_tune_pressed);
            } else if (state.equals("Ximalaya")) {
                holder.iconView.setImageResource(R.drawable.icon_menu_ximalaya_pressed);
            } else if (state.equals("spotify")) {
                holder.iconView.setImageResource(R.drawable.icon_menu_spotify_pressed);
            } else if (state.equals("light_ctrl")) {
                holder.iconView.setImageResource(R.drawable.icon_menu_lightctrl_pressed);
            } else if (state.equals("IHeartRadio")) {
                holder.iconView.setImageResource(R.drawable.icon_menu_iheartradio_p);
            } else if (state.equals("Qingtingfm")) {
                holder.iconView.setImageResource(R.drawable.sourcemanage_sourcehome_011_selected);
            } else if (state.equals("tfcard")) {
                holder.iconView.setImageResource(R.drawable.sourcemanage_home_004_selected);
            } else if (state.equals("downloaded")) {
                holder.iconView.setImageResource(R.drawable.sourcemanage_home_005_selected);
            } else if (state.equals("QQPlayer")) {
                holder.iconView.setImageResource(R.drawable.sourcemanage_sourcehome_012_selected);
            } else if (state.equals("TiDal")) {
                holder.iconView.setImageResource(R.drawable.sourcemanage_sourcehome_013_selected);
            } else if (state.equals("Rhapsody")) {
                holder.iconView.setImageResource(R.drawable.sourcemanage_sourcehome_016_selected);
            } else if (state.equals("deezer")) {
                holder.iconView.setImageResource(R.drawable.sourcemanage_sourcehome_024_selected);
            } else if (state.equals("Qobuz")) {
                holder.iconView.setImageResource(R.drawable.sourcemanage_sourcehome_022_selected);
            }
            // Checked outside the chain above; since the names differ, only "Amazon" reaches this
            // icon.
            if (state.equals("Amazon")) {
                holder.iconView.setImageResource(R.drawable.sourcemanage_sourcehome_023_selected);
            }
        } else {
            // Unselected rows reset both background and icon, which clears any highlight a
            // recycled row carries.
            holder.iconView.setBackgroundResource(R.drawable.select_icon_menu_choosed);
            holder.iconView.setImageResource(item.iconResId);
        }
        return convertView;
    }

    /**
     * Content rows go through getContentView; every other group, separators included, returns the
     * recycled row or a freshly inflated one with nothing bound.
     */
    public View getView(int position, View convertView, ViewGroup arg2) {
        MenuSlideItem item = this.items.get(position);
        if (item.group == MenuSlideItem.EnumSlideGroup.TYPE_CONTENT_GROUP) {
            return getContentView(item, position, convertView, arg2);
        }
        if (item.group == MenuSlideItem.EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP) {
            if (item.group == MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP) {
                if (convertView == null) {
                    return LayoutInflater.from(this.context).inflate(R.layout.item_audiopro_menu_slide, null);
                }
                return convertView;
            } else if (convertView == null) {
                return LayoutInflater.from(this.context).inflate(R.layout.item_audiopro_menu_slide, null);
            } else {
                return convertView;
            }
        } else if (item.group == MenuSlideItem.EnumSlideGroup.TYPE_SEPERATOR_GROUP) {
            if (convertView == null) {
                return LayoutInflater.from(this.context).inflate(R.layout.item_audiopro_menu_slide, null);
            }
            return convertView;
        } else if (convertView == null) {
            return LayoutInflater.from(this.context).inflate(R.layout.item_audiopro_menu_slide, null);
        } else {
            return convertView;
        }
    }

    /**
     * Does not call notifyDataSetChanged, so the caller must refresh the list to move the
     * highlight.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return this.selectedPosition;
    }
}
