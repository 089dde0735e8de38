/*
 * Shows a full-width dialog at the bottom of the screen with one volume slider per device, plus a
 * header slider that moves every device at once when the list has a master. Callers pass the list
 * to setDevices, which picks the master, and then call showVolume, which builds the header if
 * there is a master, sets the adapter and shows the dialog. Every slider feeds a
 * VolumeSeekListenerImpl. Its ISendVolumeListener marks the affected devices' volumeTimer as
 * pending during a drag and calls sendVolume, which routes the level by each device's pendingSlave
 * role. The dialog observes MenuRightFragInstaller from construction until dismiss and resyncs
 * when volume-drag updates arrive.
 */
package com.galsaza.view.dlg;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.model.rightfrag_obervable.MessageMenuRightFragObject;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.service.delayvolume.ISendVolumeListener;
import com.galsaza.service.delayvolume.VolumeSeekListenerImpl;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DlgVolumeSetting extends Dialog implements Observer {
    /**
     * Created by the static initializer on the thread that first loads the class, so Runnables
     * posted here run on that thread's Looper.
     */
    static Handler handler;
    private List<DeviceItem> devices;
    private ListView volumeList;
    private VolumeSettingAdapter adapter;
    private View rootView;
    private View headerView;
    private TextView devNameView;
    private SeekBar volumeSeek;
    private float textSize;
    private Context context;
    /**
     * Non-null only after setDevices finds an item marked "master" in a list of two or more.
     * showVolume builds the header slider only then.
     */
    private DeviceItem masterDevice;
    /**
     * Header slider position at the last send, used as the base for the relative change applied to
     * every device.
     */
    private int lastVolume;
    /**
     * True while a row slider is being dragged. Only the row listeners set it, and update skips
     * rebinding the list while it is true.
     */
    boolean dragging;

    static {
        handler = new Handler();
    }

    public DlgVolumeSetting(Context context) {
        super(context, R.style.ShareDialog);
        rootView = null;
        headerView = null;
        devNameView = null;
        volumeSeek = null;
        // -1 marks the text size as unset until initList computes it below.
        textSize = -1.0f;
        lastVolume = 0;
        dragging = false;
        this.context = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.dlg_song_options, null);
        setContentView(rootView);
        initList();
        bindRootClick();
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // -1 is MATCH_PARENT, -2 is WRAP_CONTENT and 80 is Gravity.BOTTOM, so the dialog spans the
        // width and sits against the bottom edge.
        params.width = -1;
        params.height = -2;
        params.gravity = 80;
        window.setAttributes(params);
        // This registration is paired with deleteObserver in dismiss.
        MenuRightFragInstaller.getInstance().addObserver(this);
    }

    public void setDevices(List<DeviceItem> devices) {
        this.devices = devices;
        // A single device needs no group slider, so no master is kept.
        if (devices == null || devices.size() <= 1) {
            masterDevice = null;
            return;
        }
        for (DeviceItem item : devices) {
            // The first item marked "master" wins.
            if (item.pendingSlave.equals("master")) {
                masterDevice = item;
                return;
            }
        }
    }

    private void initList() {
        volumeList = (ListView) rootView.findViewById(R.id.vlist);
        volumeList.setBackgroundResource(R.drawable.devicemanage_dashboard_023);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) volumeList.getLayoutParams();
        params.leftMargin = context.getResources().getDimensionPixelSize(R.dimen.width_10);
        params.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.width_10);
        params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.width_5);
        volumeList.setLayoutParams(params);
        volumeList.setSelector(R.drawable.transparent);
        float density = context.getResources().getDisplayMetrics().density;
        // The size is in pixels and is later applied with unit 0 (pixels); at density 2.0 this
        // gives 26 px.
        textSize = 13.0f * density;
    }

    /**
     * setDevices must have run first, because both the header and the adapter read devices.
     */
    public void showVolume(View parentView) {
        if (masterDevice != null) {
            headerView = LayoutInflater.from(context).inflate(R.layout.item_volume_setting, null);
            headerView.findViewById(R.id.vline).setVisibility(0);
            devNameView = (TextView) headerView.findViewById(R.id.dev_name);
            devNameView.setTextSize(0, textSize);
            devNameView.getPaint().setFakeBoldText(true);
            // Falls back to the device name when the label is empty.
            devNameView.setText(TextUtils.isEmpty(masterDevice.label) ? masterDevice.name : masterDevice.label);
            volumeSeek = (SeekBar) headerView.findViewById(R.id.vdevice_select_volseeker);
            syncSeekProgress();
            ISendVolumeListener listener = new ISendVolumeListener() {
                @Override
                public void sendVolume(int progress) {
                    // Each device moves by the slider's change instead of jumping to the slider's
                    // value. With lastVolume 40 and progress 50, delta is 10, so a device at 95 is
                    // clamped to 100 and one at 20 goes to 30.
                    int delta = progress - lastVolume;
                    for (DeviceItem device : DlgVolumeSetting.this.devices) {
                        int vol = device.deviceInfoExt.getVolume() + delta;
                        if (vol <= 0) {
                            vol = 0;
                        } else if (vol >= 100) {
                            vol = 100;
                        }
                        // At either end of the slider every device is forced to that end, so
                        // dragging fully down mutes all of them whatever their own levels.
                        if (progress <= 0) {
                            vol = 0;
                        } else if (progress >= 100) {
                            vol = 100;
                        }
                        DlgVolumeSetting.this.sendVolume(device, vol);
                    }
                    // Moving the base forward makes the next delta count only the new movement.
                    lastVolume = progress;
                }

                @Override
                public void onSeekProgress() {
                    for (DeviceItem device : DlgVolumeSetting.this.devices) {
                        if (device != null) {
                            device.deviceInfoExt.volumeTimer.setPending(true);
                            device.deviceInfoExt.volumeTimer.mark();
                        }
                    }
                }

                @Override
                public void onSeekStarted() {
                    for (DeviceItem device : DlgVolumeSetting.this.devices) {
                        if (device != null) {
                            device.deviceInfoExt.volumeTimer.setPending(true);
                            device.deviceInfoExt.volumeTimer.mark();
                        }
                    }
                    // Takes the starting position as the base, so the first send measures from
                    // where the drag began.
                    lastVolume = volumeSeek.getProgress();
                }

                @Override
                public void onSeekFinished() {
                    for (DeviceItem device : DlgVolumeSetting.this.devices) {
                        if (device != null) {
                            device.deviceInfoExt.volumeTimer.setPending(false);
                            device.deviceInfoExt.volumeTimer.mark();
                        }
                    }
                    WAApplication.instance.sendBroadcast(new Intent("volume update "));
                }
            };
            volumeSeek.setOnSeekBarChangeListener(new VolumeSeekListenerImpl(listener));
            // Added before setAdapter and as non-selectable, so the header scrolls with the rows
            // but takes no list clicks.
            volumeList.addHeaderView(headerView, null, false);
        }
        adapter = new VolumeSettingAdapter(devices);
        volumeList.setAdapter(adapter);
        show();
    }

    private void syncSeekProgress() {
        // Without a header there is no group slider to move.
        if (headerView != null) {
            int count = devices.size();
            int progressSum = 0;
            for (DeviceItem device : devices) {
                progressSum = progressSum + device.deviceInfoExt.getVolume();
            }
            // Integer average, truncated: volumes 30 and 45 give 75 / 2 = 37. headerView exists
            // only when setDevices saw two or more items in this list.
            int avg = progressSum / count;
            volumeSeek.setProgress(avg);
        }
    }

    private void bindRootClick() {
        // Taps on the root that no child view handles close the dialog.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void sendVolume(final DeviceItem device, final int volume) {
        String selUUID = device.uuid;
        if (device != null) {
            LogsUtil.logWarn("MUZO-UI", "seekvol entry:" + device);
            // A master, or a slave while Wi-Fi is up, is set directly through its own
            // DlnaServiceProvider. The cached volume is updated only when a provider exists.
            if (device.pendingSlave.equals("master")) {
                DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(selUUID);
                if (provider != null) {
                    device.deviceInfoExt.setVolume(volume);
                    provider.setVolume(volume);
                }
            } else if (device.pendingSlave.equals("slave")) {
                if (!WAApplication.instance.wifiDisconnected) {
                    DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(selUUID);
                    if (provider != null) {
                        device.deviceInfoExt.setVolume(volume);
                        provider.setVolume(volume);
                    }
                } else {
                    // With Wi-Fi marked disconnected, the slave's master is looked up by the
                    // slave's router value, and the level is sent through SlaveDeviceAction on the
                    // handler's thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            DeviceItem masterDev = WAUpnpDeviceManager.getInstance().getDevice(device.router);
                            LogsUtil.logWarn("MUZO-UI", "masterDev=" + masterDev);
                            if (masterDev != null) {
                                device.deviceInfoExt.setVolume(volume);
                                SlaveDeviceAction.setSlaveVolume(masterDev, device, volume);
                            }
                        }
                    });
                }
                // Keeps the slave-list manager's copy of this device in step with the new level.
                DeviceItem updItem = WASlaveListDeviceManager.getInstance().getDevice(device.uuid);
                if (updItem != null) {
                    updItem.deviceInfoExt.setVolume(volume);
                }
            }
            // Sent on every call, so one header move broadcasts once per device.
            WAApplication.instance.sendBroadcast(new Intent("volume update "));
        }
    }

    @Override
    public void dismiss() {
        // Unregistering first stops the installer from calling update on a dismissed dialog.
        MenuRightFragInstaller.getInstance().deleteObserver(this);
        super.dismiss();
    }

    @Override
    public void update(Observable observableObj, Object observValue) {
        // The instanceof test also rejects null.
        if (observValue != null && observValue instanceof MessageMenuRightFragObject) {
            String key = ((MessageMenuRightFragObject) observValue).getType().action;
            if (key.equals("Action_Update_DragUI_Volume")) {
                syncSeekProgress();
                // Rebinding during a row drag would reset that row's progress and listener under
                // the finger, so the list refresh waits for the drag to end. The header sync above
                // still runs.
                if (!dragging && adapter != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setItems(devices);
                        }
                    });
                }
            }
        }
    }

    /**
     * getItem returns null and getItemId returns 0, so rows are bound by position only and cannot
     * be looked up through these methods.
     */
    class VolumeSettingAdapter extends BaseAdapter {
        private List<DeviceItem> items;

        public VolumeSettingAdapter(List<DeviceItem> items) {
            this.items = items;
        }

        public void setItems(List<DeviceItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0L;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            // A new row is inflated and tagged with a holder for its views; a recycled row reuses
            // the tagged holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_volume_setting, null);
                holderView = new HolderView();
                holderView.nameText = (TextView) convertView.findViewById(R.id.dev_name);
                holderView.seekBar = (SeekBar) convertView.findViewById(R.id.vdevice_select_volseeker);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            DeviceItem item = items.get(position);
            // Rows show the device name, while the header prefers the label.
            holderView.nameText.setText(item.name);
            holderView.nameText.setTextColor(context.getResources().getColor(R.color.white));
            holderView.nameText.setTextSize(0, textSize);
            holderView.seekBar.setProgress(item.deviceInfoExt.getVolume());
            // A fresh listener bound to this row's device replaces whatever listener a recycled
            // row carried.
            SendVolumeListener listener = new SendVolumeListener(item);
            holderView.seekBar.setOnSeekBarChangeListener(new VolumeSeekListenerImpl(listener));
            return convertView;
        }

        class HolderView {
            TextView nameText;
            SeekBar seekBar;
        }
    }

    /**
     * Drives a single device with the slider's absolute value, with no delta or clamping, and sets
     * dragging for the length of the drag.
     */
    class SendVolumeListener implements ISendVolumeListener {
        private DeviceItem device;

        public SendVolumeListener(DeviceItem device) {
            this.device = device;
        }

        @Override
        public void sendVolume(int progress) {
            DlgVolumeSetting.this.sendVolume(device, progress);
            LogsUtil.logVerbose("WTF", "sendVolume");
        }

        @Override
        public void onSeekProgress() {
            if (device != null) {
                device.deviceInfoExt.volumeTimer.setPending(true);
                device.deviceInfoExt.volumeTimer.mark();
            }
            LogsUtil.logVerbose("WTF", "onSeekChanged");
        }

        @Override
        public void onSeekStarted() {
            if (device != null) {
                device.deviceInfoExt.volumeTimer.setPending(true);
                device.deviceInfoExt.volumeTimer.mark();
            }
            LogsUtil.logVerbose("WTF", "onSeekStart");
            dragging = true;
        }

        @Override
        public void onSeekFinished() {
            if (device != null) {
                device.deviceInfoExt.volumeTimer.setPending(false);
                device.deviceInfoExt.volumeTimer.mark();
            }
            WAApplication.instance.sendBroadcast(new Intent("volume update "));
            LogsUtil.logVerbose("WTF", "onSeekStop");
            dragging = false;
        }
    }

}
