/*
 * Shows grouped settings as rows, each holding an optional title and a nested list built by one of
 * two inner adapters chosen by the group's type. Group type 0 gets a LocMenuTypeOneAdapter whose
 * switch clicks become onItemSwitched calls. Any other type gets a LocMenuTypeTwoAdapter whose row
 * clicks become onItemClicked calls. The outer listener, set with setOnListViewItemListener, is
 * read when an event fires, so it can be set after binding. Each getView builds a new inner
 * adapter from the group's items and replaces the nested list's adapter.
 */
package com.galsaza.adapter.mscsource;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.local_music.LocSettingItem;
import com.galsaza.model.local_music.MainItem;
import com.galsaza.view.custom_view.ExpendListView;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class LocMenuSettingAdapter extends BaseAdapter {
    private Context context = null;
    private List<LocSettingItem> items = new ArrayList<LocSettingItem>();
    private IOnListViewItemListener listener = null;

    public LocMenuSettingAdapter(Context context){
        this.context = context;
    }

    /**
     * The list is stored as given. getCount treats null as empty, but getItemViewType and getView
     * index it directly.
     */
    public void setItems(List<LocSettingItem> items) {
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

    /**
     * Two view types make the list recycle a row only into a row of the same kind. A view built by
     * one branch of getView therefore never reaches the other branch, whose holder fills different
     * fields.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Type 0 maps to view type 0 and every other value maps to 1. For example, a group with type 2
     * is drawn as view type 1.
     */
    @Override
    public int getItemViewType(int position) {
        LocSettingItem item = items.get(position);
        return item.type == 0 ? 0 : 1;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        switch (getItemViewType(position)) {
            case 0:
                HolderView holder;
                if(view == null){
                    holder = new HolderView();
                    view = LayoutInflater.from(context).inflate(R.layout.item_locmenu_group_setting, null);
                    holder.layout = (RelativeLayout)view.findViewById(R.id.vlayout);
                    holder.groupText = (TextView)view.findViewById(R.id.vgroup);
                    holder.list = (ExpendListView)view.findViewById(R.id.vlist);
                    view.setTag(holder);

                }else {
                    holder = (HolderView)view.getTag();
                }

                // Each theme branch sets the colors it relies on, because a recycled row keeps
                // whatever an earlier bind applied.
                if(AppConfig.isGrayTheme) {
                    holder.list.setDivider(new ColorDrawable(GlobalUIConfig.secondaryColor));
                    holder.list.setDividerHeight(2);
                    holder.layout.setBackgroundColor(GlobalUIConfig.listBackgroundColor);
                    holder.groupText.setTextColor(GlobalUIConfig.textColor);
                    holder.groupText.setBackgroundColor(GlobalUIConfig.highlightColor);
                } else if(AppConfig.isPlainTheme) {
                    // findViewById may return null here, hence the check. INVISIBLE hides the line
                    // but keeps its space in the layout.
                    View vline = view.findViewById(R.id.vline);
                    if(vline != null) {
                        vline.setVisibility(View.INVISIBLE);
                    }
                    view.setBackgroundColor(GlobalUIConfig.backgroundColor);
                    holder.layout.setBackgroundColor(GlobalUIConfig.backgroundColor);
                    holder.groupText.setTextColor(GlobalUIConfig.secondaryColor);
                    holder.groupText.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.font_15));
                    holder.groupText.setBackground(context.getResources().getDrawable(R.drawable.item_background_2));
                } else {
                    holder.layout.setBackgroundColor(GlobalUIConfig.backgroundColor);
                    holder.groupText.setBackgroundColor(GlobalUIConfig.backgroundColor);
                    holder.groupText.setTextColor(GlobalUIConfig.secondaryColor);
                }

                final LocSettingItem item = items.get(position);
                holder.list.setSelector(new ColorDrawable(00000000));

                // A null or empty title hides the header entirely, so the nested list starts at
                // the top of the row.
                if(item.title == null || item.title.length() == 0){
                    holder.groupText.setVisibility(View.GONE);
                }else{
                    holder.groupText.setVisibility(View.VISIBLE);
                    holder.groupText.setText(item.title);
                }

                // A new inner adapter is made on every bind. Positions reported through it are
                // positions inside this group's nested list, not the outer row position.
                final LocMenuTypeOneAdapter adapter = new LocMenuTypeOneAdapter(context);

                adapter.setItems(item.items);

                // Forwards the inner row position and the whole inner item list, so the receiver
                // must look up the changed item itself.
                adapter.setOnBtnOnOffListener(new LocMenuTypeOneAdapter.IOnBtnOnOffListener() {
                    @Override
                    public void onSwitchChanged(int position, List<MainItem> items) {
                        if (listener != null) {
                            listener.onItemSwitched(position, items);
                        }
                    }
                });
                holder.list.setAdapter(adapter);
                break;

            case 1:

                holder = null;
                if(view == null){
                    holder = new HolderView();
                    view = LayoutInflater.from(context).inflate(R.layout.item_locmenu_group_setting, null);
                    holder.groupText = (TextView)view.findViewById(R.id.vgroup);
                    holder.list = (ExpendListView)view.findViewById(R.id.vlist);
                    view.setTag(holder);

                }else {
                    holder = (HolderView)view.getTag();
                }

                // In this branch the header is never hidden. A missing title shrinks it to the
                // width_5 dimension height, and a present title sets the width_80 height and the
                // text.
                holder.groupText.setTextColor(context.getResources().getColor(R.color.white));
                holder.list.setSelector(WAApplication.instance.getResources().getDrawable(R.drawable.select_playing_item_bg));

                final LocSettingItem item2 = items.get(position);
                if(item2.title == null || item2.title.length() == 0){
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)holder.groupText.getLayoutParams();
                    param.height = (int) (WAApplication.instance.getResources().getDimension(R.dimen.width_5));
                    holder.groupText.setLayoutParams(param);
                }else{
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)holder.groupText.getLayoutParams();
                    param.height = (int) (WAApplication.instance.getResources().getDimension(R.dimen.width_80));
                    holder.groupText.setLayoutParams(param);
                    holder.groupText.setText(item2.title);
                }

                LocMenuTypeTwoAdapter adapter2 = new LocMenuTypeTwoAdapter(context);
                adapter2.setItems(item2.items);
                adapter2.setOnBtnOnOffListener(new LocMenuTypeTwoAdapter.IOnBtnOnOffListener() {
                    @Override
                    public void onItemMoreClicked(int position, MainItem menuItem) {
                        if(!item2.checked) {

                        }
                    }
                });
                holder.list.setAdapter(adapter2);
                // Row clicks inside the nested list are forwarded with the inner position only, so
                // this call alone does not tell the receiver which group was tapped.
                holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        if(listener != null){
                            listener.onItemClicked(position);
                        }
                    }
                });
                break;

            default:
                view = null;
                break;
        }

        return view;
    }

    public void setOnListViewItemListener(IOnListViewItemListener listener){
        this.listener = listener;
    }

    /**
     * Callbacks the host implements. Every call site checks for null, so with no listener set,
     * events are dropped.
     */
    public interface IOnListViewItemListener{
        void onItemClicked(int position);
        void onItemSwitched(int position, List<MainItem> items);
    }

    /**
     * Filled in getView. The view type 1 branch sets only groupText and list.
     */
    class HolderView{
        RelativeLayout layout = null;
        public TextView groupText = null;
        public ExpendListView list = null;
    }
}
