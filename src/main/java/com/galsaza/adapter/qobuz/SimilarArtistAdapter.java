/*
 * Lists similar artists, each with an image, a name and an album-count line. It reuses the
 * new-releases row layout. An optional maxCount limits how many entries getCount exposes, so
 * getView is only asked for that many rows. The extra info lines are always hidden. This adapter
 * has no click listener.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.artist.SimilarArtistItem;
import com.galsaza.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Qobuz 相似艺人 adapter
 *
 */
public class SimilarArtistAdapter extends QobuzBaseAdapter {

    // 成员变量
    private Context context = null;
    /**
     * A value of 0 or less means no limit, and a positive value limits the row count.
     */
    private int maxCount = 0;
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();

    private Fragment fragment = null;

    public SimilarArtistAdapter(Context c, Fragment fg) {
        this.context = c;
        this.fragment = fg;
    }

    /**
     * Stores the reference without copying it. Null makes getCount return 0.
     */
    public void setItems(List<QobuzBaseItem> items) {
        this.items = items;
    }
    
    public void setMaxCount(int count) {
    	this.maxCount = count;
    }

    @Override
    public int getCount() {
        if (maxCount > 0) {
        	if(items == null) {
                return 0;
        	}
        	// For example, 12 items with maxCount 6 give 6, and 4 items with maxCount 6 give 4.
        	return items.size() > maxCount ? maxCount : items.size();
        }
        
    	if(items == null) {
            return 0;
    	}
    	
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
        HolderView holder = null;
        // New rows are inflated once and their views cached in the tag, and recycled rows reuse
        // them.
        if (convertView == null) {
        	holder = new HolderView();
        	convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_new_releases, null);
        	holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
			holder.title = (TextView) convertView.findViewById(R.id.vtitle);
			holder.desc = (TextView) convertView.findViewById(R.id.vdesc);
			holder.info1 = (TextView) convertView.findViewById(R.id.vinfo1);
			holder.info2 = (TextView) convertView.findViewById(R.id.vinfo2);
			convertView.setTag(holder);
			
        } else {
            holder = (HolderView) convertView.getTag();
        }
		// Every element must be a SimilarArtistItem, because the cast throws for other
		// QobuzBaseItem types.
		SimilarArtistItem item = (SimilarArtistItem) items.get(position);
		
		holder.title.setText(item.title);
		// albumsCount must be empty or a decimal integer, because Integer.parseInt throws
		// NumberFormatException on anything else. An empty value counts as 0.
		int count = !StringUtils.isEmpty(item.albumsCount) ? Integer.parseInt(item.albumsCount) : 0;
		// A count of 0 or 1 picks the "qobuz_album" key, and larger counts pick "qobuz_Albums".
		// For example, "5" gives the raw "5" followed by the lower-cased plural text.
		holder.desc.setText(item.albumsCount + " " + (count <= 1 ? SkinResourcesUtils.resolveString("qobuz_album").toLowerCase() : SkinResourcesUtils.resolveString("qobuz_Albums").toLowerCase()));
		// Both info lines are hidden on every bind, so the shared layout never shows their content
		// here.
		holder.info1.setVisibility(View.GONE);
		holder.info2.setVisibility(View.GONE);
		
		// 加载封面
		loadImage(fragment, holder.icon, item.imageUrl);
		
        return convertView;
    }

    public class HolderView {
        public ImageView icon = null;
        public TextView title = null;
        public TextView desc = null;
        public ImageView extraIcon = null;
        public TextView info1 = null;
        public TextView info2 = null;
    }
}
