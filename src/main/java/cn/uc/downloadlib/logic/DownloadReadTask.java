/*
 * Streams the body of an already open HTTP response into the task's target file. Reads are
 * collected in a chunk buffer, which is written out when it is full or when the stream ends. Each
 * write is preceded by an activity and chunk check and followed by progress updates. Afterwards
 * the task either finishes, restarts from zero or fails with error 314, and the streams are closed
 * and the attempt reset in every case.
 */
package cn.uc.downloadlib.logic;

import cn.uc.downloadlib.util.IoUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 读取HTTP流
 */
final class DownloadReadTask implements Runnable {

    private DownloadTask.Attempt attempt;

    DownloadReadTask(DownloadTask.Attempt attempt) {
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        FileOutputStream out = null;
        InputStream in = null;
        ByteChunk.Buffer byteChunk = new ByteChunk.Buffer();
        final byte[] buffer = byteChunk.data;
        final int limit = byteChunk.data.length;
        int read = 0;
        long readFileLen = 0L;
        // 缓冲区中尚未写入文件的字节数
        int bufferedLen = 0;


        try {
            // Opened without append, so the file is truncated and filled from byte 0, the offset
            // the head probe starts from.
            out = new FileOutputStream(this.attempt.task.targetFile);

            in = this.attempt.connection.getInputStream();
            while (this.attempt.running && read >= 0) {
                // Each read fills the buffer from bufferedLen onward. With a 4-byte buffer, reads
                // of 3 then 1 reach 4 and trigger a write; a read of -1 falls through and writes
                // whatever is buffered.
                read = in.read(buffer, bufferedLen, limit - bufferedLen);
                if (read > 0) {
                    if (this.attempt.task.waitingFirstByte) {
                        this.attempt.task.stats.record(attempt.task.taskId, "GetFirstByteDuration",
                                this.attempt.task.stats.getElapsedTime(attempt.task.taskId), false);

                        DownloadTask.markFirstByte(attempt.task, false);
                    }

                    bufferedLen += read;
                    if (bufferedLen < limit) {
                        continue;
                    }
                } else if (read == 0) {
                    continue;
                }


                // If the task is no longer active or checkChunk rejects the chunk, the task is
                // aborted; the finally block still closes both streams.
                if (!DownloadTask.isActive(this.attempt.task) || !DownloadTask.checkChunk(
                        this.attempt.task,
                        byteChunk.offset,
                        byteChunk.written,
                        byteChunk.data)) {
                    DownloadTask.onAborted(this.attempt.task);
                    return;
                }

                out.write(buffer, 0, bufferedLen);
                readFileLen += bufferedLen;
                this.attempt.task.progress.updateReceivedLength(readFileLen);
                byteChunk.written += bufferedLen;
                byteChunk.offset += bufferedLen;
                DownloadTask.onBytesWritten(this.attempt.task, bufferedLen);
                bufferedLen = 0;
            }

            if (this.attempt.task.progress.isComplete()) {
                DownloadTask.onFinished(this.attempt.task);

            } else if (this.attempt.task.progress.getReceivedLength() == 0 && this.attempt.task.resumable) {
                // If nothing was received on a resumable task, the transfer restarts from offset 0
                // instead of failing.
                DownloadTask.updateState(attempt.task, false);
                DownloadTask.resumeFrom(this.attempt.task, 0L);

            } else {
                DownloadTask.onError(this.attempt.task, new DownloadException(314, ""));
            }
        } catch (Exception ex) {
            DownloadTask.LOG.error(ex);
            this.attempt.task.errorCode = this.attempt.responseCode;
            // I/O failures are wrapped as error 308, and other exceptions pass through unchanged;
            // errorCode has already been set to the last HTTP status.
            if (ex instanceof IOException) {
                DownloadTask.onError(this.attempt.task, new DownloadException(308, ex));
            } else {
                DownloadTask.onError(this.attempt.task, ex);
            }
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
            this.attempt.reset();
        }
    }
}
