package com.galsaza.view.pagesdevcenter.local;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

public class AboutCompanyFragment extends Fragment implements IInitView{
    private ImageView backButton;
    private TextView titleText;
    private ImageView companyLogo;
    private TextView introText;
    private TextView copyrightText;
    private View rootView;
    private Resources resources;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept across view recreations; a reused root is detached from its old parent
        // first, since a view cannot be added to a second parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_about_company, null);
        } else {
            ViewGroup p = (ViewGroup) rootView.getParent();
            if (p != null) {
                p.removeView(rootView);
            }
        }
        // Assigned before initViews because the title text and the link span colour both read it.
        resources = WAApplication.instance.getResources();
        initViews();
        initListeners();
        initData();
        return rootView;
    }

    @Override
    public void initViews() {
        introText = (TextView) rootView.findViewById(R.id.txt_introduction);
        copyrightText = (TextView) rootView.findViewById(R.id.txt_copyright);
        companyLogo = (ImageView) rootView.findViewById(R.id.vimg_company);
        backButton = (ImageView) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);
        titleText.setText(resources.getString(R.string.app_title).toUpperCase());
        // The logo comes from the skin resources and is set only when found; otherwise the
        // ImageView keeps whatever the layout gives it.
        Drawable drawable= SkinResourcesUtils.getDrawable(WAApplication.instance,0,"ggmm_logo");
        if(drawable!=null){
            companyLogo.setImageDrawable(drawable);
        }
        setupIntroText();
    }

    /**
     * 设置一个可点击url，点击时跳转到系统默认浏览器
     */
    private void setupIntroText(){
        if(introText != null) {
            String textResource = SkinResourcesUtils.resolveString("setting_About_ggmm_note_001");
            String clickText = SkinResourcesUtils.resolveString("ggmm_www_ggmm_com");

            SpannableString ss = new SpannableString(textResource);
            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(resources.getColor(R.color.bg_theme));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    openWebsite();
                }
            };
            // The link text must occur in the intro text; the span covers its first occurrence, so
            // link text found at index 10 with length 12 spans characters 10 to 22.
            ss.setSpan(clickableSpan, textResource.indexOf(clickText), textResource.indexOf(clickText) + clickText.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            introText.setText(ss);

            // LinkMovementMethod is what routes taps to the ClickableSpan, and the transparent
            // highlight stops a coloured box appearing over the tapped text.
            introText.setHighlightColor(Color.TRANSPARENT);
            introText.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void openWebsite() {
        // Opens the address from the skin string with a standard view action, letting the system
        // pick the app that handles it.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(SkinResourcesUtils.resolveString("ggmm_http___www_ggmm_com"));
        intent.setData(content_url);
        getActivity().startActivity(intent);
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragTabUtils.popBackStack2(getActivity());
            }
        });

    }

    @Override
    public void initData() {

        setCopyrightText();

    }

    private void setCopyrightText() {

        String str = SkinResourcesUtils.resolveString("setting_About_ggmm_note_002");
        copyrightText.setText(str);
    }
}
