/*
 * Turns genres into a list with check marks. Each row shows the upper-cased genre name and, when
 * the genre's selected flag is set, a check icon tinted with the highlight or theme colour,
 * depending on AppConfig.useHighlightColor. Row taps go to one optional listener by position, and
 * setItems replaces the list wholesale. No fragment is kept, so no images are loaded.
 */
package com.galsaza.adapter.qobuz;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.playlist.GenresItem;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class QobuzGenresAdapter extends QobuzBaseAdapter {

    private Context context = null;
    /**
     * Held by reference; null makes getCount report zero rows.
     */
    private List<QobuzBaseItem> items = new ArrayList<>();

    public QobuzGenresAdapter(Context context) {
        this.context = context;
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
        // Returns the position, not the genre.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holder = null;

        // The holder is kept in the view tag, so a reused row is updated in place.
        if (null == convertView) {
            holder = new HolderView();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_genres, null);
            holder.rootView = convertView;
            holder.nameText = (TextView) convertView.findViewById(R.id.vtxt1);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.vicon);

            convertView.setTag(holder);
        } else {
            holder = (HolderView) convertView.getTag();
        }

        // Every element must be a GenresItem, or the cast throws.
        GenresItem item = (GenresItem) items.get(position);
        // The name must be non-null, or toUpperCase throws.
        holder.nameText.setText(item.name.toUpperCase());

        // Starts as the theme colour. When highlighting is on, both the tint colour and the name
        // colour switch to the highlight colour; otherwise the name colour is left unchanged.
        int selectedColor = GlobalUIConfig.themeColor;
        if (AppConfig.useHighlightColor) {
            holder.nameText.setTextColor(GlobalUIConfig.highlightColor);
            selectedColor = GlobalUIConfig.highlightColor;
        } else {
            selectedColor = GlobalUIConfig.themeColor;
        }

        if (item.selected) {
            // The drawable is loaded and tinted again on every bind. If tinting returns null, the
            // icon keeps its earlier background but is still made visible.
            Drawable drawable  = context.getResources().getDrawable(R.drawable.global_choice_an);
            drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, drawable, selectedColor);
            if (drawable != null)
                holder.checkIcon.setBackground(drawable);
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space in the layout, unlike GONE.
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }


        // Rebound each time so the captured position matches this use of the row.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickedListener != null) {
                    itemClickedListener.onItemClicked(position);
                }
            }
        });

        return convertView;
    }

    /**
     * Null until the setter is called; taps are ignored until then.
     */
    IOnItemClickedListener itemClickedListener;

    public void setOnItemClickedListener(IOnItemClickedListener listener) {
        this.itemClickedListener = listener;
    }

    /**
     * Caches the name view and the check icon for reused rows.
     */
    public class HolderView {
        public View rootView = null;
        public TextView nameText = null;
        public ImageView checkIcon = null;
    }

    public interface IOnItemClickedListener {
        void onItemClicked(int position);
    }
}
