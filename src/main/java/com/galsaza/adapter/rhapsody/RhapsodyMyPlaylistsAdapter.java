/*
 * Lists playlists by name, with a header above the first playlist of each letter. Rows are grouped
 * by the first character of each playlist's page token. As a SectionIndexer, getSectionForPosition
 * maps a row to its letter code, and getPositionForSection scans for the first row with that
 * letter. getView compares the two to decide whether a row shows its header. Unlike the sibling
 * adapters, it extends BaseAdapter directly and inflates with the context passed in.
 */
package com.galsaza.adapter.rhapsody;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.rhapsody.Playlists;

import config.GlobalUIConfig;

import java.util.List;

public class RhapsodyMyPlaylistsAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Used only to get the inflater for new rows.
     */
    private Context context;
    private List<Playlists> playlists = null;

    public RhapsodyMyPlaylistsAdapter(Context ctxt, List<Playlists> playlists) {
        this.context = ctxt;
        this.playlists = playlists;
    }

    public void setPlaylists(List<Playlists> playlists) {
        this.playlists = playlists;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (playlists == null)
            return 0;
        return playlists.size();
    }

    /**
     * Returns the playlist itself; an out-of-range position makes the list throw.
     */
    @Override
    public Object getItem(int position) {
        return playlists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Playlists p = playlists.get(position);

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.rhapsody_my_playlists_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Show the section header only on the first item of each section
        int section = getSectionForPosition(position);
        // Example: tokens "apple", "Avocado", "banana" map to sections 65, 65 and 66. Position 1
        // is in section 65, whose first row is 0, so its header is hidden, while position 2 is the
        // first row of 66 and shows one.
        if (position == getPositionForSection(section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            // The header shows the whole page token, not just its letter. Both branches set
            // visibility because recycled rows keep the earlier state.
            holder.catalog.setText(p.getPageToken());
        } else {
            holder.catalog.setVisibility(View.GONE);
        }

        holder.title.setTextColor(GlobalUIConfig.primaryTextColor);
        holder.catalog.setTextColor(GlobalUIConfig.primaryTextColor);
        holder.catalog.setBackgroundColor(GlobalUIConfig.secondaryTextColor);


        holder.title.setText(playlists.get(position).name);

        return convertView;
    }

    static final class ViewHolder {
        TextView catalog;
        TextView title;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section number is the character code of the token's first character, upper-cased. An
        // empty token throws.
        return playlists.get(position).getPageToken().toUpperCase().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // A linear scan from the top, so the first match anywhere in the list wins. A letter's
        // group gets a single header only when playlists with the same first letter sit next to
        // each other.
        for (int i = 0; i < getCount(); i++) {
            // Here the token is upper-cased before comparing, the same way the section is.
            String sortStr = playlists.get(i).getPageToken().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        // No row starts with that letter.
        return -1;
    }

    @Override
    public Object[] getSections() {
        // Returns null, so callers get no section list from this adapter.
        return null;
    }
}
