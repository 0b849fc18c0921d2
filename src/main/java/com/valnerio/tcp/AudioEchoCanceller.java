/*
 * Runs the capture-side audio chain on its own thread around the native ve03 library. Start
 * initialises the library and two static processors, then starts the thread. run loops on
 * ve03Prepare, which yields a microphone frame, a speaker reference and a voice flag; it sends
 * them through the processors according to the return code and enableAEC, and passes the result to
 * ve03Process. SpeakerSound, MicSound and GetOutSound let other threads feed and read audio. free
 * ends the loop, after which run releases everything and sets ThreadSuccessStop.
 */
package com.valnerio.tcp;

import android.os.SystemClock;

import com.milenex.ap.M2;
import com.milenex.ap.M1;
import com.dorlatix.newAndroidzb.Data;

public class AudioEchoCanceller extends Thread {
    /**
     * Set by the constructor and cleared by free, so EnableAGC does nothing once the thread is
     * being stopped.
     */
    public static AudioEchoCanceller instance;  // 注解：用于静态引用类的实例

    public static boolean enableAEC;            // 注解：启用AEC功能
    public static int aecGain = 3000;           // 注解：AEC增益
    public static boolean enableSpeexAEC = false;       // 注解：启用SPEEX
    public static boolean enableAGC = true;
    public static boolean enableNC;

    public static boolean enableSqeNS = true;
    public static boolean enableSqeAEC = true;
    public static boolean enableSpeexAGC = false;
    int counter = 0;

    public static M1 apProcessorFull = null;
    public static M2 apProcessorBasic = null;
    /**
     * Becomes true only after run has released the processors and the native library, which lets
     * callers tell when shutdown has finished.
     */
    public boolean ThreadSuccessStop = false;

    byte[] outBuffer = new byte[320];
    long[] userData = new long[1];
    byte[] outFlag = new byte[1];

    public AudioEchoCanceller() {
        enableAEC = true;
        enableAGC = true;
        enableNC = true;
        enableSqeNS = true;
        enableSqeAEC = true;
        enableSpeexAGC = false;
        enableSpeexAEC = false;
        aecGain = 3000;
        counter = 0;
        setPriority(Thread.MAX_PRIORITY);
        instance = this;
    }

    // 注解：初始化AEC播放声音
    public void Start(int sendport) {
        String model = android.os.Build.MODEL;
        ve03Init(model, sendport, 0, 320);
        // The processors are static and are reused if already present; run nulls them on exit, so
        // the next Start builds new ones.
        if (apProcessorFull == null) {
            apProcessorFull = new M1();
        }
        // Delay in milliseconds from the playback and capture buffer sizes, capped at 120. For
        // example, a 1600-byte playback buffer gives 100 and a 640-byte capture buffer at rate
        // 8000 gives 40, so the total of 140 is clamped to 120.
        int delay = 1000 * VoicePlayer.m_play_buf_size / 16000;
        delay = delay + 1000 * RtpSender.m_in_bufsize / (RtpSender.m_in_rate * 2);
        if (delay > 120) {
            delay = 120;
        }
        apProcessorFull.Init(8000, 160, delay, 1, 3);

        if (apProcessorBasic == null) {
            apProcessorBasic = new M2();
        }
        apProcessorBasic.Init(8000, 160, 2);
        // Start can run only once per object, because Thread.start throws if the thread was
        // already started.
        start();
    }

    public void free() {
        instance = null;
        // There is no join: the one-second sleep only gives the loop time to exit, and
        // ThreadSuccessStop shows when cleanup is done.
        keepRunning = false;
        try {
            sleep(1000);
        } catch (Exception e) {
        }
    }

    // 注解：使用静态引用调用本库函数
    public static void EnableAGC(boolean enable) {
        if (instance != null) {
            if (enable) {
                instance.ve03Agc(1);
            } else {
                instance.ve03Agc(0);
            }
        }
    }

    // 注解：目前为空操作
    public static void SetAecGain(int value) {
    }

    // 注解：重置声音管理器
    public void ResetAEC() {
        try {
            ve03Reset();
        } catch (Exception ex) {
            Data.SaveToSD("==ve03Reset() bbxxdd===e==" + ex.getMessage());
        }
    }

    // 注解：关闭线程
    protected volatile boolean keepRunning = true;

    @Override
    public void run() {

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        byte[] spesifedata = new byte[320]; // 注解：麦克风数据，160*2字节
        byte[] spesoutdata = new byte[320]; // 注解：基础处理后的麦克风数据，160*2个字节
        byte[] spkdata = new byte[320]; // 注解：喇叭参考音频
        byte[] spkafterdata = new byte[320]; // 注解：回声消除后的输出数据
        byte[] byVad = new byte[1];
        int ret = 0;
        ThreadSuccessStop = false;
        // The speaker state is sampled here and re-checked every frame, so SetConfig (4 with the
        // speaker on, 3 otherwise) is called only when the state changes.
        boolean bSpeakerOn = CallManager.SpeakerOn;
        if (bSpeakerOn) {
            apProcessorFull.SetConfig(4);
        } else {
            apProcessorFull.SetConfig(3);
        }

        for (; keepRunning; ) {
            try {
                ret = ve03Prepare(spesifedata, spkdata, byVad);
            } catch (Exception ex) {
                Data.SaveToSD("==ve03Prepare(mic) bbxxdd00===e==" + ex.getMessage());
            }
            // Code 1 takes the full path when enableAEC is set; code 2 always takes the basic
            // path; any other code makes the thread sleep 2 ms before trying again.
            if (ret == 1) {       //for local speak
                if (enableAEC) {
                    try {
                        apProcessorBasic.Process(spesifedata, spesoutdata);
                        if (CallManager.SpeakerOn != bSpeakerOn) {
                            bSpeakerOn = CallManager.SpeakerOn;
                            if (bSpeakerOn) {
                                apProcessorFull.SetConfig(4);
                            } else {
                                apProcessorFull.SetConfig(3);
                            }
                        }
                        // Takes the raw microphone frame, the basic output and the speaker
                        // reference, and writes the result to spkafterdata. That result is then
                        // passed on with voice flag 1 instead of byVad[0].
                        apProcessorFull.Process(spesifedata, spesoutdata, spkdata, spkafterdata);
                    } catch (Exception ex) {
                        Data.SaveToSD("==cntSqeProc(mic) bbxxdd===e==" + ex.getMessage());
                    }
                    try {
                        ve03Process(spkafterdata, 1);
                    } catch (Exception ex) {
                        Data.SaveToSD("==ve03Process(aec) bbxxdd===e==" + ex.getMessage());
                    }
                } else {
                    try {
                        apProcessorBasic.Process(spesifedata, spesoutdata);
                        ve03Process(spesoutdata, byVad[0]);
                    } catch (Exception ex) {
                        Data.SaveToSD("==ve03Process(mic) bbxxdd===e==" + ex.getMessage());
                    }
                }
            } else if (ret == 2) {
                apProcessorBasic.Process(spesifedata, spesoutdata);
                try {
                    ve03Process(spesoutdata, byVad[0]);
                } catch (Exception ex) {
                    Data.SaveToSD("==ve03Process(ve01) bbxxdd===e==" + ex.getMessage());
                }
            } else {
                try {
                    SystemClock.sleep(2);  // for power
                } catch (Exception ex) {
                }
            }
        }
        if (apProcessorFull != null) {
            apProcessorFull.UnInit();
            apProcessorFull = null;
        }
        if (apProcessorBasic != null) {
            apProcessorBasic.UnInit();
            apProcessorBasic = null;
        }
        try {
            ve03UnInit();
        } catch (Exception ex) {
            Data.SaveToSD("==ve03UnInit bbxxdd===e==" + ex.getMessage());
        }
        ThreadSuccessStop = true;
    }

    // 注解：喇叭播放时的声音处理
    public void SpeakerSound(byte[] pcmData) {
        try {
            ve03Spk(pcmData);
        } catch (Exception ex) {
            Data.SaveToSD("==ve03Spk(ve01) bbxxdd===e==" + ex.getMessage());
        }
    }

    // 注解：麦克风录音时的声音处理
    public void MicSound(byte[] pcmData, int vad) {
        try {
            ve03Mic(pcmData, vad);
        } catch (Exception ex) {
            Data.SaveToSD("==ve03Mic(pcmdata) bbxxdd===e==" + ex.getMessage());
        }
    }

    public byte[] GetOutSound() {
        int ret = 0;
        // Returns null when the native call yields 0; otherwise it returns outBuffer, which the
        // next call overwrites, so callers must consume it first. outFlag is passed in, but its
        // value is not returned.
        ret = ve03GetOutSound(outBuffer, outFlag);
        if (ret != 0) {
            return outBuffer;
        }
        return null;
    }

    public native void ve03Agc(int nEnable);

    public native void ve03Gain(int nGain);

    public native void ve03Init(String model, int sendPort, int aecgain, int speexdelay);

    public native void ve03UnInit();

    public native int ve03GetOutSound(byte[] buf, byte[] vad);

    public native int ve03Prepare(byte[] spesifedata, byte[] spkbuffer, byte[] byvad);

    public native void ve03Process(byte[] buffer, int vad);

    public native void ve03Spk(byte[] buffer);

    public native void ve03Mic(byte[] buffer, int vad);

    public native void ve03Reset();

    static {
        // Loads ve03 when the class is first initialised so the native methods above can bind; an
        // Exception is logged with Data.SaveToSD.
        try {
            System.loadLibrary("ve03");
        } catch (Exception ex) {
            Data.SaveToSD("==System.loadLibrary(ve03) bbxxdd===e==" + ex.getMessage());
        }
    }
}
