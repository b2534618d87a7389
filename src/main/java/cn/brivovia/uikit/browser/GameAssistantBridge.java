/*
 * Exposes app features to web pages: init registers this class with JsBridge under the name
 * GameAssistantClient, and the methods take the calling IWebView and, for most of them, the page's
 * JSON arguments, answering through a JsCallback or a returned string. They cover page events,
 * titles and the keyboard, opening and closing windows (float web views are kept in a static map
 * between openWindow and closeWindow), environment lookups, calendar events, game pre-booking,
 * game downloads, sharing, orientation, image saving, pull-to-refresh and SDK login. The bridge
 * mainly reads arguments, applies defaults and picks a branch, handing the work to helpers and
 * managers.
 */
package cn.brivovia.uikit.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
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
    /**
     * Also used by the download callbacks in this package for their logging.
     */
    static final Logger LOG = Logger.getLogger(GameAssistantBridge.class.getName());
    private static final String TAG = GameAssistantBridge.class.getSimpleName();
    /**
     * Returned by getEnv for the key jsbVer.
     */
    private static final String JS_BRIDGE_VERSION = "3.0.0";
    // Float web views opened by openWindow, keyed by their hash code
    private static Map<Integer, WeakReference<AGWebView>> floatWebViews = new HashMap<>();

    /**
     * Parses the whole argument object into a JsEvent and registers it with the web view's event
     * center; triggerEvent parses the same way but posts the event instead.
     */
    public static void registerEvent(IWebView webView, JSONObject jsonObject) {
        JsEvent jsEvent = JSON.parseObject(jsonObject.toString(), JsEvent.class);
        webView.getEventCenter().register(jsEvent);
    }

    public static void unregisterEvent(IWebView webView, JSONObject jsonObject) {
        // Only the event type is needed; a missing type becomes an empty string through optString.
        webView.getEventCenter().unregister(jsonObject.optString("type"));
    }

    public static void triggerEvent(IWebView webView, JSONObject jsonObject) {
        JsEvent jsEvent = JSON.parseObject(jsonObject.toString(), JsEvent.class);
        webView.getEventCenter().post(jsEvent);
    }

    public static void setNavTitle(IWebView webView, JSONObject jsonObject) {
        // A missing value sets an empty title rather than keeping the old one.
        String title = jsonObject.optString("value", "");
        webView.setTitle(title);
    }

    public static void setTabTitle(IWebView webView, JSONObject jsonObject) {
        String title = jsonObject.optString("value", "");
        webView.setTitle(title);
    }

    public static void hideKeyboard(IWebView webView, JSONObject jsonObject) {
        // The focused view comes from the current activity, not from the web view, so whichever
        // field has focus loses the keyboard; with no activity or no focused view nothing happens.
        Activity activity = FrameworkFacade.getInstance().getEnvironment().getCurrentActivity();
        View focusView = activity != null ? activity.getCurrentFocus() : null;
        if (focusView != null) {
            IBinder windowToken = focusView.getWindowToken();
            InputMethodManager inputMethodManager = (InputMethodManager)webView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding is requested only while the input method manager reports itself active.
            if (inputMethodManager.isActive()) {
                inputMethodManager.hideSoftInputFromWindow(windowToken, 0);
            }
        }
    }

    /**
     * Returns the view size in density-independent units, using screen pixels for any side that is
     * still 0, as before layout; a width of 1080 px at density 3.0 gives 360.0. Returns null if
     * building the JSON fails.
     */
    private static JSONObject getViewSize(IWebView webView) {
        JSONObject size = null;
        try {
            float density = webView.getContext().getResources().getDisplayMetrics().density;
            size = new JSONObject();
            int width = webView.getWidth();
            int height = webView.getHeight();
            if (width == 0) {
                width = webView.getContext().getResources().getDisplayMetrics().widthPixels;
            }
            if (height == 0) {
                height = webView.getContext().getResources().getDisplayMetrics().heightPixels;
            }
            size.put("width", width / density);
            size.put("height", height / density);
        }
        catch (JSONException e) {
            LOG.warn(e);
            size = null;
        }
        return size;
    }

    /**
     * Dispatches on target, default self: self opens the url in a new browser page via the
     * navigator, system hands it to an external app, floatview overlays a new web view on the
     * current screen and replies with its id, and ucgamesdkfloatview opens it through the SDK
     * manager. Any other target is ignored, and only floatview uses jsCallback.
     */
    public static void openWindow(@NonNull IWebView webView, JSONObject jsonObject, JsCallback jsCallback) {
        String target = jsonObject.optString("target", "self");
        String url = jsonObject.optString("url", "");
        if ("self".equals(target)) {
            // An empty url does nothing for self, and no reply is sent.
            if (!TextUtils.isEmpty(url)) {
                String options = jsonObject.optString("options", "");
                String params = jsonObject.optString("params", "");
                Bundle bundle = new Bundle();
                bundle.putString("target", target);
                bundle.putString("params", params);
                bundle.putString("options", options);
                // The browser page receives a one-tab list built from the url, as a parcelable
                // list under tabParam.
                ArrayList<TabParam> tabParams = new ArrayList<TabParam>();
                tabParams.add(new TabParam(url));
                bundle.putParcelableArrayList("tabParam", tabParams);
                Navigator.getInstance().toggle("browser", bundle);
            }
        } else if ("system".equals(target)) {
            GameAssistantBridge.openSystemBrowser(url);
        } else if ("floatview".equals(target)) {
            Fragment fragment = MainActivity.getInstance().getCurrentFragment();
            // Without a current fragment no view is created and no reply is sent.
            if (fragment != null) {
                // Position defaults to 0,0 and size to 320 by 480; these go straight into the
                // window layout params, so they are pixels.
                int x = jsonObject.optInt("x", 0);
                int y = jsonObject.optInt("y", 0);
                int width = jsonObject.optInt("width", 320);
                int height = jsonObject.optInt("height", 480);
                AGWebView agWebView = new AGWebView(fragment.getContext());
                agWebView.setOriginalURL(url);
                // setFloatView marks the view so that closeWindow knows to detach it from the
                // window manager.
                GameAssistantBridge.addFloatView(agWebView, x, y, width, height);
                agWebView.setFloatView(true);
                agWebView.loadUrl(url);
                // The id sent to the page is the view's hashCode; closeWindow parses it back from
                // the webviewid string to find the view in the map.
                int webViewId = agWebView.hashCode();
                // Entries are weak references, so an entry can outlast its view and then resolve
                // to null.
                synchronized (floatWebViews) {
                    floatWebViews.put(webViewId, new WeakReference<AGWebView>(agWebView));
                }
                jsCallback.reply(String.format("{\"webviewid\": %d}", webViewId));
            }
        } else if ("ucgamesdkfloatview".equals(target)) {
            // When not logged in, only a login is attempted and the window is not opened, so the
            // page must call openWindow again afterwards.
            if (UCSdkManager.getInstance().isLoggedIn()) {
                UCSdkManager.getInstance().openWindow(url);
            } else {
                UCSdkManager.getInstance().tryLogin();
            }
        }
    }

    /**
     * Closes the float view whose id the page gives in webviewid or, with no id, the calling web
     * view if it is an AGWebView. An id that is not a number, is unknown or whose view was
     * collected leaves nothing to close, and nothing is reported.
     */
    public static void closeWindow(@NonNull IWebView webView, JSONObject jsonObject) {
        AGWebView agWebView = null;
        String webViewId = jsonObject.optString("webviewid", "");
        if (!TextUtils.isEmpty(webViewId)) {
            synchronized (floatWebViews) {
                WeakReference<AGWebView> reference;
                try {
                    reference = floatWebViews.get(Integer.valueOf(webViewId));
                } catch (NumberFormatException e) {
                    reference = null;
                }
                if (reference != null) {
                    agWebView = reference.get();
                }
            }
        } else if (webView instanceof AGWebView) {
            agWebView = (AGWebView)webView;
        }
        if (agWebView != null) {
            // Only float views are detached from the window manager; other views are just
            // finished.
            if (agWebView.isFloatView()) {
                GameAssistantBridge.removeFloatView(agWebView);
            }
            agWebView.finish();
            // The entry is removed by hash code even for a non-float view, which then simply has
            // none to remove.
            synchronized (floatWebViews) {
                floatWebViews.remove(agWebView.hashCode());
            }
        }
    }

    /**
     * Starts an ACTION_VIEW intent from MainApp rather than an activity, hence
     * FLAG_ACTIVITY_NEW_TASK; any exception, such as ActivityNotFoundException when no app handles
     * the url, is only logged.
     */
    private static void openSystemBrowser(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MainApp.getInstance().startActivity(intent);
            }
            catch (Exception exception) {
                LOG.warn(exception);
            }
        }
    }

    /**
     * Finishes the hosting activity only when the web view's context is an Activity; otherwise
     * nothing happens.
     */
    public static void finishWindow(IWebView webView) {
        Context context = webView.getContext();
        if (context instanceof Activity) {
            ((Activity)context).finish();
        }
    }

    /**
     * Looks up the methods that init registered under GameAssistantClient and sends them to the
     * page as a success.
     */
    public static void getApiList(IWebView webView, JSONObject jsonObject, JsCallback jsCallback) {
        Map<String, Method> methods = JsBridge.registeredApis.get("GameAssistantClient");
        jsCallback.success(JSON.b(methods).toString());
    }

    /**
     * Returns one environment value chosen by key, as a string: empty for a null argument object,
     * null for an unknown key, and null for the webview_dimension keys when getViewSize fails. The
     * webview_real sizes are screen pixels while the webview_dimension values are dp; memory and
     * mem_free are divided by 1024 twice, so a raw 4294967296 gives 4096.
     */
    public static String getEnv(IWebView webView, JSONObject jsonObject) {
        String value;
        if (jsonObject == null) {
            value = "";
        } else {
            Context context = webView.getContext().getApplicationContext();
            value = null;
            // A missing key becomes an empty string, which matches no case and gives null.
            switch (jsonObject.optString("key")) {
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
                    value = String.valueOf(webView.getContext().getResources().getDisplayMetrics().widthPixels);
                    break;
                case "webview_real_height":
                    value = String.valueOf(webView.getContext().getResources().getDisplayMetrics().heightPixels);
                    break;
                case "density":
                    value = String.valueOf(webView.getContext().getResources().getDisplayMetrics().density);
                    break;
                case "webview_dimension_width": {
                    JSONObject size = GameAssistantBridge.getViewSize(webView);
                    if (size != null) {
                        value = size.optString("width");
                    }
                    break;
                }
                case "webview_dimension_height": {
                    JSONObject size = GameAssistantBridge.getViewSize(webView);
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
                    // The real screen sizes use the global ContextHolder context rather than the
                    // web view's context.
                    value = String.valueOf(DeviceUtil.getRealScreenWidth(ContextHolder.get()));
                    break;
                case "realscreenh":
                    value = String.valueOf(DeviceUtil.getRealScreenHeight(ContextHolder.get()));
                    break;
                case "userid":
                    value = UCSdkManager.getInstance().getUserId();
                    break;
                case "jsbVer":
                    value = JS_BRIDGE_VERSION;
                    break;
                default:
                    break;
            }
        }
        return value;
    }

    /**
     * Adds a calendar event only when title, startTime and endTime are all non-empty, otherwise
     * fails with a parameter error; description and location may be empty. Both times go through
     * TimeUtil.parseTime, and the outcome goes to InsertCalendarCallback, which is also given the
     * web view.
     */
    public static void insertCalendar(IWebView webView, JSONObject jsonObject, JsCallback jsCallback) {
        String title = jsonObject.optString("title");
        String description = jsonObject.optString("description");
        String eventLocation = jsonObject.optString("eventLocation");
        String startTime = jsonObject.optString("startTime");
        String endTime = jsonObject.optString("endTime");
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            long start = TimeUtil.parseTime(startTime);
            long end = TimeUtil.parseTime(endTime);
            CalendarUtil.insertEvent(webView.getContext().getContentResolver(), start, end, title, description, eventLocation,
                    new InsertCalendarCallback(jsCallback, webView));
        } else {
            jsCallback.fail("Params is error!");
        }
    }

    /**
     * Needs the same three fields as insertCalendar and deletes by title and time range; the
     * outcome goes to DeleteCalendarCallback.
     */
    public static void deleteCalendar(IWebView webView, JSONObject jsonObject, JsCallback jsCallback) {
        String title = jsonObject.optString("title");
        String startTime = jsonObject.optString("startTime");
        String endTime = jsonObject.optString("endTime");
        if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
            long start = TimeUtil.parseTime(startTime);
            long end = TimeUtil.parseTime(endTime);
            CalendarUtil.deleteEvent(webView.getContext().getContentResolver(), start, end, title,
                    new DeleteCalendarCallback(jsCallback));
        } else {
            jsCallback.fail("Params is error!");
        }
    }

    /**
     * Posts mobile and gameId to the URL in prebook_upload_url, answering the page through
     * PrebookUploadListener, and also queues SaveBookGameInfoTask on the IO executor with the same
     * values. Nothing is validated first, so a missing gameId is sent as 0 and a missing phone
     * number as an empty string.
     */
    public static void setBookGameInfo(IWebView webView, JSONObject jsonObject, JsCallback jsCallback) {
        int gameId = jsonObject.optInt("gameId");
        String gameName = jsonObject.optString("gameName");
        String phoneNumber = jsonObject.optString("phoneNumber");
        Context context = webView.getContext().getApplicationContext();
        new RequestTask<>(context.getString(R.string.prebook_upload_url), new PrebookUploadListener(jsCallback))
                .addParam("mobile", phoneNumber).addParam("gameId", gameId).execute();
        TaskExecutor.execute(new SaveBookGameInfoTask(NGRunnableEnum.IO, gameId, gameName, phoneNumber));
    }

    /**
     * Ends the process at once with status 0; the callback is never answered.
     */
    public static void kill(IWebView webView, JSONObject jsonObject, JsCallback jsCallback) {
        System.exit(0);
    }

    /**
     * Builds a download record whose id is pkgId and whose target is game.apk in the app's files
     * directory, a path shared by every record. It registers the record for background auto-resume
     * and logs afu_download_start before the preload check; the download itself starts only in
     * DownloadGameCallback.onFail, after which progress reaches jsCallback through
     * DownloadStateReporter.
     */
    public static void downloadGame(IWebView webView, JSONObject jsonObject, JsCallback jsCallback) {
        int pkgId = jsonObject.optInt("pkgId");
        String pkgName = jsonObject.optString("pkgName");
        String url = jsonObject.optString("url");
        long fileLength = jsonObject.optLong("fileLength");
        String headMd5 = jsonObject.optString("headMd5");
        String tailCrc = jsonObject.optString("tailCrc");
        boolean canDownloadInNoWifi = jsonObject.optBoolean("canDownloadInNoWifi", false);
        SimpleDownloadRecord record = new SimpleDownloadRecord(pkgId, pkgName, url, fileLength, headMd5, tailCrc);
        record.canDownloadInNoWifi = canDownloadInNoWifi;
        record.recordId = pkgId;
        record.destPath = new File(webView.getContext().getFilesDir(), "game.apk").getAbsolutePath();
        ResumeDownloadExecutor.registerAutoResumeBackground(record);
        Map<String, String> map = new HashMap<>();
        map.put("url", url);
        map.put("path", record.destPath);
        StatHelper.logEvent("afu_download_start", map);
        AfuAdapter.checkPreloadComplete(new DownloadGameCallback(record, url, jsCallback));
    }

    /**
     * Stops by pkgId alone, which downloadGame also uses as the record id; the callback is not
     * answered.
     */
    public static void stopDownloadGame(IWebView webView, JSONObject jsonObject, JsCallback jsCallback) {
        int pkgId = jsonObject.optInt("pkgId");
        DownloadAssistant.stopDownload(pkgId);
    }

    /**
     * Non-empty app keys and secrets from the page overwrite the global ShareConfig values for all
     * later shares, while empty ones leave the earlier values in place. The share is logged and
     * started with the current activity before the arguments are checked, so an empty object still
     * starts a share and then fails with params is error!; any other object answers success.
     */
    public static void share(IWebView webView, JSONObject jsonObject, JsCallback jsCallback) {
        String title = jsonObject.optString("title");
        String content = jsonObject.optString("content");
        String shareUrl = jsonObject.optString("shareUrl");
        String imgUrl = jsonObject.optString("imgUrl");
        String imgBase64 = jsonObject.optString("imgBase64");
        String iconUrl = jsonObject.optString("iconUrl");
        String wechatAppKey = jsonObject.optString("wechatAppKey");
        String wechatAppSecret = jsonObject.optString("wechatAppSecret");
        String sinaAppKey = jsonObject.optString("sinaAppKey");
        String sinaAppSecret = jsonObject.optString("sinaAppSecret");
        String platform = jsonObject.optString("platform");
        String shareType = jsonObject.optString("shareType");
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
        if ("{}".equals(jsonObject.toString())) {
            jsCallback.invoke(false, "params is error!", null);
        } else {
            jsCallback.success(null);
        }
    }

    /**
     * Only landscape and portrait change the orientation; any other value, including a missing
     * one, leaves it unchanged. The request goes to MainActivity, not to the web view's context.
     */
    public static void setRequestedOrientation(@NonNull IWebView webView, JSONObject jsonObject) {
        String orientation = jsonObject.optString("screenOrientation");
        if (orientation.equals("landscape")) {
            MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation.equals("portrait")) {
            MainActivity.getInstance().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * imgUrl takes priority over imgBase64 when both are given; with neither nothing happens, and
     * the callback is never answered in any case.
     */
    public static void saveImage(IWebView webView, JSONObject jsonObject, JsCallback jsCallback) {
        String imgUrl = jsonObject.optString("imgUrl");
        if (!TextUtils.isEmpty(imgUrl)) {
            AGWebView.url2bitmap(webView.getContext(), imgUrl);
        } else {
            String imgBase64 = jsonObject.optString("imgBase64");
            if (!TextUtils.isEmpty(imgBase64)) {
                AGWebView.base642Bitmap(webView.getContext(), imgBase64);
            }
        }
    }

    /**
     * Counterpart of addFloatView, removing the view through the same MainActivity window manager
     * it was added with.
     */
    private static void removeFloatView(WebView webView) {
        WindowManager windowManager = (WindowManager)MainActivity.getInstance().getSystemService(Context.WINDOW_SERVICE);
        windowManager.removeView(webView);
    }

    private static void addFloatView(WebView webView, int x, int y, int width, int height) {
        WindowManager windowManager = (WindowManager)MainActivity.getInstance().getSystemService(Context.WINDOW_SERVICE);
        // The type, format and flags passed to the constructor are replaced right after, so the
        // window ends up as TYPE_APPLICATION_PANEL with RGBA_8888, not focusable and not
        // touch-modal, which lets touches outside it reach the windows behind.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, PixelFormat.TRANSLUCENT);
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.x = x;
        layoutParams.y = y;
        layoutParams.width = width;
        layoutParams.height = height;
        windowManager.addView(webView, layoutParams);
    }

    /**
     * Accepts enable as true or 1 to turn pull-to-refresh on and false or 0 to turn it off,
     * answering success with an empty string; any other value, including a missing one, fails, as
     * does a web view that is not an AGWebView.
     */
    public static void enablePullRefresh(IWebView webView, JSONObject jsonObject, JsCallback jsCallback) {
        if (!(webView instanceof AGWebView)) {
            jsCallback.fail("webView is not AGWebView");
        } else {
            AGWebView agWebView = (AGWebView)webView;
            String enable = jsonObject.optString("enable");
            if (!"true".equals(enable) && !"1".equals(enable)) {
                if (!"false".equals(enable) && !"0".equals(enable)) {
                    jsCallback.fail("parameter error");
                } else {
                    agWebView.enablePullRefresh(false);
                    jsCallback.success("");
                }
            } else {
                agWebView.enablePullRefresh(true);
                jsCallback.success("");
            }
        }
    }

    /**
     * Returns the login state as the string true or false.
     */
    public static String ucHasLogin(IWebView webView, JSONObject jsonObject) {
        return UCSdkManager.getInstance().isLoggedIn() ? "true" : "false";
    }

    public static void ucLogin(IWebView webView, JSONObject jsonObject) {
        UCSdkManager.getInstance().tryLogin();
    }

    public static void ucLogout(IWebView webView, JSONObject jsonObject) {
        UCSdkManager.getInstance().logout();
    }

    /**
     * Must run before pages can call methods under GameAssistantClient; getApiList reads back what
     * this registers.
     */
    public static void init() {
        JsBridge.register("GameAssistantClient", GameAssistantBridge.class);
    }
}
