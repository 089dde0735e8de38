/*
 * Controls a light bulb over a socket connection. Button presses and circular seek bar moves
 * become power, step, level and preset-style commands, and light status replies are mirrored back
 * onto the ring and power button. Per-device level, power flag and a level saved while off live in
 * a static map keyed by the current device's uuid, so they outlast the fragment. Each helper looks
 * up the current device from the application and does nothing without a device or map entry.
 * bindEvents uses the buttons found in setupViews, so setupViews has to run first.
 */
package com.galsaza.view.pagesmsccontent.lightctrl.youzhuan;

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
import com.galsaza.view.pagesmsccontent.lightctrl.FragLightControllerBase;
import com.galsaza.view.pagesmsccontent.lightctrl.LightCtrlActivity;

import java.util.HashMap;
import java.util.Observable;

public class FragLightYouZhuan extends FragLightControllerBase {

    /**
     * Static, so entries outlive each fragment instance. An entry is created only in setupViews,
     * with level 0 and powerOn true, the first time a device is shown.
     */
    private static HashMap<String, LightStatus> lightStatusMap = new HashMap<>();

    private Button btnOnOff = null;
    private Button btnMin = null;
    private Button btnMax = null;
    private Button btnMusic = null;
    private Button btnWarm = null;
    private Button btnNight = null;
    private Button btnBright = null;

    private ImageView imageBulbBg = null;
    private ImageView imageBulbFg = null;

    private MapCircleSeekBar circleSeekBar = null;

    private Handler handler = new Handler();
    /**
     * Level of the last throttled send during a drag; the release handler sends only when the
     * final level differs from it.
     */
    private int lastProgress = 0;
    /**
     * Time of the last drag send. It starts at 0, so the first move after opening is sent at once.
     */
    private long lastSendTime = 0;
    private long nowTime = 0;

    /**
     * Null until setupViews finds a current device, and each call on it is guarded by a null
     * check.
     */
    private SocketCommThread socketThread = null;

    public FragLightYouZhuan() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.frag_yz_lightctrl;
    }

    @Override
    public void setupViews() {
        TextView vtitle = (TextView) rootView.findViewById(R.id.vtitle);
        if (vtitle != null) {
            vtitle.setText(SkinResourcesUtils.resolveString("devicelist_Light_Control").toUpperCase());
        }

        btnOnOff = (Button) rootView.findViewById(R.id.vbulb_btn_onoff);
        btnMin = (Button) rootView.findViewById(R.id.vbulb_btn_min);
        btnMusic = (Button) rootView.findViewById(R.id.vbulb_btn_music);
        btnMax = (Button) rootView.findViewById(R.id.vbulb_btn_max);
        btnWarm = (Button) rootView.findViewById(R.id.vbtn_warm);
        btnNight = (Button) rootView.findViewById(R.id.vbtn_night);
        btnBright = (Button) rootView.findViewById(R.id.vbtn_bright);

        imageBulbBg = (ImageView) rootView.findViewById(R.id.vbulb_bg);
        imageBulbFg = (ImageView) rootView.findViewById(R.id.vbulb_bow);
        btnWarm.setText(SkinResourcesUtils.resolveString("warm"));
        btnNight.setText(SkinResourcesUtils.resolveString("night"));
        btnBright.setText(SkinResourcesUtils.resolveString("bright"));

        circleSeekBar = (MapCircleSeekBar) rootView.findViewById(R.id.vlightctrl_circle);
        circleSeekBar.setLineVisible(false);
        circleSeekBar.setBGRotate(false);
        // Starts at 0 so the ring stays empty when there is no current device.
        circleSeekBar.setProgressMapped(0);

        DeviceItem deviceSelected = WAApplication.instance.currentDevice;
        if (deviceSelected != null) {
            // First visit to this device. powerOn true is the state the click handler treats as
            // off, so the first power press sends lightOn.
            if (lightStatusMap.get(deviceSelected.uuid) == null) {
                lightStatusMap.put(deviceSelected.uuid, new LightStatus(0, true));
            }
            // A new socket thread is started for each view setup; the previous one is shut down
            // first, and the last is released in onDestroy. The status query is sent right away;
            // its reply arrives through update().
            if (socketThread != null) {
                socketThread.shutdown();
            }
            socketThread = new SocketCommThread(deviceSelected.uuid, deviceSelected.ip, deviceSelected.deviceProperty.communicationPort);
            socketThread.start();
            socketThread.queryLightStatus();

            // The ring shows the cached level until a status reply replaces it.
            int progress = lightStatusMap.get(deviceSelected.uuid).progress;
            circleSeekBar.setProgressMapped(progress);
            updateBulbUi(progress);
        }

    }

    @Override
    public void bindEvents() {
        super.bindEvents();
        Button btnBack = (Button) rootView.findViewById(R.id.vback);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Back closes the whole light control activity, not just this fragment.
                    WAActivityManager.getInstance().finishActivityByClass(LightCtrlActivity.class);
                }
            });
        }

        btnOnOff.setOnClickListener(clickListener);
        btnMin.setOnClickListener(clickListener);
        btnMusic.setOnClickListener(clickListener);
        btnMax.setOnClickListener(clickListener);
        btnWarm.setOnClickListener(clickListener);
        btnNight.setOnClickListener(clickListener);
        btnBright.setOnClickListener(clickListener);
        circleSeekBar.setOnSeekBarChangeListener(new MapCircleSeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(MapCircleSeekBar seekBar, int p) {
                // Release sends only a level the throttle did not already send. If the drag's last
                // send was 40, releasing at 40 sends nothing and releasing at 45 sends 45.
                // lastProgress is not updated here, so it keeps the last throttled value.
                if (lastProgress != p) {
                    if (socketThread != null) {
                        socketThread.setLightLevel(p);
                    }
                    // The map and ring are updated even when no socket thread exists.
                    setLightProgress(p);
                    updateProgressUi(p);
                }
            }

            @Override
            public void onStartTrackingTouch(MapCircleSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(MapCircleSeekBar seekBar, int p) {
                nowTime = System.currentTimeMillis();
                // Allows one send per 500 ms. With a send at t=0, a move at t=300 is dropped,
                // while one at t=520 goes out and becomes the new mark.
                if (nowTime - lastSendTime >= 500) {
                    if (socketThread != null) {
                        socketThread.setLightLevel(p);
                    }
                    setLightProgress(p);
                    updateProgressUi(p);
                    lastProgress = p;
                    lastSendTime = nowTime;
                }
            }
        });
    }

    /**
     * Maps the warm, night and bright buttons to the style strings passed to the socket; any other
     * view sends nothing.
     */
    private void sendPresetCommand(View v) {
        if (socketThread != null) {
            if (v == btnWarm) {
                socketThread.setLightStyle("000");
            } else if (v == btnNight) {
                socketThread.setLightStyle("001");
            } else if (v == btnBright) {
                socketThread.setLightStyle("002");
            }
        }
    }

    @Override
    public void loadData() {
        super.loadData();
        refreshSkin();
    }

    /**
     * Applies skin drawables to the bulb background and foreground, the ring and the power button,
     * each only when the skin supplies it. Nothing happens before the root view exists.
     */
    public void refreshSkin() {

        if (rootView != null) {

            // 灯底
            Drawable dr = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_bulb_bg");
            if (dr != null) {
                if (imageBulbBg != null) {
                    imageBulbBg.setBackgroundDrawable(dr);
                }
            }
            // 灯前景
            dr = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_bulb_fg");
            if (dr != null) {
                imageBulbFg.setBackgroundDrawable(dr);
            }
            // 圈
            dr = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_ring_bg");
            if (dr != null) {
                circleSeekBar.setClockDrawable(dr);
            }

            // The pressed-state list set here is replaced by a single icon whenever
            // updateProgressUi or updateBulbUi runs.
            StateListDrawable sd = ResourceManage.getInstance(getActivity()).createStateListDrawable(getResources(), SkinResourcesValue.getPackageName(), "icon_lightctrl_btn_on", "icon_lightctrl_btn_on_pressed");
            if (sd != null) {
                if (btnOnOff != null) {
                    btnOnOff.setBackgroundDrawable(sd);
                }
            }
        }

    }

    /**
     * Does nothing until a socket thread exists.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (socketThread != null) {
                if (v == btnOnOff) {
                    // powerOn true marks the light as off, as set by the off branch below and by
                    // level 0 replies, so this branch switches it on. Trace: at level 60, a press
                    // sends lightOff, saves 60, sets level 0 and powerOn true. The next press
                    // sends lightOn, restores 60 and sets powerOn false.
                    if (isPowerOn()) {
                        socketThread.lightOn();
                        restoreProgress();
                        setPowerState(false);
                    } else {
                        socketThread.lightOff();
                        // The backup has to come before setLightProgress(0), or the saved level
                        // would be 0.
                        backupProgress();
                        setPowerState(true);
                        setLightProgress(0);
                    }
                    // updateBulbUi leaves powerOn as set just above, even when the progress is 0.
                    updateBulbUi(getLightProgress());
                } else if (v == btnMin) {
                    // Step commands leave the cached level and ring unchanged; these move only if
                    // a status reply follows through update().
                    socketThread.lightDown();
                } else if (v == btnMax) {
                    socketThread.lightUp();
                } else {
                    sendPresetCommand(v);
                }
            }
        }
    };

    /**
     * Posts through the handler created with the fragment, so callers such as update() reach the
     * views on that handler's thread.
     */
    private void updateProgressUi(int p) {
        final int progress = p;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (circleSeekBar != null) {
                        circleSeekBar.setProgressMapped(progress);
                    }
                    // A level above 0 marks the light on (powerOn false) with the pressed icon. A
                    // level of 0 marks it off with the normal icon, matching the choice
                    // updateBulbUi makes.
                    if (progress > 0) {
                        setPowerState(false);
                        Drawable dr = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_btn_on_pressed");
                        btnOnOff.setBackgroundDrawable(dr);
                    } else {
                        setPowerState(true);
                        Drawable dr = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_btn_on");
                        btnOnOff.setBackgroundDrawable(dr);
                    }
                }
            });
        }
    }

    /**
     * Falls back to true, the off state, when there is no device or map entry.
     */
    private boolean isPowerOn() {
        DeviceItem deviceSelected = WAApplication.instance.currentDevice;
        if (deviceSelected != null) {
            if (lightStatusMap.get(deviceSelected.uuid) != null) {
                return lightStatusMap.get(deviceSelected.uuid).powerOn;
            }
        }
        return true;
    }

    /**
     * This and the next three accessors change nothing when there is no device or map entry.
     */
    private void setPowerState(boolean bp) {
        DeviceItem deviceSelected = WAApplication.instance.currentDevice;
        if (deviceSelected != null) {
            if (lightStatusMap.get(deviceSelected.uuid) != null) {
                lightStatusMap.get(deviceSelected.uuid).powerOn = bp;
            }
        }
    }

    private void setLightProgress(int p) {
        DeviceItem deviceSelected = WAApplication.instance.currentDevice;
        if (deviceSelected != null) {
            if (lightStatusMap.get(deviceSelected.uuid) != null) {
                lightStatusMap.get(deviceSelected.uuid).progress = p;
            }
        }
    }

    /**
     * Copies progress into savedProgress, and restoreProgress copies it back, so backup, set to 0,
     * then restore returns the original level.
     */
    private void backupProgress() {
        DeviceItem deviceSelected = WAApplication.instance.currentDevice;
        if (deviceSelected != null) {
            if (lightStatusMap.get(deviceSelected.uuid) != null) {
                lightStatusMap.get(deviceSelected.uuid).savedProgress = lightStatusMap.get(deviceSelected.uuid).progress;
            }
        }
    }

    private void restoreProgress() {
        DeviceItem deviceSelected = WAApplication.instance.currentDevice;
        if (deviceSelected != null) {
            if (lightStatusMap.get(deviceSelected.uuid) != null) {
                lightStatusMap.get(deviceSelected.uuid).progress = lightStatusMap.get(deviceSelected.uuid).savedProgress;
            }
        }
    }

    /**
     * Returns 0 when there is no device or map entry.
     */
    private int getLightProgress() {
        DeviceItem deviceSelected = WAApplication.instance.currentDevice;
        if (deviceSelected != null) {
            if (lightStatusMap.get(deviceSelected.uuid) != null) {
                return lightStatusMap.get(deviceSelected.uuid).progress;
            }
        }
        return 0;
    }

    /**
     * Shows the level on the ring and as text on the music button. The power icon is chosen from
     * the stored flag when the runnable runs, not when it is posted, so a flag changed in between
     * is the one that shows.
     */
    private void updateBulbUi(int p) {
        final int progress = p;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (circleSeekBar != null) {
                        circleSeekBar.setProgressMapped(progress);
                    }
                    btnMusic.setText("" + progress);
                    if (isPowerOn()) {
                        Drawable dr = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_btn_on");
                        btnOnOff.setBackgroundDrawable(dr);
                    } else {
                        Drawable dr = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "icon_lightctrl_btn_on_pressed");
                        btnOnOff.setBackgroundDrawable(dr);
                    }
                }
            });
        }
    }

    /**
     * Per-device cache held in the static map. powerOn is true while the light is switched off or
     * at level 0, as the handlers set it.
     */
    public class LightStatus {
        public int progress;
        public int savedProgress = 0;// level kept while switched off, restored when switched back on
        public boolean powerOn;

        LightStatus(int progress, boolean powerOn) {
            this.progress = progress;
            this.powerOn = powerOn;
        }
    }

    @Override
    public void onDestroy() {
        if (socketThread != null) {
            socketThread.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void update(Observable observable, Object data) {
        super.update(observable, data);
        // Only a menu message carrying an MCUYZHCommandStatus for the light command is applied;
        // anything else is ignored after the base class has seen it.
        if (data == null || !(data instanceof MessageMenuObject))
            return;
        MessageMenuObject message = (MessageMenuObject) data;
        if (message.getPayload() == null)
            return;
        if (!(message.getPayload() instanceof MCUYZHCommandStatus))
            return;
        MCUYZHCommandStatus status = (MCUYZHCommandStatus) message.getPayload();
        if (status.commandId == MCUYZHCommandIDEnum.CMD_LIGHT) {
            // Trace: a reply with level 0 sets the ring to 0 with the off icon and stores level 0
            // with powerOn true. The next power press then sends lightOn and restores
            // savedProgress.
            updateProgressUi(status.level);
            setLightProgress(status.level);
        }

    }
}
