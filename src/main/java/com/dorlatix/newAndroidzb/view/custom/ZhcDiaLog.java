/*
 * Dialog base that hands the back key to an optional listener. onBackPressed cancels the dialog if
 * it is showing, then calls OnZhcDiaLogListener.onBack, without running the default back handling.
 * Subclasses can reach the protected listener directly.
 */
package com.dorlatix.newAndroidzb.view.custom;

import android.app.Dialog;
import android.content.Context;

/**
 * @Description: dialog 基类
 * 
 */
public class ZhcDiaLog extends	Dialog {
	
	protected 	OnZhcDiaLogListener onZhcDiaLogListener;
	
	public ZhcDiaLog(Context context, int theme) {
		super(context, theme);
	}
	public ZhcDiaLog(Context context) {
		super(context);
	}
	
	/**
	 * @param onZhcDiaLogListener 
	 * @Description: 设置监听
	 */
	public void setOnZhcDiaLogLin(OnZhcDiaLogListener onZhcDiaLogListener){
		this.onZhcDiaLogListener  = onZhcDiaLogListener;
	}
	/**
	 * 
	 * @ClassName: ZhcDiaLog 
	 * @Description: dialog返回键事件
	 * 
	 */
	public interface OnZhcDiaLogListener{
		/**
		 * @Description: 按下返回键时回调
		 */
		public void onBack();
	}

	@Override
	public void onBackPressed() {
		if(isShowing())
			cancel();
		// The listener is called even when the dialog was not showing.
		if(onZhcDiaLogListener != null)
			onZhcDiaLogListener.onBack();
	}
	
}
