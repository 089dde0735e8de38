/*
 * Final page of the add-device wizard: it shows a success message and a Finish button that calls
 * onNext. onNext takes the current device from LinkDeviceAddActivity. If that device has no real
 * name, the device goes to AliasSettingActivity through a static field and that screen is opened.
 * Otherwise the activity is closed through WAActivityManager. With no current device, only the
 * base onNext runs.
 */
package com.galsaza.view.pagesmsccontent.doss.telefunken;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

public class FragEasyLinkSuccess_Telefunken extends FragEasyLinkBackBase implements IInitView {
    View rootView;
    Button finishButton;
    TextView successText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused; a reused view is detached from its old parent
        // below, because Android throws if a view with a parent is added again.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.frag_link_success, null);
        }
        if (!(this.rootView == null || this.rootView.getParent() == null)) {
            ((ViewGroup) this.rootView.getParent()).removeView(this.rootView);
        }
        initState();
        initViews();
        initListeners();
        initData();
        return this.rootView;
    }

    private void initState() {
    }

    public void initViews() {
        this.successText = (TextView) this.rootView.findViewById(R.id.txt_dev_add_success);
        if (this.successText != null) {
            this.successText.setText(SkinResourcesUtils.resolveString("Add device successfully"));
        }
        this.finishButton = (Button) this.rootView.findViewById(R.id.veasy_link_next);
        this.finishButton.setText(SkinResourcesUtils.resolveString("adddevice_Finish"));
    }

    public void initListeners() {
        this.finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragEasyLinkSuccess_Telefunken.this.onNext();
            }
        });
    }

    public void initData() {
        loadDeviceInfo();
    }

    private void loadDeviceInfo() {
    }

    @Override
    public void onNext() {
        super.onNext();
        DeviceItem item = ((LinkDeviceAddActivity) getActivity()).getCurrentDevice();
        if (item != null) {
            // Ask for an alias when the device still has no name of its own
            if (item.name.trim().length() == 0 || item.name.equals(item.ssidName)) {
                // The device is handed over through this static field, not the intent, so it must
                // be set before the alias activity starts.
                AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", item);
                // finish() only schedules the close, so getActivity() still returns the activity
                // for building the intent and setting the transition below.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), AliasSettingActivity.class);
                intent.putExtra("fromWPS", "fromWPS");
                startActivity(intent);
                // push_right_in animates the incoming screen, and 0 means no exit animation for
                // the closing one.
                getActivity().overridePendingTransition(R.anim.push_right_in, 0);
                return;
            }
            // A device that already has its own name needs no alias step, so the wizard activity
            // is simply closed through WAActivityManager.
            WAActivityManager.getInstance().finishActivity(getActivity());
        }
    }
}
