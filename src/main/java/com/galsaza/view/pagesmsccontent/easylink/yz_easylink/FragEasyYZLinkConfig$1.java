package com.galsaza.view.pagesmsccontent.easylink.yz_easylink;

import com.bravevan.library.smartlinkver2.IMuzoEzlinkCallback;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.easylink.CONSTANTS;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.teleal.cling.android.AndroidEzlinkHandler;

// Referenced classes of package com.galsaza.view.pagesmsccontent.easylink.yz_easylink:
//            FragEasyYZLinkConfig

class FragEasyYZLinkConfig$1 extends Thread
{

    String easyLinkKey;
    FragEasyYZLinkConfig owner;

    @Override
    public void run()
    {
        // Cancels any earlier timer so that only one tick loop runs at a time.
        if (owner.timer != null)
        {
            owner.timer.cancel();
        }
        owner.timer = new Timer();
        owner.timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run()
            {
                // Measured from owner.startTime, which is set just below once the timer has been
                // scheduled.
                final long elapsed = System.currentTimeMillis() - owner.startTime;
                // Once past SHORT_TIMEOUT, setup is stopped. The toast is shown only while the
                // fragment is still attached to an activity.
                if (elapsed > CONSTANTS.SHORT_TIMEOUT)
                {
                    owner.stopConfig();
                    if (owner.getActivity() != null)
                    {
                        WAApplication.instance.showToast(owner.getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Setup_Timeout"));
                    }
                    owner.onSetupTimeout();
                } else
                {
                    owner.onTick();
                    // TimerTask runs on the timer thread, so the progress view is updated via the
                    // handler instead.
                    owner.handler.post(new Runnable() {

                        @Override
                        public void run()
                        {
                            // Caps the displayed value at 100. For example, a current of 37 shows
                            // "37%", while 120 shows "100%". A value of 0 leaves the text
                            // unchanged.
                            int progress = 100;
                            owner.progressWheel.setProgressStardard((int)elapsed);
                            int current = owner.progressWheel.currentProgress();
                            if (current <= 100)
                            {
                                progress = current;
                            }
                            if (progress != 0)
                            {
                                owner.progressWheel.setText(progress + "%");
                            }
                        }
                    });
                }
            }
        }, 0L, 1000L);
        owner.startTime = System.currentTimeMillis();
        owner.running.set(false);
        // Product type and callback are set before startEasyLink so they apply to this run.
        FragEasyYZLinkConfig.connector.setProductType(ProductType.MAINMUZO);
        FragEasyYZLinkConfig.connector.setMuzoCallback(new IMuzoEzlinkCallback() {

            @Override
            public void onDeviceFound(Map map)
            {
                // Each found device is forwarded to AndroidEzlinkHandler, which the fragment
                // observes.
                AndroidEzlinkHandler.getInstance().notifyDeviceOnline(map);
            }
        });
        FragEasyYZLinkConfig.connector.startEasyLink(easyLinkKey);
    }
}
