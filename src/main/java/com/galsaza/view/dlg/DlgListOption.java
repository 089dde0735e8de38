/*
 * Shows a full-width bottom sheet that lists CustomFieldOptions by label, with a cancel row below.
 * The constructor inflates the layout, pins the window to the bottom, binds the list to an adapter
 * and wires the dismiss handlers. Each row's own click listener passes the tapped option to the
 * OnOptionClickListener given through setOptionClickListener. Tapping the root view or cancel
 * closes the sheet.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.feedback.CustomFieldOptions;
import com.galsaza.view.pagesdevcenter.local.SubmitRequestFragment;

import java.util.List;

public class DlgListOption extends Dialog {

	private Context context = null;
	private View rootView = null;
	private ListView listView = null;
	private List<CustomFieldOptions> options;
	TextView cancelView;
	protected Handler handler = new Handler();
	private OptionAdapter adapter;
	private SubmitRequestFragment.OnOptionClickListener optionClickListener;
	
	public DlgListOption(Context context, List<CustomFieldOptions> options) {
		super(context, R.style.ShareDialog);

		this.context = context;
		this.options = options;

		setCancelable(true);

		if (context != null) {
			rootView = LayoutInflater.from(context).inflate(
					R.layout.dlg_list_option, null);
			setContentView(rootView);

			// MATCH_PARENT width with BOTTOM gravity stretches the sheet along the bottom edge,
			// and WRAP_CONTENT lets its height follow the number of rows.
			Window window = getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.BOTTOM;
			window.setAttributes(lp);

			bindViews();
			setListeners();
		}
	}

	private void bindViews() {
		listView = (ListView) rootView.findViewById(R.id.list_view);
		cancelView = (TextView) rootView.findViewById(R.id.cancel);
		cancelView.setText(SkinResourcesUtils.resolveString("setting_Cancel"));

		// With a null list no adapter is attached, and dismiss is called while the constructor is
		// still running, before any show.
		if (options == null) {
			DlgListOption.this.dismiss();
		} else {
			adapter = new OptionAdapter(context, options);
			listView.setAdapter(adapter);
		}

	}

	private void setListeners() {
		// Clicks landing on the root view itself rather than on a child, such as the margins
		// around the list, close the dialog.
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DlgListOption.this.dismiss();
			}
		});

		cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DlgListOption.this.dismiss();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}
	
	/**
	 * The adapter reads this listener at click time, so it can be set after construction; rows do
	 * nothing while it is null.
	 */
	public void setOptionClickListener(SubmitRequestFragment.OnOptionClickListener l) {
		this.optionClickListener = l;
	}
	
	/**
	 * Holds the same list reference that was passed to the dialog.
	 */
	private class OptionAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<CustomFieldOptions> items;
		
		public OptionAdapter(Context context, List<CustomFieldOptions> items) {
			this.inflater = LayoutInflater.from(context);
			this.items = items;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0, so rows are told apart by position only.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Recycled rows carry their ViewHolder in the tag, so only new rows inflate the layout
			// and look up the label view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.dlg_list_option_item, null);
				viewHolder = new ViewHolder();
				viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			CustomFieldOptions option = items.get(position);
			viewHolder.nameView.setText(option.getLabel());
			// The click listener is replaced on every bind, so a recycled row reports the option
			// at its current position, not the one it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (optionClickListener != null) {
						optionClickListener.onOptionClick(items.get(position));
					}
				}
			});
			return convertView;
		}
		
	}
	
	public final class ViewHolder{
		public TextView nameView;
	}
}
