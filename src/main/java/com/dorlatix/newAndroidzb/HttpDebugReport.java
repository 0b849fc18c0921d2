/*
 * Sends error reports to the web server. A report text is built from the device model, a
 * caller-chosen index, the exception message and its stack trace, and is posted as form fields to
 * buginfo_api.asp. The Exception overloads can run the post on a new thread or on the caller's
 * thread. The Throwable overload first broadcasts msgWhat 10 to the service action and always
 * posts on a new thread. Every network failure is swallowed, so reporting never throws to the
 * caller.
 */
package com.dorlatix.newAndroidzb;

import android.content.Intent;
import android.util.Log;

import com.valnerio.tcp.CallManager;
import com.dorlatix.newAndroidzb.uitl.Constant;
import com.dorlatix.newAndroidzb.view.MoreActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpDebugReport {

	private static final int timeoutConnection = 20000;
	private static final int timeoutSocket = 20000;

	/**
	 * Defaults to reporting on a background thread.
	 */
	public static void ReportDebug(int Index, Exception message) {
		ReportDebug(Index, message, true);
	}

	public static void ReportDebug(final int Index, final Exception message,
			boolean ThreadReport) {
		// When ThreadReport is false, the HTTP post blocks the caller for up to the 20 s timeouts.
		if (ThreadReport == true) {
			final int code = Index;
			final Exception Msg = message;
			new Thread() {
				public void run() {
					String msgs = GetErrorMessage(code, Msg);
					RunReport(msgs);
				}
			}.start();
		} else {
			String msgs = GetErrorMessage(Index, message);
			RunReport(msgs);
		}
	}

	/**
	 * Java picks this overload only when the argument's static type is not Exception. It tells the
	 * service through a broadcast before posting on a new thread.
	 */
	public static void ReportDebug(int Index, final Throwable message) {
		Intent intent = new Intent("com.valnerio.androidzb.AlicallService");
		intent.putExtra("msgWhat", 10);
		ApplicationBase.ThisApp.sendBroadcast(intent);

		final int code = Index;
		final Throwable Msg = message;
		new Thread() {
			public void run() {
				String msgs = GetErrorMessage(code, Msg);
				RunReport(msgs);
			}
		}.start();
	}

	/**
	 * The prefix is inserted before the model, so the text starts "Phone Sets：<model>". Unlike the
	 * Exception version, this one adds the link id line. A null throwable throws here and nothing
	 * is posted.
	 */
	private static String GetErrorMessage(int index, Throwable message) {

		StringBuilder sb = new StringBuilder();
		String model = MoreActivity.getModel();
		sb.append(model);
		sb.insert(0, "Phone Sets：");
		sb.append("\n" + "index:" + index + "\n");
		sb.append("\n" + "-LINKID:"
				+ (Constant.ZHCALL_LINKID == null ? "" : Constant.ZHCALL_LINKID)
				+ "\n");
		sb.append("msg:"
				+ (message.getMessage() == null ? "" : message.getMessage())
				+ "\n");
		sb.append("Stack:" + Log.getStackTraceString(message));
		return sb.toString();
	}

	private static String GetErrorMessage(int index, Exception message) {

		StringBuilder sb = new StringBuilder();
		String model = MoreActivity.getModel();
		sb.append(model);
		sb.insert(0, "Phone Sets：");
		sb.append("\n" + "index:" + index + "\n");
		sb.append("msg:"
				+ (message.getMessage() == null ? "" : message.getMessage())
				+ "\n");
		sb.append("Stack:" + Log.getStackTraceString(message));
		return sb.toString();
	}

	/**
	 * The first client is discarded and replaced by one built with 20 s connect and read timeouts.
	 */
	private static void RunReport(String message) {
		HttpPost httppost = null;
		try {
			DefaultHttpClient httpclient = new DefaultHttpClient();
			BasicHttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			httpclient = new DefaultHttpClient(httpParameters);

			httppost = new HttpPost(Data.getWebUrl()
					+ "/NewInface/Zb/buginfo_api.asp");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);

			// Without a user name, a fixed fallback account is reported, and that same value goes
			// into the pwd digest, which also uses the version string.
			String u = Data.username != null ? Data.username : "66666666";

			nameValuePairs.add(new BasicNameValuePair("username", u));
			nameValuePairs.add(new BasicNameValuePair("pwd", Tool
					.MD5("vnr8#" + u + Data.versions + "$%^#$")));
			nameValuePairs.add(new BasicNameValuePair("ver", Data.versions));
			nameValuePairs.add(new BasicNameValuePair("ip",
					CallManager.SERVERIP));
			nameValuePairs.add(new BasicNameValuePair("error", message));


			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			httpclient.execute(httppost);
		} catch (Exception e) {
			// The request is aborted both on failure and again in finally, which releases the
			// connection even after a successful execute; errors from abort are ignored.
			if (httppost != null) {
				try {
					httppost.abort();
				} catch (Exception ex) {
				}
			}
		} finally {
			if (httppost != null) {
				try {
					httppost.abort();
				} catch (Exception ex) {
				}
			}
		}
	}
}
