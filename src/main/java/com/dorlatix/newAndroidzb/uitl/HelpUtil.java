/*
 * Groups static helpers that share no state with one another. addShortcut writes a shortcut flag
 * to the zb_gg_info preferences and hasShortcut reads it, and setZhcallLinkId always assigns
 * Constant.ZHCALL_LINKID. The others convert dialog sizes from dp, check for an installed package
 * and trim an IPv4 address to its network part.
 */
package com.dorlatix.newAndroidzb.uitl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;

import com.dorlatix.newAndroidzb.R;
import com.dorlatix.newAndroidzb.view.LoadingActivity;

/**
 * 常用工具: 对话框宽度、渠道号、桌面快捷方式、已装包检查、网段
 */
public class HelpUtil {
	/** 清单中渠道号的 meta-data 名称 */
	private static final String CHANNEL_META = "UMENG_CHANNEL";

	/**
	 * 把 dp 宽度换算成像素设给对话框的根布局; height 小于 0 时保持原高度
	 */
	public static void setTransitionLayoutParams(Context context, View view, int width, int height) {
		if (context == null || view == null)
			return;
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. Example: 300 dp at density 1.5 gives 450 px, and
		// 301 dp gives 451.5 + 0.5, which is 452.
		int w = (int) (width * density + 0.5f);
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// A view that is not yet attached has no params, so new ones start with wrap-content
		// height.
		if (lp == null) {
			lp = new ViewGroup.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		lp.width = w;
		if (height >= 0) {
			lp.height = (int) (height * density + 0.5f);
		}
		view.setLayoutParams(lp);
		view.setMinimumWidth(w);
	}

	/**
	 * 从清单 meta-data 读取渠道号, 没有时用默认渠道
	 */
	public static void setZhcallLinkId(Context context) {
		String linkid = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// The value is read with get and String.valueOf because a numeric channel in the
			// manifest is stored as a number, not a string.
			if (info.metaData != null && info.metaData.get(CHANNEL_META) != null) {
				linkid = String.valueOf(info.metaData.get(CHANNEL_META)).trim();
			}
		} catch (Exception e) {
			Clog.e("HelpUtil", "读取渠道号失败: " + e.getMessage());
		}
		// A missing, blank or unreadable value falls back to the default constant.
		if (linkid == null || linkid.length() == 0) {
			linkid = Constant.UMENG_CLANNEL_ZHCALL_ANDROID;
		}
		Constant.ZHCALL_LINKID = linkid;
	}

	/**
	 * 是否已经创建过桌面快捷方式
	 */
	public static boolean hasShortcut(Context context) {
		SharedPreferences sp = context.getSharedPreferences("zb_gg_info", 0);
		return "1".equals(sp.getString("shortcut", "0"));
	}

	/**
	 * 创建桌面快捷方式, 并记下已创建
	 */
	public static void addShortcut(Context context) {
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN);
			launch.addCategory(Intent.CATEGORY_LAUNCHER);
			launch.setClass(context, LoadingActivity.class);
			Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
			// duplicate false asks launchers that handle this legacy broadcast not to add a second
			// icon.
			shortcut.putExtra("duplicate", false);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, R.drawable.icon));
			context.sendBroadcast(shortcut);
			// The flag is saved right after sending, because the broadcast gives no answer about
			// whether a launcher acted on it.
			SharedPreferences.Editor editor = context.getSharedPreferences("zb_gg_info", 0).edit();
			editor.putString("shortcut", "1");
			editor.commit();
		} catch (Exception e) {
			Clog.e("HelpUtil", "创建快捷方式失败: " + e.getMessage());
		}
	}

	/**
	 * 手机上是否装有该包名的程序
	 */
	public static boolean getInstalledPackage(Context context, String packageName) {
		try {
			// Only NameNotFoundException is turned into false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * IPv4 地址的网段 (去掉最后一段), 空地址返回 ""
	 */
	public static String getIpHead(String ip) {
		if (ip == null)
			return "";
		ip = ip.trim();
		int index = ip.lastIndexOf('.');
		return index > 0 ? ip.substring(0, index) : ip;
	}
}
