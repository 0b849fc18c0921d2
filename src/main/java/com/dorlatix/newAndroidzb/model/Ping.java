/*
 * Holds a voice server's ip and port and times a single TCP connect to it. A Target built from
 * this object carries the address, the channel, the start and finish times and any failure.
 * getPingResultOrClose turns them into the returned PingResult, which then gets this server's ip
 * and port.
 */
package com.dorlatix.newAndroidzb.model;

import java.io.IOException;
import java.nio.channels.SocketChannel;

/**
 * 语音服务器地址(ip:端口)
 */
public class Ping {
    /**
     * Milliseconds allowed for the connect before it fails with a timeout, which is caught like
     * any other connect error.
     */
    private static final int CONNECT_TIMEOUT = 3000;
    private String ip;
    private int port;

    public Ping() {
    }

    public Ping(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * 用一次TCP连接的耗时给该服务器测速; 连不上或超时则结果的isError为true。
     */
    public PingResult getOneIpPingResult() throws IOException {
        Target target = new Target(this);
        // With no address the connect is skipped and the result comes straight from the target as
        // built.
        if (target.address != null) {
            target.channel = SocketChannel.open();
            try {
                target.connectStart = System.currentTimeMillis();
                target.channel.socket().connect(target.address, CONNECT_TIMEOUT);
                target.connectFinish = System.currentTimeMillis();
            } catch (IOException x) {
                target.failure = x;
            } finally {
                // The channel is closed whether the connect succeeded or not, so each call uses
                // one short-lived connection.
                target.channel.close();
            }
        }
        PingResult result = target.getPingResultOrClose();
        result.setIp(ip);
        result.setPort(port);
        return result;
    }
}
