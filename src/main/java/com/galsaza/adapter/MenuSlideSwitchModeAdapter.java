/*
 * Supplies source-switch menu rows, one per MenuSlideItem, and marks which input source is active.
 * setItems must run before the list asks for a count or a view. getView passes switch-mode items
 * to getSwitchModeView. That method binds the cached holder and reads the current and default
 * source from the MenuBarConfigure of the MenuSlideInstaller singleton. It then maps the row's key
 * to a mode code and a highlight icon, and styles the row by comparing them.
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
import com.galsaza.model.MenuSlideItem.EnumSlideGroup;
import com.galsaza.model.menubar.MenuBarConfigure;
import com.galsaza.model.menuslide.MenuSlideInstaller;

import java.util.List;

public class MenuSlideSwitchModeAdapter extends BaseAdapter {
    class MenuHolderView {
        public ImageView icon;
        public TextView title;
        public ImageView switchModeIcon;
    }
    
    /**
     * Set through setItems; getCount, getItemViewType and getView read it without a null check, so
     * it must be set first.
     */
    List<MenuSlideItem> items;
    Context context;
    int currentMode=-1;
    
    public MenuSlideSwitchModeAdapter(Context context) {
        super();
        this.context = context;
    }
    
    public void setItems(List<MenuSlideItem> items) {
        this.items=items;
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the MenuSlideItem; getItemId does the same.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public int getViewTypeCount() {
        // One view type per EnumSlideGroup constant, so a recycled row always comes from the same
        // group and getSwitchModeView can cast its tag to MenuHolderView.
        return EnumSlideGroup.values().length;
    }
    
    @Override
    public int getItemViewType(int position) {
        return items.get(position).group.ordinal();
    }
    
    @Override
    public boolean isEnabled(int position) {
        if(items==null) return super.isEnabled(position);
        MenuSlideItem item = items.get(position);
        // Separator rows are never enabled; other rows use BaseAdapter's answer.
        if(item.group==EnumSlideGroup.TYPE_SEPERATOR_GROUP) return false;
        return super.isEnabled(position);
    }
    
    private void bindHolder(MenuHolderView holder, MenuSlideItem item) {
        // The null checks let a layout without vicon or vtitle still bind; the title is
        // upper-cased with the default locale.
        if(holder.icon!=null)
            holder.icon.setImageResource(item.iconResId);
        
        if(holder.title!=null) {
            holder.title.setText(item.title.toUpperCase());
        }
    }
    
    private View getSwitchModeView(MenuSlideItem item, int position, View convertView, ViewGroup parent) {
        MenuHolderView holder;
        // First use inflates the layout and caches the three child views in the tag; a recycled
        // row just reads the holder back.
        if (convertView == null) {
            holder = new MenuHolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu_slide_switchmode, null);
            holder.icon = (ImageView)convertView.findViewById(R.id.vicon);
            holder.title = (TextView)convertView.findViewById(R.id.vtitle);
            holder.switchModeIcon = (ImageView)convertView.findViewById(R.id.vswitchmode);
            convertView.setTag(holder);
        } else {
            holder = (MenuHolderView)convertView.getTag();
        }
        bindHolder(holder, item);
        
        MenuBarConfigure mb = MenuSlideInstaller.getInstance().getMenuBarConfigure();
        int curSrc = mb.getCurrentSource();
        int defSrc = mb.defaultSource();
        
        // current mode icon
        String name = item.key;
        // A key not listed below keeps defSrc and icon id 0; because curSrc equal to defSrc is
        // handled first, such a row can never reach the highlighted branch.
        int mode = defSrc, curModeIconId = 0;
        // Each recognised key sets the source code its row stands for and the highlight icon, e.g.
        // plm_bluetooth gives mode 2 and icon_menu_bt_p.
        if(name.equals("plm_line-in")) {
            mode = 1;
            curModeIconId = R.drawable.icon_menu_interf_bp;
        } else if(name.equals("plm_bluetooth")) {
            mode = 2;
            curModeIconId = R.drawable.icon_menu_bt_p;
        } else if(name.equals("plm_udisk")) {
            mode = 3;
            curModeIconId = R.drawable.icon_menu_usb_p;
        } else if(name.equals("plm_tfcard")) {
            mode = 9998;
            curModeIconId = R.drawable.icon_menu_tf_pressed;
        }else if(name.equals("plm_rca")) {
            mode = 5;
            curModeIconId = R.drawable.icon_menu_rcaf;
        }else if(name.equals("plm_optical")) {
            mode = 4;
            curModeIconId = R.drawable.icon_menu_interf_ap;
        }else if(name.equals("plm_coaxial")){
            mode = 6;
            curModeIconId=R.drawable.sourcemanage_sourcehome_037_selected;
        }else if(name.equals("plm_xlr")){
            mode = 9;
            curModeIconId=R.drawable.sourcemanage_sourcehome_035_selected;
        }
        
        // holder view appearance
        if(curSrc==defSrc) {
            // While the default source is active, every row is drawn dimmed at half alpha with its
            // normal icon.
            convertView.setBackgroundResource(R.drawable.select_icon_menu_choosed_plm);
            holder.icon.setImageResource(item.iconResId);
            holder.icon.setAlpha(0.5f);

            holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));
            holder.switchModeIcon.setVisibility(View.INVISIBLE);
        } else if(curSrc==mode) {
            // Only the row whose mode matches the current source gets its highlight icon at full
            // alpha and the chosen title color; with curSrc 2 and a different default, that is the
            // plm_bluetooth row.
            convertView.setBackgroundResource(R.drawable.icon_menu_choosed_none);
            
            holder.icon.setImageResource(curModeIconId);
            holder.icon.setAlpha(1.0f);
            
            holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed));
            holder.switchModeIcon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setAlpha(0.5f);
            
            convertView.setBackgroundResource(R.drawable.select_icon_menu_choosed_plm);
            holder.icon.setImageResource(item.iconResId);
            holder.title.setTextColor(context.getResources().getColor(R.color.menu_choosed_none));
            holder.switchModeIcon.setVisibility(View.INVISIBLE);
        }
        
        holder.switchModeIcon.setVisibility(View.INVISIBLE);
        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MenuSlideItem item = items.get(position);
        // Only switch-mode items produce a view; content and separator items fall through to the
        // null return.
        if(item.group==EnumSlideGroup.TYPE_CONTENT_GROUP) {
        } else if(item.group==EnumSlideGroup.TYPE_PLM_SWITCHMODE_GROUP) {
            return getSwitchModeView(item, position, convertView, parent);
        } else if(item.group==EnumSlideGroup.TYPE_SEPERATOR_GROUP) {
        } 
        return null;
    }
    
    public void setCurrentMode(int mode) {
        currentMode = mode;
    }
}
