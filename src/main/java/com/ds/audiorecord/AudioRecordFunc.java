package com.ds.audiorecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ds.userTab.testSuface;
import com.qualeno.cn.LoadActivity;

/**
 * The intercom: records the microphone while intercom mode is on and pushes the PCM frames to the
 * camera through DsApi while the talk button is held (testSuface.speakState 1).
 */
public class AudioRecordFunc {

	private static final int SAMPLE_RATE = 8000;
	/** Frames still to drop after the talk button is pressed, so its click is not sent. */
	public static int delaypacket = 0;

	private static AudioRecordFunc mInstance;
	private AudioRecord audioRecord;
	private int bufferSize;
	private volatile boolean isRecord = false;

	public static synchronized AudioRecordFunc getInstance() {
		if (mInstance == null) {
			mInstance = new AudioRecordFunc();
		}
		return mInstance;
	}

	/** Starts recording and the camera's voice channel; 0 on success, -1 when already running or failed. */
	public int startRecordAndFile() {
		if (isRecord) {
			return -1;
		}
		bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		if (bufferSize <= 0) {
			bufferSize = SAMPLE_RATE / 25 * 2;
		}
		try {
			audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			audioRecord.startRecording();
		} catch (RuntimeException e) {
			return -1;
		}
		LoadActivity.dsApi.startSpeak(0, 0, SAMPLE_RATE, 16, bufferSize, 0, 1, 0);
		isRecord = true;
		new Thread(new AudioRecordThread()).start();
		return 0;
	}

	/** Stops recording and the camera's voice channel. */
	public void stopRecordAndFile() {
		if (!isRecord) {
			return;
		}
		isRecord = false;
		audioRecord.stop();
		audioRecord.release();
		audioRecord = null;
		LoadActivity.dsApi.stopSpeak();
	}

	class AudioRecordThread implements Runnable {
		@Override
		public void run() {
			byte[] audiodata = new byte[bufferSize];
			AudioRecord record = audioRecord;
			while (isRecord && record != null) {
				int readsize = record.read(audiodata, 0, bufferSize);
				if (readsize <= 0 || testSuface.speakState != 1) {
					continue;
				}
				if (delaypacket > 0) {
					delaypacket--;
				} else {
					LoadActivity.dsApi.pushSpeakVoip(audiodata, readsize, System.currentTimeMillis());
				}
			}
		}
	}
}
