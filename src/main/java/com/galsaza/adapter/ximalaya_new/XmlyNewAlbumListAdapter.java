/*
 * Shows album entries in rows of item_ximalaya_new_albumlist. Each entry is cast to
 * XmlyNewAlbumListHotItem, and its title, a play-count line, a last-update line formatted by
 * XmlyNewHttpRequestAction.formatTimestamp and a cover image are filled in. The two label prefixes
 * are resolved from skin strings once in the constructor and reused on every bind. Cover loading
 * through GlideMgtUtil runs only when the base adapter's isScrolling() returns false. A row tap
 * hands the position and the whole current list to the listener set with setOnItemClickListener.
 */
package com.galsaza.adapter.ximalaya_new;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.action.ximalaya_new.XmlyNewHttpRequestAction;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.model.ximalaya_new.XmlyNewAlbumListHotItem;
import com.galsaza.model.ximalaya_new.XmlyNewBaseItem;

import java.util.ArrayList;
import java.util.List;

public class XmlyNewAlbumListAdapter extends ScrollImageBaseAdapter {
    
    private Context context = null;

    private List<XmlyNewBaseItem> items = new ArrayList<>();
    
    int selectedIndex = 0;

    private String playCountLabel = "";

    private String lastUpdateLabel = "";
    
    public XmlyNewAlbumListAdapter(Context c) {
        context = c;
        // Resolved once here rather than for each row; every later bind reuses these two values.
        playCountLabel = SkinResourcesUtils.resolveString("ximalaya_Play_count__");
        lastUpdateLabel = SkinResourcesUtils.resolveString("ximalaya_Last_update");
    }

    public void setItems(List<XmlyNewBaseItem> items) {
        this.items = items;
    }

    public List<XmlyNewBaseItem> getItems() {
        return items;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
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

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holderView = null;
        if (convertView == null) {
            holderView = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ximalaya_new_albumlist, null);
            
            holderView.icon = (ImageView)convertView.findViewById(R.id.vicon);
            holderView.title = (TextView)convertView.findViewById(R.id.vtitle);
            holderView.playCount = (TextView)convertView.findViewById(R.id.vnum);
            holderView.updateTime = (TextView)convertView.findViewById(R.id.vupdtime);
            holderView.moreButton = (Button)convertView.findViewById(R.id.vmore);
            holderView.itemView = convertView;
            convertView.setTag(holderView);
        } else {
            holderView = (HolderView) convertView.getTag();
        }
        
        // Every element must be an XmlyNewAlbumListHotItem even though the list is typed with the
        // base item; any other subtype throws ClassCastException here.
        final XmlyNewAlbumListHotItem item = (XmlyNewAlbumListHotItem) items.get(position);

        
        // The null check allows a layout without vmore; when the button exists, it is always
        // hidden in this list.
        if (holderView.moreButton != null) {
            holderView.moreButton.setVisibility(View.GONE);
        }

        holderView.title.setTag(position);
        holderView.title.setText(item.title);
        holderView.playCount.setText(playCountLabel + item.playCount);
        // A single space separates the label from the formatted timestamp, while the play-count
        // line gets no separator.
        holderView.updateTime.setText(lastUpdateLabel + " " + XmlyNewHttpRequestAction.formatTimestamp(item.updatedAt));
        
        // While isScrolling() returns true no cover is requested, so a recycled row keeps the
        // image it already had until a later bind.
        if (!isScrolling()) {
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
                    .setSkipMemoryCache(false).setAsBitmap(true)
                    .setPlaceHolderResId(getDefaultImageResId())
                    .setErrorResId(getDefaultImageResId())
                    .setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE)
                    .build();
            // The placeholder and the error image both use the base adapter's default image
            // resource, and the source is disk cached and decoded as a bitmap.
            GlideMgtUtil.loadStringRes(context, holderView.icon, item.coverUrl, config, null);
        }
        
        
        holderView.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getItems() is called at tap time, so the listener sees the list set most
                // recently, not the one present at bind.
                if (itemClickListener != null)
                    itemClickListener.onItemClick(position, getItems());
            }
            
        });
        
        return convertView;
    }

    OnAdapterItemClickListener itemClickListener;
    public void setOnItemClickListener(OnAdapterItemClickListener l)
    {
        itemClickListener = l;
    }
    public interface OnAdapterItemClickListener {
        public void onItemClick(int position, List<XmlyNewBaseItem> items);
    }
    
    static class HolderView {
        public View itemView = null;
        public Button moreButton = null;
        public ImageView icon = null;
        public TextView title = null;
        public TextView playCount = null;
        public TextView updateTime = null;
    }
}
