/*
 * Playback status fields for a DLNA player, plus static helpers converting between second counts
 * and clock-style duration strings.
 */
package com.galsaza.model;

import java.io.Serializable;

@SuppressWarnings("serial")
public class DlnaPlayerStatus implements Serializable
{
	public interface IPlayStatus
	{
	}

	private int volume = 0;
	private int repeatMode = 1;
	private String currentUri = "";
	private boolean muted = false;
	private String nextUri = "";
	private int elapsedSeconds = 0;
	private String transportState = "STOPPED";
	
	public AlbumInfo currentAlbum = new AlbumInfo();
	public AlbumInfo nextAlbum = new AlbumInfo();

	/**
	 * Folds hours into minutes: 3725 seconds gives 62 minutes and 5 seconds, "62:05", the same
	 * output as formatMinutesSeconds.
	 */
	public static String formatDuration(long seconds)
	{
		long timeMins = seconds % 3600;
		String durationStr = String.format("%02d:%02d", seconds / 3600 * 60 + timeMins / 60, seconds % 3600 - (timeMins / 60) * 60);
		return durationStr;
	}

	/**
	 * Accepts H:MM:SS or MM:SS and drops any fraction, so "01:02:03.500" gives 3723. One part or
	 * four and more give 0, ":" splits to nothing and returns 0, and a non-numeric part throws
	 * NumberFormatException.
	 */
	public static long parseDuration(String duration)
	{
		long result = 0l;
		String[] dur = duration.split(":");
		if (dur.length <= 0)
			return 0;
		for (int i = 0; i < dur.length; i++)
		{
			if (dur[i].contains("."))
			{
				dur[i] = dur[i].substring(0, dur[i].indexOf("."));
				continue;
			}
		}

		if (dur.length == 3)
		{
			result =  Long.parseLong(dur[0])*3600l + Long.parseLong(dur[1])*60l + Long.parseLong(dur[2])*1l;
		}

		else if (dur.length == 2)
		{
			result =  Long.parseLong(dur[0])*60l + Long.parseLong(dur[1])*1l;
		}

		
		return result;
	}

	private String songListType = "SONGLIST-LOCAL";
	private String songListId = "";

	public static String formatMinutesSeconds(long seconds)
	{
		long minutes = seconds / 60;
		long remainingSeconds = seconds % 60;
		String durationStr = String.format("%02d:%02d", minutes, remainingSeconds);
		return durationStr;
	}
}
