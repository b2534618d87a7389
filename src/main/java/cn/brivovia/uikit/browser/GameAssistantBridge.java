package cn.brivovia.uikit.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import cn.brivovia.library.navigator.Navigator;
import cn.brivovia.library.net.RequestTask;
import cn.brivovia.library.netstate.NetworkStateManager;
import cn.brivovia.library.stat.StatHelper;
import cn.brivovia.library.stat.log.Logger;
import cn.brivovia.library.thread.TaskExecutor;
import cn.brivovia.library.thread.task.NGRunnableEnum;
import cn.brivovia.library.util.CalendarUtil;
import cn.brivovia.library.util.DeviceUtil;
import cn.brivovia.library.util.TimeUtil;
import cn.brivovia.uikit.framework.ContextHolder;
import cn.brivovia.uikit.webview.AGWebView;
import cn.brivovia.uikit.webview.IWebView;
import cn.brivovia.uikit.webview.bridge.IBridge;
import cn.brivovia.uikit.webview.bridge.JsBridge;
import cn.brivovia.uikit.webview.bridge.JsCallback;
import cn.brivovia.uikit.webview.bridge.JsEvent;

import com.alibaba.fastjson.JSON;
import com.alibaba.game.assistant.GameConfigHelper;
import com.alibaba.game.assistant.MainActivity;
import com.alibaba.game.assistant.MainApp;
import com.alibaba.game.assistant.afu.AfuAdapter;
import com.alibaba.game.assistant.download.DownloadAssistant;
import com.alibaba.game.assistant.download.ResumeDownloadExecutor;
import com.alibaba.game.assistant.download.SimpleDownloadRecord;
import com.alibaba.game.assistant.share.ShareConfig;
import com.alibaba.game.assistant.share.core.ShareManager;
import com.alibaba.game.assistant.share.core.ShareParameter;
import com.alibaba.game.assistant.ucgamesdk.UCSdkManager;
import com.aligames.framework.basic.FrameworkFacade;
import com.alibaba.game.assistant.R;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameAssistantBridge implements IBridge {
    static final Logger LOG = Logger.getLogger(GameAssistantBridge.class.getName());
    private static final String TAG = GameAssistantBridge.class.getSimpleName();
    private static final String JS_BRIDGE_VERSION = "3.0.0";
    // Float web views opened by openWindow, keyed by their hash code
    private static Map<Integer, WeakReference<AGWebView>> floatWebViews = new HashMap();

    public static void registerEvent(IWebView iWebView, JSONObject jSONObject) {
        JsEvent jsEvent = (JsEvent)JSON.parseObject(jSONObject.toString(), JsEvent.class);
        iWebView.getEventCenter().register(jsEvent);
    }

    public static void unregisterEvent(IWebView iWebView, JSONObject jSONObject) {
        iWebView.getEventCenter().unregister(jSONObject.optString("type"));
    }

    public static void triggerEvent(IWebView iWebView, JSONObject jSONObject) {
        JsEvent jsEvent = (JsEvent)JSON.parseObject(jSONObject.toString(), JsEvent.class);
        iWebView.getEventCenter().post(jsEvent);
    }

    public static void setNavTitle(IWebView iWebView, JSONObject jSONObject) {
        String title = jSONObject.optString("value", "");
        iWebView.setTitle(title);
    }

    public static void setTabTitle(IWebView iWebView, JSONObject jSONObject) {
        String title = jSONObject.optString("value", "");
        iWebView.setTitle(title);
    }

    public static void hideKeyboard(IWebView iWebView, JSONObject jSONObject) {
        Activity activity = FrameworkFacade.getInstance().getEnvironment().getCurrentActivity();
        View focusView = activity != null ? activity.getCurrentFocus() : null;
        if (focusView != null) {
            IBinder windowToken = focusView.getWindowToken();
            InputMethodManager inputMethodManager = (InputMethodManager)iWebView.getContext().getSystemService("input_method");
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    private static JSONObject getViewSize(IWebView iWebView) {
        JSONObject jSONObject = null;
        try {
            float density = iWebView.getContext().getResources().getDisplayMetrics().density;
            jSONObject = new JSONObject();
            int width = iWebView.getWidth();
            int height = iWebView.getHeight();
            if (width == 0) {
                width = iWebView.getContext().getResources().getDisplayMetrics().widthPixels;
            }
            if (height == 0) {
                height = iWebView.getContext().getResources().getDisplayMetrics().heightPixels;
            }
            jSONObject.put("width", (float)width / density);
            jSONObject.put("height", (float)height / density);
        }
        catch (JSONException jSONException) {
            LOG.warn(jSONException);
            jSONObject = null;
        }
        return jSONObject;
    }

    public static void openWindow(@NonNull IWebView iWebView, JSONObject jSONObject, JsCallback jsCallback) {
        String target = jSONObject.optString("target", "self");
        String url = jSONObject.optString("url", "");
        if ("self".equals(target)) {
            if (!TextUtils.isEmpty(url)) {
                String options = jSONObject.optString("options", "");
                String params = jSONObject.optString("params", "");
                Bundle bundle = new Bundle();
                bundle.putString("target", target);
                bundle.putString("params", params);
                bundle.putString("options", options);
                ArrayList<TabParam> arrayList = new ArrayList<TabParam>();
                arrayList.add(new TabParam(url));
                bundle.putParcelableArrayList("tabParam", arrayList);
                Navigator.getInstance().toggle("browser", bundle);
            }
        } else if ("system".equals(target)) {
            GameAssistantBridge.openSystemBrowser(url);
        } else if ("floatview".equals(target)) {
            Fragment fragment = MainActivity.getInstance().getCurrentFragment();
            if (fragment != null) {
                int x = jSONObject.optInt("x", 0);
                int y = jSONObject.optInt("y", 0);
                int width = jSONObject.optInt("width", 320);
                int height = jSONObject.optInt("height", 480);
                jSONObject.optString("params", "");
                AGWebView aGWebView = new AGWebView(fragment.getContext());
                aGWebView.setOriginalURL(url);
                GameAssistantBridge.addFloatView(aGWebView, x, y, width, height);
                aGWebView.setFloatView(true);
                aGWebView.loadUrl(url);
                int webViewId = aGWebView.hashCode();
                synchronized (floatWebViews) {
                    floatWebViews.put(webViewId, new WeakReference<AGWebView>(aGWebView));
                }
                jsCallback.reply(String.format("{\"webviewid\": %d}", webViewId));
            }
        } else if ("ucgamesdkfloatview".equals(target)) {
            if (UCSdkManager.getInstance().isLoggedIn()) {
                UCSdkManager.getInstance().openWindow(url);
            } else {
                UCSdkManager.getInstance().tryLogin();
            }
        }
    }

    public static void closeWindow(@NonNull IWebView iWebView, JSONObject jSONObject) {
        AGWebView aGWebView = null;
        String webViewId = jSONObject.optString("webviewid", "");
        if (!TextUtils.isEmpty(webViewId)) {
            synchronized (floatWebViews) {
                WeakReference<AGWebView> reference;
                try {
                    reference = floatWebViews.get(Integer.valueOf(webViewId));
                } catch (NumberFormatException e) {
                    reference = null;
                }
                if (reference != null) {
                    aGWebView = reference.get();
                }
            }
        } else if (iWebView instanceof AGWebView) {
            aGWebView = (AGWebView)iWebView;
        }
        if (aGWebView != null) {
            if (aGWebView.isFloatView()) {
                GameAssistantBridge.removeFloatView(aGWebView);
            }
            aGWebView.finish();
            synchronized (floatWebViews) {
                floatWebViews.remove(aGWebView.hashCode());
            }
        }
    }

    private static void openSystemBrowser(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                intent.addFlags(268435456);
                MainApp.getInstance().startActivity(intent);
            }
            catch (Exception exception) {
                LOG.warn(exception);
            }
        }
    }

    public static void finishWindow(IWebView iWebView) {
        Context context = iWebView.getContext();
        if (context instanceof Activity) {
            ((Activity)context).finish();
        }
    }

    public static void getApiList(IWebView iWebView, JSONObject jSONObject, JsCallback jsCallback) {
        String string = "GameAssistantClient";
        Map<String, Method> map = (Map<String, Method>)JsBridge.registeredApis.get(string);
        string = JSON.b(map).toString();
        jsCallback.success(string);
    }

    public static String getEnv(IWebView iWebView, JSONObject jSONObject) {
        String value;
        if (jSONObject == null) {
            value = "";
        } else {
            Context context = iWebView.getContext().getApplicationContext();
            value = null;
            switch (jSONObject.optString("key")) {
                case "utdid":
                case "uuid":
                    value = GameConfigHelper.getUtdid(context);
                    break;
                case "imei":
                    value = DeviceUtil.getImei(context);
                    break;
                case "imsi":
                    value = DeviceUtil.getImsi(context);
                    break;
                case "model":
                    value = Build.MODEL;
                    break;
                case "mac":
                    value = DeviceUtil.getMacAddress(context);
                    break;
                case "network":
                    value = NetworkStateManager.getInstance().getNetworkState().getName();
                    break;
                case "apk_version":
                    value = GameConfigHelper.getApkVersion(context);
                    break;
                case "version_code":
                    value = GameConfigHelper.getVersionCode(context);
                    break;
                case "template_version":
                    value = GameConfigHelper.getTemplateVersion(context);
                    break;
                case "system_version":
                    value = Build.VERSION.RELEASE;
                    break;
                case "cpu_cores":
                    value = String.valueOf(DeviceUtil.getCpuCores());
                    break;
                case "cpu_freq":
                    value = String.valueOf(DeviceUtil.getCpuFrequency());
                    break;
                case "webview_real_width":
                    value = String.valueOf(iWebView.getContext().getResources().getDisplayMetrics().widthPixels);
                    break;
                case "webview_real_height":
                    value = String.valueOf(iWebView.getContext().getResources().getDisplayMetrics().heightPixels);
                    break;
                case "density":
                    value = String.valueOf(iWebView.getContext().getResources().getDisplayMetrics().density);
                    break;
                case "webview_dimension_width": {
                    JSONObject size = GameAssistantBridge.getViewSize(iWebView);
                    if (size != null) {
                        value = size.optString("width");
                    }
                    break;
                }
                case "webview_dimension_height": {
                    JSONObject size = GameAssistantBridge.getViewSize(iWebView);
                    if (size != null) {
                        value = size.optString("height");
                    }
                    break;
                }
                case "ram_total":
                    value = String.valueOf(DeviceUtil.getTotalRam());
                    break;
                case "storage_external":
                    value = String.valueOf(DeviceUtil.getExternalStorageSize());
                    break;
                case "storage_internal":
                    value = String.valueOf(DeviceUtil.getInternalStorageSize());
                    break;
                case "storage_total":
                    value = String.valueOf(DeviceUtil.getTotalStorageSize());
                    break;
                case "mode":
                    value = "prod";
                    break;
                case "ch":
                    value = GameConfigHelper.getChannel(context);
                    break;
                case "spread":
                    value = String.valueOf(context.getResources().getBoolean(R.bool.spread));
                    break;
                case "build":
                    value = context.getResources().getString(R.string.build_time);
                    break;
                case "app_name":
                    value = context.getResources().getString(R.string.app_name);
                    break;
                case "package_name":
                    value = GameConfigHelper.getPackageName(context);
                    break;
                case "app_flag":
                    value = context.getResources().getString(R.string.server_app_flag);
                    break;
                case "ip":
                    value = DeviceUtil.getIpAddress(context);
                    break;
                case "memory":
                    value = String.valueOf(DeviceUtil.getTotalMemory(context) / 1024L / 1024L);
                    break;
                case "mem_free":
                    value = String.valueOf(DeviceUtil.getFreeMemory(context) / 1024L / 1024L);
                    break;
                case "realscreenw":
                    value = String.valueOf(DeviceUtil.getRealScreenWidth(ContextHolder.get()));
                    break;
                case "realscreenh":
                    value = String.valueOf(DeviceUtil.getRealScreenHeight(ContextHolder.get()));
                    break;
                case "userid":
                    value = UCSdkManager.getInstance().getUserId();
                    break;
                case "jsbVer":
                    value = String.valueOf(JS_BRIDGE_VERSION);
                    break;
                default:
                    break;
            }
        }
        return value;
    }

    public static void insertCalendar(IWebView iWebView, JSONObject jSONObject, JsCallback jsCallback) {
        String title = jSONObject.optString("title");
        String description = jSONObject.optString("description");
        String eventLocation = jSONObject.optString("eventLocation");
        String startTime = jSONObject.optString("startTime");
        String endTime = jSONObject.optString("endTime");
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            long start = TimeUtil.parseTime(startTime);
            long end = TimeUtil.parseTime(endTime);
            CalendarUtil.insertEvent(iWebView.getContext().getContentResolver(), start, end, title, description, eventLocation,
                    new InsertCalendarCallback(jsCallback, iWebView));
        } else {
            jsCallback.fail("Params is error!");
        }
    }

    public static void deleteCalendar(IWebView iWebView, JSONObject jSONObject, JsCallback jsCallback) {
        String title = jSONObject.optString("title");
        String startTime = jSONObject.optString("startTime");
        String endTime = jSONObject.optString("endTime");
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            long start = TimeUtil.parseTime(startTime);
            long end = TimeUtil.parseTime(endTime);
            CalendarUtil.deleteEvent(iWebView.getContext().getContentResolver(), start, end, title,
                    new DeleteCalendarCallback(jsCallback));
        } else {
            jsCallback.fail("Params is error!");
        }
    }

    public static void setBookGameInfo(IWebView iWebView, JSONObject jSONObject, JsCallback jsCallback) {
        int gameId = jSONObject.optInt("gameId");
        String gameName = jSONObject.optString("gameName");
        String phoneNumber = jSONObject.optString("phoneNumber");
        Context context = iWebView.getContext().getApplicationContext();
        new RequestTask<>(context.getString(R.string.prebook_upload_url), new PrebookUploadListener(jsCallback))
                .addParam("mobile", phoneNumber).addParam("gameId", Integer.valueOf(gameId)).execute();
        TaskExecutor.execute(new SaveBookGameInfoTask(NGRunnableEnum.IO, gameId, gameName, phoneNumber));
    }

    public static void kill(IWebView iWebView, JSONObject jSONObject, JsCallback jsCallback) {
        System.exit((int)0);
    }

    public static void downloadGame(IWebView iWebView, JSONObject jSONObject, JsCallback jsCallback) {
        int pkgId = jSONObject.optInt("pkgId");
        String pkgName = jSONObject.optString("pkgName");
        String url = jSONObject.optString("url");
        long fileLength = jSONObject.optLong("fileLength");
        String headMd5 = jSONObject.optString("headMd5");
        String tailCrc = jSONObject.optString("tailCrc");
        jSONObject.optString("filePath");
        boolean canDownloadInNoWifi = jSONObject.optBoolean("canDownloadInNoWifi", false);
        SimpleDownloadRecord simpleDownloadRecord = new SimpleDownloadRecord(pkgId, pkgName, url, fileLength, headMd5, tailCrc);
        simpleDownloadRecord.canDownloadInNoWifi = canDownloadInNoWifi;
        simpleDownloadRecord.recordId = pkgId;
        simpleDownloadRecord.destPath = new File(iWebView.getContext().getFilesDir(), "game.apk").getAbsolutePath();
        ResumeDownloadExecutor.registerAutoResumeBackground(simpleDownloadRecord);
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        map.put("path", simpleDownloadRecord.destPath);
        StatHelper.logEvent("afu_download_start", map);
        AfuAdapter.checkPreloadComplete(new DownloadGameCallback(simpleDownloadRecord, url, jsCallback));
    }

    public static void stopDownloadGame(IWebView iWebView, JSONObject jSONObject, JsCallback jsCallback) {
        int pkgId = jSONObject.optInt("pkgId");
        DownloadAssistant.stopDownload(pkgId);
    }

    public static void share(IWebView iWebView, JSONObject jSONObject, JsCallback jsCallback) {
        String title = jSONObject.optString("title");
        String content = jSONObject.optString("content");
        String shareUrl = jSONObject.optString("shareUrl");
        String imgUrl = jSONObject.optString("imgUrl");
        String imgBase64 = jSONObject.optString("imgBase64");
        String iconUrl = jSONObject.optString("iconUrl");
        String wechatAppKey = jSONObject.optString("wechatAppKey");
        String wechatAppSecret = jSONObject.optString("wechatAppSecret");
        String sinaAppKey = jSONObject.optString("sinaAppKey");
        String sinaAppSecret = jSONObject.optString("sinaAppSecret");
        String platform = jSONObject.optString("platform");
        String shareType = jSONObject.optString("shareType");
        if (!TextUtils.isEmpty(wechatAppKey)) {
            ShareConfig.wechatAppKey = wechatAppKey;
        }
        if (!TextUtils.isEmpty(wechatAppSecret)) {
            ShareConfig.wechatAppSecret = wechatAppSecret;
        }
        if (!TextUtils.isEmpty(sinaAppKey)) {
            ShareConfig.sinaAppKey = sinaAppKey;
        }
        if (!TextUtils.isEmpty(sinaAppSecret)) {
            ShareConfig.sinaAppSecret = sinaAppSecret;
        }
        ShareParameter shareParameter = new ShareParameter();
        shareParameter.put("title", title);
        shareParameter.put("content", content);
        shareParameter.put("shareUrl", shareUrl);
        shareParameter.put("imgUrl", imgUrl);
        shareParameter.put("imgBase64", imgBase64);
        shareParameter.put("iconUrl", iconUrl);
        shareParameter.put("from", "self");
        shareParameter.put("platform", platform);
        shareParameter.put("shareType", shareType);
        StatHelper.logShare(shareParameter);
        ShareManager.share(FrameworkFacade.getInstance().getEnvironment().getCurrentActivity(), shareParameter);
        if ("{}".equals(jSONObject.toString())) {
            jsCallback.invoke(false, "params is error!", null);
        } else {
            jsCallback.success(null);
        }
    }

    public static void setRequestedOrientation(@NonNull IWebView iWebView, JSONObject jSONObject) {
        String string = jSONObject.optString("screenOrientation");
        boolean bl = string.equals("landscape");
        if (bl) {
            MainActivity.getInstance().setRequestedOrientation(0);
        } else {
            bl = string.equals("portrait");
            if (bl) {
                MainActivity.getInstance().setRequestedOrientation(1);
            }
        }
    }

    public static void saveImage(IWebView iWebView, JSONObject jSONObject, JsCallback jsCallback) {
        String imgUrl = jSONObject.optString("imgUrl");
        if (!TextUtils.isEmpty(imgUrl)) {
            AGWebView.url2bitmap(iWebView.getContext(), imgUrl);
        } else {
            String imgBase64 = jSONObject.optString("imgBase64");
            if (!TextUtils.isEmpty(imgBase64)) {
                AGWebView.base642Bitmap(iWebView.getContext(), imgBase64);
            }
        }
    }

    private static void removeFloatView(WebView webView) {
        WindowManager windowManager = (WindowManager)MainActivity.getInstance().getSystemService("window");
        windowManager.removeView(webView);
    }

    private static void addFloatView(WebView webView, int x, int y, int width, int height) {
        WindowManager windowManager = (WindowManager)MainActivity.getInstance().getSystemService("window");
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(-2, -2, 2003, 2621568, -3);
        layoutParams.type = 1000;
        layoutParams.format = 1;
        layoutParams.flags = 40;
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.width = width;
        layoutParams.height = height;
        windowManager.addView(webView, layoutParams);
    }

    public static void enablePullRefresh(IWebView iWebView, JSONObject jSONObject, JsCallback jsCallback) {
        if (!(iWebView instanceof AGWebView)) {
            jsCallback.fail("webView is not AGWebView");
        } else {
            AGWebView aGWebView = (AGWebView)iWebView;
            String enable = jSONObject.optString("enable");
            if (!"true".equals(enable) && !"1".equals(enable)) {
                if (!"false".equals(enable) && !"0".equals(enable)) {
                    jsCallback.fail("parameter error");
                } else {
                    aGWebView.enablePullRefresh(false);
                    jsCallback.success("");
                }
            } else {
                aGWebView.enablePullRefresh(true);
                jsCallback.success("");
            }
        }
    }

    public static String ucHasLogin(IWebView iWebView, JSONObject jSONObject) {
        return UCSdkManager.getInstance().isLoggedIn() ? "true" : "false";
    }

    public static void ucLogin(IWebView iWebView, JSONObject jSONObject) {
        UCSdkManager.getInstance().tryLogin();
    }

    public static void ucLogout(IWebView iWebView, JSONObject jSONObject) {
        UCSdkManager.getInstance().logout2();
    }

    public static void init() {
        JsBridge.register("GameAssistantClient", GameAssistantBridge.class);
    }
}
