/*
 * Binds a mixed list of vTuner items to rows of item_vtuner_main and picks the row style from each
 * item's title field. "Dir" rows show a category name with the first cover and no more button.
 * "Station" rows show the station name, the second cover and a visible more button. A station row
 * is highlighted when its trimmed name equals the trimmed album title of the application's current
 * device. Row taps and more-button taps are passed, with position and item, to the listeners set
 * through setOnItemClickedListener and setOnItemMoreClickedListener; when a listener is null the
 * tap is ignored.
 */
package com.galsaza.adapter.vtuner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.vtuner.VTunerBaseItem;
import com.galsaza.model.vtuner.VTunerClassifyItem;
import com.galsaza.model.vtuner.VTunerDirItem;
import com.galsaza.model.vtuner.VTunerStationItem;
import com.galsaza.utils.StringUtils;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class VTunerMainAdapter extends ScrollImageBaseAdapter {
    
    Context context;
    /**
     * Replaced wholesale by setItems; a null list makes getCount return 0.
     */
    List<VTunerBaseItem> items = new ArrayList<VTunerBaseItem>();
    
    public IOnItemMoreClicked moreClickListener = null;
    public IOnItemClicked clickListener = null;
    
    public VTunerMainAdapter(Context c) {
        context = c;
    }
    
    public void setItems(List<VTunerBaseItem> items) {
        this.items = items;
    }
    
    @Override
    public int getCount() {
        return null == items ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Holds the row's views in the row's tag, so a recycled row skips the findViewById calls.
     */
    class HolderView {
        View itemView;
        ImageView cover;
        TextView title;
        ImageView moreButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder;
        if( null == convertView )
        {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vtuner_main,null);
            
            holder.cover = (ImageView)convertView.findViewById(R.id.bar_cover);
            holder.title = (TextView)convertView.findViewById(R.id.bar_title);
            holder.moreButton = (ImageView)convertView.findViewById(R.id.vmore);
            // Kept so the whole-row click listener can be attached on every bind, not only when
            // the row is inflated.
            holder.itemView = convertView;
            convertView.setTag(holder);
        }
        else
            holder  = (HolderView)convertView.getTag();
        
        final VTunerBaseItem item = items.get(position);
        
        // The colour is reset first because a recycled row may still carry the highlight from a
        // station it showed before.
        holder.title.setTextColor(GlobalUIConfig.normalTextColor);
        // Rows are told apart by the title string, not by runtime class. A title other than "Dir"
        // or "Station" leaves the text, cover and more button as the recycled row had them.
        if( item.title.equals("Dir") )
        {
            // A "Dir" row is either a classify item, which always shows its category, or is cast
            // to a directory item without a type check.
            if( item instanceof VTunerClassifyItem )
            {
                VTunerClassifyItem vitem = (VTunerClassifyItem)item;
                holder.title.setText(vitem.category);
            }
            else 
            {
                VTunerDirItem vitem = (VTunerDirItem)item;
                // Directory rows fall back to fallbackName when category is empty.
                if( StringUtils.isEmpty(vitem.category) )
                    holder.title.setText(vitem.fallbackName);
                else
                    holder.title.setText(vitem.category);
            }

            holder.moreButton.setVisibility(View.GONE);
            holder.cover.setBackgroundResource(R.drawable.sourcemanage_vtuner_001);
        }
        else if( item.title.equals("Station") )
        {
            VTunerStationItem vitem = (VTunerStationItem)item;
            holder.title.setText(vitem.stationName);
            holder.moreButton.setVisibility(View.VISIBLE);
            holder.cover.setBackgroundResource(R.drawable.sourcemanage_vtuner_002);
            
            // Example: album title " Radio One " and station name "Radio One" match after
            // trimming, so the row turns highlightTextColor. With no current device the normal
            // colour set above stays.
            if( WAApplication.instance.currentDevice != null ) {
            	if (WAApplication.instance.currentDevice.deviceInfoExt.getAlbumInfo().getTitle().trim().equals(vitem.stationName.trim())) {
    				holder.title.setTextColor(GlobalUIConfig.highlightTextColor);
    			}
            }
        }

        
        /**
         * 更多处理
         */
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so a listener set after the rows are
                // shown still receives taps.
                if( moreClickListener != null )
                    moreClickListener.onItemMoreClick(position, item);
            }
        });
        
        // Position and item are captured for this bind, and the listener is replaced on every
        // reuse, so a recycled row always reports the item it now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if( clickListener != null )
                    clickListener.onItemClick(position, item);
            }
        });

        return convertView;
    }
    
    public void setOnItemMoreClickedListener( IOnItemMoreClicked i )
    {
        moreClickListener = i;
    }
    
    public interface IOnItemMoreClicked {
        public void onItemMoreClick( int index, VTunerBaseItem item );
    }
    
    public void setOnItemClickedListener( IOnItemClicked i )
    {
        clickListener = i;
    }
    
    public interface IOnItemClicked {
        public void onItemClick( int index, VTunerBaseItem item );
    }
}
