/*
 * Network helpers: find the device's first non-loopback IPv4 address, ping a single server, and
 * choose the fastest server from MyContentHandler.services. getPingResult wraps
 * Ping.getOneIpPingResult and turns any exception into null. getBestServices checks the handler's
 * count and list before comparativeResult pings each service and keeps the lowest time.
 */
package com.dorlatix.newAndroidzb.uitl;

import android.content.Context;

import com.dorlatix.newAndroidzb.MyContentHandler;
import com.dorlatix.newAndroidzb.model.Ping;
import com.dorlatix.newAndroidzb.model.PingResult;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

public class NetUtil {

    public static String networkAddress = "";
    public static String getLocalIpAddress(Context context) {
        try {

            // Interfaces and their addresses are scanned in enumeration order, and the first match
            // wins; with no match, or on any exception, the result is an empty string.
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en
                        .nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // IPv6 and loopback addresses are skipped, so a device with only those returns
                    // "".
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

        /**
         * Gives null instead of throwing when pinging fails, so callers must check for null.
         */
        public static PingResult getPingResult(Ping ping){
            PingResult result = null;
            try
            {
                result = ping.getOneIpPingResult();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        public static PingResult getPingResult(String ip, int port){
            return getPingResult(new Ping(ip,port));
        }

        /**
         * Gives null unless imserverCount is positive and services is non-null and non-empty.
         */
        public static Ping getBestServices(){
            if(MyContentHandler.imserverCount>0
                    &&MyContentHandler.services!=null
                    &&MyContentHandler.services.size()>0){
                return comparativeResult();
            }
            return null;
        }

        /**
         * Null entries in services and null PingResults are skipped. With no results the method
         * returns null. Otherwise it walks neighbouring pairs and keeps the result whose getTime
         * is smaller. For example, times 30, 10 and 50 keep 30, then 10. Whatever the loop keeps
         * is assigned to result, which is declared as a Ping.
         */
        private static Ping comparativeResult(){
            Ping result = null;
            ArrayList<PingResult> temp = new ArrayList<PingResult>();
            // Services are pinged one after another on the calling thread, so the time spent is
            // the sum of the individual pings.
            for(int i=0; i < MyContentHandler.services.size(); i++){
                Ping ping = MyContentHandler.services.get(i);
                if(ping != null){
                    PingResult res = getPingResult(ping);
                    if(res != null) temp.add(res);
                }
            }
            PingResult r = null;
            if(temp.size() > 0){
                r = temp.get(0);
                for(int i=0; i < temp.size()-1; i++){
                    if(r == null){
                        r = temp.get(i);
                    }
                    // A strict less-than keeps the earlier result on a tie; times 20 and 20 keep
                    // the first.
                    if(temp.get(i+1).getTime() < r.getTime()){
                        r = temp.get(i+1);
                    }
                }
                result = r;
            }
            return result;
        }


}
