/*
 * Binds track search results to rows that show a title, a subtitle, an availability note, a hi-res
 * badge, info text and a cover. The row whose title matches the current device's album title is
 * highlighted. There are two callbacks, one for a row click and one for the row's more icon, and
 * each reports the row's position. setItems supplies the list, and getView fills rows through a
 * HolderView cached in the row tag. The current device is read from the global
 * WAApplication.instance on every bind.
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
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.search.SearchTracksItem;

import java.util.ArrayList;
import java.util.List;

public class QobuzSeeAllTracksAdapter extends QobuzBaseAdapter {
    private Context context = null;
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
    private Fragment fragment = null;
    /**
     * Callback for taps on a row's more icon; while it is null, those taps are ignored.
     */
    IOnItemMoreClickedListenerImp moreListener;
    /**
     * Callback for taps on the row itself; while it is null, those taps are ignored.
     */
    IOnItemClickedListenerImp listener;

    public QobuzSeeAllTracksAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setItems(List<QobuzBaseItem> tList) {
        // Stores the caller's list reference; a null list reads as zero rows.
        items = tList;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
        if (convertView == null) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_search_tracks, null);
            holder.root = convertView;
            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.text1 = (TextView) convertView.findViewById(R.id.vtxt1);
            holder.text2 = (TextView) convertView.findViewById(R.id.vtxt2);
            holder.text3 = (TextView) convertView.findViewById(R.id.vtxt3);
            holder.text4 = (TextView) convertView.findViewById(R.id.vtxt4);
            holder.text5 = (TextView) convertView.findViewById(R.id.vtxt5);
            holder.moreIcon = (ImageView) convertView.findViewById(R.id.vmore);
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }
        // Entries must be SearchTracksItem instances, or the cast throws.
        SearchTracksItem item = (SearchTracksItem) items.get(position);
        holder.text1.setText(item.title);
        holder.text2.setText(item.subtitle);
        // Order matters: a track that is not streamable shows qobuz_unavailale even if it also
        // lacks the full track. Only streamable tracks without the full track get qobuz_extract,
        // and the note is hidden when both flags are true.
        if (!item.streamable) {
            holder.text3.setVisibility(View.VISIBLE);
            holder.text3.setText(SkinResourcesUtils.resolveString("qobuz_unavailale"));
        } else if (!item.fullTrackAvailable) {
            holder.text3.setVisibility(View.VISIBLE);
            holder.text3.setText(SkinResourcesUtils.resolveString("qobuz_extract"));
        } else {
            holder.text3.setVisibility(View.GONE);
            holder.text3.setText("");
        }
        // Both the visibility and the text are reset in each branch so that a recycled row never
        // keeps an old badge.
        if (item.hires) {
            holder.text4.setVisibility(View.VISIBLE);
            holder.text4.setText(SkinResourcesUtils.resolveString("HI-RES").toUpperCase());
        } else {
            holder.text4.setVisibility(View.GONE);
            holder.text4.setText("");
        }
        holder.text5.setText(item.info);
        loadImage(this.fragment, holder.icon, item.imageUrl);
        // The highlight is decided only when a current device exists; with no device, the title
        // color is left as an earlier bind of this view set it.
        if (WAApplication.instance.currentDevice != null) {
            DeviceInfoExt dev = WAApplication.instance.currentDevice.deviceInfoExt;
            int color = context.getResources().getColor(R.color.song_title_fg);
            // Titles are compared after trimming, so "Song " matches "Song" and takes
            // song_title_fg, while any other title is set to white. This reads
            // dev.albumInfo.title, so deviceInfoExt, albumInfo and both titles must be non-null
            // here.
            if (dev.albumInfo.title.trim().equals(item.title.trim())) {
                holder.text1.setTextColor(color);
            } else {
                holder.text1.setTextColor(context.getResources().getColor(R.color.white));
            }
        }

        // The more-icon and row listeners are both recreated on every bind to capture the current
        // position, and each one checks its field at click time.
        holder.moreIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (moreListener != null) {
                    moreListener.onItemMoreClicked(position);
                }
            }
        });
        holder.root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClicked(position);
                }
            }
        });
        return convertView;
    }

    public class HolderView {
        public View root = null;
        public ImageView icon;
        public TextView text1 = null;
        public TextView text2 = null;
        public TextView text3 = null;
        public TextView text4 = null;
        public TextView text5 = null;
        public ImageView moreIcon;
    }

    public void setOnItemMoreClickedListener(IOnItemMoreClickedListenerImp lis) {
        moreListener = lis;
    }

    public void setOnItemClickedListener(IOnItemClickedListenerImp lis) {
        listener = lis;
    }

    /**
     * Receives the position of the row whose more icon was tapped.
     */
    public interface IOnItemMoreClickedListenerImp {
        public void onItemMoreClicked(int position);
    }

    public interface IOnItemClickedListenerImp {
        public void onItemClicked(int position);
    }

}
