/*
 * Connects the application to cling's Android UPnP service and starts device searches through it.
 * bind sets the search interval and binds; when the connection arrives, the service is published
 * on WAApplication, the listener given to setRegistryListener is added to the registry and one
 * search is issued. setRegistryListener therefore has to be called before bind, since the listener
 * is read only at connection time. Disconnection removes the listener and clears the service, and
 * unbind releases the binding only while bound is true.
 */
package com.galsaza.service;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.registry.RegistryListener;

public class UpnpSearchTemplate {
    Application application;
    private AndroidUpnpService upnpService;
    private RegistryListener listener;

    public UpnpSearchTemplate(Application application) {
        this.application = application;
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            upnpService = (AndroidUpnpService) service;
            WAApplication.instance.upnpService = upnpService;
            upnpService.getRegistry().addListener(listener);

            // Issue a search
            upnpService.getControlPoint().search();
            // flag to decide unbind from service
            bound = true;
            LogsUtil.logDebug("UPNP-SEARCH", "initUpnpSearch On Service Creating  UPNPSearch服务连接成功 ...");
        }


        @Override
        public void onServiceDisconnected(ComponentName className) {
            // upnpService is cleared whether or not the listener was removed, so afterwards search
            // does nothing and the getters return null.
            if ((upnpService != null)&&(listener != null)) {
                upnpService.getRegistry().removeListener(listener);
            }
            upnpService = null;
            // flag to decide unbind from service
            bound = false;
            LogsUtil.logDebug("UPNP-SEARCH", "initUpnpSearch On Service Disconnected UPNPSearch服务断开连接了...");
        }
    };

    private boolean bound = false;

    public boolean bind() {
        // The interval comes from WAApplication, so application must be a WAApplication or this
        // cast throws ClassCastException.
        AndroidUpnpServiceImpl.setSearchIntervalSeconds(((WAApplication) application).getSearchIntervalSeconds());
        boolean res = application.bindService(
                new Intent(application, AndroidUpnpServiceImpl.class),
                serviceConnection, Context.BIND_AUTO_CREATE
        );
        return res;
    }

    public void search() {
        // Before the connection arrives this does nothing.
        if (upnpService!= null) {
            upnpService.getControlPoint().search();
        }
    }

    @Deprecated
    public ControlPoint getControlPoint() {
        return upnpService != null ? upnpService.getControlPoint() : null;
    }

    @Deprecated
    public Registry getRegistry() {
        return upnpService != null ? upnpService.getRegistry() : null;
    }

    public void unbind() {
        // bound is cleared after unbinding, so a second unbind call does not unbind again.
        if (bound == true) {
            if (serviceConnection != null)
            {
                application.unbindService(serviceConnection);
                bound = false;
            }
        }
        LogsUtil.logDebug("UPNP-SEARCH", "停止发送UpnpSearch搜索请求.");
    }

    public AndroidUpnpService getUpnpService() {
        return upnpService;
    }

    public void setRegistryListener(RegistryListener listener){
        this.listener = listener;
    }
}
