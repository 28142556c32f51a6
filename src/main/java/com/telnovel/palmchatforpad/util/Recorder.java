/*
 * Abstract base for audio-recording runnables; subclasses implement recorder() and run(). It keeps
 * the output path, default audio parameters and an isRecording flag that is read and written under
 * mutex. setRecording(true) also wakes a thread waiting on mutex. findAudioRecord probes sample
 * rates, sample widths and channel layouts until the microphone accepts one.
 */
package com.telnovel.palmchatforpad.util;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

/**
 * 录音基类
 */
public abstract class Recorder implements Runnable {
    
	/**
	 * Rates are tried from lowest to highest, so 8000 Hz is preferred whenever it works.
	 */
	private static int[] mSampleRates = new int[] { 8000, 11025, 22050, 44100 };   
	protected final Object mutex = new Object();
	protected boolean isRecording;
	protected String outputFile;
	protected int minBufSize; // 最小缓冲区大小
	/**
	 * These are defaults for subclasses; findAudioRecord neither reads nor updates them.
	 */
	protected int frequency = 8000; // 录音频率
	protected int channelConfiguration = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	protected int audioEncoding = AudioFormat.ENCODING_PCM_16BIT; // 量化精度，这里是十六位精度

	public abstract void recorder();

	public AudioRecord findAudioRecord() {
		// Tries each rate, then sample width, then channel layout. Returns the first combination
		// whose buffer size query is not ERROR_BAD_VALUE and whose recorder initializes, or null if none.
		for (int rate : mSampleRates) {  
			for (short audioFormat : new short[] { AudioFormat.ENCODING_PCM_8BIT, AudioFormat.ENCODING_PCM_16BIT }) {  
				for (short channelConfig : new short[] { AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.CHANNEL_CONFIGURATION_STEREO }) {  
					try {  
						Log.d("tag", "Attempting rate " + rate + "Hz, bits: " + audioFormat + ", channel: " + channelConfig);     
						int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
						if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {  
							Log.e("tag","++++++++");
							AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, channelConfig, audioFormat,bufferSize);
							if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
								Log.e("tag", "-----");
								return recorder;
							}
							// A recorder that failed to initialize is released before the next
							// combination is tried, so it does not keep holding native resources.
							recorder.release();
						}  
					} catch (Exception e) {  
						Log.e("tag", rate + "Exception, keep trying.",e);
					}  
				}  
			}  
		}
		Log.e("tag", "===========");  
		return null;
	}
    
	/**
	 * 设置是否正在录制
	 * 
	 * @param isRecording 是否正在录制
	 */
	public void setRecording(boolean isRecording) {
		synchronized (mutex) {
			this.isRecording = isRecording;
			if (this.isRecording) {
				// Only a change to true calls notify, which wakes at most one thread waiting on
				// mutex; setting false wakes nobody.
				mutex.notify();
			}
		}
	}

	/**
	 * 是否在录制
	 */
	public boolean isRecording() {
		synchronized (mutex) {
			return isRecording;
		}
	}

	/**
	 * 绑定本地写入路径(待写入文件输出路径)
	 */
	public void setOutputFile(String outputFile) throws IOException {
		// A null or empty path throws IllegalStateException, not the IOException the signature
		// declares.
		if (TextUtils.isEmpty(outputFile)) {
			throw new IllegalStateException("Please Set One OutputFile!!");
		}
		this.outputFile = outputFile;
	}
    
	/**
	 * 获取录音文件的位置
	 */
	public String getOutputFile() {
		return this.outputFile;
	}
}
