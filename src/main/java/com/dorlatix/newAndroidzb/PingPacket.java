/*
 * Wraps a 10-byte server speed-test datagram in place, without copying it. Each getter and setter
 * reads or writes one field at a fixed offset, with both 32-bit fields high byte first.
 */
package com.dorlatix.newAndroidzb;

import com.cysabex.util.DataConverter;

/**
 * 服务器测速包(10字节, 高位在前):
 * [0]服务器序号 [1]轮次 [2-5]发送时间的低32位 [6-9]key=(发送时间+序号)*1983的低32位
 */
public class PingPacket {

	public byte[] packet;

	public PingPacket(byte[] buf, int len) {
		packet = buf;
	}

	public void setSequenceNumber(int sn) {
		packet[0] = (byte) sn;
	}

	public int getSequenceNumber() {
		return packet[0] & 0xFF;
	}

	public void setIndexNumber(int num) {
		packet[1] = (byte) num;
	}

	public int getIndexNumber() {
		return packet[1] & 0xFF;
	}

	public void setTimestamp(long time) {
		System.arraycopy(DataConverter.GetIntToBytes((int) time), 0, packet, 2, 4);
	}

	public long getTimestamp() {
		// The 0xFFFFFFFFL mask turns the signed int into its unsigned 32-bit value, so it can be
		// compared with the masked product in isKeyValid.
		return DataConverter.ToInt32(packet, 2) & 0xFFFFFFFFL;
	}

	public void setKey(long key) {
		System.arraycopy(DataConverter.GetIntToBytes((int) key), 0, packet, 6, 4);
	}

	public long getKey() {
		return DataConverter.ToInt32(packet, 6) & 0xFFFFFFFFL;
	}

	// 回包的key须与时间和序号相符
	public boolean isKeyValid() {
		// Example: timestamp 10 and index 2 give (12 * 1983) & 0xFFFFFFFF = 23796. The setters
		// keep only the low 32 bits, so the mask here lets wrapped products match.
		return getKey() == (((getTimestamp() + getSequenceNumber()) * 1983) & 0xFFFFFFFFL);
	}
}
