/*
 * Shows alarms as swipeable list rows, each with a time, a repeat-days text, an enable toggle and
 * a delete button. fillValues binds one AlarmInfo to a row and wires the toggle and delete
 * actions. Those actions go through the DLNA service provider from AlarmSettingMainActivity and
 * get their answer in IDlnaQueryListener callbacks. Each action shows a loading indicator, and
 * each callback ends in refreshList. refreshList posts a redraw and swipe-close on the handler and
 * hides the indicator 500 ms later. The alarms list is shared by row binding and the delete
 * callback.
 */
package com.galsaza.view.alarm.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zalsabex.SkinResourcesUtils;
import com.views.view.swipelayout.BaseSwipeAdapter;
import com.views.view.swipelayout.SimpleSwipeListener;
import com.views.view.swipelayout.SwipeLayout;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.alarm.AlarmSettingMainActivity;
import com.galsaza.view.alarm.FragAlarmSetting;
import com.galsaza.view.alarm.bean.ItemRate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

public class AlarmsListAdapter extends BaseSwipeAdapter {

	/**
	 * Backing list; setAlarms stores the caller's list object itself, so a removal in deleteAlarm
	 * acts on that same list.
	 */
	List<AlarmInfo> alarms = new ArrayList<AlarmInfo>();
	private Context context;
	/**
	 * When null, refreshList does nothing, so toggles and deletes then neither redraw the list nor
	 * hide the loading indicator.
	 */
	private Handler handler;

	public AlarmsListAdapter(Context context, Handler handler) {
		super();
		this.context = context;
		this.handler = handler;
	}

	public void setAlarms(List<AlarmInfo> alarms) {
		this.alarms = alarms;

		notifyDataSetChanged();
	}

	public List<AlarmInfo> getAlarms() {
		return alarms;
	}

	@Override
	public int getCount() {

		return alarms.size();
	}

	/**
	 * Returns the position, not the AlarmInfo; use getAlarms() to reach the alarm itself.
	 */
	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getSwipeLayoutId(int position) {

		return R.id.swipe;
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.item_allalarms_swipelayout, null);
	}

	@Override
	public void fillValues(int position, View convertView) {
		TextView alarmTimeText = (TextView) convertView
				.findViewById(R.id.valarm_time);
		TextView alarmDiscripeText = (TextView) convertView
				.findViewById(R.id.valarm_trigger);

		final ToggleButton alarmEnabled = (ToggleButton) convertView
				.findViewById(R.id.valarm_enable);

		Button delBtn = (Button) convertView.findViewById(R.id.valarm_delete);
		delBtn.setText(SkinResourcesUtils.resolveString("alarm_Delete"));

		SwipeLayout l = (SwipeLayout) convertView
				.findViewById(getSwipeLayoutId(position));

		// The position must lie within alarms; the listeners below capture this alarm, not the
		// position.
		final AlarmInfo alarm = alarms.get(position);
		// If the local conversion gives null, or parsing below throws, the time label is left
		// empty.
		String dateTimeStr = AlarmInfo.toLocalTime(alarm.getTime().trim());

		String timeText = "";
		if (dateTimeStr != null) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date date = sdf.parse(dateTimeStr);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);

				// Only minutes are zero-padded: 7:05 shows as "7:05" and 13:30 as "13:30", with
				// the hour on a 24-hour clock.
				int minutes = cal.get(Calendar.MINUTE);
				String minuteStr = "";
				if (minutes < 10) {
					minuteStr = "0" + minutes;
				} else {
					minuteStr = minutes + "";
				}

				timeText = cal.get(Calendar.HOUR_OF_DAY) + ":" + minuteStr;

			} catch (Exception e) {
			}
		}

		alarmTimeText.setText(timeText);

		// The days string must hold at least seven colon-separated fields, or parseSettings
		// throws.
		ItemRate rate = new ItemRate();
		rate.parseSettings(alarm.getDays());
		alarmDiscripeText.setText(FragAlarmSetting.getRateText(rate));

		// The toggle is checked only for the Enable state; any other state shows as off.
		alarmEnabled.setChecked(alarm.getEnable() == AlarmInfo.AlarmEnable.Enable);

		alarmTimeText
				.setTextColor(WAApplication.instance.getResources().getColor(
						R.color.black));
		alarmDiscripeText.setTextColor(WAApplication.instance.getResources()
				.getColor(R.color.dark_gray));

		alarmEnabled.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A ToggleButton has already flipped by the time onClick runs, so isChecked gives
				// the newly wanted state.
				boolean enabled = alarmEnabled.isChecked();

				updateAlarmEnabled(alarm, enabled);
			}
		});

		l.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
				super.onOpen(layout);

				setLayoutEnabled(layout, true);

			}

			@Override
			public void onClose(SwipeLayout layout) {
				super.onClose(layout);

				setLayoutEnabled(layout, false);

			}

			// The swipe layout's second child and every view under it are enabled when the row
			// opens and disabled when it closes.
			private void setLayoutEnabled(SwipeLayout layout, boolean enabled) {
				View v = layout.getChildAt(1);
				setViewsEnabled(v, enabled);
			}
		});

		delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteAlarm(alarm);
			}
		});
	}

	/**
	 * set the enabled state for all child views
	 */
	private void setViewsEnabled(View view, boolean enabled) {
		// A null view is skipped; ViewGroups are walked depth-first so nested children change too.
		if (view != null) {
			view.setEnabled(enabled);
			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					setViewsEnabled(child, enabled);
				}
			}
		}
	}

	private void updateAlarmEnabled(final AlarmInfo alarm,
			final boolean enabled) {

		DlnaServiceProvider provider = AlarmSettingMainActivity
				.getDlnaServiceProvider();
		// Without a provider nothing is sent, no indicator appears and the alarm is left
		// unchanged.
		if (provider != null) {

			String alarmSet = SkinResourcesUtils
					.resolveString("alarm_Successfully_Set");

			WAApplication.instance.showLoading((Activity) context, true, alarmSet);

			AlarmInfo.AlarmEnable alarmEnable = enabled ? AlarmInfo.AlarmEnable.Enable
					: AlarmInfo.AlarmEnable.Disable;

			// Kept so onError can put the alarm back in its earlier state.
			final AlarmInfo.AlarmEnable oriEnabled = alarm.getEnable();

			// The alarm object is changed before the call and handed whole to setAlarm.
			alarm.setEnable(alarmEnable);

			provider.setAlarm(alarm, new IDlnaQueryListener() {

				@Override
				public void onResult(Map result) {

					// On success the row is redrawn from the already changed alarm.
					refreshList();
				}

				@Override
				public void onError(Throwable error) {
					String alarmSetFail = SkinResourcesUtils
							.resolveString("alarm_Set_fail");

					WAApplication.instance.showToast((Activity) context, true, alarmSetFail);
					// Rolls back and redraws, so the toggle again shows the stored state.
					alarm.setEnable(oriEnabled);
					refreshList();
				}
			});
		}
	}

	private void deleteAlarm(final AlarmInfo alarm) {
		DlnaServiceProvider provider = AlarmSettingMainActivity
				.getDlnaServiceProvider();

		if (provider != null) {
			String deleting = SkinResourcesUtils
					.resolveString("alarm_Deleting____");
			WAApplication.instance.showLoading((Activity) context, true, deleting);
			// The device deletes the alarm by its name; the local list is updated only on success.
			provider.deleteAlarm(alarm.getName(), new IDlnaQueryListener() {

				@Override
				public void onResult(Map result) {
					String deleteSuccess = SkinResourcesUtils
							.resolveString("alarm_Delete_success");
					WAApplication.instance.showToast((Activity) context, true, deleteSuccess);
					((Activity) context).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Removal runs on the UI thread, the thread the adapter's list is read
							// from.
							alarms.remove(alarm);
						}
					});

					refreshList();
				}

				@Override
				public void onError(Throwable error) {
					String deleteFail = SkinResourcesUtils
							.resolveString("alarm_Delete_fail");
					WAApplication.instance.showToast((Activity) context, true, deleteFail);

					// On failure the alarm stays in the list; the redraw also closes the swiped
					// row.
					refreshList();
				}
			});
		}
	}

	private void refreshList() {
		if (handler != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					notifyDataSetChanged();
					// Closes any swiped-open rows, so the delete button is hidden again after each
					// action.
					closeAllItems();
				}
			});

			// Scheduled on every refresh, so the loading indicator shown by either action is
			// hidden half a second later.
			hideLoadingDelayed();
		}
	}

	private void hideLoadingDelayed() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				WAApplication.instance.showLoading((Activity) context, false, null);

			}
		}, 500);
	}

	class HolderView {

	}
}
