/*
 * Builds the My Music entry list: the full item list comes in through the constructor,
 * filterVisibleItems copies the expanded ones into visibleItems, and getView draws only that
 * filtered list. Each visible row is either an empty spacer or a music bar with icon, title, count
 * line and more arrow, colored from AppConfig flags and GlobalUIConfig. A music bar's separator
 * lines depend on its neighbours in visibleItems. Taps go through BarItemClickListener, which
 * routes by item type and count to the registered OnMyMusicBarClickListener. A ReentrantLock
 * shared by getView and filterVisibleItems keeps a row from being drawn while visibleItems is
 * being replaced.
 */
package com.galsaza.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.model.MyMusicBarItem;
import com.galsaza.model.MyMusicBarType;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class MyMusicBarAdapter extends BaseAdapter {
    
    Context context;
    OnMyMusicBarClickListener clickListener;
    List<MyMusicBarItem> items;
    /**
     * Null until filterVisibleItems runs; then it holds the expanded entries of items in their
     * original order.
     */
    List<MyMusicBarItem> visibleItems;
    ReentrantLock lock = new ReentrantLock();
    
    public MyMusicBarAdapter(Context context, List<MyMusicBarItem> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // Reports no rows until filterVisibleItems has built the visible list.
        if(visibleItems==null) return 0;
        return visibleItems.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Held for the whole draw, since getMusicBarView also reads the neighbouring entries of
        // visibleItems.
        lock.lock();
        try{
            MyMusicBarItem item = visibleItems.get(position);
            if (item.type == MyMusicBarType.TYPE_EMPTY) {
                return getEmptyBarView(position, item, convertView, parent);
            } else {
                return getMusicBarView(position, item, convertView, parent);
            }
        } finally {
            lock.unlock();
        }
    }
    
    class EmptyBarHolderView {
        public View container;
        
        public EmptyBarHolderView(View container) {
            super();
            this.container = container;
        }
    }
    
    class MusicBarHolderView {
        public View root;
        public ImageView icon;
        public TextView title;
        public TextView size;
        public ImageView more;
        
        public MusicBarHolderView(View root) {
            super();
            this.root = root;
            icon = (ImageView)root.findViewById(R.id.vicon);
            title = (TextView)root.findViewById(R.id.vtitle);
            size = (TextView)root.findViewById(R.id.vsize);
            more = (ImageView)root.findViewById(R.id.vmore);
        }
    }
    
    private View getMusicBarView(int position, final MyMusicBarItem item, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no state from a
        // previously shown row carries over.
        View rowView = LayoutInflater.from(context).inflate(R.layout.item_mymusic_bar, null);
        MusicBarHolderView holder = new MusicBarHolderView(rowView);
        rowView.setTag(holder);
        
        holder.title.setText(item.title);
        // Translucent style adds explicit pixel text sizes from font_18 and font_15; both branches
        // set the same colors.
        if(AppConfig.translucentStyle) {
            holder.title.setTextColor(GlobalUIConfig.primaryTextColor);
            holder.size.setTextColor(GlobalUIConfig.secondaryTextColor);

            holder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
            holder.size.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_15));
        }else {
            holder.title.setTextColor(GlobalUIConfig.primaryTextColor);
            holder.size.setTextColor(GlobalUIConfig.secondaryTextColor);
        }
        
        // sortOrder is used as the drawable resource id of the icon, which is wrapped and then
        // tinted with iconTintColor for both color states.
        Drawable  d = context.getResources().getDrawable(item.sortOrder);
        Drawable d1 = SkinResourcesUtils.wrapDrawable(d);
        ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconTintColor, GlobalUIConfig.iconTintColor);
        d=SkinResourcesUtils.tintDrawableWithList(d1,colorStateList);
        holder.icon.setImageDrawable(d);
        // The more arrow is first tinted primary over secondary; with a custom theme it is tinted
        // again below with the accent or theme color, and the title switches to themeTextColor.
        Drawable lefeDrawable = context.getResources().getDrawable(R.drawable.select_icon_menu_local_more);
        Drawable  rightDrawble = SkinResourcesUtils.wrapDrawable(lefeDrawable);
        ColorStateList colorStateList2=  SkinResourcesUtils.createColorStateList(GlobalUIConfig.primaryTextColor, GlobalUIConfig.secondaryTextColor);
        lefeDrawable = SkinResourcesUtils.tintDrawableWithList(rightDrawble, colorStateList2);
        holder.more.setBackground(lefeDrawable);
        if(AppConfig.customThemeEnabled) {
            // 展开图标
            if(AppConfig.accentMoreIcon) {
                Drawable n = SkinResourcesUtils.tintDrawableWithList(lefeDrawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.accentColor,GlobalUIConfig.secondaryTextColor));
                holder.more.setBackground(n);
            }else {
                Drawable n = SkinResourcesUtils.tintDrawableWithList(lefeDrawable, SkinResourcesUtils.createColorStateList(GlobalUIConfig.themeTextColor,GlobalUIConfig.secondaryTextColor));
                holder.more.setBackground(n);
            }
            // 主页上标题文字
            holder.title.setTextColor(GlobalUIConfig.themeTextColor);
            holder.size.setTextColor(GlobalUIConfig.secondaryTextColor);
        }
        holder.root.setBackgroundResource(R.drawable.select_playing_item_bg);
        holder.root.setOnClickListener(new BarItemClickListener(item));
        // WLAN and user-defined-all rows use the Number and Numbers strings; every other type
        // counts songs, with count -1 showing the loading text. E.g. count 5 on a local row shows
        // 5 followed by the mymusic__Songs text, while 1 or 0 take the singular.
        if (item.type == MyMusicBarType.TYPE_WLAN) {
            if (item.count > 1) {
                holder.size.setText(item.count+ SkinResourcesUtils.resolveString("mymusic__Numbers"));
            } else {
                holder.size.setText(item.count+SkinResourcesUtils.resolveString("mymusic__Number"));
            }
        } else if (item.type == MyMusicBarType.TYPE_DEFINED_ALL) {
            if (item.count > 1) {
                holder.size.setText(item.count+SkinResourcesUtils.resolveString("mymusic__Numbers"));
            } else {
                holder.size.setText(item.count+SkinResourcesUtils.resolveString("mymusic__Number"));
            }
        } else if (item.count > 1) {
            holder.size.setText(item.count+SkinResourcesUtils.resolveString("mymusic__Songs"));
        } else if (item.count==-1) {
            holder.size.setText(SkinResourcesUtils.resolveString("playview_Loading____"));
        } else {
            holder.size.setText(item.count+SkinResourcesUtils.resolveString("mymusic__Song"));
        }
        // separator lines depend on the neighbouring rows
        if (position == 0) {
            // First row: it looks only at the next row, showing just line3 before a spacer and
            // just line2 otherwise.
            MyMusicBarItem next = visibleItems.get(position+1);
            if (next.type == MyMusicBarType.TYPE_EMPTY) {
                holder.root.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
                holder.root.findViewById(R.id.vline1).setVisibility(View.GONE);
                holder.root.findViewById(R.id.vline2).setVisibility(View.GONE);
                holder.root.findViewById(R.id.vline3).setVisibility(View.VISIBLE);
            } else {
                holder.root.findViewById(R.id.vline1).setVisibility(View.GONE);
                holder.root.findViewById(R.id.vline2).setVisibility(View.VISIBLE);
                holder.root.findViewById(R.id.vline3).setVisibility(View.GONE);
                holder.root.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
            }
        } else if (position == this.getCount() - 2) {
            // The second-to-last row shows line1 and line3 without looking at its neighbours.
            holder.root.findViewById(R.id.vline1).setVisibility(View.VISIBLE);
            holder.root.findViewById(R.id.vline2).setVisibility(View.GONE);
            holder.root.findViewById(R.id.vline3).setVisibility(View.VISIBLE);
            holder.root.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
        } else {
            // Middle rows combine both neighbours. With visible rows A, spacer, B, C, spacer: A at
            // 0 shows line3, B has a spacer before and C after so it shows line1 and line2, and C
            // sits at count-2 so it shows line1 and line3.
            MyMusicBarItem prev = visibleItems.get(position-1);
            MyMusicBarItem next = visibleItems.get(position+1);
            if (prev.type == MyMusicBarType.TYPE_EMPTY) {
                holder.root.findViewById(R.id.vline1).setVisibility(View.VISIBLE);
                holder.root.findViewById(R.id.vline2).setVisibility(View.VISIBLE);
                holder.root.findViewById(R.id.vline3).setVisibility(View.GONE);
                holder.root.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
                // next
                if (next.type == MyMusicBarType.TYPE_EMPTY) {
                    holder.root.findViewById(R.id.vline1).setVisibility(View.VISIBLE);
                    holder.root.findViewById(R.id.vline2).setVisibility(View.GONE);
                    holder.root.findViewById(R.id.vline3).setVisibility(View.VISIBLE);
                    holder.root.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
                }
            } else {
                // After a non-spacer row, line3 alone closes a block before a spacer, and line2
                // alone separates two bars.
                if (next.type == MyMusicBarType.TYPE_EMPTY) {
                    holder.root.findViewById(R.id.vline1).setVisibility(View.GONE);
                    holder.root.findViewById(R.id.vline2).setVisibility(View.GONE);
                    holder.root.findViewById(R.id.vline3).setVisibility(View.VISIBLE);
                    holder.root.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
                } else {
                    holder.root.findViewById(R.id.vline1).setVisibility(View.GONE);
                    holder.root.findViewById(R.id.vline2).setVisibility(View.VISIBLE);
                    holder.root.findViewById(R.id.vline3).setVisibility(View.GONE);
                    holder.root.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
                }
            }
        }
        // Translucent style replaces the item background that every branch above set with
        // color_20000000.
        if(AppConfig.translucentStyle) {
            holder.root.setBackgroundColor(context.getResources().getColor(R.color.color_20000000));
        }
        if(item.type==MyMusicBarType.TYPE_LOCAL_PHONE) {
        }
        holder.size.setVisibility(View.VISIBLE);
        return rowView;
    }
    
    private View getEmptyBarView(int position, MyMusicBarItem item, View convertView, ViewGroup parent) {
        // Spacers are also inflated fresh each time; vcontent is gray in the default look and
        // itemBackgroundColor when a custom theme or translucent style is on.
        View rowView = LayoutInflater.from(context).inflate(R.layout.item_mymusic_bar_empty, null);
        EmptyBarHolderView holder = new EmptyBarHolderView(rowView);
        rowView.setTag(holder);
        
        View lView = holder.container.findViewById(R.id.vcontent);
        if(!(AppConfig.customThemeEnabled||AppConfig.translucentStyle)) {
            lView.setBackgroundColor(context.getResources().getColor(R.color.color_transgray));
        } else {
            lView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
        }
        // The last visible row always uses itemBackgroundColor, whatever the theme.
        if (position == this.getCount() - 1) {
            lView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
        }
        
        // Registering a listener marks the spacer clickable, so taps on it are taken here and do
        // nothing.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        
        return rowView;
    }
    
    public List<MyMusicBarItem> getItems() {
        return items;
    }
    
    /**
     * Must be called after construction and after any change to an item's expanded flag; until
     * then the list shows nothing or stale rows.
     */
    public void filterVisibleItems() {
        lock.lock();
        // A new list is built and swapped in under the lock, and notifyDataSetChanged runs after
        // unlocking so the list redraws from it.
        visibleItems = new ArrayList<MyMusicBarItem>();
        for (MyMusicBarItem item : items) {
            if (item.expanded) {
                visibleItems.add(item);
            }
        }
        lock.unlock();
        this.notifyDataSetChanged();
    }
    
    public void setClickListener(OnMyMusicBarClickListener listener) {
        this.clickListener = listener;
    }
    
    /**
     * Callbacks for a tapped music bar; BarItemClickListener chooses one from the item's type and
     * count.
     */
    public interface OnMyMusicBarClickListener {
        public void onLocalPhoneClick(MyMusicBarItem item);
        public void onStorageClick(MyMusicBarItem item);
        public void onWlanClick(MyMusicBarItem item);
        public void onDefinedSongListClick(MyMusicBarItem item);
        public void onDefinedAllClick(MyMusicBarItem item);
        public void onLastPlayedClick(MyMusicBarItem item);
        public void onOtherClick(MyMusicBarItem item);
    }
    
    private final class BarItemClickListener implements View.OnClickListener {
        MyMusicBarItem item;
        MyMusicBarType type;
        
        public BarItemClickListener(MyMusicBarItem i) {
            item = i;
            type = i.type;
        }

        @Override
        public void onClick(View v) {
            // Taps are dropped while no listener is registered.
            if (clickListener != null) {
                // With a count of 0, user-defined-all, WLAN and song-list rows still reach their
                // own callbacks, last played does so only in translucent style, and every other
                // type goes to onOtherClick.
                if(item.count==0) {
                    if (item.type == MyMusicBarType.TYPE_DEFINED_ALL) {
                        clickListener.onDefinedAllClick(item);
                    } else if (item.type == MyMusicBarType.TYPE_WLAN) {
                        clickListener.onWlanClick(item);
                    } else if (item.type == MyMusicBarType.TYPE_DEFINED_SONG_LIST) {
                        clickListener.onDefinedSongListClick(item);
                    } else if (AppConfig.translucentStyle && item.type == MyMusicBarType.TYPE_LAST_PLAYED) {
                        clickListener.onLastPlayedClick(item);
                    } else {
                        clickListener.onOtherClick(item);
                    }
                } else {
                    // Non-zero counts, including -1 while loading, route by type; USB disk and TF
                    // card both go to onStorageClick, and empty or unlisted types get no callback.
                    if (item.type == MyMusicBarType.TYPE_LOCAL_PHONE) {
                        clickListener.onLocalPhoneClick(item);
                    } else if (item.type == MyMusicBarType.TYPE_USB_DISK) {
                        clickListener.onStorageClick(item);
                    } else if (item.type == MyMusicBarType.TYPE_TF_CARD) {
                        clickListener.onStorageClick(item);
                    } else if (item.type == MyMusicBarType.TYPE_WLAN) {
                        clickListener.onWlanClick(item);
                    } else if (item.type == MyMusicBarType.TYPE_DEFINED_SONG_LIST) {
                        clickListener.onDefinedSongListClick(item);
                    } else if (item.type == MyMusicBarType.TYPE_DEFINED_ALL) {
                        clickListener.onDefinedAllClick(item);
                    } else if (item.type == MyMusicBarType.TYPE_LAST_PLAYED) {
                        clickListener.onLastPlayedClick(item);
                    } else if (item.type == MyMusicBarType.TYPE_EMPTY) {
                    }
                }
            }
        }
    }
}
