/*
 * Checks that Logger fills printf-style arguments and turns a lone throwable into its stack trace.
 * It logs under the last dotted component of its name, and a key=value config file sets its level.
 * loadConfig reports whether the file could be read.
 */
package cn.brivovia.library.stat.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FoundationLoggerTest {

    /**
     * Logged under the tag FoundationLog, the part after the last dot, which is the tag the
     * assertions read.
     */
    private final Logger logger = Logger.getLogger("a.b.FoundationLog");

    @After
    public void resetLevel() throws IOException {
        // The level set by loadConfig outlives a test, so reloading level=trace after each one
        // keeps the warn config from hiding lines in later tests.
        Logger.loadConfig(writeConfig("level=trace").getPath());
    }

    @Test
    public void formatsArgumentsAndLogsThrowableStackTrace() {
        ShadowLog.clear();
        // %d is filled with 42, giving stopDownload#gameId:42, and e logs at ERROR.
        logger.e("stopDownload#gameId:%d", 42);
        // With only a throwable, the message is its stack trace, which starts with the class name
        // and the message.
        logger.warn(new IllegalStateException("boom"));

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FoundationLog");
        assertEquals(2, logs.size());
        assertEquals(Log.ERROR, logs.get(0).type);
        assertEquals("stopDownload#gameId:42", logs.get(0).msg);
        assertEquals(Log.WARN, logs.get(1).type);
        assertTrue(logs.get(1).msg.startsWith("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void configFileSetsLevelAndMissingFileIsReported() throws IOException {
        // A path that does not exist makes loadConfig return false rather than throw.
        assertFalse(Logger.loadConfig(new File(RuntimeEnvironment.getApplication().getFilesDir(), "none.conf").getPath()));
        assertTrue(Logger.loadConfig(writeConfig("level=warn").getPath()));
        ShadowLog.clear();
        // Debug is below warn, so only the error line below may be logged.
        logger.debug("hidden");
        logger.error("shown");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FoundationLog");
        assertEquals(1, logs.size());
        assertEquals("shown", logs.get(0).msg);
    }

    /**
     * Always writes the same NGLog.conf in the app's files dir, so each call replaces the previous
     * config.
     */
    private static File writeConfig(String text) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "NGLog.conf");
        FileWriter writer = new FileWriter(file);
        writer.write(text + "\n");
        writer.close();
        return file;
    }
}
