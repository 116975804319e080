/*
 * Static connection settings: the server address, port and host URL come from system properties
 * with built-in defaults and are read once at class load, while the two domain names are fixed.
 */
package com.quavavex.xmpp;

public class SystemConfig {
    
    //地址
    public static String XMPP_IP = System.getProperty("tadpole.xmpp.ip", "203.0.113.10");
    //端口
    public static int XMPP_PORT = Integer.getInteger("tadpole.xmpp.port", 5222);
    //连接主机
    public static String HOST = System.getProperty("tadpole.host", "http://203.0.113.10/");
    
    public static String XMPP_YU = "service.example";
    
    
    public static String XMPP_VISIT = "service.example";
    
    
}
