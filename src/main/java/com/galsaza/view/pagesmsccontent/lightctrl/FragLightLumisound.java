/*
 * Drives a dimmable light for the current device. A circular seek bar and an on/off button send
 * levels through a per-fragment SocketCommThread. The last level and a button flag are kept per
 * device IP in a static map, so they survive leaving and reopening the screen. setupViews creates
 * the map entry and the socket thread, bindEvents wires the seek bar and buttons, and loadData
 * applies skin drawables. Level reports from the device arrive in update() as observer
 * notifications and are posted to the handler before they touch views. onDestroy shuts the socket
 * thread down.
 */
package com.galsaza.view.pagesmsccontent.lightctrl;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.ResourceManage;
import com.zalsabex.SkinResourcesUtils;
import com.zalsabex.SkinResourcesValue;
import com.views.view.seekbar.MapCircleSeekBar;
import com.galsaza.R;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MessageMenuObject;
import com.galsaza.utils.mcu.lumisound.SocketCommThread;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandIDEnum;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandStatus;

import java.util.HashMap;
import java.util.Observable;

public class FragLightLumisound extends FragLightControllerBase {

    /**
     * Static, so the level and flag for each device IP outlive this fragment and are shared by
     * every instance in the process; entries are created in setupViews and never removed here.
     */
    private static HashMap<String, LightStatus> statusMap = new HashMap<String, LightStatus>();
    private Button onOffButton = null;
    private Button minButton = null;
    private Button maxButton = null;
    private Button musicButton = null;
    private Button warmButton = null;
    private Button nightButton = null;
    private Button brightButton = null;
    private ImageView bulbBgView = null;
    private ImageView bulbFgView = null;
    private MapCircleSeekBar circleSeekBar = null;
    /**
     * Bound to the looper of the thread that creates the fragment; updateProgressUi and refreshUi
     * post here, so callers such as update() need not run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds the last level sent during a drag; onStopTrackingTouch compares against it so it does
     * not resend the same value.
     */
    private int lastProgress = 0;
    /**
     * Holds the time of the last level sent while dragging; onProgressChanged compares it with
     * seekTime to throttle sends.
     */
    private long lastSeekTime = 0;
    private long seekTime = 0;

    private SocketCommThread socketThread = null;

    @Override
    public int getLayoutId() {
        return R.layout.frag_lightctrl_lumisound;
    }

    @Override
    public void setupViews() {
        TextView tvTitle = (TextView) rootView.findViewById(R.id.vtitle);
        if (tvTitle != null)
        {
            tvTitle.setText(SkinResourcesUtils.resolveString("devicelist_Light_Control").toUpperCase());
        }
        onOffButton = (Button) rootView.findViewById(R.id.vbulb_btn_onoff);
        minButton = (Button) rootView.findViewById(R.id.vbulb_btn_min);
        musicButton = (Button) rootView.findViewById(R.id.vbulb_btn_music);
        maxButton = (Button) rootView.findViewById(R.id.vbulb_btn_max);
        warmButton = (Button) rootView.findViewById(R.id.vbtn_warm);
        nightButton = (Button) rootView.findViewById(R.id.vbtn_night);
        brightButton = (Button) rootView.findViewById(R.id.vbtn_bright);
        bulbBgView = (ImageView) rootView.findViewById(R.id.vbulb_bg);
        bulbFgView = (ImageView) rootView.findViewById(R.id.vbulb_bow);
        warmButton.setText(SkinResourcesUtils.resolveString("warm"));
        brightButton.setText(SkinResourcesUtils.resolveString("bright"));

        circleSeekBar = (MapCircleSeekBar) rootView.findViewById(R.id.vlightctrl_circle);
        circleSeekBar.setLineVisible(false);
        circleSeekBar.setBGRotate(false);
        circleSeekBar.setProgressMapped(0);


        DeviceItem device = WAApplication.instance.currentDevice;
        // With no current device, no status entry or socket thread is created, and every status
        // lookup below falls back to its default.
        if (device != null) {
            // keep status info if not present
            if (statusMap.get(device.ip) == null) {
                // A new device starts at level 0 with the flag true, which refreshUi shows as
                // icon_lightctrl_btn_on.
                statusMap.put(device.ip, new LightStatus(0, true));
            }

            // info for socket communication
            if (socketThread != null) {
                // setupViews runs on every onCreateView, so any earlier thread is stopped before a
                // new one replaces it, leaving one thread per fragment.
                socketThread.shutdown();
            }
            socketThread = new SocketCommThread(device.uuid, device.ip, device.deviceProperty.communicationPort);
            socketThread.start();

            // restore UI
            int progress = statusMap.get(device.ip).progress;
            circleSeekBar.setProgressMapped(progress);
            // Restores the seek bar, the level text and the on/off icon from the stored entry.
            refreshUi(progress);
        }
    }

    @Override
    public void bindEvents() {
        super.bindEvents();

        Button backButton = (Button) rootView.findViewById(R.id.vback);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closes the hosting activity through the activity stack that
                    // LightCtrlActivity pushes itself onto.
                    WAActivityManager.getInstance().finishActivityByClass(LightCtrlActivity.class);
                }
            });
        }

        onOffButton.setOnClickListener(clickListener);
        minButton.setOnClickListener(clickListener);
        musicButton.setOnClickListener(clickListener);
        maxButton.setOnClickListener(clickListener);
        warmButton.setOnClickListener(clickListener);
        nightButton.setOnClickListener(clickListener);

        brightButton.setOnClickListener(clickListener);

        // The refreshUi Runnable posted in setupViews runs after this line, so when a device is
        // present this "0" is soon replaced by the stored level.
        musicButton.setText("" + 0);

        circleSeekBar.setOnSeekBarChangeListener(new MapCircleSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(MapCircleSeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(MapCircleSeekBar seekBar, int progress) {
                // Skips sending when the release lands on the level last sent during the drag.
                // Example: with lastProgress 40, releasing at 40 sends nothing, while releasing at
                // 45 sends and stores 45. lastProgress is not updated here.
                if (lastProgress == progress) {
                    return;
                }

                if (socketThread != null) {
                    socketThread.setLightLevel(progress);
                }
                saveProgress(progress);
                updateProgressUi(progress);
            }

            @Override
            public void onProgressChanged(MapCircleSeekBar seekBar, int progress) {
                seekTime = System.currentTimeMillis();
                if (musicButton != null) {
                }

                // send at most one update every 500 ms while dragging
                if (seekTime - lastSeekTime < 500) {
                    return;
                }

                if (socketThread != null) {
                    socketThread.setLightLevel(progress);
                }
                saveProgress(progress);
                updateProgressUi(progress);
                // Only levels that were actually sent update lastProgress, so the release check
                // compares against what the drag last sent to the device.
                lastProgress = progress;

                lastSeekTime = seekTime;
            }
        });
    }

    @Override
    public void loadData() {
        super.loadData();
        refreshSkinDrawables();
    }

    public void refreshSkinDrawables() {
        // Returns before the view exists; each drawable is applied only when the skin lookup finds
        // it, otherwise the layout image stays.
        if (rootView == null) {
            return;
        }

        // bulb bg
        Drawable bulbBgDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_bulb_bg");
        if (bulbBgDrawable != null && bulbBgView != null) {
            bulbBgView.setBackgroundDrawable(bulbBgDrawable);
        }

        // bulb fg
        Drawable bulbFgDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_bulb_fg");
        if (bulbFgDrawable != null) {
            bulbFgView.setBackgroundDrawable(bulbFgDrawable);
        }

        // circle seekbar
        Drawable ringBgDrawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_ring_bg");
        if (ringBgDrawable != null) {
            circleSeekBar.setClockDrawable(ringBgDrawable);
        }

        // on off button
        StateListDrawable powerStateListDrawable = ResourceManage.getInstance(getActivity()).createStateListDrawable(getResources(), SkinResourcesValue.getPackageName(), "icon_lightctrl_btn_on", "icon_lightctrl_btn_on_pressed");
        if (powerStateListDrawable != null && onOffButton != null) {
            onOffButton.setBackgroundDrawable(powerStateListDrawable);
        }
    }


    private void updateProgressUi(final int progress) {
        if (handler != null) {
            handler.post(new Runnable(){
                @Override
                public void run() {
                    if (circleSeekBar != null) {
                        circleSeekBar.setProgressMapped(progress);
                    }

                    // Any level above 0 sets the flag false and shows the pressed icon, while
                    // level 0 sets it true and shows the normal icon. Only the flag changes here,
                    // so the stored level stays as it was.
                    if (progress > 0) {
                        setPowerState(false);
                        Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_btn_on_pressed");
                        onOffButton.setBackgroundDrawable(d);
                    } else {
                        setPowerState(true);
                        Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_btn_on");
                        onOffButton.setBackgroundDrawable(d);
                    }
                }
            });
        }
    }

    /**
     * Defaults to true when there is no device or no entry, which matches the initial LightStatus.
     */
    private boolean isPowerOn() {
        boolean powerOn = true;

        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null && statusMap.get(device.ip) != null) {
            powerOn = statusMap.get(device.ip).powerOn;
        }

        return powerOn;
    }

    /**
     * Does nothing unless the current device already has an entry, so state is kept only after
     * setupViews has created one.
     */
    private void setPowerState(boolean powerOn) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null && statusMap.get(device.ip) != null) {
            statusMap.get(device.ip).powerOn= powerOn;
        }
    }

    private void saveProgress(int progress) {
        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null && statusMap.get(device.ip) != null) {
            statusMap.get(device.ip).progress = progress;
        }
    }

    private int getStoredProgress() {
        int progress = 0;

        DeviceItem device = WAApplication.instance.currentDevice;
        if (device != null && statusMap.get(device.ip) != null) {
            progress = statusMap.get(device.ip).progress;
        }

        return progress;
    }

    private void refreshUi(final int progress) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (circleSeekBar != null) {
                        circleSeekBar.setProgressMapped(progress);
                    }

                    musicButton.setText("" + progress);

                    // The icon follows the same rule as updateProgressUi: flag true shows
                    // icon_lightctrl_btn_on, and flag false shows the pressed icon.
                    boolean isPowerOn = isPowerOn();
                    if (isPowerOn) {
                        Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_btn_on");
                        onOffButton.setBackgroundDrawable(d);
                    } else {
                        Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_btn_on_pressed");
                        onOffButton.setBackgroundDrawable(d);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Stops the socket thread before the base class removes the observer; the static status
        // map is kept.
        if (socketThread != null) {
            socketThread.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);

        // Only light commands carried in a MessageMenuObject payload are handled. The reported
        // level is shown and sets the power flag but is not written to the stored progress.
        if (data != null && (data instanceof MessageMenuObject) ) {
            MessageMenuObject messageMenuObject = (MessageMenuObject) data;
            if (messageMenuObject.getPayload() != null && messageMenuObject.getPayload() instanceof MCUYZHCommandStatus) {
                MCUYZHCommandStatus cmdStatus = (MCUYZHCommandStatus) messageMenuObject.getPayload();
                if (cmdStatus.commandId == MCUYZHCommandIDEnum.CMD_LIGHT) {
                    updateProgressUi(cmdStatus.level);
                }
            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v == null) {
                return;
            }

            // The night button broadcasts an intent with this action string, then finishes the
            // activity with a custom exit animation. Taps on the min, max, music, warm and bright
            // buttons match no branch and change nothing.
            if (v == nightButton) {
                if (getActivity() != null) {
                    Intent intent = new Intent("expand slide and navigate middle");
                    getActivity().sendBroadcast(intent);
                    getActivity().finish();
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_down_out);
                }
            } else if (v == onOffButton) {
                // Flag true resends the stored level, sets the flag false and shows the pressed
                // icon; flag false calls lightOff, sets the flag true and shows the normal icon.
                // Example: with a stored level of 60 and the flag true, one tap sends 60 and the
                // next sends lightOff.
                boolean isPowerOn = isPowerOn();
                if (isPowerOn) {
                    int storedProgress = getStoredProgress();
                    if (socketThread != null) {
                        socketThread.setLightLevel(storedProgress);
                    }
                    setPowerState(false);

                    Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_btn_on_pressed");
                    if (onOffButton != null) {
                        onOffButton.setBackgroundDrawable(d);
                    }
                } else {
                    if (socketThread != null) {
                        socketThread.lightOff();
                    }
                    setPowerState(true);

                    Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_btn_on");
                    if (onOffButton != null) {
                        onOffButton.setBackgroundDrawable(d);
                    }
                }
            }
        }
    };

    /**
     * Mutable per-device entry in statusMap: progress is the last level saved from the seek bar,
     * and powerOn is the flag that picks the on/off action and icon.
     */
    public class LightStatus {
        public int progress;
        public boolean powerOn;

        LightStatus(int progress, boolean powerOn) {
            this.progress = progress;
            this.powerOn = powerOn;
        }
    }
}
