/*
 * Binds settings items to rows with an icon, a name and an on/off switch, styling each row for the
 * active theme. getView recycles rows through a tag holder and restyles the switch track on API 21
 * and later. It then chooses and tints the icon by theme and source id, and sets the switch from
 * the item's enabled flag. A switch click is passed, with the row position and the backing list,
 * to the listener set through setOnBtnOnOffListener.
 */
package com.galsaza.adapter.mscsource;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.local_music.MainItem;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class LocMenuTypeOneAdapter extends BaseAdapter {
    private Context context = null;
    private List<MainItem> items = new ArrayList<>();
    private IOnBtnOnOffListener listener = null;
    private Resources resources = null;

    public LocMenuTypeOneAdapter(Context context){
        this.context = context;
        resources = WAApplication.instance.getResources();
    }

    /**
     * Stored by reference, and getItems returns this same list, so changes a listener makes
     * through it are seen by the next getView.
     */
    public void setItems(List<MainItem> items) {
        this.items = items;
    }

    public List<MainItem> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        HolderView holder = null;
        if(view == null){
            holder = new HolderView();
            view = LayoutInflater.from(context).inflate(R.layout.item_localmenu_setting, null);
            holder.layout = (RelativeLayout)view.findViewById(R.id.vitem_layout);
            holder.icon = (ImageView)view.findViewById(R.id.vicon);
            holder.name = (TextView)view.findViewById(R.id.vname);
            holder.switchView = (Switch)view.findViewById(R.id.vonoff);
            view.setTag(holder);

        }else{
            holder = (HolderView)view.getTag();
        }

        final MainItem item = items.get(position);

        // The track is rebuilt on every bind. A checked color state list made from secondaryColor
        // and the accent (themeColor, or highlightColor in the plain theme) tints the skin's
        // global_switch_track drawable, and the track is replaced only if a drawable came back.
        if(Build.VERSION.SDK_INT >= 21 && holder.switchView != null) {
            holder.switchView.setBackground(null);
            int iColor = GlobalUIConfig.themeColor;
            if(AppConfig.isPlainTheme) {
                iColor = GlobalUIConfig.highlightColor;
            }

            holder.switchView.setThumbResource( R.drawable.global_switch_thumb);
            Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "global_switch_track");
            ColorStateList csl = SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.secondaryColor, iColor);
            if(csl != null) {
                d = SkinResourcesUtils.tintDrawableWithList(d, csl);
            }
            if(d != null) {
                holder.switchView.setTrackDrawable(d);
            }
        }

        holder.icon.setVisibility(View.VISIBLE);
        holder.name.setText(item.name);

        // The icon is chosen in order. The plain theme without keepSourceIconColors tints it with
        // textColor. Source 22 uses a fixed resource in the gray theme and its own untinted icon
        // otherwise. Source 28 keeps its own untinted icon, and any other source is tinted with
        // textColor.
        if(AppConfig.isPlainTheme && !AppConfig.keepSourceIconColors) {
            Drawable drawable = context.getResources().getDrawable(item.iconResId);
            drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.textColor);
            if(drawable != null) {
                holder.icon.setBackground(drawable);
            }
        } else if(item.sourceId == 22) {
            if(AppConfig.isGrayTheme) {
                holder.icon.setBackgroundResource(R.drawable.sourcemanage_sourcehome_010_default_black);
            } else {
                 holder.icon.setBackground(context.getResources().getDrawable(item.iconResId));
            }
        } else if(item.sourceId == 28) {
            holder.icon.setBackground(context.getResources().getDrawable(item.iconResId));
        } else {
            Drawable drawable = context.getResources().getDrawable(item.iconResId);
            drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, GlobalUIConfig.textColor);
            if (drawable != null) {
                holder.icon.setBackground(drawable);
            }
        }

        // The gray theme overrides the icon chosen above for every source except 22, retinting it
        // gray. For example, a source 28 icon first set untinted ends up gray here.
        if(AppConfig.isGrayTheme) {
            holder.name.setTextColor(context.getResources().getColor(R.color.gray));
            if(item.sourceId != 22) {
                Drawable drawable = context.getResources().getDrawable(item.iconResId);
                drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, context.getResources().getColor(R.color.gray));
                holder.icon.setBackgroundDrawable(drawable);
            }
            holder.layout.setBackgroundColor(GlobalUIConfig.listBackgroundColor);
        } else if(AppConfig.isPlainTheme) {
            holder.name.setTextColor(GlobalUIConfig.textColor);
            holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_18));
            holder.layout.setBackgroundColor(GlobalUIConfig.backgroundColor);
        } else {
            holder.name.setTextColor(GlobalUIConfig.textColor);
            holder.layout.setBackgroundColor(GlobalUIConfig.backgroundColor);
        }

        // Setting the checked state from code does not fire the click listener, so binding never
        // reports a change.
        holder.switchView.setChecked(item.enabled);

        // A click listener is used, and the new checked state is not passed on. This adapter
        // leaves item.enabled unchanged.
        holder.switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onSwitchChanged(position, items);
                }
            }
        });

        return view;
    }

    public void setOnBtnOnOffListener(IOnBtnOnOffListener listener){
        this.listener = listener;
    }

    public interface IOnBtnOnOffListener{
        void onSwitchChanged(int position, List<MainItem> items);
    }

    class HolderView{
        public RelativeLayout layout = null;
        public ImageView icon = null;
        public TextView name = null;
        public Switch switchView = null;
    }
}
