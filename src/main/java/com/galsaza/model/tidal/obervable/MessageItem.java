package com.galsaza.model.tidal.obervable;

/**
 * Message sent through TidalObserInstaller. The type is fixed at construction; data is optional
 * and may stay null.
 */
public class MessageItem {

    /**
     * These fields are package-private, so classes outside this package reach them only through
     * the accessors.
     */
    DataItem data;
    MessageType type;

    public MessageItem(MessageType type) {
        this.type = type;
    }

    public DataItem getData() {
        return data;
    }

    public void setData(DataItem data) {
        this.data = data;
    }

    public MessageType getType() {
        return type;
    }
}
