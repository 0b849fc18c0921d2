/*
 * Loads the native ap library on class initialisation; Init, Process and UnInit are native.
 */
package com.milenex.ap;

public class M4 {
	
	static {
		System.loadLibrary("ap");
	}
	
	public native void Init(int sampleRate, int bitsPerSample, int channelNum);
	
	public native void Process(byte[] in, byte[] ref, byte[] port);

	public native void UnInit();
}
