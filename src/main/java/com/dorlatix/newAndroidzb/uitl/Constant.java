/*
 * App-wide static values: a dialog width, channel and package names, a service number, and some
 * mutable fields shared as runtime state.
 */
package com.dorlatix.newAndroidzb.uitl;

import com.dorlatix.newAndroidzb.model.Ping;

public class Constant {
    //dialog的宽度
    public static final Integer DIALOG_WIETH = 280;
    //新版本的渠道
    public static final String UMENG_CLANNEL_ZHCALL_ANDROID = "zhcall_android";
    //老版本的包名
    public static final String OLD_PACKAGENAME = "com.dorlatix.androidzb";
    //第三方平台标识
    public static String ZHCALL_LINKID;
    //客服电话
    public static final String SERVICE_TEL = "800";
    //是否显示电话助手(-1代表默认没有读取，1代表显示)
    public static Integer IsShowHelpConter = -1;

    public static String vNameLog = "";
     /**
      * Null until assigned at runtime, so readers must handle null.
      */
     public static Ping reserveIpInfo = null;
    //运营商WAP代理(host:port),取自环境变量WAP_PROXY
    public static final String WAP_PROXY = System.getenv("WAP_PROXY") != null ? System.getenv("WAP_PROXY") : "10.0.0.172:80";
}
