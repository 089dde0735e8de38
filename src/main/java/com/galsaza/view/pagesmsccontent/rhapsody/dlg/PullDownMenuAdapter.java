/*
 * Feeds the popup's list with one TextView row per string and highlights the row at
 * selectedPosition. Both setters call notifyDataSetChanged, so visible rows redraw immediately.
 */
package com.galsaza.view.pagesmsccontent.rhapsody.dlg;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;

import java.util.List;

public class PullDownMenuAdapter extends BaseAdapter
{
	private List<String> items = null;
	private LayoutInflater inflater = null;
	/**
	 * -1 matches no row, so nothing is highlighted until a position is set.
	 */
	private int selectedPosition = -1;

	public PullDownMenuAdapter(Context context)
	{
		inflater = LayoutInflater.from(context);
	}
	
	public void setItems(List<String> items)
	{
		this.items = items;
		notifyDataSetChanged();
	}
	
	public void setSelectedPosition(int selectedPosition)
	{
		this.selectedPosition = selectedPosition;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		// A null list yields zero rows, so getView is never asked for an item before setItems.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView txt;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.combobox_item, null);
			txt = (TextView) convertView.findViewById(R.id.id_txt);
			// The TextView is kept in the row's tag, so recycled rows skip findViewById.
			convertView.setTag(txt);
		} else
		{
			txt = (TextView) convertView.getTag();
		}
		
		txt.setText(items.get(position));
		// Both branches set background and text color. A recycled row that was highlighted before
		// must be reset, or the old highlight would stay on a different item.
		if (selectedPosition == position)
		{
			txt.setBackgroundResource(R.drawable.sourcemanage_iheartliveradio_002);
			txt.setTextColor(Color.WHITE);
		} else
		{
			txt.setBackgroundDrawable(new ColorDrawable(WAApplication.instance.getResources().getColor(R.color.white)));
			txt.setTextColor(Color.BLACK);
		}
		
		return convertView;
	}
}
