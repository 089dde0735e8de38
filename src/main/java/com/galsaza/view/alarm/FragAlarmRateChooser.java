/*
 * Edits which weekdays an alarm repeats on, or marks it as a one-time alarm. setRate seeds a
 * working copy, rate, from the activity's value. List taps and the once row update both the row
 * check marks and that copy. Back or Done then copies it into the rate held by
 * AlarmSettingMainActivity and leaves the screen. Rates move between objects as a setting string
 * through toSettingString and parseSettings, so this screen edits its own ItemRate instance rather
 * than the caller's.
 */
package com.galsaza.view.alarm;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.view.alarm.adapter.AlarmChoseeRateAdapter;
import com.galsaza.view.alarm.bean.ItemAlarmWeeks;
import com.galsaza.view.alarm.bean.ItemRate;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

public class FragAlarmRateChooser extends FragTabAlarmBase implements IInitView{

	private View rootView;
	private ListView listView;
	
	private RelativeLayout headerView;
	private RelativeLayout onceRow;
	private ImageView onceIcon;
	TextView onceLabel;
	private Button backButton;
	
	/**
	 * Holds one row per entry of the alarm_Rate_Weeks array; a count of 1 marks that day as
	 * checked.
	 */
	private List<ItemAlarmWeeks> weekItems = new ArrayList<ItemAlarmWeeks>();
	private String weekNames[] = null;
	
	
	AlarmChoseeRateAdapter rateAdapter;
	
	private Button moreButton = null;
	TextView titleView;
	
	ItemRate rate = new ItemRate();
	LinearLayout rateContainer;
	
	/**
	 * Copies through the setting string, so edits here do not reach the passed item. It must be
	 * called before initView reads rate to set the check marks.
	 */
	public void setRate(ItemRate item){
		rate.parseSettings(item.toSettingString());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The root view is inflated once and reused; it is detached from any old parent before
		// being returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_alarm_rate, null);
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		initView();
		bindSlots();
		initUtils();
		return rootView;
	}

	@Override
	public void initView() {
		listView = (ListView) rootView.findViewById(R.id.frg_rate_listview);
		onceRow = (RelativeLayout) rootView.findViewById(R.id.relative_rate_0);
		onceIcon = (ImageView) rootView.findViewById(R.id.alarm_rate_once);
		backButton = (Button) rootView.findViewById(R.id.vback);
		moreButton = (Button)rootView.findViewById(R.id.vmore);
		titleView = (TextView)rootView.findViewById(R.id.vtitle);
		
		weekNames = SkinResourcesUtils.getStringArray("alarm_Rate_Weeks");
		
		titleView.setText(SkinResourcesUtils.resolveString("alarm_Rate"));
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setText(SkinResourcesUtils.resolveString("alarm_Done"));
		initPageView(rootView);
		
		moreButton.setBackground(null);
		
		for(int i = 0; i < weekNames.length; i++){
			ItemAlarmWeeks item = new ItemAlarmWeeks();
			item.days = SkinResourcesUtils.resolveString(weekNames[i]);
			weekItems.add(item);
		}
		
		rateAdapter = new AlarmChoseeRateAdapter(getActivity());
		listView.setAdapter(rateAdapter);
		
		rateAdapter.setWeeks(weekItems);
		
		// A disabled rate is shown as Once, with no day rows checked.
		if(rate.isDisabled()){
			onceIcon.setVisibility(View.VISIBLE);
		}else{
			onceIcon.setVisibility(View.GONE);
			// list row 0 holds day 6, rows 1..6 hold days 0..5
			for(int i = 0; i < weekNames.length; i++){
				// For example, day index 2 checks row 3, and day index 6 checks row 0.
				if(i < 6){
					if(rate.isDayEnabled(i)){
						weekItems.get(i+1).count = 1;
					}
				}else{
					if(rate.isDayEnabled(i)){
						weekItems.get(0).count = 1;
					}
				}
			}
		}
		
		rateAdapter.notifyDataSetChanged();
		
		headerView = (RelativeLayout) rootView.findViewById(R.id.vheader);
		rateContainer = (LinearLayout)rootView.findViewById(R.id.line_container);
		
		onceLabel = (TextView)rootView.findViewById(R.id.tv_once);
		onceLabel.setText(SkinResourcesUtils.resolveString("alarm_Once"));
		onceLabel.setTextColor(getResources().getColor(R.color.black));
		
	}
	
	@Override
	public void bindSlots() {
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});
		
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ItemAlarmWeeks item = weekItems.get(position);
				// This reverses the mapping used in initView: row n toggles day n-1 and row 0
				// toggles day 6, e.g. tapping row 1 toggles day 0.
				if(position != 0){
					if(item.count == 0){
						item.count = 1;
						rate.enableDay(position-1);
					}else{
						item.count = 0;
						rate.disableDay(position-1);
					}
				}else{
					if(item.count == 0){
						item.count = 1;
						rate.enableDay(6);
					}else{
						item.count = 0;
						rate.disableDay(6);
					}
				}
				rateAdapter.notifyDataSetChanged();
				
				// Once is tied to the day set: checking any day clears it, and unchecking the last
				// day turns it back on.
				if (rate.hasAnyDayEnabled()) {
					onceIcon.setVisibility(View.GONE);
					rate.setDisabled(false);
				}else{
					onceIcon.setVisibility(View.VISIBLE);
					rate.setDisabled(true);
				}
			}
		});
		
		onceRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This only acts when some day is checked, so tapping Once while already Once does
				// nothing. Every row index is passed to disableDay, covering days 0 through 6 when
				// there are seven rows.
				if(rate.hasAnyDayEnabled()){
					onceIcon.setVisibility(View.VISIBLE);
					for (int i = 0; i < weekItems.size(); i++) {
						weekItems.get(i).count = 0;
						rate.disableDay(i);
					}
					rate.setDisabled(true);
					rateAdapter.notifyDataSetChanged();
				}
			}
		});
		
		
		// Back also saves, so leaving by either button keeps the edits.
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				saveRate();
			}

		});
		
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {			
				saveRate();
			}

		});
	}

	private void saveRate(){

		// Writes into the activity's own ItemRate by parsing the working copy's setting string,
		// then notifies AlbumMetadataUpdater with that item before going back.
		AlarmSettingMainActivity activity = ((AlarmSettingMainActivity)getActivity());
		ItemRate item = activity.getAlarmRate();
		item.parseSettings(rate.toSettingString());
		
		AlbumMetadataUpdater.getInstance().alarmContextChanged(item);
		FragTabUtils.popBackStack2(activity);
	}
	
	@Override
	public void initUtils() {
		updateOnceIcon();
	}
	
	/**
	 * Tints the once check image with the theme color for both the checked and the default state.
	 * It runs from initUtils, after initView has looked up onceIcon, and does nothing if the view
	 * or drawable is missing.
	 */
	private void updateOnceIcon(){
		Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.global_choice_an);		
		drawable = SkinResourcesUtils.wrapDrawable(drawable);
		ColorStateList csl = SkinResourcesUtils.createCheckedColorStateList(GlobalUIConfig.themeColor, GlobalUIConfig.themeColor);
		drawable = SkinResourcesUtils.tintDrawableWithList(drawable, csl);
		if (onceIcon != null && drawable != null) {
			onceIcon.setImageDrawable(drawable);
		}
	}
}
