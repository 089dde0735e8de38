/*
 * Builds the main sectioned page. Each row is a section with a header (a tinted icon, an
 * upper-cased name and a More button) and a body that is either a grid of tiles or a list of
 * tracks. The section title picks the body: "tracks" or "Tracks" gives a list, and any other title
 * gives a grid. Every bind builds a fresh inner adapter and feeds it the section's tracks. Grid
 * sections report clicks to the grid listener. List sections report to the list listener, which
 * also gets the per-track more taps relayed from the inner list adapter.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.ScrollImageBaseAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.galsaza.view.custom_view.ExpendGridView;
import com.galsaza.view.custom_view.ExpendListView;

import config.GlobalUIConfig;

import java.util.List;

public class TidalWhatsNewMainAdapter extends ScrollImageBaseAdapter {
    private Context context = null;
    /**
     * Null until setItems is called; getCount treats null as zero rows.
     */
    private List<TidalWhatsNewMainItem> items = null;
    private final int viewTypeCount = 2;
    /**
     * These values index the list view's recycler, so they must stay within 0 to viewTypeCount -
     * 1.
     */
    private final int typeGrid = 0;
    private final int typeList = 1;
    private Resources resources = null;

    public TidalWhatsNewMainAdapter(Context c) {
        context = c;
        resources = WAApplication.instance.getResources();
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
        // The test is case-sensitive and accepts exactly two spellings: "tracks" and "Tracks" give
        // the list type, while "TRACKS" or any other title gives a grid.
        String title = items.get(position).title;
        if (title.equals("tracks") || title.equals("Tracks"))
            return typeList;
        else
            return typeGrid;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView1 holder1 = null;
        HolderView2 holder2 = null;

        // The tag cast matches because the list view only hands back a recycled row of the same
        // view type.
        switch (getItemViewType(position)) {
            case typeGrid:
                if (convertView == null) {
                    holder1 = new HolderView1();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_gridview, null);
                    holder1.grid = (ExpendGridView) convertView.findViewById(R.id.vgrid);
                    holder1.groupName = (TextView) convertView.findViewById(R.id.vtxt_groupname);
                    holder1.moreButton = (TextView) convertView.findViewById(R.id.vmore);
                    holder1.moreIcon = (ImageView) convertView.findViewById(R.id.iv_more);
                    holder1.headerLayout = (RelativeLayout) convertView.findViewById(R.id.id_layout);
                    holder1.layout = (RelativeLayout) convertView.findViewById(R.id.vlayout);
                    convertView.setTag(holder1);
                } else {
                    holder1 = (HolderView1) convertView.getTag();
                }

                // Header label and colours are reapplied on every bind, so recycled rows follow
                // the current theme and resolved strings.
                holder1.moreButton.setText(SkinResourcesUtils.resolveString("tidal_More"));
                holder1.grid.setBackgroundColor(GlobalUIConfig.backgroundColor);
                holder1.groupName.setTextColor(GlobalUIConfig.textColor);
                holder1.moreButton.setTextColor(GlobalUIConfig.textColor);
                holder1.headerLayout.setBackgroundColor(GlobalUIConfig.backgroundColor);
                holder1.layout.setBackgroundColor(GlobalUIConfig.backgroundColor);

                // skin
                Drawable more = SkinResourcesUtils.tintDrawableWithList(
                        SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_local_more)),
                        SkinResourcesUtils.createColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.secondaryTextColor));
                // The More icon is tinted with a state list built from the primary and secondary
                // text colours.
                holder1.moreIcon.setBackground(more);
                TextView vgroupname = holder1.groupName;

                final TidalWhatsNewMainItem item = items.get(position);

                // The header icon is chosen by exact title. A title that matches none of these
                // keeps whatever compound drawable the recycled row already had.
                if (item.title.equals("playlists")) {
                    Drawable d = resources.getDrawable(R.drawable.sourcemanage_tidalhome_005);
                    Drawable d1 = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, d, GlobalUIConfig.themeColor);
                    // setCompoundDrawables draws with the drawable's bounds, so they are set to 60
                    // by 60 pixels first; without bounds the icon would not appear.
                    d1.setBounds(0, 0, 60, 60);
                    vgroupname.setCompoundDrawables(d1, null, null, null);
                } else if (item.title.equals("albums")) {
                    Drawable d = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
                    Drawable d1 = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, d, GlobalUIConfig.themeColor);
                    d1.setBounds(0, 0, 60, 60);
                    vgroupname.setCompoundDrawables(d1, null, null, null);
                } else if (item.title.equals("Tracks")) {
                    Drawable d = resources.getDrawable(R.drawable.sourcemanage_tidalhome_005);
                    Drawable d1 = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, d, GlobalUIConfig.themeColor);
                    d1.setBounds(0, 0, 60, 60);
                    vgroupname.setCompoundDrawables(d1, null, null, null);
                } else if (item.title.equals("ALBUMS") || item.title.equals("EPSANDSINGLES") || item.title.equals("COMPILATIONS")) {
                    Drawable d = resources.getDrawable(R.drawable.sourcemanage_tidalhome_009);
                    Drawable d1 = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, d, GlobalUIConfig.themeColor);
                    d1.setBounds(0, 0, 60, 60);
                    vgroupname.setCompoundDrawables(d1, null, null, null);
                }

                // Display names: "EPSANDSINGLES" shows "EP & SINGLES", "COMPILATIONS" shows
                // "APPEARS ON", and any other title is upper-cased, so "albums" shows "ALBUMS".
                if (item.title.equals("EPSANDSINGLES"))
                    vgroupname.setText("EP & SINGLES".toUpperCase());
                else if (item.title.equals("COMPILATIONS"))
                    vgroupname.setText("APPEARS ON".toUpperCase());
                else
                    vgroupname.setText(item.title.toUpperCase());
                // More reports the outer row position and the whole section item, so the listener
                // can open the full section.
                holder1.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (gridItemListener != null)
                            gridItemListener.onGridMoreClick(position, item);
                    }
                });

                // A new grid adapter is built on each bind with the section title and position,
                // and it replaces the grid's previous adapter.
                final TiDalWhatsNewGridViewAdapter adp = new TiDalWhatsNewGridViewAdapter(context, item.title, item.position);
                adp.setItems(item.tracks);
                holder1.grid.setAdapter(adp);
                holder1.grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (gridItemListener != null)
                            gridItemListener.onGridItemClick(position, item.title);
                    }

                });
                break;
            case typeList:
                if (convertView == null) {
                    holder2 = new HolderView2();
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_listview, null);
                    holder2.list = (ExpendListView) convertView.findViewById(R.id.vlist);
                    holder2.groupName = (TextView) convertView.findViewById(R.id.vtxt_groupname);
                    holder2.moreButton = (TextView) convertView.findViewById(R.id.vmore);
                    holder2.moreIcon = (ImageView) convertView.findViewById(R.id.iv_more);
                    holder2.headerLayout = (RelativeLayout) convertView.findViewById(R.id.id_layout);
                    holder2.layout = (RelativeLayout) convertView.findViewById(R.id.vlayout);
                    convertView.setTag(holder2);
                } else {
                    holder2 = (HolderView2) convertView.getTag();
                }

                holder2.moreButton.setText(SkinResourcesUtils.resolveString("tidal_More"));
                holder2.list.setBackgroundColor(GlobalUIConfig.backgroundColor);
                holder2.groupName.setTextColor(GlobalUIConfig.textColor);
                holder2.moreButton.setTextColor(GlobalUIConfig.textColor);
                holder2.headerLayout.setBackgroundColor(GlobalUIConfig.backgroundColor);
                holder2.layout.setBackgroundColor(GlobalUIConfig.backgroundColor);

                // skin
                Drawable more1 = SkinResourcesUtils.tintDrawableWithList(
                        SkinResourcesUtils.wrapDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_local_more)),
                        SkinResourcesUtils.createColorStateList(GlobalUIConfig.textColor, GlobalUIConfig.secondaryTextColor));
                holder2.moreIcon.setBackground(more1);

                TextView vgroupname2 = holder2.groupName;

                final TidalWhatsNewMainItem item2 = items.get(position);
                // Both spellings get the same icon. The header text is upper-cased either way.
                if (item2.title.equals("tracks")) {
                    Drawable d = resources.getDrawable(R.drawable.sourcemanage_tidalhome_010);
                    Drawable d1 = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, d, GlobalUIConfig.themeColor);
                    d1.setBounds(0, 0, 60, 60);
                    vgroupname2.setCompoundDrawables(d1, null, null, null);
                } else if (item2.title.equals("Tracks")) {
                    Drawable d = resources.getDrawable(R.drawable.sourcemanage_tidalhome_010);
                    Drawable d1 = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, d, GlobalUIConfig.themeColor);
                    d1.setBounds(0, 0, 60, 60);
                    vgroupname2.setCompoundDrawables(d1, null, null, null);
                }

                vgroupname2.setText(item2.title.toUpperCase());

                // The More button in a list section goes to the list listener, not the grid
                // listener.
                holder2.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (listItemListener != null)
                            listItemListener.onListMoreClick(position, item2);
                    }
                });

                // The inner list adapter gets only the section position, not its title.
                final TiDalWhatsNewListViewAdapter adp2 = new TiDalWhatsNewListViewAdapter(context, item2.position);
                adp2.setItems(item2.tracks);
                holder2.list.setAdapter(adp2);
                holder2.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (listItemListener != null)
                            listItemListener.onListItemClick(position, item2.title);
                    }
                });
                // Relays per-track more taps from the inner adapter to the outer list listener,
                // with the track index and the section's track list.
                adp2.setOnMoreItemClickListener(new TiDalWhatsNewListViewAdapter.OnMoreItemClickListener() {
                    @Override
                    public void onMoreItemClick(int position2, List<TiDalTracksBaseItem> tracks) {
                        if (listItemListener != null)
                            listItemListener.onListTracksMoreClick(position2, tracks);
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Caches the header and grid views of a grid section when the row is inflated.
     */
    class HolderView1 {
        RelativeLayout headerLayout;
        RelativeLayout layout;
        ExpendGridView grid = null;
        TextView groupName = null;
        TextView moreButton = null;
        ImageView moreIcon;
    }

    /**
     * Has the same header fields as HolderView1, with a list body in place of the grid.
     */
    class HolderView2 {
        RelativeLayout headerLayout;
        RelativeLayout layout;
        ExpendListView list = null;
        TextView groupName = null;
        TextView moreButton = null;
        ImageView moreIcon;
    }

    /**
     * Read at tap time, so it may be set after binding; null means list-section taps are ignored.
     */
    private IOnListViewItemListener listItemListener = null;

    public void setOnListItemListener(IOnListViewItemListener listener) {
        listItemListener = listener;
    }

    /**
     * Receives taps from grid sections only.
     */
    private IOnGridViewItemListener gridItemListener = null;

    public void setOnGridItemListener(IOnGridViewItemListener listener) {
        gridItemListener = listener;
    }

    public interface IOnGridViewItemListener {
        void onGridItemClick(int position, String title);

        void onGridMoreClick(int position, TidalWhatsNewMainItem item);
    }

    /**
     * Listener for list sections: row taps, the section's More button, and per-track more taps.
     */
    public interface IOnListViewItemListener {
        void onListItemClick(int position, String title);

        void onListMoreClick(int position, TidalWhatsNewMainItem item);

        void onListTracksMoreClick(int position, List<TiDalTracksBaseItem> tracks);
    }
}
