/*
 * Holds a single shared Observable that tells observers about EasyLink events. The instance is
 * created through a holder class. Each notify method marks the state changed and sends observers a
 * NotifyItem made of a NotifyType and a payload.
 */
package com.bravevan.library.smartlinkver2.stopeasylink.bc5789;

import com.bravevan.library.smartlinkver2.NotifyType;

import java.util.Observable;

public class DeviceOnlineHandler extends Observable
{
    // constructor
    private DeviceOnlineHandler()
    {

    }

    /**
     * Holder class; the instance is built the first time getInstance touches it, and JVM class
     * initialization makes that happen once.
     */
    private static final class IBINDER
    {
        static DeviceOnlineHandler instance = new DeviceOnlineHandler();
    }

    public static DeviceOnlineHandler getInstance()
    {
        return IBINDER.instance;
    }

    /**
     * 通知观察者，有设备发现
     */
    public void notifyDeviceOnline(Object obj)
    {
        // Required, because notifyObservers does nothing unless the changed flag is set.
        this.setChanged();
        NotifyItem item = new NotifyItem(NotifyType.DEVICE_ON_LINE, obj);
        // Observers run on the caller's thread; from EasylinkMatchHandler the payload is the map
        // returned by MessageResponse.parse.
        this.notifyObservers(item);
    }

    /**
     * 停止使用easyLink配对
     */
    public void notifyStopEasyLink()
    {
        this.setChanged();
        // No payload goes with the stop event.
        NotifyItem item = new NotifyItem(NotifyType.STOP_EASY_LINK, null);
        this.notifyObservers(item);
    }



    /**
     * Immutable pair of event type and payload that observers receive as the argument.
     */
    public static class NotifyItem
    {
        NotifyType m_type;
        Object m_payload;

        public NotifyItem(NotifyType type, Object payload)
        {
            m_type = type;
            m_payload = payload;
        }

        public NotifyType getType()
        {
            return m_type;
        }

        public Object getPayload()
        {
            return m_payload;
        }
    }

}
