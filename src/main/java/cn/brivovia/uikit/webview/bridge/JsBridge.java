/*
 * Maps bridge names to reflected static methods and dispatches page calls to them. register fills
 * registeredApis. call looks up the method, parses params and builds the arguments, then either
 * invokes the method at once or posts it to the UI thread. invoke sends any thrown failure back
 * through the JsCallback.
 */
package cn.brivovia.uikit.webview.bridge;

import android.text.TextUtils;

import cn.brivovia.library.stat.log.Logger;
import cn.brivovia.library.thread.ThreadUtil;
import cn.brivovia.uikit.webview.IWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the calls of web pages to the bridges' public static methods. A method takes (IWebView),
 * (IWebView, JSONObject) or (IWebView, JSONObject, JsCallback). A method returning a String runs
 * on the calling thread and its result goes back to the page; the others run on the UI thread.
 */
public class JsBridge {
    static final Logger LOG = Logger.getLogger(JsBridge.class.getName());

    /** Bridge name to its methods by name. */
    public static final Map<String, Map<String, Method>> registeredApis = new ConcurrentHashMap<String, Map<String, Method>>();

    /**
     * Keeps only static methods whose first parameter is IWebView and that take one to three
     * parameters; later parameter types are not checked. Methods sharing a name overwrite each
     * other, so the last one getMethods returns wins, and registering a name again replaces its
     * whole map.
     */
    public static void register(String name, Class<? extends IBridge> bridge) {
        Map<String, Method> methods = new HashMap<String, Method>();
        for (Method method : bridge.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) && types.length >= 1 && types.length <= 3
                    && types[0] == IWebView.class) {
                methods.put(method.getName(), method);
            }
        }
        registeredApis.put(name, methods);
    }

    /**
     * An unknown bridge or method, or bad params, is answered through the callback and returns
     * null; only a String method's result is returned.
     */
    public static String call(IWebView webView, String bridge, String methodName, String params, String callback) {
        final JsCallback jsCallback = new JsCallback(webView, callback);
        Map<String, Method> methods = registeredApis.get(bridge);
        final Method method = methods != null ? methods.get(methodName) : null;
        if (method == null) {
            LOG.warn("JsBridge#no method %s.%s", bridge, methodName);
            jsCallback.fail("method not found: " + methodName);
            return null;
        }
        JSONObject jsonObject;
        try {
            // Null or empty params become an empty object.
            jsonObject = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
        } catch (JSONException e) {
            jsCallback.fail("params is not a JSON object");
            return null;
        }
        // copyOf cuts the full argument list to the method's arity: a two-parameter method gets
        // {webView, jsonObject}, and the callback is dropped.
        final Object[] args = Arrays.copyOf(new Object[]{webView, jsonObject, jsCallback},
                method.getParameterTypes().length);
        if (method.getReturnType() == String.class) {
            return (String) invoke(method, args, jsCallback);
        }
        // Non-String methods return null to the page at once; their outcome reaches it only
        // through the callback.
        ThreadUtil.post(new Runnable() {
            @Override
            public void run() {
                invoke(method, args, jsCallback);
            }
        });
        return null;
    }

    /**
     * Static methods are invoked with a null receiver; an exception thrown inside is unwrapped to
     * its cause, logged, and sent to the page as a failure.
     */
    static Object invoke(Method method, Object[] args, JsCallback jsCallback) {
        try {
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            LOG.error(e.getCause());
            jsCallback.fail(String.valueOf(e.getCause()));
        } catch (IllegalAccessException e) {
            LOG.error(e);
            jsCallback.fail(String.valueOf(e));
        }
        return null;
    }
}
