/*
 * Builds a list of speaker models from two parallel skin string arrays, lets the user pick one,
 * and then moves to the next setup screen. onCreateView inflates the layout only once and keeps
 * it, but it binds views, wires listeners and applies the theme on every call. The chosen row
 * position is written to the static LinkDeviceAddActivity.linkStepIndex. loadDevices resets that
 * field to -1 on each view creation. The Continue button stays disabled until a row reports that
 * it is checked, and pressing it replaces this fragment with FragEasyLinkNewZoloDevice through the
 * host activity.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 选择音箱界面
 */
public class FragEasyLinkNewZoloSelect extends FragEasyLinkBackBase implements IInitView
{
    /**
     * Cached across onCreateView calls, so the layout is inflated once per fragment instance and
     * reused afterwards.
     */
    private View    rootView    = null;
    private Button  button;
    private ListView listView;
    private ZoloDeviceAdapter  adapter;
    /**
     * Rebuilt by loadDevices each time initViews runs, then handed to a new adapter.
     */
    private List<ZoloDeviceItem> list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_easy_link_zolo_select, null);
        }

        // Order matters: initViews creates the button and adapter that initListeners attaches to,
        // and refreshTheme styles that same button.
        initViews();
        initListeners();
        refreshTheme();
        setupNavigation(rootView);
        setTitleText(rootView,SkinResourcesUtils.resolveString("adddevice_Add_Device").toUpperCase());
        setNextVisible(rootView, false);
        return rootView;
    }

    public void initViews()
    {
        // Must run before the adapter is created, because the adapter receives this list.
        loadDevices();

        button = (Button) rootView.findViewById(R.id.btn_ready);
        listView = (ListView) rootView.findViewById(R.id.dev_list);

        adapter = new ZoloDeviceAdapter(list,getActivity());
        listView.setAdapter(adapter);
        // Stays disabled until the adapter's checked listener sees a row selected.
        button.setEnabled(false);
        button.setText(SkinResourcesUtils.resolveString("adddevice_Continue"));
    }

    private void loadDevices()
    {
        // -1 表示尚未选择音箱
        LinkDeviceAddActivity.linkStepIndex = -1;

        list = new ArrayList<>();
        // names and resources are read as parallel arrays: entry i of each describes one speaker.
        // The loop is bounded by names, so resources needs at least as many entries.
        String[] names = SkinResourcesUtils.getStringArray("zolo_speaker_name_array");
        String[] resources = SkinResourcesUtils.getStringArray("zolo_speaker_img_array");

        for (int i = 0;i < names.length; i++)
        {
            ZoloDeviceItem item = new ZoloDeviceItem();
            // Each names entry is a string key, which is resolved to its display text here.
            item.setName(SkinResourcesUtils.resolveString(names[i]));
            // The checked image is the normal image tinted with the highlight colour. If the image
            // is not found, both images stay null.
            Drawable normalImg = SkinResourcesUtils.getDrawable(WAApplication.instance,0,resources[i]);
            Drawable checkedImg = null;
            if (normalImg != null) {
                checkedImg = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, normalImg, GlobalUIConfig.highlightColor);
            }
            item.setNormalImage(normalImg);
            item.setCheckedImage(checkedImg);
            list.add(item);
        }
    }

    public void initListeners()
    {
        // Clicking Continue goes straight to onNext.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNext();
            }
        });

        adapter.setCheckedListener(new ZoloDeviceAdapter.GetCheckedStatusListener() {
            @Override
            public void onItemChecked(int pos) {
                // Row positions come from the adapter's setPos and are never negative. For
                // example, checking the second row sets the index to 1 and enables the button.
                LinkDeviceAddActivity.linkStepIndex = pos;
                if (LinkDeviceAddActivity.linkStepIndex != -1)
                {
                    button.setEnabled(true);
                    // Re-tints the button with a normal/pressed state list. The first style from
                    // applyButtonStyle builds its list from buttonPressedColor for both states.
                    Drawable buttonDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
                    Drawable tintedDrawable = SkinResourcesUtils.wrapDrawable(buttonDrawable);
                    final ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
                    if (colorStateList != null) {
                        tintedDrawable = SkinResourcesUtils.tintDrawableWithList(tintedDrawable, colorStateList);
                    }

                    // The background and text colour change only when the base drawable was
                    // loaded.
                    if (buttonDrawable != null) {
                        if(button != null) {
                            button.setBackground(tintedDrawable);
                            button.setTextColor(GlobalUIConfig.buttonTextColor);
                        }
                    }
                }
            }
        });
    }

    public void refreshTheme() {
        applyButtonStyle();
    }

    private void applyButtonStyle() {
        // Sets the button's first look and the page colours, and runs on each onCreateView through
        // refreshTheme.
        Drawable buttonDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable tintedDrawable = SkinResourcesUtils.wrapDrawable(buttonDrawable);
        final ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonPressedColor, GlobalUIConfig.buttonPressedColor);
        if (colorStateList != null) {
            tintedDrawable = SkinResourcesUtils.tintDrawableWithList(tintedDrawable, colorStateList);
        }

        if (buttonDrawable != null) {
            if(button != null) {
                button.setBackground(tintedDrawable);
                button.setTextColor(GlobalUIConfig.buttonTextColor);
            }
        }

        rootView.setBackgroundColor(GlobalUIConfig.easyLinkBackgroundColor);
        // The bottom bar is optional in the layout, so a missing view is skipped.
        View btmLayout = rootView.findViewById(R.id.easy_link_step_btm);
        if (btmLayout != null) {
            btmLayout.setBackgroundColor(GlobalUIConfig.easyLinkBottomColor);
        }
    }

    @Override
    public void onPrevious() {
        // Back from this screen closes the whole host activity instead of returning to an earlier
        // fragment.
        super.onPrevious();
        if(getActivity()!=null)
        {
            getActivity().finish();
        }

    }

    @Override
    public void onNext() {
        super.onNext();
        if(getActivity()!=null)
        {
            // The host must be a LinkDeviceAddActivity, because the cast below fails for any other
            // activity.
            FragEasyLinkNewZoloDevice fragment = new FragEasyLinkNewZoloDevice();
            ((LinkDeviceAddActivity) getActivity()).replaceFragment(fragment, true);
        }
    }
}
