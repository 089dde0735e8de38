package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.annotation.TargetApi;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.WifiAdmin;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.WiFiActionStatusImpl;

import config.GlobalConstant;
import config.GlobalUIConfig;

public class FragEasyLinkBackBase extends Fragment implements WiFiActionStatusImpl, IPrevOrNextListener
{
    WifiAdmin wifiAdmin = null;

    /**
     * Set text for button "Back"
     *
     * @param view
     * @param str
     */
    public void setPrevButtonText(View view, String str)
    {
        // The button is used without a null check, so the layout must contain this id.
        Button backBtn = (Button) view.findViewById(R.id.veasy_link_prev);
        backBtn.setText(str);
    }

    /**
     * Set text for button "Next"
     *
     * @param view
     * @param str
     */
    public void setNextButtonText(View view, String str)
    {
        // The button is used without a null check, so the layout must contain this id.
        Button nextBtn = (Button) view.findViewById(R.id.veasy_link_next);
        nextBtn.setText(str);
    }

    /**
     * Set title text
     *
     * @param view
     * @param str
     */
    public void setTitleText(View view, String str)
    {
        TextView titleText = (TextView)view.findViewById(R.id.vtxt_title);
        if (titleText != null)
        {
            titleText.setText(str);
        }
    }

    /**
     * Set title color
     *
     * @param view
     * @param color
     */
    public void setTitleColor(View view, int color)
    {
        TextView titleText = (TextView)view.findViewById(R.id.vtxt_title);
        if (titleText != null)
        {
            titleText.setTextColor(color);
        }
    }

    /**
     * Setup button listeners for back/next buttons
     *
     * @param rootView
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setupNavigation(final View rootView)
    {
        // On legacy status bars the header is moved once, after the first layout, when view sizes
        // are known.
        if (shouldTranslateHeader())
        {
            //translate header menu section on the top of the screen
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    // The listener removes itself first, so the header is translated only once per
                    // call.
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                    LinkDeviceAddActivity.translateHeaderMenu(rootView);
                }
            });
        }

        //  Setup steps layout && button listeners
        rootView.findViewById(R.id.easy_link_step_btm);

        // Both buttons are optional; a layout without one simply gets no listener for it.
        View prevButton = rootView.findViewById(R.id.veasy_link_prev);
        if (prevButton != null)
        {
            // Clicks call onPrevious and onNext, which subclasses override.
            prevButton.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onPrevious();
                }
            });
        }

        View nextBtn = rootView.findViewById(R.id.veasy_link_next);
        if (nextBtn != null)
        {
            nextBtn.setOnClickListener(new android.view.View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    onNext();
                }
            });
        }
    }

    /**
     * Set the background for the steps layout
     *
     * @param rootView
     * @param stepBG
     */
    public void setStepBackground(View rootView, Drawable stepBG)
    {
        View stepBtmBar = rootView.findViewById(R.id.easy_link_step_btm);
        if (stepBtmBar != null)
        {
            // setBackgroundDrawable is the older API name, accepted on every API level.
            stepBtmBar.setBackgroundDrawable(stepBG);
        }
    }

    /**
     * Apply the theme for each easy link view
     */
    public void applyTheme(View rootView)
    {
        View stepBtmBar = rootView.findViewById(R.id.easy_link_step_btm);
        TextView titleText = (TextView)rootView.findViewById(R.id.vtxt_title);

        if(stepBtmBar != null)
        {
            stepBtmBar.setBackgroundColor(GlobalUIConfig.stepBarColor);
        }

        if(titleText != null)
        {
            titleText.setTextColor(GlobalUIConfig.titleTextColor);
        }

        Drawable drawable;
        if(GlobalConstant.useColorBackground)
        {
            drawable = new ColorDrawable(GlobalUIConfig.backgroundColor);
        }
        else
        {
            drawable = WAApplication.instance.getResources().getDrawable(R.drawable.launchflow_launchimage_001_an);
        }

        if (drawable != null)
        {
            // setBackground exists only from Jelly Bean (API 16) upward.
            rootView.setBackground(drawable);
        }
    }

    /**
     * Control whether to show back button or not
     *
     * @param rootView
     * @param shown
     */
    public void setPrevShown(View rootView, boolean shown)
    {
        // The GONE variants take the view out of layout; the Visible variants below keep its space
        // with INVISIBLE.
        View drawable = rootView.findViewById(R.id.veasy_link_prev);
        setVisibleOrGone(drawable, shown);
    }

    /**
     * Control whether to show next button or not
     *
     * @param rootView
     * @param shown
     */
    public void setNextShown(View rootView, boolean shown)
    {
        View nextButton = rootView.findViewById(R.id.veasy_link_next);
        setVisibleOrGone(nextButton, shown);
    }

    /**
     * Control whether to show title text or not
     *
     * @param rootView
     * @param shown
     */
    public void setTitleShown(View rootView, boolean shown)
    {
        // This view is not null-checked in setVisibleOrGone, so the layout must contain the title
        // id.
        View nextButton = rootView.findViewById(R.id.vtxt_title);
        setVisibleOrGone(nextButton, shown);
    }

    /**
     * Control the visibility of the back button
     *
     * @param rootView
     * @param visible
     */
    public void setPrevVisible(View rootView, boolean visible)
    {
        View nextButton = rootView.findViewById(R.id.veasy_link_prev);
        setVisibleOrInvisible(nextButton, visible);
    }

    /**
     * Control the visibility of the next button
     *
     * @param rootView
     * @param visible
     */
    public void setNextVisible(View rootView, boolean visible)
    {
        View nextButton = rootView.findViewById(R.id.veasy_link_next);
        setVisibleOrInvisible(nextButton, visible);
    }

    /**
     * Control the icon for the next button
     *
     * @param rootView
     * @param icon
     */
    public void setNextIcon(View rootView, Drawable icon)
    {
        if (icon != null)
        {
            // A drawable needs bounds before setCompoundDrawables; here they are its minimum size.
            icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
            Button button = (Button)rootView.findViewById(R.id.veasy_link_next);
            if (button != null)
            {
                button.setCompoundDrawables(null, null, icon, null);
            }
        }
    }

    // this method hide or show the view param
    private void setVisibleOrInvisible(View view, boolean visibilty)
    {
        if (view != null)
        {
            if (visibilty)
            {
                view.setVisibility(View.VISIBLE);
            }
            else
            {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setVisibleOrGone(View rootview, boolean visibilty)
    {
        // Unlike setVisibleOrInvisible there is no null check, so callers must pass a view that
        // exists.
        if (visibilty)
        {
            rootview.setVisibility(View.VISIBLE);
        }
        else
        {
            rootview.setVisibility(View.GONE);
        }
    }

    //  Listener for back/next button * gesture
    public void onPrevious()
    {
        // Override me
    }

    public void onNext()
    {
        // Override me
    }

    protected boolean shouldTranslateHeader()
    {
        return LinkDeviceAddActivity.isLegacyStatusBar();
    }

    /**
     * Remove the saved configuration of the selected network
     */
    public void deleteWifiConfiguration()
    {
        // The WifiAdmin is created on first use and then reused.
        if (wifiAdmin == null)
        {
            wifiAdmin = new WifiAdmin(WAApplication.instance);
        }
        ScanResult scanResult = LinkDeviceAddActivity.selectedScanResult;
        // Nothing is removed when no scan result has been selected.
        if (scanResult != null)
        {
            LogsUtil.logVerbose("MUZO-UI", "Delete WifiConfiguration " + scanResult.SSID);
            wifiAdmin.removeNetwork(scanResult.SSID);
        }
    }

    /**
     * Go back to the device search step if no device is known,
     * otherwise close the activity
     */
    protected void returnToSearch()
    {
        // With no known devices the flow restarts at device search; otherwise the activity is
        // closed. Both need an attached activity.
        if (!WAUpnpDeviceManager.getInstance().hasDevices()
                && getActivity() != null)
        {
            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_SEARCH);
        }
        else if (getActivity() != null)
        {
            getActivity().finish();
        }
    }

    //  Easy link service status
    //  @see WiFiActionStatusImpl
    @Override
    public void onStepEnter()
    {
    }

    @Override
    public void onStepExit()
    {
    }

    //  Set-up steps of the screens; each screen overrides the ones it has
    public void initViews()
    {
    }

    public void initView()
    {
    }

    public void findViews()
    {
    }

    public void initData()
    {
    }

    public void initListeners()
    {
    }

    public void setListeners()
    {
    }

    public void setClickListeners()
    {
    }

    public void bindListeners()
    {
    }

    public void bindSlots()
    {
    }

    public void initUtils()
    {
    }

    public void applySkinTheme()
    {
    }

    public void applySkin()
    {
    }

    public void setupTheme()
    {
    }

    public void setupUi()
    {
    }

    public void setupBackgrounds()
    {
    }
}
