/*
 * Builds an action sheet dialog anchored to the bottom of the screen, with an optional title, a
 * list of tappable text rows and a cancel button. Callers must call build first, because it
 * inflates the layout and creates the dialog that the setters and show rely on. setTitle, addItem
 * and the listener setters then configure the sheet, and show turns the queued items into row
 * views and displays the dialog. When the skin style flag is on, the title, cancel button and rows
 * take colours and tinted drawables from the global UI config instead of the selector backgrounds.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ScreenUtil;
import com.galsaza.utils.StringUtils;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class DlgActionSheet {

	private Context context = null;
	private Dialog dialog = null;
	private TextView titleView = null;
	private TextView cancelView = null;
	private LinearLayout itemsLayout = null;
	private ScrollView scrollView = null;
	/**
	 * Set by setTitle, even for an empty title. buildItems reads it to choose row backgrounds when
	 * the skin style is off.
	 */
	private boolean hasTitle = false;
	/**
	 * Created lazily by addItem. It stays null if no item is ever added, and buildItems treats
	 * that as an empty list.
	 */
	private List<SheetItem> items = null;
	private Display display = null;
	
	public DlgActionSheet(Context context) {
		this.context = context;
		
		// The width of the default display is later used as the sheet's minimum width.
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
	}
	
	public DlgActionSheet build() {
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_actionsheet, null);
		// Setting the minimum width to the display width makes the sheet span the whole screen.
		view.setMinimumWidth(display.getWidth());
		scrollView = (ScrollView)view.findViewById(R.id.vscrollview1);
		itemsLayout = (LinearLayout)view.findViewById(R.id.vlinearlayout1);
		titleView = (TextView)view.findViewById(R.id.vtitle);
		cancelView = (TextView)view.findViewById(R.id.vcancel);
		// The cancel listener runs before the dialog is dismissed. The dialog is dismissed whether
		// or not a listener is set.
		cancelView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (cancelListener != null) {
					cancelListener.onCancel();
				}
				dialog.dismiss();
			}
		});
		// apply skin dialog styles
		if (AppConfig.useSkinStyle) {
			Drawable d1 = WAApplication.instance.getResources().getDrawable(R.drawable.shape_alexalanguage_dlg);
			ColorStateList c11 = SkinResourcesUtils.createColorStateList(GlobalUIConfig.cancelBgNormalColor, GlobalUIConfig.cancelBgPressedColor);
			Drawable d2 = SkinResourcesUtils.wrapDrawable(d1);
			// The cancel button is only tinted and restyled when a colour state list could be
			// created and the tinted drawable is non-null. Otherwise it keeps the styling from the
			// layout.
			if(c11!=null) {
                Drawable d3 = SkinResourcesUtils.tintDrawableWithList(d2, c11);
                if (cancelView != null && d3 != null) {
                    cancelView.setBackground(d3);
                    cancelView.setTypeface(Typeface.DEFAULT);
                    cancelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_18));
                    cancelView.setTextColor(GlobalUIConfig.itemTextNormalColor);
                }
            }

			titleView.setBackground(WAApplication.instance.getResources().getDrawable(R.drawable.shape_alexalanguage_dlg3));
			titleView.setTextColor(GlobalUIConfig.highlightColor);
			titleView.setHeight((int) context.getResources().getDimension(R.dimen.width_50));
			titleView.setTypeface(Typeface.DEFAULT);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_18));

			dialog = new Dialog(context, R.style.ShareDialog);
		} else {
            dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		}
		dialog.setContentView(view);
		
		Window dialogWindow = dialog.getWindow();
        // Bottom-left gravity with zero x and y offsets pins the sheet to the bottom edge of the
        // screen.
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;

        dialogWindow.setAttributes(lp);
		return this;
	}
	
	public DlgActionSheet setTitle(String title) {
		// hasTitle is set even when the title is empty, so later rows still use the titled
		// background set. An empty title instead collapses the title view's minimum height and
		// padding.
		hasTitle = true;
		if (!StringUtils.isEmpty(title)) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		} else {
			titleView.setMinHeight(0);
			titleView.setPadding(0, 0, 0, 0);
		}
		return this;
	}
	
	public DlgActionSheet setCancelable(boolean isCancelable) {
        dialog.setCancelable(isCancelable);
        return this;
	}
	
	public DlgActionSheet setCancelTextColor(int color) {
		cancelView.setTextColor(color);
		return this;
	}

    public void setCancelText(String cancelText) {
        if(cancelText != null){
            cancelView.setText(cancelText);
        }
    }
	
	public DlgActionSheet setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
        dialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
        return this;
	}
	
	public DlgActionSheet addItem(String title, int textColor, OnSheetItemClickListener listener) {
		if (items == null) {
			items = new ArrayList<SheetItem>();
		}
		items.add(new SheetItem(title, textColor, listener));
		return this;
	}
	
	/**
	 * Turns each queued SheetItem into a TextView row and appends it to itemsLayout in insertion
	 * order. Backgrounds are chosen by position so the first and last rows get matching edges.
	 */
	private void buildItems() {
		if (items == null || items.size() <= 0) {
			return;
		}
		final int count = items.size();
		for (int i = 1; i <= count; i++) {
			SheetItem sheetItem = items.get(i-1);
			String strItem = sheetItem.text;
			int color = sheetItem.textColor;
			final OnSheetItemClickListener listener = sheetItem.listener;
			
			// Positions passed to item listeners are 1-based, so the first item reports 1.
			final int position = i;
			TextView view = new TextView(context);
			view.setText(strItem);
			view.setHeight((int) context.getResources().getDimension(R.dimen.width_40));
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_16));
			view.setGravity(Gravity.CENTER);
			view.setSingleLine(true);
			
			// With a title and three items, rows 1 and 2 get the middle selector and row 3 gets
			// the bottom one. Without a title, row 1 gets top, row 2 middle and row 3 bottom. A
			// single item gets bottom when there is a title and single when there is not.
			if (count == 1) {
				if (hasTitle) {
					view.setBackgroundResource(R.drawable.selector_actionsheet_bottom);
				} else {
					view.setBackgroundResource(R.drawable.selector_actionsheet_single);
				}
			} else {
				if (hasTitle) {
					if (i >= 1 && i < count) {
						view.setBackgroundResource(R.drawable.selector_actionsheet_middle);
					} else {
						view.setBackgroundResource(R.drawable.selector_actionsheet_bottom);
					}
				} else {
					if (i == 1) {
						view.setBackgroundResource(R.drawable.selector_actionsheet_top);
					} else if (i < count) {
						view.setBackgroundResource(R.drawable.selector_actionsheet_middle);
					} else {
						view.setBackgroundResource(R.drawable.selector_actionsheet_bottom);
					}
				}
			}

			view.setTextColor(color);
            int px = (int) context.getResources().getDimension(R.dimen.width_20);

			// The height set above is paired with layout params whose height comes from the
			// width_20 dimension. The skin branch below replaces these params with wrap-content.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, px);
			view.setLayoutParams(lp);
			// The dialog is dismissed only when the item has a listener. A row added with a null
			// listener does nothing when tapped.
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (listener != null) {
						listener.onItemClick(position);
						dialog.dismiss();
					}
				}
			});


			// apply skin dialog styles
			if (AppConfig.useSkinStyle) {
				// The skin branch decides whether there is a title from the title view's text, not
				// from hasTitle. An empty setTitle therefore counts as no title here.
				boolean noTitle = StringUtils.isEmpty(titleView.getText().toString());

				view.setSingleLine(true);
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_18));
				view.setGravity(Gravity.CENTER_VERTICAL);
				view.setHeight((int) context.getResources().getDimension(R.dimen.width_50));
				Drawable d11 = null;
				// With no title text, row 1 gets the top shape and no divider. The last row gets
				// the bottom shape, and any other row gets a flat item colour.
				if (i == 1 && noTitle) {
					d11 = WAApplication.instance.getResources().getDrawable(R.drawable.shape_alexalanguage_dlg3);
				} else if (i == count) {
					d11 = WAApplication.instance.getResources().getDrawable(R.drawable.shape_alexalanguage_dlg2);
				} else {
					d11 = new ColorDrawable(GlobalUIConfig.itemBgColor);
				}
				ColorStateList c22 = SkinResourcesUtils.createColorStateList(GlobalUIConfig.itemBgNormalColor, GlobalUIConfig.highlightColor);

				Drawable d2 = SkinResourcesUtils.wrapDrawable(d11);
				if(c22 != null){
					d2 = SkinResourcesUtils.tintDrawableWithList(d2, c22);
				}
				if(d2 != null && view != null){
					view.setBackground(d2);
				}

                ColorStateList c1 = SkinResourcesUtils.createColorStateList(GlobalUIConfig.itemTextNormalColor, GlobalUIConfig.itemTextPressedColor);
				view.setTextColor(c1);

				// divider placed above the item
				TextView tv2 = new TextView(context);
				tv2.setHeight((int) context.getResources().getDimension(R.dimen.width_1));
				tv2.setBackgroundColor(GlobalUIConfig.dividerColor);
				view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
				// Each divider is added just before its row, so it sits above that row. The first
				// row skips its divider when there is no title.
				if (!(i == 1 && noTitle)) {
					itemsLayout.addView(tv2);
				}
			}

			itemsLayout.addView(view);
		}
	}
	
	public void show() {
		// Rows are built at show time, so items must be added before show is called.
		buildItems();
        dialog.show();
	}
		
	/**
	 * Holds one row's text, colour and click listener until buildItems turns it into a view.
	 */
	public class SheetItem {
		String text = "";
        int textColor;

        OnSheetItemClickListener listener = null;

		public SheetItem(String strItem, int color, OnSheetItemClickListener listener) {
			this.text = strItem;
            this.textColor = color;
			this.listener = listener;
		}
	}
	
	public interface OnSheetItemClickListener {
		void onItemClick(int position);
	}

	/**
	 * Optional. The cancel button's click handler calls this listener before dismissing the
	 * dialog.
	 */
	public void setOnCancelClickedListener(IOnCancelClickedListener listener) {
		this.cancelListener = listener;
	}

	private IOnCancelClickedListener cancelListener = null;
	public interface IOnCancelClickedListener {
		void onCancel();
	}

}
