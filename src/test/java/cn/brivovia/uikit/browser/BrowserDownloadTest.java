/*
 * Drives a game download from a page call through to its completion callback, against a local
 * HttpServer serving 200 KB of known bytes. awaitAnswer collects each script the web view
 * evaluates, and the test waits for the prepare answer and then the progress answer. It then
 * watches started services for the preload service and compares the saved file byte for byte.
 * Finally it reports preload completion through AfuPreloadHelper to get the complete answer.
 */
package cn.brivovia.uikit.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.brivovia.uikit.webview.AGWebView;

import com.norrirel.afu.core.preload.AfuPreloadHelper;
import com.norrirel.afu.core.preload.AfuPreloadService;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * downloadGame downloads the game from a server on this machine, answering the page's callback
 * with onPrepare, onProgressUpdate and, once the preload process has taken the package,
 * onComplete.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserDownloadTest {
    /**
     * Created in the test before any answer is awaited; awaitAnswer reads its last evaluated
     * script.
     */
    private AGWebView webView;
    /**
     * Scripts the web view evaluated, in order, leaving out a script still current from the
     * previous task.
     */
    private final List<String> answers = new ArrayList<String>();

    /** Runs the UI thread's tasks one by one, keeping each answer, until one contains the text. */
    private void awaitAnswer(String text) throws InterruptedException {
        // Runs one task at a time so a script evaluated by a task is recorded before a later task
        // replaces it.
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        // Returns as soon as the newest answer contains the text, so the waits for onPrepare and
        // then onProgressUpdate expect that order.
        while (answers.isEmpty() || !answers.get(answers.size() - 1).contains(text)) {
            if (System.currentTimeMillis() > end) {
                fail("no " + text + " in " + answers);
            }
            // An idle looper means the download's next step has not been posted yet, so it sleeps
            // briefly instead of spinning.
            if (looper.isIdle()) {
                Thread.sleep(10);
                continue;
            }
            looper.runOneTask();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            // Compared by reference: the same string object as the last entry means no new script
            // has been evaluated since it was recorded.
            if (script != null && (answers.isEmpty() || answers.get(answers.size() - 1) != script)) {
                answers.add(script);
            }
        }
    }

    @Test
    public void downloadGameAnswersPrepareProgressAndComplete() throws Exception {
        // Each byte is its index modulo 256, so a shifted or missing range fails the array
        // comparison.
        final byte[] apk = new byte[200 * 1024];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves the whole file, or the part from a requested start. A Range of bytes=1024- gets
        // 206 with Content-Range bytes 1024-204799/204800 and the remaining 203776 bytes.
        server.createContext("/game.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Only the range start is read: bytes=1024- gives 1024, and any end value is ignored.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            if (from > 0) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (apk.length - 1) + "/" + apk.length);
            }
            // A HEAD answer gives the length a GET would send but no body, signalled by -1.
            if ("HEAD".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(apk.length - from));
                exchange.sendResponseHeaders(from > 0 ? 206 : 200, -1);
            } else {
                exchange.sendResponseHeaders(from > 0 ? 206 : 200, apk.length - from);
                exchange.getResponseBody().write(apk, from, apk.length - from);
            }
            exchange.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The preload service runs in process :core, not hosted here: the test gives its answer.
            shadowOf(app).declareComponentUnbindable(new ComponentName(app, AfuPreloadService.class));
            // The bridge is initialised before the web view that exposes it is created.
            GameAssistantBridge.init();
            webView = new AGWebView(app);
            // The object a page script would call; calling it from Java plays the page's part.
            AGWebView.JsEntry page = (AGWebView.JsEntry) shadowOf(webView).getJavascriptInterface("GameAssistantClient");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
            // The arguments name the package, the local URL and the exact served size; onDownload
            // is the callback every answer is evaluated with.
            page.call("downloadGame", "{\"pkgId\":7,\"pkgName\":\"game\",\"url\":\"" + url + "\",\"fileLength\":"
                    + apk.length + ",\"canDownloadInNoWifi\":true}", "onDownload");

            awaitAnswer("\"event\":\"onPrepare\"");
            awaitAnswer("\"event\":\"onProgressUpdate\"");
            File saved = new File(app.getFilesDir(), "game.apk");
            // The finished download goes to the preload service.
            long end = System.currentTimeMillis() + 20000;
            Intent preload = null;
            // Waits up to 20 seconds, draining the main looper each pass so a start posted there
            // is recorded; other started services are skipped.
            while (preload == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = shadowOf(app).getNextStartedService();
                if (started == null) {
                    Thread.sleep(10);
                } else if (AfuPreloadService.class.getName().equals(started.getComponent().getClassName())) {
                    preload = started;
                }
            }
            assertNotNull(preload);
            // By the time the preload service is started, the file must hold exactly the served
            // bytes.
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
            shadowOf(Looper.getMainLooper()).idle();
            // Reporting the saved path as preloaded is what leads the bridge to answer onComplete.
            AfuPreloadHelper.getInstance(app).onPreloadComplete(saved.getAbsolutePath());
            awaitAnswer("\"event\":\"onComplete\"");
            // The escaped quote shows the length sits in a JSON string nested in the answer, for
            // example fileLength\":204800 in the script.
            assertTrue(answers.get(answers.size() - 1).contains("\"fileLength\\\":" + apk.length));
        } finally {
            // Stops the server at once, also when an assertion failed.
            server.stop(0);
        }
    }
}
