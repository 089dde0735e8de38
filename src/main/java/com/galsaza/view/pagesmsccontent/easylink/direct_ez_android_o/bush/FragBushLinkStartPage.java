/*
 * First screen of this speaker-add branch, with two choices. The first button records product 0
 * and sends the hosting LinkDeviceAddActivity straight to the direct select-device step. The
 * second button pushes a FragBushDeviceList, where product 1 is chosen. The view is inflated once
 * and cached, then set up by initViews, setListeners and initData in that order. Back calls
 * returnToSearch after the base handling.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.bush;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.GlobalUIConfig;

public class FragBushLinkStartPage extends FragDirectLinkBase implements IInitView {

    private View rootView = null;

    private Button muzoButton = null;
    private Button otherButton = null;
    private TextView label;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_bush_link_start_page, null);
        }

        initViews();
        setListeners();
        initData();

        return rootView;
    }

    public void initViews() {
        muzoButton = (Button) rootView.findViewById(R.id.btn_muzo);
        otherButton = (Button) rootView.findViewById(R.id.btn_other);
        label = (TextView) rootView.findViewById(R.id.tv_label1);

        otherButton.setText(SkinResourcesUtils.resolveString("adddevice_Add_other_MUZO_compatible_speakers"));
        muzoButton.setText(SkinResourcesUtils.resolveString("adddevice_MUZO_Cobblestone"));
        label.setText(SkinResourcesUtils.resolveString("adddevice_Please_select_the_category_of_speakers_you_want_to_add"));
    }

    public void setListeners() {
        muzoButton.setOnClickListener(clickListener);
        otherButton.setOnClickListener(clickListener);
    }

    public void initData() {
        applyStyle();
    }

    public void applyStyle() {
        applyTheme(rootView);

        // Text sizes are given in raw pixels scaled by screen density, which matches dp sizing. At
        // density 2.0, for example, muzoButton gets 18 * 2.0 = 36 px and otherButton 15 * 2.0 = 30
        // px.
        DisplayMetrics dm = WAApplication.instance.getResources().getDisplayMetrics();
        float d = dm.density;
        muzoButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 18 * d);
        otherButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 15 * d);

        Drawable background = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable btn_bg = SkinResourcesUtils.wrapDrawable(background);
        // When a normal/pressed colour state list can be built, the wrapped background is tinted
        // with it; otherwise the untinted wrapped drawable is used.
        ColorStateList csl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        if (csl != null) {
            btn_bg = SkinResourcesUtils.tintDrawableWithList(btn_bg, csl);
        }
        // Only otherButton receives this background; muzoButton keeps whatever background its
        // layout gives it.
        if (btn_bg != null && otherButton != null)
            otherButton.setBackground(btn_bg);
    }

    /**
     * One listener serves both buttons and tells them apart by object identity. A click from any
     * other view does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == muzoButton) {
                selectProduct(0);
                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_SELECT_DEVICE);
            }
            else if (v == otherButton) {
                FragBushDeviceList f = new FragBushDeviceList();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(f, true);
            }
        }
    };

    @Override
    public void onPrevious() {
        super.onPrevious();
        returnToSearch();
    }

}
