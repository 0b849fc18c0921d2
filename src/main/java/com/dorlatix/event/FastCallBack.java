/*
 * Single-method callback that passes an event code and an optional payload object.
 */
package com.dorlatix.event;

/**回调事件处理接口*/
public interface FastCallBack {
	public void callback(int eventModel, Object ob);
}
