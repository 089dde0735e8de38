/*
 * Callbacks used by the volume seek listener to send volume and report seek start, progress and
 * end.
 */
package com.galsaza.service.delayvolume;

public interface ISendVolumeListener {
	void sendVolume(int param);
	void onSeekProgress();
	void onSeekStarted();
	void onSeekFinished();
}
