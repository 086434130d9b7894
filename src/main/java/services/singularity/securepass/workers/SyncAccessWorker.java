/*
 * Refreshes locally cached access data in the background: it fetches the access list, builds one
 * target for each in and out access device on every door, drops targets whose cached key is not
 * near expiry, and then requests keys for the rest one at a time. startWork hands a completer to
 * runSync, which sends the list request. The callbacks for request ids 9 and 10 in onSuccess and
 * onError drive everything after that. State shared across these calls is the devices list, the
 * index of the target being fetched and the completer, which resolves the job's future. Key
 * requests are spaced by a 1.5-second delay on the main looper, and onStopped turns pending and
 * later polls into no-ops.
 */
package services.singularity.securepass.workers;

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

import api.ApiCallback;
import api.ErrorCodes;

import requests.AccessListRequest;
import requests.DeviceKeyRequest;

import app.support.Logger;
import app.support.PreferenceStore;
import app.support.SyncSettings;

import services.singularity.securepass.retrofit.model.AccessListResponse;
import services.singularity.securepass.retrofit.model.DeviceKey;
import services.singularity.securepass.retrofit.model.DoorInfo;
import services.singularity.securepass.retrofit.model.NodeInfo;

public class SyncAccessWorker extends ListenableWorker implements ApiCallback {
    PreferenceStore accessCache;
    /**
     * Targets still to fetch, in node then door order with the in device before the out device.
     * Only onSuccess(9) and collectDevices change it.
     */
    ArrayList<DeviceTarget> devices = new ArrayList<>();
    Handler handler;
    Runnable pollRunnable;
    /**
     * Position in devices of the key request in flight. onStopped sets it to Integer.MIN_VALUE so
     * later callbacks do nothing.
     */
    int index = 0;
    /**
     * Resolves the future that startWork returns. runSync assigns it before any request is sent,
     * so the callbacks can use it.
     */
    CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer;

    public SyncAccessWorker(Context appContext, WorkerParameters params) {
        super(appContext, params);
        Logger.log("Initializing work manager");
    }

    private Object runSync(CallbackToFutureAdapter.Completer<ListenableWorker.Result> tCompleter) {
        completer = tCompleter;
        SyncSettings.syncRunning = true;
        Context context = getApplicationContext();
        accessCache = new PreferenceStore(context);
        // A main-looper handler, so delayed key polls run on the main thread.
        handler = new Handler(Looper.getMainLooper());
        index = 0;
        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // Turns a poll into a no-op once onStopped has made index negative. The upper
                // bound is checked by fetchNextKey before it posts.
                if (index >= 0) {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("AT", accessCache.getAccessToken());
                    headers.put("skipLocalData", "true");
                    headers.put("requestMode", "BACKGROUND");
                    // onSuccess later stores the reply under the same devices[index]. This matches
                    // because the next request is posted only after the current one has called
                    // back.
                    headers.put("nodeId", devices.get(index).nodeId);
                    headers.put("doorId", devices.get(index).doorId);
                    headers.put("deviceId", devices.get(index).deviceId);
                    DeviceKeyRequest request = new DeviceKeyRequest();
                    request.execute(headers, accessCache, SyncAccessWorker.this, 10);
                }
            }
        };
        Map<String, String> headers = new HashMap<>();
        headers.put("AT", accessCache.getAccessToken());
        headers.put("skipLocalData", "true");
        headers.put("requestMode", "BACKGROUND");
        // Request id 9 marks the list fetch and 10 marks key fetches. onSuccess and onError branch
        // on these ids, so the ids must stay in step.
        new AccessListRequest().execute(headers, accessCache, this, 9);
        // The resolver's return value serves only as a debug label for the future. The work
        // finishes later, when a callback sets the completer.
        return null;
    }

    @Override
    public void onError(int code, int requestId, String error) {
        if (requestId == 9) {
            Logger.log("Fetching access list failed");
            // A restricted device wipes all cached data and cancels sync work both by unique name
            // and by tag, then fails this run.
            if (code == ErrorCodes.DEVICE_RESTRICTED) {
                Logger.log("ERROR_DEVICE_RESTRICTED inside SyncAccessWorker");
                accessCache.clearAll();
                WorkManager.getInstance(getApplicationContext()).cancelUniqueWork(SyncSettings.SYNC_UNIQUE_WORK_NAME);
                WorkManager.getInstance(getApplicationContext()).cancelAllWorkByTag(SyncSettings.SYNC_WORK_NAME);
                completer.set(ListenableWorker.Result.failure());
            } else {
                completer.set(ListenableWorker.Result.failure());
            }
        } else if (requestId == 10) {
            // A failed key fetch skips only that device; any key already cached for it stays, and
            // the run goes on to the next target.
            index++;
            fetchNextKey();
        }
    }

    @Override
    public void onSuccess(Object response, int requestId) {
        if (requestId == 9) {
            // Reset before collecting, so targets come from this response alone and fetching
            // starts at the first one.
            devices.clear();
            index = 0;
            AccessListResponse accessListResponse = (AccessListResponse) response;
            accessCache.setAccessList(accessListResponse);
            collectDevices(accessListResponse);
        } else if (requestId == 10) {
            DeviceKey res = (DeviceKey) response;
            // This fails after onStopped because index is negative, so a late reply is not stored
            // and the run is set to failure.
            if (index >= 0 && index < devices.size()) {
                DeviceTarget device = devices.get(index);
                // Store before incrementing, because index still names the device this reply
                // belongs to.
                accessCache.storeDeviceKey(res, device.nodeId, device.doorId, device.deviceId);
                index++;
                fetchNextKey();
                return;
            }
            completer.set(ListenableWorker.Result.failure());
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        Logger.log("Stopping work abruptly");
        if (handler != null) {
            // Drops a poll still waiting out its delay. handler is null if runSync never ran.
            handler.removeCallbacks(pollRunnable);
        }
        // MIN_VALUE rather than -1 keeps index negative even after onError(10) increments it, so
        // both guards keep rejecting work.
        index = Integer.MIN_VALUE;
    }

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        Logger.log("Starting work manager execution");
        return CallbackToFutureAdapter
                .getFuture(this::runSync);
    }

    void fetchNextKey() {
        Logger.log("Fetching key in background for index : " + index);
        // Index equal to size means every target was tried. An empty list also succeeds at once.
        if (index < devices.size()) {
            // Every key request waits 1500 ms, the first included, so n targets take at least n ×
            // 1.5 s.
            handler.postDelayed(pollRunnable, 1500);
        } else {
            Logger.log("Fetching all keys tried in background");
            completer.set(ListenableWorker.Result.success());
        }
    }

    void collectDevices(AccessListResponse accessListResponse) {
        List<NodeInfo> nodeInfoList = accessListResponse.getNodes();
        if (nodeInfoList.size() > 0) {
            for (int i = 0; i < nodeInfoList.size(); i++) {
                NodeInfo node = nodeInfoList.get(i);
                List<DoorInfo> doorList = node.getDoorInfos();
                if (doorList.size() > 0) {
                    for (int j = 0; j < doorList.size(); j++) {
                        DoorInfo door = doorList.get(j);
                        if (door.getInAccessDevice() != null) {
                            devices.add(new DeviceTarget(node.getNodeId(), door.getDoorId(), door.getInAccessDevice().getDeviceId()));
                        }
                        if (door.getOutAccessDevice() != null) {
                            devices.add(new DeviceTarget(node.getNodeId(), door.getDoorId(), door.getOutAccessDevice().getDeviceId()));
                        }
                    }
                }
            }
        }
        Logger.log("-------------------------No of devices to fetch data for : " + devices.size() + "-------------------------------");
        for (int i = 0; i < devices.size(); i++) {
            DeviceTarget device = devices.get(i);
            DeviceKey key = accessCache.getDeviceKey(device.nodeId,
                    device.doorId,
                    device.deviceId);
            // Keeps targets that have no cached key and those whose key falls inside the refresh
            // window.
            if (key != null && (!isCacheValid(key.getCacheTill()))) {
                devices.remove(i);
                // Step back so the element shifted into slot i gets checked. With [A, B, C] and A
                // removed, i becomes -1 and then 0, which is B; without this step B would be
                // skipped.
                i--;
            }
        }
        Logger.log("-------------------------No of devices to fetch data for after cache pruning : " + devices.size() + "-------------------------------");

        fetchNextKey();
    }

    // True when the cached key runs out within the refresh window and must be fetched again.
    boolean isCacheValid(long cacheTill) {
        // The window is four sync periods in seconds. With SYNC_PERIOD_MINUTES = 15 it is 15*4*60
        // = 3600, so a key valid until now + 1800 gives true and is refetched, while one valid
        // until now + 7200 gives false and is pruned.
        boolean val = cacheTill < Logger.nowSeconds() + (SyncSettings.SYNC_PERIOD_MINUTES * 4 * 60);
        return val;
    }

    /**
     * Holds the three ids that are sent as request headers and that address a key in the store.
     * The in and out devices of one door share nodeId and doorId.
     */
    class DeviceTarget {
        public String nodeId;
        public String doorId;
        public String deviceId;

        public DeviceTarget(String nodeId, String doorId, String deviceId) {
            this.nodeId = nodeId;
            this.doorId = doorId;
            this.deviceId = deviceId;
        }
    }
}
