package cn.brivovia.uikit.webview.bridge;

/**
 * A class whose public static methods are offered to web pages through JsBridge.register.
 */
public interface IBridge {
}
