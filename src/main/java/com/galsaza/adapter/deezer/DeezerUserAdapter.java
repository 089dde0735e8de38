/*
 * Shows a plain list of DeezerEntry titles, one text view per row. setEntries stores the list and
 * redraws, and getCount, getItem and getView all read that list. A row tap calls the base class's
 * item listener with the position and the current list; this adapter has no "more" icon.
 */
package com.galsaza.adapter.deezer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.deezer.DeezerEntry;

import config.GlobalUIConfig;

import java.util.List;

public class DeezerUserAdapter extends DeezerBaseAdadpter{

	private List<DeezerEntry> entries;
	private LayoutInflater inflater = null;
	
	public DeezerUserAdapter()
	{
		super();
		inflater = LayoutInflater.from(WAApplication.instance);
	}
	
	public void setEntries(List<DeezerEntry> entries)
	{
		this.entries = entries;
		notifyDataSetChanged();
	}
	
	public List<DeezerEntry> getEntries() {
		return entries;
	}
	
	@Override
	public int getCount() {
		if(entries!=null)
		{
			return entries.size();
		}
		else
		{
			return 0;
		}
	}

	@Override
    public long getItemId(int position) 
	{
    	// The row position serves as the id.
    	return position;
    }
	
    @Override
    public Object getItem(int position) 
    {
		// Needs a non-null list and a position in range, otherwise the list lookup throws.
		return entries.get(position);
	}
    
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) 
	{
		
		
		TextView vname = null;
		
		if(convertView==null)
		{
			// Here the tag holds the name TextView itself rather than a holder object, since it is
			// the only child that gets updated.
			convertView = inflater.inflate(R.layout.rhapsody_menu_item1, null);
			vname = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(vname);
		}
		else
		{
			vname = (TextView) convertView.getTag();
		}
		
		vname.setText(entries.get(position).title);
		vname.setTextColor(GlobalUIConfig.textColor);

		// Reattached on every bind so a reused row reports its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(clickListener!=null)
				{
					clickListener.onItemClick(position, entries);
				}
				
			}
		});
    	
    	return convertView;
    	
	
	}
}
