/*
 * Sends one form-encoded POST per execute call. addParam collects fields in insertion order, and
 * execute runs request on a network task. parse turns the body into a result on that same thread,
 * then onSuccess or onFailure is posted back through ThreadUtil. Any exception from connecting,
 * writing, a non-2xx status, reading or parse ends in onFailure with the exception's message.
 */
package cn.brivovia.library.net;

import cn.brivovia.library.thread.TaskExecutor;
import cn.brivovia.library.thread.ThreadUtil;
import cn.brivovia.library.thread.task.NGRunnable;
import cn.brivovia.library.thread.task.NGRunnableEnum;
import cn.brivovia.library.util.IoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An asynchronous HTTP request: the params are POSTed form-encoded to the url on a network thread,
 * the listener parses the answer there, and the result or the failure is handed to the listener on
 * the UI thread.
 */
public class RequestTask<T> {

    public interface RequestListener<T> {
        /**
         * Turns the body of a successful answer into the result; runs on the network thread.
         */
        T parse(String response) throws Exception;

        void onSuccess(T result);

        void onFailure(String message);
    }

    /**
     * Applies to both connect and read, so each of those phases gives up after 15000 ms.
     */
    private static final int TIMEOUT_MS = 15000;

    private final String url;
    private final RequestListener<T> listener;
    /**
     * A LinkedHashMap keeps fields in the order they were added; adding a key again replaces its
     * value but keeps its first place.
     */
    private final Map<String, Object> params = new LinkedHashMap<String, Object>();

    public RequestTask(String url, RequestListener<T> listener) {
        this.url = url;
        this.listener = listener;
    }

    public RequestTask<T> addParam(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public void execute() {
        TaskExecutor.execute(new NGRunnable(NGRunnableEnum.NETWORK) {
            @Override
            public void run() {
                try {
                    final T result = listener.parse(request());
                    ThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(result);
                        }
                    });
                } catch (final Exception e) {
                    ThreadUtil.post(new Runnable() {
                        @Override
                        public void run() {
                            // String.valueOf turns a null message into the text null, so onFailure
                            // never receives null.
                            listener.onFailure(String.valueOf(e.getMessage()));
                        }
                    });
                }
            }
        });
    }

    private String request() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body is written before getResponseCode, which is the call that waits for the
            // answer.
            OutputStream out = connection.getOutputStream();
            try {
                out.write(encodeParams().getBytes("UTF-8"));
            } finally {
                IoUtil.closeQuietly(out);
            }
            int code = connection.getResponseCode();
            // Any status outside 200 to 299, such as 404, becomes an IOException with the text
            // HTTP 404, which reaches onFailure.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            return read(connection.getInputStream());
        } finally {
            // disconnect runs on both success and failure, after the body has been read or the
            // error thrown.
            connection.disconnect();
        }
    }

    private String encodeParams() throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            // Keys and values are URL-encoded as UTF-8 after String.valueOf. For example, a=1 and
            // b="x y" encode as a=1&b=x+y, and a null value is sent as null.
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
        }
        return builder.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The whole body is buffered and then decoded as UTF-8, whatever charset the answer
            // declares.
            return out.toString("UTF-8");
        } finally {
            IoUtil.closeQuietly(in);
        }
    }
}
