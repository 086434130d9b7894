/*
 * Runs a background WorkManager job that refreshes lock access data in two stages. First, one
 * request of type 9 fetches the access list. Then one request of type 10 per door device fetches
 * that device's key data and caches it in AccessStore. startWork wraps runSync in a future and
 * stores its completer, and the ApiListener callbacks drive everything after that. A type 9
 * success builds and prunes the device list. Each type 10 failure, and each type 10 success while
 * deviceIndex is in range, advances the index and calls scheduleNext, so devices are fetched one
 * at a time.
 */
package services.singularity.singularitysmartlocksdk.internal.workers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import androidx.work.WorkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import accessmodel.AccessItem;
import accessmodel.AccessItemDetail;
import accessmodel.AccessListResponse2;
import accessmodel.LockResponse;

import lockmanager.AppLogger;
import lockmanager.AccessStore;

import network.ApiErrorCode;
import network.ApiListener;

import accesslist.AccessListSyncer;

public class SyncAccessWorker extends ListenableWorker implements ApiListener {

    /**
     * These two names are used only to cancel this job when the server reports the device as
     * restricted: one is the unique work name and the other is the tag.
     */
    private static String workName = "SECUREPASS_BACKGROUND_KEY_SYNC";
    private static String uniqueWorkName = "SECUREPASS_BACKGROUND_KEY_SYNC_UNIQUE";

    /**
     * Holds the targets still to fetch, rebuilt from each access-list response; deviceIndex points
     * at the one currently being fetched.
     */
    ArrayList<DeviceTarget> devices = new ArrayList<>();
    int deviceIndex = 0;
    Handler handler;
    AccessStore accessStore;
    Runnable pollRunnable;
    /**
     * Set in runSync and completed from the callbacks or scheduleNext; the job's Result is
     * reported only through it.
     */
    CallbackToFutureAdapter.Completer<Result> completer;

    /**
     * The freshness window fed to isFresh; see isFresh for how it becomes an offset.
     */
    private static int cacheTtlMinutes = 360;

    public SyncAccessWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        AppLogger.log("Initializing work manager");
    }

    /**
     * Resolver body for CallbackToFutureAdapter: it stores the completer, resets state and starts
     * the type 9 fetch, leaving completion to the callbacks; the returned null is only the
     * adapter's debug tag.
     */
    private Object runSync(CallbackToFutureAdapter.Completer<Result> completer) {
        this.completer = completer;
        Context context = getApplicationContext();
        accessStore = AccessStore.getInstance(context);
        // Main-looper handler, so each per-device fetch is started from the main thread.
        handler = new Handler(Looper.getMainLooper());
        deviceIndex = 0;

        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // onStopped sets deviceIndex to Integer.MIN_VALUE, so a post that was already
                // queued returns before touching devices.
                if (deviceIndex < 0) {
                    return;
                }
                // Carries the same fields as the list request plus the current device's three ids;
                // it is sent as request type 10 so the callbacks know which stage answered.
                Map<String, String> accessPayload = new HashMap<>();
                accessPayload.put("AT", accessStore.getAccessToken());
                accessPayload.put("skipLocalData", "true");
                accessPayload.put("requestMode", "BACKGROUND");
                accessPayload.put("nodeId", devices.get(deviceIndex).nodeId);
                accessPayload.put("doorId", devices.get(deviceIndex).doorId);
                accessPayload.put("deviceId", devices.get(deviceIndex).deviceId);

                AccessListSyncer deviceKeySyncer = new AccessListSyncer();
                deviceKeySyncer.fetch(accessPayload, accessStore, SyncAccessWorker.this, 10);
            }
        };

        Map<String, String> accessPayload = new HashMap<>();
        accessPayload.put("AT", accessStore.getAccessToken());
        accessPayload.put("skipLocalData", "true");
        accessPayload.put("requestMode", "BACKGROUND");
        // Request type 9; the worker itself is the listener, so the result arrives in
        // onSyncSuccess or onSyncFailure.
        new AccessListSyncer().fetch(accessPayload, accessStore, this, 9);
        return null;
    }

    @Override
    public void onSyncFailure(int errorCode, int requestType, String message) {
        switch (requestType) {
            case 9:
                // Failed to fetch the access list
                AppLogger.log("Fetching access list failed");
                // A restricted device wipes the stored access data and cancels both the unique
                // work and all work tagged with workName, instead of setting a result here.
                if (errorCode == ApiErrorCode.DEVICE_RESTRICTED) {
                    AppLogger.log("ERROR_DEVICE_RESTRICTED inside SyncAccessWorker");
                    accessStore.clear();
                    WorkManager.getInstance(getApplicationContext()).cancelUniqueWork(SyncAccessWorker.uniqueWorkName);
                    WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag(SyncAccessWorker.workName);
                } else {
                    completer.set(Result.failure());
                }
                break;
            case 10:
                // A failed device is skipped, not retried: the index moves on, and scheduleNext
                // either fetches the next device or finishes.
                deviceIndex += 1;
                // Failed to fetch keys for the device, move on to the next one
                scheduleNext();
                break;
        }
    }

    @Override
    public void onSyncSuccess(Object response, int requestType) {
        switch (requestType) {
            case 9:
                // Clearing first keeps devices from an earlier response out of the new list.
                devices.clear();
                deviceIndex = 0;
                // Received list of devices, fetch all keys for these devices
                AccessListResponse2 accessResponse = (AccessListResponse2) response;
                accessStore.setAccessList(accessResponse.getAccessList());
                pruneStaleDevices(accessResponse);
                break;
            case 10:
                // Got key data for a device
                // Add it to db and cache
                LockResponse lockResponse = (LockResponse) response;
                // The response is stored against the device at deviceIndex; an out-of-range index,
                // such as after onStopped, ends the work as a failure.
                if (deviceIndex < devices.size() && deviceIndex >= 0) {
                    DeviceTarget deviceTarget = devices.get(deviceIndex);
                    accessStore.cacheLockResponse(lockResponse, deviceTarget.nodeId, deviceTarget.doorId, deviceTarget.deviceId);
                    deviceIndex += 1;
                    scheduleNext();
                } else {
                    completer.set(Result.failure());
                }
                break;
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        AppLogger.log("Stopping work abruptly");
        if (handler != null) {
            handler.removeCallbacks(pollRunnable);
        }
        // Integer.MIN_VALUE stays negative even after a late failure callback adds one to it, so
        // the runnable's guard still holds.
        deviceIndex = Integer.MIN_VALUE;
    }

    @Override
    public ListenableFuture<Result> startWork() {
        AppLogger.log("Starting work manager execution");
        // The adapter runs the lambda at once, and the returned future completes only when
        // completer.set is called.
        return CallbackToFutureAdapter.getFuture(completer -> runSync(completer));
    }

    void scheduleNext() {
        AppLogger.log("Fetching key in background for index : " + deviceIndex);
        // With an empty list this completes at once, because index 0 is not below size 0.
        if (deviceIndex >= devices.size()) {
            AppLogger.log("Fetching all keys tried in background");
            completer.set(Result.success());
            return;
        }
        // Waits 1500 ms between device requests; the runnable reads deviceIndex when it runs, not
        // when it is posted.
        handler.postDelayed(pollRunnable, 1500);
    }

    void pruneStaleDevices(AccessListResponse2 response) {
        List<AccessItem> nodes = response.getAccessList();
        // Flattens every node's details into one target per device: for example, nodes with 3 and
        // 1 details give 4 targets, each carrying its node's id.
        if (nodes.size() > 0) {
            for (int i = 0; i < nodes.size(); i++) {
                AccessItem nodeItem = nodes.get(i);
                List<AccessItemDetail> deviceItems = nodeItem.getDetails();
                if (deviceItems.size() > 0) {
                    for (int j = 0; j < deviceItems.size(); j++) {
                        AccessItemDetail itemDetail = deviceItems.get(j);
                        DeviceTarget deviceTarget = new DeviceTarget();
                        deviceTarget.nodeId = nodeItem.getNodeId();
                        deviceTarget.doorId = itemDetail.getDoorId();
                        deviceTarget.deviceId = itemDetail.getDeviceId();
                        devices.add(deviceTarget);
                    }
                }
            }
        }
        AppLogger.log("-------------------------No of devices to fetch data for : " + devices.size() + "-------------------------------");
        // Forward traversal to prune all non stale devices
        for (int i = 0; i < devices.size(); i++) {
            DeviceTarget deviceTarget = devices.get(i);
            LockResponse lockResponse = accessStore.findCachedLockResponse(deviceTarget.nodeId, deviceTarget.doorId, deviceTarget.deviceId);
            // A device with no cached response stays in the list; a device with a cached response
            // is dropped when isFresh returns false for its timestamp, and kept otherwise.
            if (lockResponse != null) {
                if (!isFresh(lockResponse.getTimestamp())) {
                    devices.remove(i);
                    // Removing shifts the next item into slot i, so i steps back to check it.
                    i -= 1;
                }
            }
        }

        AppLogger.log("-------------------------No of devices to fetch data for after cache pruning : " + devices.size() + "-------------------------------");
        scheduleNext();
    }

    boolean isFresh(long then) {
        long now = AppLogger.now();
        // With cacheTtlMinutes at 360 the offset is 360 * 4 * 60 = 86400, added to now; the result
        // is true when the timestamp is below that sum.
        long threshold = now + (cacheTtlMinutes * 4 * 60);
        return then < threshold;
    }

    /**
     * One fetch target: the node id from an AccessItem and the door and device ids from one of its
     * details.
     */
    class DeviceTarget {
        public String nodeId;
        public String doorId;
        public String deviceId;
    }
}
