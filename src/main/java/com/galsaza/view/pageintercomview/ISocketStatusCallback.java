/*
 * Receives each sound box's reported status from InterComSender.checkStatus, on that box's worker
 * thread.
 */
package com.galsaza.view.pageintercomview;

public interface ISocketStatusCallback {

	public void onBusy(SoundBoxManage manage);
	public void onNoMemory(SoundBoxManage manage);
	public void onFree(SoundBoxManage manage);
	
}
