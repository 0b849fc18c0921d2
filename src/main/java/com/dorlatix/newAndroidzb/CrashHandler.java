/*
 * A singleton that installs itself as the process-wide default uncaught-exception handler and
 * remembers the previous handler so it can pass the crash on after reporting. The isReporting flag
 * skips the report when another crash arrives during the three-second wait.
 */
package com.dorlatix.newAndroidzb;

import android.content.Context;

/**
 * 未捕获异常处理: 把异常交给 HttpDebugReport 上报, 再交回系统原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private volatile boolean isReporting = false;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// The guard stops a second init from saving this object as defaultHandler, which would
		// make uncaughtException call itself without end.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 上报线程自己出错时不再上报, 免得循环
		if (!isReporting) {
			isReporting = true;
			try {
				HttpDebugReport.ReportDebug(0, ex);
				// 给上报线程留出发送的时间
				Thread.sleep(3000);
			} catch (Throwable e) {
			} finally {
				isReporting = false;
			}
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
