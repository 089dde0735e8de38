package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.settinginfo.FragFabriqDevSettingInfo;

/**
 * Host activity that shows the Fabriq device setting info screen in R.id.vframe.
 */
public class FabriqDevSettingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dev_setting);

        if (savedInstanceState == null) {
            addSettingFragment();
        }
    }

    private void addSettingFragment() {
        FragFabriqDevSettingInfo fragFabriqDevSettingInfo = new FragFabriqDevSettingInfo();
        // The fragment is added on first creation only; on recreation the restored one is kept.
        FragTabUtils.addFragment(this, R.id.vframe, fragFabriqDevSettingInfo, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The shown page is told to go back, as its own back button does; a page of another
            // kind gets the default back, which closes this activity.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.vframe);
            if (fragment instanceof FragEasyLinkBackBase) {
                ((FragEasyLinkBackBase) fragment).goBack();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
