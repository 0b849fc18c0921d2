/*
 * Loads the native ap library. Init returns an int that ProcessStep1 to ProcessStep3 and UnInit
 * take back as their first argument; SetConfig takes no such argument.
 */
package com.milenex.ap;

public class M3 {

	static{
		
		System.loadLibrary("ap");
		
	}
	
	public native int Init(int sampleRate, int bitsPerSample, int channelNum, int agcSign, int nsSign);
	
	public native void ProcessStep1(int hApProcessor, byte[] ref);
	
	public native void ProcessStep2(int hApProcessor, byte[] in);
	
	public native void ProcessStep3(int hApProcessor, byte[] out, byte[] port);
	
	public native void SetConfig(int point, int window, int attack, int decay);
	
	public native void UnInit(int hApProcessor);
}
