/*
 * Hosts one of the two global screens in a single frame. The fragment is chosen by an integer
 * extra, where 0 is the shutdown timer and 1 is the play-mode screen. The activity registers
 * itself with WAActivityManager, which the fragments use to finish it. Key events get default
 * handling only while one of those two fragments is shown.
 */
package com.galsaza.view.pagesmsccontent.globalactivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.galsaza.R;
import com.galsaza.app.WAActivityManager;

public class FragGlobalActivity extends FragmentActivity {
    public static String EXTRA_FRAGMENT_TYPE = "FragGlobalActivity";

    private int fragmentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_link_add);
        WAActivityManager.getInstance().pushActivity(this);

        Intent intent = this.getIntent();
        if (intent != null) {
            // Without the extra the type is -1, which matches no case in createFragment.
            fragmentType = intent.getIntExtra(EXTRA_FRAGMENT_TYPE, -1);
            showFragment(fragmentType, false);
        }
    }

    public class STEP_FRAG{

    }

    public void showFragment(int type, boolean needBackStack) {
        Fragment frag = createFragment(type);
        replaceFragment(frag, needBackStack);

    }

    public void replaceFragment(final Fragment fragment, final boolean needBackStack) {
        // Running through runOnUiThread lets showFragment be called from any thread; on the UI
        // thread the runnable executes immediately.
        this.runOnUiThread(new Runnable() {
            public void run() {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.vlink_add_frame, fragment);
                if (needBackStack) {
                    ft.addToBackStack(null);
                }
                // commitAllowingStateLoss also commits after the activity's state has been saved,
                // at the cost of the change possibly being lost on restore.
                ft.commitAllowingStateLoss();
            }
        });
    }

    /**
     * Any type other than 0 or 1 returns null.
     */
    private Fragment createFragment(int type) {
        FragGlobalBackBase fragment = null;
        switch (type) {
            case 0:
                fragment = new FragAudioPlayTimer();
                break;
            case 1:
                fragment = new FragAudioPlayPlayModeHome();
                break;
        }
        return fragment;
    }

    /**
     * For any other fragment, or no fragment, this returns false without calling super, so the
     * activity's default key handling, including back, is skipped.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment frag = manager.findFragmentById(R.id.vlink_add_frame);
        if(frag instanceof FragAudioPlayPlayModeHome){
            return super.onKeyDown(keyCode, event);

        }else if(frag instanceof FragAudioPlayTimer){
            return super.onKeyDown(keyCode, event);
        }else{
            return false;
        }
    }
}
