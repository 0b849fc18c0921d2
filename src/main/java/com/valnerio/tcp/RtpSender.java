/*
 * Captures microphone audio at a fixed 20 ms pace and sends each frame to the given server
 * address. The recorder is created in the constructor and released when run ends, or by free() if
 * the thread never started; otherwise free() only asks the loop to stop. The static m_in_bufsize
 * and m_in_rate publish the capture settings, and frameNo counts sent frames so sequence numbers
 * run without gaps.
 */
package com.valnerio.tcp;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.milenex.ap.M3;
import com.dorlatix.newAndroidzb.Data;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * 录音发送线程：8kHz 16位单声道，每 20ms 一帧(160 个采样 = 320 字节)。
 * 麦克风帧 → 静音处理 → M3 录音处理 → 回音消除(MicSound / GetOutSound) → 发送。
 * 发送时每帧先用 RtpCallApi.EncodeAudio 加扰，再拆成 PART_COUNT 个 RtpPacket(标志 0x87)，
 * 每包 PART_SIZE 字节(包头的长度只有一个字节)，序号每包加一，序号 % PART_COUNT 为该包在帧中的位置。
 */
public class RtpSender extends Thread {

	public static final int FRAME_SIZE = 320;		// 一帧 PCM 字节数
	public static final int PART_COUNT = 4;			// 每帧拆成的包数
	/**
	 * 80 bytes, which fits the header's one-byte length field.
	 */
	public static final int PART_SIZE = FRAME_SIZE / PART_COUNT;	// 每包负载 80 字节
	public static final int PAYLOAD_TYPE = 0;		// 加扰的 8kHz 16位 PCM
	static final int FRAME_MS = 20;

	// 录音缓冲大小(字节)与采样率，AudioEchoCanceller 用来估算延时
	public static int m_in_bufsize = 0;
	public static int m_in_rate = 8000;

	public volatile boolean m_keep_running;
	public boolean ThreadSuccessStop = false;

	private DatagramSocket dSocket;
	private InetAddress address;
	private int port;
	private AudioRecord recorder;
	private int frameNo = 0;

	public RtpSender(DatagramSocket socket, String ip, int port) throws Exception {
		this.dSocket = socket;
		this.port = port;
		m_in_rate = 8000;
		int min = AudioRecord.getMinBufferSize(m_in_rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// Keeps at least four frames (1280 bytes) of buffer, even when getMinBufferSize returns
		// less or a negative error code.
		m_in_bufsize = Math.max(min, FRAME_SIZE * 4);
		// A failed name lookup throws from the constructor before any recorder is created.
		this.address = InetAddress.getByName(ip);
		try {
			// A recorder that fails to construct leaves recorder null, and run then sends silent
			// frames.
			recorder = new AudioRecord(Integer.parseInt(Compatibility.getDefaultMicroSource()), m_in_rate,
					AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, m_in_bufsize);
		} catch (Exception e) {
			recorder = null;
			Data.SaveToSD("===RtpSender==AudioRecord创建失败===e=" + e.getMessage());
		}
		m_keep_running = true;
	}

	/**
	 * 停止线程
	 */
	public void free() {
		m_keep_running = false;
		// free releases the recorder only when run has never started; otherwise run releases it on
		// exit, after its last read.
		if (getState() == State.NEW) {
			releaseRecorder();
		}
	}

	@Override
	public void run() {
		ThreadSuccessStop = false;
		try {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		} catch (Exception e) {
		}
		byte[] pcm = new byte[FRAME_SIZE];
		byte[] port3 = new byte[FRAME_SIZE];
		boolean recording = false;
		try {
			// Recording starts only on an initialized recorder; otherwise recording stays false
			// and every frame is silence.
			if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED) {
				recorder.startRecording();
				recording = true;
			}
		} catch (Exception e) {
			Data.SaveToSD("===RtpSender==startRecording失败===e=" + e.getMessage());
		}
		// next is a millisecond deadline taken from nanoTime, so wall-clock changes do not disturb
		// the pacing.
		long next = System.nanoTime() / 1000000;
		while (m_keep_running) {
			int n = 0;
			if (recording) {
				try {
					n = recorder.read(pcm, 0, FRAME_SIZE);
				} catch (Exception e) {
					n = 0;
				}
			}
			// 读不到或不足一帧时补静音，照样发送(服务器按来源地址回包)
			if (n < 0) {
				n = 0;
			}
			if (n < FRAME_SIZE) {
				// Example: a 200-byte read zeroes bytes 200 to 319.
				Arrays.fill(pcm, n, FRAME_SIZE, (byte) 0);
			}
			if (CallManager.microphoneMute) {
				// When muted, the frame is still sent, but as silence.
				Arrays.fill(pcm, (byte) 0);
			}
			M3 m3 = RtpCallApi.m_ApM3;
			int m3id = RtpCallApi.m3_record_id;
			// The M3 steps run only when both the processor and its record id are set; an
			// exception from them is ignored and the frame goes on.
			if (m3 != null && m3id >= 0) {
				try {
					m3.ProcessStep2(m3id, pcm);
					m3.ProcessStep3(m3id, pcm, port3);
				} catch (Exception e) {
				}
			}
			AudioEchoCanceller aec = RtpCallApi.m_aecPrc;
			if (aec != null) {
				// With echo cancellation, each mic frame can yield zero or more output frames. All
				// frames ready now are sent in this pass.
				aec.MicSound(pcm, 1);
				byte[] out;
				while (m_keep_running && (out = aec.GetOutSound()) != null) {
					sendFrame(out);
				}
			} else {
				sendFrame(pcm);
			}
			// 按 20ms 一帧的节奏(录音读取不阻塞时也不会发得过快)
			next += FRAME_MS;
			long wait = next - System.nanoTime() / 1000000;
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
			} else if (wait < -10 * FRAME_MS) {
				next = System.nanoTime() / 1000000;
			}
		}
		releaseRecorder();
		ThreadSuccessStop = true;
	}

	/**
	 * 加扰一帧并拆成 PART_COUNT 个包发出
	 */
	private void sendFrame(byte[] frame) {
		if (frame == null || frame.length < FRAME_SIZE) {
			return;
		}
		// The copy keeps EncodeAudio from altering the caller's buffer, which on the path without
		// echo cancellation is reused for the next read.
		byte[] data = new byte[FRAME_SIZE];
		System.arraycopy(frame, 0, data, 0, FRAME_SIZE);
		RtpCallApi.EncodeAudio(data);
		byte[] part = new byte[PART_SIZE];
		// Frame n uses sequence numbers 4n to 4n+3. For example, frame 5 uses 20 to 23, and the
		// receiver gets back frame 5 and parts 0 to 3 by division and remainder.
		int seq = frameNo++ * PART_COUNT;
		// One packet object is refilled for each of the parts.
		RtpPacket packet = new RtpPacket(7 + PART_SIZE);
		for (int i = 0; i < PART_COUNT; i++) {
			System.arraycopy(data, i * PART_SIZE, part, 0, PART_SIZE);
			packet.setflag(RtpPacket.headflag);
			packet.settype(PAYLOAD_TYPE);
			packet.setSequenceNumber(seq + i);
			packet.setPayloadData(part, PART_SIZE);
			try {
				dSocket.send(new DatagramPacket(packet.packet, packet.getDataTotalSize(), address, port));
			} catch (Exception e) {
				// A send error stops the loop only when the socket is closed. Otherwise the rest
				// of this frame is dropped and sending goes on with the next frame.
				if (dSocket == null || dSocket.isClosed()) {
					m_keep_running = false;
				}
				return;
			}
		}
	}

	/**
	 * Setting recorder to null makes any later call do nothing.
	 */
	private synchronized void releaseRecorder() {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (Exception e) {
			}
			try {
				recorder.release();
			} catch (Exception e) {
			}
			recorder = null;
		}
	}
}
