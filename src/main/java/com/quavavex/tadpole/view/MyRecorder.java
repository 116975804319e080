/*
 * Records microphone audio as AMR narrowband to a fixed file named from the constructor argument.
 * start and stop are meant to alternate, and stop does nothing if start failed.
 */
package com.quavavex.tadpole.view;

import android.media.MediaRecorder;

import com.quavavex.tadpole.ws.WsConnection;

import java.io.File;

/**
 * 录音器：录到 SD_PATH/VOICE_CANCHE/name.amr
 */
public class MyRecorder {
	private MediaRecorder recorder;
	private String path;

	public MyRecorder(String name) {
		File dir = new File(WsConnection.SD_PATH + "/" + WsConnection.VOICE_CANCHE);
		dir.mkdirs();
		path = new File(dir, name + ".amr").getAbsolutePath();
	}

	public void start() {
		try {
			// Source, output format, encoder, output file and then prepare is the setup order
			// MediaRecorder requires.
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// 没有麦克风等录音失败
			e.printStackTrace();
			recorder = null;
		}
	}

	public void stop() {
		if (recorder != null) {
			try {
				// stop can throw when nothing usable was recorded. The recorder is still released
				// afterwards.
				recorder.stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
			recorder.release();
			recorder = null;
		}
	}
}
