/*
 * Keeps the Android Context passed to its constructor for contact-related work.
 */
package com.cysabex.util;

import android.content.Context;

/**
 * 通信录服务
 */
public class ContactService {

	private Context context;

	public ContactService(Context context) {
		this.context = context;
	}

	public void updateContact() {
	}

}
