/*
 * Shows Rhapsody tracks as numbered list rows with album art, title, artist and album, and can cap
 * the number of rows. setTracks stores the list and asks the list view to rebind. getView then
 * reads each track by position and builds the art URL from the album id. It colors the number and
 * title with the highlight color when the base class reports that track as playing. The more icon
 * passes its clicks, with the full track list, to the listener kept in the base class, and the
 * base class's hideMore flag decides whether the icon shows.
 */
package com.galsaza.adapter.rhapsody;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.action.rhapsody.RhapsodyConstants;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.rhapsody.Tracks;

import config.GlobalUIConfig;

import java.util.List;

public class RhapsodyTracksAdapter extends RhapsodyTracksAdapterBase {
    private List<Tracks> tracks;
    private Fragment fragment;
    private LayoutInflater inflater;
    /**
     * Row cap; -1 by default, and any value of zero or below means no cap.
     */
    private int maxCount = -1;

    /**
     * The inflater comes from the application context, not the fragment; the fragment is kept only
     * to hand to the base class's loadImage.
     */
    public RhapsodyTracksAdapter(Fragment fragment) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(WAApplication.instance);
    }

    public void setTracks(List<Tracks> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    /**
     * Does not notify observers, so a new cap takes effect on the next rebind, such as the one
     * setTracks triggers.
     */
    public void setMaxCount(int count) {
        maxCount = count;
    }

    @Override
    public int getCount() {
        int c = 0;
        // With 12 tracks and maxCount 5 the list shows 5 rows; with 3 tracks it shows 3; a null
        // list gives 0 in either branch.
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
        // Child views are looked up once per inflated row and cached in the tag, so recycled rows
        // skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.rhapsody_tracks_item, null);
            holder = new ViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.vimg);
            holder.numText = (TextView) view.findViewById(R.id.tv_num);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.artistText = (TextView) view.findViewById(R.id.tv_artist_name);
            holder.albumText = (TextView) view.findViewById(R.id.tv_album_name);
            holder.moreIcon = (ImageView) view.findViewById(R.id.item_more);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Tracks t = tracks.get(position);
        String imgurl = String.format(RhapsodyConstants.IMAGES + "/v2/albums/%s/images/500x500.png?montage=1x1", t.album.id);
        loadImage(fragment, imgurl, holder.image);

        // Numbers start at 1, so position 0 shows "1.".
        holder.numText.setText(position + 1 + ".");
        holder.nameText.setText(t.title);

        // Both branches set every text color because rows are recycled; without the else branch a
        // row that once held the playing track would stay highlighted.
        if (isPlayingTrack(t.trackId)) {
            // 高亮
            holder.numText.setTextColor(GlobalUIConfig.highlightColor);
            holder.nameText.setTextColor(GlobalUIConfig.highlightColor);

            holder.artistText.setTextColor(GlobalUIConfig.secondaryColor);
            holder.albumText.setTextColor(GlobalUIConfig.secondaryColor);
        } else {
            holder.numText.setTextColor(GlobalUIConfig.normalColor);
            holder.nameText.setTextColor(GlobalUIConfig.normalColor);

            holder.artistText.setTextColor(GlobalUIConfig.secondaryColor);
            holder.albumText.setTextColor(GlobalUIConfig.secondaryColor);
        }

        holder.artistText.setText(t.artist.name);
        holder.albumText.setText(t.album.title);

        Drawable wrapDrawable = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more));
        ColorStateList cls = SkinResourcesUtils.createColorStateList(GlobalUIConfig.normalColor, GlobalUIConfig.secondaryColor);
        Drawable tintDrawableWithList = SkinResourcesUtils.tintDrawableWithList(wrapDrawable, cls);
        holder.moreIcon.setBackground(tintDrawableWithList);
        // A new listener is attached on each bind so the captured position matches the track now
        // in this row, not the one it was first inflated for.
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick(position, tracks);
                }
            }
        });

        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
        // the icon is hidden.
        holder.moreIcon.setVisibility(hideMore ? View.INVISIBLE : View.VISIBLE);

        return view;
    }

    class ViewHolder {
        ImageView moreIcon;
        public ImageView image;
        public TextView numText;
        public TextView nameText;
        public TextView artistText;
        public TextView albumText;
    }
}
