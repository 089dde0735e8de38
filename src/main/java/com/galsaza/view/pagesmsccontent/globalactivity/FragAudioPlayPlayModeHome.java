/*
 * Shows a screen for choosing the device's input source: cloud play, Bluetooth, line-in or TF
 * card. onCreateView reuses one cached root view and runs initView, bindSlots and initData in that
 * order. initView sets labels and skin drawables and hides sources that the current device's
 * feature values do not offer. onResume highlights the source that is playing now. One shared
 * click listener sends the chosen mode string through DeviceSettingAction.setSwitchMode and closes
 * the hosting activity. The TF card choice first asks MusicPushHelper for a count and switches
 * only when that count is positive.
 */
package com.galsaza.view.pagesmsccontent.globalactivity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menubar.MenuBar;
import com.galsaza.model.menubar.MenuBarConstantsImpl;
import com.galsaza.service.MusicPushHelper;

public class FragAudioPlayPlayModeHome extends FragGlobalBackBase implements IInitView {
    /**
     * Kept across onCreateView calls, so the inflated layout and its views outlive the fragment's
     * view being torn down and rebuilt.
     */
    private View rootView = null;

    private ImageView cloudPlayImage = null;
    private ImageView bluetoothImage = null;
    private ImageView lineInImage = null;
    private ImageView tfCardImage = null;
    private TextView closeText = null;

    TextView txtCloudPlay;
    TextView txtBluetoothPlay;
    private TextView txtLineIn;
    TextView txtTfCardPlay;

    private DeviceInfoExt deviceInfo = null;

    /**
     * Created when the fragment is constructed and bound to that thread's looper; UI work from
     * callbacks and onResume is posted through it.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_audioplaymode_home, null);
        } else {
            // A View can have only one parent, so a cached view still attached to the old
            // container must be detached before it is returned again.
            if (rootView.getParent() != null) {
                ViewGroup vg = (ViewGroup) rootView.getParent();
                vg.removeView(rootView);
            }
        }
        // initView runs on every call, including when the view is reused, so labels, drawables and
        // visibility are reapplied each time; bindSlots depends on the view fields initView fills.
        initView();
        bindSlots();
        initData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The device's track source string is matched by substring in a fixed order.
                    // For example "UDISK" selects the TF card image, "LINE-IN" selects the line-in
                    // image, and anything unmatched falls through to cloud play.
                    deviceInfo = WAApplication.instance.currentDevice.deviceInfoExt;
                    Drawable d;
                    if (deviceInfo.getTrackSource().contains("BLUETOOTH")
                            || deviceInfo.getTrackSource().contains("BLUETOOTH")) {
                        // The selected-state drawable replaces the selector set in initView; when
                        // the skin returns null the existing background stays.
                        d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "global_audioplay_bluetoothplay_selected");
                        if (d != null) {
                            bluetoothImage.setBackgroundDrawable(d);
                        }

                    } else if (deviceInfo.getTrackSource().contains("EXTERNAL_USB")
                            || deviceInfo.getTrackSource().contains("UDISK")
                            || deviceInfo.getTrackSource().contains("USBDiskQueue")) {
                        d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "global_audioplay_tfcardplay_selected");
                        if (d != null) {
                            tfCardImage.setBackgroundDrawable(d);
                        }

                    } else if (deviceInfo.getTrackSource().contains("LINE-IN")
                            || deviceInfo.getTrackSource().contains("LINE-IN")) {
                        d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "global_audioplay_output_selected");
                        if (d != null) {
                            lineInImage.setBackgroundDrawable(d);
                        }

                    } else {
                        d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "global_audioplay_cloudplay_selected");
                        if (d != null) {
                            cloudPlayImage.setBackgroundDrawable(d);
                        }

                    }
                }
            });
        }
    }

    @Override
    public void initView() {
        cloudPlayImage = (ImageView) rootView.findViewById(R.id.vimg_cloudplay);
        bluetoothImage = (ImageView) rootView.findViewById(R.id.vimg_blueplay);
        lineInImage = (ImageView) rootView.findViewById(R.id.vimg_linein);
        tfCardImage = (ImageView) rootView.findViewById(R.id.vimg_tfcardplay);

        closeText = (TextView) rootView.findViewById(R.id.txt_dev_close);

        txtLineIn = (TextView) rootView.findViewById(R.id.vtxt_linein);
        txtCloudPlay = (TextView) rootView.findViewById(R.id.vtxt_cloudplay);
        txtBluetoothPlay = (TextView) rootView.findViewById(R.id.vtxt_bluetoothplay);
        txtTfCardPlay = (TextView) rootView.findViewById(R.id.vtxt_tfcardplay);
        if (txtCloudPlay != null) {
            txtCloudPlay.setText(SkinResourcesUtils.resolveString("Cloud play"));
        }
        if (txtBluetoothPlay != null) {
            txtBluetoothPlay.setText(SkinResourcesUtils.resolveString("Bluetooth play"));
        }
        if (txtTfCardPlay != null) {
            txtTfCardPlay.setText(SkinResourcesUtils.resolveString("Mirco SD play"));
        }
        txtLineIn.setText(SkinResourcesUtils.resolveString("devicelist_Line_In"));

        //设置图片
        Drawable d;
        // Each skin drawable is applied only when the skin returns one, so the layout's own
        // backgrounds remain otherwise.
        d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "select_btn_cloudplay");
        if (d != null) {
            cloudPlayImage.setBackgroundDrawable(d);
        }

        d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "select_btn_bluetoothplay");
        if (d != null) {
            bluetoothImage.setBackgroundDrawable(d);
        }

        d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "select_btn_linein");
        if (d != null) {
            lineInImage.setBackgroundDrawable(d);
        }

        d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "select_btn_tfcardplay");
        if (d != null) {
            tfCardImage.setBackgroundDrawable(d);
        }

        d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "global_backgound");
        if (d != null) {
            rootView.setBackgroundDrawable(d);
        }

        d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "global_logo");
        if (d != null) {
            rootView.findViewById(R.id.txt_dev_title).setBackgroundDrawable(d);
        }

        d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "select_btn_close");
        if (d != null) {
            closeText.setBackgroundDrawable(d);
        }

        // The device's capability, plmSupport and streams values go into a MenuBar as low, PLM and
        // high features. PLM feature 1 gates line-in and feature 2 gates Bluetooth, and an empty
        // usb property hides the TF card box. INVISIBLE keeps each hidden box's space, so the
        // others do not shift. With no current device or property, all four sources stay visible.
        DeviceItem deviceItem = WAApplication.instance.currentDevice;
        if (deviceItem != null && deviceItem.deviceProperty != null) {
            int highFeatures = deviceItem.deviceProperty.streams;
            int plmFeatures = deviceItem.deviceProperty.plmSupport;
            int lowFeatures = deviceItem.deviceProperty.capability;
            MenuBar menuBar = new MenuBar(lowFeatures, plmFeatures, highFeatures);
            if (!MenuBarConstantsImpl.hasPlmFeature(menuBar, 1)) {
                rootView.findViewById(R.id.vlinein).setVisibility(View.INVISIBLE);
            }
            if (!MenuBarConstantsImpl.hasPlmFeature(menuBar, 2)) {
                rootView.findViewById(R.id.vbluebox).setVisibility(View.INVISIBLE);
            }
            if (TextUtils.isEmpty(deviceItem.deviceProperty.usb)) {
                rootView.findViewById(R.id.vtfcardbox).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void bindSlots() {
        // All five views share one listener, which tells them apart by object identity.
        cloudPlayImage.setOnClickListener(clickListener);
        bluetoothImage.setOnClickListener(clickListener);
        lineInImage.setOnClickListener(clickListener);
        tfCardImage.setOnClickListener(clickListener);
        closeText.setOnClickListener(clickListener);
    }

    @Override
    public void initData() {
    }

    /**
     * Posts a "right reload data" broadcast 3500 ms later through the application context, so it
     * is still sent after the activity has been finished. The new Handler binds to the calling
     * thread's looper, here the main thread that delivers clicks.
     */
    private void sendReloadBroadcast() {

        Handler handle = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Intent ii = new Intent("right reload data");
                WAApplication.instance.sendBroadcast(ii);
            }
        };

        handle.postDelayed(run, 3500);
    }

    /**
     * Trims whitespace before parsing. " 3 " gives 3, while null or "abc" gives 0. A negative
     * number parses as negative.
     */
    private static int parseCount(String s) {
        if (s == null) {
            return 0;
        }
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The query answers through a listener. Each callback is posted to the fragment's handler
     * before it touches views or shows a toast.
     */
    private void checkTfCardAndPlay() {
        MusicPushHelper.queryDownloadItems(new MusicPushHelper.IDownloadToastMessageListener() {
            @Override
            public void onMessage(final String message) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String[] stitem = {"0", "0"};

                            // The first ":"-separated field is the count. "2:5" gives 2, which
                            // switches to "udisk" and closes; "0:5" shows the no-card toast.
                            String[] strs = message.split(":");

                            // A detached fragment has no activity, so a result that arrives after
                            // detaching does nothing.
                            if (getActivity() != null) {
                                // A non-numeric or empty field, or a count of 0, shows the
                                // no-card toast.
                                int count = parseCount(strs[0]);
                                if (count != 0) {
                                    // A negative count passes the first check but not this one, so
                                    // it neither switches nor shows a toast.
                                    if (count > 0) {
                                        DeviceItem deviceItem = WAApplication.instance.currentDevice;
                                        if (deviceItem != null) {
                                            DeviceSettingAction.setSwitchMode(deviceItem, "udisk");
                                            WAActivityManager.getInstance().finishActivity(getActivity());
                                        }
                                    }

                                } else {
                                    WAApplication.instance.showToast(getActivity(),
                                            true,
                                            SkinResourcesUtils.resolveString("global_audioplay_tfcard")
                                    );
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {

                // Any query failure is reported to the user as a request to insert a TF card.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        WAApplication.instance.showToast(getActivity(),
                                true,
                                SkinResourcesUtils.resolveString("Please insert TF card")
                        );
                    }
                });

            }
        });
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeviceItem deviceItem = WAApplication.instance.currentDevice;

            // Cloud play switches to "wifi" and closes without the delayed reload broadcast.
            // Bluetooth and line-in switch, close and then schedule the broadcast. Close only
            // finishes the activity.
            if (v == cloudPlayImage) {

                DeviceSettingAction.setSwitchMode(deviceItem, "wifi");
                WAActivityManager.getInstance().finishActivity(getActivity());

            } else if (v == bluetoothImage) {
                DeviceSettingAction.setSwitchMode(deviceItem, "bluetooth");
                WAActivityManager.getInstance().finishActivity(getActivity());

                sendReloadBroadcast();

            } else if (v == lineInImage) {

                DeviceSettingAction.setSwitchMode(deviceItem, "line-in");
                WAActivityManager.getInstance().finishActivity(getActivity());

                sendReloadBroadcast();
            } else if (v == tfCardImage) {
                // The check is asynchronous, so the reload broadcast is scheduled before its
                // result arrives, whatever that result is.
                checkTfCardAndPlay();

                sendReloadBroadcast();
            } else if (v == closeText) {
                WAActivityManager.getInstance().finishActivity(getActivity());
            }
        }
    };
}
