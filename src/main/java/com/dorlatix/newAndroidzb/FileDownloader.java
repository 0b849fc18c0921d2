/*
 * Background thread that downloads a URL to the fixed file /sdcard/alicall/Alicall.apk. It reports
 * through the handler: FILE_DOWNLOADING carries the percent as a string, FILE_DOWNLOAD_COMPLETE
 * carries the path and FILE_DOWNLOAD_FAILED carries null. The static Data.isCancelDown is checked
 * before writing, after each chunk and after the loop. When it is set, the partial file is deleted
 * and the thread returns without sending a message.
 */
package com.dorlatix.newAndroidzb;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FileDownloader extends Thread {
	private String _netURL;
	private Handler _hdler;
	private String savePath;
	/**
	 * The directory is created when it is missing before the file is written.
	 */
	public static final String FILE_PATH = "/sdcard/alicall/";
	public static final int FILE_DOWNLOADING = 2022;// 下载状态消息
	public static final int FILE_DOWNLOAD_COMPLETE = 2023;// 下载状态消息
	public static final int FILE_DOWNLOAD_FAILED = 2024;// 下载状态消息

	// 保存下载地址和消息处理器
	public FileDownloader(Context context, String url, Handler h) {
		_netURL = url;
		_hdler = h;
	}

	public void run() {
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			// The name is fixed, so any earlier file at this path is deleted and replaced.
			savePath = FILE_PATH + "Alicall.apk";
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(_netURL);
			HttpResponse response = client.execute(get);
			// The length from the response is the divisor for the percent below.
			Long fileSize = response.getEntity().getContentLength();// 根据响应获取文件大小
			inputStream = response.getEntity().getContent();// 获取到文件的输入流
			if (Data.isCancelDown) {
				return;
			}
			File path = new File(FILE_PATH);// 创建文件目录
			if (!path.exists()) {
				path.mkdirs();
			}
			File savefile = new File(savePath);// 创建文件
			if(savefile.exists()) {
				savefile.delete();
			}
			savefile.createNewFile();
			// Append mode starts from zero here, because the file was just recreated empty.
			outputStream = new FileOutputStream(savePath, true);// 创建文件输出流
			byte buf[] = new byte[1024];
			if (Data.isCancelDown) {
				if (savefile.exists()) {
					savefile.delete();
				}
				return;
			}
			int readCount = 0;
			int readNum = 0;
			int ii = 0;
			do {
				readNum = inputStream.read(buf);// 写入文件
				if (readNum == -1) {
					break;
				}
				outputStream.write(buf, 0, readNum);
				readCount += readNum;
				if (Data.isCancelDown) {
					if (savefile.exists()) {
						savefile.delete();
					}
					return;
				}
				// The long arithmetic keeps readCount * 100 from overflowing for large files. For
				// example, 512000 of 2048000 bytes gives 25. A message is sent only when the
				// percent rises, so there are at most 100 progress messages.
				int tempProgress = (int) (readCount * 100L / fileSize);
				// 如果进度与之前进度相等，则不更新
				if (tempProgress > ii) {
					ii = tempProgress;
					sendMessage(FILE_DOWNLOADING, ii + "");
				}
			} while (true);
			if (Data.isCancelDown) {
				if (savefile.exists()) {
					savefile.delete();
				}
				return;
			}
			outputStream.close();
			inputStream.close();
			sendMessage(FILE_DOWNLOAD_COMPLETE, savePath);
		} catch (Exception e) {
			sendMessage(FILE_DOWNLOAD_FAILED, null);
			Data.SaveToSD("filedown==e=" + e.getMessage());
		} finally {
			// The streams are closed on every exit path, including the cancel returns.
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (Exception e) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
	}

	// 信息处理
	private void sendMessage(int what, String obj) {
		// The obj field is a String: the percent, the saved path or null, depending on what.
		Message msg = new Message();
		msg.what = what;
		msg.obj = obj;
		_hdler.sendMessage(msg);
	}
}
