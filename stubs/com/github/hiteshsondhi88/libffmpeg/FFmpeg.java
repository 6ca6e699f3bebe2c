/*
 * Stand-in for FFmpeg of the FFmpegAndroid library (com.github.hiteshsondhi88.libffmpeg), whose
 * Android binaries and JNI loader cannot run here. loadBinary installs <filesDir>/ffmpeg, a script
 * that hands its arguments on to this machine's ffmpeg (Debian's package).
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class FFmpeg {
	private static final File SYSTEM_FFMPEG = new File("/usr/bin/ffmpeg");
	private final Context context;

	private FFmpeg(Context context) {
		this.context = context;
	}

	public static FFmpeg getInstance(Context context) {
		return new FFmpeg(context);
	}

	public void loadBinary(LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
		if (!SYSTEM_FFMPEG.canExecute()) {
			throw new FFmpegNotSupportedException("No ffmpeg at " + SYSTEM_FFMPEG);
		}
		handler.onStart();
		File binary = new File(context.getFilesDir(), "ffmpeg");
		try {
			FileWriter out = new FileWriter(binary);
			out.write("#!/bin/sh\nexec " + SYSTEM_FFMPEG + " \"$@\"\n");
			out.close();
			if (binary.setExecutable(true)) {
				handler.onSuccess();
			} else {
				handler.onFailure();
			}
		} catch (IOException e) {
			handler.onFailure();
		}
		handler.onFinish();
	}
}
