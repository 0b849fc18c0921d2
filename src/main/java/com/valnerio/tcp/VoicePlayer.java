/*
 * Runs audio playback on its own thread at one frame per FRAME_MS. Each round takes a frame from
 * the static RtpCallApi.m_jb, or silence if none is ready, runs it through M3, passes it to the
 * echo canceller and writes it to the AudioTrack. The constructor builds the track and run() plays
 * it. free() only clears the flag, and the loop ends after its current round. The track is then
 * released by run(), or by free() itself if the thread was never started.
 */
package com.valnerio.tcp;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.milenex.ap.M3;
import com.dorlatix.newAndroidzb.CallingNewUI;
import com.dorlatix.newAndroidzb.Data;

/**
 * 放音线程：每 20ms 从抖动缓冲 RtpCallApi.m_jb 取一帧 320 字节 PCM(空时为静音)，
 * 经 M3 放音处理，作为回音消除的参考(SpeakerSound)，再写入 AudioTrack(8kHz 16位单声道)。
 * m_keep_running 为 true 表示正在通话(RtpCallApi.CheckPhoneIsCalling)。
 */
public class VoicePlayer extends Thread {

	// 放音缓冲大小(字节)，AudioEchoCanceller 用来估算延时
	public static int m_play_buf_size = 0;

	/**
	 * Written by free() on another thread and read by the loop on every round, so it is volatile.
	 */
	public volatile boolean m_keep_running;
	/**
	 * Becomes true only after run() has released the track, so callers can poll it to learn that
	 * the loop has ended.
	 */
	public boolean ThreadSuccessStop = false;

	private AudioTrack track;

	public VoicePlayer() {
		int min = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		// The buffer holds at least four frames even when the platform minimum is smaller; with
		// 320-byte frames that is at least 1280 bytes. AudioEchoCanceller reads this static field.
		m_play_buf_size = Math.max(min, RtpSender.FRAME_SIZE * 4);
		try {
			track = new AudioTrack(CallingNewUI.inCallPlayStreamType, 8000, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, m_play_buf_size, AudioTrack.MODE_STREAM);
		} catch (Exception e) {
			// With no track, run() still paces frames and feeds the echo canceller, but never
			// writes audio.
			track = null;
			Data.SaveToSD("===VoicePlayer==AudioTrack创建失败===e=" + e.getMessage());
		}
		m_keep_running = true;
	}

	/**
	 * 停止线程
	 */
	public void free() {
		m_keep_running = false;
		// A thread that was never started never reaches the releaseTrack() call at the end of
		// run(), so free() releases the track itself.
		if (getState() == State.NEW) {
			releaseTrack();
		}
	}

	@Override
	public void run() {
		ThreadSuccessStop = false;
		try {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		} catch (Exception e) {
		}
		byte[] pcm = new byte[RtpSender.FRAME_SIZE];
		byte[] port3 = new byte[RtpSender.FRAME_SIZE];
		boolean playing = false;
		try {
			if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
				track.play();
				playing = true;
			}
		} catch (Exception e) {
			Data.SaveToSD("===VoicePlayer==play失败===e=" + e.getMessage());
		}
		// Millisecond deadline for the next frame; it advances by FRAME_MS on every round.
		long next = System.nanoTime() / 1000000;
		while (m_keep_running) {
			JitterBuffer jb = RtpCallApi.m_jb;
			int n = 0;
			if (jb != null) {
				try {
					n = jb.ReadData(pcm, pcm.length);
				} catch (Exception e) {
					n = 0;
				}
			}
			// An empty buffer, a read error or a missing buffer all yield a zeroed frame, so the
			// echo canceller and the track still get one frame per round.
			if (n <= 0) {
				java.util.Arrays.fill(pcm, (byte) 0);
			}
			M3 m3 = RtpCallApi.m_ApM3;
			int m3id = RtpCallApi.m3_play_id;
			if (m3 != null && m3id >= 0) {
				try {
					m3.ProcessStep2(m3id, pcm);
					m3.ProcessStep3(m3id, pcm, port3);
				} catch (Exception e) {
				}
			}
			AudioEchoCanceller aec = RtpCallApi.m_aecPrc;
			if (aec != null) {
				aec.SpeakerSound(pcm);
			}
			if (playing) {
				try {
					track.write(pcm, 0, pcm.length);
				} catch (Exception e) {
				}
			}
			// 按 20ms 一帧的节奏(AudioTrack 写入不阻塞时也不会空转)
			next += RtpSender.FRAME_MS;
			long wait = next - System.nanoTime() / 1000000;
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
			} else if (wait < -10 * RtpSender.FRAME_MS) {
				// When the loop falls more than ten frames behind (200 ms with 20 ms frames), the
				// deadline restarts from now, so it does not write frames back to back to catch
				// up.
				next = System.nanoTime() / 1000000;
			}
		}
		releaseTrack();
		ThreadSuccessStop = true;
	}

	/**
	 * Synchronized because both free() and run() can call it; setting track to null makes a second
	 * call do nothing.
	 */
	private synchronized void releaseTrack() {
		if (track != null) {
			try {
				track.stop();
			} catch (Exception e) {
			}
			try {
				track.release();
			} catch (Exception e) {
			}
			track = null;
		}
	}
}
