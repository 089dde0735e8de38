/*
 * Shows the WPS instruction step of the device-add flow. onCreateView inflates the layout once,
 * and setupViews sets the button and title texts, finds the content box and the top and bottom
 * image views, and applies their skinned backgrounds. setupViews then calls showMode, which
 * reveals one of eight content layouts; getMode returns modeA, so the animated WPS hint appears.
 * Each mode makes its own layout visible and fills text and images from SkinResourcesUtils.
 * Previous goes to the password step, closes the activity or returns to device search, depending
 * on a global flag and on known devices; Next moves to the device config step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.easylink.SpeakerCompatibilityWpsUtils;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.GlobalConstant;

public class FragEasyLinkWPS extends FragEasyLinkBackBase implements IInitView {

    /**
     * The inflated view is kept in this field so that later onCreateView calls reuse the same
     * tree.
     */
    private View rootView = null;
    /**
     * Held in a field because showModeA starts it looping and it keeps running after that method
     * returns.
     */
    private AnimationDrawable wpsAnimation;
    private FrameLayout contentBox;
    private ImageView topBox=null,bottomBox=null;
    
    /**
     * Codes 0x41 to 0x48, one per layout variant. showMode compares them only for equality with
     * getMode.
     */
    private int modeA = 0x41;
    private int modeB = 0x42;
    private int modeC = 0x43;
    private int modeD = 0x44;
    private int modeE = 0x45;
    private int modeF = 0x46;
    private int modeG = 0x47;
    private int modeH = 0x48;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Inflated only when no view exists yet; otherwise the earlier tree, with its visible mode
    	// layout, is returned again.
    	if (rootView == null) 
    		rootView = inflater.inflate(R.layout.frag_link_wpsgif, null);
    	
    	// setupViews both assigns contentBox and calls showMode, so the content is already built
    	// before bindListeners and prepareContent run.
    	setupViews();
    	bindListeners();
    	prepareContent();
       
    	setupNavigation(rootView);
    	
    	// The title is shown after setupNavigation, so it stays visible whatever setupNavigation
    	// sets.
    	setTitleShown(rootView, true);
    	return rootView;
    }
    
    public void setupViews() {
    	
    	//设置文字
    	setPrevButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_BACK"));
    	setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Continue"));
    	setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Setup_Wi_Fi").toUpperCase());
    	
    	//内容宿主框
    	contentBox = (FrameLayout)rootView.findViewById(R.id.vcontent_box);
    	
    	
    	
    	//内容盒子
    	topBox=(ImageView)rootView.findViewById(R.id.vezlink_wps_topb);
    	bottomBox=(ImageView)rootView.findViewById(R.id.vezlink_wps_btmb);
    	
    	//进行改肤
    	applyWpsBackgrounds();
    	
    	// showMode runs last because every mode needs contentBox. It also runs after
    	// applyWpsBackgrounds, so a mode can override those backgrounds; mode B, for example,
    	// replaces the top box background with its light effect.
    	showMode();
    }
    
    public void bindListeners() {
    	
    }
    
    public void prepareContent() {
    	
    }
    
    /**
     * Each skinned background is applied only if both the drawable and its image view are found. A
     * missing skin resource leaves the layout's own background in place. Nothing is done before
     * rootView exists.
     */
    public void applyWpsBackgrounds()
    {
    	if(rootView != null)
    	{
    		Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_vezlink_wps_topb");
    		if(d != null && topBox != null)
    			topBox.setBackgroundDrawable(d);
    		
        	d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_vezlink_wps_btmb");
        	if(d != null && bottomBox != null)
        		bottomBox.setBackgroundDrawable(d); 
    	}
    }
    
    @Override
    public void onPrevious() {
    	super.onPrevious();
    	// If pwdInputRequired is false, Back returns to the password input step. Otherwise it
    	// closes the activity when the UPnP manager already knows devices, and returns to device
    	// search when it knows none. Both goToStep calls pass false.
    	if(!GlobalConstant.pwdInputRequired)
		{
			((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_INPUT_PWD, false);
		}
		else
		{
	        boolean hasDevs = WAUpnpDeviceManager.getInstance().hasDevices();
	    	if(hasDevs) {
	    		WAActivityManager.getInstance().finishActivity(getActivity());
	    	} else {
	    		((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, false);
	    	}
		}
		
	}

	@Override
	public void onNext() {
		// Next always advances to the device config step through the one-argument goToStep.
		super.onNext();
		((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_STEP_DEVICE_CONFIG);
	}
    
    private int getMode() {
    	return modeA;
    }
    
    /**
     * A code that matches none of the eight constants shows no content layout, leaving every mode
     * block as the layout defines it.
     */
    private void showMode() {
    	int nMode = getMode();
    	if(nMode == modeA) {
    		showModeA();
    	} else if(nMode == modeB) {
    		showModeB();
    	}else if(nMode == modeC) {
    		showModeC();
    	}else if(nMode == modeD) {
    		showModeD();
    	}else if(nMode == modeE) {
    		showModeE();
    	}else if(nMode == modeF) {
    		showModeF();
    	}else if(nMode == modeG) {
    		showModeG();
    	}else if(nMode == modeH) {
    		showModeH();
    	}
    }
    
    /**
     * Uses the skinned page background, or plain white if it is missing. The content layout, image
     * box and animation are set up only when the hint text view exists.
     */
    private void showModeA() {
    	Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
    	if(d == null) {
    		rootView.setBackgroundColor(0xffffffff);
    	} else {
    		rootView.setBackgroundDrawable(d);
    	}
    	
    	TextView text = (TextView)rootView.findViewById(R.id.vezlink_wps_hinta);
    	if(text != null)
    	{
    		text.setText(SkinResourcesUtils.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
    	
    		View v = contentBox.findViewById(R.id.vcontent_layout_modeA);
    		v.setVisibility(View.VISIBLE);
    	
    		ImageView boxA=(ImageView)rootView.findViewById(R.id.vezlink_wps_boxa);
    		boxA.setVisibility(View.VISIBLE);
    	
    		// The animation comes from the compatibility helper. It is attached and started only
    		// if both it and the image view exist.
    		wpsAnimation = SpeakerCompatibilityWpsUtils.buildWpsTipsAnimation();
    	
    		if(wpsAnimation != null && boxA != null)
    		{
    			boxA.setImageDrawable(wpsAnimation);
    			// With one-shot off, the frames loop until the animation is stopped.
    			wpsAnimation.setOneShot(false);
    			wpsAnimation.start();
    		}
    	}
    	
    }
    /**
     * Reveals layout B, paints the top box with the light-effect drawable over the background
     * applyWpsBackgrounds gave it, sets the hint text, and then the page background, falling back
     * to white.
     */
    private void showModeB() {
    	//内容层显示
    	View v = contentBox.findViewById(R.id.vcontent_layout_modeB);
    	v.setVisibility(View.VISIBLE);
    	
    	//内容层背景
    	ImageView boxB=(ImageView)rootView.findViewById(R.id.vezlink_wps_topb);
    	
    	//灯光效果
    	Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_wpstips_001");
    	if(boxB != null && d != null)
    		boxB.setBackground(d);
    	
    	//文字
    	TextView text = (TextView)contentBox.findViewById(R.id.txt_press_wps);
    	
    	if(text != null)
    		text.setText(SkinResourcesUtils.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
    	
    	//外层背景
    	
    	d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
    	if(d == null) {
    		rootView.setBackgroundColor(0xffffffff);
    	} else {
    		rootView.setBackgroundDrawable(d);
    	}
    	
    }
    
    
    /**
     * Unlike modes A, B, D and G, there is no white fallback here. If the content background
     * drawable is missing, passing null clears the root view's background.
     */
    private void showModeC() {
    	//内容层显示
    	View v = contentBox.findViewById(R.id.vcontent_layout_modeC);
    	v.setVisibility(View.VISIBLE);
    	
    	
    	//文字
    	TextView text = (TextView)contentBox.findViewById(R.id.vezlink_wps_hintc);
    	if(text != null)
    		text.setText(SkinResourcesUtils.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
    	
    	//外层背景
    	Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
    	rootView.setBackgroundDrawable(d);
    }
    
    /**
     * Builds a two-layer picture: the wall panel drawable goes on the back view and the light
     * drawable on the front view. Each layer is set only if both its view and its drawable exist.
     * The page background falls back to white.
     */
    private void showModeD() {
    	View v = contentBox.findViewById(R.id.vcontent_layout_modeD);
    	v.setVisibility(View.VISIBLE);
    	
        //背景
    	Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
    	
    	//墙板
    	ImageView iView = (ImageView)rootView.findViewById(R.id.vezlink_wps_boxd);
    	Drawable d2 = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_wpstips_002");
    	
    	//亮光板
    	ImageView spotView = (ImageView)rootView.findViewById(R.id.vezlink_wps_boxd_front);
    	Drawable spotDr = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_wpstips_001");
    	if(iView != null && d2 != null)
    		iView.setBackground(d2);
    	if(spotDr != null && spotView != null)
    		spotView.setBackground(spotDr);
    	
    	
    	if(d == null) {
    		rootView.setBackgroundColor(0xffffffff);
    	} else {
    		rootView.setBackgroundDrawable(d);
    	}
    }
    
    /**
     * Same as mode C's background handling, with no white fallback. It also sets the light
     * drawable on the box, the hint text, and the in-content next button label. No click listener
     * is attached to that button here.
     */
    private void showModeE() {
    	View v = contentBox.findViewById(R.id.vcontent_layout_modeE);
    	v.setVisibility(View.VISIBLE);
    	
    	//壁板效果
    	ImageView iView = (ImageView)rootView.findViewById(R.id.vezlink_wps_boxe);
    	Drawable spotDr = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_wpstips_001");
    	if(iView != null && spotDr != null)
    		iView.setBackground(spotDr);
    	
    	//文字
    	TextView text = (TextView)contentBox.findViewById(R.id.vezlink_wps_hinte);
    	if(text != null)
    		text.setText(SkinResourcesUtils.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
    	
    	Button nextBtn = (Button)contentBox.findViewById(R.id.vezlink_wps_nexte);
    	if(nextBtn != null)
    		nextBtn.setText(SkinResourcesUtils.resolveString("adddevice_Next"));
    	
    	//外层背景
    	Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
    	rootView.setBackgroundDrawable(d);
    	
    }
    
    /**
     * Fills layout F with the skinned logo, a looping device-switch animation, a divider line, and
     * a hint shown in a font loaded from the app assets.
     */
    private void showModeF() {
    	View v = contentBox.findViewById(R.id.vcontent_layout_modeF);
    	v.setVisibility(View.VISIBLE);
    	
    	//图标
    	Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "global_logo");
    	ImageView iView = (ImageView)v.findViewById(R.id.vezlink_wps_logof);
    	iView.setImageDrawable(d);
    	
    	//连接图标
    	ImageView iView1 = (ImageView)v.findViewById(R.id.vezlink_wps_boxf);
    	
    	// The skinned resource must be an AnimationDrawable; if it is another kind of drawable,
    	// the cast throws ClassCastException. It is attached and started only when the lookup
    	// returns non-null.
    	AnimationDrawable anim = (AnimationDrawable)SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "anim_device_switch");
    	if(anim != null)
    	{
    		iView1.setBackgroundDrawable(anim);
    		anim.start();
    	}
    	
    	//线条
    	d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "global_line");
    	iView = (ImageView)v.findViewById(R.id.vezlink_wps_linef);
    	iView.setImageDrawable(d);
    	
    	// createFromAsset throws if the font file is not in the assets, and it loads a new
    	// Typeface on every call.
    	Typeface tf = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Gotham-Book.ttf");
    	TextView text = (TextView)v.findViewById(R.id.vezlink_wps_hintf);
    	String strInfo = SkinResourcesUtils.resolveString("Press the CONNECT button\n on the back of speaker to\n connect your network");
    	text.setText(strInfo);
    	text.setTypeface(tf);
    }
    
    /**
     * Sets the page background, falling back to white, reveals layout G, sets the hint text, and
     * starts the skinned Wi-Fi loading animation, under the same AnimationDrawable cast rule as
     * mode F.
     */
    private void showModeG() {
    	Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_bg");
    	if(d == null) {
    		rootView.setBackgroundColor(0xffffffff);
    	} else {
    		rootView.setBackgroundDrawable(d);
    	}
    	
    	//内容
    	View v = contentBox.findViewById(R.id.vcontent_layout_modeG);
    	v.setVisibility(View.VISIBLE);
    	
    	//标题
    	TextView text = (TextView)rootView.findViewById(R.id.vezlink_wps_hintg);
    	if(text != null)
    		text.setText(SkinResourcesUtils.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
    	
    	ImageView iconImg=(ImageView)v.findViewById(R.id.vezlink_wps_boxg);
    	
    	AnimationDrawable anim = (AnimationDrawable)SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "wifi_load_switch");
    	if(anim != null)
    	{
    		iconImg.setBackgroundDrawable(anim);
    		anim.start();
    	}
    }
    
    /**
     * Mirrors mode C with layout H and its hint view. A missing content background clears the root
     * background.
     */
    private void showModeH() {
    	//内容层显示
    	View v = contentBox.findViewById(R.id.vcontent_layout_modeH);
    	v.setVisibility(View.VISIBLE);
    	
    	
    	//文字
    	TextView text = (TextView)contentBox.findViewById(R.id.vezlink_wps_hinth);
    	if(text != null)
    		text.setText(SkinResourcesUtils.resolveString("adddevice_Press_the_WPS_key_on_device_to_put_the_device_into_network_setup_mode__nThen_click_the__Ne"));
    	
    	//外层背景
    	Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_easylink_wps_contentbg");
    	rootView.setBackgroundDrawable(d);
    }
}
