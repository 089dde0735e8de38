/*
 * Turns a list of playlist tracks into list rows. getView reuses a row or inflates a new one, then
 * fills in the title and subtitle. It also shows a label when a track can't be streamed or is only
 * a preview, loads the cover through the base class, and highlights a title that matches the
 * current device's album title. Taps on the row and on its more button are passed on, by position,
 * to listeners set through the two setters. setItems replaces the whole list, and every entry must
 * be a PlaylistDetailItem.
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
import com.galsaza.model.qobuz.playlist.PlaylistDetailItem;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class PlaylistDetailAdapter extends QobuzBaseAdapter {

    /**
     * Only used to inflate new rows.
     */
    private Context context = null;
    /**
     * Held by reference, not copied; setItems may also set it to null, and getCount then reports
     * zero rows.
     */
    private List<QobuzBaseItem> items = new ArrayList<>();

    /**
     * Handed to loadImage, which only loads while this fragment has an activity.
     */
    private Fragment fragment = null;

    public PlaylistDetailAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setItems(List<QobuzBaseItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, not the list element; callers look the element up in the list
        // they supplied.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder = null;

        // A new row stores its holder as the view tag, and a reused row gets it back from there.
        // Every visible property set below must therefore be set again on each call, or a reused
        // row keeps the previous track's state.
        if (null == convertView) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_playlist_detail, null);

            holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
            holder.titleText = (TextView) convertView.findViewById(R.id.vtxt1);
            holder.subtitleText = (TextView) convertView.findViewById(R.id.vtxt2);
            holder.moreButton = (ImageView) convertView.findViewById(R.id.vmore);
            holder.extractText = (TextView) convertView.findViewById(R.id.vextract);

            holder.rootView = convertView;
            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        // Any other QobuzBaseItem subtype in the list throws ClassCastException here.
        PlaylistDetailItem item = (PlaylistDetailItem) items.get(position);
        holder.titleText.setText(item.title);
        holder.subtitleText.setText(item.subtitle);

        // 是否可播放, 是否只能试听
        if (item.streamable == false) {
            // This branch is checked first, so a track that can't be streamed shows the
            // unavailable label even when fullTrackAvailable is also false.
            holder.extractText.setVisibility(View.VISIBLE);
            holder.extractText.setText(SkinResourcesUtils.resolveString("qobuz_unavailale"));
        } else if (item.fullTrackAvailable == false) {
            holder.extractText.setVisibility(View.VISIBLE);
            holder.extractText.setText(SkinResourcesUtils.resolveString("qobuz_extract"));
        } else {
            // Hiding and clearing the label stops a reused row from showing the previous track's
            // label.
            holder.extractText.setVisibility(View.GONE);
            holder.extractText.setText("");
        }



        // A fresh listener is attached on every bind so the click reports this row's current
        // position. The listener field is read at click time, so a listener set after the rows are
        // drawn still receives clicks.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickedListener != null) {
                    itemClickedListener.onItemClicked(position);
                }
            }
        });

        // Same approach for the more button, which reports to the separate more listener.
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemMoreClickedListener != null) {
                    onItemMoreClickedListener.onItemMoreClicked(position);
                }
            }
        });

        loadImage(fragment, holder.icon, item.imageUrl);

        // With no current device, the title keeps whatever colour the reused row had before.
        if (WAApplication.instance.currentDevice != null) {
            DeviceInfoExt ext = WAApplication.instance.currentDevice.deviceInfoExt;
            int selectedColor = GlobalUIConfig.highlightColor;
            // Both titles are trimmed before comparing, so "Blue " and "Blue" match and the row
            // gets the highlight colour.
            if (item.title != null && ext.albumInfo.title.trim().equals(item.title.trim())) {
                holder.titleText.setTextColor(selectedColor);
            } else {
                holder.titleText.setTextColor(GlobalUIConfig.primaryTextColor);
            }
        }

        return convertView;
    }

    /**
     * Both listeners stay null until their setters are called, and clicks are ignored until then.
     */
    IOnItemMoreClickedListenerImp onItemMoreClickedListener;
    IOnItemClickedListenerImp itemClickedListener;

    public void setOnItemMoreClickedListener(IOnItemMoreClickedListenerImp listener) {
        this.onItemMoreClickedListener = listener;
    }

    public void setOnItemClickedListener(IOnItemClickedListenerImp listener) {
        this.itemClickedListener = listener;
    }


    public interface IOnItemMoreClickedListenerImp {
        void onItemMoreClicked(int position);
    }

    public interface IOnItemClickedListenerImp {
        void onItemClicked(int position);
    }

    /**
     * Caches the row's child views so findViewById runs only once per inflated row.
     */
    public class HolderView {
        public View rootView = null;
        public ImageView icon = null;
        public ImageView moreButton = null;
        public TextView titleText = null;
        public TextView subtitleText = null;
        public TextView extractText;
    }
}
