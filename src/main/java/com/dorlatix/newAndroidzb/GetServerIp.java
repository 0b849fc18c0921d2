/*
 * Finds the call server to use: a background thread posts an MD5-signed session string to /sc.asp,
 * parses the XML reply with MyContentHandler, then pings each listed server over one shared UDP
 * socket. Each server gets its own Timer and a slot in the static pingInfo array. A server that
 * finishes pinging, or is skipped, adds its index to listid. When listid holds imserverCount
 * entries, getServierIP sorts the slots by difftime and publishes the first as CallManager's
 * server and the second as Constant.reserveIpInfo. isPinging stays true from construction until
 * that choice is made.
 */
package com.dorlatix.newAndroidzb;

import com.valnerio.tcp.ServerAddressProvider;
import com.valnerio.tcp.CallManager;
import com.dorlatix.newAndroidzb.model.Ping;
import com.dorlatix.newAndroidzb.uitl.Clog;
import com.dorlatix.newAndroidzb.uitl.Constant;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GetServerIp {
	/**
	 * Per-server ping state, indexed by the server's position (seqn) in the list; difftime is the
	 * sort key used to choose the server.
	 */
	public class threadInfo{
		int seqn = 0;
		public String serverIp = null;	
		public int serverPort = 0;
		int pingCount = 0;
		public long sendtime = 0;
		public long difftime = 0;
		public boolean pingFlag = false;
		public boolean rsvFlag = false;
		boolean firstSendFlag = false;
	}
	
	InetAddress ip = null; 
	String loginIP = null;
	int loginPort = 0;
	String callIP = null;
	int callPort = 0;
	PingServer ping ;
	private Timer timer[];
	/**
	 * Ten slots shared statically by all instances; imserverCount entries of it are filled and
	 * later reordered in place by getServierIP.
	 */
	public static threadInfo pingInfo[] = new threadInfo[10];
	private String sid;
	public static long now;
	private ArrayList<String> listid;
	public static boolean isPinging;
	/**
	 * A null user name becomes "" first, so the literal text "null" never enters the digest or the
	 * sid; the lookup thread starts at the end of construction.
	 */
	public GetServerIp(){
		isPinging=true;
		if (Data.username == null) {
			Data.username = "";
		}
		String pas = Data.MD5("@#$D" + Data.username  + "#$" + Data.versions +"#ED3" + Data.platform);
		sid = Data.username+"#"+Data.versions+"#"+Data.platform+"##"+Constant.ZHCALL_LINKID+"#"+pas;
		XmlDecoder();
	}
	public void XmlDecoder() {	
		new Thread(){
			public void run() {
				now=System.currentTimeMillis();
			HttpDownloader httpDownloader = new HttpDownloader();
			// Type 0 prefixes Data.getGkHost(); with no handler the call blocks this thread and
			// returns "" when both attempts fail, never null.
			String xmlStr = httpDownloader.startPost(0,"/sc.asp","sid="+Base64.encode(sid.getBytes()),null,0);
			Clog.e("myLog", "===getip  xmlStr===" + xmlStr);
			try{
				SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
				saxParserFactory.setNamespaceAware(true);
				XMLReader xmlReader = saxParserFactory.newSAXParser().getXMLReader();
				// Keep the parser from resolving external entities where it supports that
				try {
					xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException ignored) {
				}
	
			    	xmlReader.setContentHandler(new MyContentHandler());
			    	xmlReader.parse(new InputSource(new StringReader(xmlStr.trim())));
			}catch (SAXException e){
			e.printStackTrace();
			}catch (ParserConfigurationException e){
			e.printStackTrace();
			}catch (IOException e){
			e.printStackTrace();
			}
			// Runs even after a parse failure, in which case it works with whatever imserverCount
			// and serverInfo the handler left.
			VoipServerChoose();
		}
		}.start();
		
	}
	
	/**
	 * Schedules a task every 1200 ms from now. Runs 1 to 5 each send one ping (index 1..5), and
	 * run 6 finishes the server, so five pings are sent in all.
	 */
	public void PingStart(final InetAddress ip, final int port, final DatagramSocket dsocket,final int seq)
	{
		final int  temp = 1200;
		
		pingInfo[seq].pingCount = 0;
		pingInfo[seq].pingFlag = true;
		timer[seq] = new Timer();
		TimerTask task = new TimerTask(){
			public void run() {
				if(!pingInfo[seq].rsvFlag)
				{
					if(pingInfo[seq].firstSendFlag)
					{
						pingInfo[seq].difftime += 5000;
					}
				}
				pingInfo[seq].pingCount++;
				if(pingInfo[seq].pingCount > 5)
				{	
					if ( timer[seq] != null) timer[seq].cancel();
					pingInfo[seq].difftime = pingInfo[seq].difftime / 5;
					pingInfo[seq].pingFlag = false;
					PingServer.m_keep_running = false;
					
					String sendid = String.valueOf(seq);
					// Locks the same monitor as the synchronized skipServer, so adding to listid
					// and checking its size happen atomically; a duplicate index returns without
					// triggering selection twice.
					synchronized (GetServerIp.this) {
					if(listid!=null && !listid.contains(sendid))
					{
						listid.add(sendid);
					}else
					{
						return;
					}
					int size = listid.size();
					if(size == MyContentHandler.imserverCount)
					{
						getServierIP();
					}
					}
				}
				else
				{
					DoPing(ip, port, dsocket,seq,pingInfo[seq].pingCount);
					pingInfo[seq].firstSendFlag = true;
				}
			}					
		};
		
		timer[seq].schedule(task, 0 , temp);
	}
	
	
	public void DoPing(InetAddress ip, int port, DatagramSocket dsocket,int seq,int num)
	{
		
		byte byBuffer[] = new byte[10];
		PingPacket ping_packet = new PingPacket(byBuffer,byBuffer.length);
		
		
		pingInfo[seq].sendtime = System.currentTimeMillis();
		ping_packet.setTimestamp(pingInfo[seq].sendtime);
		
		ping_packet.setSequenceNumber(seq);
		ping_packet.setIndexNumber(num);
		
		// Example: sendtime 1000 and seq 1 give (1000 + 1) * 1983 = 1984983.
		long key = (pingInfo[seq].sendtime + seq) * 1983;
		ping_packet.setKey(key);
		
		DatagramPacket send_packet =
		new DatagramPacket(ping_packet.packet, byBuffer.length,ip, port); 
		try {
			// A packet without an address is silently not sent; a send failure is only printed,
			// and the timer keeps ticking.
			if(send_packet.getAddress()!=null)
			{
				dsocket.send(send_packet);
			}
		}
		catch (IOException ioerror3) 
		{
			ioerror3.printStackTrace();
		}
	}
	
	/**
	 * Opens the one socket shared by PingServer and every ping, with a 30 s receive timeout.
	 * listid must exist before any PingStart or skipServer call, since both add to it.
	 */
	public void VoipServerChoose()
	{
		DatagramSocket pingSocket =  null;
		try {
			pingSocket = new DatagramSocket();
			pingSocket.setSoTimeout(30000);
		} catch (SocketException e1) {
			e1.printStackTrace();
		}
		
		listid=new ArrayList<String>();
		ping = new PingServer(pingSocket);
		ping.start();
		// With no servers parsed, falls back to two addresses from ServerAddressProvider on
		// CallManager.SERVERPORT, pinged like any other entry.
		if(MyContentHandler.imserverCount == 0)
		{
			MyContentHandler.imserverCount = 2;
			timer = new Timer[MyContentHandler.imserverCount]; 
			for(int i = 0; i < MyContentHandler.imserverCount; i++)
			{
				pingInfo[i] = new threadInfo();
				pingInfo[i].seqn = i;
				if (i == 0)
					pingInfo[i].serverIp = ServerAddressProvider.getAddress(2);
				else if (i == 1)
					pingInfo[i].serverIp = ServerAddressProvider.getAddress(3);
				
				pingInfo[i].serverPort = CallManager.SERVERPORT;
				
				try {
					ip = InetAddress.getByName(pingInfo[i].serverIp);
				} catch (UnknownHostException e) {
					e.printStackTrace();
					ip = null;
				}
				if(ip != null)
				{
					PingStart(ip,pingInfo[i].serverPort+1,pingSocket,i);
				}
				else
				{
					skipServer(i);
				}
			}
		}else
		{
			timer = new Timer[MyContentHandler.imserverCount]; 
			for(int i = 0; i < MyContentHandler.imserverCount; i++)
			{
				String serverIp=""; 
				String port="";					
				String serverInfo =""; 
				if(MyContentHandler.serverInfo[i] !=null)
				{					
					serverInfo =MyContentHandler.serverInfo[i].toString();
				}		
				// serverInfo stays "" for a null entry, which gives an empty or null IP and sends
				// that index to skipServer.
				serverIp=Tool.getParamValue(serverInfo,"IP:");				
				port=Tool.getParamValue(serverInfo,"Port:");	
				if(serverIp != null && !"".equals(serverIp))
				{
					pingInfo[i] = new threadInfo();
					pingInfo[i].seqn = i;
					pingInfo[i].serverIp = serverIp;
					pingInfo[i].serverPort = Integer.parseInt(port);				
					try {
						ip = InetAddress.getByName(pingInfo[i].serverIp);
					} catch (UnknownHostException e) {
						e.printStackTrace();
						ip = null;
					}
					if(ip != null)
					{		
						PingStart(ip,Integer.parseInt(port)+1,pingSocket,i);
					}
					else
					{
						skipServer(i);
					}
				}
				else
				{
					skipServer(i);
				}
			}
		}
	
	
	}
	/**
	 * Fills the slot with difftime Long.MAX_VALUE so the sort puts it after every pinged server.
	 * It still counts toward completion, so unreachable servers don't stall selection.
	 */
	private synchronized void skipServer(int seq) {
		pingInfo[seq] = new threadInfo();
		pingInfo[seq].seqn = seq;
		pingInfo[seq].serverPort = CallManager.SERVERPORT;
		pingInfo[seq].difftime = Long.MAX_VALUE;
		listid.add(String.valueOf(seq));
		if(listid.size() == MyContentHandler.imserverCount)
		{
			getServierIP();
		}
	}
	/**
	 * A bubble sort over imserverCount slots, ascending by difftime. For example, difftimes {5000,
	 * 120, MAX} become {120, 5000, MAX}, and the server at 120 becomes the call server.
	 */
	private void getServierIP() {

		for (int j = 0; j < MyContentHandler.imserverCount - 1; j++) {
			for (int i = 0; i < MyContentHandler.imserverCount - 1; i++) {
				threadInfo t = pingInfo[i];
				if (pingInfo[i].difftime > pingInfo[i + 1].difftime) {
					pingInfo[i] = pingInfo[i + 1];
					pingInfo[i + 1] = t;
				}
			}
		}
			
			callIP = pingInfo[0].serverIp;
			
			// A null IP or zero port leaves the current CallManager value in place; GETSERVERIP
			// copies whatever SERVERIP ends up as.
			if (callIP != null)
			{
				CallManager.SERVERIP = callIP;
				CallManager.ipSelectID = 0;
				
			}
			
			callPort = pingInfo[0].serverPort;
			
			if (callPort != 0)
			{
				CallManager.SERVERPORT = callPort;
			}
			
			 CallManager.GETSERVERIP = CallManager.SERVERIP;	
			 Clog.i("XMl-- SERVERP IP", CallManager.SERVERIP);
			 Clog.i("XMl-- SERVERPORT", ""
						+ CallManager.SERVERPORT);
			 // The runner-up slot becomes the reserve server, and clearing isPinging marks the
			 // choice as finished.
			 Constant.reserveIpInfo = new Ping(pingInfo[1].serverIp,
						pingInfo[1].serverPort);
			 isPinging=false;
	}

}
