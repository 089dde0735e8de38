/*
 * Shows an instruction screen for pushing songs from an external music app to the device, and
 * offers to open that app. onCreate sets the layout and then calls initViews, bindListeners and
 * applyTheme in that order. initViews fills the text from strings resolved through
 * SkinResourcesUtils, bindListeners wires the controls, and applyTheme colours the views and
 * starts the frame animation. The app's launch intent is looked up last and is used only by the
 * next button. The "do not show again" checkbox writes the static flag FragMenuContentLT.enabled,
 * which is read outside this class.
 */
package com.galsaza.view.pagesmsccontent.qqmusic;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.MixTextImg;
import com.galsaza.view.custom_view.GifView;
import com.galsaza.view.pagesmsccontent.FragMenuContentLT;

import config.GlobalUIConfig;

public class QQplayReadyActivity extends Activity implements IInitView {

    private LinearLayout backLayout;
    private ImageView backImage;
    private TextView title;
    private ImageView image;
    private TextView hint;
    private TextView web;
    private CheckBox again;
    private Button next;
    /**
     * Launch intent for the external app, or null when the package manager finds no launchable
     * activity for that package.
     */
    private Intent qqMusicIntent;
    private TextView label1;
    private TextView label2;
    private TextView label3;
    private TextView label4;
    private RelativeLayout root;
    private RelativeLayout vheader;
    private GifView gifView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because each findViewById call there searches
        // this content view.
        setContentView(R.layout.activity_qqplay_ready);
        initViews();
        bindListeners();
        // applyTheme starts the frame animation on image, so it has to run after initViews has
        // bound that view.
        applyTheme();

        PackageManager pm = WAApplication.instance.getApplicationContext().getPackageManager();
        qqMusicIntent = new Intent();
        // Looked up through the application context's package manager; if the app is not installed
        // the result is null, and the next button then only closes this screen.
        qqMusicIntent = pm.getLaunchIntentForPackage("com.tencent.qqmusic");

    }

    public void initViews() {
        title = (TextView) findViewById(R.id.vtitle);
        web = (TextView) findViewById(R.id.qqplay_ready_web);
        hint = (TextView) findViewById(R.id.qqplay_new_hint);
        image = (ImageView) findViewById(R.id.qqplay_new_anim);
        backImage = (ImageView) findViewById(R.id.vback);
        again = (CheckBox) findViewById(R.id.qqplay_ready_again);
        next = (Button) findViewById(R.id.qqplay_ready_next);
        backLayout = (LinearLayout) findViewById(R.id.qqplay_ready_back);
        label1  = (TextView) findViewById(R.id.vtxt_label1);
        label2  = (TextView) findViewById(R.id.vtxt_label2);
        label3  = (TextView) findViewById(R.id.vtxt_label3);
        label4  = (TextView) findViewById(R.id.vtxt_label4);
        root =  (RelativeLayout) findViewById(R.id.activity_qqplay_ready);
        vheader =  (RelativeLayout) findViewById(R.id.qqplay_ready_vheader);
        gifView = (GifView) findViewById(R.id.gif_shower);


        // Each of the four step labels is set only if the layout contains it; labels two to four
        // get two leading spaces as an indent.
        if ( label1 != null ){
            label1.setText(SkinResourcesUtils.resolveString("QQ音乐提供海量音乐-您最爱的歌手，最新的专辑，还根据您的个人喜欢推荐音乐。"));
        }

        if ( label2 != null ){
            label2.setText("  "+ SkinResourcesUtils.resolveString("在QQ音乐中播放任何一首歌。"));
        }

        if ( label3 != null ){
            label3.setText("  " + SkinResourcesUtils.resolveString("点击推送图标"));
        }

        if ( label4 != null ){
            label4.setText("  " + SkinResourcesUtils.resolveString("从推送列表里选择你的设备。"));
        }

        // Unlike the labels, these views are used without a null check, so the layout must contain
        // all of them.
        title.setText(SkinResourcesUtils.resolveString("content_QQMusic"));
        again.setText(SkinResourcesUtils.resolveString("qqfm_do_not_show_again"));
        next.setText(SkinResourcesUtils.resolveString("qqfm_Go_To_QQ_Music"));
        // The link text is built as HTML so that the address part shows in a fixed green; the
        // click listener on web opens the same resolved address.
        web.setText(Html.fromHtml(SkinResourcesUtils.resolveString("更多关于如何使用QQ音乐的信息，请前往:")
                +"<font color=#00b28e>"+SkinResourcesUtils.resolveString("https://y.qq.com").toString()+"</font>"));
        // The hint HTML contains an inline img tag, so an image getter tinted with color_18A788 is
        // passed to draw it; the tag handler is null.
        hint.setText(Html.fromHtml(getHint(), MixTextImg.createImageGetterWithColor(WAApplication.instance.getApplicationContext(),getResources().getColor(R.color.color_18A788)), null));

    }

    public void bindListeners() {
        web.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 网页链接
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // A trailing slash is appended to the resolved address before it is parsed into
                // the URI to view.
                intent.setData(Uri.parse(SkinResourcesUtils.resolveString("https://y.qq.com")+"/"));
                startActivity(intent);

            }
        });
        again.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // The static flag is always the inverse of isChecked: ticking the box stores false
                // and unticking it stores true; the value outlasts this activity.
                if(isChecked){
                    FragMenuContentLT.enabled = false;
                }else{
                    FragMenuContentLT.enabled = true;
                }
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到QQMusic
                if (qqMusicIntent != null) startActivity(qqMusicIntent);
                finish();
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void applyTheme() {
        startAnimation();
        root.setBackgroundColor(GlobalUIConfig.backgroundColor);
        vheader.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
        title.setTextColor(GlobalUIConfig.headerTextColor);
        hint.setTextColor(GlobalUIConfig.contentTextColor);
        again.setTextColor(GlobalUIConfig.contentTextColor);

        // Each drawable is wrapped by SkinResourcesUtils, and the wrapped result is what gets
        // tinted and shown; the button background and back icon each get their own ColorStateList
        // built from the same normal and pressed colours.
        Drawable dw = getResources().getDrawable( R.drawable.btn_background);
        Drawable back = getResources().getDrawable( R.drawable.select_icon_menu_back);
        Drawable dw2 = SkinResourcesUtils.wrapDrawable(dw);
        Drawable back2 = SkinResourcesUtils.wrapDrawable(back);
        ColorStateList ccl0	 = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        // If no colour list can be built, the wrapped drawable is used untinted.
        if(ccl0 != null)
            dw2 = SkinResourcesUtils.tintDrawableWithList(dw2, ccl0);
        if ( dw != null && web != null ){
            next.setBackground(dw2);
            next.setTextColor(GlobalUIConfig.buttonTextColor);
        }
        ColorStateList ccl1	 = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        if(ccl1 != null)
            back2 = SkinResourcesUtils.tintDrawableWithList(back2, ccl1);
        if ( back2 != null && backImage != null ){
            backImage.setImageDrawable(back2);
        }
    }

    /**
     * Builds the hint HTML from three parts: a resolved lead-in sentence, an inline img tag drawn
     * by the image getter in initViews, and a sentence whose %s is filled with the resolved app
     * name.
     */
    private String getHint(){
        StringBuilder sb = new StringBuilder();
        sb.append(SkinResourcesUtils.resolveString("qqfm_Click_on_the_player_interface")).append(" <img src='2130838842'/> ");

        sb.append(String.format(SkinResourcesUtils.resolveString("，\n从设备列表选择你的%s音箱。"),SkinResourcesUtils.resolveString("app_name")));
        return sb.toString();

    }

    /**
     * Builds a looping frame animation from up to four skin drawables whose names end in 001 to
     * 004, and skips any the skin lacks. Frames one to three last 500 ms and frame four lasts 2000
     * ms, so with all four present one loop takes 3 × 500 + 2000 = 3500 ms.
     */
    private void startAnimation(){
        AnimationDrawable animap = new AnimationDrawable();
        for (int idx=1; idx<=4; idx++) {
            String id = "sourcemanage_qqmusic_00" + idx;
            if (!SkinResourcesUtils.hasDrawable(id)) continue;

            Drawable logo = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "sourcemanage_qqmusic_00" + idx);
            if ( idx==4 ){
                animap.addFrame(logo, 2000);
            }else{
                animap.addFrame(logo, 500);
            }
        }
        animap.setOneShot(false);
        image.setImageDrawable(animap);
        animap.start();
    }

}
