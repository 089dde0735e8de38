package com.galsaza.model;

/**
 * A play queue change reported by a speaker: which device, what changed and the new value (the
 * current index, or the name of the current play list).
 */
public class PlayQueueMessage {

    public enum PlayQueueMessageType {
        CurrentIndex,
        CurretPlayListName
    }

    private String deviceUuid;
    private PlayQueueMessageType messageType;
    private String value;

    /**
     * value is kept as given. Nothing checks that a CurrentIndex value is a number.
     */
    public PlayQueueMessage(String deviceUuid, PlayQueueMessageType messageType, String value) {
        this.deviceUuid = deviceUuid;
        this.messageType = messageType;
        this.value = value;
    }

    public String getDeviceUuid() {
        return deviceUuid;
    }

    /**
     * Same value as getDeviceUuid.
     */
    public String getUuid() {
        return deviceUuid;
    }

    public PlayQueueMessageType getMessageType() {
        return messageType;
    }

    /** The new index, or null when the message carries a play list name. */
    public String getPlayIndex() {
        // There is no getter that returns the list name.
        return messageType == PlayQueueMessageType.CurrentIndex ? value : null;
    }
}
