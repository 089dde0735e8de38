/*
 * Shows one guide page whose image, hint and button visibility depend on its page number. setPage
 * fixes the number before the page is displayed. The number is also saved under "page" and
 * restored, so a recreated instance shows the same page. Page 1 and page 2 hide the button. Any
 * other number shows it, and the button opens LinkDeviceAddActivity with a "LinkLoader" extra
 * chosen from the Wi-Fi state, then finishes the current activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.GlobalUIConfig;

public class FragFirstGuidePager extends Fragment {
    private View rootView;
    /**
     * Defaults to 1. Any value other than 1 or 2 takes the last-page branch.
     */
    private int page = 1;

    private Button nextButton;
    private ImageView guideImg;
    private TextView hintText;

    public void setPage(int pageIdx)
    {
        page = pageIdx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the saved number and falls back to the current field when the key is
            // absent.
            page = savedInstanceState.getInt("page", page);
        }
        // Inflated fresh on each call, with attachToRoot false because the pager attaches the
        // returned view itself.
        rootView = inflater.inflate(R.layout.frag_first_guide_pager,container,false);
        bindViews();
        setupListeners();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A fragment recreated by the framework does not get setPage called again, so the number
        // must travel in the saved state.
        outState.putInt("page", page);
    }

    private void bindViews()
    {
        nextButton = (Button) rootView.findViewById(R.id.next_btn);
        guideImg = (ImageView) rootView.findViewById(R.id.guide_pager_img);
        hintText = (TextView) rootView.findViewById(R.id.guide_pager_hint);
        // The button text is set for every page, even though only the last page shows the button.
        nextButton.setText(SkinResourcesUtils.resolveString("adddevice_EXPERIENCE_NOW"));

        Drawable img = null;
        String hint = "";
        // For example, page 2 takes the second image and hint and hides the button. INVISIBLE
        // still reserves its space, so the layout matches across pages.
        if (page == 1)
        {
            img = SkinResourcesUtils.getDrawable(WAApplication.instance,0,"lunch_hints_001");
            hint = SkinResourcesUtils.resolveString("adddevice_lunch_hints_001");
            nextButton.setVisibility(View.INVISIBLE);
        }else if(page == 2)
        {
            img = SkinResourcesUtils.getDrawable(WAApplication.instance,0,"lunch_hints_002");
            hint = SkinResourcesUtils.resolveString("adddevice_lunch_hints_002");
            nextButton.setVisibility(View.INVISIBLE);
        }else
        {
            // Also reached for any number other than 1 or 2.
            img = SkinResourcesUtils.getDrawable(WAApplication.instance,0,"lunch_hints_003");
            hint = SkinResourcesUtils.resolveString("adddevice_lunch_hints_003");
            nextButton.setVisibility(View.VISIBLE);
        }

        // The image and hint views are null-checked before use.
        if (guideImg != null)
        {
            guideImg.setImageDrawable(img);
        }

        if (hintText != null)
        {
            hintText.setText(hint);
        }

        // Uses the same normal/pressed tint as the enabled Continue button on the speaker
        // selection screen.
        Drawable buttonDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable tintedDrawable = SkinResourcesUtils.wrapDrawable(buttonDrawable);
        final ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        if (colorStateList != null) {
            tintedDrawable = SkinResourcesUtils.tintDrawableWithList(tintedDrawable, colorStateList);
        }

        if (buttonDrawable != null) {
            if(nextButton != null) {
                nextButton.setBackground(tintedDrawable);
                nextButton.setTextColor(GlobalUIConfig.buttonTextColor);
            }
        }
    }

    private void setupListeners()
    {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchDeviceActivity();
            }
        });
    }

    /**
     * Only a connected Wi-Fi interface counts, so mobile data alone reports false.
     */
    private boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager)WAApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // getNetworkInfo returns null on devices without a Wi-Fi interface: not connected.
        return wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * The network check and startActivity run on a worker thread while finish() runs immediately
     * on the caller. The activity is captured before the thread starts, so run() does not depend
     * on the fragment still being attached.
     */
    private void launchDeviceActivity()
    {
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The "LinkLoader" extra is the only thing that differs between the two outcomes,
                // with "no wifi" when Wi-Fi is down.
                Intent intent = new Intent(activity, LinkDeviceAddActivity.class);

                if(!isNetworkConnected()) {
                    intent.putExtra("LinkLoader", "no wifi");
                }else {
                    intent.putExtra("LinkLoader", "home oncreated");
                }

                activity.startActivity(intent);
            }
        }).start();

        activity.finish();
    }
}
