/*
 * Robolectric tests of the IPC layer. One writes and reads a value through
 * GlobalProcessSharePrefUtil's channel-process calls; the other runs EchoBusiness through
 * IPCManager and checks what its callback delivers.
 */
package cn.brivovia.library.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Bundle;
import android.os.RemoteException;

import cn.brivovia.library.storage.sp.GlobalProcessSharePrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IpcCallTest {

    /** Runs in the endpoint; answers through the caller's callback binder. */
    public static class EchoBusiness implements IIPCBusiness {
        @Override
        public IIPCBusiness getBusiness() {
            // Hands back this same object, so no separate implementation is needed.
            return this;
        }

        @Override
        public Bundle handleBusiness(Bundle bundle, IIPCCallback callback) {
            Bundle answer = new Bundle();
            answer.putString("echo", bundle.getString("cmd"));
            try {
                // The answer travels only through the callback. The null return carries nothing,
                // so the test reads the result from what the callback stored.
                callback.onCallback(answer);
            } catch (RemoteException e) {
                // Rethrown as an unchecked error, since handleBusiness cannot declare
                // RemoteException.
                throw new AssertionError(e);
            }
            return null;
        }
    }

    @Test
    public void channelProcessPreferenceWrittenThenRead() {
        GlobalProcessSharePrefUtil.putInChannelProcess("ipc_test_key", "stored");

        assertEquals("stored", GlobalProcessSharePrefUtil.getFromChannelProcess("ipc_test_key", "default"));
        // A key that was never written yields the default that was passed in.
        assertEquals("default", GlobalProcessSharePrefUtil.getFromChannelProcess("ipc_missing_key", "default"));
    }

    @Test
    public void executeRunsBusinessInEndpointAndCallsBack() {
        // A one-slot array lets the anonymous callback store its result. The assertions right
        // after execute require the callback to have run before execute returns.
        final Bundle[] received = new Bundle[1];
        Bundle command = new Bundle();
        command.putString("cmd", "ping");

        IPCManager.getInstance().execute(EchoBusiness.class, new IPCCallback() {
            @Override
            public void onCallback(Bundle bundle) {
                received[0] = bundle;
            }
        }, command);

        assertNotNull(received[0]);
        assertEquals("ping", received[0].getString("echo"));
    }
}
