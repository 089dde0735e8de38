package com.galsaza.view.pagesmsccontent.help;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

/**
 * Hosts FragHelpMain in v_help_frame; a new fragment is added only on the first onCreate,
 * and the restored one is kept on re-creation after a configuration change.
 */
public class HelpMainActivity extends FragmentActivity implements IInitView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_help_main);

        if (savedInstanceState == null) {
            FragHelpMain frag = new FragHelpMain();
            FragTabUtils.addFragment(this, R.id.v_help_frame, frag, false);
        }
    }
}
