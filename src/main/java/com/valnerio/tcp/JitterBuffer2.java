/*
 * Declares native methods for a jitter buffer implemented in the ve03 library, which the static
 * block loads when the class is first initialised. Results come back as int returns or through
 * caller-supplied arrays, as JitterGetDepth does with its short array.
 */
package com.valnerio.tcp;

import com.dorlatix.newAndroidzb.Data;

public class JitterBuffer2 {

    public native void JitterInit(int initdepth, int mindepth, int maxdepth);

    public native void JitterUnInit();

    public native void JitterPush(byte[] pData, int nDataSize);

    public native void JitterGetDepth(short[] depth);

    public native int JitterPeekPacketPayloadData(int nIndex, byte[] indata, int nDataSize);

    public native int JitterReadData(byte[] outdata, int nDataSize);

    static {
        try {
            System.loadLibrary("ve03");
        } catch (Exception ex) {
            Data.SaveToSD("==System.loadLibrary(ve03) bbxxee===e==" + ex.getMessage());
        }
    }
}
