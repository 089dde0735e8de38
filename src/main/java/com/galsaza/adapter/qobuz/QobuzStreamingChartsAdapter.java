/*
 * Binds chart entries to numbered rows, each with a cover, title, url line, hi-res badge and info
 * line. setItems stores one list reference, which getCount and getView read. Each row is inflated
 * once and then recycled through its HolderView tag, and every bind resets all fields. Taps go to
 * the registered listener as positions.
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
import com.galsaza.model.qobuz.QobuzStreamingChartsItem;

import java.util.ArrayList;
import java.util.List;

public class QobuzStreamingChartsAdapter extends QobuzBaseAdapter{
	
	private Context context = null;
	private List<QobuzBaseItem> items = new ArrayList<QobuzBaseItem>();
	private Fragment fragment = null;
	
	public QobuzStreamingChartsAdapter(Context c,Fragment fg) {
		this.context = c;
		this.fragment = fg;
	}

	/**
	 * Takes the caller's list without copying it. Changes made to it later show after the host
	 * refreshes, and null yields a count of 0.
	 */
	public void setItems(List<QobuzBaseItem> items) {
		this.items = items;
	}
	
	IOnItemClickedListener itemClickListener = null;

	@Override
	public int getCount() {
		if(items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives back the position itself, not the entry at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HolderView holder = null;
		// Inflating and looking up views happens only for new rows. Reused rows fetch the holder
		// from their tag.
		if(convertView == null) {
			holder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_qobuz_streaming_charts, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.vicon);
			holder.title = (TextView) convertView.findViewById(R.id.vtitle);
			holder.num = (TextView) convertView.findViewById(R.id.vnum);
			holder.desc = (TextView) convertView.findViewById(R.id.vdesc);
			holder.info1 = (TextView) convertView.findViewById(R.id.vinfo1);
			holder.info2 = (TextView) convertView.findViewById(R.id.vinfo2);
			holder.itemView = convertView;
			convertView.setTag(holder);
		
		} else {
			holder = (HolderView) convertView.getTag();
		}
		// The cast requires every element to be a QobuzStreamingChartsItem, or a
		// ClassCastException is thrown.
		QobuzStreamingChartsItem item = (QobuzStreamingChartsItem) items.get(position);
		// Numbers above 999 are shortened to their first digit followed by "..."
		String num = "" + (position + 1);
		// For example, the 1500th entry (position 1499) is labelled "1...", and entry 42 stays
		// "42".
		if (position + 1 > 999) {
			num = "" + String.valueOf(position + 1).charAt(0);
			num = num + "...";
		}
		holder.num.setText(num);
		
		holder.title.setText(item.title);
		holder.desc.setText(item.url);
		// The badge text comes from the "HI-RES" key resolved through SkinResourcesUtils and
		// upper-cased.
		if(item.hires) {
			holder.info1.setVisibility(View.VISIBLE);
			holder.info1.setText(SkinResourcesUtils.resolveString("HI-RES").toUpperCase());
		} else {
			holder.info1.setVisibility(View.GONE);
			// Clearing the text stops a reused row from keeping a badge it no longer needs.
			holder.info1.setText("");
		}  
		
		// A null infoText hides the line, and any other value, even an empty one, shows it.
		if(item.infoText != null) {
			holder.info2.setVisibility(View.VISIBLE);
			holder.info2.setText(item.infoText);
		} else {
			holder.info2.setVisibility(View.GONE);
		}
		
		// A new handler per bind ties the tap to this row's current position.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(itemClickListener != null) {
					itemClickListener.onItemClicked(position);
				}
				
			}
		});
		
		// The cover URL and fragment go to the base class's loadImage.
		loadImage(fragment, holder.icon, item.coverUrl);
		return convertView;
	}

	public class HolderView {
		public View itemView = null;
		public ImageView icon = null;
		public TextView title = null;
		public TextView num = null;
		public TextView desc = null;
		public ImageView extraIcon = null;
		public TextView info1 = null;
		public TextView info2 = null;
	}
	public interface IOnItemClickedListener {
		public void onItemClicked(int position);
	}
	
	public void setOnItemClickedListener(IOnItemClickedListener l) {
		this.itemClickListener = l;
	}
}
