/*
 * Shows a grid of genre tags. Each tile gets an image from its first genre's id and an upper-cased
 * bold title. The tag list is fixed in the constructor and has no setter, so a new list needs a
 * new adapter.
 */
package com.galsaza.adapter.rhapsody;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Tag;

import config.GlobalUIConfig;

import java.util.List;

public class RhapsodyGenreAdapter extends RhapsodyBaseAdadpter {
    private List<Tag> tags = null;
    private Fragment fragment = null;

    /**
     * Inflated views come from the application context, not the fragment's.
     */
    private LayoutInflater inflater = LayoutInflater.from(WAApplication.instance);

    public RhapsodyGenreAdapter(Fragment f, List<Tag> list){
        fragment = f;
        tags = list;
    }

    @Override
    public int getCount() {
        // A null list yields an empty grid instead of throwing.
        if(tags == null)
            return 0;

        return tags.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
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
        Tag tag = tags.get(position);
        // Tags with no genres skip binding, so the row's image and title are left unchanged.
        if(tag.genres != null && tag.genres.size() > 0) {
            // The first genre's id fills the %s slot of the catalog image URL.
            String url = String.format(RhapsodyConstants.IMAGES + "/images/catalogs/101/%s/500x500.png?montage=1x1", tag.genres.get(0).id);
            loadImage(fragment, url, holder.image);
            // Fake bold draws the text bold through the paint without needing a bold typeface.
            holder.title.getPaint().setFakeBoldText(true);
            // The tag name is upper-cased, and it must be non-null.
            holder.title.setText(tag.name.toUpperCase());
            holder.title.setTextColor(GlobalUIConfig.primaryTextColor);
        }

        return convertView;
    }

    class ViewHolder {
        public ImageView image;
        public TextView title;
    }
}
