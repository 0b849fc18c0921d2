/*
 * Loads the native ap library at class load; its three methods run natively.
 */
package com.milenex.ap;

public class M2 {

	static {
		System.loadLibrary("ap");
	}
	
	public native void Init(int sampleRate, int bitsPerSample, int channelNum);
	
	public native void Process(byte[] in, byte[] out);

	public native void UnInit();
}
