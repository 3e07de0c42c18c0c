package com.cydezo.sdk.ads.config;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.cydezo.sdk.ads.ADConstant;
import com.cydezo.sdk.utils.FireUtils;
import com.cydezo.sdk.utils.SDKLogger;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;

/**
 * Asks the strategy server for the ad parameters. The server is the manifest meta-data
 * com.fire.sdk.REQUEST_URL when it is set, else ADConstant.REQUEST_URL.
 */
public class SDKRequest {

	private static final String URL_KEY = "com.fire.sdk.REQUEST_URL";
	private static final int TIMEOUT_MS = 10000;

	public interface Callback {
		void onResponse(boolean succ, String data);
	}

	/**
	 * POSTs params as JSON on a worker thread. The callback runs on the main thread, with the reply
	 * body and true for an HTTP 200, or with false and "" for any other outcome.
	 */
	public static void RequestADParam(JSONObject params, Callback callback) {
		Application app = FireUtils.getCurApplication();
		String setting = app == null ? "" : FireUtils.readMetaDataFromApplication(app, URL_KEY);
		String address = setting.isEmpty() ? ADConstant.REQUEST_URL : setting;
		new Thread(() -> {
			boolean succ = false;
			String data = "";
			HttpURLConnection connection = null;
			try {
				connection = (HttpURLConnection) new URL(address).openConnection();
				connection.setConnectTimeout(TIMEOUT_MS);
				connection.setReadTimeout(TIMEOUT_MS);
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(params.toString().getBytes(StandardCharsets.UTF_8));
				}
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					try (InputStream in = connection.getInputStream();
						 Scanner scanner = new Scanner(in, "UTF-8")) {
						data = scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
					}
					succ = true;
				}
			} catch (Exception e) {
				SDKLogger.log("RequestADParam", address, e);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			boolean result = succ;
			String body = data;
			new Handler(Looper.getMainLooper()).post(() -> callback.onResponse(result, body));
		}, "SDKRequest").start();
	}
}
