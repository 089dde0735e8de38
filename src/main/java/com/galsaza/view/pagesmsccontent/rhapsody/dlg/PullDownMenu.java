/*
 * A focusable popup window that shows a list of strings and forwards row taps to a listener set by
 * the caller. The constructor inflates the content layout first, then finds the list inside it,
 * attaches the adapter and installs the click forwarder. Only after that does it set the layout as
 * the popup's content. setItems and setSelectedPosition pass straight through to the adapter.
 */
package com.galsaza.view.pagesmsccontent.rhapsody.dlg;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.galsaza.R;

import java.util.List;

public class PullDownMenu extends PopupWindow
{
	private Context context;
	private PTRListView listView;
	private PullDownMenuAdapter adapter;
	private View contentView = null;
	private AdapterView.OnItemClickListener itemClickListener = null;
	private RelativeLayout listLayout;
	private List<String> items = null;
	
	public PullDownMenu(Context context, int width, int height)
	{
		super(context,null, R.style.CustomDialog);
		this.context = context;
		setWidth(width);
		setHeight(height);
		// A non-null background is needed for the popup to handle outside touches and the back key
		// on many platform versions.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(false);
		setAnimationStyle(R.style.pull_down_menu_style);
		
		contentView = LayoutInflater.from(context).inflate(R.layout.dlg_commbox_item, null);
		
		setupViews();
		setupListeners();
		setContentView(contentView);
	}
	
	private void setupViews()
	{
		listView = (PTRListView) contentView.findViewById(R.id.vcombox_list);
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setJustScrolling(true);
		adapter = new PullDownMenuAdapter(context);
		listView.setAdapter(adapter);
		listLayout = (RelativeLayout) contentView.findViewById(R.id.vcombox_list_layout);
	}
	
	private void setupListeners()
	{
		// The inner listener reads itemClickListener at tap time. The caller can therefore set or
		// replace it any time after construction, and taps before that are dropped.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (itemClickListener != null) itemClickListener.onItemClick(parent, view, position, id);
			}
		});
	}
	
	public void setItemClickListener(AdapterView.OnItemClickListener l)
	{
		this.itemClickListener = l;
	}
	
	public void setItems(List<String> items)
	{
		this.items = items;
		adapter.setItems(items);
	}
	
	public void setSelectedPosition(int selectedPosition)
	{
		adapter.setSelectedPosition(selectedPosition);
	}
}
