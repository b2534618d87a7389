/*
 * Carries a numeric failure code with a message or cause; DownloadTask.onError passes the code on
 * to Listener.onError.
 */
package cn.uc.downloadlib.logic;

public class DownloadException extends Exception {

    private final int code;

    public DownloadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DownloadException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
