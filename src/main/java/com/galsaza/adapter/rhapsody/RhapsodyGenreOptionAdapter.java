/*
 * Drives a fixed grid of four option tiles, each with a localized title and an image URL supplied
 * later. The constructor fills the titles once from skin string keys at positions 0 to 3.
 * setImageUrl stores the URL for a position and refreshes, so that tile reloads. A tap on a tile
 * passes its position to an optional listener.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;

import config.GlobalUIConfig;

import java.util.HashMap;
import java.util.Map;

public class RhapsodyGenreOptionAdapter extends RhapsodyBaseAdadpter {
    private Fragment fragment = null;
    private Map<Integer, String> imageUrls = null;
    private Map<Integer, String> titles = null;
    /**
     * Package-visible and may be null; taps are ignored until setOnItemClickListener is called.
     */
    OnItemClickListener listener;

    private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);

    public RhapsodyGenreOptionAdapter(Fragment f) {
        fragment = f;

        imageUrls = new HashMap<Integer, String>();
        titles = new HashMap<Integer, String>();

        titles.put(0, SkinResourcesUtils.resolveString("napster_NEW"));
        titles.put(1, SkinResourcesUtils.resolveString("napster_FEATURED"));
        titles.put(2, SkinResourcesUtils.resolveString("napster_POPULAR"));
        titles.put(3, SkinResourcesUtils.resolveString("napster_STATIONS"));
    }

    /**
     * A repeated position replaces its earlier URL. Positions outside 0 to 3 are stored but never
     * shown, because getCount returns 4.
     */
    public void setImageUrl(int pos, String url) {
        imageUrls.put(pos, url);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Fixed at four to match the four titles set in the constructor.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.rhapsody_genres_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.all_genres_img);
            holder.title = (TextView) convertView.findViewById(R.id.all_genres_title);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Until setImageUrl is called for this position, the map returns null, and that null is
        // passed to loadImage unchanged.
        String url = imageUrls.get(position);
        loadImage(fragment, url, holder.image);
        holder.title.setText(titles.get(position));
        holder.title.setTextColor(GlobalUIConfig.primaryTextColor);

        // A new listener is attached on every bind so a recycled row reports its current position.
        // The anonymous class captures it through the final parameter.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onItemClick(position);
                }
            }
        });

        return convertView;
    }


    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder {
        public ImageView image;
        public TextView title;
    }

    /**
     * Callback that receives the tapped tile's position, 0 to 3.
     */
    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
