/*
 * Backs a dialog's option list with two kinds of row, chosen by each item's key: plain
 * icon-and-title rows and a sleep-timer row. Normal rows reuse a ViewHolder and are styled by the
 * item's textColorType and by the skin flags in AppConfig. The sleep-timer row is inflated fresh
 * each time, and its root, countdown text, switch and range bar are tagged so the getShutdown*
 * lookups can find them later through the ListView. Toggling its switch reports a shutdown time to
 * the checkbox listener, shows or hides the range bar, and shifts the whole ListView vertically by
 * an offset measured after the first layout.
 */
package com.galsaza.view.dlg.dlg_options;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.actionbarsherlock.internal.nineoldandroids.view.ViewHelper;
import com.zalsabex.SkinResourcesUtils;
import com.views.view.seekbar.rbalarm.AlarmRangeBar;
import com.galsaza.R;
import com.galsaza.app.WAApplication;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DlgDevSettingOption_2_Adapter extends BaseAdapter{
	private Context context = null;
	private List<DlgPopupOptionsItemBase> items = new ArrayList<DlgPopupOptionsItemBase>();
	/**
	 * Height of the sleep-timer root minus the height of its relative section, measured on first
	 * layout; the ListView is translated down by this amount while the range bar is hidden.
	 */
	private int shutdownOffset = 0;
	/**
	 * Labels handed to each new sleep-timer AlarmRangeBar when that row is built.
	 */
	HashMap<Integer, String> barTexts = new HashMap<>();

	/**
	 * Tags written onto the sleep-timer views; lookups first find the root by its tag, then the
	 * child by its own tag inside that root.
	 */
	private final String shutdownViewTag = "getShutdownView";
	private final String shutdownViewDisplayerTag = "getShutdownViewDisplayer";
	private final String shutdownCheckBoxTag = "getShutdownCheckBoxDisplayer";
	private final String shutdownRangeBarTag = "getShutdownRangeBarDisplayer";

	// false: 忽略下一次开关状态变化
	private boolean handleCheckChange = true;

	/**
	 * Hosts the rows, and is used both to look up the tagged sleep-timer views and as the target
	 * of the vertical translation.
	 */
	private ListView listView;

	public DlgDevSettingOption_2_Adapter(Context ctx,ListView lv)
	{
		this.context = ctx;
		listView = lv;
	}

	public void setBarTexts(HashMap<Integer, String> barTexts) {
		this.barTexts = barTexts;
	}

	public HashMap<Integer, String> getBarTexts() {
		return barTexts;
	}

	public void setItems(List<DlgPopupOptionsItemBase> items) {
		this.items = items;
	}

	public List<DlgPopupOptionsItemBase> getItems() {
		return items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are shown.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the item; the data is available through getItems().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * View type ids returned by getItemViewType; they must stay below getViewTypeCount(), which is
	 * 2.
	 */
	int typeNormal = 0;
	int typeSleepTimer = 1;
	int typeExtra = 2;

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// equals is called on the key, so every item key must be non-null; any key other than
		// "sleep_timer" gives a normal row.
		if (items.get(position).key.equals("sleep_timer"))
			return typeSleepTimer;
		return typeNormal;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if (type == typeNormal) {
			return getNormalView(position, convertView, parent);
		} else if (type == typeSleepTimer) {
			return getSleepTimerView(position, convertView, parent);
		}
		// Not reached while getItemViewType returns only the two types handled above.
		return null;
	}

	private View getNormalView(int position, View convertView, ViewGroup parent) {
		HolderView vHolder = null;
		// Recycled views carry a HolderView tag, so the findViewById lookups run only when a row
		// is first inflated.
		if (convertView == null) {
			vHolder = new HolderView();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_song_option, null);
			vHolder.icon = (ImageView) convertView.findViewById(R.id.vicon);
			vHolder.title = (TextView) convertView.findViewById(R.id.vtitle);
			convertView.setTag(vHolder);
		} else {
			vHolder = (HolderView) convertView.getTag();
		}
		DlgPopupOptionsItemBase item = items.get(position);
		vHolder.title.setText(item.title);

		// Only types 2 and 1 set the title colour here. Any other value, such as the default 3,
		// keeps whatever colour a recycled view last had, unless a skin branch below overrides it.
		if (item.textColorType == 2) {
			vHolder.title.setTextColor(context.getResources().getColor(
					R.color.black));
		} else if (item.textColorType == 1) {
			// 根据不同皮肤，选择是否要禁用时的灰色字体
			if(AppConfig.grayTextSkin){
				vHolder.title.setTextColor(context.getResources().getColor(
						R.color.gray)); // 灰色字体
			}else {
				vHolder.title.setTextColor(context.getResources().getColor(
						R.color.black));
			}

		}
		// 通过皮肤获取图标资源
			Drawable icon_dr = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, item.iconName);

		  // 按皮肤设置图片以及文字颜色
		if (AppConfig.customTintSkin){

			// Custom-tint skin: the icon gets a normal/pressed tint list, and the title takes the
			// skin text colour and font_18 size, overriding the textColorType colour set above.
			icon_dr = SkinResourcesUtils.wrapDrawable(icon_dr);

			ColorStateList tint_cl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconTintColor ,GlobalUIConfig.iconTintPressedColor);
			if(tint_cl != null)
				icon_dr = SkinResourcesUtils.tintDrawableWithList(icon_dr, tint_cl);

			vHolder.icon.setImageDrawable(icon_dr);

			vHolder.title.setTextColor(GlobalUIConfig.skinTextColor);
			vHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					context.getResources().getDimension(R.dimen.font_18));
		}
		else if(AppConfig.grayTextSkin){
            // Gray-text skin tints only the icon, with the theme colour, and keeps the title
            // colour chosen by textColorType.
            icon_dr = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, icon_dr, GlobalUIConfig.themeColor);
            vHolder.icon.setImageDrawable(icon_dr);
        }
		else {
            // Default skin tints the icon with the theme colour in both states and leaves the
            // title colour untouched.
            icon_dr = SkinResourcesUtils.wrapDrawable(icon_dr);
            ColorStateList tint_cl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.themeColor, GlobalUIConfig.themeColor);
            icon_dr = SkinResourcesUtils.tintDrawableWithList(icon_dr, tint_cl);
            vHolder.icon.setImageDrawable(icon_dr);
        }
		//ICON透明度设置
		if (item.textColorType == 2) {
			// 禁用
			vHolder.icon.getDrawable().setAlpha(125); // 透明度
		} else if (item.textColorType == 1) {
			// 正常
			vHolder.icon.getDrawable().setAlpha(255);
		}

		// Icon alpha was set only for type 1 (255, opaque) or type 2 (125, about half); other
		// types keep the drawable's existing alpha.
		return convertView;
	}

	public TextView getShutdownTextView() {
		// Finds the row only while it is attached to the ListView, and returns null if it is
		// absent or the tagged child has another type.
		View v = listView.findViewWithTag(shutdownViewTag);
		if (v != null) {
			View t = v.findViewWithTag(shutdownViewDisplayerTag);
			if (t != null && t instanceof TextView)
				return (TextView) t;
		}
		return null;
	}

	/**
	 * Same two-step tag lookup as getShutdownTextView, applied to the switch.
	 */
	public Switch getShutdownSwitch() {
		View v = listView.findViewWithTag(shutdownViewTag);
		if (v != null) {
			View t = v.findViewWithTag(shutdownCheckBoxTag);
			if (t != null && t instanceof Switch)
				return (Switch) t;
		}
		return null;
	}

	public AlarmRangeBar getShutdownRangeBar() {
		View v = listView.findViewWithTag(shutdownViewTag);
		if (v != null) {
			View t = v.findViewWithTag(shutdownRangeBarTag);
			if (t != null && t instanceof AlarmRangeBar)
				return (AlarmRangeBar) t;
		}
		return null;
	}

	private View getSleepTimerView(int position, View convertView,
								   ViewGroup parent) {
		// convertView is ignored, so every call inflates a new row and attaches a new one-shot
		// layout listener.
		View root = LayoutInflater.from(context).inflate(
                R.layout.dlg_timer_shutdown_layout_new, null);
		final View relative = root.findViewById(R.id.dlg_shutdown_relative);
		AlarmRangeBar alarmRangeBar = (AlarmRangeBar) root
				.findViewById(R.id.alarm_rangebar);
		final TextView alarmTimedown = (TextView) root
				.findViewById(R.id.valarm_timedown);
		final Switch check = (Switch) root.findViewById(R.id.cb_sleep_time);

        //5.0以上版本
        if (Build.VERSION.SDK_INT >= 21 && check != null) {
            // On API 21 and above, clears the switch background and tints its track by checked
            // state; custom-tint skins use accentColor for the unchecked state instead of
            // themeColor.
            check.setBackground(null);

            int color_default = GlobalUIConfig.themeColor;
            int color_unchecked = color_default;
            if(AppConfig.customTintSkin){
                color_unchecked = GlobalUIConfig.accentColor;
            }

            // Thumb image.
            check.setThumbResource(R.drawable.global_switch_thumb);

            // Background (track).
            Drawable drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "global_switch_track");
            ColorStateList cl = SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.baseColor, color_unchecked);
            if(cl != null)
                drawable = SkinResourcesUtils.tintDrawableWithList(drawable, cl);
            if(drawable != null)
                check.setTrackDrawable(drawable);
        }

		ImageView vicon_image = (ImageView) root.findViewById(R.id.vicon_image);

		final DlgPopupOptionsItemBase item = items.get(position);

		// These are the tags the getShutdown* methods search for; the switch gets its tag further
		// down.
		root.setTag(shutdownViewTag);
		alarmTimedown.setTag(shutdownViewDisplayerTag);
		alarmRangeBar.setTag(shutdownRangeBarTag);

		TextView id_sleeptime = (TextView) root.findViewById(R.id.id_sleeptime);

		id_sleeptime.setText(SkinResourcesUtils.resolveString("devicelist_Sleep_Timer"));


		// The range bar gets the map held at bind time, so a later setBarTexts call only reaches
		// rows built afterwards.
		alarmRangeBar.setBarTexts(barTexts);
		alarmTimedown.setTextColor(context.getResources().getColor(R.color.white));
		id_sleeptime.setTextColor(context.getResources().getColor(
				R.color.white));
		Drawable icon_dr = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, item.iconName);
		// Gray-text is tested before custom-tint here, the reverse of getNormalView, so when both
		// flags are set the two row kinds take different branches.
		if(AppConfig.grayTextSkin){
			alarmTimedown.setTextColor(GlobalUIConfig.themeColor);
			id_sleeptime.setTextColor(context.getResources().getColor(R.color.gray));
			alarmRangeBar.setBarColor(context.getResources().getColor(R.color.black));
			icon_dr = SkinResourcesUtils.wrapDrawable(icon_dr);
			ColorStateList tint_cl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.baseColor, GlobalUIConfig.accentColor);
			icon_dr = SkinResourcesUtils.tintDrawableWithList(icon_dr, tint_cl);
			vicon_image.setImageDrawable(icon_dr);
		}
        else if (AppConfig.customTintSkin){

			icon_dr = SkinResourcesUtils.wrapDrawable(icon_dr);

			ColorStateList tint_cl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.iconTintColor ,GlobalUIConfig.iconTintPressedColor);
			if(tint_cl != null)
				icon_dr = SkinResourcesUtils.tintDrawableWithList(icon_dr, tint_cl);

			vicon_image.setImageDrawable(icon_dr);

			alarmRangeBar.setBarColor(GlobalUIConfig.skinTextColor);
			id_sleeptime.setTextColor(GlobalUIConfig.skinTextColor);
			id_sleeptime.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					context.getResources().getDimension(R.dimen.font_18));

			alarmTimedown.setTextColor(GlobalUIConfig.skinTextColor);
		}
		else {
			icon_dr = SkinResourcesUtils.wrapDrawable(icon_dr);
			ColorStateList tint_cl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.themeColor, GlobalUIConfig.themeColor);
			icon_dr = SkinResourcesUtils.tintDrawableWithList(icon_dr, tint_cl);
			vicon_image.setImageDrawable(icon_dr);


			alarmRangeBar.setBarColor(GlobalUIConfig.accentColor);

			alarmTimedown.setTextColor(GlobalUIConfig.themeColor);
			id_sleeptime.setTextColor(context.getResources().getColor(R.color.black));
		}

		// check is used here without the null test applied above, so the layout must contain
		// cb_sleep_time.
		check.setVisibility(View.VISIBLE);
		check.setTag(shutdownCheckBoxTag);
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				// When handleCheckChange is false, one event is swallowed and the flag is set back
				// to true for the next one.
				if (!handleCheckChange) {
					handleCheckChange = true;
					return;
				}
				if (isChecked) {
					// Switching on with empty countdown text asks the listener for 10; existing
					// text means a time is already shown.
					if (TextUtils.isEmpty(alarmTimedown.getText().toString())) {
						if (shutDownCheckBoxListener != null)
							shutDownCheckBoxListener
									.onShutdownTimeSelected(10);
					}

					alarmRangeBar.setVisibility(View.VISIBLE);

					// With the range bar visible, the list returns to its untranslated position.
					ViewHelper.setTranslationY(listView, 0);
				} else {

					// Switching off reports 0, clears the countdown, shifts the list down by
					// shutdownOffset again and hides the bar.
					if (shutDownCheckBoxListener != null)
						shutDownCheckBoxListener.onShutdownTimeSelected(0);

					alarmTimedown.setText("");

					ViewHelper.setTranslationY(listView, shutdownOffset);

					alarmRangeBar.setVisibility(View.GONE);
				}
			}
		});

		// The listener is read at bind time, so setting it after the row is built does not reach
		// that row.
		alarmRangeBar.setOnRangeBarChangeListener(rangeBarListener);

		relative.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself on its first call, so the measurement and the
				// collapse happen once per inflated row.
				relative.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				// Measured before the bar is hidden below; for example, a 300px root and a 180px
				// relative section give an offset of 120.
				shutdownOffset = root.getHeight() - relative.getHeight();

				alarmRangeBar.setVisibility(View.GONE);
				// Every new row starts collapsed: the bar is gone and the list is shifted down by
				// the offset.
				ViewHelper.setTranslationY(listView, shutdownOffset);
			}
		});

		return root;
	}

	/**
	 * Must be set before the sleep-timer row is bound, because getSleepTimerView passes it to each
	 * new range bar.
	 */
	AlarmRangeBar.OnRangeBarChangeListener rangeBarListener = null;

	public void setOnRangeBarChangeListener(
			AlarmRangeBar.OnRangeBarChangeListener l) {
		rangeBarListener = l;
	}

	/**
	 * Receives 10 when the switch turns on with an empty countdown and 0 when it turns off; may be
	 * null.
	 */
	DlgDevSettingOptions_2.OnShutDownCheckBoxClickLitener shutDownCheckBoxListener;

	public void setOnShutDownCheckBoxClickListener(
			DlgDevSettingOptions_2.OnShutDownCheckBoxClickLitener listener) {
		shutDownCheckBoxListener = listener;
	}

	/**
	 * Caches a normal row's icon and title so rebinding skips findViewById.
	 */
	static class HolderView {
		private ImageView icon;
		private TextView title;
	}
 }
