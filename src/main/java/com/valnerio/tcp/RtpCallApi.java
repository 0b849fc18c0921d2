/*
 * Owns the static parts of one voice call: a UDP socket shared by RtpSender and RtpReceiver, a
 * VoicePlayer, an M3 instance with play and record ids, a JitterBuffer and an AudioEchoCanceller.
 * StartCall tears down any earlier call, then builds and starts these parts for a given RTP
 * address and port. StopCall stops the threads, closes the socket and releases the rest. Both
 * methods are synchronized on the class, so a start and a stop cannot interleave.
 */
package com.valnerio.tcp;

import android.os.SystemClock;

import com.milenex.ap.M3;
import com.dorlatix.newAndroidzb.Data;

import java.net.DatagramSocket;
import java.net.SocketException;

public class RtpCallApi {
	
	public static RtpReceiver m_receiver = null;
	public static DatagramSocket dSocket = null;
	public static RtpSender m_sender = null;
	public static VoicePlayer m_player = null;
	
	public static AudioEchoCanceller m_aecPrc = null;
	public static M3 m_ApM3 = null;
	public static int m3_play_id = -1;
	public static int m3_record_id = -1;
	public static  JitterBuffer m_jb=null;

	public synchronized static void StartCall(String rtppIP, int rtppPORT)
	{
		
			//释放上一次的连接
			if(dSocket!=null){
				StopCall();
			}

			try {
				dSocket = new DatagramSocket();
			} catch (SocketException e) {
				e.printStackTrace();
				Data.SaveToSD("===dSocket==创建失败===e="+e.getMessage());
				
			}

			if (dSocket == null) {
				Data.SaveToSD("===dSocket=====null");
			} else {
			
				try {
					m_sender = new RtpSender(dSocket,rtppIP,rtppPORT);
				} catch (Exception e) {
					Data.SaveToSD("===m_sender=创建失败===e="+e.getMessage());
				}

				try {
					m_receiver = new RtpReceiver(dSocket);
				} catch (Exception e) {
					Data.SaveToSD("===m_receiver=创建失败===e="+e.getMessage());
				}

				try {
					m_player = new VoicePlayer();//播放服务器传来的语音数据
				} catch (Exception e) {
					Data.SaveToSD("===m_player=创建失败===e="+e.getMessage());
				}
				
				if(m_ApM3 == null){
					m_ApM3 = new M3();
				}
				
				// Two M3 instances are created with identical arguments, one for playback and one
				// for recording; StopCall releases both ids.
				m3_play_id =  m_ApM3.Init(8000, 160, 0, 255, 1);
				m3_record_id = m_ApM3.Init(8000, 160, 0, 255, 1);
				
				m_ApM3.SetConfig(m3_play_id, 3, 9, 0);
				m_ApM3.SetConfig(m3_record_id, 3, 9, 0);
			
				m_jb = new JitterBuffer(3, 30, 320);

				m_aecPrc = new AudioEchoCanceller();//回音消除
				m_aecPrc.Start(4);
				try {
					// If construction failed above, m_sender is null and the exception from start
					// is caught and logged here.
					m_sender.start();//发送语音数据线程
				} catch (Exception e) {
					Data.SaveToSD("===m_sender=启动失败===e="+e.getMessage());
				}
				
				try {
					m_receiver.start();//接收语音数据线程
				} catch (Exception e) {
					Data.SaveToSD("===m_receiver=启动失败===e="+e.getMessage());
				}
				
				if(m_player!=null){
					m_player.start();//播放语音数据线程
				}
			}
		
		System.gc();
	
	}

	public synchronized static void StopCall()
	{
		int waitCount;
		if(m_player!=null){
			m_player.free();
			// Each component gets free(), then up to four 50 ms polls (about 200 ms) of its
			// ThreadSuccessStop flag; the reference is dropped even if the stop was never
			// confirmed.
			waitCount = 5;
			while(!m_player.ThreadSuccessStop && (--waitCount>0)){
				SystemClock.sleep(50);
			}
			m_player = null;
		}
		
		if(m_sender!=null){
			m_sender.free();
			waitCount = 5;
			while(!m_sender.ThreadSuccessStop && (--waitCount>0)){
				SystemClock.sleep(50);
			}
			m_sender = null;
		}
		
		if(m_receiver!=null){
			m_receiver.free();
			waitCount = 5;
			while(!m_receiver.ThreadSuccessStop && (--waitCount>0)){
				SystemClock.sleep(50);
			}
			m_receiver = null;
		}
		
		if(m_aecPrc!=null){
			m_aecPrc.free();
			waitCount = 5;
			while(!m_aecPrc.ThreadSuccessStop && (--waitCount>0)){
				SystemClock.sleep(50);
			}
			m_aecPrc = null;
		}

		// The socket is closed only after the sender and receiver threads have been told to stop.
		if(dSocket!=null){
			try{
				dSocket.close();
			}
			catch(Exception e){}
			dSocket = null;
		}
		
		if(m_ApM3!=null){
			m_ApM3.UnInit(m3_play_id);
			m_ApM3.UnInit(m3_record_id);
			m_ApM3 = null;
		}
		
		if(m_jb!=null){
	       m_jb.Free();
		}
	    m_jb = null;
	}
	
	public static boolean CheckPhoneIsCalling(){
		// Reads m_player once into a local, so a concurrent StopCall that nulls it cannot cause a
		// null dereference between the check and the use.
		VoicePlayer player = m_player;
		if(player!=null){
			return player.m_keep_running;
		}
		else{
			return false;
		}
	}
	
	/**
	 * XORs the first 160 16-bit samples (320 bytes) in place, low byte first, with a key that
	 * starts at a fixed value and rises by one per sample; applying it twice restores the data,
	 * and data needs at least 320 bytes.
	 */
	static void EncodeAudio(byte[] data){

		short mixflag = (short) 0xAC57;
		for (int i=0; i<160; i++){
			data[i * 2] ^= (byte) ((mixflag) & 0xFF);
			data[i * 2 + 1] ^= (byte) ((mixflag >> 8) & 0xFF); 
			
			mixflag++;
		}
	}

}
