/*
 * Base fragment for the Bluetooth transmitter pages: it holds a lazily filled root view and the
 * application's shared resources, and accepts Observer updates without acting on them.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.widget;

import android.content.res.Resources;
import android.view.View;

import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabBackBase;

import java.util.Observable;
import java.util.Observer;

public class FragBTTransmitterBase extends FragTabBackBase implements Observer {
    public View rootView = null;
    public Resources resources = WAApplication.resources;

    @Override
    public void update(Observable observable, Object data) {

    }
}
