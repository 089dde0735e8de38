/*
 * Shows the act_light_ctrl layout and pushes itself onto WAActivityManager's stack, which is where
 * FragLightLumisound's back button asks for this class to be finished. onCreate then runs the
 * initViews, bindEvents and loadData hooks in order, all of which are empty here.
 */
package com.galsaza.view.pagesmsccontent.lightctrl;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;

public class LightCtrlActivity extends FragmentActivity implements IInitView {

    FragLightControllerBase currentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_light_ctrl);

        WAActivityManager.getInstance().pushActivity(this);

        this.initViews();
        this.bindEvents();
        this.loadData();
    }

    public void initViews() {
    }

    public void bindEvents() {
    }

    public void loadData() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
