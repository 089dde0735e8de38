/*
 * Lists recently played entries with a check icon on each row for a management screen. Rows
 * recycle through a HolderView kept in the view tag. Each bind applies theme colors, draws the
 * check icon from the entry's selected flag, and shows the album title and artist. Tapping the
 * check icon reports the row position and its ImageView to the registered ICheckBoxClickListener.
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
import com.galsaza.app.WAApplication;
import com.galsaza.model.RecentlyMgtInfo;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.List;

public class RecentlyMgtAdapter extends BaseAdapter {

    private Context context = null;
    /**
     * Set through setItems; getCount and getView need it non-null.
     */
    List<RecentlyMgtInfo> items = null;

    public RecentlyMgtAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<RecentlyMgtInfo> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView hv = null;
        RecentlyMgtInfo info = null;
        if(convertView == null){
            hv = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recently_mgt, null);
            hv.checkedIcon = (ImageView) convertView.findViewById(R.id.item_checkedImg);
            hv.songName = (TextView) convertView.findViewById(R.id.vsongname);
            hv.singer = (TextView) convertView.findViewById(R.id.vsinger);
            convertView.setTag(hv);
        }else {
            hv = (HolderView) convertView.getTag();
        }
        
        // With a custom theme only the song name color changes; otherwise the name takes the
        // primary color and the row gets itemBackgroundColor.
        if(AppConfig.customThemeEnabled) {
            hv.songName.setTextColor(GlobalUIConfig.themeTextColor);
        } else {
            hv.songName.setTextColor(GlobalUIConfig.primaryTextColor);
            convertView.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
        }
        
        info = items.get(position);
        // Selected rows show the pressed check icon. Unselected rows tint icon_music_checked with
        // the secondary text color, and keep the previous image if loading or tinting yields null.
        if(info.isSelected()){
            hv.checkedIcon.setImageResource(R.drawable.icon_music_checked_pressed);
        }else{
            int color=GlobalUIConfig.secondaryTextColor;;
            Drawable drawable= context.getResources().getDrawable(R.drawable.icon_music_checked);
            if(drawable!=null){
                drawable=SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, color);
                if(drawable!=null){
                    hv.checkedIcon.setImageDrawable(drawable);
                }
            }
        }
        
        final ImageView checkBox = hv.checkedIcon;
        // The listener is replaced on each bind, so a recycled view reports its current position;
        // clicks are ignored while no listener is set.
        hv.checkedIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkBoxClickListener != null){
                    checkBoxClickListener.onCheckBoxClick(position, checkBox);
                }
            }
        });
        
        // Title and artist both come from the entry's album.
        hv.songName.setText(info.getAlbum().title);
        hv.singer.setText(info.getAlbum().artist);
        
        return convertView;
    }
    
    class HolderView{
        public ImageView checkedIcon;
        public TextView songName;
        public TextView singer;
    }
    
    private ICheckBoxClickListener checkBoxClickListener;
    public void setCheckBoxClickListener(ICheckBoxClickListener lis){
        checkBoxClickListener = lis;
    }
    public interface ICheckBoxClickListener{
        void onCheckBoxClick(int position, ImageView checkedImg);
    }

}
