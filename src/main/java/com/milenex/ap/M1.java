/*
 * Loads the native ap library when the class initialises; all four methods are implemented in
 * native code.
 */
package com.milenex.ap;

public class M1 {

	static{
		
		System.loadLibrary("ap");
		
	}
	
	public native void Init(int sampleRate, int bitsPerSample, int channelNum,
			int agcSign, int nsSign);
	
	public native void Process(byte[] in, byte[] out, byte[] ref,
			byte[] port);

	public native void SetConfig(int point);

	public native void UnInit();
}
