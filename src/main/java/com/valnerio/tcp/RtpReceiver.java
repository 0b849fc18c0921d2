/*
 * Runs until free() clears the flag or receive fails on a closed socket. The 200 ms timeout means
 * free() takes effect within about that long. Reassembly state lives in locals of run: curFrame
 * with its bit mask of received parts, and done, the last completed frame. ThreadSuccessStop
 * becomes true once the loop has ended.
 */
package com.valnerio.tcp;

import com.dorlatix.newAndroidzb.Data;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

/**
 * 语音接收线程：从与 RtpSender 共用的 DatagramSocket 收包，检查标志 0x87，
 * 按序号把 RtpSender.PART_COUNT 个包拼回一帧(序号 / PART_COUNT 为帧号，序号 % PART_COUNT 为帧内位置)，
 * 去扰(RtpCallApi.EncodeAudio)后把 320 字节 PCM 放入抖动缓冲 RtpCallApi.m_jb。缺包的帧丢弃。
 */
public class RtpReceiver extends Thread {

	public volatile boolean m_keep_running;
	public boolean ThreadSuccessStop = false;

	private DatagramSocket dSocket;

	public RtpReceiver(DatagramSocket socket) {
		this.dSocket = socket;
		try {
			// 定时醒来检查 m_keep_running
			dSocket.setSoTimeout(200);
		} catch (Exception e) {
		}
		m_keep_running = true;
	}

	/**
	 * 停止线程
	 */
	public void free() {
		m_keep_running = false;
	}

	@Override
	public void run() {
		ThreadSuccessStop = false;
		RtpPacket packet = new RtpPacket(7 + 127);
		DatagramPacket dp = new DatagramPacket(packet.packet, packet.packet.length);
		byte[] part = new byte[RtpSender.PART_SIZE];
		byte[] frame = new byte[RtpSender.FRAME_SIZE];
		int curFrame = 0;
		int mask = 0;	// 当前帧已收到的包
		int done = 0;	// 最近拼好的帧号
		boolean started = false;
		// With PART_COUNT 4, full is binary 1111 = 15, so a frame is complete when all four part
		// bits are set.
		final int full = (1 << RtpSender.PART_COUNT) - 1;
		while (m_keep_running) {
			try {
				dp.setLength(packet.packet.length);
				dSocket.receive(dp);
			} catch (SocketTimeoutException e) {
				continue;
			} catch (Exception e) {
				// socket 已关闭
				break;
			}
			int len = packet.getPayloadSize();
			// Drops datagrams shorter than a header, those with the wrong flag, and any whose
			// payload is not exactly one part or is longer than what arrived.
			if (dp.getLength() < packet.getHeaderSize() || (packet.packet[0] & 0xFF) != RtpPacket.headflag
					|| len != RtpSender.PART_SIZE || dp.getLength() < packet.getHeaderSize() + len) {
				continue;
			}
			int seq = packet.getSequenceNumber();
			int frameNo = seq / RtpSender.PART_COUNT;
			int index = seq % RtpSender.PART_COUNT;
			// Example: once frame 10 is done, parts for frame 9 or 10 are skipped. A part for
			// frame 0 after done = 100 differs by 100, so it is accepted as a fresh start.
			if (started && frameNo - done <= 0 && done - frameNo < 50) {
				continue;	// 已拼好或迟到的旧帧(相差很远则当作对方重新编号)
			}
			if (frameNo != curFrame) {
				// Moving to another frame abandons the incomplete one. Example: while frame 12
				// holds parts 0 and 1, a part of frame 11 is dropped, but a part of frame 13
				// discards frame 12.
				if (mask != 0 && frameNo - curFrame < 0 && curFrame - frameNo < 50) {
					continue;	// 迟到的旧帧(相差很远则当作对方重新编号)
				}
				curFrame = frameNo;
				mask = 0;
			}
			packet.getPayloadData(part);
			// Example: index 2 fills bytes 160 to 239 of the frame.
			System.arraycopy(part, 0, frame, index * RtpSender.PART_SIZE, RtpSender.PART_SIZE);
			mask |= 1 << index;
			if (mask == full) {
				mask = 0;
				done = curFrame;
				started = true;
				// The copy, not the reused frame buffer, goes to EncodeAudio and the jitter
				// buffer, because the frame buffer is refilled for the next frame.
				byte[] pcm = frame.clone();
				RtpCallApi.EncodeAudio(pcm);
				JitterBuffer jb = RtpCallApi.m_jb;
				// With no jitter buffer the completed frame is dropped.
				if (jb != null) {
					try {
						jb.Push(pcm, pcm.length);
					} catch (Exception e) {
						Data.SaveToSD("===RtpReceiver==Push失败===e=" + e.getMessage());
					}
				}
			}
		}
		ThreadSuccessStop = true;
	}
}
