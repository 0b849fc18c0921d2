/*
 * Wraps a byte array laid out as a 7-byte header followed by the payload at offset 7. The header
 * holds a flag byte, a type byte, a big-endian sequence number in bytes 2 to 5 and the payload
 * length in byte 6.
 */
package com.valnerio.tcp;

public class RtpPacket {

	public static final short headflag = 0x87;
	public byte[] packet;
	
	public int packet_len;
	
	public RtpPacket(int packetLen)
	{
		packet_len = packetLen;
		// Enforces a minimum array size of 27 bytes.
		if(packet_len<13+14){
			packet_len = 13+14;
		}
		
		packet = new byte[packet_len];
	}
	
	public int setflag(short f){
		
		return packet[0] = (byte) f;
		
	}
	
	public int settype(int t){
		return packet[1] = (byte) t;
	}

	public int getType(){
		return packet[1];
	}
	
	public int getSequenceNumber(){
		if(packet_len<7)
			return 0;
		
		return getInt(packet,2,6);
	}

	public void setSequenceNumber(int sn){
		setInt(sn, packet,2,6);
	}
	
	public int setPayloadSize(int len){		
		return packet[6] = (byte)len;		
	}
	
	/**
	 * The length is read back as a signed byte, so stored lengths of 128 to 255 come out negative.
	 */
	public int getPayloadSize(){		
		return packet[6];		
	}
	
	public void setHeader(byte[] header) {
		System.arraycopy(header, 0, this.packet, 0, 7);
	}
	
	public int getHeaderSize() {	
		return 7;
	}
	
	public int getDataTotalSize(){
		return this.getPayloadSize() + this.getHeaderSize();
	}
	
	public void setPayloadData(byte[] pkt_payload_data, int pkt_payload_len){	
			
		for (int i = 0; i < pkt_payload_len; i++) {
			packet[i+7] = pkt_payload_data[i];
		}
		
		packet[6] = (byte)pkt_payload_len;
	}
	
	public void getPayloadData(byte[] data){	
		
		int len = packet[6];
		// Copies no more than fits in both the packet's payload area and data.
		int max = Math.min(packet.length - 7, data.length);
		if (len > max) {
			len = max;
		}
		for (int i = 0; i < len; i++) {
			data[i] = packet[i+7];
		}
	}
	
	private static void setLong(long n, byte[] data, int begin, int end)
	{
		// Writes n big-endian into data[begin..end-1]; for example, 258 over 2..6 gives 0, 0, 1,
		// 2.
		for(int i = end - 1; i >= begin; i--)
		{
			data[i] = (byte)(n % 256);
			n >>= 8;
		}
	}
	
	private static void setInt(int n, byte[] data, int begin, int end){
		setLong(n,data,begin,end);
	}
	
	private static int getInt(byte[] data, int begin, int end){
		return (int)(getLong(data,begin,end));
	}
	
	private static long getLong(byte[] data, int begin, int end)
	{
		long n = 0;
		for(; begin < end; begin++)
		{
			n <<= 8;
			n += data[begin] & 0xFF;
		}

		return n;
	}
	
	

}
