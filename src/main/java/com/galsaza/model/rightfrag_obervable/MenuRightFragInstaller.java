/*
 * Acts as one shared Observable that broadcasts slave, device, drag-UI and firmware events. Every
 * notify method follows the same steps. It marks the object changed, wraps an action string in a
 * MessageMenuRightFragType and attaches that type to a new MessageMenuRightFragObject. The data is
 * either an empty string or the caller's MessageDataItem, and the object then goes to
 * notifyObservers. The action string is the only field that tells events apart, so changing any of
 * these literals changes what receivers see.
 */
package com.galsaza.model.rightfrag_obervable;

import java.util.Observable;

public class MenuRightFragInstaller extends Observable {
	/**
	 * Created on the first getInstance call and never reset in this class, so later calls return
	 * the same object.
	 */
	private static MenuRightFragInstaller instance = null;

	/**
	 * The constructor is private, so getInstance is the only way to obtain the object.
	 */
	private MenuRightFragInstaller() {

	}

	public static MenuRightFragInstaller getInstance() {
		if (instance == null)
			instance = new MenuRightFragInstaller();
		return instance;
	}

	public void notifySlaveAdded() {
		// Observable skips its observers unless setChanged was called, and notifyObservers clears
		// the flag again. Each notification therefore needs its own setChanged first.
		setChanged();
		MessageMenuRightFragType type = new MessageMenuRightFragType();
		type.action = "Action_Slave_Added";
		MessageMenuRightFragObject data = new MessageMenuRightFragObject(type);
		// Events without a payload carry an empty string as data rather than null.
		data.setData("");
		notifyObservers(data);
	}
	
	public void notifySlaveRemoved() {
		setChanged();
		MessageMenuRightFragType type = new MessageMenuRightFragType();
		type.action = "Action_Slave_Removed";
		MessageMenuRightFragObject data = new MessageMenuRightFragObject(type);
		data.setData("");
		notifyObservers(data);
	}
	
	public void notifyDeviceAdded() {
		setChanged();
		MessageMenuRightFragType type = new MessageMenuRightFragType();
		type.action = "Action_Device_Added";
		MessageMenuRightFragObject data = new MessageMenuRightFragObject(type);
		data.setData("");
		notifyObservers(data);
	}
	
	public void notifyDeviceRemoved() {
		setChanged();
		MessageMenuRightFragType type = new MessageMenuRightFragType();
		type.action = "Action_Device_Removed";
		MessageMenuRightFragObject data = new MessageMenuRightFragObject(type);
		data.setData("");
		notifyObservers(data);
	}
	
	public void notifyDeviceStatusUpdate() {
		setChanged();
		MessageMenuRightFragType type = new MessageMenuRightFragType();
		type.action = "Action_Device__Update_Status";
		MessageMenuRightFragObject data = new MessageMenuRightFragObject(type);
		data.setData("");
		notifyObservers(data);
	}

	/**
	 * The caller's payload is passed through unchanged; a null payload reaches observers as null
	 * data.
	 */
	public void notifyHideGroupDevicesStatus(MessageDataItem payload) {
		setChanged();
		MessageMenuRightFragType type = new MessageMenuRightFragType();
		type.action = "hide_group_devices_status";
		MessageMenuRightFragObject data = new MessageMenuRightFragObject(type);
		data.setData(payload);
		notifyObservers(data);
	}

	/**
	 * The drag-UI events from here on all carry a caller-supplied MessageDataItem and differ only
	 * in their action string.
	 */
	public void notifyUpdateDragUiAll(MessageDataItem payload) {
		setChanged();
		MessageMenuRightFragType type = new MessageMenuRightFragType();
		type.action = "Action_Update_DragUI_All";
		MessageMenuRightFragObject data = new MessageMenuRightFragObject(type);
		data.setData(payload);
		notifyObservers(data);
	}

	public void notifyUpdateDragUiVolume(MessageDataItem payload) {
		setChanged();
		MessageMenuRightFragType type = new MessageMenuRightFragType();
		type.action = "Action_Update_DragUI_Volume";
		MessageMenuRightFragObject data = new MessageMenuRightFragObject(type);
		data.setData(payload);
		notifyObservers(data);
	}

	public void notifyUpdateDragUiGroupVolume(MessageDataItem payload) {
		setChanged();
		MessageMenuRightFragType type = new MessageMenuRightFragType();
		type.action = "Action_Update_DragUI_Group_Volume";
		MessageMenuRightFragObject data = new MessageMenuRightFragObject(type);
		data.setData(payload);
		notifyObservers(data);
	}

	public void notifyUpdateDragUiChannel(MessageDataItem payload) {
		setChanged();
		MessageMenuRightFragType type = new MessageMenuRightFragType();
		type.action = "Action_Update_DragUI_Channel";
		MessageMenuRightFragObject data = new MessageMenuRightFragObject(type);
		data.setData(payload);
		notifyObservers(data);
	}
	
	public void notifyUpdateFirmware(MessageDataItem payload) {
		setChanged();
		MessageMenuRightFragType type = new MessageMenuRightFragType();
		// Unlike most other actions here, this string has no Action_ prefix, so receivers must
		// match it exactly as written.
		type.action = "Update_Firmware_Fabriq";
		MessageMenuRightFragObject data = new MessageMenuRightFragObject(type);
		data.setData(payload);
		notifyObservers(data);
	}

	public void notifyUpdateDragUiAlbumCover(MessageDataItem payload) {
		setChanged();
		MessageMenuRightFragType type = new MessageMenuRightFragType();
		type.action = "Action_Update_DragUI_AlbumCover";
		MessageMenuRightFragObject data = new MessageMenuRightFragObject(type);
		data.setData(payload);
		notifyObservers(data);
	}

	public void notifyUpdateDragUiSlaveRemoved(MessageDataItem payload) {
		setChanged();
		MessageMenuRightFragType type = new MessageMenuRightFragType();
		type.action = "Action_Update_DragUI_Slave_Removed";
		MessageMenuRightFragObject data = new MessageMenuRightFragObject(type);
		data.setData(payload);
		notifyObservers(data);
	}

	public void notifyUpdateDragUiSlaveAdd(MessageDataItem payload) {
		setChanged();
		MessageMenuRightFragType type = new MessageMenuRightFragType();
		type.action = "Action_Update_DragUI_Slave_Add";
		MessageMenuRightFragObject data = new MessageMenuRightFragObject(type);
		data.setData(payload);
		notifyObservers(data);
	}
}
