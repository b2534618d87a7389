/*
 * Robolectric tests that run RequestTask against a local JDK HttpServer. They check both the
 * answer and that the listener is called on the main looper. The server echoes the request method
 * and body with the status held in the status field, and Recorder spins the main looper until a
 * listener method runs or ten seconds pass.
 */
package cn.brivovia.library.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundationRequestTaskTest {

    private HttpServer server;
    /**
     * Volatile because the server's handler thread reads it. A test sets it before executing its
     * request.
     */
    private volatile int status = 200;

    @Before
    public void startServer() throws IOException {
        // Port 0 asks for any free port, which url reads back. A backlog of 0 takes the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/prebook", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    body.write(buffer, 0, read);
                }
                // Answers with the method and the full body, so a POST with body a=1 yields "POST
                // a=1".
                byte[] answer = (exchange.getRequestMethod() + " " + body.toString("UTF-8")).getBytes("UTF-8");
                // The length is known in advance, so the response carries a Content-Length of
                // exactly these bytes.
                exchange.sendResponseHeaders(status, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, and the next test binds a fresh port.
        server.stop(0);
    }

    @Test
    public void answerReachesListenerOnUiThread() throws Exception {
        Recorder recorder = new Recorder();
        new RequestTask<>(url(), recorder).addParam("mobile", "138 0000").addParam("gameId", Integer.valueOf(7)).execute();
        recorder.await();
        // Expects the params form-encoded in the order they were added, with the space in 138 0000
        // sent as + and the Integer 7 as its text.
        assertEquals("POST mobile=138+0000&gameId=7", recorder.result);
        assertNull(recorder.failure);
        assertTrue(recorder.onUiThread);
    }

    @Test
    public void serverErrorReachesListenerAsFailureOnUiThread() throws Exception {
        status = 500;
        Recorder recorder = new Recorder();
        new RequestTask<>(url(), recorder).addParam("gameId", 1).execute();
        recorder.await();
        // A 500 status must arrive through onFailure with the message HTTP 500, and onSuccess must
        // not run.
        assertEquals("HTTP 500", recorder.failure);
        assertNull(recorder.result);
        assertTrue(recorder.onUiThread);
    }

    private String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/prebook";
    }

    /**
     * parse returns the raw body, so result is exactly the server's echo.
     */
    static class Recorder implements RequestTask.RequestListener<String> {
        /**
         * Volatile because the listener may run on a thread other than the one that calls await.
         */
        volatile boolean done;
        volatile boolean onUiThread;
        String result;
        String failure;

        @Override
        public String parse(String response) {
            return response;
        }

        @Override
        public void onSuccess(String result) {
            this.result = result;
            finish();
        }

        @Override
        public void onFailure(String message) {
            this.failure = message;
            finish();
        }

        private void finish() {
            // Recorded before done is set, so once await sees done, onUiThread already holds its
            // value.
            onUiThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            // Idles the main looper so that callbacks posted to it run, sleeping 20 ms between
            // tries. After 10 s the assertion below fails with "listener was not called".
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertTrue("listener was not called", done);
        }
    }
}
