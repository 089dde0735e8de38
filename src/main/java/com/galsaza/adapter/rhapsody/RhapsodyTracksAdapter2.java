/*
 * Binds tracks to compact rows of album art, title and artist name, and can cap the row count.
 * setTracks stores the list and rebinds, and getTracks hands back that same list for callers that
 * need the data behind a row. Unlike the other track adapters here it shows no number and no more
 * icon. It still uses the base class to load the images and to highlight the track that is
 * playing.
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
import com.galsaza.model.rhapsody.Tracks;

import config.GlobalUIConfig;

import java.util.List;

public class RhapsodyTracksAdapter2 extends RhapsodyTracksAdapterBase {
    private List<Tracks> tracks;
    private Fragment fragment;
    private LayoutInflater inflater;
    /**
     * -1 means uncapped; getCount caps only when this is above 0.
     */
    private int maxCount = -1;

    public RhapsodyTracksAdapter2(Fragment fragment) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(WAApplication.instance);
    }

    public void setTracks(List<Tracks> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    /**
     * Returns the stored reference itself, so changes made through it appear here on the next
     * rebind.
     */
    public List<Tracks> getTracks() {
        return tracks;
    }

    @Override
    public int getCount() {
        int c = 0;
        // For example 8 tracks with a cap of 5 give 5 rows; a null list gives 0.
        if (maxCount > 0) {
            if (tracks != null) {
                c = tracks.size() > maxCount ? maxCount : tracks.size();
            }
        } else {
            if (tracks != null) {
                c = tracks.size();
            }
        }

        return c;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            // Reused rows have their old subtitle text cleared when a track has no artist, because
            // the text is set to empty if artist is absent.
            view = inflater.inflate(R.layout.rhapsody_search_item2, null);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.vimg);
            holder.titleText = (TextView) view.findViewById(R.id.vtxt1);
            holder.subtitleText = (TextView) view.findViewById(R.id.vtxt2);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Tracks t = tracks.get(position);
        // The URL asks for the 500x500 image of the track's album, so tracks from one album share
        // one image URL.
        String imgurl = String.format(RhapsodyConstants.IMAGES + "/v2/albums/%s/images/500x500.png?montage=1x1", t.album.id);
        loadImage(fragment, imgurl, holder.image);

        holder.titleText.setText(t.title);

        // Only the title shows the playing state; the subtitle color is the same in both branches.
        // Both are set on each bind so recycled rows do not keep an earlier row's highlight.
        if (isPlayingTrack(t.trackId)) {
            holder.titleText.setTextColor(GlobalUIConfig.highlightColor);
            holder.subtitleText.setTextColor(GlobalUIConfig.secondaryColor);
        } else {
            holder.titleText.setTextColor(GlobalUIConfig.normalColor);
            holder.subtitleText.setTextColor(GlobalUIConfig.secondaryColor);
        }

        if (t.artist != null) {
            holder.subtitleText.setText(t.artist.name);
        } else {
            holder.subtitleText.setText("");
        }

        return view;
    }

    class ViewHolder {
        public ImageView image;
        public TextView titleText;
        public TextView subtitleText;
    }
}
