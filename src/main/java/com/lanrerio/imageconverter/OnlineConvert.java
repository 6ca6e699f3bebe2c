package com.lanrerio.imageconverter;

import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Scanner;

/**
 * Client of the online-convert service: queue-insert sends a file to be converted, queue-status
 * tells how far it is and where to download the result. The base URL is the system property
 * onlineconvert.url.
 */
public class OnlineConvert {
	private final String apiKey;
	private final boolean testMode;
	private String downloadUrl, hash;

	private OnlineConvert(String apiKey, boolean testMode) {
		this.apiKey = apiKey;
		this.testMode = testMode;
	}

	public static OnlineConvert create(String apiKey, boolean testMode) {
		return new OnlineConvert(apiKey, testMode);
	}

	/**
	 * Queues the file at source (sourceType "FILE_PATH") for targetMethod, such as
	 * "convert-to-webp". The service takes no format options here.
	 */
	public void convert(String targetMethod, String sourceType, String source, String sourceName,
			Map<String, String> formatOptions, String notificationUrl) throws IOException {
		byte[] data = new byte[(int) new File(source).length()];
		DataInputStream in = new DataInputStream(new FileInputStream(source));
		in.readFully(data);
		in.close();
		String answer = post("queue-insert", "<queue><apiKey>" + apiKey + "</apiKey><targetMethod>"
				+ targetMethod + "</targetMethod><testMode>" + testMode + "</testMode><notificationUrl>"
				+ notificationUrl + "</notificationUrl><file><fileName>" + sourceName + "</fileName><fileData>"
				+ Base64.encodeToString(data, Base64.NO_WRAP) + "</fileData></file></queue>");
		if (!"0".equals(tag(answer, "code"))) {
			throw new IOException(tag(answer, "message"));
		}
		downloadUrl = tag(answer, "downloadUrl");
		hash = tag(answer, "hash");
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * The queue-status answer; once done it holds the file's address in directDownload.
	 */
	public String getProgress() throws IOException {
		return post("queue-status", "<queue><apiKey>" + apiKey + "</apiKey><hash>" + hash + "</hash></queue>");
	}

	private static String post(String action, String queue) throws IOException {
		URL url = new URL(System.getProperty("onlineconvert.url", "http://api.online-convert.com") + "/" + action);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		out.write(("queue=" + URLEncoder.encode(queue, "UTF-8")).getBytes("UTF-8"));
		out.close();
		InputStream in = connection.getInputStream();
		String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return answer;
	}

	private static String tag(String xml, String name) {
		int start = xml.indexOf("<" + name + ">");
		if (start < 0) {
			return null;
		}
		start += name.length() + 2;
		return xml.substring(start, xml.indexOf("</" + name + ">", start));
	}
}
