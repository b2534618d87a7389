/*
 * Sends statistics through WaEntry only while StatManager reports tracking as enabled, and offers
 * string helpers that bound and URL-encode values before they are reported. The event methods take
 * the parameter trackers built by StatEvent or StatEventLegacy. The helpers share the length
 * limits declared at the top of the class.
 */
package cn.brivovia.library.stat.event;

import android.util.Log;

import cn.brivovia.library.util.LogUtil;
import cn.brivovia.library.util.StringUtil;

import com.wa.base.wa.IWaItem;
import com.wa.base.wa.WaEntry;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 统计分析统一接口
 */

public class StatReporter {
    //链接最大长度，超过这个长度不发送数据到服务器，只发送截取后的host
    private static int MAX_URL_LENGTH = 1024;
    //请求最大参数长度
    private static int MAX_PARAM_LENGTH = 512;

    // 传值的最大长度
    private static final int MAX_VALUE_LENGTH = 200;

    /**
     * Wa Start
     */
    public static void reportEvent(String eventCode, StatEvent event) {
        // Every reporting method first checks StatManager's enabled flag; when it is off, the call
        // does nothing.
        if (StatManager.getInstance().isEnabled()) {
            // Any Throwable from the tracking call is caught and only logged when the tag is
            // loggable, so a reporting failure does not reach the caller.
            try {
                // An empty array stands for no extended fields in this variant.
                WaEntry.a(eventCode, true, event.getTracker(), new String[0]);
            } catch (Throwable t) {
                if (LogUtil.isLoggable(LogUtil.TAG)) {
                    Log.w(LogUtil.TAG, t);
                }
            }
        }
    }

    public static void reportEventDirect(String eventCode, StatEvent event) {
        if (StatManager.getInstance().isEnabled()) {
            try {
                WaEntry.b(eventCode, event.getTracker());
            } catch (Throwable t) {
                if (LogUtil.isLoggable(LogUtil.TAG)) {
                    Log.w(LogUtil.TAG, t);
                }
            }
        }
    }

    public static void reportEventWithItem(String eventCode, IWaItem item, StatEvent event, String... extendedField) {
        if (StatManager.getInstance().isEnabled()) {
            try {
                WaEntry.a(eventCode, true, item, event.getTracker(), extendedField);
            } catch (Throwable t) {
                if (LogUtil.isLoggable(LogUtil.TAG)) {
                    Log.w(LogUtil.TAG, t);
                }
            }
        }
    }

    public static void reportLegacyEvent(String eventCode, StatEventLegacy event) {
        if (StatManager.getInstance().isEnabled()) {
            try {
                WaEntry.a(eventCode, event.getTracker());
            } catch (Throwable t) {
                if (LogUtil.isLoggable(LogUtil.TAG)) {
                    Log.w(LogUtil.TAG, t);
                }
            }
        }
    }

    public static void reportLegacyEventWithValue(String eventCode, StatEventLegacy event, int value) {
        if (StatManager.getInstance().isEnabled()) {
            // Unlike the methods above, this call has no try/catch, so anything it throws
            // propagates to the caller.
            WaEntry.a(eventCode, event.getTracker(), value);
        }
    }

    public static void reportKeyValue(String key, String value) {
        if (StatManager.getInstance().isEnabled()) {
            WaEntry.a(key, value);
        }
    }

    public static long getStatValue(String key, String defValue) {
        if (StatManager.getInstance().isEnabled()) {
            return WaEntry.b(key, defValue);
        }
        // When tracking is disabled the result is 0, whatever defValue holds.
        return 0;
    }
    /**
     * Wa End
     */

    /**
     * URL编码
     */
    public static String encodeUrl(String url) {
        String result = url;
        if (StringUtil.isEmpty(url)) {
            result = "";
        } else {
            try {
                // A URL longer than 1024 characters is replaced by its host before encoding, so a
                // 2000-character page URL is reported as its host name alone.
                if (url.length() > MAX_URL_LENGTH) {
                    result = new URL(url).getHost();
                }
                result = URLEncoder.encode(result, "UTF-8");
            } catch (Exception e) {
                // A failure here, such as a MalformedURLException from parsing an over-long
                // string, yields null rather than the empty string returned for empty input.
                result = null;
                if (LogUtil.isLoggable(LogUtil.TAG)) {
                    Log.w(LogUtil.TAG, e);
                }
            }
        }
        return result;
    }

    public static String truncateParam(String src) {
        String result = src;
        if (StringUtil.isEmpty(src)) {
            result = "";
        } else {
            // Keeps only the first 512 characters; null or empty input becomes "".
            if (result.length() > MAX_PARAM_LENGTH) {
                result = result.substring(0, MAX_PARAM_LENGTH);
            }
        }
        return result;
    }

    public static String dropIfTooLong(String src) {
        String result = src;
        if (StringUtil.isEmpty(src)) {
            result = "";
        } else {
            // An over-long value is dropped entirely rather than shortened: 1025 characters give
            // "", while 1024 are returned unchanged.
            if (result.length() > MAX_URL_LENGTH) {
                result = "";
            }
        }
        return result;
    }

    public static String encodeValue(String value) {
        // Null comes back as null; an empty string stays empty after encoding.
        if (value == null) {
            return null;
        }

        String result = value;
        // Truncation happens before encoding, so the encoded result can exceed 200 characters; 200
        // Chinese characters each become three %XX escapes, giving 1800 characters.
        if (value.length() > MAX_VALUE_LENGTH) {
            result = result.substring(0, MAX_VALUE_LENGTH);
        }
        try {
            result = URLEncoder.encode(result, "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support; if this branch ran, the
            // truncated but unencoded value would be returned.
            e.printStackTrace();
        }

        return result;
    }
}
