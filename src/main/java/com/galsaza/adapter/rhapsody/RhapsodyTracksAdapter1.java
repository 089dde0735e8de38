/*
 * Lists tracks as text-only rows of number, title and duration, with no artwork. It can number
 * them by their place in a second, selected list. setTracks and setSelectedTracks each store a
 * list and trigger a rebind. During getView, a non-empty selected list makes findSelectedIndex
 * match the row's track by trackId to choose its number. Highlighting of the playing track, the
 * more icon's listener and its visibility all come from the shared base class.
 */
package com.galsaza.adapter.rhapsody;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DlnaPlayerStatus;
import com.galsaza.model.rhapsody.Tracks;

import config.GlobalUIConfig;

import java.util.List;

public class RhapsodyTracksAdapter1 extends RhapsodyTracksAdapterBase {
    private List<Tracks> tracks;
    /**
     * Optional ordering source for the row numbers; null or empty means rows are numbered by their
     * position.
     */
    private List<Tracks> selectedTracks;
    private LayoutInflater inflater;

    public RhapsodyTracksAdapter1() {
        this.inflater = LayoutInflater.from(WAApplication.instance);
    }

    public void setTracks(List<Tracks> tracks) {
        this.tracks = tracks;
        notifyDataSetChanged();
    }

    public void setSelectedTracks(List<Tracks> selectedTracks) {
        this.selectedTracks = selectedTracks;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tracks == null ? 0 : tracks.size();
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
            view = inflater.inflate(R.layout.rhapsody_tracks_item1, null);
            holder = new ViewHolder();
            holder.titleText = (TextView) view.findViewById(R.id.tv_name);
            holder.durationText = (TextView) view.findViewById(R.id.tv_duration);
            holder.moreIcon = (ImageView) view.findViewById(R.id.item_more);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Tracks t = tracks.get(position);
        // Example: tracks [A, B, C] and selectedTracks [C, A]; the row for C shows "1.C", and B,
        // which is not in the selected list, keeps its own number "2.B".
        if (selectedTracks != null && selectedTracks.size() > 0) {
            int index = findSelectedIndex(position);
            holder.titleText.setText(index + 1 + "." + t.title);
        } else {
            holder.titleText.setText(position + 1 + "." + t.title);
        }

        // 高亮当前播放
        if (isPlayingTrack(t.trackId)) {
            holder.titleText.setTextColor(GlobalUIConfig.highlightColor);
        } else {
            // Set on every bind so a recycled row drops a previous row's highlight.
            holder.titleText.setTextColor(GlobalUIConfig.normalColor);
        }

        Drawable wrapDrawable = SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_search_more));
        ColorStateList cls = SkinResourcesUtils.createColorStateList(GlobalUIConfig.normalColor, GlobalUIConfig.secondaryColor);
        Drawable tintDrawableWithList = SkinResourcesUtils.tintDrawableWithList(wrapDrawable, cls);
        holder.moreIcon.setBackground(tintDrawableWithList);

        // Duration text is rewritten on each bind, and its color is always the secondary color
        // whatever the playing state.
        holder.durationText.setText(DlnaPlayerStatus.formatMinutesSeconds(t.duration));
        holder.durationText.setTextColor(GlobalUIConfig.secondaryColor);
        // Replaced on each bind so position refers to this row's current track; the callback gets
        // the full tracks list, not the selected list.
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onMoreClick(position, tracks);
                }
            }
        });

        // INVISIBLE keeps the icon's space so titles line up whether or not the icon shows.
        holder.moreIcon.setVisibility(hideMore ? View.INVISIBLE : View.VISIBLE);

        return view;
    }


    /**
     * 返回该位置的歌曲在 selectedTracks 中的序号，找不到时返回原位置
     */
    private int findSelectedIndex(int position) {
        // i stays 0 and is only returned for a null or empty tracks list.
        int i = 0;
        if (tracks == null || tracks.size() == 0) {
            return i;
        }

        // Guards direct calls; getView already checks this before calling.
        if (selectedTracks == null || selectedTracks.size() == 0) {
            return position;
        }

        Tracks object = tracks.get(position);
        // Linear scan on every row bind; if a trackId appears twice in the selected list, the
        // first match sets the number.
        for (int j = 0; j < selectedTracks.size(); j++) {
            Tracks t = selectedTracks.get(j);
            // Ids are compared with equals, so different Tracks objects carrying the same trackId
            // still match.
            if (t.trackId.equals(object.trackId)) {
                return j;
            }
        }

        return position;
    }

    class ViewHolder {
        ImageView moreIcon;
        public TextView titleText;
        public TextView durationText;
    }
}
