/*
 * Runs SyncAccessKeysWorker once through WorkManager against the backend server and checks that
 * AccessStore then holds a cached lock response for each of the user's three devices. The access
 * token from a password sign-in is stored before the work is enqueued. The test waits up to 20
 * seconds for the work to finish. The finally block stops the server even when an assertion fails.
 */
package services.singularity.singularitysmartlocksdk.sdk.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lockmanager.AccessStore;
import testing.Backend;
import testing.Phone;

@RunWith(RobolectricTestRunner.class)
public class SyncAccessKeysWorkerTest {

    @Test
    public void fetchesTheKeysOfEveryLockTheUserMayOpen() throws Exception {
        Phone.newProcess();
        Phone.startProviders();
        Application app = RuntimeEnvironment.getApplication();
        Backend backend = new Backend();
        try {
            AccessStore store = AccessStore.getInstance(app);
            store.setAccessToken(backend.signIn("asha@example.com", "asha1234").get("AT").getAsString());
            OneTimeWorkRequest request = OneTimeWorkRequest.from(SyncAccessKeysWorker.class);
            WorkManager.getInstance(app).enqueue(request);
            // The state is read again after the wait, so the assertion sees the finished state.
            Phone.await(() -> Phone.workState(app, request).isFinished(), 20000);

            assertEquals(WorkInfo.State.SUCCEEDED, Phone.workState(app, request));
            // Cached responses are looked up by three ids; DEV1 must come back as type SPAC and
            // DEV2 as NORMAL_LOCK, while DEV3 only needs to be present.
            assertEquals("SPAC", store.findCachedLockResponse("N1", "D1", "DEV1").getLockType());
            assertEquals("NORMAL_LOCK", store.findCachedLockResponse("N1", "D2", "DEV2").getLockType());
            assertNotNull(store.findCachedLockResponse("N2", "D3", "DEV3"));
        } finally {
            backend.stop();
        }
    }
}
