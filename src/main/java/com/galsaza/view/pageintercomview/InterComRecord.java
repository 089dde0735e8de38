/*
 * Captures microphone PCM on an AsyncTask and passes each chunk to a FragAmazonVoice fragment for
 * the volume hook and for sending. Configure the shared instance first with setFragment,
 * setSampleMode (1 means 16 kHz, any other value 8 kHz) and setRecording(true), then call start.
 * The capture loop checks only the recording flag, so setRecording(false) is what ends it, stops
 * the recorder and releases it. stop or release cancel the task and drop it, so a later start
 * creates a fresh one.
 */
package com.galsaza.view.pageintercomview;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonVoice;

public class InterComRecord {
    private static InterComRecord instance = null;
    private RecordTask recordTask = null;
	private boolean recording = false;
	private Fragment fragment = null;
	private int sampleMode = 0;//0-8K, 1-16k
    private InterComRecord(){
    }
    
    public void setSampleMode(int mode)
    {
    	this.sampleMode = mode;
    }

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static InterComRecord getInstance() {
        if (instance == null)
            instance = new InterComRecord();
        return instance;
    }

    public void setFragment(Fragment fragment){
    	this.fragment = fragment;
    }
    
    public void setRecording(boolean record)
    {
    	this.recording = record;
    }

	/**
	 * Does nothing while a task is held, so repeated calls never start a second capture loop.
	 */
	public void start() {
		if (recordTask==null) {
			recordTask = new RecordTask();
			recordTask.execute();
		}
	}

	public void stop() {
		if (recordTask!=null) {
			recordTask.cancel(true);
			recordTask = null;
		}
	}

	public void release() {
		if (recordTask!=null) {
			recordTask.cancel(true);
			recordTask = null;
		}
	}

    class RecordTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            recordAudio(params);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            finishTask(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            publishProgressUpdate(progress);
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected void finishTask(Void result){  
            super.onPostExecute(result);  
        }  
          
		/**
		 * Each pass reads up to one minimum-size buffer and hands the same buffer and the byte
		 * count to the fragment. index starts at 1 and rises by one per chunk;
		 * InterComSender.sendAudio uses it as the sequence number. At 8 kHz, 16-bit mono the
		 * microphone yields 16000 bytes per second, and twice that at 16 kHz.
		 */
		protected Void recordAudio(Void... params){
			AudioRecord audioRecord = null;
			try {
				int audioSource = AudioFormat.CHANNEL_CONFIGURATION_MONO;
				int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
				int sampleRate = 8000;
				int index = 1;
				int minBufferSize = 0;
				byte[] buffer = null;
				if (sampleMode == 1) {//16k
					sampleRate = 16000;
					minBufferSize = AudioRecord.getMinBufferSize(sampleRate, audioSource, audioFormat);
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, audioSource, audioFormat, minBufferSize);
					buffer = new byte[minBufferSize];
				} else {
					minBufferSize = AudioRecord.getMinBufferSize(sampleRate, audioSource, audioFormat);
					audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, audioSource, audioFormat, minBufferSize);
					buffer = new byte[minBufferSize];
				}
				
				LogsUtil.logDebug("AMAZON-ALEXA", "startRecording: " + System.currentTimeMillis());
				audioRecord.startRecording();
				LogsUtil.logDebug("AMAZON-ALEXA", "after startRecording: " + System.currentTimeMillis());
				// The flag must already be true when the task runs, or the loop is skipped and the
				// recorder stops at once.
				while (recording) {
					int len = audioRecord.read(buffer, 0, buffer.length);
					((FragAmazonVoice)fragment).onAudioVolume(buffer, len, index);
					((FragAmazonVoice)fragment).sendAudio(buffer, len, index);
					// Progress reaches onProgressUpdate on the UI thread, which only passes it to
					// the base class.
					publishProgress(index);
					index++;
				}
				audioRecord.stop();
				LogsUtil.logDebug("AMAZON-ALEXA", "stopRecording: " + System.currentTimeMillis());
			} catch (Exception e) {
				e.printStackTrace();
				LogsUtil.logDebug("AMAZON-ALEXA", "Exception: " + e.getLocalizedMessage());
				((FragAmazonVoice)fragment).showUploadFailure();
			} finally {
				// Runs after success and after a caught exception, so a created recorder is
				// released once the task ends.
				if (audioRecord != null) {
					audioRecord.release();
				}
			}
			return null;  
		}

        protected void publishProgressUpdate(Integer... progress)  
        {  
            super.onProgressUpdate(progress);  
        }  
    }


}
