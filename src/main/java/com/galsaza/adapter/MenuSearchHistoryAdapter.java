/*
 * Lists saved search keywords, each row with a title and an icon that acts as a delete button. The
 * adapter never removes entries itself. A click on the icon hands the position and the whole list
 * to the listener from setDeleteListener, which must change the list and refresh it for the row to
 * go away.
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
import com.galsaza.model.SearchHistoryItem;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.List;

public class MenuSearchHistoryAdapter extends BaseAdapter {
    Context context;
    IDelMenuItemAdapterListener deleteListener;
    List<SearchHistoryItem> historyItems;
    /**
     * Fixed at construction: when true the icon image is cleared, and when false the delete icon
     * is shown.
     */
    private boolean deletable;

    public interface IDelMenuItemAdapterListener {
        void onDeleteItem(int i, List<SearchHistoryItem> list);
    }

    class MenuHistoryItemView {
        public ImageView iconView;
        public TextView titleView;

        MenuHistoryItemView() {
        }
    }

    public boolean isDeletable() {
        return this.deletable;
    }

    public MenuSearchHistoryAdapter(Context context, List<SearchHistoryItem> historyItems, boolean deletable) {
        this.context = context;
        this.historyItems = historyItems;
        this.deletable = deletable;
    }

    public List<SearchHistoryItem> getHistoryItems() {
        return this.historyItems;
    }

    public int getCount() {
        // historyItems must be non-null, as it is read here without a check.
        return this.historyItems.size();
    }

    public Object getItem(int arg0) {
        return Integer.valueOf(arg0);
    }

    public long getItemId(int arg0) {
        return (long) arg0;
    }

    public View getView(final int position, View convertView, ViewGroup arg2) {
        MenuHistoryItemView holder;
        if (convertView == null) {
            holder = new MenuHistoryItemView();
            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_menu_history, null);
            holder.iconView = (ImageView) convertView.findViewById(R.id.vicon);
            holder.titleView = (TextView) convertView.findViewById(R.id.vtitle);
            convertView.setTag(holder);
        } else {
            holder = (MenuHistoryItemView) convertView.getTag();
        }
        SearchHistoryItem item = this.historyItems.get(position);
        // The icon keeps its click listener in both cases, so a tap on its area still reaches the
        // delete listener when the image is cleared.
        if (this.deletable) {
            holder.iconView.setImageDrawable(null);
        } else {
            holder.iconView.setImageResource(R.drawable.select_icon_search_del_history);
        }
        holder.titleView.setText(item.keyword);
        // The background color is set only in the normal-size branch, so in the large-font branch
        // a recycled row keeps its old background; text size uses unit 0, raw pixels.
        if (AppConfig.largeMenuFont) {
            holder.titleView.setTextColor(GlobalUIConfig.primaryTextColor);
            holder.titleView.setTextSize(0, this.context.getResources().getDimension(R.dimen.font_18));
        } else {
            convertView.setBackgroundColor(GlobalUIConfig.backgroundColor);
            holder.titleView.setTextColor(GlobalUIConfig.primaryTextColor);
        }
        // Reset on each bind so the captured position matches the row now shown.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (MenuSearchHistoryAdapter.this.deleteListener != null) {
                    MenuSearchHistoryAdapter.this.deleteListener.onDeleteItem(position, MenuSearchHistoryAdapter.this.historyItems);
                }
            }
        });
        return convertView;
    }

    public void setDeleteListener(IDelMenuItemAdapterListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
