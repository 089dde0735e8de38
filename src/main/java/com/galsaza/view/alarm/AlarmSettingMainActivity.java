/*
 * Hosts the alarm settings screens and holds the draft alarm their fragments share: the context
 * item, rate, AlarmInfo and name. Fragments read and write these through the getters and setters,
 * and reset clears them. On creation it shows either the Alexa alarms home or the local alarm
 * list, depending on two GlobalConstant flags. It also registers with AlbumMetadataUpdater and
 * unregisters in onDestroy. Alarm-context messages from the updater replace the stored context,
 * which is how a source picked in AlarmMusicSelectActivity arrives here.
 */
package com.galsaza.view.alarm;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.alarm.AlarmContextItem;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.view.alarm.bean.ItemRate;
import com.galsaza.view.pagesdevconfig.alexa_alarm.view.FragAlexaAlarmsHome;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import config.GlobalConstant;

import java.util.Observable;
import java.util.Observer;

import org.teleal.cling.support.renderingcontrol.callback.alarm.AlarmInfo;

/**
 * Initial Activity of Display Alarms.
 *
 */
public class AlarmSettingMainActivity extends FragmentActivity implements IInitView, Observer {

    /**
     * This is null until setAlarmContext is called, either by a fragment or through update();
     * reset returns it to null.
     */
    private AlarmContextItem alarmContext = null;

    private String alarmName;
    /**
     * reset clears this ItemRate in place instead of replacing it. Any object passed to
     * setAlarmRate is therefore reset too.
     */
    ItemRate alarmRate = new ItemRate();

    private AlarmInfo alarmInfo = new AlarmInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
		setContentView(com.galsaza.R.layout.frag_alarm_activity);
        showAlarmFragment();

        this.initView();
        this.initUtils();

        // The observer is added after the first fragment is placed. It is removed in onDestroy, so
        // the updater does not keep notifying a destroyed activity.
        AlbumMetadataUpdater.getInstance().addObserver(this);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AlbumMetadataUpdater.getInstance().deleteObserver(this);
    }

    public void showAlarmFragment() {
        // Alexa alarms appear only when showAlexaAlarms is true and useLocalAlarmList is false;
        // every other combination shows the local list.
        if(GlobalConstant.showAlexaAlarms && !GlobalConstant.useLocalAlarmList) {
            FragTabUtils.replaceFragment(AlarmSettingMainActivity.this, R.id.vfrag, new FragAlexaAlarmsHome(), false);
        } else {
            FragTabUtils.replaceFragment(AlarmSettingMainActivity.this, R.id.vfrag, new FragAlarmLists(), false);
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void initUtils() {

    }

    public void setAlarmContext(AlarmContextItem alarmContextItem) {
        alarmContext = alarmContextItem;
    }

    public AlarmContextItem getAlarmContext() {
        return alarmContext;
    }

    public void setAlarmRate(ItemRate rate) {
        alarmRate = rate;
    }

    public ItemRate getAlarmRate() {
        return alarmRate;
    }

    public AlarmInfo getAlarmInfo() {
        return alarmInfo;
    }

    public void setAlarmInfo(AlarmInfo alarmInfo) {
        this.alarmInfo = alarmInfo;
    }

    public void setAlarmName(String name) {
        alarmName = name;
    }

    public String getAlarmName() {
        return alarmName;
    }

    public void reset() {
        // The rate is cleared in place, while the AlarmInfo is replaced by a new object and the
        // name is set to null. Code still holding the old AlarmInfo will not see the reset.
        alarmRate.reset();
        this.setAlarmContext((AlarmContextItem) null);
        alarmInfo = new AlarmInfo();
        alarmName = null;
    }

    /**
     * Returns null when no device is selected or when the pool has no provider for its uuid, so
     * callers must check for null.
     */
    public static DlnaServiceProvider getDlnaServiceProvider() {
        DeviceItem device = WAApplication.instance.selectedDevice;
        if (device != null) {
            DlnaServiceProvider provider = DlnaServiceProviderPool.getInstance().getProvider(device.uuid);
            if (provider != null)
                return provider;
        }
        return null;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MessageAlbumObject) {
            MessageAlbumObject msg = (MessageAlbumObject) data;
            // Other message types are ignored, and a payload that is not an AlarmContextItem
            // leaves the stored context unchanged.
            if (msg.getType() == MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED) {
                Object obj = msg.getData();
                if (null != obj && obj instanceof AlarmContextItem) {
                    this.setAlarmContext((AlarmContextItem) obj);
                }
            }
        }
    }


}
