/*
 * Base fragment for light-control screens that observes MenuSlideInstaller from onCreate to
 * onDestroy and builds its view from the layout subclasses return in getLayoutId. Each
 * onCreateView reuses the cached root view, then calls setupViews, bindEvents and loadData in that
 * order. Subclasses therefore look up views first, then attach listeners, then load content.
 */
package com.galsaza.view.pagesmsccontent.lightctrl;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsaza.app.IInitView;
import com.galsaza.model.menuslide.MenuSlideInstaller;

import java.util.Observable;
import java.util.Observer;

public class FragLightControllerBase extends Fragment implements IInitView, Observer {

    protected View rootView;

    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration lasts the fragment's whole life, not just while its view exists, so
        // update() can run while no view is shown.
        MenuSlideInstaller.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        MenuSlideInstaller.getInstance().deleteObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null);
        } else {
            // A cached root view may still be attached to its previous container, and Android lets
            // a view have only one parent, so it is detached before being returned again.
            if (rootView.getParent() != null) {
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
        }

        // These hooks run on every view creation, including when the root view is reused, so
        // subclass setup must tolerate being repeated.
        setupViews();
        bindEvents();
        loadData();
        return rootView;
    }

    public void setupViews() {

    }

    public void bindEvents() {

    }

    public void loadData() {

    }

    @Override
    public void update(Observable observable, Object data) {
    }
}
