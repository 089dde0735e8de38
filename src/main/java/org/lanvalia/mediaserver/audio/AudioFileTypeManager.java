/*
 * Classifies files as audio by their extension and builds the MIME type string stored with them in
 * the media store. Both methods work on lower-cased text, so case doesn't matter.
 */
package org.lanvalia.mediaserver.audio;

import java.io.File;

public class AudioFileTypeManager
{
	/**
	 * Works on a whole path or on just a dotted extension such as the scan task passes, since only
	 * the ending is tested.
	 */
	public static boolean isAudioType( String filePath )
	{
		if ( filePath == null )
		{
			return false;
		}
		// The extension after the last dot must be one of these whole; mp4 and mpeg files are
		// videos, so they don't count.
		filePath = filePath.toLowerCase();
		if (filePath.endsWith(".aac") || filePath.endsWith(".m4a") || filePath.endsWith(".mp3") || filePath.endsWith(".flac") || filePath.endsWith(".ape") || filePath.endsWith(".wma") || filePath.endsWith(".ogg") || filePath.endsWith(".wav") || filePath.endsWith(".monkeys"))
		{
			return true;
		}
		return false;
	}
	
	public static String getAudioMimeType(File file )
	{
		String type="*";
		String fileName=file.getAbsolutePath();   
		int dotIndex=fileName.lastIndexOf(".");
		if(dotIndex!=-1)
		{
			type=fileName.substring(dotIndex).toLowerCase();
			
		    if(type.contains("mp3")) type="mp3";
		    else if(type.contains("acc")) type="acc";
		    else if(type.contains("aac")) type="aac";
		    else if(type.contains("ogg")) type="ogg";
		    else if(type.contains("m4a")) type="m4a";
		    else if(type.contains("flac")) type="flac";
		    else if(type.contains("ape")) type="ape";
		    else if(type.contains("wma")) type="wma";
		    else if(type.contains("mpeg")) type="mpeg";
		    else if(type.contains("mp4")) type="mp4";
		    else if(type.contains("wav")) type="wav";
		    else if(type.contains("monkeys")) type="monkeys";
		}
		String mime = "audio/" + type;
		return mime;
	}
}
