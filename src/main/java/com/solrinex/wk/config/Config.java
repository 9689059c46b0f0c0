/*
 * Static values shared app-wide, including the stored-user key and log tag.
 */
package com.solrinex.wk.config;

public class Config {
    public static String MBroadcastReceiver="android";
    public static String USER = "user";//用户

    public static String APP_NAME = "android框架";

    public static int ROWS = 10;
}
