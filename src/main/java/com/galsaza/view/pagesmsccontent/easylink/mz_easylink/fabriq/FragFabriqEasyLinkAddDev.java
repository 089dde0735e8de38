/*
 * Shows the welcome page of the speaker setup flow hosted by LinkDeviceAddActivity, with a start
 * button and a help button that move that activity to its first setup step or its help step.
 * initViews sets default texts, then refreshSkin picks the speaker label and picture from
 * FragEasyLinkBackBase.currentStep and styles the buttons, bottom bar and title according to
 * AppConfig.b. loadAnimation moves the flow on to the search step, and goBack is empty. The host
 * must be a LinkDeviceAddActivity, since each navigation casts getActivity() to it.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.ResourceManage;
import com.zalsabex.SkinResourcesID;
import com.zalsabex.SkinResourcesUtils;
import com.zalsabex.SkinResourcesValue;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.BitmapUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalUIConfig;

public class FragFabriqEasyLinkAddDev extends FragEasyLinkBackBase implements IInitView {

  /**
   * Inflated once and reused across onCreateView calls.
   */
  private View rootView = null;
  private ImageView imageView = null;
  private Button getStartedButton = null, helpButton = null;
  private RelativeLayout bottomLayout = null;
  TextView titleView, subtitleView, descriptionView, linkPromptView;

  private Resources resources = null;
  private Handler handler = new Handler();


  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    if(rootView == null){
      rootView = inflater.inflate(R.layout.frag_fabriq_link_adddev, null);
    }
    // Order matters: refreshSkin runs after initViews and overwrites the subtitle and title set
    // there.
    initViews();
    bindListeners();
    refreshSkin();
    return rootView;
  }

  public void initViews() {
    resources = WAApplication.instance.getResources();
    titleView = (TextView) rootView.findViewById(R.id.vtxt1);
    subtitleView = (TextView) rootView.findViewById(R.id.vtxt2);
    descriptionView = (TextView) rootView.findViewById(R.id.vtxt3);
    linkPromptView = (TextView) rootView.findViewById(R.id.vtxt4);

    imageView = (ImageView)rootView.findViewById(R.id.vimg1);
    getStartedButton = (Button)rootView.findViewById(R.id.vbtn1);
    helpButton = (Button)rootView.findViewById(R.id.vbtn2);
    bottomLayout = (RelativeLayout)rootView.findViewById(R.id.vbtm_layout);


    titleView.setText(SkinResourcesUtils.resolveString("WELCOME!"));
    // The %s placeholder is left unformatted here; updateSearchFailView replaces this text for
    // steps 1 and 2 only.
    subtitleView.setText(SkinResourcesUtils.resolveString("Let's setup your %s speaker."));
    descriptionView.setText(SkinResourcesUtils.resolveString("In order to setup your speaker, we need to connect your speaker to a Wi-Fi network."));
    getStartedButton.setText(SkinResourcesUtils.resolveString("GET STARTED"));
    linkPromptView.setText(SkinResourcesUtils.resolveString("Already set up your speaker?"));
    helpButton.setText(SkinResourcesUtils.resolveString("HELP"));
  }

  public void bindListeners() {
    getStartedButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADD_STEP1, true);
      }
    });
    helpButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_HELP, true);
      }
    });
  }

  @Override
  public void goBack() {}

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onPrepare(){
    super.onPrepare();
  }

  @Override
  public void loadAnimation(){
    // After the base animation is loaded, the host activity is sent straight on to the search
    // step.
    super.loadAnimation();
    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH, true);
  }

  public void refreshSkin() {
    updateSearchFailView();
  }


  private void updateSearchFailView() {

    if(rootView == null) return;

    // Step 1 shows the RIFF label and image, step 2 the CHORUS label and the _1 image; any other
    // step keeps the subtitle from initViews and leaves bkg null.
    int step = FragEasyLinkBackBase.currentStep;
    Bitmap bkg = null;
    if(step == 1){
      subtitleView.setText(String.format(SkinResourcesUtils.resolveString("fabriq_txt_004"), SkinResourcesUtils.resolveString("RIFF")));
      // Bitmaps go through the application cache: decoded on a miss and stored under the same key
      // for later use.
      bkg = WAApplication.instance.getCachedBitmap("launchflow_devicesearchfail_fabriq_001");
      if (bkg == null) {
        bkg = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("launchflow_devicesearchfail_fabriq_001"));
        WAApplication.instance.cacheBitmap("launchflow_devicesearchfail_fabriq_001", bkg);
      }
    } else if(step == 2){
      subtitleView.setText(String.format(SkinResourcesUtils.resolveString("fabriq_txt_004"), SkinResourcesUtils.resolveString("CHORUS")));
      bkg = WAApplication.instance.getCachedBitmap("launchflow_devicesearchfail_fabriq_001_1");
      if (bkg == null) {
        bkg = BitmapUtil.decodeResource(WAApplication.instance.getResources(), SkinResourcesID.getDrawableId("launchflow_devicesearchfail_fabriq_001_1"));
        WAApplication.instance.cacheBitmap("launchflow_devicesearchfail_fabriq_001_1", bkg);
      }
    }

    if(bkg != null) {
      imageView.setImageBitmap(bkg);
    } else {
      // With no bitmap the image view gets a transparent background, and its image is left as it
      // was.
      imageView.setBackgroundColor(resources.getColor(R.color.transparent));
    }

    Drawable d = resources.getDrawable(R.drawable.alexa_button8);
    // The start button background is wrapped and, if a color state list can be built from
    // GlobalUIConfig.m and n, tinted with it; otherwise the wrapped drawable is used as is.
    Drawable buttonBg = SkinResourcesUtils.wrapDrawable(d);
    ColorStateList list = SkinResourcesUtils.createColorStateList(GlobalUIConfig.m, GlobalUIConfig.n);
    if(list != null) {
      buttonBg = SkinResourcesUtils.tintDrawableWithList(buttonBg, list);
    }
    if(buttonBg != null && getStartedButton != null) {
      getStartedButton.setBackgroundDrawable(buttonBg);;
    }

    StateListDrawable sd = ResourceManage.getInstance(getActivity()).createStateListDrawable(getResources(), SkinResourcesValue.getPackageName(),
            "launchflow_devicesearchfail_fabriq_003_default", "launchflow_devicesearchfail_fabriq_003_highlighted");
    // The help button gets a state list built from the two named skin images, only when both the
    // button and the drawable exist.
    if(helpButton != null && sd != null) {
      helpButton.setBackgroundDrawable(sd);
    }

    Drawable bd = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "launchflow_devicesearchfail_fabriq_002");
    // The bottom bar image is tinted with GlobalUIConfig.e when AppConfig.b is set and with
    // GlobalUIConfig.l otherwise; a null result gives a transparent background instead.
    if(AppConfig.b){
      bd = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, bd, GlobalUIConfig.e);
    }else{
      bd = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, bd, GlobalUIConfig.l);
    }
    if(bd != null){
      bottomLayout.setBackgroundDrawable(bd);
    }else{
      bottomLayout.setBackgroundColor(resources.getColor(R.color.transparent));
    }

    // When AppConfig.b is off, the title becomes the resolved CONGRATULATIONS text in color
    // GlobalUIConfig.l instead of the formatted welcome title.
    if(AppConfig.b) {
      applyConfigStyle();
    }else{
      titleView.setText(SkinResourcesUtils.resolveString("CONGRATULATIONS"));
      titleView.setTextColor(GlobalUIConfig.l);
    }
  }

  private void applyConfigStyle() {

    titleView.setText(SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("WELCOME!")));
    titleView.setTextColor(GlobalUIConfig.g);
    // Keeps the current font family but sets NORMAL style, which drops any bold or italic from the
    // layout.
    titleView.setTypeface(titleView.getTypeface(), Typeface.NORMAL);

    subtitleView.setTextColor(GlobalUIConfig.h);
    // getDimension already returns pixels, so COMPLEX_UNIT_PX applies the size without scaling it
    // again.
    subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_20));

    descriptionView.setTextColor(GlobalUIConfig.h);
    descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.font_16));
    helpButton.setTextColor(GlobalUIConfig.h);

  }

}
