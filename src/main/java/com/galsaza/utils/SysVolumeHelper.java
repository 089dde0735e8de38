/*
 * Makes an activity's hardware volume keys adjust the music stream.
 */
package com.galsaza.utils;

import android.app.Activity;
import android.media.AudioManager;

/**
 * 系统音量辅助工具
 *
 */
public class SysVolumeHelper {
	public interface IOnSysVolumeChanged{
	}
	
	public static void useMusicVolumeStream(Activity activity) {
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
}
