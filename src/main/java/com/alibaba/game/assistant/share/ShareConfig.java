package com.alibaba.game.assistant.share;

/**
 * App keys of the share platforms, as the last page that shared gave them.
 */
public class ShareConfig {
    public static String wechatAppKey;
    public static String wechatAppSecret;
    public static String sinaAppKey;
    public static String sinaAppSecret;
}
