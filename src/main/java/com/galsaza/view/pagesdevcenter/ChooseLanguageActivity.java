/*
 * Lets the user pick a device language from a list built from the static currentDevice; when it is
 * null no names are built. initViews first builds one map that links language codes and display
 * names in both directions. It then derives the offered names from the device's language flags,
 * works out the name now in use and hands both to the adapter. Tapping a different name looks up
 * its code in the same map and sends it to the selected device. On success the adapter's highlight
 * and currentDevice.language are updated, and a loading indicator covers the request.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.adapter.DeviceLanguageAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceProperty;
import com.galsaza.model.menubar.MenuBar;
import com.galsaza.model.menubar.MenuBarConstantsImpl;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class ChooseLanguageActivity extends Activity implements IInitView

{
	/**
	 * Holds the offered names and the highlighted one; the click listener reads both back from
	 * here rather than from the fields.
	 */
	DeviceLanguageAdapter languageAdapter;
	
	/**
	 * Created along with the activity on the main thread, so the delayed loading-dismiss runnable
	 * runs on the main thread.
	 */
	Handler handler = new Handler();
	/**
	 * Static and shared with whatever opens this screen; read by initLanguageList, and its
	 * language field is rewritten after a successful change.
	 */
	public static DeviceProperty currentDevice;
	
    private Button backButton = null;
    private TextView titleView = null;
    private ListView listView = null;
    
    private RelativeLayout contentLayout = null;
    
    private Resources resources = null;
    
    /**
     * Offered display names in a fixed order: Chinese, English, German, Spanish, French,
     * Portuguese, Italian. Stays null when there is no device or its flags are zero.
     */
    private ArrayList<String> languageNames;
    /**
     * Display name the adapter highlights; while it is null or empty the click handler does
     * nothing.
     */
    private String currentLanguage;
    /**
     * Holds code-to-name and name-to-code entries together in one map.
     */
    private HashMap<String, String> languageCodeMap;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.act_dev_content); 
	    
	    resources = WAApplication.instance.getResources();
	    
	    // Views are bound before listeners and theme use them.
	    initViews();
	    initListeners();
	    initTheme();
	}
	
	@Override
	public void initViews() 
	{
	    backButton = (Button) findViewById(R.id.vback);
	    titleView = (TextView) findViewById(R.id.vtitle);
	    listView = (ListView) findViewById(R.id.vlist);
	    contentLayout = (RelativeLayout) findViewById(R.id.vcontent);
	    
	    titleView.setText(SkinResourcesUtils.resolveString("devicelist_Change_the_device_language").toUpperCase());
	
	    
		// The map is built first because initLanguageList may call lookupLanguage, which reads it.
		initLanguageMap();
		initLanguageList();
		languageAdapter =new DeviceLanguageAdapter(this);
		languageAdapter.setLanguages(languageNames);
		languageAdapter.setSelectedLanguage(currentLanguage);
		listView.setAdapter(languageAdapter);
	}
	
	/**
	 * Builds the offered names from the device's feature flags and picks the name to highlight;
	 * returns early with both left null when there is no device.
	 */
	private void initLanguageList() {
		if (currentDevice == null) return;
		
		int languageFlags = currentDevice.languageFlags;
		// Zero flags advertise no languages, so the list and the current name both stay null.
		if (languageFlags == 0) return;
		
		MenuBar menuBar = new MenuBar(languageFlags);
		languageNames = new ArrayList<String>();
		// Feature indices 1, 2, 3, 5, 6, 7 and 8 are checked; index 4 is skipped, so no name is
		// added for it.
		if (MenuBarConstantsImpl.hasMainFeature(menuBar, 1)) {
			languageNames.add(SkinResourcesUtils.resolveString("content_Chinese"));
		}
		if (MenuBarConstantsImpl.hasMainFeature(menuBar, 2)) {
			languageNames.add(SkinResourcesUtils.resolveString("content_English"));
		}
		if (MenuBarConstantsImpl.hasMainFeature(menuBar, 3)) {
			languageNames.add(SkinResourcesUtils.resolveString("content_German"));
		}
		if (MenuBarConstantsImpl.hasMainFeature(menuBar, 5)) {
			languageNames.add(SkinResourcesUtils.resolveString("content_Spanish"));
		}
		if (MenuBarConstantsImpl.hasMainFeature(menuBar, 6)) {
			languageNames.add(SkinResourcesUtils.resolveString("content_French"));
		}
		if (MenuBarConstantsImpl.hasMainFeature(menuBar, 7)) {
			languageNames.add(SkinResourcesUtils.resolveString("content_Portuguese"));
		}
		if (MenuBarConstantsImpl.hasMainFeature(menuBar, 8)) {
			languageNames.add(SkinResourcesUtils.resolveString("content_Italian"));
		}
		
		// With exactly one flag bit set, the name comes from that flag. With several bits set, the
		// device's reported code, such as "en_us", is mapped to its display name, and an unknown
		// code yields null.
		if (hasLanguageFlag(languageFlags)) {
			currentLanguage = resolveLanguageName(currentDevice);
		} else {
			currentLanguage = lookupLanguage(currentDevice.language);
		}
	}

	@Override
	public void initListeners() 
	{
	    backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
		    public void onClick(View v) 
		    {
				finish();
		    }
		});
	    
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				ArrayList<String> languages =languageAdapter.getLanguages();
				String languageName = languageAdapter.getSelectedLanguage();
				// Without a list or a highlighted name there is nothing to compare the tapped row
				// against.
				if(languages ==null || languages.size() ==0 ||StringUtils.isEmpty(languageName)) return ;
				String currName = languages.get(position);
				
				// Tapping the already highlighted name sends nothing; otherwise the tapped name is
				// turned back into its code through the shared map.
				if (!languageName.equals(currName))
					changeLanguage(languageCodeMap.get(currName), currName);
			}
			
		});
	}

	private void changeLanguage(final String languageCode, final String languageName) 
	{
		// Guards on the app-wide selectedDevice, which is the target of the request, not on
		// currentDevice.
		if (WAApplication.instance.selectedDevice == null) return;
		
		WAApplication.instance.showLoading(this, true, SkinResourcesUtils.resolveString("content_Settings") + "...");
		// Dismisses the loading indicator after 5000 ms as a fallback; both callbacks also dismiss
		// it.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				WAApplication.instance.showLoading(ChooseLanguageActivity.this, false, null);
			}
		}, 5000);
		DeviceSettingAction.setLanguageWithCallback(WAApplication.instance.selectedDevice, languageCode, new IOkHttpRequestCallback() {
			
			@Override
			public void onSuccess2(Object obj) {
				super.onSuccess2(obj);

				languageAdapter.setSelectedLanguage(languageName);
				languageAdapter.notifyDataSetChanged();
				
				// Keeps the static device in step, so a later initLanguageList with several flags
				// set resolves the new code.
				currentDevice.language = languageCode;
				WAApplication.instance.showLoading(ChooseLanguageActivity.this, false, null);
				WAApplication.instance.showToast(ChooseLanguageActivity.this, true, SkinResourcesUtils.resolveString("devicelist_Successfully_Set"));
			}
			
			@Override
			public void onError2(Exception e) {
				super.onError2(e);
				WAApplication.instance.showLoading(ChooseLanguageActivity.this, false, null);
				WAApplication.instance.showToast(ChooseLanguageActivity.this, true, SkinResourcesUtils.resolveString("devicelist_Set_fail"));
			}
		});
	}

	@Override
	public void initTheme() 
	{
	    applyTheme();
	}
	
	public void applyTheme()
	{
		contentLayout.setBackgroundResource(R.drawable.global_backgound);
		// Divider drawn in the resource color, 2 pixels high.
		listView.setDivider(new ColorDrawable(resources.getColor(R.color.color_3f3f3f)));
		listView.setDividerHeight(2);
	}

	// Zero flags or exactly one set bit count as a single language.
	private boolean hasLanguageFlag(int languageFlag) {
		if (languageFlag == 0) return true;

		// Checks the powers of two from 1<<0 to 1<<14. For example, 4 matches at i = 2 and returns
		// true, while 6 has two bits and falls through to false; so does a single bit at position
		// 15 or above.
		for (int i = 0; i < 15; i++) {
			if (languageFlag == (1 << i)) return true;
		}
		return false;
	}
	
	/**
	 * Starts from the device's raw language code and replaces it with the display name of the
	 * first matching feature index. When several bits are set, or no checked index matches, the
	 * raw code is returned unchanged.
	 */
	private String resolveLanguageName(DeviceProperty device) {
		if (device == null) return null;
		
		String languageName = device.language;
		int languageFlag = device.languageFlags;
		if (hasLanguageFlag(languageFlag)) {
			MenuBar menuBar = new MenuBar(languageFlag);
			if (MenuBarConstantsImpl.hasMainFeature(menuBar, 1)) {
				languageName = SkinResourcesUtils.resolveString("content_Chinese");
			} else if (MenuBarConstantsImpl.hasMainFeature(menuBar, 2)) {
				languageName = SkinResourcesUtils.resolveString("content_English");
			} else if (MenuBarConstantsImpl.hasMainFeature(menuBar, 3)) {
				languageName = SkinResourcesUtils.resolveString("content_German");
			} else if (MenuBarConstantsImpl.hasMainFeature(menuBar, 5)) {
				languageName = SkinResourcesUtils.resolveString("content_Spanish");
			} else if (MenuBarConstantsImpl.hasMainFeature(menuBar, 6)) {
				languageName = SkinResourcesUtils.resolveString("content_French");
			} else if (MenuBarConstantsImpl.hasMainFeature(menuBar, 7)) {
				languageName = SkinResourcesUtils.resolveString("content_Portuguese");
			} else if (MenuBarConstantsImpl.hasMainFeature(menuBar, 8)) {
				languageName = SkinResourcesUtils.resolveString("content_Italian");
			}
		}
		
		return languageName;
	}
	
	private String lookupLanguage(String languageCode) {
		// A null or empty code gives null; otherwise the map gives the display name, or null for a
		// code it does not hold.
		if (languageCode == null || languageCode.length() == 0) return null;
		
		return languageCodeMap.get(languageCode);
	}
	
	// Maps device language codes to display names and display names back to codes.
	private void initLanguageMap() {
		
		languageCodeMap = new HashMap<String, String>();
		languageCodeMap.put("zh_cn", SkinResourcesUtils.resolveString("content_Chinese"));
		languageCodeMap.put("en_us", SkinResourcesUtils.resolveString("content_English"));
		languageCodeMap.put("Ger_de", SkinResourcesUtils.resolveString("content_German"));
		languageCodeMap.put("spanish", SkinResourcesUtils.resolveString("content_Spanish"));
		languageCodeMap.put("french", SkinResourcesUtils.resolveString("content_French"));
		languageCodeMap.put("portuguese", SkinResourcesUtils.resolveString("content_Portuguese"));
		languageCodeMap.put("italian", SkinResourcesUtils.resolveString("content_Italian"));
		
		// Reverse entries let the click handler turn a tapped display name into the code sent to
		// the device. They share the map with the code keys, so a display name equal to one of the
		// code strings would replace that entry.
		languageCodeMap.put(SkinResourcesUtils.resolveString("content_Chinese"), "zh_cn");
		languageCodeMap.put(SkinResourcesUtils.resolveString("content_English"), "en_us");
		languageCodeMap.put(SkinResourcesUtils.resolveString("content_German"), "Ger_de");
		languageCodeMap.put(SkinResourcesUtils.resolveString("content_Spanish"), "spanish");
		languageCodeMap.put(SkinResourcesUtils.resolveString("content_French"), "french");
		languageCodeMap.put(SkinResourcesUtils.resolveString("content_Portuguese"), "portuguese");
		languageCodeMap.put(SkinResourcesUtils.resolveString("content_Italian"), "italian");
	}
}
