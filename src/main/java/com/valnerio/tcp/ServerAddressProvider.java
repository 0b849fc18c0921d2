/*
 * Gets server addresses by type from the native Amu method in library ve04, through one instance
 * created on the first getAddress call.
 */
package com.valnerio.tcp;

public class ServerAddressProvider {
	static ServerAddressProvider Instance = null;
	public static String http="http://";
	public static String getAddress(int type) {
		if (Instance == null) {
			Instance = new ServerAddressProvider();
		}
		return Instance.Amu(type);
	}
	public native String Amu(int type);
	static {
		System.loadLibrary("ve04");
	}
}
