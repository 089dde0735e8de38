/*
 * Shows a full-screen popup that lists a device's preset key slots in a swipeable list. Tapping a
 * slot forwards its position and the list to a registered listener, and swiping offers a delete
 * action. Callers fill the slots through setPresets, which trims or pads them to the device's
 * preset key count, and can refresh single slots with updatePreset or replacePreset. Deleting
 * makes two device calls in order: deleteQueue removes the named queue, then clearPreset saves a
 * key mapping with that slot blanked, and only after that is the adapter redrawn. A shared Handler
 * posts list changes and a ten-second fallback that hides the loading indicator.
 */
package com.galsaza.view.dlg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.galsaza.R;
import com.galsaza.adapter.KeyPresetAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.utils.MixTextImg;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;

public class DlgPresetKey extends PopupWindow {
	View contentView;
	TextView presetNameView;
	TextView presetDescView;
	private SwipeMenuListView menuListView = null;
	RelativeLayout viewLayout = null;
	/**
	 * Created on the constructing thread, so setPresets and clearPreset post their adapter changes
	 * to that thread's looper; deletePreset also uses it for the loading timeout.
	 */
	Handler handler = new Handler();
	LinearLayout presetInfoLayout;
	View headerView;
	Button backButton;
	Button moreButton;
	TextView titleView;

	/**
	 * Holds the live slot list, which every method reads and edits in place through
	 * adapter.getItems(), so positions in the click, delete and replace paths all index this one
	 * list.
	 */
	KeyPresetAdapter adapter;
	Activity activity;

	public DlgPresetKey(Activity activity) {
		super(activity);
		this.activity = activity;
		if (GlobalConstant.isNewUi)
			contentView = LayoutInflater.from(activity).inflate(R.layout.dlg_preset_key_new, null);
		else
			contentView = LayoutInflater.from(activity).inflate(R.layout.dlg_preset_key_new, null);
		setContentView(contentView);

		// Full-screen and focusable, with a transparent background drawable, so outside touches
		// and the back key can dismiss the popup.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setOutsideTouchable(true);
		setFocusable(true);
		setBackgroundDrawable(new ColorDrawable(0));
		setAnimationStyle(R.style.dlg_favorite_anim_style);

		presetInfoLayout = (LinearLayout) contentView.findViewById(R.id.line_preset_info);
		presetNameView = (TextView) contentView.findViewById(R.id.vpreset_name);
		presetDescView = (TextView) contentView.findViewById(R.id.vpreset_desc);
		menuListView = (SwipeMenuListView) contentView.findViewById(R.id.vlist);
		viewLayout = (RelativeLayout) contentView.findViewById(R.id.vview_layout);

		headerView = contentView.findViewById(R.id.vheader);
		backButton = (Button) contentView.findViewById(R.id.vback);
		titleView = (TextView) contentView.findViewById(R.id.vtitle);
		moreButton = (Button) contentView.findViewById(R.id.vmore);
		// INVISIBLE keeps the button's space in the header layout while hiding it.
		moreButton.setVisibility(Button.INVISIBLE);

		// The back icon is wrapped and tinted with a color state list built from the header and
		// secondary text colors; it is applied only if both the button and the drawable exist.
		Drawable iconDraw = activity.getResources().getDrawable(R.drawable.select_icon_menu_back);
		iconDraw = SkinResourcesUtils.wrapDrawable(iconDraw);
		ColorStateList list = SkinResourcesUtils.createColorStateList(GlobalUIConfig.headerTextColor, GlobalUIConfig.secondaryTextColor);
		iconDraw = SkinResourcesUtils.tintDrawableWithList(iconDraw, list);
		if (backButton != null && iconDraw != null)
			backButton.setBackground(iconDraw);

		headerView.setBackgroundColor(GlobalUIConfig.headerBgColor);
		titleView.setText(SkinResourcesUtils.resolveString("preset_Preset").toUpperCase());
		titleView.setTextColor(GlobalUIConfig.headerTextColor);
		viewLayout.setBackgroundColor(GlobalUIConfig.backgroundColor);
		adapter = new KeyPresetAdapter(activity);
		menuListView.setAdapter(adapter);
		// menuCreator is a field initialiser, so it is already assigned when the constructor body
		// reaches this line.
		menuListView.setMenuCreator(menuCreator);

		// Any touch on the outer layout dismisses the popup; returning false leaves the event
		// unconsumed.
		viewLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				DlgPresetKey.this.dismiss();
				return false;
			}
		});

		contentView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final List<KeyItem> items = adapter.getItems();
				KeyItem item = items.get(position);
				// Display name shown in the replace prompt, for example a slot named
				// 'Jazz_#~spotify' gives 'Jazz'.
				String sourceName = DlgPresetKey.getPresetName(activity, item);
				// When item.hasName() is true the user must confirm before the click is forwarded. Both
				// paths pass the same position and the adapter's live list.
				if (!item.hasName()) {
					if (itemKeyClickListener != null) {
						itemKeyClickListener.onItemKeyClick(position, items);
					}
				} else {
					// An occupied slot needs confirmation, so position and items are captured as
					// finals and reused by the confirm callback.
					DlgReplacePresetPopup dlg = new DlgReplacePresetPopup(activity);
					dlg.setPresetName(sourceName);
					dlg.setButtonLabels(SkinResourcesUtils.resolveString("preset_Cancel"), SkinResourcesUtils.resolveString("preset_Confirm"));
					dlg.setOnClickBtnListener(new DlgReplacePresetPopup.IOnClickBtnListener() {
						@Override
						public void onConfirm(Dialog dialog) {
							if (itemKeyClickListener != null) {
								itemKeyClickListener.onItemKeyClick(position, items);
							}
							dialog.dismiss();
						}

						@Override
						public void onCancel(Dialog dialog) {
							dialog.dismiss();
						}
					});
					dlg.show();
				}
			}
		});

		// Index 0 is the single delete item that menuCreator adds to every row, so it is the only
		// index acted on.
		menuListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean a(int position, SwipeMenu menu, int index) {
				// delete
				switch (index) {
					case 0:
						deletePreset(position);
						break;
					default:
						break;
				}
				return false;
			}
		});

		// set SwipeListener
		menuListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void a(int position) {
			}

			@Override
			public void b(int position) {
			}
		});

		menuListView.setOnMenuStateChangeListener(new SwipeMenuListView.OnMenuStateChangeListener() {
			@Override
			public void a(int position) {

			}

			@Override
			public void b(int position) {

			}
		});
	}

	/**
	 * Same popup, with a fixed dark background on the content view for the two named sources;
	 * sourceName must not be null since equals is called on it.
	 */
	public DlgPresetKey(Activity activity, String sourceName) {
		this(activity);
		if (sourceName.equals("Rhapsody") || sourceName.equals("AldiLife")) {
			contentView.setBackgroundColor(Color.parseColor("#2a2a2a"));
		}
	}

	private void deletePreset(final int position) {
		// Deletes the queue on the device, then clears its key mapping
		if (handler == null || adapter == null || adapter.getItems() == null)
			return;

		List<KeyItem> items = adapter.getItems();
		final KeyItem item = items.get(position);

		// The indicator is shown before the request, and the delayed runnable hides it after 10000
		// ms even if no callback ever arrives.
		WAApplication.instance.showLoading(activity, true, SkinResourcesUtils.resolveString("preset_Deleting____"));
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				WAApplication.instance.showLoading(activity, false, null);
			}
		}, 10000);

		// The provider is looked up by the current device's uuid; if none is found nothing is sent
		// and the indicator stays up until the timeout hides it.
		DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(WAApplication.instance.currentDevice.uuid);
		if (provider != null) {
			provider.deleteQueue(item.name, new IDlnaQueryListener() {
				@Override
				public void onError(Throwable e) {
					WAApplication.instance.showLoading(activity, false, null);
				}

				@Override
				public void onResult(Map req) {
					// Blanking the name here means clearPreset then matches on the empty name
					// rather than the deleted queue's name.
					DlgPresetKey.this.adapter.getItems().get(position).name = "";
					DlgPresetKey.this.adapter.getItems().get(position).picUrl = "";
					clearPreset(position);
				}
			});
		}
	}

	/**
	 * Builds the full mapping to save: each slot whose name equals the target slot's name becomes
	 * a new KeyItem with empty name, source and picUrl, while the others pass through as they are.
	 * After deletePreset the target name is already empty, so slots [A, "", B] with A deleted
	 * become ["", "", B] and are sent as [blank, blank, B].
	 */
	private void clearPreset(final int position) {
		final List<KeyItem> items = adapter.getItems();
		if (items == null)
			return;

		DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(WAApplication.instance.currentDevice.uuid);
		if (provider != null) {
			KeyItem item = items.get(position);
			List<KeyItem> mappingItems = new ArrayList<KeyItem>();
			for (int i = 0; i < items.size(); i++) {
				KeyItem item2 = items.get(i);
				if (item2.name.equals(item.name)) {
					KeyItem item3 = new KeyItem();
					item3.name = "";
					item3.source = "";
					item3.picUrl = "";
					mappingItems.add(item3);
				} else {
					mappingItems.add(item2);
				}
			}
			// On success the indicator is hidden and the in-memory slot is cleared on the
			// handler's thread before the list is redrawn; on error only the indicator is hidden,
			// so the slot keeps the name and picture blanked by deletePreset.
			provider.saveKeyMapping(mappingItems, new IDlnaQueryListener() {
				@Override
				public void onError(Throwable e) {
					WAApplication.instance.showLoading(activity, false, null);
				}

				@Override
				public void onResult(Map req) {
					WAApplication.instance.showLoading(activity, false, null);
					handler.post(new Runnable() {
						@Override
						public void run() {
							KeyItem item2 = items.get(position);
							item2.source = "";
							item2.name = "";

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Fills the header text: the preset template is formatted with the display name wrapped in a
	 * font tag, then parsed as HTML. Both branches wire the back button to dismiss the popup.
	 */
	public void showPresetInfo(String presetName) {
		if (GlobalConstant.isNewUi) {
			String s_Preset_Playlist_for_easy_access = SkinResourcesUtils.resolveString("preset_Preset____playlist_for_easy_access");
			String s_Access_your_favourite_music_from_the_relevant_buttons_on_the_remote_control_or_the_speaker = SkinResourcesUtils
					.resolveString("preset_Access_your_favorite_music_from_the_relevant_buttons_on_the_remote_control_or_the_speaker");

			String colorstr = "";
			// The new-UI branch uses the accent color when AppConfig.useAccentColor is set and the
			// theme color otherwise, and also sets both text colors.
			if (AppConfig.useAccentColor)
				colorstr = MixTextImg.toHexColorString(GlobalUIConfig.accentColor);
			else
				colorstr = MixTextImg.toHexColorString(GlobalUIConfig.themeColor);

			if (this.presetNameView != null) {
				presetNameView.setTextColor(GlobalUIConfig.primaryTextColor);
				// String.format puts the colored name into the template's placeholder, so
				// 'WiimuCustomList_Rock' shows as Rock in the chosen color.
				presetNameView.setText(Html.fromHtml(String.format(s_Preset_Playlist_for_easy_access, "<font color=" + colorstr + ">" + this.getDisplayName(presetName) + "</font>")));
			}
			if (this.presetDescView != null) {
				presetDescView.setTextColor(GlobalUIConfig.secondaryTextColor);
				presetDescView.setText(s_Access_your_favourite_music_from_the_relevant_buttons_on_the_remote_control_or_the_speaker);
			}
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					DlgPresetKey.this.dismiss();
				}
			});
		} else {
			String s_Preset_Playlist_for_easy_access = SkinResourcesUtils.resolveString("preset_Preset____playlist_for_easy_access");
			String s_Access_your_favourite_music_from_the_relevant_buttons_on_the_remote_control_or_the_speaker = SkinResourcesUtils
					.resolveString("preset_Access_your_favorite_music_from_the_relevant_buttons_on_the_remote_control_or_the_speaker");

			String colorstr = "";
			// The other branch always uses the theme color and leaves the text colors as the
			// layout sets them.
			colorstr = MixTextImg.toHexColorString(GlobalUIConfig.themeColor);
			if (this.presetNameView != null) {
				presetNameView.setText(Html.fromHtml(String.format(s_Preset_Playlist_for_easy_access, "<font color=" + colorstr + ">" + this.getDisplayName(presetName) + "</font>")));
			}
			if (this.presetDescView != null) {
				presetDescView.setText(s_Access_your_favourite_music_from_the_relevant_buttons_on_the_remote_control_or_the_speaker);
			}
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					DlgPresetKey.this.dismiss();
				}
			});
		}

	}

	/**
	 * Posted so the adapter changes on the handler's thread. The slot count is the current
	 * device's presetKey, capped at GlobalConstant.maxPresetCount, before fitPresetList trims or
	 * pads the list.
	 */
	public void setPresets(final List<KeyItem> items) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				int count = WAApplication.instance.currentDevice.deviceProperty.presetKey;
				if (count > GlobalConstant.maxPresetCount) {
					count = GlobalConstant.maxPresetCount;
				}
				List<KeyItem> mappings = fitPresetList(items, count);
				adapter.setItems(mappings);
			}
		});

	}

	// Keeps the entries from the first (Key1) and pads with empty items up to count - 1 entries
	public static List<KeyItem> fitPresetList(List<KeyItem> items, int count) {
		// For count of at least 1 the result holds count - 1 entries; for example count 6 with 3
		// items keeps those 3 and adds 6 - (3 + 1) = 2 blanks, with 8 items keeps the first 5, and
		// with none adds 5 blanks.
		List<KeyItem> list = new ArrayList<KeyItem>();
		if (items.size() == 0) {
			for (int i = 0; i < count - 1; i++) {
				list.add(new KeyItem());
			}
		} else if (items.size() >= count) {
			list = items.subList(0, count - 1);
		} else {
			// In both non-empty cases the result is a subList view of items, so the padding added
			// below also goes into the caller's list.
			list = items.subList(0, items.size());
			int size = items.size();
			for (int i = 0; i < count - (size + 1); i++) {
				list.add(new KeyItem());
			}
		}

		return list;
	}

	/**
	 * Tests run in order and the first match wins, so 'RecentlyQueue' is checked before any '_#~'
	 * suffix; only the local name is reassigned and source is not read.
	 */
	public void applySourceLabel(String name, String source) {
		if (name.equals("RecentlyQueue")) {
			name = SkinResourcesUtils.resolveString("preset_Recently_Played");
		} else if (name.contains("WiimuCustomList")) {
			name = name.replace("WiimuCustomList_", "");
		} else if (name.contains("MyFavouriteQueue")) {
			name = SkinResourcesUtils.resolveString("favorite_Favorites");
		} else if (name.contains("_#~ttpodsearch")) {
			name = name.replace("_#~ttpodsearch", "");
		} else if (name.contains("SPOTIFY")) {
			name = SkinResourcesUtils.resolveString("Spotify");
		} else if (name.contains("_#~")) {
			name = name.split("_#~")[0];
		}
	}

	/**
	 * Replaces the first slot whose trimmed name equals the new item's trimmed name; if none
	 * matches, the same list is set back unchanged.
	 */
	public void updatePreset(KeyItem keyItem) {
		List<KeyItem> items = adapter.getItems();
		for (int i = 0; i < items.size(); i++) {
			KeyItem item = items.get(i);
			if (item.name.trim().equals(keyItem.name.trim())) {
				items.set(i, keyItem);
				break;
			}
		}
		adapter.setItems(items);
	}

	/**
	 * Overwrites the slot at position when the list is non-empty; position must lie within the
	 * list.
	 */
	public void replacePreset(KeyItem keyItem, int position) {
		List<KeyItem> items = adapter.getItems();
		if (items != null && items.size() != 0) {
			items.set(position, keyItem);
			adapter.setItems(items);
		}
	}

	/**
	 * Receives slot clicks from both the direct and the confirmed path; while null, clicks do
	 * nothing.
	 */
	KeyPresetAdapter.OnItemKeyClickListener itemKeyClickListener;

	public void setOnItemKeyClickListener(KeyPresetAdapter.OnItemKeyClickListener listener) {
		this.itemKeyClickListener = listener;
	}

	/**
	 * Returns an empty string for a null item; context is not read.
	 */
	public static String getPresetName(Context context, KeyItem item) {
		if (item == null)
			return "";

		String sourceName = item.name;
		return getDisplayName(sourceName);
	}

	/**
	 * Strips internal markers from a queue name, and the first matching test wins. For example
	 * 'WiimuCustomList_Road_#~x' gives 'Road', 'Song_#~xmly' gives 'Song', and a name with no
	 * marker comes back unchanged. sourceName must not be null.
	 */
	public static String getDisplayName(String sourceName) {
		if (sourceName.contains("RecentlyQueue")) {
			sourceName = SkinResourcesUtils.resolveString("preset_Recently_Played");
		} else if (sourceName.contains("WiimuCustomList")) {
			sourceName = sourceName.replace("WiimuCustomList_", "");
			if (sourceName.contains("_#~"))
				sourceName = sourceName.split("_#~")[0];
		} else if (sourceName.contains("MyFavouriteQueue")) {
			sourceName = SkinResourcesUtils.resolveString("favorite_Favorites");
		} else if (sourceName.contains("_#~ttpodsearch")) {
			sourceName = sourceName.split("_#~ttpodsearch")[0];
		} else if (sourceName.contains("_#~ttdt")) {
			sourceName = sourceName.split("_#~ttdt")[0];
		} else if (sourceName.contains("_#~xmly")) {
			sourceName = sourceName.split("_#~xmly")[0];
		} else if (sourceName.contains("_#~mytfcard")) {
			sourceName = sourceName.split("_#~mytfcard")[0];
		} else if (sourceName.contains("_#~download")) {
			sourceName = sourceName.split("_#~download")[0];
		} else if (sourceName.contains("_#~spotify")) {
			sourceName = sourceName.split("_#~spotify")[0];
		} else if (sourceName.contains("_#~qingting")) {
			sourceName = sourceName.split("_#~qingting")[0];
		} else if (sourceName.contains("_#~")) {
			sourceName = sourceName.split("_#~")[0];
		}
		return sourceName;
	}

	/**
	 * Adds one red delete item to each row, sized from the width_90 dimension, with white title
	 * text; it is menu index 0 for the click listener.
	 */
	SwipeMenuCreator menuCreator = new SwipeMenuCreator() {
		@Override
		public void createMenu(SwipeMenu menu) {
			SwipeMenuItem deleteItem = new SwipeMenuItem(activity);
			deleteItem.setBackground(new ColorDrawable(0xFFFF0000));
			deleteItem.setWidth((int) activity.getResources().getDimension(R.dimen.width_90));
			deleteItem.setTitle(SkinResourcesUtils.resolveString("preset_Delete"));
			deleteItem.setTitleColor(0xFFFFFFFF);
			deleteItem.setTitleSize(18);
			menu.addMenuItem(deleteItem);
		}
	};
}
