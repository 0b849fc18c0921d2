/*
 * Result of one speed test: error flag, time and error text added to the tested server's ip and
 * port.
 */
package com.dorlatix.newAndroidzb.model;

/**
 * 一次测速的结果, 带着所测服务器的地址
 */
public class PingResult extends Ping {
    public boolean isError;
    public long time;
    public String errorDesc;

    public long getTime() {
        return time;
    }
}
