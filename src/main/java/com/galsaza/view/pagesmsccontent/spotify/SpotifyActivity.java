package com.galsaza.view.pagesmsccontent.spotify;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

/**
 * Spotify page opened from the menu once its help has been seen: hosts FragSpotifyOpenIndexPage,
 * which offers to open the Spotify app (or to download it); its back button closes this activity.
 */
public class SpotifyActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_container);
        // Only on first creation: after a restart the fragment manager restores the page itself,
        // so adding it again would stack a second copy.
        if (savedInstanceState == null)
            FragTabUtils.replaceFragment(this, R.id.activity_container, new FragSpotifyOpenIndexPage(), false);
    }
}
