/*
 * Bass and treble screen for the selected device. Each band is a seek bar from 0 to 10. Dragging a
 * bar, pressing one of the four step buttons or pressing reset sends the new value through the
 * device's UART client, followed by a get command so the device reports its state back. Reports
 * arrive as MCUCmdCallbackStatus events on the main thread and move the bars, unless they come
 * within echoGuardMillis of a local send for that band. onCreateView runs initViews, setListeners
 * and refreshTheme in that order, and onResume asks the device for its current values.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.mcu.NIOUartClient;
import com.galsaza.view.pagesdevcenter.equalizersettings.model.MCUCmdCallbackStatus;
import com.galsaza.view.pagesdevcenter.equalizersettings.utils.BaseCmdFinalUtils;

import config.GlobalUIConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FragSpeakerEQ extends FragSpeakerBase implements IInitView {

    private View headerView;
    private Button backButton , moreButton;
    private RelativeLayout contentLayout;
    private Button preset1Button, preset2Button, preset3Button, preset4Button , resetButton;
    private TextView bassLabel , trebleLabel;
    private SeekBar bassSeekBar, trebleSeekBar;
    private DeviceItem deviceItem = null;
    /**
     * Shared by all five buttons; onPresetClick tells them apart by identity.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            onPresetClick(view);
        }
    };
    /**
     * Only onStopTrackingTouch sends, so a drag produces one command, and setProgress calls from
     * code never send.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            if(seekBar == bassSeekBar){
                sendEqValue(0 , progress);
            }else if(seekBar == trebleSeekBar){
                sendEqValue(1 , progress);
            }
        }
    };
    /**
     * Time of the last local send for each band. It is compared against echoGuardMillis to drop
     * the device's report of the value just set.
     */
    private long lastBassSentMillis = 0;
    private long lastTrebleSentMillis = 0;
    // Device status updates arriving this soon after a local change are ignored
    private long echoGuardMillis =  1000;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and reused. If it is still attached to an earlier parent it is
        // detached first, since a view that already has a parent cannot be added again.
        if (view == null) {
            view = inflater.inflate(R.layout.frag_speaker_eq, null);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // Runs on every call, so views are looked up again and the bars are reset to the device
        // item's values.
        initViews();
        setListeners();
        refreshTheme();
        return view;
    }
    private TextView titleView_tv = null;
    public void initViews() {

        // Throws if no device is selected. If the device is unknown, no views are bound and
        // setListeners binds nothing.
        deviceItem = WAUpnpDeviceManager.getInstance().getDevice(WAApplication.instance.selectedDevice.uuid);
        if(deviceItem != null){
            contentLayout = (RelativeLayout) view.findViewById(R.id.vcontent);
            headerView = view.findViewById(R.id.vheader);
            backButton = (Button) view.findViewById(R.id.vback);
            moreButton = (Button) view.findViewById(R.id.vmore);
            titleView_tv = (TextView) view.findViewById(R.id.vtitle);
            preset1Button = (Button) view.findViewById(R.id.vbtn1);
            preset2Button = (Button) view.findViewById(R.id.vbtn2);
            preset3Button = (Button) view.findViewById(R.id.vbtn3);
            preset4Button = (Button) view.findViewById(R.id.vbtn4);
            resetButton = (Button) view.findViewById(R.id.vbtn5);
            bassLabel = (TextView) view.findViewById(R.id.vtxt2);
            trebleLabel = (TextView) view.findViewById(R.id.vtxt3);
            bassSeekBar = (SeekBar) view.findViewById(R.id.vseekbar1);
            trebleSeekBar = (SeekBar) view.findViewById(R.id.vseekbar2);
            // The range is 0 to 10; the step buttons clamp to it and reset uses the middle value,
            // 5.
            bassSeekBar.setMax(10);
            trebleSeekBar.setMax(10);
            // Bass starts from the item's sortIndex and treble from its position.
            bassSeekBar.setProgress(deviceItem.sortIndex);
            trebleSeekBar.setProgress(deviceItem.position);
            // Called only when a device was found, because it uses the views bound above.
            applySkin();
        }
    }
    private void applySkin() {
        bassSeekBar.setThumb(SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "devicemanage_eq_002"));
        trebleSeekBar.setThumb(SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "devicemanage_eq_002"));
        // The two decrease buttons share one skin drawable, and the two increase buttons share
        // another.
        preset1Button.setBackground(SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "devicemanage_eq_001"));
        preset2Button.setBackground(SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "devicemanage_eq_003"));
        preset3Button.setBackground(SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "devicemanage_eq_001"));
        preset4Button.setBackground(SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "devicemanage_eq_003"));

        FontUtil.setTextWithStyle(titleView_tv, SkinResourcesUtils.resolveString("devicelist_EQ"), 1);
        FontUtil.setTextWithStyle(bassLabel, SkinResourcesUtils.resolveString("devicelist_Bass"), 1);
        FontUtil.setTextWithStyle(trebleLabel, SkinResourcesUtils.resolveString("devicelist_Treble"), 1);
        FontUtil.setTextWithStyle(resetButton, SkinResourcesUtils.resolveString("devicelist_reset"), 1);
    }


    public void setListeners() {
        // With no device the views were never bound, so nothing is wired.
        if (deviceItem == null) {
            return;
        }
        preset1Button.setOnClickListener(clickListener);
        preset2Button.setOnClickListener(clickListener);
        preset3Button.setOnClickListener(clickListener);
        preset4Button.setOnClickListener(clickListener);
        resetButton.setOnClickListener(clickListener);
        bassSeekBar.setOnSeekBarChangeListener(seekBarListener);
        trebleSeekBar.setOnSeekBarChangeListener(seekBarListener);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
    }

    /**
     * Every view access below is null-checked, because refreshTheme also runs when initViews bound
     * nothing.
     */
    public void refreshTheme() {
        applyButtonTheme();
    }
    private void applyButtonTheme() {
        applyHeaderTheme();
        // A flat button colour, tinted with the normal and highlight colours when a colour state
        // list can be made and left flat otherwise.
        Drawable common = new ColorDrawable(GlobalUIConfig.buttonBackgroundColor);
        ColorStateList csl21 = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonBackgroundColor, GlobalUIConfig.buttonHighlightColor);
        if (csl21 != null) {
            common = SkinResourcesUtils.tintDrawableWithList(common, csl21);
        }
        if(common != null){
            if(resetButton != null){
                resetButton.setBackground(common);
                resetButton.setTextColor(GlobalUIConfig.buttonTextColor);
            }
        }
    }
    private void applyHeaderTheme(){
        if (headerView != null) {
            headerView.setBackgroundColor(GlobalUIConfig.headerBackgroundColor);
        }
        if (titleView_tv != null) {
            titleView_tv.setTextColor(GlobalUIConfig.headerTextColor);
        }
        if (contentLayout != null) {
            contentLayout.setBackgroundColor(GlobalUIConfig.contentBackgroundColor);
        }
        // The back icon is wrapped and tinted with the header text and highlight colours. The
        // button keeps its old background if tinting returns null.
        Drawable back_drawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
        Drawable back_drawable2 = SkinResourcesUtils.wrapDrawable(back_drawable);
        Drawable back_font12 = SkinResourcesUtils.tintDrawableWithList(back_drawable2, SkinResourcesUtils.createColorStateList(GlobalUIConfig.headerTextColor, GlobalUIConfig.headerHighlightColor));
        if (back_font12 != null) {
            if (backButton != null) {
                backButton.setBackground(back_font12);
            }
        }
    }
    // type_seek: 0 = bass, 1 = treble
    private void sendEqValue(int type_seek , int value){
        // Does nothing, and leaves the timestamps unchanged, when the provider has no UART client.
        // The time is recorded between the set and the get command, so the report that the get
        // triggers is dropped if it arrives within echoGuardMillis. Types other than 0 and 1 are
        // ignored.
        NIOUartClient nioUartClient = DlnaServiceProviderPool.getInstance().getProvider(deviceItem.uuid).getUartClient();
        if(nioUartClient != null){
            if(type_seek == 0){
                nioUartClient.sendCommand(BaseCmdFinalUtils.buildBassCommand(value));
                lastBassSentMillis = System.currentTimeMillis();
                nioUartClient.sendCommand(BaseCmdFinalUtils.buildGetCommand());
            }else if(type_seek == 1){
                nioUartClient.sendCommand(BaseCmdFinalUtils.buildTrebleCommand(value));
                lastTrebleSentMillis = System.currentTimeMillis();
                nioUartClient.sendCommand(BaseCmdFinalUtils.buildGetCommand());
            }
        }
    }
    private void onPresetClick(View v) {
        // Buttons 1 and 2 step bass down and up, buttons 3 and 4 do the same for treble, and the
        // fifth button resets both.
        if (v == preset1Button) {
            decreaseBass();
        } else if (v == preset2Button) {
            increaseBass();
        } else if (v == preset3Button) {
            decreaseTreble();
        } else if (v == preset4Button) {
            increaseTreble();
        }else if(v == resetButton ){
            resetEq();
        }
    }


    /**
     * Each step is clamped to 0..10 and is sent even when clamped; for example, bass at 0 minus 1
     * sends 0 again.
     */
    private void decreaseBass() {
        int current = bassSeekBar.getProgress() - 1;
        if (current < 0) current = 0;
        bassSeekBar.setProgress(current);
        sendEqValue(0,current);
    }

    private void increaseBass() {
        int current = bassSeekBar.getProgress() + 1;
        if (current >= 10) current = 10;
        bassSeekBar.setProgress(current);
        sendEqValue(0,current);
    }

    private void decreaseTreble() {
        int current = trebleSeekBar.getProgress() - 1;
        if (current <= 0) current = 0;
        trebleSeekBar.setProgress(current);
        sendEqValue(1,current);
    }

    private void increaseTreble() {
        int current = trebleSeekBar.getProgress() + 1;
        if (current >= 10) current = 10;
        trebleSeekBar.setProgress(current);
        sendEqValue(1,current);
    }
    private void resetEq(){
        // Both bands go to the middle value 5, giving two set-and-get pairs on the UART.
        bassSeekBar.setProgress(5);
        trebleSeekBar.setProgress(5);
        sendEqValue(0,5);
        sendEqValue(1,5);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Registered before the early return, so onPause's unregister always has a matching
        // registration.
        EventBus.getDefault().register(this);
        if (deviceItem == null) {
            return;
        }
        // Asks the device for its current EQ, so the bars are refreshed from the device's reply.
        NIOUartClient nioUartClient = DlnaServiceProviderPool.getInstance().getProvider(deviceItem.uuid).getUartClient();
        if(nioUartClient != null) {
            nioUartClient.sendCommand(BaseCmdFinalUtils.buildGetCommand());
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        EventBus.getDefault().unregister(this);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEQStatusChanged(MCUCmdCallbackStatus eventMessage) {
        // The event is ignored when the fragment is detached, when no device is shown, or when the
        // tag is not this device's uuid.
        if(getActivity() == null){
            return;
        }
        if(deviceItem == null){
            return;
        }
        if(!deviceItem.uuid.equals(eventMessage.getTag())){
            return;
        }
        // The message names the band and the code carries its value. Example with echoGuardMillis
        // at 1000: after a bass send at time t, a bass report at t+400 ms is ignored and one at
        // t+1200 ms is applied.
        if(eventMessage.getMessage().equals("MCU+PAS+EQ:bass:")){
            long now = System.currentTimeMillis();
            if (now - lastBassSentMillis >= echoGuardMillis) {
                int bass = eventMessage.getCode();
                bassSeekBar.setProgress(bass);
            }
        }else if(eventMessage.getMessage().equals("MCU+PAS+EQ:treble:")){
            long now = System.currentTimeMillis();
            if (now - lastTrebleSentMillis >= echoGuardMillis) {
                int treble = eventMessage.getCode();
                trebleSeekBar.setProgress(treble);
            }
        }
    }

}
