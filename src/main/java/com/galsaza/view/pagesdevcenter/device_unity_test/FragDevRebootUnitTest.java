/*
 * Runs a repeated reboot test against one device. Pressing start sends a reboot request to the
 * device's IP, drops the device from the UPnP registry and the device manager, and starts a 0.1 s
 * tick counter on the main-thread handler. When an EventBus reboot message with code 4 carries a
 * UDN matching the device, the counter stops, a log line is added to the list and the max, min and
 * average labels are updated from the elapsed time; another reboot is then posted 5 s later, so
 * the cycle repeats until the fragment is destroyed. setDeviceItem must run before start, because
 * it supplies the IP and UDN that both paths use. The timing flag links the timer, the online
 * handler and each new round.
 */
package com.galsaza.view.pagesdevcenter.device_unity_test;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragSpeakerBase;

import config.GlobalUIConfig;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.teleal.cling.model.types.UDN;

public class FragDevRebootUnitTest extends FragSpeakerBase implements IInitView {
    /**
     * Static, so every instance shares it. This class only ever sets it to true: on each reboot
     * response and on each online event for another device.
     */
    public static boolean rebootFlagActive = true;
    Button backButton;
    Button startButton;
    TextView maxLabel, minLabel, averageLabel, countLabel, currentLabel, titleView;
    RecyclerView recyclerView;
    DevRebootUnitAdapter adapter = null;
    private View rootView = null;
    private DeviceItem deviceItem;
    /**
     * Elapsed times of finished rounds, in seconds. Its size is the number of finished rounds,
     * which incrementCount uses to number the next one.
     */
    private List<Float> averageValues = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated and wired once. Later calls return the same view with its labels, list and
        // listeners still in place.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_dev_reboot_test, null);
            initViews();
            setListeners();
            refreshTheme();
        }
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Events arrive only while the fragment is resumed, so an online event that comes while it
        // is paused is missed. The tick counter keeps running, because handler messages do not
        // depend on this registration.
        EventBus.getDefault().register(this);

        // Keeps the phone's screen on for the length of the test. Only the back button clears the
        // flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {

        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void initViews() {
        maxLabel = (TextView) rootView.findViewById(R.id.tv_max_lable);
        minLabel = (TextView) rootView.findViewById(R.id.tv_min_lable);
        averageLabel = (TextView) rootView.findViewById(R.id.tv_average_lable);
        countLabel = (TextView) rootView.findViewById(R.id.tv_count_lable);
        startButton = (Button) rootView.findViewById(R.id.btn_start);
        currentLabel = (TextView) rootView.findViewById(R.id.tv_current_lable);
        // Shows zero rounds before the first start; incrementCount overwrites it.
        countLabel.setText("0");
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);

        backButton = (Button) rootView.findViewById(R.id.vback);
        titleView = (TextView) rootView.findViewById(R.id.vtitle);
        titleView.setText("重启测试用例");
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DevRebootUnitAdapter(getActivity());
        recyclerView.setAdapter(adapter);

    }

    public void setListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (getActivity() != null) {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    getActivity().finish();
                }
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second press cannot start a parallel round. Later rounds are
                // started by scheduleReboot.
                startButton.setEnabled(false);
                // Shows the number of the round now starting. For example, with two finished
                // rounds it shows 3.
                incrementCount();
                requestReboot(deviceName);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message and runnable. This stops both the tick chain
        // and any reboot queued by scheduleReboot.
        handler3.removeCallbacksAndMessages(null);
    }

    public void refreshTheme() {
        rootView.setBackgroundColor(GlobalUIConfig.contentBackgroundColor);
    }

    /**
     * Must be called with a non-null item before start is pressed. The IP becomes the reboot
     * target, and the uuid is what online events are matched against.
     */
    public void setDeviceItem(DeviceItem item) {
        this.deviceItem = item;
        this.deviceUdn = deviceItem.uuid;
        this.deviceName = deviceItem.ip;
    }


    /**
     * Keeps the largest elapsed time in the max label by parsing the label's current text. A comma
     * is turned into a dot because String.format uses the default locale and may write a decimal
     * comma. A value of zero or less counts as unset, so a label still at zero is replaced by the
     * first round; empty text leaves the label untouched. Example: label 12.3 with current 14.2
     * gives 14.2, while current 10.0 keeps 12.3.
     */
    private void updateMax(float current) {

        if (maxLabel != null) {
            String max = maxLabel.getText().toString();
            if (!StringUtils.isEmpty(max)) {
                float max_ = Float.parseFloat(max.replace(',', '.'));
                if (max_ <= 0.0f) {
                    maxLabel.setText("" + String.format("%.1f", current));

                } else {
                    if (current > max_) {
                        maxLabel.setText("" + String.format("%.1f", current));
                    }
                }


            }
        }

    }

    /**
     * Works like updateMax but keeps the smallest time. Zero or less counts as unset, and a new
     * value is written only when it is smaller; for example, label 12.3 with current 10.0 gives
     * 10.0.
     */
    private void updateMin(float current) {
        if (minLabel != null) {
            String min = minLabel.getText().toString();
            if (!StringUtils.isEmpty(min)) {
                float min_ = Float.parseFloat(min.replace(',', '.'));
                if (min_ <= 0.0f) {
                    minLabel.setText("" + String.format("%.1f", current));

                } else {
                    if (current < min_) {
                        minLabel.setText("" + String.format("%.1f", current));
                    }
                }

            }
        }
    }

    /**
     * The count comes from the stored times, not a separate counter: finished rounds plus one, or
     * 1 when none are finished.
     */
    private void incrementCount() {
        if (countLabel != null) {
            if (averageValues != null && averageValues.size() > 0) {
                int count = averageValues.size();
                count = count + 1;
                countLabel.setText("" + count);

            } else {
                countLabel.setText("1");
            }
        }
    }

    /**
     * Despite its name, the parameter is the new elapsed time. It is stored, and the label is
     * rewritten as the mean of all stored times. Example: 20.0 is stored, then 30.0 arrives, and
     * the sum 50.0 over 2 gives 25.0. The raw value written when the list is empty is replaced at
     * once by the formatted mean.
     */
    private void updateAverage(float count) {
        if (averageLabel != null) {
            if (averageValues == null || averageValues.size() <= 0) {
                averageLabel.setText("" + count);

            }
            averageValues.add(count);
            int size = averageValues.size();
            float sum = 0.0f;
            for (int i = 0; i < size; i++) {
                sum += averageValues.get(i);
            }
            averageLabel.setText("" + String.format("%.1f", sum / size));
        }
    }


    // Advances the elapsed-time display every 100 ms while a reboot is being timed
    private void tickTimer() {

        // The chain stops on the first call after timing is cleared. The value counts ticks of 0.1
        // each, so it follows the handler's delivery rate, not the wall clock.
        if (timing) {
            elapsedSeconds += 0.1;
            currentLabel.setText("" + String.format("%.1f", elapsedSeconds));
        } else {
            return;
        }
        // handler3 routes message 6 back here, which keeps the chain going.
        handler3.sendEmptyMessageDelayed(6, 100);
    }

    /**
     * Called once per finished round with that round's elapsed time.
     */
    private void updateStats(float value) {
        updateMax(value);
        updateMin(value);
        updateAverage(value);
    }

    /**
     * Both callbacks start timing the same way, so a round is timed whether the HTTP request
     * reports success or an error. elapsedSeconds is reset before tickTimer, whose first call
     * shows 0.1 at once. The device is then removed by its UDN from the UPnP registry and from the
     * device manager.
     */
    private void requestReboot(String reboot_IP) {


        DeviceSettingAction.reboot(reboot_IP, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object src_str) {
                super.onSuccess2(src_str);
                elapsedSeconds = 0.0f;
                timing = true;
                tickTimer();
                rebootFlagActive = true;
                UDN udn = new UDN(deviceUdn);
                WAApplication.instance.upnpService.getRegistry().removeDevice(udn);
                WAUpnpDeviceManager.getInstance().removeDlnaDevice(deviceUdn);


            }

            @Override
            public void onError2(Exception excpt) {
                super.onError2(excpt);
                elapsedSeconds = 0.0f;
                timing = true;
                tickTimer();
                rebootFlagActive = true;
                UDN udn = new UDN(deviceUdn);
                WAApplication.instance.upnpService.getRegistry().removeDevice(udn);
                WAUpnpDeviceManager.getInstance().removeDlnaDevice(deviceUdn);

            }
        });


    }
    /**
     * Starts the next round 5 s after the device came online, using the IP taken from the online
     * event, not the stored one. The runnable is posted to handler3, so onDestroy cancels it.
     */
    private void scheduleReboot(String reboot_IP) {
        handler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                incrementCount();
                requestReboot(reboot_IP);
            }
        }, 5000);
    }

    /**
     * Example: "uuid:AB-12" becomes "AB12". Input without "uuid:" has only its dashes stripped.
     */
    private String stripUuid(String uuid) {
        String uid = "";
        if (!StringUtils.isEmpty(uuid)) {
            uid = uuid;
            if (uuid.contains("uuid:")) {
                uid = uuid.replaceAll("uuid:", "");

            }
            if (uid.contains("-")) {
                uid = uid.replaceAll("-", "");

            }
        }
        return uid;
    }

    /**
     * Handles a device-online event. Both UDNs have "uuid:" and dashes stripped and are compared
     * in lowercase; they match if either contains the other, so "uuid:AB-12" matches "ab12". An
     * empty UDN on either side matches anything, since every string contains the empty string.
     */
    private void reportOnline(String udn, String reboot_ip_address) {

        String current_udn = stripUuid(deviceUdn);
        String online_udn = stripUuid(udn);

        boolean match = false;
        if (current_udn.toLowerCase().contains(online_udn.toLowerCase()) || online_udn.toLowerCase().contains(current_udn.toLowerCase())) {
            match = true;
        } else {
            match = false;
        }
        if (match == false) {
            rebootFlagActive = true;
            return;
        }
        // Only the first matching event in a round counts. Clearing timing on the next line also
        // ends the tick chain.
        if (!timing) {
            return;
        }

        timing = false;
        long now = System.currentTimeMillis();
        date.setTime(now);
        // The entry has three '#'-separated parts: the device IP, the current time formatted with
        // dateFormat, and the elapsed seconds to one decimal.
        adapter.addItem("设备上线: " + reboot_ip_address + "#" + "当前时间：" + dateFormat.format(date) + "#" + "本次上线共用:" + String.format("%.1f", elapsedSeconds) + " s");
        recyclerView.scrollToPosition(0);
        updateStats(elapsedSeconds);
        scheduleReboot(reboot_ip_address);
    }

    /**
     * Set by setDeviceItem; both stay empty until then.
     */
    private String deviceUdn = "", deviceName = "";
    float elapsedSeconds = 0.0f;
    /**
     * True from a reboot response until the matching online event. It gates both tickTimer and
     * reportOnline.
     */
    boolean timing = false;
    /**
     * One formatter and one Date are reused for each log entry. Both are used only from
     * main-thread code.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date date = new Date();


    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment. Only message 6, a timer tick, is handled.
     */
    Handler handler3 = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 6:
                    tickTimer();
                    break;
                default:
                    break;
            }
        }

    };


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventRebootMessage eventMessage) {
        if (eventMessage != null) {

            String rebootIP = null;
            try {
                rebootIP = eventMessage.getDeviceId();
                if (rebootIP.contains("Descriptor")) {
                    rebootIP = rebootIP.substring(rebootIP.indexOf("Descriptor") + "Descriptor".length() + 1);
                    URL daUrl = new URL(rebootIP);
                    rebootIP = daUrl.getHost();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (eventMessage.getCode() == 4) {
                String udn = eventMessage.getMessage();
                reportOnline(udn, rebootIP);

            } else if (eventMessage.getCode() == 5) {

            }
        }


    }
}
