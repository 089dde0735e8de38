/*
 * Shows a bottom sheet listing the available Alexa languages, with a heading and a cancel button,
 * and reports the language the user taps. The constructor inflates and styles the views, wires the
 * click handlers, then fills a list adapter from AlexaUtils. The caller's listener receives the
 * chosen AlexaLanItem, and then the dialog closes. With the skin style flag on, the cancel button,
 * heading and rows are tinted from the global UI config; otherwise an optional theme text colour
 * applies.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.alexa.AlexaLanItem;
import com.galsaza.view.pagesmsccontent.amazon.AlexaUtils;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.List;

public class DlgAlexaLanguageChoose extends Dialog implements View.OnClickListener {
	private Context context;
	private TextView tipView;
	private TextView cancelView;
	private ListView listView;
	private ShareOnClickListener listener;
	LanguageAdapter adapter;
	public DlgAlexaLanguageChoose(Context context,
			ShareOnClickListener listener) {
		super(context, R.style.ShareDialog);
		this.context = context;
		initViews();
		setListeners();
		loadLanguages();
		// The listener is stored last, after the click handler is wired. This works because the
		// handler reads the field only when an item is tapped.
		this.listener = listener;
	}
	private void initViews() {
		View view = View.inflate(getContext().getApplicationContext(),
                R.layout.dlg_alexalanguage, null);
		tipView = (TextView) view.findViewById(R.id.tip);
		listView = (ListView) view.findViewById(R.id.lan_list);
		cancelView = (TextView) view.findViewById(R.id.cancel);
		FontUtil.setTextWithStyle(tipView, SkinResourcesUtils.resolveString( "alexa_Choose_Alexa_Language" ), 0 );
		FontUtil.setTextWithStyle(cancelView, SkinResourcesUtils.resolveString( "alexa_Cancel" ), 0 );
		setContentView(view);
		
		Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is full width, as tall as its content, and anchored to the bottom of the
        // screen.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

		// apply skin dialog styles
		if (AppConfig.useSkinStyle) {
			Drawable d1 = WAApplication.instance.getResources().getDrawable(R.drawable.shape_alexalanguage_dlg);
			ColorStateList c11 = SkinResourcesUtils.createColorStateList(GlobalUIConfig.cancelBgNormalColor, GlobalUIConfig.cancelBgPressedColor);
			Drawable d2 = SkinResourcesUtils.wrapDrawable(d1);
			// The cancel button is restyled only if both the colour state list and the tinted
			// drawable exist.
			if(c11!=null) {
                Drawable d3 = SkinResourcesUtils.tintDrawableWithList(d2, c11);
                if (cancelView != null && d3 != null) {
                    cancelView.setBackground(d3);
                    cancelView.setTextColor(GlobalUIConfig.itemTextNormalColor);
                }
            }
			tipView.setTextColor(GlobalUIConfig.highlightColor);
		} else if (AppConfig.useThemeTextColor) {
			cancelView.setTextColor(GlobalUIConfig.themeTextColor);
		}
	}
	private void setListeners() {
		cancelView.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Object object = adapter.getItem(position);
				// A tap is ignored, and the dialog stays open, unless the row holds an
				// AlexaLanItem and a listener was given.
				if (object != null && object instanceof AlexaLanItem && listener != null) {
					listener.onShare((AlexaLanItem) object);
					dismiss();
				}

			}
		});
	}
	private void loadLanguages() {
		List<AlexaLanItem> items = AlexaUtils.getAlexaLanguages();
		adapter = new LanguageAdapter();
		listView.setAdapter(adapter);
		adapter.setItems(items);
	}
	/**
	 * Adapts the language list to rows. The list is set once from loadLanguages, and a null list
	 * shows no rows.
	 */
	class LanguageAdapter extends BaseAdapter {
		private List<AlexaLanItem> items;
		public void setItems(List<AlexaLanItem> items) {
			this.items = items;
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}
		@Override
		public Object getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids do not identify languages. The click handler uses the
			// position instead.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			TextView textView = null;
			// A recycled row keeps its TextView in the view's tag, so the lookup runs only when
			// the row is first inflated.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.item_alexa_language1, null);
				textView = (TextView) view.findViewById(R.id.txt_lan);
				view.setTag(textView);
			} else {
				textView = (TextView) view.getTag();
			}
			String text = items.get(position).displayName;
			textView.setText(text);
			// apply skin dialog styles
			if (AppConfig.useSkinStyle) {
				ColorStateList c = SkinResourcesUtils.createColorStateList(GlobalUIConfig.itemTextNormalColor, GlobalUIConfig.itemTextPressedColor);
				textView.setTextColor(c);
				textView.setGravity(Gravity.LEFT);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				int px = (int) WAApplication.instance.getResources().getDimension(R.dimen.width_10);
				textView.setPadding(px, 0, 0, 0);
				textView.setTextColor(SkinResourcesUtils.createColorStateList(GlobalUIConfig.itemTextNormalColor, GlobalUIConfig.itemTextPressedColor));
			} else if (AppConfig.useThemeTextColor) {
				textView.setTextColor(GlobalUIConfig.themeTextColor);
			}
			// Only the last row gets the bottom shape. With four languages, position 3 gets it and
			// positions 0 to 2 get the plain item background.
			if ((position == items.size() - 1)){
				textView.setBackground(getLastItemBackground());
			}else{
				textView.setBackground(getItemBackground());
			}
			return view;
		}

		/**
		 * With skin style, this is a colour drawable tinted with a state list of the normal item
		 * colour and the highlight colour. Otherwise it is plain white.
		 */
		private Drawable getItemBackground(){
			if(AppConfig.useSkinStyle){
				Drawable d1 = SkinResourcesUtils.wrapDrawable(new ColorDrawable(GlobalUIConfig.itemBgNormalColor));
                return SkinResourcesUtils.tintDrawableWithList(d1, SkinResourcesUtils.createColorStateList(GlobalUIConfig.itemBgNormalColor, GlobalUIConfig.highlightColor));
			}else{
				return new ColorDrawable(Color.WHITE);
			}
		}
		private Drawable getLastItemBackground(){
			if(AppConfig.useSkinStyle){
				Drawable d1 = WAApplication.instance.getResources().getDrawable(R.drawable.shape_alexalanguage_dlg2);
                Drawable d2 = SkinResourcesUtils.wrapDrawable(d1);
                return SkinResourcesUtils.tintDrawableWithList(d2, SkinResourcesUtils.createColorStateList(GlobalUIConfig.itemBgNormalColor, GlobalUIConfig.highlightColor));
			}else{
				return WAApplication.instance.getResources().getDrawable(R.drawable.shape_alexalanguage_dlg2);
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Only the cancel view is registered with this handler, and its id closes the dialog.
		switch (v.getId()) {
		case R.id.cancel:
			dismiss();
			break;
		}
	}
}
