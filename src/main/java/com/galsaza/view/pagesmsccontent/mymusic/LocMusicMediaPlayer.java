/*
 * Keeps a looping silent asset clip playing while at least one named source has asked for it.
 * Callers pair requestPlayback and releaseSource with the same string, and sources live in a
 * static list without duplicates. The first request while nothing plays starts a thread that
 * prepares and starts the player; releasing the last source stops and releases it. Both public
 * methods and the runnable lock the single instance.
 */
package com.galsaza.view.pagesmsccontent.mymusic;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.WAApplication;

import java.util.ArrayList;
import java.util.List;

public class LocMusicMediaPlayer {
	private static LocMusicMediaPlayer instance = null;
	private static List<String> activeSources = new ArrayList<>();

	private MediaPlayer mediaPlayer = null;

	public static LocMusicMediaPlayer getInstance()
	{
		if(instance == null)
		{
			instance = new LocMusicMediaPlayer();
		}
		return instance;
	}

	private void addSource(String source)
	{
		if(activeSources == null)
		{
			activeSources = new ArrayList<String>();
		}

		// The scan keeps duplicates out, so one release removes a source however often it was
		// requested.
		boolean isSame = false;
		int activesourcesSize = activeSources.size();
		for (int i = 0; i < activesourcesSize; i++)
		{
			if(activeSources.get(i).equals(source))
			{
				isSame = true;
				break;
			}
		}

		if(activesourcesSize <= 0 || !isSame)
		{
			LogsUtil.logVerbose("MUZO-UI mediaplayer","add " + source);
           	activeSources.add(source);
		}

	}

	private void removeSource(String source)
	{
		if(activeSources != null)
		{

			int activesourcesSize = activeSources.size();
			for (int i = 0; i < activesourcesSize; i++)
			{
				if(activeSources.get(i).equals(source))
				{
					// remove(Object) drops the first equal string; the loop breaks at once, so the
					// shrunken size is never used as a bound.
					activeSources.remove(source);
					LogsUtil.logVerbose("MUZO-UI mediaplayer","delete " + source);
					break;
				}
			}
		}
	}

	private boolean hasActiveSources()
	{
		return activeSources != null && activeSources.size() > 0;
	}

	public synchronized void requestPlayback(String source)
	{
		// The runnable takes the same lock, so a thread started here only begins its work once
		// this call has returned.
		if(mediaPlayer == null || !mediaPlayer.isPlaying())
		{
			// When nothing is playing but sources are still registered, the call records this
			// source and returns.
			if(hasActiveSources())
			{
				LogsUtil.logVerbose("MUZO-UI mediaplayer", "playMuteMusic hasMusicPlay");
				addSource(source);
				return;
			}
			addSource(source);
			// a thread can only be started once
			if(playerThread ==null || playerThread.getState() != Thread.State.NEW){
				playerThread = new Thread(mPlaySilence);
			}
			playerThread.start();

		}
		else
		{
			addSource(source);
		}
	}

	public synchronized void releaseSource(String source)
	{
		removeSource(source);
		// The player is stopped and released only when no source remains; a new MediaPlayer is
		// made on the next start.
		if(hasActiveSources())
		{
			LogsUtil.logVerbose("MUZO-UI mediaplayer","hasMusicPlay");

		}
		else {
			//停止音乐
			if(null != mediaPlayer ) {

				try{
					if(mediaPlayer.isPlaying()){
						mediaPlayer.stop();
					}
				}catch (Exception e)
				{
				}
				LogsUtil.logVerbose("MUZO-UI mediaplayer","stopmedia");
				if(mediaPlayer!=null){
					mediaPlayer.release();
					mediaPlayer = null;
				}

			}
		}
	}
	Thread playerThread = null;

	Runnable	mPlaySilence = new Runnable(){

		@Override
		public void run() {
			synchronized (LocMusicMediaPlayer.this) {
			try {
				// Returns without playing if every source was released before this thread got the
				// lock.
				if(!hasActiveSources()) {
					return;
				}
				//获取assets的文件信息
				AssetFileDescriptor afd = WAApplication.instance.getAssets().openFd("mmpsilence.wav");
				//播放音乐
				if(mediaPlayer == null){
					mediaPlayer = new MediaPlayer();
				}
				if(!mediaPlayer.isPlaying()) {
					LogsUtil.logVerbose("MUZO-UI mediaplayer","playmedia");


						mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
								afd.getLength());
						mediaPlayer.setLooping(true);//设置循环播放
						mediaPlayer.prepare();//准备播放
						mediaPlayer.start();//开始播放
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		}
	};
}
