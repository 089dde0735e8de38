/*
 * Logs, on a test screen, each time one chosen device goes online or offline. setDevice must be
 * called first to choose the device. While the fragment is resumed it keeps the screen on and
 * listens on EventBus for EventDevOnlineMessage. Each event whose device id matches the chosen one
 * adds a timestamped row at the top of a DevOnOfflineUnitAdapter list. The back button clears the
 * keep-screen-on flag and closes the host activity.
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
import com.galsaza.app.IInitView;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragSpeakerBase;

import config.GlobalUIConfig;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 设备上线下线的log 统计
 */
public class FragDevOnOffUnitTest extends FragSpeakerBase implements IInitView {

    /**
     * View
     */
    private View rootView = null;

    Button backButton;
    TextView titleText;
    RecyclerView recyclerView;
    DevOnOfflineUnitAdapter adapter = null;
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
        }
    };

    /**
     * 当前显示设备的信息
     */
    private String deviceHost = "";
    private String deviceName = "";

    /**
     * One formatter and one Date are reused for every row; both are touched only on the main
     * thread, where events are delivered.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Date date = new Date();

    private DeviceItem device;


    /**
     * Must be called with a non-null item before any events arrive, because the match in logOnline
     * and logOffline uses deviceHost, which is taken from the item's uuid.
     */
    public void setDevice(DeviceItem deviceItem) {
        this.device = deviceItem;

        //init device info
        deviceHost = device.uuid;
        deviceName = device.ip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so a later call returns the same tree and adapter without
        // running setup again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_dev_on_off_line_test, null);
            initViews();
            initListeners();
            initContent();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        //注册事件
        EventBus.getDefault().register(this);

        // Events are handled only between onResume and onPause. The keep-screen-on flag is cleared
        // only by the back button.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }


    @Override
    public void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycle_view);
        backButton = (Button) rootView.findViewById(R.id.vback);
        titleText = (TextView) rootView.findViewById(R.id.vtitle);

        titleText.setText("设备上线下线统计");

        // use a linear layout manager
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new DevOnOfflineUnitAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (FragDevOnOffUnitTest.this.getActivity() != null) {
                    FragDevOnOffUnitTest.this.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    FragDevOnOffUnitTest.this.getActivity().finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Apply the view background.
     */
    @Override
    public void initContent() {
        rootView.setBackgroundColor(GlobalUIConfig.backgroundColor);
    }


    /**
     * Removes every "uuid:" and every hyphen so ids written in different forms compare equal. For
     * example, "uuid:AB-12" becomes "AB12"; null or empty input gives an empty string.
     */
    private String normalizeUuid(String uuid) {
        String result = "";
        if (StringUtils.isEmpty(uuid))
            return result;
        result = uuid;
        if (uuid.contains("uuid:"))
            result = uuid.replaceAll("uuid:", "");

        if (result.contains("-"))
            result = result.replaceAll("-", "");
        return result;
    }

    private void logOnline(String deviceId, String label) {
        String host = normalizeUuid(deviceHost);
        deviceId = normalizeUuid(deviceId);
        // Matches case-insensitively when either normalized id contains the other, so a shorter
        // form of the same id still matches. For example, host "ab12" and event id "AB12EF" match.
        if (host.toLowerCase().contains(deviceId.toLowerCase()) || deviceId.toLowerCase().contains(host.toLowerCase())) {
            long time = System.currentTimeMillis();
            date.setTime(time);
            // The '#' divides the row into label and time for the adapter; scrolling to position 0
            // keeps the newest row in view.
            adapter.addItem("设备上线-> " + label + "#当前时间：" + dateFormat.format(date));
            recyclerView.scrollToPosition(0);
        }
    }


    private void logOffline(String deviceId, String label) {
        String host = normalizeUuid(deviceHost);
        deviceId = normalizeUuid(deviceId);
        // Uses the same match rule as logOnline.
        if (host.toLowerCase().contains(deviceId.toLowerCase()) || deviceId.toLowerCase().contains(host.toLowerCase())) {
            long time = System.currentTimeMillis();
            date.setTime(time);
            adapter.addItem("设备掉线-> " + label + "#当前时间：" + dateFormat.format(date));
            recyclerView.scrollToPosition(0);
        }
    }

    //eventbus 接口
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveEventMessage(EventDevOnlineMessage event) {
        if (event != null) {
            String rsp = null;
            try {
                rsp = event.getUrl();
                if (rsp.contains("Descriptor")) {
                    rsp = rsp.substring(rsp.indexOf("Descriptor") + "Descriptor".length() + 1, rsp.length());
                    rsp = new URL(rsp).getHost();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Type 4 logs online and type 5 logs offline; any other type is ignored.
            if (event.getType() == 4) {
                logOnline(event.getDeviceId(), rsp);
            } else if (event.getType() == 5) {
                logOffline(event.getDeviceId(), rsp);
            }
        }

    }
}
