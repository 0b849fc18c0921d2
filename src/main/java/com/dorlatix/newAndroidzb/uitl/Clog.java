/*
 * Debug-gated wrapper around android.util.Log. Every public method does nothing unless the static
 * IS_DEBUG flag is true. One-argument overloads log under the fixed tag "Clog", and two-argument
 * overloads use the caller's tag. Exception overloads turn the exception into text with
 * getExceptionString, then pass it to the matching String overload. The printStackTrace overloads
 * print only when debugging is on and the exception is non-null.
 */
package com.dorlatix.newAndroidzb.uitl;

import android.database.SQLException;
import android.util.Log;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

/**
 * 开关：IS_DEBUG 初始值默认为false，如需要调试可设为true
 *
 * 调用示例： IS_DEBUG = true; Clog.d(TAG,"Goodbye!");
 * IS_DEBUG = true; Clog.d(TAG,e); Clog.d(e);
 */
public class Clog {
	/**
	 * Mutable at runtime and read on each call, so changing it affects every later log call.
	 */
	public static boolean IS_DEBUG = false;
	private static final String mTag = "Clog";

	public static void d(String msg) {
		if (IS_DEBUG) {
			Log.d(mTag, msg);
		}
	}

	public static void e(String msg) {
		if (IS_DEBUG) {
			Log.e(mTag, msg);
		}
	}

	public static void i(String msg) {
		if (IS_DEBUG) {
			Log.i(mTag, msg);
		}
	}

	public static void w(String msg) {
		if (IS_DEBUG) {
			Log.w(mTag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (IS_DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (IS_DEBUG) {
			Log.e(tag, msg);
		}
	}

	public static void i(String tag, String msg) {
		if (IS_DEBUG) {
			Log.i(tag, msg);
		}
	}

	public static void w(String tag, String msg) {
		if (IS_DEBUG) {
			Log.w(tag, msg);
		}
	}

	public static void d(Exception e) {
		if (IS_DEBUG) {
			// The delegate checks the flag again; the result is the same either way.
			d(getExceptionString(e));
		}
	}

	public static void e(Exception e) {
		// A null exception makes getStackTrace throw inside getExceptionString, which catches it,
		// so an empty message is logged instead of a crash.
		if (IS_DEBUG) {
			e(getExceptionString(e));
		}
	}

	public static void i(Exception e) {
		if (IS_DEBUG) {
			i(getExceptionString(e));
		}
	}

	/** ---------- printStackTrace -------------start-------------------- */
	public static void printStackTrace(Exception e) {
		// The null check keeps this method from throwing; the String-based overloads have no such
		// check.
		if (IS_DEBUG && e != null) {
			e.printStackTrace();
		}
	}

	public static void printStackTrace(Throwable e) {
		if (IS_DEBUG && e != null) {
			e.printStackTrace();
		}
	}

	/**
	 * These typed overloads behave exactly like the Exception and Throwable ones; Java simply
	 * picks the most specific one at compile time.
	 */
	public static void printStackTrace(IOException e) {
		if (IS_DEBUG && e != null) {
			e.printStackTrace();
		}
	}

	public static void printStackTrace(ClientProtocolException e) {
		if (IS_DEBUG && e != null) {
			e.printStackTrace();
		}
	}

	public static void printStackTrace(SQLException e) {
		if (IS_DEBUG && e != null) {
			e.printStackTrace();
		}
	}

	/** ---------- printStackTrace -------------end---------------------- */

	public static void w(Exception e) {
		if (IS_DEBUG) {
			w(getExceptionString(e));
		}
	}

	public static void d(String tag, Exception e) {
		if (IS_DEBUG) {
			d(tag, getExceptionString(e));
		}
	}

	public static void e(String tag, Exception e) {
		if (IS_DEBUG) {
			e(tag, getExceptionString(e));
		}
	}

	public static void i(String tag, Exception e) {
		if (IS_DEBUG) {
			i(tag, getExceptionString(e));
		}
	}

	public static void w(String tag, Exception e) {
		if (IS_DEBUG) {
			w(tag, getExceptionString(e));
		}
	}

	/**
	 * Each stack frame is added after a tab and a newline. Then come a newline, the message and
	 * the cause, with no separator between them. A null message or cause appears as the text
	 * "null", so message "x" with no cause ends in "xnull".
	 */
	private static String getExceptionString(Exception e) {
		StringBuffer sb = new StringBuffer("");

		try {
			StackTraceElement[] s = e.getStackTrace();

			for (StackTraceElement s1 : s) {
				sb.append("\t\n").append(s1);
			}

			sb.append("\n").append(e.getMessage()).append(e.getCause());
		} catch (Exception es) {
			// Any failure while formatting is printed, and whatever was built so far is returned.
			es.printStackTrace();
		}

		return sb.toString();
	}
}
