/*
 * Base fragment for speaker settings screens. It observes the AlbumMetadataUpdater and
 * MCUObrInstaller singletons from onCreate until onDestroy, so a subclass gets update calls only
 * in that span. update and the set-up hooks do nothing here, leaving each subclass to override
 * what it needs.
 */
package com.galsaza.view.pagesdevcenter.equalizersettings;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;

import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.view.pagesdevcenter.equalizersettings.observer.MCUObrInstaller;

import java.util.Observable;
import java.util.Observer;

public class FragSpeakerBase extends Fragment implements Observer {
    public View view = null;
    public Resources resources = null;
    /**
     * Created when the fragment is constructed, so it posts to the looper of the thread that
     * builds the fragment.
     */
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumMetadataUpdater.getInstance().addObserver(this);
        MCUObrInstaller.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
        MCUObrInstaller.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    // Set-up steps of the screens; each screen overrides the ones it has
    public void initViews() {
    }

    public void initListeners() {
    }

    public void initContent() {
    }
}
