/*
 * Lets the user pick a speaker model during device linking, then moves on to the next set-up step.
 * The names, icon names and select modes come from skin arrays, and AppConfig.isMkPlayer picks
 * which set is used. Tapping the selected-name field opens a drop-down PopupWindow that lists the
 * names through SpeakerAdapter. The chosen index lives in LinkDeviceAddActivity's static fields
 * linkStepIndex, linkLanguage and selectedSpeakerMode. refreshSelectedName, buildSpeakerItems and
 * the list click each update these fields, and updateSelectedIcon reads the icon resource id back
 * from them. The connect button and back navigation branch on the same isMkPlayer flag.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.easylink.SpeakerSelectModeItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FragEasySelectSpeaker extends FragEasyLinkBackBase implements IInitView {

	private TextView selectTitle;
	public static AnimationDrawable[] animationFrames = new AnimationDrawable[1];
	View rootView;
	private Button connectButton;
	private ListView speakerList;
	private SpeakerAdapter adapter;
	private TextView selectedText;
	private View popupView;
	private PopupWindow popupWindow;
	/**
	 * Copied from speakerNames.length in initViews and used only to size the popup's height to fit
	 * one row per speaker.
	 */
	private int speakerCount;
	/**
	 * Parallel arrays indexed by speaker position: entry i of speakerNames pairs with entry i of
	 * iconNames, so both must have the same length.
	 */
	private String[] speakerNames = null;
	private String[] iconNames = null;
	private int[] selectModes = null;
	private ImageView iconView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view tree is inflated only once and reused when the view is recreated; the arrays
		// and the init steps below still run on every call.
		if (rootView == null) {
			if (!AppConfig.isMkPlayer) {
				rootView = inflater.inflate(R.layout.frag_link_select_speaker, null);
			} else {
				rootView = inflater.inflate(R.layout.frag_link_select_speaker_mkplayer, null);
			}
		}

		// The arrays must be loaded before initViews, which reads speakerNames.length.
		if(AppConfig.isMkPlayer){
			speakerNames = SkinResourcesUtils.getStringArray("voxx_speaker_array");
			iconNames = SkinResourcesUtils.getStringArray("voxx_speaker_img_array");
			selectModes = SkinResourcesUtils.getIntArray("voxx_speaker_selectmode_array");
		} else {
			speakerNames = SkinResourcesUtils.getStringArray("varo_speaker_array");
			iconNames = SkinResourcesUtils.getStringArray("varo_speaker_img_array");
			selectModes = SkinResourcesUtils.getIntArray("varo_speaker_selectmode_array");
		}

		LinkDeviceAddActivity.isLinkInProgress = true;
		initViews();
		bindListeners();
		applySkinTheme();
		
		setupNavigation(rootView);

		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// refreshSelectedName fills selectedSpeakerMode.position, which updateSelectedIcon then
		// reads, so these two calls must run in this order.
		refreshSelectedName();
		updateSelectedIcon();
	}

	/**
	 * Rebuilds the list data on each opening, so the checked row matches the current
	 * linkStepIndex, then shows the popup anchored on the given view.
	 */
	private void showSpeakerPopup(View pop) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.pop_select_speaker, null);
		speakerList = (ListView) popupView.findViewById(R.id.vlist);

		List<Map<String, Object>> dataList = buildSpeakerItems();
		adapter = new SpeakerAdapter(getActivity(), dataList);
		speakerList.setAdapter(adapter);

		// The height is the field's height times the speaker count plus 20. For example, a 60 px
		// field with 4 speakers gives a 260 px popup, the same width as the field.
		popupWindow = new PopupWindow(popupView, selectedText.getMeasuredWidth(), selectedText.getMeasuredHeight() * this.speakerCount + 20);
		speakerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

				// These are the same map objects the adapter draws from, so changing their
				// "checked" values and then calling notifyDataSetChanged moves the arrow to the
				// tapped row.
				List<Map<String, Object>> dataList = adapter.getItems();

				for (int i = 0; i < dataList.size(); i++) {

					Map<String, Object> map = dataList.get(i);

					// List position i matches index i of speakerNames and iconNames because
					// buildSpeakerItems adds one entry per name in array order.
					if (i == position) {
						map.put("checked", true);

						LinkDeviceAddActivity.linkLanguage = (String) map.get("speaker_name");

						LinkDeviceAddActivity.linkStepIndex = position;

						if (LinkDeviceAddActivity.selectedSpeakerMode == null) {
							LinkDeviceAddActivity.selectedSpeakerMode = new SpeakerSelectModeItem();
						}

						LinkDeviceAddActivity.selectedSpeakerMode.name = speakerNames[i];
						LinkDeviceAddActivity.selectedSpeakerMode.groupId = LinkDeviceAddActivity.linkStepIndex;
						LinkDeviceAddActivity.selectedSpeakerMode.selected = true;
						// position holds a drawable resource id rather than a list index;
						// updateSelectedIcon passes it to getDrawable.
						LinkDeviceAddActivity.selectedSpeakerMode.position = SkinResourcesID.getDrawableId(iconNames[i]);
						selectedText.setText(LinkDeviceAddActivity.linkLanguage);
					} else {
						map.put("checked", false);
					}
				}

				updateSelectedIcon();
				adapter.notifyDataSetChanged();

				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		// Focusable plus outside-touchable with a non-null background lets a tap outside the
		// popup, or Back, dismiss it without a selection.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// The negative y offset lifts the drop-down by the field's height so it covers the field.
		// For a 60 px field the popup starts 60 px up, at the field's top edge.
		popupWindow.showAsDropDown(pop, 0, -selectedText.getMeasuredHeight());
	}

	/**
	 * Syncs the shared selection fields with linkStepIndex and stops at the first match.
	 */
	private void refreshSelectedName() {
		for (int i = 0; i < speakerNames.length; i++) {

			int langIndex = i;
			if (langIndex == LinkDeviceAddActivity.linkStepIndex) {
				LinkDeviceAddActivity.linkLanguage = speakerNames[i];

				if (LinkDeviceAddActivity.selectedSpeakerMode == null) {
					LinkDeviceAddActivity.selectedSpeakerMode = new SpeakerSelectModeItem();
				}

				LinkDeviceAddActivity.selectedSpeakerMode.name = speakerNames[i];
				LinkDeviceAddActivity.selectedSpeakerMode.groupId = LinkDeviceAddActivity.linkStepIndex;
				LinkDeviceAddActivity.selectedSpeakerMode.selected = true;
				LinkDeviceAddActivity.selectedSpeakerMode.position = SkinResourcesID.getDrawableId(iconNames[i]);
				break;
			}

		}

		// If linkStepIndex matches no index, nothing above runs and the field shows whatever
		// linkLanguage already held.
		selectedText.setText(LinkDeviceAddActivity.linkLanguage);
	}

	/**
	 * Builds one map per speaker with the keys "checked" and "speaker_name". Only the entry whose
	 * index equals linkStepIndex is checked, and it also updates the shared selection fields.
	 */
	private List<Map<String, Object>> buildSpeakerItems() {
		List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < speakerNames.length; i++) {

			Map<String, Object> map = new HashMap<String, Object>();
			boolean checked = false;
			int langIndex = i;

			if (langIndex == LinkDeviceAddActivity.linkStepIndex) {

				checked = true;
				LinkDeviceAddActivity.linkStepIndex = i;
				LinkDeviceAddActivity.linkLanguage = speakerNames[i];

				if (LinkDeviceAddActivity.selectedSpeakerMode == null) {
					LinkDeviceAddActivity.selectedSpeakerMode = new SpeakerSelectModeItem();
				}

				LinkDeviceAddActivity.selectedSpeakerMode.name = speakerNames[i];
				LinkDeviceAddActivity.selectedSpeakerMode.groupId = LinkDeviceAddActivity.linkStepIndex;
				LinkDeviceAddActivity.selectedSpeakerMode.selected = true;
				LinkDeviceAddActivity.selectedSpeakerMode.position = SkinResourcesID.getDrawableId(iconNames[i]);

			}

			map.put("checked", checked);

			map.put("speaker_name", speakerNames[i]);

			datas.add(map);
		}
		return datas;
	}

	/**
	 * Looks up the views, sets the localized texts and configures the base-class navigation, which
	 * shows only the back button.
	 */
	public void initViews() {

		speakerList = (ListView) rootView.findViewById(R.id.vlist);
		connectButton = (Button) rootView.findViewById(R.id.btn_connect_speaker);
		iconView = (ImageView) rootView.findViewById(R.id.iv_speaker_icon);
		selectedText = (TextView) rootView.findViewById(R.id.tv_select_speaker);
		selectTitle = ((TextView) rootView.findViewById(R.id.select_txt));
		// The title and the connect button are null-checked here; bindListeners uses connectButton
		// without a check.
		if (selectTitle != null) {
			selectTitle.setText(SkinResourcesUtils.resolveString("SELECT SPEAKER:"));
		}
		
		if(connectButton != null){
			connectButton.setText(SkinResourcesUtils.resolveString("CONNECT SPEAKER"));
		}
		speakerCount = speakerNames.length;

		// Setup navigation using base class
		setPrevButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_BACK").toUpperCase());
		setPrevVisible(rootView, true);
		setNextVisible(rootView, false);
	}

	private void updateSelectedIcon() {
		// Only the iconNames array is guarded here; the method assumes selectedSpeakerMode was
		// already filled by one of the sync paths.
		if (iconNames != null && iconNames.length != 0) {
			Drawable drawable = WAApplication.resources.getDrawable(LinkDeviceAddActivity.selectedSpeakerMode.position);
			iconView.setImageDrawable(drawable);
		}
	}

	public void bindListeners() {
		connectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Non-MkPlayer builds push the Wi-Fi notice fragment, while MkPlayer builds jump
				// straight to the password step.
				if (!AppConfig.isMkPlayer) {
					FragEasyWiFiNotice fragment = new FragEasyWiFiNotice();
					((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
				} else {
					((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD);
				}
			}
		});

		selectedText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The field acts as both the anchor and the trigger for the popup.
				showSpeakerPopup(selectedText);
			}
		});

	}

	@Override
	public void applySkinTheme() {
		applyThemeColors();
	}

	/**
	 * For MkPlayer, back closes the whole activity when master devices are already known;
	 * otherwise it returns to the device-search step.
	 */
	@Override
	public void onPrevious() {
		super.onPrevious();
		if (!AppConfig.isMkPlayer) {
			if (getActivity() != null) {
				getActivity().getSupportFragmentManager().popBackStack();
			}
		} else {
			List<DeviceItem> deviceList = WAUpnpDeviceManager.getInstance().getMasterDevices();
			if (deviceList != null && deviceList.size() > 0) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			} else {
				((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
			}
		}
	}

	@Override
	public void onNext() {
		super.onNext();
	}

	/**
	 * Styles the screen only for MkPlayer; other builds keep the layout's own look.
	 */
	private void applyThemeColors() {
		if (AppConfig.isMkPlayer) {
			// Clears the back button text so only its icon or background shows.
			setPrevButtonText(rootView, "");

			// Background
			rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);

			// Title
			if (selectTitle != null) {
				selectTitle.setTextColor(GlobalUIConfig.titleTextColor);
			}

			// Bottom bar
			View bottomBar = rootView.findViewById(R.id.easy_link_step_btm);
			if (bottomBar != null) {
				bottomBar.setBackgroundColor(GlobalUIConfig.bottomBarColor);
			}

			// Wraps and tints the shared button background so it shows the normal colour and
			// changes to the pressed colour on touch.
			Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
			Drawable tintedDrawable = SkinResourcesUtils.tintDrawableWithList(
					SkinResourcesUtils.wrapDrawable(drawable),
					SkinResourcesUtils.createColorStateList(
							GlobalUIConfig.buttonNormalColor,
							GlobalUIConfig.buttonPressedColor
					));
			if (drawable != null && connectButton != null) {
				connectButton.setBackground(tintedDrawable);
			}

			// Selected speaker text
			if (selectedText != null) {
				selectedText.setTextColor(GlobalUIConfig.itemTextColor);
				selectedText.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
			}
		}
	}

	/**
	 * Draws one row per map, showing the name and an arrow on the checked row only.
	 */
	private class SpeakerAdapter extends BaseAdapter {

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
			// Every row reports id 0, so the click handler relies on position alone.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SpeakerHolder holder;
			// View-holder reuse: a new row is inflated only when no recycled view is given, and
			// the looked-up views are cached in its tag.
			if (convertView == null) {
				holder = new SpeakerHolder();
				convertView = inflater.inflate(R.layout.select_speaker_item, null);
				holder.container = (convertView.findViewById(R.id.container));
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
				holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
				convertView.setTag(holder);
			} else {
				holder = (SpeakerHolder) convertView.getTag();
			}

			// The unboxing is safe for these maps because both buildSpeakerItems and the click
			// handler put a "checked" value into every entry.
			boolean checked = (Boolean) items.get(position).get("checked");
			if (checked) {
				holder.arrowView.setVisibility(View.VISIBLE);
			} else {
				holder.arrowView.setVisibility(View.GONE);
			}

			// Apply theme colors for mkplayer
			if (AppConfig.isMkPlayer) {
				holder.container.setBackgroundColor(GlobalUIConfig.itemBackgroundColor);
				holder.nameText.setTextColor(GlobalUIConfig.itemTextColor);
			}

			holder.nameText.setText((String) items.get(position).get("speaker_name"));
			return convertView;
		}

		public final class SpeakerHolder {
			public TextView nameText;
			public ImageView arrowView;
			public View container;
		}

		private Context context;
		private LayoutInflater inflater;
		private List<Map<String, Object>> items;


		public SpeakerAdapter(Context context, List<Map<String, Object>> dataList) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			items = dataList;
		}

		public List<Map<String, Object>> getItems() {
			return items;
		}
	}
}
