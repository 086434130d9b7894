/*
 * Runs the lock SDK end to end inside a Robolectric test that a plain main method starts. main
 * turns the command-line arguments into system properties and runs the test class through JUnit.
 * run reads them back, signs in, passes the tokens to the CompositeLockManager singleton, then
 * works through the access list, key sync, cached keys, scan, unlock and logout in that order.
 * Each asynchronous step stores its outcome from its callback into a one-element array, and
 * Phone.await is given a condition on that array and a limit in milliseconds. A step that ends in
 * an error makes run return normally, which JUnit still counts as a pass.
 */
package apphost;

import android.app.Application;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import accessmodel.AccessItem;
import accessmodel.AccessItemDetail;
import accessmodel.LockResponse;
import api.ApiCallback;
import app.lock.LockError2;
import app.lock.LockEvent;
import app.support.PreferenceStore;
import lockcallbacks.AccessCallback;
import lockcallbacks.ScanCallback;
import lockcallbacks.UnlockFlowCallback;
import lockmanager.AccessStore;
import requests.LoginRequest;
import services.singularity.securepass.retrofit.model.LoginResponse;
import services.singularity.singularitysmartlocksdk.sdk.CompositeLockManager;
import services.singularity.singularitysmartlocksdk.sdk.workers.SyncAccessKeysWorker;
import testing.Phone;

/**
 * An example of the lock SDK's own calls, in the order a caller makes them: it signs in to the
 * backend, hands the SDK its tokens and an analytics listener, asks which locks the user may open,
 * runs the SDK's key-sync worker through WorkManager and reads the keys it cached, scans for them,
 * runs the unlock flow on the lock named and clears the SDK's data for logout, printing each result
 * as it comes back. It runs under the start's host (Robolectric, Bluetooth
 * on, the seed's stand-in lock in range) against the backend stand-in:
 *
 *   ./start example EMAIL PASSWORD LOCK
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class SdkExample {
    private static final PrintStream out = System.out;

    public static void main(String[] args) {
        // With fewer than three arguments the run exits with status 2, which keeps it apart from
        // the 1 that a failed test gives.
        if (args.length < 3) {
            out.println("usage: ./start example EMAIL PASSWORD LOCK");
            System.exit(2);
        }
        // Robolectric runs the example in a class loader of its own: the arguments go as properties.
        System.setProperty("example.email", args[0]);
        System.setProperty("example.password", args[1]);
        System.setProperty("example.lock", args[2]);
        // runClasses returns only after run has finished, and it collects failures instead of
        // throwing them, so each stack trace is printed here before the exit status is chosen: 0
        // when every test passed and 1 otherwise.
        org.junit.runner.Result result = JUnitCore.runClasses(SdkExample.class);
        result.getFailures().forEach(failure -> failure.getException().printStackTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // Every SDK call and request below is built on this Application.
        Application app = AppHost.startPhone();
        String lockName = System.getProperty("example.lock");

        // The caller's own sign-in gives the tokens the SDK works with.
        Object[] session = new Object[1];
        Map<String, String> credentials = new HashMap<>();
        credentials.put("emailId", System.getProperty("example.email"));
        credentials.put("password", System.getProperty("example.password"));
        // The callback writes into session because captured locals must be effectively final. On
        // success session holds the LoginResponse, and on refusal it holds a String, so null means
        // no answer yet. The trailing 1 is the request code that comes back as code.
        new LoginRequest().execute(credentials, new PreferenceStore(app), new ApiCallback() {
            @Override
            public void onSuccess(Object data, int code) {
                session[0] = data;
            }

            @Override
            public void onError(int errType, int code, String msg) {
                session[0] = "sign-in refused: " + msg;
            }
        }, 1);
        Phone.await(() -> session[0] != null, 15000);
        // A String here is the refusal message, and null means no answer came within 15 seconds;
        // both are printed and the run ends.
        if (!(session[0] instanceof LoginResponse)) {
            out.println(session[0]);
            return;
        }
        LoginResponse user = (LoginResponse) session[0];
        out.println("signed in as " + user.getFirstName() + " " + user.getLastName());

        // The analytics listener and tokens are set before any lock call, so every call below runs
        // with this user's session.
        CompositeLockManager locks = CompositeLockManager.getInstance(app);
        locks.setMPEventsCallback((name, params) -> out.println("analytics: " + name + " " + params));
        locks.setTokens(user.getAT(), user.getRT(), user.getMobileNo(), user.getEmailId());

        // access ends up holding the List of items on success or the LockError2 on failure, and
        // the instanceof List check below tells the two apart.
        Object[] access = new Object[1];
        locks.areLocksAccessible(new AccessCallback() {
            @Override
            public void onAccessResult(boolean accessible, List<AccessItem> accessItems) {
                // Collects every lock's advertised name across all sites; two sites with locks A
                // and B print "locks accessible: true: A B".
                StringBuilder names = new StringBuilder();
                for (AccessItem item : accessItems) {
                    for (AccessItemDetail detail : item.getDetails()) {
                        names.append(' ').append(detail.getValue());
                    }
                }
                out.println("locks accessible: " + accessible + ":" + names);
                access[0] = accessItems;
            }

            @Override
            public void onError(LockError2 error) {
                out.println("access list failed: " + error);
                access[0] = error;
            }
        });
        Phone.await(() -> access[0] != null, 15000);
        // On error the message has already been printed, so the run returns without printing
        // anything more.
        if (!(access[0] instanceof List)) {
            return;
        }

        // A host app enqueues the SDK's key-sync worker with WorkManager, which caches each lock's keys.
        OneTimeWorkRequest sync = OneTimeWorkRequest.from(SyncAccessKeysWorker.class);
        // The worker runs on WorkManager's schedule, so the wait checks its state until it has
        // finished (succeeded, failed or cancelled) or 30 seconds pass.
        WorkManager.getInstance(app).enqueue(sync);
        Phone.await(() -> Phone.workState(app, sync).isFinished(), 30000);
        // The final state is printed whether or not the sync succeeded, and the cache is read in
        // either case.
        out.println("key sync: " + Phone.workState(app, sync));
        @SuppressWarnings("unchecked")
        List<AccessItem> accessItems = (List<AccessItem>) access[0];
        // Each lock's cached key is looked up by site, door and device id. The line shows the
        // device key when there is one, otherwise the lock data, or "none" when nothing was
        // cached.
        for (AccessItem item : accessItems) {
            for (AccessItemDetail detail : item.getDetails()) {
                LockResponse cached = AccessStore.getInstance(app)
                        .findCachedLockResponse(item.getNodeId(), detail.getDoorId(), detail.getDeviceId());
                out.println("cached key of " + detail.getValue() + ": " + (cached == null ? "none"
                        : cached.getLockType() + " " + (cached.getDeviceKey() != null ? cached.getDeviceKey() : cached.getLockData())));
            }
        }

        // The requested lock has to appear in the seed data, and only its first matching device is
        // put in range for the scan to find.
        List<com.google.gson.JsonObject> devices = AppHost.seedLocks(lockName);
        if (devices.isEmpty()) {
            out.println("no lock named " + lockName + " in the seed data");
            return;
        }
        AppHost.standIn(devices.get(0), false).putInRange();
        out.println("in range: " + lockName);
        // found turns true only when a result carries exactly the requested name, and |= keeps it
        // true through later results; other locks are only printed.
        boolean[] found = {false};
        locks.startScanning(accessItems, new ScanCallback() {
            @Override
            public void onLockFound(String name, String address, int rssi, String type, int hardware, int firmware, int bootloader) {
                out.println("lock found: " + name + " (" + type + ", " + rssi + " dBm)");
                found[0] |= name.equals(lockName);
            }

            @Override
            public void onError(LockError2 error) {
                out.println("scan failed: " + error);
            }
        });
        // The unlock starts whether or not the lock was found within 15 seconds.
        Phone.await(() -> found[0], 15000);

        // Only success or error sets done, while onEvent and onDeviceTime just print progress.
        boolean[] done = {false};
        locks.initiateUnlockProcess(lockName, false, new UnlockFlowCallback() {
            @Override
            public void onSuccess() {
                out.println("unlock flow: success, " + lockName + " opened");
                done[0] = true;
            }

            @Override
            public void onEvent(LockEvent event) {
                out.println("unlock flow event: " + event);
            }

            @Override
            public void onDeviceTime(long deviceTime) {
                out.println("lock time: " + deviceTime);
            }

            @Override
            public void onError(LockError2 error) {
                out.println("unlock flow failed: " + error);
                done[0] = true;
            }
        });
        Phone.await(() -> done[0], 30000);

        // This runs once the unlock flow reports or its 30 seconds pass, so any run that gets this
        // far leaves the SDK's data cleared.
        locks.clearDataForLogout();
        out.println("data cleared for logout");
    }
}
