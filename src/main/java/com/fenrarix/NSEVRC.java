/*
 * Loads the native Pub library and exposes its one byte-buffer call.
 */
package com.fenrarix;

public class NSEVRC {

	static {
		System.loadLibrary("Pub");
	}
	
	public native short NoiseSupp(byte[] buffer);

	
 }
