/*
 * Shows new-release entries in a single row layout, one row per item, with a hi-res badge,
 * optional extra info and a cover image passed to the inherited loadImage. Child views are looked
 * up once for each created row and kept in a HolderView tag, so recycled rows skip the lookups.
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
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;

import java.util.ArrayList;
import java.util.List;

public class QobuzNewReleasesAdapter extends QobuzBaseAdapter {
    private Context context = null;
    /**
     * Starts empty rather than null, though setItems can still store null, which getCount treats
     * as zero rows.
     */
    private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
    private Fragment fragment = null;

    public QobuzNewReleasesAdapter(Context context, Fragment frag) {
        this.context = context;
        this.fragment = frag;
    }

    public void setItems(List<QobuzBaseItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View function_view, ViewGroup viewGroup) {
        HolderView wHolder = null;
        if (function_view == null) {
            wHolder = new HolderView();
            function_view = LayoutInflater.from(context).inflate(R.layout.item_qobuz_new_releases, null);
            wHolder.icon = (ImageView) function_view.findViewById(R.id.vicon);
            wHolder.title = (TextView) function_view.findViewById(R.id.vtitle);
            wHolder.description = (TextView) function_view.findViewById(R.id.vdesc);
            wHolder.info1 = (TextView) function_view.findViewById(R.id.vinfo1);
            wHolder.info2 = (TextView) function_view.findViewById(R.id.vinfo2);
            function_view.setTag(wHolder);
        } else {
            wHolder = (HolderView) function_view.getTag();
        }

        // Every item must be a QobuzNewReleasesItem; any other QobuzBaseItem subtype makes this
        // cast throw ClassCastException.
        QobuzNewReleasesItem item = (QobuzNewReleasesItem) items.get(position);
        wHolder.title.setText(item.title);
        wHolder.description.setText(item.description);
        // Visibility and text are both reset so that a recycled row does not keep an earlier
        // badge.
        if (item.hires) {
            wHolder.info1.setVisibility(View.VISIBLE);
            wHolder.info1.setText(SkinResourcesUtils.resolveString("HI-RES").toUpperCase());
        } else {
            wHolder.info1.setVisibility(View.GONE);
            wHolder.info1.setText("");
        }

        // Only null hides info2; an empty string keeps it visible with no text.
        if (item.extraInfo != null) {
            wHolder.info2.setVisibility(View.VISIBLE);
            wHolder.info2.setText(item.extraInfo);
        } else {
            wHolder.info2.setVisibility(View.GONE);
        }

        loadImage(fragment, wHolder.icon, item.imageUrl);
        return function_view;
    }

    /**
     * icon2 is never looked up in getView, so it stays null.
     */
    public class HolderView {
        public ImageView icon = null;
        public TextView title = null;
        public TextView description = null;
        public ImageView icon2 = null;
        public TextView info1 = null;
        public TextView info2 = null;
    }
}
