/*
 * Exercises DownloadAssistant and the game bridge's download against a local HttpServer whose
 * serve method sends seeded random bytes, records each Range header and can hold a transfer part
 * way. Tests start a download, then use waitFor, which idles the main looper, to watch the
 * notifier's callbacks, the file on disk and the text of the posted notification inflated from its
 * RemoteViews; clicking the inflated button drives pause and continue. Other tests cover a server
 * error, the Wi-Fi-only refusal, a second game download over the same file, and a flex
 * notification that replaces the host map.
 */
package com.alibaba.game.assistant.download;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.brivovia.library.env.ProcessUtil;
import cn.brivovia.uikit.browser.GameAssistantBridge;
import cn.brivovia.uikit.webview.AGWebView;

import com.alibaba.game.assistant.MainApp;
import com.alibaba.game.assistant.R;
import com.aligames.framework.basic.FrameworkFacade;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.norrirel.afu.core.preload.AfuPreloadService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * Downloads from an HTTP server on 127.0.0.1, with the notification and its buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {

    /**
     * 384 KiB, so a held transfer stops at HELD_AT, one sixth of the way, and the remaining 320
     * KiB come in the resumed request.
     */
    private final byte[] body = new byte[384 * 1024];
    private final byte[] small = new byte[100 * 1024];
    /**
     * Each request's Range header, or "null" when absent, appended from server threads and read by
     * the test.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<String>();
    /**
     * A multiple of the 8192-byte write size, so the hold lands exactly on a chunk boundary after
     * eight writes.
     */
    private static final int HELD_AT = 64 * 1024;
    /**
     * Counted down only in stopServer, so a held transfer stays held for the whole test.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Set by the test thread and read by server threads, hence volatile.
     */
    private volatile boolean hold;
    private HttpServer server;

    @Before
    public void startServer() throws IOException {
        // Fixed seeds give the same bytes each run, so a wrong offset on resume shows up as a
        // content mismatch.
        new Random(7).nextBytes(body);
        new Random(3).nextBytes(small);
        // Port 0 lets the system pick a free port, which url reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a held request block without stopping later ones, such as the resumed
        // range request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // Releasing first lets a handler still held at HELD_AT finish instead of waiting on the
        // latch after the test.
        release.countDown();
        server.stop(0);
    }

    /**
     * Serves body (small at /small.apk), honouring "Range: bytes=a-" and "bytes=a-b"; /broken
     * answers 500. While hold is set, a whole body stops after HELD_AT bytes until release.
     */
    private void serve(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestURI().getPath().equals("/small.apk") ? small : this.body;
        String range = exchange.getRequestHeaders().getFirst("Range");
        // String.valueOf turns a missing header into "null", so ranges records every request, the
        // /broken one included.
        ranges.add(String.valueOf(range));
        if (exchange.getRequestURI().getPath().equals("/broken")) {
            // A length of -1 sends no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        int start = 0;
        int end = body.length - 1;
        exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (range != null) {
            // For "bytes=65536-" the split gives ["65536"], so end stays 393215 and the answer is
            // 206 with 327680 bytes and Content-Range "bytes 65536-393215/393216".
            String[] parts = range.substring("bytes=".length()).split("-");
            start = Integer.parseInt(parts[0]);
            end = parts.length > 1 ? Integer.parseInt(parts[1]) : end;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + body.length);
            exchange.sendResponseHeaders(206, end - start + 1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
        }
        // Only a transfer from byte 0 longer than two bytes is held; a resume from HELD_AT starts
        // past 0 and runs straight through.
        boolean held = hold && start == 0 && end > 1;
        OutputStream out = exchange.getResponseBody();
        try {
            // Writes in 8192-byte chunks, the last cut to what remains, e.g. 4096 bytes for the
            // 102400-byte small package.
            for (int pos = start; pos <= end; pos += 8192) {
                if (held && pos == HELD_AT) {
                    // Flushing first puts the first 65536 bytes on the wire before blocking, so
                    // the client can write them to disk.
                    out.flush();
                    release.await();
                }
                out.write(body, pos, Math.min(8192, end + 1 - pos));
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private SimpleDownloadRecord newRecord(String url, String fileName) {
        SimpleDownloadRecord record = new SimpleDownloadRecord(7, "game", url);
        record.destPath = new File(MainApp.getInstance().getCacheDir(), fileName).getAbsolutePath();
        // The record id is also the notification id that notificationView looks up, one per file
        // name.
        record.recordId = record.destPath.hashCode();
        // Robolectric's network is mobile data.
        record.canDownloadInNoWifi = true;
        return record;
    }

    private interface Condition {
        boolean met();
    }

    private static void waitFor(Condition condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        // Idles the main looper on each pass so callbacks and notification updates posted to it
        // run; the assertion fails the test after 20 seconds.
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The notification's views: [status, button label] and the button. */
    private static View notificationView(int id) {
        Context context = MainApp.getInstance();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(id);
        // Inflating the RemoteViews into a throwaway parent gives real views whose text can be
        // read and whose button can be clicked; null means nothing is posted under that id.
        return notification == null ? null : notification.contentView.apply(context, new FrameLayout(context));
    }

    private static String notificationText(int id) {
        View view = notificationView(id);
        // Joins status and button label as "status|label", the form the tests compare.
        return view == null ? null : ((TextView) view.findViewById(R.id.download_notify_status)).getText() + "|"
                + ((TextView) view.findViewById(R.id.download_notify_btn_label)).getText();
    }

    @Test
    public void downloadsFileWithCallbacksAndNotification() throws Exception {
        SimpleDownloadRecord record = newRecord(url("/game.apk"), "whole.apk");
        RecordingNotifier notifier = new RecordingNotifier();

        DownloadAssistant.startDownload(record, notifier);
        waitFor(notifier.ended());

        assertEquals("onPrepare", notifier.events.get(0));
        // At least one progress report must come between prepare and completion.
        assertTrue(notifier.events.toString(), notifier.events.get(1).startsWith("onProgressUpdate"));
        String last = notifier.events.get(notifier.events.size() - 1);
        // Both counts equal the full 393216 bytes, and the URL is the record's own.
        assertEquals("onComplete " + body.length + " " + body.length + " " + record.appUrl, last);
        assertArrayEquals(body, Files.readAllBytes(new File(record.destPath).toPath()));
        // The notification ends in its finished state, the same text the resume tests wait for.
        assertEquals("下载完成，点击安装|安装", notificationText(record.recordId));
    }

    /** Starts a download that the server holds at HELD_AT, then presses 暂停 on its notification. */
    private SimpleDownloadRecord pausedDownload(String fileName, RecordingNotifier notifier) throws Exception {
        // With hold set the server stops after HELD_AT bytes, so the download sits mid-transfer at
        // a known size.
        hold = true;
        final SimpleDownloadRecord record = newRecord(url("/game.apk"), fileName);
        final File file = new File(record.destPath);
        DownloadAssistant.startDownload(record, notifier);
        // The file reaching exactly HELD_AT shows every byte before the hold has been written.
        waitFor(() -> file.length() == HELD_AT);
        assertTrue(notifier.events.toString(), notificationText(record.recordId).endsWith("|暂停"));

        // The click happens while the server is still blocked, so the pause interrupts a live
        // transfer.
        notificationView(record.recordId).findViewById(R.id.download_notify_btn).performClick();
        waitFor(() -> "暂停中|继续".equals(notificationText(record.recordId)));
        return record;
    }

    @Test
    public void pauseButtonThenContinueResumesFromPartialFile() throws Exception {
        RecordingNotifier notifier = new RecordingNotifier();
        final SimpleDownloadRecord record = pausedDownload("paused.apk", notifier);
        File file = new File(record.destPath);
        assertEquals(HELD_AT, file.length());
        // The last callback is a progress report, not an error or completion, so pausing ended the
        // transfer through neither.
        assertTrue(notifier.events.toString(), notifier.events.get(notifier.events.size() - 1).startsWith("onProgress"));

        // The same button, now labelled for continue, restarts the transfer.
        notificationView(record.recordId).findViewById(R.id.download_notify_btn).performClick();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return "下载完成，点击安装|安装".equals(notificationText(record.recordId));
            }
        });
        // The resumed request asked for the rest from byte 65536, so the partial file was kept,
        // and the whole file still matches body.
        assertTrue(ranges.toString(), ranges.contains("bytes=" + HELD_AT + "-"));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));
    }

    /** Makes ProcessUtil see this process as the app's process named with suffix. */
    private static void inProcess(String suffix) {
        Context app = MainApp.getInstance();
        // The only running process listed is this pid under the package name plus suffix, and
        // detectProcessType re-reads the list so ProcessUtil reports that process type.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(app.getPackageName() + suffix, Process.myPid(), null)));
        ProcessUtil.getInstance().detectProcessType();
    }

    @Test
    public void continuePressedTwiceInChannelProcessFinishesTheDownload() throws Exception {
        final SimpleDownloadRecord record = pausedDownload("twice.apk", new RecordingNotifier());

        // The buttons are pressed as if in the process named with :channel; the finally block
        // restores the plain package name so later code sees the main process.
        inProcess(":channel");
        try {
            ConnectivityManager connectivity = (ConnectivityManager) MainApp.getInstance()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // A connected Wi-Fi network replaces the default mobile data for this test.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            View button = notificationView(record.recordId).findViewById(R.id.download_notify_btn);
            // Two quick presses of continue must still end in one finished download with the exact
            // bytes.
            button.performClick();
            button.performClick();
            waitFor(() -> "下载完成，点击安装|安装".equals(notificationText(record.recordId)));
            assertArrayEquals(body, Files.readAllBytes(new File(record.destPath).toPath()));
        } finally {
            inProcess("");
        }
    }

    @Test
    public void gameDownloadedAfterAnotherOneReplacesItsFile() throws Exception {
        Application app = MainApp.getInstance();
        // The preload service runs in process :core, not hosted here.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AfuPreloadService.class));
        GameAssistantBridge.init();
        // The page's side of the bridge is the JavaScript interface registered under
        // GameAssistantClient on a new AGWebView.
        AGWebView.JsEntry page = (AGWebView.JsEntry) shadowOf(new AGWebView(app))
                .getJavascriptInterface("GameAssistantClient");
        final File saved = new File(app.getFilesDir(), "game.apk");
        // The small package goes first, then the larger body, both saved to the same game.apk in
        // the files directory.
        for (final byte[] pkg : new byte[][] {small, body}) {
            String path = pkg == small ? "/small.apk" : "/game.apk";
            // pkgId is set to the package length, so the two downloads carry different ids, 102400
            // and 393216.
            page.call("downloadGame", "{\"pkgId\":" + pkg.length + ",\"url\":\"" + url(path)
                    + "\",\"canDownloadInNoWifi\":true}", "onDownload");
            // Waiting for each exact length and then comparing bytes shows the file holds the
            // latest package.
            waitFor(() -> saved.length() == pkg.length);
            assertArrayEquals(pkg, Files.readAllBytes(saved.toPath()));
        }
    }

    @Test
    public void serverErrorReachesOnError() throws Exception {
        SimpleDownloadRecord record = newRecord(url("/broken"), "broken.apk");
        RecordingNotifier notifier = new RecordingNotifier();

        DownloadAssistant.startDownload(record, notifier);
        waitFor(notifier.ended());

        // A 500 with no body ends right after prepare, with no progress, zero bytes and
        // ERROR_SERVER.
        assertEquals("[onPrepare, onError 0 " + SimpleDownloadRecord.ERROR_SERVER + "]", notifier.events.toString());
        // The notification then shows its failed status and a retry label.
        assertEquals("下载失败|重试", notificationText(record.recordId));
    }

    @Test
    public void recordKeptToWifiIsRefusedOnMobileData() throws Exception {
        SimpleDownloadRecord record = newRecord(url("/game.apk"), "wifi.apk");
        record.canDownloadInNoWifi = false;
        RecordingNotifier notifier = new RecordingNotifier();

        DownloadAssistant.startDownload(record, notifier);
        waitFor(notifier.ended());

        // Refused before prepare, with zero bytes and ERROR_NETWORK; the empty ranges list shows
        // no request reached the server.
        assertEquals("[onError 0 " + SimpleDownloadRecord.ERROR_NETWORK + "]", notifier.events.toString());
        assertTrue(ranges.toString(), ranges.isEmpty());
    }

    @Test
    public void flexChangeReplacesTheDownloadHostMap() throws Exception {
        final HostsConfigManager hosts = HostsConfigManager.getInstance();
        Bundle bundle = new Bundle();
        // isOpen 1 with a one-entry hostsMap, sent as a flex parameter change.
        bundle.putString("jsonObject", "{\"isOpen\":1,\"hostsMap\":{\"dl5.cdn.example\":\"mirror.example\"}}");
        FrameworkFacade.getInstance().getEnvironment().sendNotification(
                new com.aligames.framework.basic.Notification("base_biz_flex_param_changes", bundle));

        // Polled, since the change may be applied after a looper turn.
        waitFor(() -> "mirror.example".equals(hosts.getHost("dl5.cdn.example")));
        // A host absent from the new map has no mapping.
        assertNull(hosts.getHost("dl2.cdn.example"));
    }

    static class RecordingNotifier implements IDownloadStateChangeNotifier {

        /**
         * Copy-on-write so the test thread can read the list while callbacks append to it from
         * other threads.
         */
        final List<String> events = new CopyOnWriteArrayList<String>();

        Condition ended() {
            return new Condition() {
                @Override
                public boolean met() {
                    // An empty list reads as "", which matches neither ending.
                    String last = events.isEmpty() ? "" : events.get(events.size() - 1);
                    return last.startsWith("onComplete") || last.startsWith("onError");
                }
            };
        }

        @Override
        public void onPrepare() {
            events.add("onPrepare");
        }

        @Override
        public void onProgressUpdate(long downloadedBytes, long fileLength, long speed) {
            // Speed is left out so the recorded strings stay the same from run to run.
            events.add("onProgressUpdate " + downloadedBytes + " " + fileLength);
        }

        @Override
        public void onComplete(long downloadedBytes, long fileLength, long totalTimeInSeconds, String url) {
            events.add("onComplete " + downloadedBytes + " " + fileLength + " " + url);
        }

        @Override
        public void onError(long downloadedBytes, int errorCode) {
            events.add("onError " + downloadedBytes + " " + errorCode);
        }
    }
}
