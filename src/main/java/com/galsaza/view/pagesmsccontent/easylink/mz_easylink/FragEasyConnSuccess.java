/*
 * Success screen shown once a speaker has joined. It picks a speaker image by device model from a
 * skin-supplied array and shows the device name in the success line. On Next it either sends the
 * user to AliasSettingActivity when the name is blank or equals the SSID, or checks Alexa support.
 * The alias screen reports back through onActivityResult with request code 1. The Alexa path,
 * authorizeAlexa, shows a loading dialog, asks AmazonRequestAction for the login state, posts the
 * answer to the handler, then replaces this screen with FragAmazonAlexaReadyInfo.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.amazon.AmazonRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.GlobalConstant;

/**
 * @ingroup MUZO
 * Connection success screen
 */
public class FragEasyConnSuccess extends FragEasyLinkBackBase implements IInitView
{
    View rootView;

    private TextView successTextView;
    private TextView hintView;
    private ImageView speakerIconView;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the fragment; the Amazon
     * callbacks post to it so the fragment swaps run on that thread.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.frag_link_conn_success, null);
        }

        initViews();
        initListeners();
        initData();

        setupNavigation(rootView);

        return rootView;
    }

    public void initViews()
    {
        successTextView = (TextView) rootView.findViewById(R.id.tv_suc_txt);
        hintView = (TextView) rootView.findViewById(R.id.tv_label1);
        speakerIconView = (ImageView) rootView.findViewById(R.id.iv_speaker_icon);

        if (hintView != null)
        {
            hintView.setText(SkinResourcesUtils.resolveString("Select the room where this speaker is located in the next screen"));
        }

        // A result of zero or less means no array was found; the whole block is then skipped,
        // leaving success text, button texts and visibility as the layout defines them.
        int resid = SkinResourcesUtils.getColorValue("varo_speaker_img_array");
        if (resid > 0)
        {
            //	Handling icons array

            TypedArray imgArray = WAApplication.instance.getResources().obtainTypedArray(resid);
            int count = imgArray.length();
            int[] resIdArray = new int[count];
            for(int i = 0; i< count; i++)
            {
                resIdArray[i] = imgArray.getResourceId(i, 0);
            }
            imgArray.recycle();

            DeviceItem device = ((LinkDeviceAddActivity)getActivity()).getCurrentDevice();
            String deviceName = "";
            if(device != null)
            {
                deviceName = device.name;

                if(device.deviceModel != null)
                {
                    // Known models set the static linkStepIndex to 0, 1 or 2; any other model
                    // keeps the value left from before. The image array must therefore hold at
                    // least three entries, e.g. index 2 needs length 3.
                    if(device.deviceModel.equals("JunLan02013"))
                    {
                        LinkDeviceAddActivity.linkStepIndex = 0;
                    }
                    else if(device.deviceModel.equals("JunLan07015"))
                    {
                        LinkDeviceAddActivity.linkStepIndex = 1;
                    }
                    else if(device.deviceModel.equals("JunLan03012"))
                    {
                        LinkDeviceAddActivity.linkStepIndex = 2;
                    }
                }
            }

            speakerIconView.setBackgroundResource(resIdArray[LinkDeviceAddActivity.linkStepIndex]);
            // deviceName stays empty when there is no current device; the resolved text needs a %s
            // placeholder for the name to appear.
            successTextView.setText(String.format(SkinResourcesUtils.resolveString("%s SPEAKER HAS BEEN SUCCESSFULLY CONNECTED!")
                    ,deviceName));

            setPrevButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_BACK").toUpperCase());
            setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Next").toUpperCase());

            setPrevVisible(rootView, false);
            setTitleShown(rootView, false);
            setNextVisible(rootView, true);
        }
    }

    public void initListeners()
    {
    }

    public void initData()
    {
        initExtra();
    }

    @Override
    public void onPrevious()
    {
        if (getActivity() != null)
        {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onNext()
    {
        super.onNext();

        DeviceItem device = ((LinkDeviceAddActivity)getActivity()).getCurrentDevice();
        if(device != null)
        {
            // A blank name such as "  ", or a name equal to the Wi-Fi SSID, sends the user to the
            // alias screen and waits for its result instead of closing.
            if (device.name.trim().length() == 0
                    || device.name.equals(device.ssidName))
            {
                AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp",device);
                Intent alias = new Intent(getActivity(), AliasSettingActivity.class);
                alias.putExtra("fromWPS", "fromWPS");

                // Request code 1 is the one onActivityResult checks for.
                startActivityForResult(alias, 1);
            }
            else
            {
                //	Authorize the alexa service if the device supports it
                DeviceItem cDevice = WAApplication.instance.selectedDevice;
                // This branch uses the application's selectedDevice rather than the activity's
                // current device; if that is null, nothing happens and the screen stays.
                if(cDevice != null)
                {
                    LogsUtil.logVerbose("AMAZON_Alexa", "deviceItem.Name: " + cDevice.name + "   " + cDevice.deviceProperty.alexaVersion);

                    // Alexa setup needs both a non-empty alexaVersion and the global alexaEnabled
                    // flag; otherwise the activity finishes.
                    if (!StringUtils.isEmpty(WAApplication.instance.selectedDevice.deviceProperty.alexaVersion)
                            && GlobalConstant.alexaEnabled
                            )
                    {
                        authorizeAlexa(cDevice);
                    }
                    else
                    {
                        getActivity().finish();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1 with result code 2 goes on: a result carrying an "Alexa" extra starts
        // authorization for the current device, and every other outcome finishes the activity.
        if (requestCode == 1 && resultCode == 2)
        {
            if (data.hasExtra("Alexa"))
            {
                DeviceItem device = ((LinkDeviceAddActivity)getActivity()).getCurrentDevice();
                if(device != null)
                {
                    authorizeAlexa(device);
                }
            }
            else
            {
                getActivity().finish();
            }
        }
        else
        {
            getActivity().finish();
        }
    }

    private void authorizeAlexa(final DeviceItem deviceItem)
    {
        //	Show a loading dialog while querying the alexa login state
        WAApplication.instance.showLoading(getActivity(), true,
                SkinResourcesUtils.resolveString("adddevice_Please_wait"));

        // The loading dialog shown just above is hidden again in both callbacks.
        AmazonRequestAction.getUserInfo(deviceItem, "ALEXA",
                new AmazonRequestAction.IAmazonLoginCallback()
                {
                    @Override
                    public void onSuccess(final AmazonLoginInfo info)
                    {
                        WAApplication.instance.showLoading(getActivity(), false, null);
                        if(handler != null)
                        {
                            handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // A status other than "login" or "not login" posts no screen
                                    // change, so the user stays on this screen.
                                    if(info.status.equals("login"))
                                    {
                                        showAlexaReadyInfo(deviceItem, true);
                                    }
                                    else if(info.status.equals("not login"))
                                    {
                                        showAlexaReadyInfo(deviceItem, false);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(int failcode, Exception error)
                    {
                        handler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // On failure the ready-info screen is still shown as not logged
                                // in, followed by a fail toast.
                                showAlexaReadyInfo(deviceItem, false);

                                WAApplication.instance.showToast(getActivity(), true,
                                        SkinResourcesUtils.resolveString("adddevice_Fail"));
                                WAApplication.instance.showLoading(getActivity(), false, null);
                            }
                        });
                    }
                });
    }

    private void showAlexaReadyInfo(DeviceItem deviceItem, boolean bIsLoggedIn)
    {
        FragAmazonAlexaReadyInfo readyInfo = new FragAmazonAlexaReadyInfo();
        DataInfo dInfo = new DataInfo();
        dInfo.deviceItem = deviceItem;
        // The type field carries the container id R.id.vlink_add_frame.
        dInfo.type = R.id.vlink_add_frame;
        readyInfo.setDeviceInfo(dInfo);
        // The login flag passed in from the callback decides how the ready-info screen is set up;
        // the swap is done with replaceFragment and false.
        readyInfo.setLoggedIn(bIsLoggedIn);
        readyInfo.setInLinkFlow(true);
        ((LinkDeviceAddActivity)getActivity()).replaceFragment(readyInfo, false);
    }

    private void initExtra()
    {
    }
}
