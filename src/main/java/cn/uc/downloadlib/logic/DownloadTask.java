/*
 * Runs one download as a chain of executor jobs that share this task's volatile state. start
 * submits the probe job. An Attempt's finish either completes the task or calls resumeFrom, and
 * readFrom streams the 206 body into the file in append mode. The static helpers move the state
 * machine, report progress throttled by progressInterval, and end the task through onFinished,
 * onError or the quiet onAborted path. stop only sets flags; the running read notices them and
 * ends through those same helpers.
 */
package cn.uc.downloadlib.logic;

import cn.brivovia.library.stat.log.Logger;
import cn.uc.downloadlib.parameter.Constant;
import cn.uc.downloadlib.util.ConnectionFactory;
import cn.uc.downloadlib.util.IoUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads one URL into one file. DownloadHeadTask probes the server; a 200 answer is read from
 * byte 0 by DownloadReadTask, a 206 answer continues the saved file with a Range request.
 */
public class DownloadTask {

    static final Logger LOG = Logger.getLogger(DownloadTask.class.getName());

    /**
     * Starts at 0, so the first task gets id 1; ids key the shared Statistics and are unique
     * within the process.
     */
    private static final AtomicInteger TASK_IDS = new AtomicInteger();

    /**
     * Cached pool: each job reuses an idle thread or gets a new one, and the threads are daemons,
     * so they do not keep the process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "DownloadTask");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * IDLE until start; WAITING after start and between requests; RUNNING once a 206 body begins;
     * STOPPED, FINISHED and FAILED end the task. updateState never overwrites STOPPED, and the
     * ending helpers check for it first.
     */
    static final int STATE_IDLE = 0;
    static final int STATE_WAITING = 1;
    static final int STATE_RUNNING = 2;
    static final int STATE_STOPPED = 3;
    static final int STATE_FINISHED = 4;
    static final int STATE_FAILED = 5;

    public interface Listener {

        void onReceiveFileLength(int fileId, long fileLength);

        void onProgress(int fileId, long receivedLength, long totalLength, long speed);

        void onFinished(int fileId, long receivedLength, long totalLength, long costMillis);

        /**
         * errorCode is the DownloadException code, responseCode the last HTTP answer.
         */
        void onError(int fileId, long receivedLength, int errorCode, int responseCode);
    }

    final int taskId;
    final int fileId;
    final File targetFile;
    final Listener listener;
    final Constant.CreateTaskMode createMode;
    final boolean resumable = true;
    /**
     * Shared by every task; each task's entries live from start until an ending helper removes
     * them.
     */
    final Statistics stats = Statistics.INSTANCE;
    final Progress progress = new Progress();

    /**
     * These fields are written and read on different executor threads, hence volatile.
     */
    volatile URL url;
    /**
     * Sent as the Host header when the URL names the server by IP address; it starts as the first
     * URL's host and changes only to a named host.
     */
    String hostHeader;
    /**
     * A negative value means unknown, and checkChunk then applies no upper bound.
     */
    volatile long contentLength;
    volatile boolean waitingFirstByte;
    volatile int errorCode;
    /**
     * Holds the single current Attempt once resumeFrom has run, null before; stop reads it to halt
     * the read.
     */
    volatile ArrayList<Attempt> attempts;
    volatile int state = STATE_IDLE;

    /**
     * Speed window, touched by the reading thread: start time, bytes since then, and whether any
     * report has gone out.
     */
    private long windowStart;
    private long windowBytes;
    private boolean progressReported;

    /**
     * savedLength is the file length known from an earlier run (0 when unknown). An existing file
     * is the part already received when it was downloaded from the same URL, kept beside it;
     * another download's file is replaced from byte 0.
     */
    public DownloadTask(int fileId, String url, File targetFile, long savedLength, Listener listener)
            throws MalformedURLException {
        this.taskId = TASK_IDS.incrementAndGet();
        this.fileId = fileId;
        this.url = new URL(url);
        this.hostHeader = this.url.getHost();
        this.targetFile = targetFile;
        this.listener = listener;
        // Total starts as the caller's saved length; received starts as the bytes already on disk.
        progress.setTotalLength(savedLength);
        File urlFile = new File(targetFile.getPath() + ".url");
        // readUrl gives null for a missing or unreadable side file, so a first run counts as a
        // different URL: the target is deleted and the URL recorded.
        if (!url.equals(readUrl(urlFile))) {
            targetFile.delete();
            writeUrl(urlFile, url);
        }
        // File.length is 0 for a missing file, so a deleted or new target gives NEW_TASK; any
        // bytes left give CONTINUE_TASK, and the read later resumes after them.
        long received = targetFile.length();
        progress.updateReceivedLength(received);
        createMode = received > 0 ? Constant.CreateTaskMode.CONTINUE_TASK : Constant.CreateTaskMode.NEW_TASK;
    }

    /**
     * Reads the length-prefixed modified UTF-8 that writeUrl stores; any IOException, including an
     * empty file, yields null.
     */
    static String readUrl(File file) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            return in.readUTF();
        } catch (IOException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Failures are only logged, and the task goes on without a recorded URL.
     */
    static void writeUrl(File file, String url) {
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(file));
            out.writeUTF(url);
        } catch (IOException e) {
            LOG.warn(e);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Must come before the other jobs: it sets WAITING, so isActive holds, and it opens the
     * Statistics entry that later record calls need.
     */
    public void start() {
        state = STATE_WAITING;
        stats.start(taskId);
        submitTask(this, new DownloadHeadTask(this));
    }

    /**
     * The running read ends before its next write; a stopped task reports nothing more.
     */
    public void stop() {
        // Set before the flags are cleared, so a read leaving its loop already finds STOPPED and
        // its onFinished or onError call turns into onAborted.
        state = STATE_STOPPED;
        ArrayList<Attempt> current = attempts;
        if (current != null) {
            // Iterates an array copy of the list rather than the list itself.
            for (Object attempt : current.toArray()) {
                ((Attempt) attempt).running = false;
            }
        }
    }

    /**
     * The returned Future lets resumeFrom keep a handle on the read job.
     */
    static Future<?> submitTask(DownloadTask task, Runnable runnable) {
        LOG.debug("Download#DownloadTask - submit %s for task %d", runnable.getClass().getSimpleName(), task.taskId);
        return EXECUTOR.submit(runnable);
    }

    /**
     * Sets the limit that checkChunk and Attempt.finish compare against, and records it without
     * accumulating.
     */
    static void setFileLength(DownloadTask task, long length) {
        task.contentLength = length;
        task.stats.record(task.taskId, "FileLength", length, false);
    }

    /**
     * The body starts arriving from the given file offset.
     */
    static void startDownload(DownloadTask task, long offset) {
        // Resets the speed window so the first report measures from when this body began, not from
        // an earlier request.
        updateState(task, true);
        task.waitingFirstByte = true;
        task.windowStart = System.currentTimeMillis();
        task.windowBytes = 0;
        task.stats.record(task.taskId, "StartOffset", offset, false);
    }

    static void updateState(DownloadTask task, boolean running) {
        if (task.state != STATE_STOPPED) {
            task.state = running ? STATE_RUNNING : STATE_WAITING;
        }
    }

    /**
     * Only a named host replaces hostHeader; a new URL with an IP address keeps the earlier name
     * for its Host header.
     */
    static void updateUrl(DownloadTask task, URL url) {
        if (!IoUtils.needsHostHeader(url.getHost())) {
            task.hostHeader = url.getHost();
        }
    }

    static void markFirstByte(DownloadTask task, boolean waiting) {
        task.waitingFirstByte = waiting;
    }

    static boolean isActive(DownloadTask task) {
        return task.state == STATE_RUNNING || task.state == STATE_WAITING;
    }

    /**
     * A chunk is written only inside the file: from its start, and not past the known length.
     */
    static boolean checkChunk(DownloadTask task, long offset, long written, byte[] data) {
        // With contentLength 1000, a chunk at offset 1000 passes and one at 1001 fails.
        return data != null && offset >= written && (task.contentLength < 0 || offset <= task.contentLength);
    }

    static void onBytesWritten(DownloadTask task, int length) {
        // Bytes accumulate even when no report is made, so the next report's speed covers the
        // whole window.
        task.windowBytes += length;
        long now = System.currentTimeMillis();
        long elapsed = now - task.windowStart;
        // The first call always reports; after that, at most one report goes out per
        // progressInterval.
        if (task.progressReported && elapsed < DownloadConfig.getInstance().progressInterval) {
            return;
        }
        // Bytes per second: 8192 bytes over 500 ms gives 8192*1000/500 = 16384; the max with 1
        // avoids dividing by zero when elapsed is 0.
        long speed = task.windowBytes * 1000 / Math.max(elapsed, 1L);
        task.progressReported = true;
        task.windowStart = now;
        task.windowBytes = 0;
        // A stopped or ended task reports no progress.
        if (task.listener != null && isActive(task)) {
            task.listener.onProgress(task.fileId, task.progress.getReceivedLength(),
                    task.progress.getTotalLength(), speed);
        }
    }

    /**
     * A stopped task takes its exceptions quietly.
     */
    static boolean tryHandleException(DownloadTask task, Exception ex) {
        // Returns true when a stop absorbed the exception; otherwise the caller handles it.
        if (task.state == STATE_STOPPED) {
            onAborted(task);
            return true;
        }
        return false;
    }

    static void reportError(DownloadTask task, Exception ex, int responseCode) {
        // errorCode holds the HTTP response code; the error code itself comes from ex in onError.
        task.errorCode = responseCode;
        onError(task, ex);
    }

    static void onAborted(DownloadTask task) {
        // Also reached when a read finds its chunk invalid or the task inactive; only a stopped
        // task ends quietly, and any other state becomes failure 309.
        if (task.state != STATE_STOPPED) {
            onError(task, new DownloadException(309, "chunk is out of the file"));
            return;
        }
        LOG.debug("Download#DownloadTask - task %d stopped at %d", task.taskId, task.progress.getReceivedLength());
        // Drops the statistics without telling the listener anything.
        task.stats.remove(task.taskId);
    }

    static void onFinished(DownloadTask task) {
        if (task.state == STATE_STOPPED) {
            onAborted(task);
            return;
        }
        task.state = STATE_FINISHED;
        // Read before remove, which drops the start time and would make the cost 0.
        long cost = task.stats.getElapsedTime(task.taskId);
        LOG.debug("Download#DownloadTask - task %d finished, stats:%s", task.taskId, task.stats.remove(task.taskId));
        if (task.listener != null) {
            task.listener.onFinished(task.fileId, task.progress.getReceivedLength(),
                    task.progress.getTotalLength(), cost);
        }
    }

    static void onError(DownloadTask task, Exception ex) {
        if (task.state == STATE_STOPPED) {
            onAborted(task);
            return;
        }
        task.state = STATE_FAILED;
        int code;
        // A DownloadException keeps its own code, any other IOException becomes 308, and
        // everything else becomes 0.
        if (ex instanceof DownloadException) {
            code = ((DownloadException) ex).getCode();
        } else {
            code = ex instanceof IOException ? 308 : 0;
        }
        LOG.warn("Download#DownloadTask - task %d failed, code:%d responseCode:%d %s", task.taskId, code,
                task.errorCode, ex);
        task.stats.remove(task.taskId);
        if (task.listener != null) {
            task.listener.onError(task.fileId, task.progress.getReceivedLength(), code, task.errorCode);
        }
    }

    /**
     * Continues the file from offset with a Range request.
     */
    static void resumeFrom(DownloadTask task, final long offset) {
        // Only one Attempt is live. The list is cleared rather than replaced, and the new attempt
        // is added before its job is submitted, so a stop arriving meanwhile already reaches it.
        final Attempt attempt = task.new Attempt();
        if (task.attempts == null) {
            task.attempts = new ArrayList<Attempt>(1);
        } else {
            task.attempts.clear();
        }
        task.attempts.add(attempt);
        attempt.future = submitTask(task, new Runnable() {
            @Override
            public void run() {
                attempt.readFrom(offset);
            }
        });
    }

    /**
     * One request of the task: its connection and the answer to it.
     */
    final class Attempt {

        /**
         * The outer task, passed to the static helpers.
         */
        final DownloadTask task = DownloadTask.this;
        HttpURLConnection connection;
        /**
         * Last HTTP code of this attempt; copied to errorCode when the read throws.
         */
        int responseCode;
        Future<?> future;
        /**
         * Cleared only by stop; the read loop checks it before each read.
         */
        volatile boolean running = true;

        void configure(HttpURLConnection connection) {
            // Redirects are followed by DownloadHeadTask itself.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(DownloadConfig.getInstance().connectTimeout);
            connection.setReadTimeout(DownloadConfig.getInstance().readTimeout);
            // Asks for an uncompressed body, so the bytes read match the file offsets that the
            // Range header counts.
            connection.setRequestProperty("Accept-Encoding", "identity");
        }

        /**
         * A web page in place of the file is what a portal or a hijacked answer sends.
         */
        boolean isAcceptedType(String contentType) {
            // Locale.ENGLISH keeps lower-casing independent of the device locale; a missing type
            // is accepted, and "Text/HTML; charset=utf-8" is rejected.
            return contentType == null || !contentType.toLowerCase(Locale.ENGLISH).startsWith("text/html");
        }

        /**
         * The whole file length from "Content-Range: bytes 0-1/length", -1 when not given.
         */
        long contentLength() {
            // For "bytes 0-1/2048" the part after the last slash gives 2048; "*", or a header with
            // no slash, fails to parse, is logged, and gives -1.
            String range = connection.getHeaderField("Content-Range");
            if (range != null) {
                int slash = range.lastIndexOf('/');
                try {
                    return Long.parseLong(range.substring(slash + 1).trim());
                } catch (NumberFormatException e) {
                    LOG.warn(e);
                }
            }
            return -1L;
        }

        /**
         * Ends the probe and continues from the saved length.
         */
        void finish() {
            // Releases the probe's connection before the outcome is decided.
            reset();
            // A saved file already as long as the server's length needs no request; otherwise the
            // read resumes at the saved length, e.g. 4096 of 10000 bytes gives Range bytes=4096-.
            if (progress.getReceivedLength() == contentLength) {
                onFinished(task);
            } else {
                resumeFrom(task, progress.getReceivedLength());
            }
        }

        void reset() {
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            future = null;
        }

        /**
         * Runs on an executor thread; every exit passes through the finally, which closes both
         * streams and disconnects.
         */
        void readFrom(long offset) {
            FileOutputStream out = null;
            InputStream in = null;
            ByteChunk.Buffer chunk = new ByteChunk.Buffer();
            chunk.offset = offset;
            try {
                connection = (HttpURLConnection) ConnectionFactory.openConnection(url);
                // An IP-address URL carries the stored host name.
                if (IoUtils.needsHostHeader(url.getHost())) {
                    connection.setRequestProperty("Host", hostHeader);
                }
                configure(connection);
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
                responseCode = connection.getResponseCode();
                // Only 206 is accepted, since the body is appended at offset and must start there.
                if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                    throw new DownloadException(300, "wrong response code:" + responseCode);
                }
                startDownload(task, offset);
                // Append mode: writing continues after the bytes already on disk, which requires
                // offset to equal the file's length.
                out = new FileOutputStream(targetFile, true);
                in = connection.getInputStream();
                int read;
                // The loop ends at end of stream or once stop has cleared running; a read of 0
                // bytes is skipped.
                while (running && (read = in.read(chunk.data)) >= 0) {
                    if (read == 0) {
                        continue;
                    }
                    // Records the time from start to the first body byte, once per request.
                    if (waitingFirstByte) {
                        stats.record(taskId, "GetFirstByteDuration", stats.getElapsedTime(taskId), false);
                        markFirstByte(task, false);
                    }
                    // Checked before writing, so a stopped or ended task writes nothing more.
                    if (!isActive(task) || !checkChunk(task, chunk.offset, chunk.written, chunk.data)) {
                        onAborted(task);
                        return;
                    }
                    out.write(chunk.data, 0, read);
                    chunk.written += read;
                    chunk.offset += read;
                    // Received length is the absolute file position, not this request's byte
                    // count: resuming at 4096 and reading 100 gives 4196.
                    progress.updateReceivedLength(chunk.offset);
                    onBytesWritten(task, read);
                }
                // After a stop this still goes through onFinished or onError, which turn into
                // onAborted; a short stream ends as failure 314.
                if (progress.isComplete()) {
                    onFinished(task);
                } else {
                    onError(task, new DownloadException(314, ""));
                }
            } catch (Exception ex) {
                // An IOException becomes 308 with it as the cause; other exceptions, including the
                // 300 DownloadException, pass on as they are.
                errorCode = responseCode;
                onError(task, ex instanceof IOException ? new DownloadException(308, ex) : ex);
            } finally {
                IoUtils.closeQuietly(in);
                IoUtils.closeQuietly(out);
                // Disconnects and drops the future whatever the outcome.
                reset();
            }
        }
    }

    static final class Progress {

        private volatile long totalLength;
        private volatile long receivedLength;

        long getTotalLength() {
            return totalLength;
        }

        void setTotalLength(long totalLength) {
            this.totalLength = totalLength;
        }

        long getReceivedLength() {
            return receivedLength;
        }

        void updateReceivedLength(long receivedLength) {
            this.receivedLength = receivedLength;
        }

        void reset() {
            totalLength = 0;
            receivedLength = 0;
        }

        /**
         * Without a known length, a stream read to its end is the whole file.
         */
        boolean isComplete() {
            // A negative total means unknown, and any data read counts as complete; otherwise the
            // lengths must match exactly, so 9999 of 10000 is incomplete.
            return totalLength < 0 ? receivedLength > 0 : receivedLength == totalLength;
        }
    }

    /**
     * Counters of every running task, by task id.
     */
    static final class Statistics {

        static final Statistics INSTANCE = new Statistics();

        private final Map<Integer, Map<String, Long>> values = new ConcurrentHashMap<Integer, Map<String, Long>>();
        private final Map<Integer, Long> startTimes = new ConcurrentHashMap<Integer, Long>();

        /**
         * Starting a task id again replaces its start time and empties its counters.
         */
        void start(int taskId) {
            startTimes.put(taskId, System.currentTimeMillis());
            values.put(taskId, new ConcurrentHashMap<String, Long>());
        }

        /**
         * Does nothing for an id not started or already removed; with accumulate, 5 then 3 under
         * one key gives 8, and without it 3.
         */
        void record(int taskId, String key, long value, boolean accumulate) {
            Map<String, Long> taskValues = values.get(taskId);
            if (taskValues != null) {
                Long old = taskValues.get(key);
                taskValues.put(key, accumulate && old != null ? old + value : value);
            }
        }

        long getElapsedTime(int taskId) {
            Long start = startTimes.get(taskId);
            return start == null ? 0L : System.currentTimeMillis() - start;
        }

        /**
         * Returns the counters so callers can log them, or null if already removed.
         */
        Map<String, Long> remove(int taskId) {
            startTimes.remove(taskId);
            return values.remove(taskId);
        }
    }
}
