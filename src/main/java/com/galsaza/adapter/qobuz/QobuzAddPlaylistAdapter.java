/*
 * Turns playlists into list rows. Each row shows the cover, the name, an owner line prefixed with
 * "By ", the description text in the track-count slot and the formatted updatedAt value in the
 * duration slot. Only QobuzPlaylistItem entries are filled in. Row taps are passed to one optional
 * listener by position, and setItems replaces the list wholesale.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzPlaylistItem;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.Time2StringFormat;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class QobuzAddPlaylistAdapter extends QobuzBaseAdapter {

    /**
     * Held by reference; if setItems passes null, getCount reports zero rows.
     */
    private List<QobuzBaseItem> items = new ArrayList<>();
    private Context context = null;
    private Fragment fragment = null;
    /**
     * Stays null until setOnItemClickedListener is called; taps do nothing until then.
     */
    private IOnItemClickedListener itemClickedListener = null;

    public QobuzAddPlaylistAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }


    public void setItems(List<QobuzBaseItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the playlist; callers index their own list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder = null;

        // A new row stores its holder in the view tag, and a reused row reads it back, so the
        // values below overwrite the previous playlist's values.
        if (null == convertView) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_addplaylist, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.vicon1);

            holder.titleText = (TextView) convertView.findViewById(R.id.vtxt1);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.vtxt2);
            holder.trackCountText = (TextView) convertView.findViewById(R.id.vtxt3);
            holder.durationText = (TextView) convertView.findViewById(R.id.vtxt4);

            holder.rootView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        QobuzBaseItem item = items.get(position);
        // For any other item type nothing is rebound, so a reused row keeps the previous
        // playlist's text, image and click listener.
        if (item instanceof QobuzPlaylistItem) {
            QobuzPlaylistItem playlistItem = (QobuzPlaylistItem) item;
            // Uses the first large image URL, so the array must be non-null and hold at least one
            // entry.
            loadImage(fragment, holder.icon, playlistItem.imageLargeUrls[0]);

            holder.titleText.setText(playlistItem.name);
            holder.titleText.setTextColor(GlobalUIConfig.primaryTextColor);
            holder.subtitleText.setText("By " + playlistItem.ownerName);
            holder.subtitleText.setTextColor(GlobalUIConfig.secondaryTextColor);
            // An empty description shows "0"; for example, description "" shows "0", while "12
            // tracks" shows as it is.
            holder.trackCountText.setText(StringUtils.isEmpty(playlistItem.description) ? "0" : playlistItem.description);
            holder.trackCountText.setTextColor(GlobalUIConfig.secondaryTextColor);
            // The numeric check guards parseLong: "3600" is parsed and passed to formatDuration,
            // while non-numeric text clears the field.
            if (ByteIntConverter.isNumeric(playlistItem.updatedAt)) {
                holder.durationText.setText(Time2StringFormat.formatDuration(Long.parseLong(playlistItem.updatedAt)));
            } else {
                holder.durationText.setText("");
            }
            holder.durationText.setTextColor(GlobalUIConfig.secondaryTextColor);

            // Rebound on every bind so the reported position matches the row's current use.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickedListener != null) {
                        itemClickedListener.onItemClicked(position);
                    }
                }
            });
        }

        return convertView;
    }


    public void setOnItemClickedListener(IOnItemClickedListener listener) {
        this.itemClickedListener = listener;
    }

    public interface IOnItemClickedListener {
        void onItemClicked(int position);
    }

    /**
     * Caches the row's child views so each one is looked up only once per inflated row.
     */
    public class HolderView {
        public View rootView = null;
        public ImageView icon = null;
        public TextView titleText = null;
        public TextView subtitleText = null;
        public TextView trackCountText = null;
        public TextView durationText = null;
    }
}
