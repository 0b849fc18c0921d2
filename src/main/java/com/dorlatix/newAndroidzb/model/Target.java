/*
 * Records one connection attempt to a Ping's host and port and turns its timing fields into a
 * PingResult. The constructor resolves the host name and stores any resolution failure in failure
 * instead of throwing. getPingResultOrClose then picks one of three outcomes.
 */
package com.dorlatix.newAndroidzb.model;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.SocketChannel;

/**
 * 查询服务器中间件
 */
public class Target {
    public InetSocketAddress address;
    public SocketChannel channel;
    public Exception failure;
    public long connectStart;
    /**
     * Zero means the connection has not finished, and getPingResultOrClose tests for exactly that.
     */
    public long connectFinish = 0;
    public boolean shown = false;
    public boolean pingResult = false;
    public PingResult result = new PingResult();

    Target(Ping ip) {
        try {
            address = new InetSocketAddress(InetAddress.getByName(ip.getIp()), ip.getPort());
            // Replaces the instance made by the field initializer; if resolution throws first,
            // that initial instance stays.
            result = new PingResult();
        } catch (IOException x) {
            failure = x;
        }
    }

    PingResult getPingResultOrClose() {
        // A finish time wins over a failure. For example, connectStart 1000 and connectFinish 1040
        // give time 40 and no error. With neither set, the result is the "Timed out" error.
        if (connectFinish != 0) {
            result.isError = false;
            result.time = connectFinish - connectStart;
        }
        else if (failure != null) {
            result.isError = true;
            result.errorDesc = failure.toString();
        }
        else{
            result.isError = true;
            result.errorDesc ="Timed out";
        }

        shown = true;
        return result;
    }
}
