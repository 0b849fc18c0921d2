/*
 * Blocking HTTP helper: each call must run off the UI thread and returns the response body as one
 * string. Line breaks are dropped when the body is read. startPost and sendGet make at most two
 * attempts. The first goes directly to the URL; the second goes through Constant.WAP_PROXY with an
 * X-Online-Host header naming the original host. The result is returned and, when a Handler is
 * given, also sent to it. The fields hold per-call state that each call overwrites, so one
 * instance must not serve two calls at once.
 */
package com.dorlatix.newAndroidzb;

import android.os.Handler;
import android.os.Message;

import com.dorlatix.newAndroidzb.uitl.Clog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
	private String tag;
	private int contentCode;
	private String urlStr;
	private String backString;
	private Handler deHandler;
	private String postString;
	private boolean reGetData;
	private int reConnectTimes;
	private URL url;

	public HttpDownloader() {
		url = null;
		this.tag = getClass().getSimpleName();
	}

	/**
	 * Makes a single attempt with no retry. The body, or "" on any error, goes to the handler with
	 * what = 0, so the handler must not be null.
	 */
	public void download(String urlStr, Handler _deHandler) {
		this.deHandler = _deHandler;

		StringBuffer stringbuffer = new StringBuffer();
		HttpURLConnection httpUrlConnection = null;
		try {
			url = new URL(urlStr);
			httpUrlConnection = (HttpURLConnection) this.url
					.openConnection();
			BufferedReader bufferReader = new BufferedReader(
					new InputStreamReader(httpUrlConnection.getInputStream()));
			String line;
			while ((line = bufferReader.readLine()) != null) {
				stringbuffer.append(line);
			}
			bufferReader.close();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}
		String jingdian = stringbuffer.toString();

		Message message = new Message();
		message.what = 0;
		message.obj = jingdian;
		this.deHandler.sendMessage(message);

	}

	/**
	 * Type 0 puts Data.getGkHost() in front of the path; any other type uses _url as a full URL.
	 */
	public String startPost(int type, String _url, String postStr,
			Handler _deHandler, int what) {
		if (type == 0) {
			this.urlStr = (Data.getGkHost() + _url);
		} else {
			this.urlStr = _url;
		}
		this.backString = "";
		this.postString = postStr;
		this.reConnectTimes = 2;

		this.deHandler = _deHandler;

		contentCode = -1;
		Clog.i(this.tag, "url --->" + urlStr);

		// reConnectTimes starts at 2. The first pass drops it to 1 and connects directly. After a
		// failure the loop repeats because 1 > 0, and the second pass drops it to 0 and uses the
		// proxy. After that the loop always stops.
		do {
			HttpURLConnection conn = null;
			try {
				URL url = null;
				this.reGetData = false;
				this.reConnectTimes -= 1;
				if (this.reConnectTimes > 0) {
					url = new URL(this.urlStr);
					conn = (HttpURLConnection) url.openConnection();
				} else {
					try {
						url = new URL(getAgentURL(this.urlStr));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					conn = (HttpURLConnection) url.openConnection();

					conn.setRequestProperty("X-Online-Host",
							getDomain(this.urlStr));
				}

				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Charsert", "UTF-8");
				conn.setConnectTimeout(1000 * 60);
				// The body is encoded with the platform default charset.
				conn.getOutputStream().write(postString.getBytes());
				conn.getOutputStream().flush();
				conn.getOutputStream().close();
				try {
					// If reading the response code throws, contentCode keeps its previous value
					// (-1 before any response), so the attempt is treated as failed.
					contentCode = conn.getResponseCode();
				} catch (Exception e1) {
					Clog.e("id", "===getip  e=" + e1.getMessage());

				}
				if (contentCode == 200) {
					InputStream is = conn.getInputStream();
					StringBuffer stringbuffer = new StringBuffer();
					BufferedReader bufferReader = new BufferedReader(
							new InputStreamReader(is));

					String line;
					while ((line = bufferReader.readLine()) != null) {
						stringbuffer.append(line);
					}
					this.backString = new String(stringbuffer.toString());
					is.close();
				} else {
					this.reGetData = true;
					Clog.e("myLog", "===getip urlStr==" + this.urlStr
							+ " contentCode===" + contentCode
							+ "   postString=" + this.postString);
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.reGetData = true;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		} while ((this.reGetData) && (this.reConnectTimes > 0));
		if (this.deHandler != null) {
			Message message = new Message();
			message.what = what;
			message.obj = this.backString;
			this.deHandler.sendMessage(message);
		}
		// Returns "" when both attempts fail, never null.
		return "" + this.backString;
	}

	/**
	 * Same two-attempt flow as startPost, but with GET and no request body.
	 */
	public String sendGet(int type, String _url, Handler _deHandler, int what) {
		if (type == 0) {
			this.urlStr = (Data.getGkHost() + _url);
		} else {
			this.urlStr = _url;
		}
		this.backString = "";

		this.reConnectTimes = 2;

		this.deHandler = _deHandler;

		contentCode = -1;
		Clog.i(this.tag, "url --->" + urlStr);

		do {
			HttpURLConnection conn = null;
			try {
				URL url = null;
				this.reGetData = false;
				this.reConnectTimes -= 1;
				if (this.reConnectTimes > 0) {
					url = new URL(this.urlStr);
					conn = (HttpURLConnection) url.openConnection();
				} else {
					try {
						url = new URL(getAgentURL(this.urlStr));
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					conn = (HttpURLConnection) url.openConnection();

					conn.setRequestProperty("X-Online-Host",
							getDomain(this.urlStr));
				}

				conn.setDoOutput(false);
				conn.setDoInput(true);
				conn.setUseCaches(false);
				conn.setRequestMethod("GET");
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Charsert", "UTF-8");
				conn.setConnectTimeout(1000 * 60);
				try {
					contentCode = conn.getResponseCode();
				} catch (Exception e1) {
					Clog.e("id", "===getip  e=" + e1.getMessage());

				}
				if (contentCode == 200) {
					InputStream is = conn.getInputStream();
					StringBuffer stringbuffer = new StringBuffer();
					BufferedReader bufferReader = new BufferedReader(
							new InputStreamReader(is));

					String line;
					while ((line = bufferReader.readLine()) != null) {
						stringbuffer.append(line);
					}
					this.backString = new String(stringbuffer.toString());
					is.close();
				} else {
					this.reGetData = true;
					Clog.e("myLog", "===getip urlStr==" + this.urlStr
							+ " contentCode===" + contentCode
							+ "   postString=" + this.postString);
				}
			} catch (Exception e) {
				e.printStackTrace();
				this.reGetData = true;
			} finally {
				if (conn != null) {
					conn.disconnect();
				}
			}
		} while ((this.reGetData) && (this.reConnectTimes > 0));
		if (this.deHandler != null) {
			Message message = new Message();
			message.what = what;
			message.obj = this.backString;
			this.deHandler.sendMessage(message);
		}
		return "" + this.backString;
	}

	private String getAgentURL(String iURL) {
		int startIndex = "http://".length() + 1;
		int endIndex = iURL.indexOf("/", startIndex) + 1;
		String agentURL = "http://" + com.dorlatix.newAndroidzb.uitl.Constant.WAP_PROXY + "/"
				+ iURL.substring(endIndex);
		return agentURL;
	}

	private String getDomain(String iURL) {
		int startIndex = "http://".length();
		int endIndex = iURL.indexOf("/", startIndex);
		if (endIndex < 0) {
			endIndex = iURL.length();
		}
		String domain = iURL.substring(startIndex, endIndex);
		return domain;
	}
}
