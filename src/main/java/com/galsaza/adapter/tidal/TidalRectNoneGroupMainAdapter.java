/*
 * Builds a list in which every row holds a grid of square tiles, one row per main item. The item's
 * title sets the row's type, and the type decides which adapter fills the tiles: a genres adapter
 * or a playlists adapter. Both types use the same layout and holder. A tile tap reaches the single
 * grid listener with the tile's index inside its grid and the row item's title.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.view.custom_view.ExpendGridView;

import java.util.List;

public class TidalRectNoneGroupMainAdapter extends ScrollImageBaseAdapter {
    private Context context = null;

    /**
     * Null until setItems is called; getCount then reports zero rows.
     */
    private List<TidalWhatsNewMainItem> items = null;
    private final int viewTypeCount = 2;
    /**
     * View type values serve as indexes into the list view's recycler, so they must stay within 0
     * to viewTypeCount - 1.
     */
    private final int typeGenres = 0;
    private final int typePlaylists = 1;

    public TidalRectNoneGroupMainAdapter(Context c) {
        context = c;
    }

    public void setItems(List<TidalWhatsNewMainItem> itemList) {
        items = itemList;
    }

    public List<TidalWhatsNewMainItem> getItems() {
        return items;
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
    public int getItemViewType(int position) {
        // Example: "genres" gives 0, "playlists" gives 1, and any other title, such as "albums",
        // also gives 1. The match is exact and case-sensitive.
        String title = items.get(position).title;
        if (title.equals("playlists"))
            return typePlaylists;
        else if (title.equals("genres"))
            return typeGenres;
        else
            return typePlaylists;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView1 holder1 = null;

        // Both types inflate the same layout into the same holder, so a recycled row of either
        // type can be rebound as the other.
        switch (getItemViewType(position)) {
            case typeGenres:
            case typePlaylists:
                if (convertView == null) {
                    holder1 = new HolderView1();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview_square, null);
                    holder1.grid = (ExpendGridView) convertView.findViewById(R.id.vgrid);
                    holder1.grid.setVerticalSpacing(0);
                    holder1.grid.setHorizontalSpacing(0);
                    convertView.setTag(holder1);
                } else {
                    holder1 = (HolderView1) convertView.getTag();
                }

                break;

        }

        // A new inner adapter is built on every bind and replaces the grid's previous one, so the
        // grid always shows this row's mainItems.
        switch (getItemViewType(position)) {
            case typeGenres:
                final TidalWhatsNewMainItem item = items.get(position);
                final TiDalGenresMainAdapter adp1 = new TiDalGenresMainAdapter(context, item.title, item.position);
                adp1.setItems(item.mainItems);
                holder1.grid.setAdapter(adp1);
                holder1.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (gridItemListener != null)
                            gridItemListener.onGridItemClick(position, item.title);
                    }

                });
                break;
            case typePlaylists:
                final TidalWhatsNewMainItem item2 = items.get(position);
                final TiDalPlaylistsMainGridViewAdapter adp2 = new TiDalPlaylistsMainGridViewAdapter(context, item2.title,
                        item2.position);
                adp2.setItems(item2.mainItems);
                holder1.grid.setAdapter(adp2);
                holder1.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (gridItemListener != null)
                            gridItemListener.onGridItemClick(position, item2.title);
                    }

                });
                break;

        }
        return convertView;
    }

    /**
     * getView fills only grid.
     */
    class HolderView1 {
        ExpendGridView grid = null;
        TextView title = null;
        TextView subtitle = null;
    }

    /**
     * Shared by every row's grid and read at tap time; null means tile taps are ignored.
     */
    private IOnGridViewItemListener gridItemListener = null;

    public void setOnGridItemListener(IOnGridViewItemListener listener) {
        gridItemListener = listener;
    }

    public interface IOnGridViewItemListener {
        void onGridItemClick(int position, String title);
    }

}
