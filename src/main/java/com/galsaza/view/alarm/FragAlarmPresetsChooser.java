/*
 * Lets the user pick one of the selected device's preset keys as alarm content. initView attaches
 * an empty adapter and calls loadPresets, which asks the device for its key mapping and rebuilds
 * the list when the reply is posted through the handler. Tapping a row marks it as the single
 * selection, and the Done button writes that choice into the hosting AlarmSettingMainActivity's
 * alarm context before going back. The handler is shared between the loading timeout and the
 * reply, so clearing it when the reply arrives also cancels the timeout.
 */
package com.galsaza.view.alarm;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.view.alarm.adapter.AlarmFavoriteAdapter;
import com.galsaza.view.dlg.DlgPresetKey;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalConstant;

import java.util.ArrayList;
import java.util.List;

import org.teleal.cling.support.playqueue.callback.keymappingqueue.KeyItem;

public class FragAlarmPresetsChooser extends FragTabAlarmBase implements IInitView {

	View rootView;
	View headerView;
	View contentView;
	ListView listView;
	TextView titleView;
	Button backButton;
	Button moreButton;
	RelativeLayout emptyLayout;
	
	AlarmFavoriteAdapter presetAdapter;
	List<AlbumInfo> albumList; 
	
	Context context;
	Activity activity;
	AlbumInfo selectedAlbum;
	List<KeyItem> keyItems;
	
	View vback = null;
	ImageView iv_album = null;
	ImageView iv_music = null;
	ImageView iv_play = null;
	String titleText = "";
	/**
	 * Bound to the looper of the thread that constructs the fragment; it carries both the loading
	 * timeout and the list rebuild after the reply.
	 */
	Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Captured once here; loadPresets and the Done button use this stored activity rather than
		// calling getActivity again.
		context = getContext();
		activity = getActivity();
	}

	@Override
	public boolean hasMoreDialog() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The root view is inflated once and reused; on later calls it is detached from its old
		// parent first so it can be returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_alarm_favorite, null);
		} else if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		initView();
		bindSlots();
		initUtils();
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void initView() {
		listView = (ListView) rootView.findViewById(R.id.vlist1);
		titleView = (TextView) rootView.findViewById(R.id.vtitle);
		
		backButton = (Button)rootView.findViewById(R.id.vback);
		moreButton = (Button)rootView.findViewById(R.id.vmore);
		
		headerView = rootView.findViewById(R.id.vheader);
		contentView = rootView.findViewById(R.id.vcontent1);
		
		titleText = SkinResourcesUtils.resolveString("devicelist_Preset_Content");
		titleView.setText(titleText.toUpperCase());
		moreButton.setVisibility(View.VISIBLE);
		moreButton.setText(SkinResourcesUtils.resolveString("alarm_Done"));
		initPageView(contentView);
		
		moreButton.setBackground(null);

		this.setEmptyText(rootView, SkinResourcesUtils.resolveString("favorite_Favorites_is_empty_"));
		emptyLayout = (RelativeLayout)rootView.findViewById(R.id.emtpy_layout);
		
		presetAdapter = new AlarmFavoriteAdapter(getActivity());
		listView.setAdapter(presetAdapter);
		// The query starts here, and the list fills later when the reply arrives.
		loadPresets();
		
		// The empty layout is hidden regardless of how many presets come back.
		emptyLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void bindSlots() {

		// Consuming every touch on the root keeps taps from reaching views behind this fragment.
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});
		
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				FragTabUtils.popBackStack2(getActivity());
			}

		});
		
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With a selection, the alarm context becomes a PresetSongs item keyed by the
				// preset title with its 1-based index. Without one, Done only goes back and leaves
				// the context unchanged.
				if (selectedAlbum != null) {
					AlarmContextItem item = new AlarmContextItem("PresetSongs", "");
					item.setKey(selectedAlbum.title);
					item.setIndex(selectedAlbum.ordinal);
					((AlarmSettingMainActivity) activity).setAlarmContext(item);
					AlbumMetadataUpdater.getInstance().alarmContextChanged(item);
					FragTabUtils.popBackStack2(getActivity());
				}else{
					FragTabUtils.popBackStack2(getActivity());
				}
			}

		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every row's subType is cleared first, so at most one row is marked as selected
				// afterward.
				for (int i = 0 ; i < albumList.size() ; i++) {
					albumList.get(i).subType = 0;
				}

				AlbumInfo item = albumList.get(position);
				// Because all subTypes were just cleared, this test comes down to whether the
				// title is non-empty. An empty preset clears the selection and shows a toast
				// instead.
				if (item.subType == 0 && !TextUtils.isEmpty(item.title)) {
					item.subType = 1;
					selectedAlbum = item;
					// ordinal is 1-based, e.g. tapping the row at position 2 gives ordinal 3,
					// which Done later stores as the alarm index.
					item.ordinal = position + 1;
				} else {
					item.subType = 0;
					selectedAlbum = null;
					String prompt = SkinResourcesUtils.resolveString("alarm_Content_is_empty__please_choose_a_valid_music");
					WAApplication.instance.showToast(getActivity(), true, prompt);
				}
				presetAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void initUtils() {

	}

	public void loadPresets() {
		// Shows the loader and schedules a fallback that hides it after 10 * 1000 ms, i.e. 10
		// seconds, in case no reply arrives.
		WAApplication.instance.showLoading(activity, true, SkinResourcesUtils.resolveString("alarm_Loading____"));
		handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(activity, false, null);
            }
        }, 10 * 1000);
		
		MusicPushHelper.queryDeviceKeyMapping(WAApplication.instance.selectedDevice, new MusicPushHelper.OnGetKeyMappingListener() {
            @Override
            public void onKeyMapping(final List<KeyItem> keyItems) {
                WAApplication.instance.showLoading(activity, false, null);
                if (null != handler) {
                    // Clears the pending timeout and any earlier posted work before posting the
                    // list rebuild.
                    handler.removeCallbacksAndMessages(null);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the rebuild when no adapter exists to receive the rows.
                            if (null == presetAdapter) {
                                return;
                            }
                            // the device's preset count, capped at the global maximum
                            int presetNumber = WAApplication.instance.selectedDevice.deviceProperty.presetKey;
                            // For example, if the maximum were 10, a device reporting 12 keys
                            // would commit 10, and one reporting 6 would commit 6.
                            int commitNumber = presetNumber > GlobalConstant.maxPresetNumber ? GlobalConstant.maxPresetNumber : presetNumber;

                            // The fitted list is kept in the field and is the only source for the
                            // rows built below.
                            List<KeyItem> fitKeyItems = DlgPresetKey.fitPresetList(keyItems, commitNumber);
                            FragAlarmPresetsChooser.this.keyItems = fitKeyItems;

                            albumList = new ArrayList<AlbumInfo>();
                            // Each key becomes an AlbumInfo whose genre and sourceType both hold
                            // the key's source. Row order follows the fitted list, and that order
                            // is what sets the index Done reports.
                            for (KeyItem item : fitKeyItems) {
                                AlbumInfo info = new AlbumInfo();
                                info.setTitle(item.name);
                                info.playUri = item.url;
                                info.genre = item.source;
                                info.sourceType = item.source;
                                albumList.add(info);
                            }
                            presetAdapter.setAlbums(albumList);
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable error) {
                // On failure the loader and the timeout are cleared, and the list keeps whatever
                // rows it already had.
                WAApplication.instance.showLoading(activity, false, null);
                handler.removeCallbacksAndMessages(null);
            }
        });
	}
}
