package cn.uc.downloadlib.logic;

public class DownloadConfig {

    private static final DownloadConfig INSTANCE = new DownloadConfig();

    /** Requests one probe may send, redirects and waiting answers included. */
    public int maxRedirects = 5;

    public int connectTimeout = 15000;

    public int readTimeout = 30000;

    /** Least time between two progress reports. */
    public long progressInterval = 500L;

    /** Size of the buffer a read task fills before writing. */
    public int chunkSize = 16 * 1024;

    public static DownloadConfig getInstance() {
        return INSTANCE;
    }
}
