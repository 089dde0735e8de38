/*
 * Runs the naming step shown after a device connects in the add-device flow: the user types a name
 * or picks one from a list of suggestions, and the name is checked against known devices before it
 * is sent. The name goes straight to the device, or to its master when the phone has lost Wi-Fi
 * and the device is a slave. Failed sends are retried a bounded number of times. The setup then
 * either closes the activity or opens an Alexa page, depending on login status. onCreateView must
 * run initViews before bindListeners and loadBackgrounds, because both use the views that
 * initViews looks up.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceAliasAction;
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.action.amazon.AmazonRequestAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.FabriqDeviceNameAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AmazonLoginInfo;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class FragFabriqDirectConnectSuccess extends FragEasyLinkBackBase implements IInitView
{
    /**
     * Kept across onCreateView calls, so the layout is inflated once per fragment instance and
     * reused afterwards.
     */
    private View    rootView        = null;
    private ImageView            bgImage         = null;
    private ImageView            previewImage    = null;
    private ImageView            dividerImage    = null;
    private Resources            resources       = null;
    private TextView             titleView       = null;
    private TextView             headlineView    = null;
    private TextView             hintView        = null;
    private TextView             subHintView     = null;
    private EditText             nameInput       = null;
    private ListView             nameList        = null;
    private Button               continueButton  = null;
    private FabriqDeviceNameAdapter nameAdapter     = null;
    /**
     * Used by saveDeviceName to store the chosen name as an alias keyed by the device uuid.
     */
    DeviceAliasAction  aliasAction  = new DeviceAliasAction();
    /**
     * Written by the list callback, by the default-name setup and again on Continue, where the
     * input text wins over any earlier list pick.
     */
    private String              selectedName    = null;
    /**
     * Raw skin keys; each one goes through resolveString before it is compared or shown.
     */
    String[]                    suggestedNames;
    View stepBottomView;

    /**
     * Called by the adapter when a row is picked. It copies the name into the input and moves the
     * cursor to the end; the setText also fires the text watcher, which re-syncs the adapter's
     * highlight.
     */
    FabriqDeviceNameAdapter.ICheckChangedListener checkChangedListener = new FabriqDeviceNameAdapter.ICheckChangedListener() {

                @Override
                public void onCheckChanged(int position, String name)
                {
                    selectedName = name;
                    nameInput.setText(selectedName);
                    nameInput.setSelection(selectedName.length());
                }
            };

    /**
     * A no-argument Handler binds to the looper of the thread that constructs the fragment. It
     * serves message 10 and also carries the Amazon callbacks back onto that looper.
     */
    private Handler messageHandler  = new Handler()
    {
        public void handleMessage(final Message msg)
        {
            super.handleMessage(msg);

            switch (msg.what)
            {
                case 10:    // EditText text changed: update selected name in list
                    if (nameAdapter != null)
                    {
                        // Reads the live input text instead of anything in the message, so several
                        // queued messages all apply the latest text.
                        nameAdapter.setSelectedName(nameInput.getText().toString());
                        nameAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    public FragFabriqDirectConnectSuccess() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view may have only one parent, so a reused rootView is detached from its old container
        // first; otherwise adding it again would throw IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_connect_success, null);
        } else if (rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }

        initViews();
        bindListeners();
        loadBackgrounds();

        return rootView;
    }

    public void onResume() {
        super.onResume();
    }

    public void initViews() {

        resources           = WAApplication.instance.getResources();
        bgImage             = (ImageView) rootView.findViewById(R.id.vimg1);
        previewImage        = (ImageView) rootView.findViewById(R.id.vimg2);
        dividerImage        = (ImageView) rootView.findViewById(R.id.vline);
        headlineView        = (TextView) rootView.findViewById(R.id.vtxt1);
        hintView            = (TextView) rootView.findViewById(R.id.vtxt21);
        subHintView         = (TextView) rootView.findViewById(R.id.vtxt22);
        nameInput           = (EditText) rootView.findViewById(R.id.vedit1);
        nameList            = (ListView) rootView.findViewById(R.id.vlist);
        continueButton      = (Button) rootView.findViewById(R.id.vbtn1);
        titleView           = (TextView) rootView.findViewById(R.id.vtxt_title);
        stepBottomView      = rootView.findViewById(R.id.easy_link_fabriq_step_btm);

        headlineView.setText(SkinResourcesUtils.resolveString("CONNECTION\nSUCCESSFUL"));
        hintView.setText(SkinResourcesUtils.resolveString("Choose a name for your speaker:"));
        subHintView.setText(SkinResourcesUtils.resolveString("Or choose from the list below:"));
        titleView.setText(SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("adddevice_setup")));
        continueButton.setText(SkinResourcesUtils.resolveString("adddevice_Continue").toUpperCase());

        // Assumes the host is LinkDeviceAddActivity; any other host makes this cast throw.
        LinkDeviceAddActivity activity  = (LinkDeviceAddActivity) getActivity();
        DeviceItem deviceItem = activity.getCurrentDevice();

        if (deviceItem != null)
        {
            // Falls back to the SSID when the device has no name. For example, name "" and
            // ssidName "Speaker_AB" prefill "Speaker_AB".
            String defaultName = StringUtils.isEmpty(deviceItem.name) ? deviceItem.ssidName : deviceItem.name;
            nameInput.setText(defaultName);
            nameInput.setSelection(defaultName.length());
            selectedName = defaultName;
        }

        suggestedNames      = SkinResourcesUtils.getStringArray("devicemanage_devicerename_list_002");

        nameAdapter         = new FabriqDeviceNameAdapter(getActivity());

        // At this point suggestionSet holds at most the selected device's name. The resolved
        // suggestions are added to it only after filtering, so that every name gets a check state.
        Set<String> suggestionSet = new HashSet<String>(20);
        Set<String> nameSet = new TreeSet<String>();

        if (WAApplication.instance.selectedDevice != null)
        {
            nameSet.add(WAApplication.instance.selectedDevice.name);
            suggestionSet.add(WAApplication.instance.selectedDevice.name);
        }

        // The display list starts with the selected device's name. Sorting with a null comparator
        // uses natural String order.
        Vector<String> sortedNames = new Vector<String>(20);
        sortedNames.addAll(suggestionSet);
        Collections.sort(sortedNames, null);

        // Build list from existing name set, and place suggested names at the end in alphabetical order
        List<String> identifiedSuggestions = new ArrayList<String>();

        // Drops any suggestion equal to a name already in suggestionSet. With {"Kitchen"} and
        // suggestions resolving to "Kitchen" and "Office", only "Office" is kept.
        for (int i = 0; i < suggestedNames.length; ++i)
        {
            boolean identified = false;

            for (String existingName : suggestionSet)
            {
                // If we have suggestion matching an existing device name — skip it
                if (existingName.equals(SkinResourcesUtils.resolveString(suggestedNames[i])))
                {
                    identified = true;
                    break;
                }
            }

            if (!identified)
            {
                identifiedSuggestions.add(SkinResourcesUtils.resolveString(suggestedNames[i]));
            }
        }

        // String.compareTo is case-sensitive, so uppercase letters sort first: "Zeta" comes before
        // "alpha".
        Collections.sort(identifiedSuggestions, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareNames(o1, o2);
            }

            private int compareNames(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });

        // The final order is the current device name, then the remaining suggestions in sorted
        // order.
        sortedNames.addAll(identifiedSuggestions);

        // Registers every resolved suggestion, including filtered duplicates, so that nameMap
        // below has a false entry for each.
        for (int i = 0; i < suggestedNames.length; ++i)
        {
            suggestionSet.add(SkinResourcesUtils.resolveString(suggestedNames[i]));
        }

        // This local nameList shadows the ListView field, which is why the adapter is attached
        // through this.nameList.
        List<String> nameList = new ArrayList<String>();
        Map<String, Boolean> nameMap = new HashMap<String, Boolean>();


        // Holds only the names from nameSet, so it contains at most the selected device's name.
        nameList.addAll(nameSet);

        for (String name : suggestionSet)
        {
            nameMap.put(name, false);
        }

        nameAdapter.setNames(sortedNames);
        nameAdapter.setCheckStates(nameMap);
        nameAdapter.setNameList(nameList);
        // Highlights the row that matches the prefilled default name, if there is one.
        nameAdapter.setSelectedName(nameInput.getText().toString());

        nameAdapter.setListener(checkChangedListener);

        this.nameList.setAdapter(nameAdapter);
    }

    public void bindListeners() {
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Posts a message instead of touching the adapter directly; the refresh runs later
                // on the handler's looper, in case 10.
                messageHandler.sendEmptyMessage(10);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

       continueButton.setOnClickListener(new View.OnClickListener()
       {
           public void onClick(View view)
           {
               selectedName = nameInput.getText().toString();

               // Blocks a name already used by another known device and shows a toast; nothing is
               // sent in that case.
               if (isNameTaken(selectedName))
               {
                   WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("Please Refresh,This Name Has Been Used"));
                   return;
               }

               submitDeviceName(selectedName);
           }
       });
    }

    /**
     * Ignores an empty name or a null device. Otherwise it updates the in-memory name, stores the
     * alias, and copies the name into routerAlias of every slave grouped under the selected
     * device's name.
     */
    private void saveDeviceName(String name, DeviceItem device) {
        if (name.equals("") || device == null)
            return;

        device.name = name;
        aliasAction.updateAliasDevice(device.uuid, device);

        List<DeviceItem> slaves = WASlaveListDeviceManager.getInstance().getDevicesByGroup(WAApplication.instance.selectedDevice.name);

        for (int i = 0; i < slaves.size(); ++i) {
            slaves.get(i).routerAlias = name;
        }
    }

    /**
     * An empty name clears the input and returns before any loading indicator is shown. For a
     * pendingSlave value other than "slave" or "master", no request is sent, and the indicator
     * stays up until the 15 s timer below hides it.
     */
    private void submitDeviceName(final String name)
    {
        if (StringUtils.isEmpty(name))
        {
            nameInput.setText("");
            return;
        }

        final DeviceItem device = WAApplication.instance.selectedDevice;
        if (device == null)
            return;

        WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
        // Hides the loading indicator after 15000 ms, whatever the outcome of the requests.
        Handler delay = new Handler();
        delay.postDelayed(new Runnable() {
            @Override
            public void run() {
                WAApplication.instance.showLoading(getActivity(), false, null);
            }
        }, 15000);

        LogsUtil.log("MUZO-UI", "pendSlave: " + device.pendingSlave);
        if (device.pendingSlave.equals("slave")) {

            // A slave is renamed directly while Wi-Fi is up. Without Wi-Fi, it is renamed through
            // its master, found by device.router, and only if the device is in the slave list and
            // that master is known.
            if (!WAApplication.instance.wifiDisconnected)
            {
                sendNameDirect(device, name);
            }
            else if (WASlaveListDeviceManager.getInstance().getDevice(device.uuid) != null)
            {
                DeviceItem master = WAUpnpDeviceManager.getInstance().getDevice(device.router);

                if (master != null)
                    sendNameViaSlave(master, device, name);
            }
        }
        else if (device.pendingSlave.equals("master"))
        {
            sendNameDirect(device, name);
        }
    }

    /**
     * Shared by both sender methods and only ever incremented, so failures add up across every
     * submission made in this fragment instance.
     */
    private int retryCount = 0;
    private final int maxRetries = 3;
    private void sendNameViaSlave(final DeviceItem master, final DeviceItem slave, final String name)
    {
        // The check uses ">", so with maxRetries 3 the counts 0 through 3 allow four requests.
        // After the fourth failure the count is 4, and setup completes without saving the name.
        if (retryCount > maxRetries)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
            completeSetup();
            return;
        }

        // On success the order is: hide loading, continue the flow, then store the name locally.
        SlaveDeviceAction.setSlaveDeviceName(master, slave, name, new IOkHttpRequestCallback()
        {
            @Override
            public void onSuccess2(Object obj)
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
                completeSetup();
                saveDeviceName(name, slave);
            }

            @Override
            public void onError2(Exception error)
            {
                // Each failure re-enters this method from the callback, so the retry bound above
                // is what ends the chain.
                retryCount = retryCount + 1;
                sendNameViaSlave(master, slave, name);
            }
        });
    }

    private void sendNameDirect(final DeviceItem device, final String name)
    {
        // An unchanged name (equal to the current name or SSID) skips the request and completes
        // setup; saveDeviceName is not called.
        if (name.equals(device.name) || name.equals(device.ssidName))
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
            completeSetup();
            return;
        }

        if (retryCount > maxRetries)
        {
            WAApplication.instance.showLoading(getActivity(), false, null);
            completeSetup();
            return;
        }

        SlaveDeviceAction.setDeviceName(device, name, new IOkHttpRequestCallback()
        {
            @Override
            public void onSuccess2(Object obj)
            {
                WAApplication.instance.showLoading(getActivity(), false, null);
                completeSetup();
                saveDeviceName(name, device);
            }

            @Override
            public void onError2(Exception error)
            {
                retryCount = retryCount + 1;
                sendNameDirect(device, name);
            }
        });
    }

    /**
     * Does nothing if the fragment is detached or the activity has no current device. It opens the
     * Alexa check only when Alexa support is on and the device reports an Alexa version; otherwise
     * it closes the activity.
     */
    private void completeSetup() {

        if (getActivity() != null) {

            LinkDeviceAddActivity activity = (LinkDeviceAddActivity) getActivity();
            DeviceItem deviceItem = activity.getCurrentDevice();

            if (deviceItem != null)
            {
                if (GlobalConstant.SUPPORT_ALEXA && !TextUtils.isEmpty(deviceItem.deviceProperty.alexaVersion)) {
                    checkAmazonLogin(deviceItem);
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    /**
     * Status "login" opens the ready page as logged in and "not login" as logged out; any other
     * status leads to no page change. A failed request opens the logged-out page and shows a
     * failure toast.
     */
    private void checkAmazonLogin(final DeviceItem item)
    {
        WAApplication.instance.showLoading(getActivity(), true, null);
        AmazonRequestAction.getUserInfo(item, "ALEXA", new AmazonRequestAction.IAmazonLoginCallback() {
            @Override
            public void onSuccess(final AmazonLoginInfo info) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                if (messageHandler != null) {
                    // Posting through messageHandler moves the fragment swap onto the handler's
                    // looper instead of the thread that runs the callback.
                    messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (info.status.equals("login")) {
                                showAlexaReadyPage(item, true);
                            } else if (info.status.equals("not login")) {
                                showAlexaReadyPage(item, false);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(int errorId, Exception e) {
                WAApplication.instance.showLoading(getActivity(), false, null);
                messageHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showAlexaReadyPage(item, false);
                        WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Fail"));
                    }
                });
            }
        });
    }

    /**
     * Hands the device and the frame id vlink_add_frame to the Alexa ready fragment, marks it as
     * part of the link flow, and replaces this fragment with it.
     */
    private void showAlexaReadyPage(DeviceItem item, boolean isLoggedIn) {
        FragAmazonAlexaReadyInfo alexaReadyFrag = new FragAmazonAlexaReadyInfo();
        DataInfo dataInfo = new DataInfo();
        dataInfo.deviceItem = item;
        dataInfo.type = R.id.vlink_add_frame;

        alexaReadyFrag.setDeviceInfo(dataInfo);
        alexaReadyFrag.setLoggedIn(isLoggedIn);
        alexaReadyFrag.setInLinkFlow(true);
        ((LinkDeviceAddActivity) getActivity()).replaceFragment(alexaReadyFrag, false);
    }

    /**
     * Compares names case-insensitively with all UPnP devices and slave-list devices, skipping the
     * device being set up (same uuid) and entries with empty names. For example, "kitchen" matches
     * "Kitchen" on another uuid and returns true. A null name or no current device returns false.
     */
    public boolean isNameTaken(String name)
    {
        if (name != null)
        {
            List<DeviceItem> upnpDevices = WAUpnpDeviceManager.getInstance().getAllDevices();
            // The slave collection is copied into an array before the loop runs.
            DeviceItem[] aliaslines = WASlaveListDeviceManager.getInstance().getAllDevices().toArray(new DeviceItem[0]);

            DeviceItem deviceItem = ((LinkDeviceAddActivity)getActivity()).getCurrentDevice();

            if (deviceItem != null)
            {
                for (int j = 0; j < upnpDevices.size(); j++)
                {
                    try
                    {
                        DeviceItem tmpInfo = upnpDevices.get(j);

                        // A null entry or null uuid throws here, and the empty catch skips that
                        // entry.
                        if (!tmpInfo.uuid.equals(deviceItem.uuid))
                        {
                            if (tmpInfo != null && tmpInfo.name.length() > 0 && name.equalsIgnoreCase(tmpInfo.name))
                                return true;
                        }
                    }
                    catch (Exception e) {}
                }

                for (int k = 0; k < aliaslines.length; k++)
                {
                    try
                    {
                        DeviceItem tmpInfo = aliaslines[k];

                        if (!tmpInfo.uuid.equals(deviceItem.uuid))
                        {
                            if (tmpInfo != null && tmpInfo.name.length() > 0 && name.equalsIgnoreCase(tmpInfo.name))
                                return true;
                        }
                    }
                    catch (Exception e) {}
                }

            }
        }

        return false;
    }

    public void loadBackgrounds() {
        applySkinBackgrounds();
    }

    private void applySkinBackgrounds()
    {
        // Each skin image falls back to a transparent background when it is missing from the skin.
        Drawable image = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_4of4");

        if (image != null)
            bgImage.setBackgroundDrawable(image);
        else
            bgImage.setBackgroundColor(resources.getColor(R.color.transparent));

        image = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_fabriq_001");

        if (image != null)
            previewImage.setImageDrawable(image);
        else
            previewImage.setBackgroundColor(resources.getColor(R.color.transparent));

        image = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_fabriq_002");

        if (image != null)
        {
            // The divider is tinted gray. If tinting yields null, the divider's background is left
            // unchanged.
            image = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, image, R.color.gray);

            if (image != null)
                dividerImage.setBackground(image);
        }
        else
        {
            dividerImage.setBackgroundColor(resources.getColor(R.color.transparent));
        }

        // Tints the Continue button drawable with the configured normal and pressed colors; if no
        // color list can be built, the drawable is used untinted.
        Drawable dr = SkinResourcesUtils.wrapDrawable(resources.getDrawable(R.drawable.alexa_button8));

        ColorStateList cl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);

        if (cl != null)
            dr = SkinResourcesUtils.tintDrawableWithList(dr, cl);

        if (dr != null && continueButton != null)
            continueButton.setBackgroundDrawable(dr);

        // Colors the step footer from the global UI configuration.
        stepBottomView.setBackgroundColor(GlobalUIConfig.stepBottomBgColor);
    }


}
