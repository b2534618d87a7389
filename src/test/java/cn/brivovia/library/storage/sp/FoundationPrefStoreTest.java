/*
 * Checks that a resume record handed to ResumeDownloadExecutor is stored under the key resume_task
 * and can be read back through GlobalProcessSharePrefUtil.
 */
package cn.brivovia.library.storage.sp;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.alibaba.game.assistant.download.ResumeDownloadExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundationPrefStoreTest {

    @Test
    public void recordStoredByResumeExecutorIsReadThroughGlobalUtil() {
        Bundle data = new Bundle();
        data.putString("resume_record", "{\"gameId\":3}");
        // No callback is passed. The default "{}" would come back if the record had not been
        // stored.
        new ResumeDownloadExecutor().handleBusiness(data, null);

        assertEquals("{\"gameId\":3}", GlobalProcessSharePrefUtil.getFromChannelProcess("resume_task", "{}"));
    }
}
