package com.valnerio.tcp;

/**
 * 
 * JitterBuffer for store RTP packet
 * 
 */
class JitterBuffer {
	
	protected JitterBuffer2 engine = null;
	
	public JitterBuffer(int Min, int Max, int size){
		
		this.engine = new JitterBuffer2();
		this.engine.JitterInit(Min, Max, size);

	}
	
	//Get cur queue depth
	int CurDepth(){
		return 0;
	}
	
	//Put a data to queue
	synchronized void Push(byte[] buff, int pcm_len){
		
		if(this.engine != null){
			this.engine.JitterPush(buff, pcm_len);
		}

	}
	
	//Get first data from queue
	synchronized int ReadData(byte[] buff, int buf_len){
		
		if(this.engine != null){
			return this.engine.JitterReadData(buff, buf_len);
		}
		return 0;
	}
	
	public synchronized void Free(){
	    
	    if(this.engine != null){
	        this.engine.JitterUnInit();
	    }
	    this.engine = null;
	    
	}
	
	public int PeekPacketPayloadData(int packetSeqNum, byte[] buff, int buf_len){
		
		if(this.engine != null){		
			return this.engine.JitterPeekPacketPayloadData(packetSeqNum, buff, buf_len);
		}
		return 0;
	}
}
