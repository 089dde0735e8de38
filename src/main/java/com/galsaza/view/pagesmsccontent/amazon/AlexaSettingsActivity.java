/*
 * Screen for one device's Alexa settings. The device address comes from the "ip" intent extra and
 * is passed to every AmazonRequestAction call. On creation it builds the views, starts two
 * requests (current language and sound-prompt status), binds clicks and applies the theme. The
 * language row stays disabled and the sound row hidden until those replies allow otherwise.
 * Tapping the language row opens a chooser whose pick is sent to the device and then read back,
 * and tapping the sound button flips the prompt flag kept in soundState.
 */
package com.galsaza.view.pagesmsccontent.amazon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.amazon.AmazonRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.alexa.AlexaLanItem;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.dlg.DlgAlexaLanguageChoose;
import com.galsaza.view.dlg.ShareOnClickListener;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class AlexaSettingsActivity extends Activity implements IInitView {
	private TextView titleView;
	private TextView currLanView;
	private TextView requestSoundText;
	private TextView requestSoundSubtitle;
	private TextView chooseLanText;
	
	private Button backButton;
	private Button moreButton;
	private Button requestSoundButton;	
	View header;
	LinearLayout contentLayout;
	
	private RelativeLayout soundLayout;
	private LinearLayout chooseLanLayout;	
	
	/**
	 * Null when the intent lacks the "ip" extra; it is still passed unchanged to the request
	 * calls.
	 */
	String deviceIp = null;
	String project  = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alexa_settings_layout);
		
		Intent intent = getIntent();
		if(intent.hasExtra("ip"))
			deviceIp = intent.getStringExtra("ip");
		if(intent.hasExtra("project"))
			project = intent.getStringExtra("project");
		
		// initViews must run first: bindListeners and applyTheme use the views it looks up, and
		// applyTheme overrides colours set during it.
		initViews();
		bindListeners();
		applyTheme();		
	}
	
	public void initViews() {				
		contentLayout = (LinearLayout)findViewById(R.id.content);
		header = findViewById(R.id.vheader);
		backButton = (Button)findViewById(R.id.vback);
		titleView = (TextView)findViewById(R.id.vtitle);
		moreButton = (Button)findViewById(R.id.vmore);
		moreButton.setVisibility(View.INVISIBLE);
						
		String strTitle = SkinResourcesUtils.resolveString("devicelist_AMAZON_ALEXA_SETTINGS").toUpperCase();
		FontUtil.setTextWithStyle(titleView, strTitle, Typeface.NORMAL);

		chooseLanLayout = (LinearLayout)findViewById(R.id.choose_lan);
		currLanView = (TextView)findViewById(R.id.curr_lan);
		chooseLanText = (TextView)findViewById(R.id.choose_lan_txt);
		
		soundLayout = (RelativeLayout)findViewById(R.id.rl_sound);
		requestSoundButton = (Button)findViewById(R.id.request_sound);
		requestSoundText = (TextView)findViewById(R.id.request_sound_txt);
		requestSoundSubtitle = (TextView)findViewById(R.id.request_sound_subtitle);
				
		requestSoundText.setText(SkinResourcesUtils.resolveString("alexa_Request_Sounds"));
		chooseLanText.setText(SkinResourcesUtils.resolveString("alexa_Choose_Alexa_Language"));
		requestSoundSubtitle.setText(SkinResourcesUtils.resolveString("alexa_Play_a_sound_when_you_say_something_to_Alexa"));
		
		initPageView(contentLayout);
		// The language row starts unclickable and the sound row gone; the two loads below change
		// them only on a usable reply.
		setLanguageEnabled(false);
		setSoundRowVisible(false);
		
		loadCurrentLanguage();
		loadSoundStatus();		
	}
	
	public void initPageView(View contentView) {		
		// When called from initViews, contentView is contentLayout, so this white background is
		// replaced a few lines below by contentBgColor.
		contentView.setBackgroundColor(WAApplication.instance.getResources().getColor(R.color.white));
		titleView.setTextColor(GlobalUIConfig.headerTextColor);
		if (header != null) {
			header.setBackgroundColor(GlobalUIConfig.headerBgColor);
		}
		
		if(contentLayout != null){
			contentLayout.setBackgroundColor(GlobalUIConfig.contentBgColor);
		}

		Drawable backDrawable = SkinResourcesUtils.createStateDrawable(WAApplication.instance, "global_back_default_an", GlobalUIConfig.headerTextColor, "global_back_highlighted_an",GlobalUIConfig.headerTextPressedColor);
		if (backDrawable != null && backButton != null) {
			// setCompoundDrawables draws using the drawable's own bounds, so they are set to its
			// minimum size first.
			backDrawable.setBounds(0, 0,
					backDrawable.getMinimumWidth(),
					backDrawable.getMinimumHeight());
			backButton.setCompoundDrawables(backDrawable, null, null, null);
			backButton.setBackground(null);
		}						
	}

	public void bindListeners() {
		chooseLanLayout.setOnClickListener(clickListener);
		requestSoundButton.setOnClickListener(clickListener);
		backButton.setOnClickListener(clickListener);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == chooseLanLayout) {
				showLanguageDialog();
			} else if (v == requestSoundButton) {
				// Toggles between 0 and 1: soundState 1 sends 0, 0 sends 1, and the initial -1 (no
				// status parsed yet) gives (-1+1)%2 = 0.
				setSoundMode((soundState+1) % 2);
			}else if (v == backButton) {
				finish();
			}
		}
	};

	private void showLanguageDialog() {
		DlgAlexaLanguageChoose lanDialog = new DlgAlexaLanguageChoose(AlexaSettingsActivity.this, new ShareOnClickListener() {
			@Override
			public void onShare(AlexaLanItem lanItem) {
				setLanguage(lanItem.languageCode);
			}
		});
		lanDialog.show();
	}
	
	private void setLanguage(String lan) {
		// A null or empty code from the chooser does nothing: no loading dialog and no request.
		if(TextUtils.isEmpty(lan)) return;
		
		WAApplication.instance.showLoading(this, true, SkinResourcesUtils.resolveString("adddevice_Setting____"));
		AmazonRequestAction.setLanguage(deviceIp, lan, new IOkHttpRequestCallback() {
			@Override
			public void onError2(Exception e) {
				WAApplication.instance.showToast(AlexaSettingsActivity.this, true,  SkinResourcesUtils.resolveString("adddevice_Set_fail"));
				// On success or failure alike, the label is read again from the device rather than
				// set from the chosen code.
				loadCurrentLanguage();
				WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
			}
			
			@Override
			public void onSuccess2(Object arg0) {
				WAApplication.instance.showToast(AlexaSettingsActivity.this, true,  SkinResourcesUtils.resolveString("adddevice_Successfully_Set"));
				loadCurrentLanguage();
				WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
			}			
		});
	}
	
	private void loadCurrentLanguage() {		
		AmazonRequestAction.getLanguage(deviceIp, new IOkHttpRequestCallback() {
			
			@Override
			public void onError2(Exception e) {
				// language unavailable: disable the selector
				setLanguageEnabled(false);
				FontUtil.setTextWithStyle(currLanView, "", Typeface.NORMAL);  
			}		
			
			@Override
			public void onSuccess2(Object result) {
				
				if(result == null) {
					setLanguageEnabled(false);
					FontUtil.setTextWithStyle(currLanView, "", Typeface.NORMAL);  
				} else {
					OkHttpResponseItem resultItem = (OkHttpResponseItem)result;
					if(resultItem == null) {
						setLanguageEnabled(false);
						FontUtil.setTextWithStyle(currLanView, "", Typeface.NORMAL);
					} else {
						String content = resultItem.body;
						// A body of "unknown command" is treated as no language, the same as an
						// empty short name.
						if(content.equals("unknown command")) {
							content = "";
						} else {
							// getShortName turns the raw body into the shown label; a null or
							// empty result disables the row below.
							content = AlexaLanItem.getShortName(content);
						}
						if(content == null || content.length() == 0) {
							setLanguageEnabled(false);
							FontUtil.setTextWithStyle(currLanView, "", Typeface.NORMAL);
						} else {
							setLanguageEnabled(true);
							FontUtil.setTextWithStyle(currLanView, content, Typeface.NORMAL);
						}
					}
				}				
			}
		});
	}
	
	private void setLanguageEnabled(boolean enable) {
		chooseLanLayout.setEnabled(enable);
	}
	
	private void setSoundRowVisible(boolean visible) {
		soundLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Last known prompt flag: -1 until a have_prompt value is parsed. It is read by the click
	 * toggle and updated only by parseSoundStatus or a successful setSoundMode.
	 */
	int soundState = -1;
	private void loadSoundStatus() {
		AmazonRequestAction.getAsrStatus(deviceIp, new IOkHttpRequestCallback() {
			@Override
			public void onError2(Exception e) {
				setSoundRowVisible(false);
			}
			
			@Override
			public void onSuccess2(Object result) {
				
				if(result == null) {
					// no response: handled like a failure
					onError2(null);
				} else {
					OkHttpResponseItem resultItem = (OkHttpResponseItem)result;
					if(resultItem == null) {
						onError2(null);
					} else {
						String content = resultItem.body;
						LogsUtil.logVerbose("AMAZON-ALEXA", "getDeviceAlexaSound onSuccess:"+content);
						parseSoundStatus(content);
					}
				}
			}
		});
	}
	
	/**
	 * The sound row is shown only when the JSON has have_prompt and either
	 * GlobalConstant.alexaWakeWord is set or hands_free equals 1. For example,
	 * {"hands_free":0,"have_prompt":1} shows it only with alexaWakeWord set, and
	 * {"hands_free":1,"have_prompt":0} shows it with the closed icon.
	 */
	private void parseSoundStatus(String content) {
		try {
			JSONObject soundObj = new JSONObject(content);
			boolean hasH = soundObj.has("hands_free");
			int handsFree = -1;
			if(hasH) {
				handsFree = soundObj.getInt("hands_free");
			}
			
			boolean hasP = soundObj.has("have_prompt");
			if(hasP) {
				// soundState changes only when the key is present, so a reply without it leaves
				// the earlier value for the toggle.
				soundState = soundObj.getInt("have_prompt");
			} 
			
			if(GlobalConstant.alexaWakeWord ) {
				if(hasP) {
					setSoundRowVisible(true);
					setSoundIcon(soundState == 1);
				} else {
					setSoundRowVisible(false);
				}
			} else {
				if(hasH && handsFree == 1) {
					if(hasP) {
						setSoundRowVisible(true);
						setSoundIcon(soundState == 1);
					} else {
						setSoundRowVisible(false);
					}
				} else {
					setSoundRowVisible(false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			setSoundRowVisible(false);
		}
	}
	
	/**
	 * The icon changes only after the device replies. On success it shows state (1 open, 0 closed)
	 * and soundState follows. On error it shows the opposite of the requested state and soundState
	 * is left unchanged.
	 */
	private void setSoundMode(final int state) {
		WAApplication.instance.showLoading(this, true, SkinResourcesUtils.resolveString("alexa_Successfully_Set"));
		AmazonRequestAction.setTalkPrompt(deviceIp, state, new IOkHttpRequestCallback() {
			
			@Override
			public void onError2(Exception e) {
				WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
				if(state == 0)setSoundIcon(true);
				else if(state == 1) setSoundIcon(false);
			}
			
			@Override
			public void onSuccess2(Object arg0) {
				soundState = state;
				if(state == 0) setSoundIcon(false);
				else if(state == 1) setSoundIcon(true);
				WAApplication.instance.showLoading(AlexaSettingsActivity.this, false, null);
			}
		});
	}
	
	private void setSoundIcon(boolean openSound) {
		if(requestSoundButton != null) {
			requestSoundButton.setBackgroundResource(openSound ? R.drawable.icon_alarm_open:R.drawable.icon_alarm_close);
		}
	}

	
	
	/**
	 * The header theme wins: when headerThemeEnabled is set, none of the fontThemeEnabled sizes
	 * and colours are applied.
	 */
	public void applyTheme() {
		if (AppConfig.headerThemeEnabled) {
			if (header != null) {
				header.setBackgroundColor(GlobalUIConfig.themeHeaderBgColor);
			}
		} else if (AppConfig.fontThemeEnabled) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.font_20));
			
			contentLayout.setBackgroundColor(GlobalUIConfig.themeContentBgColor);
			requestSoundText.setTextColor(GlobalUIConfig.themeTextColor);
			requestSoundText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
			
			chooseLanText.setTextColor(GlobalUIConfig.themeTextColor);
			chooseLanText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));	
			
			requestSoundSubtitle.setTextColor(GlobalUIConfig.themeSubTextColor);
			requestSoundSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_15));

			currLanView.setTextColor(GlobalUIConfig.themeTextColor);
		}
	}
}
