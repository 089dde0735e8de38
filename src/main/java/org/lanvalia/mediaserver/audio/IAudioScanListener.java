/*
 * Callbacks a scan makes once at setup and once when finished.
 */
package org.lanvalia.mediaserver.audio;

import java.io.File;
import java.util.List;

public  interface  IAudioScanListener
{
	public void onScanStarted();
	public void onScanFinished(List<File> foundFiles);
}
