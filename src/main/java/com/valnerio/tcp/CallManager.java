/*
 * Manages a text signalling connection to a call server over TCP. startTCP opens the static
 * socket, trying a chosen server and then a fallback, and sets isConnecting. Makecall, Hangup,
 * Ping and DTMF each send "Key: value" lines ended by a blank line, with every byte XORed with
 * 0x56. Call progress lives in the static callState and is reported to myHandler as an empty
 * message carrying the new state. sendPing runs Ping every 15 seconds until closeTCP cancels the
 * timer and closes the stream and socket.
 */
package com.valnerio.tcp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.dorlatix.newAndroidzb.ApplicationBase;
import com.dorlatix.newAndroidzb.CallingNewUI;
import com.dorlatix.newAndroidzb.Tool;
import com.dorlatix.newAndroidzb.uitl.Constant;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

 public class CallManager {
/**
 * Static, so a startTCP on any instance closes the socket held by another.
 */
public static Socket socket; 
    public static int errorNums = 0;
    public Handler myHandler;
    public Message smg;
    DataOutputStream dos = null;
    OutputStream ouput = null;

    public static final int CALLSTATE_IDLE =  0;  			///空闲
    public static final int CALLSTATE_REFUSED = 1;
    public static final int CALLSTATE_CALLING = 2; 			///呼叫中
    public static final int CALLSTATE_RINGING = 3; 			///振铃
    public static final int CALLSTATE_TALKING = 4; 			///通话
    public static final int CALLSTATE_HUNGUP = 5; 			///挂机
    public static final int CALLSTATE_CLEARED = 6;
    public static final int CALLSTATE_P2PTEST = 7;
    /**
     * Shared by every instance; Makecall proceeds only from CALLSTATE_IDLE, and closeTCP resets
     * the state to idle.
     */
    public static int callState = CALLSTATE_IDLE; 			///呼叫状态
    public static int ipSelectID = 0; 						///服务器切换ID

    public static String SERVERIP = ServerAddressProvider.getAddress(2); 	//服务器域名
    /**
     * Stays empty until a random pick chooses the type 3 address; after that, startTCP keeps that
     * choice instead of picking again.
     */
    public static String GETSERVERIP = "";							//初始化域名ip
    public static int SERVERPORT = 8800; 
    public static boolean isCallVoip = true; 
    public static boolean isConnecting = false; 
    public static boolean microphoneMute = false; 
	public static boolean SpeakerOn = false; 
	char charnum;				//DTMF字符

	//心跳开启器
	Timer timer = null;
	TimerTask task = null;

    private String strName;
    private String strPass;
	
    public static void setMicroMute(boolean _microphoneMute){
	 	microphoneMute = _microphoneMute;
	}
	public CallManager(Handler _myHandler, String _strName, String _strPass) {
		myHandler = _myHandler;
		smg = new Message(); 
		microphoneMute = false; 
		strName = _strName;
		strPass = _strPass;
	}
	String lineEnd = "\r\n";
	String sendStr;
	
	//开启心跳包定时器（15s）
	public void sendPing(){
		timer = new Timer();
		task = new TimerTask() {
			
			@Override
			public void run() {
				Ping();
			}
		};
		// The first ping comes after 15 seconds and then every 15 seconds. closeTCP cancels the
		// timer, and since a cancelled Timer cannot be reused, each sendPing creates a new one.
		timer.schedule(task, 15000, 15000);	
	}
	
	public void startTCP(){
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
		if (ouput != null) {
			ouput = null;
		}
		if ("".equals(GETSERVERIP)) {
			Random r = new Random();
			// Picks 0 or 1 with equal odds. On 1, the type 3 address replaces SERVERIP and is
			// remembered; on 0, the current address stays and the choice is made again on the next
			// call.
			int index = r.nextInt(2);
			if (index == 1) {
				SERVERIP = ServerAddressProvider.getAddress(3);
				GETSERVERIP = SERVERIP;
			}
		}
		
		try {
			socket = new Socket(SERVERIP, SERVERPORT);
		} catch (Exception e) {
			// On failure, the reserve server from Constant is tried; without one, the type 2
			// address (or, at random, type 3) is used on port 8800. The new address and port stay
			// in the static fields for later calls.
			if(Constant.reserveIpInfo != null){
				SERVERIP = Constant.reserveIpInfo.getIp();
				SERVERPORT = Constant.reserveIpInfo.getPort();
			} else {
				SERVERIP = null;
				SERVERPORT = 8800;
			}
			if (SERVERIP == null || "".equals(SERVERIP)) {
				SERVERIP = ServerAddressProvider.getAddress(2);
				Random r = new Random();
				int index = r.nextInt(2);
				if (index == 1) {
					SERVERIP = ServerAddressProvider.getAddress(3);
					GETSERVERIP = SERVERIP;
				}
			}
			try {
				socket = new Socket(SERVERIP, SERVERPORT);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		try {
			if (socket != null) { ouput = socket.getOutputStream(); }
		} catch (IOException e) {
			e.printStackTrace();
		}
		// isConnecting is true only when both the socket and its output stream were obtained.
		if (ouput != null) {
			if (socket != null) {
				isConnecting = true;
			} else {
				isConnecting = false;
			}
		}else{
			isConnecting = false;
		}
	}
	/**
	 * Also cancels the ping timer and resets callState to idle, so the next Makecall can proceed.
	 */
	public synchronized void closeTCP() {
		if(timer != null){
			try {
                timer.cancel();
            } catch (Exception e) {
            	
            }
		}
		
		if (ouput != null) {
			try {
				ouput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			ouput = null;
		}
		callState = CALLSTATE_IDLE;
		isConnecting = false;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			socket = null;
		}
	}

	/**
	 * Null or empty gives "" and "800" is kept; otherwise ASCII and full-width separators and
	 * spaces are removed. Results shorter than 4 characters become "", and 4 or 5 characters are
	 * returned unchecked. Longer results must be all digits and end up starting with 0086 or with
	 * two zeros.
	 */
	public static String Regulate_PhoneNumber(String strPhoneNumber) {
		byte byTemp;
		String strRet = "";
		int i, iLen, iFirst0, i4, i5, i6;

		if (null == strPhoneNumber) {
			return "";
		}
		if (strPhoneNumber.equals("")) {
			return "";
		}

		// 服务器号码
		if (strPhoneNumber.equals("800")) {
			strRet = "800"; // 800
		} else {
			strRet = strPhoneNumber.replace("+", "");
			strRet = strRet.replace("-", "");
			strRet = strRet.replace("(", "");
			strRet = strRet.replace(")", "");
			strRet = strRet.replace(".", "");
			strRet = strRet.replace(",", "");
			strRet = strRet.replace(":", "");
			strRet = strRet.replace("：", "");
			strRet = strRet.replace("（", "");
			strRet = strRet.replace("）", "");
			strRet = strRet.replace(" ", "");
			strRet = strRet.replace("　", "");
			strRet = strRet.trim();

			// 86号码
			if (strRet.length() > 1) {
				byTemp = strRet.getBytes()[0];
				if (byTemp == '8') {
					byTemp = strRet.getBytes()[1];
					if (byTemp == '6') {
						// A number starting with 86 gets 00 in front, e.g. 8613812345678 becomes
						// 008613812345678.
						strRet = "00" + strRet;
					}
				}
			}

			iLen = strRet.length();
			if (iLen < 4) {
				strRet = "";
			} else if (iLen <= 5) {

			} else {
				// 只能出现数字
				for (i = 0; i < iLen; i++) {
					if (strRet.getBytes()[i] < '0'
							|| strRet.getBytes()[i] > '9') {
						strRet = "";
						return strRet;
					}
				}

				iFirst0 = 0;
				i = 0;
				while (i < iLen) {
					if (strRet.getBytes()[i] == '0') {
						iFirst0 = iFirst0 + 1;
					} else {
						break;
					}
					i = i + 1;
				}
				// More than two leading zeros are cut to two, e.g. 000123456 becomes 00123456.
				// iFirst0 keeps the original count, so the 0 and 1 branches below are skipped.
				if (iFirst0 > 2) {
					strRet = strRet.substring(iFirst0 - 2);
				}
				// With no leading zero, 0086 is added (13812345678 becomes 008613812345678); a
				// single leading zero is replaced by 0086 (01012345678 becomes 00861012345678).
				if (0 == iFirst0) {
					strRet = "0086" + strRet;
					return strRet;
				} else if (1 == iFirst0) {
					strRet = strRet.substring(1);
					strRet = "0086" + strRet;
					return strRet;
				}

				if (strRet.length() < 7) {
					return "";
				}

				i4 = strRet.getBytes()[2];
				i5 = strRet.getBytes()[3];
				i6 = strRet.getBytes()[4];

				// A 0 right after 0086 is removed, e.g. 008601012345678 becomes 00861012345678.
				// Other numbers with two leading zeros are returned as they are.
				if (i4 == '8' && i5 == '6' && i6 == '0') {
					strRet = "0086" + strRet.substring(5);
				}

				return strRet;
			}
		}
		return strRet;
	}
	public static boolean CheckWifiNetWork(Context context) {
		ConnectivityManager connect = null;
		boolean hasWifi = false;
		connect = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connect.getActiveNetworkInfo();
		if ((null != info) && (info.getType() == ConnectivityManager.TYPE_WIFI))
			hasWifi = true;
		
		return hasWifi;
	}
	public static String GetWifiIp(Context context) {
		ConnectivityManager connect = null;
		String strRet = "";
		try {
			connect = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connect.getActiveNetworkInfo();
			if ((null != info) && (info.getType() == ConnectivityManager.TYPE_WIFI))
			{
				// Returns the first non-loopback address of any interface in enumeration order,
				// which need not be the Wi-Fi interface and may be IPv6. It returns "" when not on
				// Wi-Fi or when none is found, and null if listing the interfaces fails.
				for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
					NetworkInterface intf = en.nextElement();
					for (Enumeration<InetAddress> enumIpAddr =
							intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							strRet = inetAddress.getHostAddress().toString();
							return strRet;
						}
					}
				}
			} else {
				return "";
			}
		} catch (SocketException ex) {
			return null;
		}
		return "";
	}
	
	public synchronized void Makecall(String calledno) {
		if(calledno == null){
			return ;
		}
		// Only one call at a time: any state other than idle ignores the request, and a failed
		// connection returns without changing state.
		if (callState != CALLSTATE_IDLE) return;
		startTCP();
		if (!isConnecting){
			return;
		} 
		StringBuffer sendbuf = new StringBuffer();
        sendbuf.append("Type: MakeCall");
        sendbuf.append(lineEnd);
        sendbuf.append("Protocol: UDP");
        sendbuf.append(lineEnd);
        String localIP = "";
        if (CheckWifiNetWork(ApplicationBase.ThisApp)){
        	localIP = GetWifiIp(ApplicationBase.ThisApp);
        }
        if (!"".equals(localIP)) {
	        sendbuf.append("LanIP: " + localIP);
	        sendbuf.append(lineEnd);
        }
       
        sendbuf.append("Language: Simplified Chinese");
        sendbuf.append(lineEnd);
        if(!CallingNewUI.isNoAddNet){
        	sendbuf.append("PLC: true");
        	sendbuf.append(lineEnd);
        }
       
        sendbuf.append("UserName: ");
        sendbuf.append(strName);
        sendbuf.append(lineEnd);
        sendbuf.append("Password: ");
        // The password is not sent as is; Tool.MD5 is applied to it wrapped between "A" and
        // "FFFF".
        sendbuf.append(Tool.MD5("A" + strPass + "FFFF"));
        sendbuf.append(lineEnd);        
        sendbuf.append("CalledNumber: ");
        sendbuf.append(Regulate_PhoneNumber(calledno));
        sendbuf.append(lineEnd);  
        sendbuf.append(lineEnd);
        
        try {
			dos = new DataOutputStream(ouput);
			byte[] tmp = sendbuf.toString().getBytes();
			for(int i=0;i<tmp.length;i++){
				tmp[i] ^= 0x56;
			}
			dos.write(tmp);
			dos.flush();
			// The state becomes CALLING and the handler is told only after the write succeeded. On
			// an IOException, closeTCP drops the connection and resets the state to idle.
			callState = CALLSTATE_CALLING;
			smg.what = callState;
			myHandler.sendEmptyMessage(smg.what);
        } catch (IOException e) {
			e.printStackTrace();
			closeTCP();
        }
        
	}
	public void Hangup(){
		if (!isConnecting){
			return;
		} 
		if (callState == CALLSTATE_CALLING || callState == CALLSTATE_RINGING
				|| callState == CALLSTATE_TALKING) {
			// State and handler are updated before sending, so the hang-up is reported even if the
			// write fails; write errors are ignored.
			callState = CALLSTATE_HUNGUP;
			smg.what = callState;
			myHandler.sendEmptyMessage(smg.what);

			try {
				dos = new DataOutputStream(ouput);
				String strTmp = "Type" + ": " + "Hungup" + "\r\n";
				strTmp += "\r\n";
				byte[] tmp = strTmp.getBytes();
				for (int i = 0; i < tmp.length; i++) {
					tmp[i] ^= 0x56;
				}
				if (dos != null) {
					dos.write(tmp);
					dos.flush();
				}
			} catch (IOException e) {
			}
		}
	}
	public synchronized void Ping(){
		// Does nothing without a connection, and write errors are swallowed so the timer keeps
		// running.
		if (!isConnecting)return;
		if(ouput == null){
			return;
		}
		try {
			if (ouput != null) {
				dos = new DataOutputStream(ouput);
				String strTmp ="Type: Ping\r\n\r\n";
				byte[] bstmp = strTmp.getBytes();
				for (int i = 0; i < bstmp.length; i++) {
					bstmp[i] ^= 0x56;
				}
				dos.write(bstmp);
				dos.flush();
			} 
		} catch (IOException ex) {

		}
	}
    public void DTMF(char chnum){
		charnum = chnum;
		if (!isConnecting) return;		
			try {
		        dos = new DataOutputStream(ouput);
			    String strTmp ="Type: DTMF\r\nChar: " + charnum + "\r\n\r\n";
	            byte[] bstmp = strTmp.getBytes();
	            for(int i=0;i<bstmp.length;i++){
	            	bstmp[i] ^= 0x56;
	            }
				dos.write(bstmp);
				dos.flush();			
			} catch (IOException ex) {

			}

	}

  }
