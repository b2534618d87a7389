/*
 * Probes a download URL before any bytes are saved: it opens a connection, asks only for the first
 * two bytes when the task is resumable, and lets the status code decide what happens next. A 200
 * answer starts a single-stream transfer by handing this same open connection to a
 * DownloadReadTask on the task's executor. A 206 answer records the total length and finishes the
 * attempt. Redirects, 202, 204, 205, and unexpected codes on a new resumable task go around the
 * loop again. Any exception thrown inside the loop ends in the catch block, which lets
 * DownloadTask handle or report it.
 */
package cn.uc.downloadlib.logic;

import cn.uc.downloadlib.parameter.Constant;
import cn.uc.downloadlib.util.ConnectionFactory;
import cn.uc.downloadlib.util.IoUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * 发送http头请求，校验返回值
 */
final class DownloadHeadTask implements Runnable {

    /**
     * The task whose URL is probed; the catch block hands exceptions back to it directly.
     */
    private DownloadTask downloadTask;

    DownloadHeadTask(DownloadTask downloadTask) {
        this.downloadTask = downloadTask;
    }

    @Override
    public final void run() {
        // One Attempt is reused for every pass of the loop; it keeps the connection and the last
        // response code, which the catch block still needs for reporting.
        DownloadTask.Attempt attempt = downloadTask.new Attempt();


        try {
            DownloadTask.LOG.debug("Download#DownloadTask - tryDownloadHttpHead called");
            // The post-increment test runs the body maxRedirects times: with 5, the comparisons
            // 0<5 through 4<5 pass and 5<5 stops. Waiting answers (202, 204, 205, or the default
            // case on a new resumable task) use up a pass just as redirects do.
            for (int redirectionCount = 0; redirectionCount++ < DownloadConfig.getInstance().maxRedirects; ) {

                // 连接. An earlier answer's connection (202, 204, 205 or a waiting default) is
                // let go before a new one replaces it.
                attempt.reset();
                attempt.connection = (HttpURLConnection) ConnectionFactory.openConnection(attempt.task.url);

                // 统计信息增加连接数
                attempt.task.stats.record(attempt.task.taskId, "ConnectCount", 1L,
                        true);

                // 需要时设置Host header
                if (IoUtils.needsHostHeader(attempt.task.url.getHost())) {
                    attempt.connection.setRequestProperty("Host", attempt.task.hostHeader);
                }

                //当支持断点续传时，发送HTTP header来获取文件类型，支持范围等信息。
                //否则需要完整可靠的Header信息，判断是否具备开始任务的条件。
                if (attempt.task.resumable) {
                    attempt.configure(attempt.connection);
                    // Asking for a two-byte range keeps the probe cheap, while a server that
                    // supports ranges still answers 206 with the total size.
                    attempt.connection.setRequestProperty("Range", "bytes=0-1");
                } else {
                    attempt.configure(attempt.connection);
                }
                // getResponseCode sends the request and blocks until the status line arrives; an
                // IOException here goes straight to the catch block.
                attempt.responseCode = attempt.connection.getResponseCode();

                DownloadTask.LOG.debug("Download#DownloadTask - tryDownloadHttpHead called "
                        + "responseCode:"
                        + attempt.responseCode);

                switch (attempt.responseCode) {

                    // 服务器返回完整内容，单线程下载
                    case HttpURLConnection.HTTP_OK:
                        // Only a content type the attempt accepts goes on; any other type fails
                        // with error 302.
                        if (attempt.isAcceptedType(attempt.connection.getContentType())) {
                            DownloadTask.setFileLength(attempt.task,
                                    attempt.connection.getContentLength());
                            // A saved total length must agree with the server's. Saved 0 means
                            // nothing is known yet and is accepted, while saved 1000 against a new
                            // length of 1200 throws error 309.
                            if (attempt.task.progress.getTotalLength() != 0
                                    && attempt.task.progress.getTotalLength() != attempt.task.contentLength) {
                                throw new DownloadException(309, "saved "
                                        + "file length is not match with content length");
                            }

                            // Progress is cleared because a 200 answer carries the whole body, so
                            // the transfer restarts at offset 0.
                            attempt.task.progress.reset();
                            attempt.task.progress.setTotalLength(attempt.task.contentLength);

                            DownloadTask.LOG.debug("Download#DownloadTask - singleThreadDownload "
                                    + "called");
                            DownloadTask.startDownload(attempt.task, 0L);

                            if (attempt.task.listener != null) {
                                attempt.task.listener.onReceiveFileLength(attempt.task.fileId,
                                        attempt.task.contentLength);
                            }

                            // The task ends up tracking only this attempt: the list is created
                            // with room for one, or emptied of earlier attempts.
                            if (attempt.task.attempts == null) {
                                attempt.task.attempts = new ArrayList<DownloadTask.Attempt>(1);
                            } else {
                                attempt.task.attempts.clear();
                            }


                            // The open connection goes to the reader instead of being reset, so
                            // this branch returns at once rather than looping back to
                            // attempt.reset(); the future is kept on the attempt.
                            final DownloadReadTask readTask = new DownloadReadTask(attempt);
                            attempt.future = DownloadTask.submitTask(attempt.task, readTask);

                            attempt.task.attempts.add(attempt);
                        } else {
                            throw new DownloadException(302,
                                    "wrong content type");
                        }
                        return;

                    //任务已被接受，但是还没有到可以执行的状态，保持等待
                    case HttpURLConnection.HTTP_ACCEPTED:
                        // The server is not ready yet; the state is updated and the loop probes
                        // again, using up one pass.
                        DownloadTask.updateState(attempt.task, false);
                        break;

                    //无内容
                    case HttpURLConnection.HTTP_NO_CONTENT:
                        // Handled like 202: there is no body to read, so the loop probes again.
                        DownloadTask.updateState(attempt.task, false);
                        break;

                    //服务器已完成了请求,客户端可重置内容
                    case HttpURLConnection.HTTP_RESET:
                        DownloadTask.updateState(attempt.task, false);
                        break;

                    // only when Range header sent
                    case HttpURLConnection.HTTP_PARTIAL:
                        // Only a ranged request gets this answer. The total comes from
                        // attempt.contentLength(), since this answer's Content-Length covers only
                        // the two requested bytes.
                        if (attempt.isAcceptedType(attempt.connection.getContentType())) {
                            DownloadTask.setFileLength(attempt.task,
                                    attempt.contentLength());
                            if (attempt.task.progress.getTotalLength() != 0
                                    && attempt.task.progress.getTotalLength() != attempt.task.contentLength) {
                                throw new DownloadException(309, "saved "
                                        + "file length is not match with content length");
                            }
                            // Unlike the 200 branch, progress is not reset here, so bytes received
                            // earlier are kept.
                            attempt.task.progress.setTotalLength(attempt.task.contentLength);
                            attempt.finish();

                        } else {
                            throw new DownloadException(302,
                                    "wrong content type");
                        }
                        return;

                    // The three redirect codes fall through to one shared handler.
                    case HttpURLConnection.HTTP_MOVED_PERM:

                    case HttpURLConnection.HTTP_MOVED_TEMP:

                    case HttpURLConnection.HTTP_SEE_OTHER:
                        final String location = attempt.connection.getHeaderField("Location");
                        attempt.task.url = new URL(attempt.task.url, location);
                        DownloadTask.updateUrl(attempt.task, attempt.task.url);
                        DownloadTask.LOG.debug("Download#DownloadTask - redirecting to: "
                                + attempt.task.url.toString());

                        // The redirect answer's connection is released before the next pass opens
                        // a new one.
                        attempt.reset();
                        attempt.task.stats.record(attempt.task.taskId, "RedirectTimes",
                                1L, true);
                        break;

                    // A new resumable task waits and retries on an unexpected code. A task in
                    // CONTINUE_TASK mode, or a non-resumable one, fails with error 300 carrying
                    // the code.
                    default:

                        // 支持断点续传，并且当前不是继续已有任务状态的情况下，走等待任务的逻辑
                        if (attempt.task.resumable
                                && attempt.task.createMode != Constant.CreateTaskMode
                                .CONTINUE_TASK) {
                            DownloadTask.updateState(attempt.task, false);
                            break;
                        }

                        // 不支持断点续传，或者需要进行继续已有任务逻辑
                        throw new DownloadException(300, "wrong response "
                                + "code:"
                                + attempt.responseCode);
                }
            }
            // Reached only when every pass ended in a redirect or a waiting answer; the last
            // response code goes into the message.
            throw new DownloadException(300, "redirect count over 5,"
                    + "wrong response code:"
                    + attempt.responseCode);

        } catch (Exception ex) {
            // The attempt is reset so no connection stays open. If DownloadTask does not take up
            // the exception, it is reported with the last response code seen.
            DownloadTask.LOG.warn(ex);
            attempt.reset();
            if (!DownloadTask.tryHandleException(this.downloadTask, ex)) {
                DownloadTask.reportError(this.downloadTask, ex, attempt.responseCode);
            }
        }
    }
}
