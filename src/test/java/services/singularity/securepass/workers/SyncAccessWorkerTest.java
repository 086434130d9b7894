/*
 * Runs SyncAccessWorker once through WorkManager against a local backend server and checks what it
 * leaves in the PreferenceStore. Before each test, setUp starts a fresh phone process and its
 * providers, signs user 101 in, and stores the access token. run() enqueues a single request,
 * polls for up to 20 seconds until the work has finished, and returns its final state. One test
 * expects success, with the access list and every door's key cached. The other flags the user's
 * device as restricted and expects the work to fail and the stored user id to be cleared.
 */
package services.singularity.securepass.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.support.PreferenceStore;
import app.support.SyncSettings;
import testing.Backend;
import testing.Phone;

@RunWith(RobolectricTestRunner.class)
public class SyncAccessWorkerTest {
    private Application app;
    private Backend backend;
    private PreferenceStore store;

    @Before
    public void setUp() throws Exception {
        Phone.newProcess();
        Phone.startProviders();
        app = RuntimeEnvironment.getApplication();
        backend = new Backend();
        store = new PreferenceStore(app);
        store.setCustomUserId(101);
        // Sign-in must come after the Backend constructor, because that constructor points the
        // app's base-URL system properties at the new server.
        store.setAccessToken(backend.signIn("asha@example.com", "asha1234").get("AT").getAsString());
    }

    @After
    public void tearDown() {
        // stop() also clears those base-URL properties, so a later test cannot reach a server that
        // has stopped.
        backend.stop();
    }

    private WorkInfo.State run() {
        OneTimeWorkRequest request = OneTimeWorkRequest.from(SyncAccessWorker.class);
        WorkManager.getInstance(app).enqueue(request);
        // The state is read again after the wait, so run returns the finished state rather than
        // whatever was seen mid-poll.
        Phone.await(() -> Phone.workState(app, request).isFinished(), 20000);
        return Phone.workState(app, request);
    }

    @Test
    public void theSyncCachesTheAccessListAndEveryDoorsKey() {
        assertEquals(WorkInfo.State.SUCCEEDED, run());
        assertTrue(SyncSettings.syncRunning);
        assertEquals(2, store.getAccessList().getNodes().size());
        assertNotNull(store.getDeviceKey("N1", "D1", "DEV1"));
        assertNotNull(store.getDeviceKey("N1", "D2", "DEV2"));
        assertNotNull(store.getDeviceKey("N2", "D3", "DEV3"));
    }

    @Test
    public void aRestrictedDeviceIsSignedOutAndTheSyncStops() {
        // The restriction is set on the running server's user record after sign-in, so it affects
        // only what the worker fetches.
        backend.server.findUser("asha@example.com").addProperty("deviceRestriction", true);
        assertEquals(WorkInfo.State.FAILED, run());
        assertFalse(store.hasCustomUserId());
    }
}
