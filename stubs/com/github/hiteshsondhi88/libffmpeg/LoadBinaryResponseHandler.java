/*
 * Stand-in for the FFmpegAndroid library's callback of FFmpeg.loadBinary (see FFmpeg).
 */
package com.github.hiteshsondhi88.libffmpeg;

public interface LoadBinaryResponseHandler {
	void onStart();

	void onFailure();

	void onSuccess();

	void onFinish();
}
