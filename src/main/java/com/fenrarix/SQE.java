/*
 * Loads the native Sublib library when the class initialises; both methods run there.
 */
package com.fenrarix;

public class SQE{

	static
	{
		System.loadLibrary("Sublib");
	}
	
	public native short cntSqeInit(int p1,int p2,int p3,int p4);
	
	public native short cntSqeProc(byte[] in,byte[] out,byte[] lpReserve);
	
	 
}
