/*
 * Runs as a thread that reads call-signalling text from the shared CallManager socket. Each
 * message becomes a CallManager.callState change and a Handler message, and may start or stop the
 * RTP voice path through RtpCallApi. An accepted MakeCall reply starts the voice path on the
 * announced port, and a Cleared status stops it. free() closes the socket and clears the flag to
 * end the loop.
 */
package com.valnerio.tcp;

import android.media.AudioManager;
import android.os.Handler;
import android.util.Base64;

import com.dorlatix.newAndroidzb.Data;
import com.dorlatix.newAndroidzb.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

public class RecvTcp extends Thread {

	// 从服务器接收到的字符串
	private String backString;
	InputStream input;
	Socket socket;
	Handler myHandler;
	int what=0 ;
	/**
	 * Holds the last decoded refusal or clearing reason, Base64 and then UTF-8 text; it is static
	 * so the Handler's receiver can read it after the message arrives.
	 */
	public static String Msg = "";
	protected boolean m_keep_running;
	/**
	 * RTP port taken from the last accepted MakeCall reply and passed to RtpCallApi.StartCall.
	 */
	public static int imPort;

	public AudioManager am;

	public RecvTcp(Handler handler) {
		myHandler = handler;
		m_keep_running = true;
	}

	/**
	 * 关闭socket连接
	 */
	public void free(){
		
		if(socket!=null){
			try {
				// Closing the socket makes a read blocked in run() throw, which ends the loop; the
				// flag alone is only checked after a read returns.
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
		
		m_keep_running = false;
		
		try{
			Thread.sleep(1000);//等待一秒钟,让receiver thread stop下来
		}
		catch(Exception e){
		}
	}

	@Override
	public void run() {
		try {
			socket = CallManager.socket;
			try {
				input = socket.getInputStream();
			} catch (Exception e) {
			}   
			byte[] buff = new byte[256];
			int temp;
			while (input != null && m_keep_running) {

					// read blocks until data arrives; -1 means the peer closed the stream, and the
					// thread ends.
					temp = input.read(buff);

					if(temp == -1){
						// 服务器关闭
						return ;
					}

					for(int i = 0; i<buff.length; i++){
						// Every byte is XORed with a fixed mask to recover the text before it is
						// searched.
						buff[i] ^= 0x56;
					}

					backString = new String(buff, 0, temp);
			
			
				if(backString != null && backString.indexOf("Type: MakeCall")>-1){
					//呼叫触发
					if(backString.indexOf("Accepted")>-1){
						int indexport = backString.indexOf("Port");
						if(indexport>-1){
							// Takes the first whitespace-separated token after "Port" plus one
							// character, so "Port: 40000 Foo" gives "40000".
							String port = backString.substring(indexport+5).trim().split("\\s+")[0];
							try{
								imPort = Integer.parseInt(port);
							}
							catch(Exception e){
								Data.SaveToSD("====imPort==解析失败===backString="+backString+"  e=="+e.getMessage());
								// An unparsable port skips this message, and the loop goes back to
								// the next read.
								continue;
							}
							
							try{
								RtpCallApi.StartCall(CallManager.SERVERIP,imPort);
							}
							catch(Exception e){
								Data.SaveToSD("====RtpCallApi.StartCall==语音模块启动失败===backString="+backString+"  e=="+e.getMessage());
							}
						}
					}else if(backString.indexOf("Refused")>-1){//通话拒绝
						CallManager.callState = CallManager.CALLSTATE_REFUSED;
						// The reason is all text after "ErrorMsg" plus one separator character,
						// decoded from Base64.
						String refusedReason = backString.substring(backString.indexOf("ErrorMsg") + 9);
						
						Msg = new String(Base64.decode(refusedReason, 0), "UTF8");
						Data.SaveToSD("=====recvtcp=====通话拒绝=====Msg=="+Msg);
						what = CallManager.callState;
						myHandler.sendEmptyMessage(what);
					}
					
				}

				if(backString != null && backString.indexOf("Type: CallStatus")>-1){

					if(backString.indexOf("Ringing")>-1){//收到sip服务器发送来的通话回铃的信令
						CallManager.callState = CallManager.CALLSTATE_RINGING;
						 what = CallManager.callState;
						myHandler.sendEmptyMessage(what);
					}else if(backString.indexOf("Established")>-1){//收到sip服务器发送来的通话应答的信令
						CallManager.callState = CallManager.CALLSTATE_TALKING;
						
						 what = CallManager.callState;
						myHandler.sendEmptyMessage(what);
					}else if(backString.indexOf("Cleared")>-1){
						CallManager.callState = CallManager.CALLSTATE_CLEARED;
						if(backString.indexOf("ClearedReason") > -1){
							String mmsg = Tool.getParamValue(backString, "ClearedReason");
							Msg = new String(Base64.decode(mmsg, 0), "UTF8");
						}
						
						what = CallManager.callState;
						
						//挂断
						myHandler.sendEmptyMessage(what);
						// The Handler is notified first, and then the RTP threads and socket are
						// torn down.
						RtpCallApi.StopCall();
					}
				}
			
			}
		} catch (IOException e) {
		}
	}
	
}
