/*
 * Runs a receive loop on the given UDP socket until the static m_keep_running goes false or
 * receive fails, then closes the socket. Each 10-byte reply is checked and its round-trip time is
 * added to GetServerIp.pingInfo at its index. A receive timeout only loops back to re-check the
 * flag.
 */
package com.dorlatix.newAndroidzb;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

/**
 * 接收语音服务器的测速回包, 把往返时间记入 GetServerIp.pingInfo[序号]
 */
public class PingServer extends Thread {

	public static volatile boolean m_keep_running = false;

	private DatagramSocket dSocket;

	public PingServer(DatagramSocket socket) {
		dSocket = socket;
		m_keep_running = true;
	}

	public void run() {
		if (dSocket == null) {
			return;
		}
		byte[] buf = new byte[10];
		DatagramPacket recv_packet = new DatagramPacket(buf, buf.length);
		while (m_keep_running) {
			try {
				// receive shrinks the packet length to the last datagram's size, so it is reset on
				// every pass or later replies would be cut short.
				recv_packet.setLength(buf.length);
				dSocket.receive(recv_packet);
			} catch (SocketTimeoutException e) {
				continue;
			} catch (IOException e) {
				break;
			}
			if (recv_packet.getLength() < buf.length) {
				continue;
			}
			PingPacket ping_packet = new PingPacket(buf, recv_packet.getLength());
			int seq = ping_packet.getSequenceNumber();
			if (!ping_packet.isKeyValid() || seq >= GetServerIp.pingInfo.length) {
				continue;
			}
			GetServerIp.threadInfo info = GetServerIp.pingInfo[seq];
			// 只算本轮的回包, 迟到的上一轮回包丢弃
			if (info == null || !info.pingFlag || ping_packet.getIndexNumber() != info.pingCount) {
				continue;
			}
			// Both values are reduced to 32 bits, so the masked difference stays the correct
			// elapsed milliseconds even when the low 32 bits of the clock wrap between send and
			// reply.
			info.difftime += (System.currentTimeMillis() - ping_packet.getTimestamp()) & 0xFFFFFFFFL;
			info.rsvFlag = true;
		}
		dSocket.close();
	}
}
