/*
 * Parses an XML server-configuration document with SAX, collecting server entries, update and
 * message fields, and a signature check into static fields that the rest of the program reads.
 * startElement resets the text buffer and records attributes, characters copies the accumulated
 * text into the field named by the current tag, and endElement validates each server block and
 * appends it to serverInfo and services. endDocument posts message 11 to the app handler when an
 * update is flagged. All results are static, so the constructor must run before each parse to
 * reset the counters and the 20-slot serverInfo array.
 */
package com.dorlatix.newAndroidzb;

import android.os.Message;

import com.dorlatix.newAndroidzb.model.Ping;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class MyContentHandler extends DefaultHandler {
	private Ping ping;
	private String ip;
	private String port;
	private String alias;
	private String tagName; //当前解析的元素标签
	private StringBuffer text = new StringBuffer();
	public static String update= "";
	public static String downurl="";
	public static String update_desc;
	public static int serverCount;//服务器个数
	public static int imserverCount;
	public static StringBuffer serverInfo[];
	public static String  msm;
	public static ArrayList<Ping> services = null;
	public static int md5Check=0;
	public static String recharge = "1";
	
	MyContentHandler(){
		serverCount = 0;
		imserverCount = 0;
		// serverInfo has 20 slots indexed by serverCount, which only endElement advances.
		serverInfo = new StringBuffer[20];
		for(int i = 0; i < serverInfo.length; i++){
			serverInfo[i]= new StringBuffer();
		}
		
	}
	public void startDocument() throws SAXException { 
		services = new ArrayList<Ping>();
    } 
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		tagName= localName;
		text.setLength(0);
		// ping is replaced at every start tag, so the object added when a server closes is the one
		// made at the last start tag seen.
		ping= new Ping();
		int i=0;
		if(localName.equals("voip")){
			for(i= 0; i <attributes.getLength(); i++){
				// md5Check becomes 1 only when the uid attribute equals Tool.MD5 of
				// GetServerIp.now plus a fixed suffix; a non-matching uid sets it back to 0.
				if(attributes.getLocalName(i).equals("uid") && attributes.getValue(i).equals(Tool.MD5(GetServerIp.now+"!#$%@#$%dg45"))){
					md5Check=1;
				}else if(attributes.getLocalName(i).equals("uid")) md5Check=0;
			}
		}
		
		if(localName.equals("server")){
			alias = null;
			ip = null;
			port = null;
			for(i = 0; i < attributes.getLength(); i++){
				String tmpStr;
				// attributes.getLocalName(i) 为当前属性名称
				tmpStr =  attributes.getLocalName(i) + ":" + attributes.getValue(i);
				// Each attribute whose value is "VOIP" raises imserverCount, which caps how many
				// server entries endElement accepts.
				if(attributes.getValue(i).equals("VOIP"))imserverCount++;
				// Attributes whose value is "config" are left out of the entry text.
				if(!attributes.getValue(i).equals("config")){
					serverInfo[serverCount].append(tmpStr);
					serverInfo[serverCount].append("\r\n");
				}
			}
			return;
		}
	} 
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split text across several characters calls; text keeps growing since
		// startElement, so each assignment holds the full text read so far.
		text.append(ch, start, length);
		String s = text.toString();
		if(tagName.equals("alias")){
		    alias = s;
		}else if(tagName.equals("ip")) {
			ip = s;
		}else if(tagName.equals("port")) {
		    port = s;
		}else if(tagName.equals("update")) {
			update = s;
		}else if(tagName.equals("desc")) {
			update_desc = s;
		}else if(tagName.equals("downurl")) {
			downurl = s;
		}else if(tagName.equals("msm")) {
			msm = s;
		} else if(tagName.equals("recharge")) {
			recharge = s;
			alias="";
		}
	} 
	public void endElement(String uri, String localName, String qName) throws SAXException { 
		tagName= "";
		if(localName.equals("server")) {
			// Entries missing alias, ip or port are dropped without advancing serverCount.
			if(alias == null || alias.equals("") || ip==null || "".equals(ip) || port==null)return;
			// Only the first imserverCount valid entries are stored.
			if(serverCount < imserverCount){//主要服务器
				ip=backIp(ip);
				serverInfo[serverCount].append("alias:");
				serverInfo[serverCount].append(alias);
				serverInfo[serverCount].append("\r\n");
				serverInfo[serverCount].append("IP:");
				serverInfo[serverCount].append(ip);
				serverInfo[serverCount].append("\r\n");
				serverInfo[serverCount].append("Port:");
				serverInfo[serverCount].append(port);
				serverInfo[serverCount].append("\r\n");
				serverCount++;
				ping.setIp(ip);
				// A non-numeric port throws NumberFormatException out of the parse.
				ping.setPort(Integer.parseInt(port.trim()));
				services.add(ping);
			}
	    }
	} 
	private String backIp(String ips) {
		String str="";
		try{
			String str1="";
			try {
				str1=new String(android.util.Base64.decode(ips, 0), "UTF8");
			} catch (UnsupportedEncodingException e) {
			}
			if("".equals(str1)){
				return "";
			}
			StringBuffer sb=new StringBuffer();
			String tmpIpchars[]=null;
			try {
				tmpIpchars = Data.split(str1, ".");
			} catch (Exception e) {}
			if(tmpIpchars!=null&&tmpIpchars.length>0){
				int ip1=0;
				int ip4=0;
				try {
					ip1 = Integer.parseInt(tmpIpchars[0]);
				} catch (Exception e) {}
				try {
					ip4 = Integer.parseInt(tmpIpchars[3]);
				} catch (Exception e) {}
				if(ip1>0){
					sb.append(ip1-1);
					sb.append(".");
				}
				sb.append(tmpIpchars[2]);
				sb.append(".");
				sb.append(tmpIpchars[1]);
				sb.append(".");
				if(ip4 > 0){
					sb.append(ip4-2);
				}
			}
			str = sb.toString();
		}catch(Exception ee) {
			
		}
		return str;
	}
	public void endDocument() throws SAXException {
		// The update prompt is only posted when an activity is showing and it is neither
		// CallingNewUI nor LoadingActivity; otherwise NewDial.isShowedUpdate is cleared.
		if(ApplicationBase.myActivity !=null &&
				!ApplicationBase.myActivity.getClass().getSimpleName().equals("CallingNewUI") &&
				!ApplicationBase.myActivity.getClass().getSimpleName().equals("LoadingActivity")){
			if("1".equals(update) || "2".equals(update)){
				Message msg2=new Message();
	         	msg2.what=11;
	 			try {
	 				ApplicationBase.ThisApp.mHandler.sendMessage(msg2);
	 			} catch (Exception ee) {}
			}
		}else{
			NewDial.isShowedUpdate=false;
		}
	}
    
}
