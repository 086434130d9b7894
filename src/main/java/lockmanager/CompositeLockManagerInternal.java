/*
 * Every command first calls isLockDiscovered, which succeeds only for a name the current BLE scan
 * has put in devicesByName, then branches on the endpoint's type and forwards the result through a
 * small wrapper callback, with OPERATION_NOT_SUPPORTED for types that cannot do the command. The
 * unlock flow is a chain: startUnlockFlow finds the lock in the stored access list and requests
 * its access data as API type 10, onSyncSuccess hands the reply to handleLockResponse,
 * executeNextAction unlocks and then checks or corrects the lock clock, and notifySuccess or
 * notifyFailure end it through cleanup. Most state is static and shared, so getInstance(Context)
 * must run before anything else.
 */
package lockmanager;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.api.TTLockClient;
import com.ttlock.bl.sdk.callback.AddFingerprintCallback;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.GetLockTimeCallback;
import com.ttlock.bl.sdk.callback.GetOperationLogCallback;
import com.ttlock.bl.sdk.callback.InitLockCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.callback.SetLockTimeCallback;
import com.ttlock.bl.sdk.entity.LockError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

import network.ApiErrorCode;
import network.ApiListener;

import app.lock.CredentialType;
import app.lock.DfuProgressListener;
import app.lock.KeyInfo;
import app.lock.LockAction;
import app.lock.LockEndpoint;
import app.lock.LockError2;
import app.lock.LockEvent;
import app.lock.LockScanResult;
import app.lock.LockType;

import accessmodel.AccessItem;
import accessmodel.AccessItemDetail;
import accessmodel.AccessListResponse2;
import accessmodel.LockResponse;

import accesslist.AccessListSyncer;
import blescan.ScanCallbackAdapter;
import com.google.gson.Gson;
import scanning.LockScanListener;

import lockcallbacks.ActionCallback;
import lockcallbacks.AccessCallback;
import lockcallbacks.CardCallback;
import lockcallbacks.ConfigCallback;
import lockcallbacks.CreateCallback;
import lockcallbacks.DeleteCallback;
import lockcallbacks.ExitCallback;
import lockcallbacks.FingerprintCallback;
import lockcallbacks.FirmwareCallback;
import lockcallbacks.InitCallback;
import lockcallbacks.ListenerCallback;
import lockcallbacks.LockCallback;
import lockcallbacks.LockCommandCallback;
import lockcallbacks.LockResultCallback;
import lockcallbacks.LockTimeCallback;
import lockcallbacks.LogCallback;
import lockcallbacks.PasscodeCallback;
import lockcallbacks.PowerCallback;
import lockcallbacks.RecordCallback;
import lockcallbacks.ScanCallback;
import lockcallbacks.SetTimeCallback;
import lockcallbacks.StringCallback;
import lockcallbacks.SyncCallback;
import lockcallbacks.TimeCallback;
import lockcallbacks.UnlockCallback;
import lockcallbacks.UnlockFlowCallback;

/*
 * Dispatches lock commands to the normal lock manager, the SPAC lock manager or the
 * TTLock platform SDK depending on the lock type, and runs the shared BLE scan whose
 * results are handed to those managers.
 */
public class CompositeLockManagerInternal implements ApiListener {

    /**
     * Holds platform locks in setting mode, keyed by "NAME_" plus the device name.
     * startPlatformScan fills it and initLock reads it.
     */
    static HashMap<String, ExtendedBluetoothDevice> platformDevicesByName;

    /**
     * Set once by getInstance(Context), which assigns the static managers, maps, store and handler
     * alongside it; nothing here resets it.
     */
    static CompositeLockManagerInternal instance;
    /**
     * Receives analytics events from sendEvent. setListener sets it and cleanup clears it, so it
     * must be set again after every flow ends.
     */
    ListenerCallback listener = null;

    // Lock managers
    static SpacManager spacLockManager;
    /**
     * Besides taking NORMAL commands, its dfuState, provisioningInProgress and deviceAddress
     * fields steer the scan callback, which may call its connect method directly.
     */
    static LockBleManager normalLockManager;

    // Composite Scan
    LockScanListener scanListener = null;
    /**
     * Built once in the constructor. The same object goes to startScan and stopScan, which is how
     * the scanner knows which scan to stop.
     */
    ScanCallbackAdapter bleScanCallback;
    // To feed hardware names and RSSI to for later identification
    static HashMap<String, LockScanResult> devicesByName;
    /**
     * Only startScanning and stopScanning write this field.
     */
    ScanState scanState = ScanState.NOT_SCANNING;

    // Access
    static AccessStore accessStore;

    /**
     * Static, yet assigned through the instance in getInstance(Context), so every instance sees
     * the first context given.
     */
    static Context context;
    static Handler mainHandler;

    enum FlowState { NONE, UNLOCK_PROCESS};
    /**
     * This is UNLOCK_PROCESS from startUnlockFlow until cleanup. It is static, so every instance
     * shares it.
     */
    static FlowState flowState= FlowState.NONE;
    /**
     * Chosen in startUnlockFlow from the matching access detail, not from lockInfo;
     * executeNextAction uses it to pick the SPAC path or the other path.
     */
    static LockType lockType;
    static Integer rssiThreshold =-50;
    /**
     * Set from the access-data reply in handleLockResponse; lockInfo is the target of every step
     * of the unlock flow.
     */
    LockResponse lockResponse;
    LockEndpoint lockInfo;
    /**
     * This is the step executeNextAction runs next. A successful unlock step moves it to SET_TIME.
     */
    NextAction nextAction;
    /**
     * A flow runs UNLOCK_ENTRY or UNLOCK_EXIT, chosen by isExit in startUnlockFlow, and then
     * SET_TIME, which ends in notifySuccess or notifyFailure.
     */
    enum NextAction {UNLOCK_ENTRY, UNLOCK_EXIT, UNKNOWN, SET_TIME};
    /**
     * startScanning and stopScanning set it; startScan reads it to refuse a second scan, and
     * cleanup reads it to decide whether to stop.
     */
    enum ScanState {SCANNING, NOT_SCANNING};
    /**
     * Only "NORMAL_LOCK", "PLATFORM_LOCK" and "SPAC" are recognised. A null or other lock type
     * leaves lockInfo unchanged and runs no action, so the flow gets no callback from here.
     */
    private void handleLockResponse(Object response) {
            AppLogger.log("Initializing lock using response received");
            // The cast assumes every type-10 reply is a LockResponse; any other object throws
            // ClassCastException here.
            lockResponse = (LockResponse)response;

            if (lockResponse.getLockType() != null) {
                // Matches are exact and case-sensitive, so a reply type such as "spac" or
                // "Normal_Lock" matches no branch.
                if (lockResponse.getLockType().equals("NORMAL_LOCK")) {
                    AppLogger.log("Lock Type set as NORMAL");
                    AppLogger.log("Lock Data received");
                    // NORMAL keeps the lock key, PLATFORM passes null in that place, and SPAC uses
                    // the constructor that takes device key and device data.
                    lockInfo = new LockEndpoint(LockType.NORMAL, lockResponse.getDeviceName(), lockResponse.getDeviceAddress(), lockResponse.getLockData(), lockResponse.getLockKey());
                    // nextAction was set in startUnlockFlow before the request went out, so the
                    // unlock step starts straight away.
                    executeNextAction();
                } else if (lockResponse.getLockType().equals("PLATFORM_LOCK")) {
                    AppLogger.log("Lock Type set as PLATFORM");
                    lockInfo = new LockEndpoint(LockType.PLATFORM, lockResponse.getDeviceName(), lockResponse.getDeviceAddress(), lockResponse.getLockData(), null);
                    executeNextAction();
                } else if (lockResponse.getLockType().equals("SPAC")) {
                    AppLogger.log("Lock Type set as SPAC");
                    lockInfo = new LockEndpoint(lockResponse.getDeviceName(), lockResponse.getDeviceAddress(), lockResponse.getDeviceKey(), lockResponse.getDeviceData());
                    AppLogger.log("Device key set");
                    executeNextAction();
                }
            }
    }

    /**
     * Events are dropped while no listener is set, which includes any time after cleanup.
     */
    private void sendEvent(String eventName, HashMap<String, String> params) {
        if (listener != null) {
            listener.onAnalyticsEvent(eventName, params);
        }
    }

    /**
     * The first call fixes the context, managers, maps and handler. Later calls return the same
     * instance and ignore their argument.
     */
    public static CompositeLockManagerInternal getInstance(Context context) {
        // Setup runs only while instance is null; everything it assigns is shared static state.
        if (instance == null) {
            Log.d("MORGAN", "Creating a CompositeLockManagerInternal");
            instance = new CompositeLockManagerInternal();
            // The maps are created here, so a scan result or an isLockDiscovered call before
            // getInstance(Context) would find null and throw.
            devicesByName= new HashMap<>();
            platformDevicesByName = new HashMap<String, ExtendedBluetoothDevice>();
            instance.context= context;
            normalLockManager = LockBleManager.getInstance(context);
            spacLockManager= SpacManager.getInstance(context);
            accessStore= AccessStore.getInstance(context);
            // The handler is bound to the main looper of the given context.
            mainHandler = new Handler(context.getMainLooper());
            // lockType stays UNKNOWN until startUnlockFlow reads one from the access list.
            lockType = LockType.UNKNOWN;
        }

        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run once.
     */
    public static CompositeLockManagerInternal getInstance() {
        return instance;
    }

    public long currentTimeMillis() {
        // currentTimeSeconds and the timing in reportAccessibleLocks both go through this method,
        // so they share one clock.
        return System.currentTimeMillis();
    }

    /**
     * Integer division truncates, so 1,999 ms gives 1 s.
     */
    public long currentTimeSeconds() {
        return currentTimeMillis()/1000;
    }

    /**
     * The statics the scan callback reads are set only in getInstance(Context). An instance built
     * with this constructor alone has no maps or managers.
     */
    public CompositeLockManagerInternal() {
        // The callback belongs to this instance, but it reads and writes the static devicesByName
        // and managers, so those must exist before a scan starts.
        bleScanCallback = new ScanCallbackAdapter() {
            @Override
            public void onScanFailed(int iL) {
                // Only the listener current at the moment of failure hears the error.
                if (scanListener != null) {
                    scanListener.onError(LockError2.BLE_SCANNING_FAILED);
                }
            }

            @Override
            public void onScanResult(int i, ScanResult scanResult) {
                // Results whose getScanRecord().getDeviceName() is null or empty are dropped before any
                // lookup, so they never enter devicesByName.
                if (scanResult.getScanRecord() != null &&
                        scanResult.getScanRecord().getDeviceName() != null && !
                        scanResult.getScanRecord().getDeviceName().equals("")) {
                    // Determine the protocol to use here
                   String name = scanResult.getScanRecord().getDeviceName();

                    // One LockScanResult is kept per name and updated on each advertisement. The
                    // map entry and the object handed to listeners are the same instance. Keys
                    // carry the "NAME_" prefix that isLockDiscovered and getDeviceByLock also use.
                    LockScanResult ebd = devicesByName.get("NAME_"+name);
                    if (ebd == null) {
                        ebd= new LockScanResult(scanResult);
                        AppLogger.log("Initialized new EBD : "+name);
                        devicesByName.put("NAME_"+name, ebd);
                    }
                    // Only RSSI and name are set again for a known entry; everything else comes
                    // from the ScanResult the entry was first built from.
                    ebd.setRssi(scanResult.getRssi());
                    ebd.setName(name);

                    // SPAC names are tested first. Normal names start with "BSR", so no name fits
                    // both branches.
                    if (AppLogger.isSpacDeviceName(name)) {
                        // SPAC lock: only the lock being serviced is connected while a DFU or configuration runs
                        if (spacLockManager.dfuState == SpacManager.DfuState.NOT_STARTED && ! spacLockManager.configuring) {
                            // With the SPAC manager idle the lock is reported like any other; with
                            // no listener the result is still kept in devicesByName.
                            if (scanListener != null) {
                                scanListener.onDeviceFound(ebd);
                            }
                        } else {

                            // lock is indicated via deviceAddress to handle
                            if (ebd.getName() != null && AppLogger.isSameAddress(ebd.getAddress(),spacLockManager.deviceAddress)) {
                                // check if either a DFU or Normal
                                if (AppLogger.isSpacDfuName(ebd.getName()) ||
                                        AppLogger.isSpacAppName(ebd.getName())) {
                                    // This runs on every matching advertisement while the DFU or
                                    // configuration lasts, so connect can be called repeatedly for
                                    // the same lock. SPAC results in this phase never reach
                                    // scanListener.
                                    spacLockManager.connect(ebd,true);

                                }
                            }
                        }
                    } else if (AppLogger.isNormalDeviceName(name)) {
                        AppLogger.log("Name - "+name+ " SETTING_CONFIGS_MODE - "+normalLockManager.provisioningInProgress+" DFUState - "+normalLockManager.dfuState);
                        // Normal locks use the same gate as SPAC locks, but it is keyed on
                        // provisioningInProgress instead of configuring.
                        if (normalLockManager.dfuState == LockBleManager.DfuState.NOT_STARTED && !normalLockManager.provisioningInProgress) {
                            // Reported only while the normal manager is idle; the entry stays in
                            // devicesByName either way, so commands still pass isLockDiscovered.
                            if (scanListener != null) {
                                scanListener.onDeviceFound(ebd);
                            }
                        } else {

                            // lock is indicated via deviceAddress to handle
                            AppLogger.log("Name - "+ebd.getName()+" ebd.getAddress() - "+ebd.getAddress()+" Compare to - "+normalLockManager.deviceAddress+" isDfuName - "+AppLogger.isDfuName(ebd.getName()));
                            // Only the advertisement from the address the manager is working on
                            // gets through; every other normal lock stays in the map, neither
                            // reported nor connected.
                            if (ebd.getName() != null && AppLogger.isSameAddress(ebd.getAddress(),normalLockManager.deviceAddress)) {
                                // check if either a DFU or Normal
                                if (AppLogger.isDfuName(ebd.getName()) ||
                                        AppLogger.isNormalAppName(ebd.getName())) {
                                    // This runs on every matching advertisement while provisioning
                                    // or DFU lasts. Nothing found in this phase is passed to
                                    // scanListener.
                                    normalLockManager.connect(ebd,true);

                                }
                            }
                        }
                    } else {
                        // Names that are neither SPAC nor normal go straight to the listener,
                        // whatever state either manager is in.
                        if (scanListener != null) {
                            scanListener.onDeviceFound(ebd);
                    }
                }
            }
            }

            // Batched results are ignored. startScanning sets a report delay of 0 and turns
            // hardware batching off, so results arrive one by one through onScanResult.
            @Override
            public void onBatchScanResults(List<ScanResult> list) {
                // do nothing now
            }
        };
        sendEvent("SPSDK_INIT", new HashMap<String, String>());
    }

    // Utility methods - Scanning
    void reportScanStarted() {
        // Sent with no parameters, after the scanner's startScan call has returned.
        HashMap<String, String> params= new HashMap<>();
        sendEvent("SPSDK_SCAN_STARTED", params);
    }

    void reportScanInitiating(List<AccessItem> accessItems) {
        HashMap<String, String> params= new HashMap<>();
        // Names come from getDeviceNames: detail values across all items, once each, in first-seen
        // order; a null list gives an empty value.
        String name = String.join(",", getDeviceNames(accessItems));
        params.put("deviceNames", name);
        sendEvent("SPSDK_SCAN_INITIATING", params);
    }

    /**
     * Keys carry the "NAME_" prefix, so two locks "A" and "B" are reported as "NAME_A,NAME_B", in
     * no fixed order.
     */
    void reportScanStopped() {
        HashMap<String, String> params= new HashMap<>();
        String name = String.join(",", devicesByName.keySet());
        params.put("deviceNames", name);
        sendEvent("SPSDK_SCAN_STOPPED", params);
    }


    // Utility methods - Scanning
    void reportAccessibleLocks(long startTime, boolean cacheHit, boolean access, List<AccessItem> accessItems) {
        HashMap<String, String> params= new HashMap<>();
        // Milliseconds since the caller's start, so a start at 1,000 and a current time of 1,250
        // gives "250".
        params.put("timeTaken", String.valueOf(currentTimeMillis() - startTime));
        params.put("cacheHit", String.valueOf(cacheHit));
        // cacheHit tells whether the stored list was used without a sync; nodesPresent tells
        // whether any lock came back at all.
        params.put("nodesPresent", String.valueOf(access));
        String name = String.join(",", getDeviceNames(accessItems));
        params.put("deviceNames", name);
        sendEvent("SPSDK_LOCKS_ACCESSIBLE", params);
    }

    void reportUnlockInitiating(String unlockName, boolean isMobileKey) {
        HashMap<String, String> params= new HashMap<>();
        params.put("deviceName", unlockName);
        // The key is "isExit", and startUnlockFlow passes its isExit flag in as isMobileKey.
        params.put("isExit", String.valueOf(isMobileKey));
        sendEvent("SPSDK_UNLOCK_PROCESS_INITIATING", params);
    }

    /**
     * The success callback runs before cleanup. Cleanup then stops the scan, resets both managers
     * and the TTLock service, and drops the listener.
     */
    void notifySuccess() {
        if (lockFlowCallback != null) {
            lockFlowCallback.onSuccess();
        }
        // true marks this cleanup as internal in the SPSDK_CLEANUP event.
        cleanup(true);
    }

    /**
     * The failure callback runs before cleanup, so the error is delivered before the scan and
     * managers are torn down.
     */
    void notifyFailure(LockError2 error) {
        if (lockFlowCallback != null) {
            lockFlowCallback.onError(error);
        }
        cleanup(true);
    }
    /**
     * Only the latest callback is kept, so a second call before the first reply replaces the first
     * caller, who then hears nothing. The 9 is the API type that onSyncSuccess and onSyncFailure
     * check to route the reply back here.
     */
    public void syncUserAccessList(SyncCallback callback) {
        accessListCallback= callback;

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("skipLocalData", "true");
        AccessListSyncer accessListSyncer = new AccessListSyncer();
        // The manager passes itself as the ApiListener, so the reply comes back through
        // onSyncSuccess or onSyncFailure with type 9.
        accessListSyncer.fetch(parameters, accessStore,  this, 9);

    }

    /**
     * The initiating event is sent before the busy check. A rejection for a flow already running
     * goes to this new caller alone; the running flow keeps its callback and goes on.
     */
    public void startUnlockFlow(String deviceName, boolean isExit, UnlockFlowCallback callback) {
        reportUnlockInitiating(deviceName, isExit);
        if (flowState == FlowState.UNLOCK_PROCESS) {
            callback.onError(LockError2.ERROR_FLOW_GOING_ON);
            return;
        }
        // The callback is stored before the search, so a failed search still reports
        // ERROR_SANITY_CHECK_FAIL to this caller through notifyFailure.
        lockFlowCallback = callback;
        // After the check above flowState can only be NONE, so the flow is always marked as
        // running from here on.
        if (flowState == FlowState.NONE) {
            flowState = FlowState.UNLOCK_PROCESS;
        }
        // The first matching detail wins. Entry needs type "IN" and exit "OUT", and the value must
        // equal deviceName exactly: a detail IN with value "A" matches startUnlockFlow("A", false,
        // cb) but not startUnlockFlow("A", true, cb).
        for (AccessItem accessItem: accessStore.getAccessList()) {
            for (AccessItemDetail accessItemDetail: accessItem.getDetails()) {
                if (accessItemDetail.getType().equals(isExit ? "OUT" : "IN")
                        && accessItemDetail.getValue().equals(deviceName)) {
                    // LockType.valueOf needs the exact constant name, such as "SPAC"; other text
                    // throws IllegalArgumentException, and null throws NullPointerException.
                    lockType = LockType.valueOf(accessItemDetail.getLockType());
                    nextAction = isExit ? NextAction.UNLOCK_EXIT : NextAction.UNLOCK_ENTRY;
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("nodeId", accessItem.getNodeId());
                    parameters.put("doorId", accessItemDetail.getDoorId());
                    parameters.put("deviceId", accessItemDetail.getDeviceId());
                    // Type 10 is the type onSyncSuccess routes to handleLockResponse, so the flow
                    // goes on from the reply; no further access item is looked at.
                    new AccessListSyncer().fetch(parameters, accessStore, this, 10);
                    return;
                }
            }
        }
        // Reached when nothing matched, including an empty list before the first sync. The list is
        // read again for the report, and notifyFailure then runs cleanup.
        reportSanityFailure(deviceName, accessStore.getAccessList());
        notifyFailure(LockError2.ERROR_SANITY_CHECK_FAIL);
    }


    /**
     * Progress is reported through progressListener; callback is used here only for the discovery
     * error and the PLATFORM rejection.
     */
    public void startFirmwareUpdate(LockEndpoint device, String dataFilePath,String fingerprintFilePath, DfuProgressListener progressListener, ConfigCallback callback) {
        if (!isLockDiscovered(device)) {
            callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            return;
        }

        if (device.getType() == LockType.NORMAL) {
            normalLockManager.setDfuListener(progressListener);
            // A NORMAL lock is handled here and then meets the SPAC test below, which does not
            // match, so only one manager starts.
            normalLockManager.startFirmwareUpdate(device,dataFilePath, fingerprintFilePath);
        }

        if (device.getType() == LockType.SPAC) {
            spacLockManager.setDfuCallback(progressListener);
            spacLockManager.startFirmwareUpdate(device, dataFilePath, fingerprintFilePath);
        } else if (device.getType() == LockType.PLATFORM) {
            // An UNKNOWN type matches neither branch, so nothing starts and the callback is not
            // called.
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        }
    }
    /**
     * Cycle start, end and length reach NORMAL locks only. SPAC locks receive the dates, timeouts
     * and isCycle flag without them.
     */
    public void addKey(LockEndpoint device, String passcode, int startDate, Long timeouts, Long endDate, boolean isCycle, int cycleStartDate, int cycleEndDate, int cycleLength, CreateCallback callback) {
        if (!isLockDiscovered(device)) {
            callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            return;
        }

        if (device.getType() == LockType.NORMAL) {
            // The wrapper only forwards; the manager's result reaches the caller unchanged. The
            // other wrappers in this class work the same way.
            normalLockManager.addKey(device, passcode,startDate,timeouts,endDate,isCycle,cycleStartDate,cycleEndDate,cycleLength, new CreateCallback()
             {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(LockError2 error) {
                    callback.onError(error);
                }
            });
        } else if (device.getType() == LockType.SPAC) {
            spacLockManager.addNewKey(device, passcode, startDate, timeouts, endDate,isCycle, new CreateCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(LockError2 error) {
                    callback.onError(error);
                }
            });
        } else if (device.getType() == LockType.PLATFORM) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        }

    }

    /**
     * Only SPAC locks take cards; NORMAL and PLATFORM locks are rejected.
     */
    public void addRfCard(LockEndpoint device, String cardNumber, int startDate,int timeout, int cycleStartDate, Long endDate, Long cycleEndDate, CardCallback callback) {
        if (!isLockDiscovered(device)) {
            callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            return;
        }

        if (device.getType() == LockType.NORMAL) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        } else if (device.getType() == LockType.SPAC) {
            // endDate and cycleEndDate are Long and are passed on as given, null included.
            spacLockManager.addRfCard(device,cardNumber, startDate, timeout, cycleStartDate, endDate, cycleEndDate, new CardCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(LockError2 error) {
                    callback.onError(error);
                }
            });
        } else if (device.getType() == LockType.PLATFORM) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        }

    }

    public void startScanning() {
        // Every start goes through stopScanning first. That resets scanState to NOT_SCANNING and
        // reports SPAC_SCAN_STOPPED before the new scan begins.
        stopScanning();
        if (this.scanState == ScanState.SCANNING){
            return;
        }
        this.scanState = ScanState.SCANNING;
        // Emptying the map means every command guarded by isLockDiscovered fails with
        // LOCK_DEVICE_NOT_DISCOVERED until this new scan sees the lock again.
        this.devicesByName.clear();
        // Low-latency mode with no report delay and no hardware batching hands each advertisement
        // to onScanResult at once, where the name-based routing happens.
        final ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).setReportDelay(0).setUseHardwareBatchingIfSupported(false).build();
        // An empty filter list lets every advertiser through. Locks are sorted by name in
        // onScanResult, not by the scanner.
        final List<ScanFilter> allFilters = new ArrayList<>();

        // The scan uses bleScanCallback, the same object stopScanning passes to stopScan.
        BluetoothLeScannerCompat.getScanner().startScan(allFilters, settings, bleScanCallback);
        // This started event follows the stopped event that stopScanning sent at the top of this
        // method.
        reportScanStarted();
        AppLogger.log("SM : Started scanning for locks");
    }

    public void stopScanning() {
        AppLogger.log("Stopping scanning");
        // stopScan is called even when no scan is running; cleanup checks scanState first, but
        // startScanning does not.
        BluetoothLeScannerCompat.getScanner().stopScan(bleScanCallback);
        this.scanState = ScanState.NOT_SCANNING;
        // When called from startScanning this runs before devicesByName is cleared, so the event
        // lists the locks seen by the previous scan.
        reportScanStopped();
    }

    public void startScan(LockScanListener callback) {
        // The listener is replaced before the state check. A caller told BLE_SCANNING_ALREADY
        // therefore still receives devices from the scan that is already running.
        this.scanListener = callback;
        if (this.scanState == ScanState.SCANNING) {
            if (callback != null) {
                callback.onError(LockError2.BLE_SCANNING_ALREADY);
            }
        } else {
            startScanning();
        }
    }

    /**
     * nextAction must be set before this is called, because it is logged first. An unlock step is
     * followed by SET_TIME only while flowState is still UNLOCK_PROCESS. UNKNOWN matches no branch
     * and does nothing. Every callback here uses lockFlowCallback directly, so it must be set.
     */
    void executeNextAction() {

        AppLogger.log("Action to do : "+nextAction.toString());
       if (nextAction == NextAction.UNLOCK_ENTRY) {

           AppLogger.log("Unlock entry the lock");
           AppLogger.log("Compound Key set");
           // The branch follows the static lockType from the access detail. NORMAL and PLATFORM
           // both take the else path, which sends LockAction.UNLOCK with the stored user id.
           if (lockType == LockType.SPAC ) {
               // SPAC lock
               controlLock(lockInfo, LockAction.UNLOCK_ENTRY, null, new ActionCallback() {
                   @Override
                   public void onSuccess() {
                       // UNLOCK_DONE is sent before the time step starts, so the caller sees the
                       // unlock even if the time step fails later.
                       lockFlowCallback.onEvent(LockEvent.UNLOCK_DONE);
                       if (flowState != FlowState.NONE) {
                           nextAction = NextAction.SET_TIME;
                           executeNextAction();
                       }
                   }

                   @Override
                   public void onError(LockError2 error) {
                       // UNLOCK_FAILED goes out first; notifyFailure then delivers the error and
                       // runs cleanup, so no time step follows.
                       lockFlowCallback.onEvent(LockEvent.UNLOCK_FAILED);
                       notifyFailure(error);
                   }
               });
           } else {
                   // For a NORMAL lock, controlLock rejects a user id that is null or not above
                   // zero with USERID_INVALID, so getUserId must be positive.
                   controlLock(lockInfo, LockAction.UNLOCK, accessStore.getUserId(), new ActionCallback() {
                       // For a PLATFORM lock controlLock passes UNLOCK on to
                       // controlLockViaPlatform, where the user id is not used.
                       @Override
                       public void onSuccess() {
                           lockFlowCallback.onEvent(LockEvent.UNLOCK_DONE);
                           if (flowState != FlowState.NONE) {
                               nextAction = NextAction.SET_TIME;
                               executeNextAction();
                           }

                       }

                       @Override
                       public void onError(LockError2 error) {
                           lockFlowCallback.onEvent(LockEvent.UNLOCK_FAILED);
                           notifyFailure(error);
                       }
                   });
               }

       } else if (nextAction == NextAction.UNLOCK_EXIT) {
           AppLogger.log("Unlock exit the lock");
           // Exit uses the same lockType split as entry.
           if ( lockType == LockType.SPAC) {
               // SPAC lock
               controlLock(lockInfo, LockAction.UNLOCK_EXIT, null, new ActionCallback() {
                   @Override
                   public void onSuccess() {
                       lockFlowCallback.onEvent(LockEvent.UNLOCK_DONE);
                       if (flowState != FlowState.NONE) {
                           nextAction = NextAction.SET_TIME;
                           executeNextAction();
                       }
                   }

                   @Override
                   public void onError(LockError2 error) {
                       lockFlowCallback.onEvent(LockEvent.UNLOCK_FAILED);
                       notifyFailure(error);
                   }
               });
           } else {
               // For non-SPAC locks the exit step sends LockAction.LOCK with the user id.
               // controlLock hands LOCK to lock for NORMAL locks, and controlLockViaPlatform
               // rejects it for PLATFORM locks.
               controlLock(lockInfo, LockAction.LOCK, accessStore.getUserId(), new ActionCallback() {
                   @Override
                   public void onSuccess() {
                       lockFlowCallback.onEvent(LockEvent.UNLOCK_DONE);
                       if (flowState != FlowState.NONE) {
                           nextAction = NextAction.SET_TIME;
                           executeNextAction();
                       }
                   }

                   @Override
                   public void onError(LockError2 error) {
                       lockFlowCallback.onEvent(LockEvent.UNLOCK_FAILED);
                       notifyFailure(error);
                   }
               });
           }

       } else if (nextAction == NextAction.SET_TIME) {
           AppLogger.log("Set time action : Checking time first");
           // getLockTime divides PLATFORM milliseconds by 1000, so every lock type is compared in
           // seconds below.
           getLockTime(lockInfo, new LockTimeCallback() {

               @Override
               public void onError(LockError2 error) {
                   // A failed read ends the flow; the time is never set without first being read.
                   lockFlowCallback.onEvent(LockEvent.GET_TIME_FAILED);
                   notifyFailure(error);
               }

               @Override
               public void onTimeReceived(long lockTime) {
                   // The device time is reported before the comparison, so the caller sees the
                   // lock's own time even when it is corrected afterwards.
                   lockFlowCallback.onEvent(LockEvent.GET_TIME_DONE);
                   lockFlowCallback.onDeviceTime(lockTime);
                   // Read after the lock's reply arrives, so the reply's travel time counts
                   // against the 30-second tolerance.
                   long timeNow = currentTimeSeconds();
                   AppLogger.log("Current timestamp in device : "+lockTime+" Reference : "+timeNow);
                   // The tolerance is under 30 seconds either way. With a lock at 1,000 s, a phone
                   // at 1,029 s passes, while a phone at 1,030 s leads to setLockTime with the
                   // phone time.
                   if (Math.abs(lockTime-timeNow) < 30) {
                       // is within 30 seconds - so its ok
                       notifySuccess();
                   } else {
                       // try updating it

                       AppLogger.log("Setting time on the lock to : "+currentTimeSeconds());
                       // The phone time is read again here, so the value written can be slightly
                       // later than the one compared.
                       setLockTime(lockInfo, currentTimeSeconds(), new SetTimeCallback() {
                           @Override
                           public void onSuccess() {
                               // time updated successfully
                               lockFlowCallback.onEvent(LockEvent.SET_TIME_DONE);
                               // SET_TIME_DONE is sent only when a correction was needed; a clock
                               // already in range goes straight to notifySuccess without it.
                               notifySuccess();
                           }

                           @Override
                           public void onError(LockError2 error) {
                               lockFlowCallback.onEvent(LockEvent.SET_TIME_FAILED);
                               notifyFailure(error);
                           }
                       });
                   }

               }
           });
       }
    }

    /**
     * Only SPAC locks take the snooze timestamp; epoch is passed on unchanged.
     */
    public void setGoaSnoozeTimestamp(LockEndpoint lock, long epoch, TimeCallback callback) {

        if (!isLockDiscovered(lock)) {
            {
                callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
                return;
            }
        }

        if (lock.getType()== LockType.SPAC) {
            spacLockManager.setGoaSnoozeTimestamp(lock, epoch, new TimeCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(LockError2 error) {
                    callback.onError(error);

                }
            });
        } else if (lock.getType()== LockType.PLATFORM || lock.getType()== LockType.NORMAL || lock.getType()== LockType.UNKNOWN) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        }
    }
    public void restartDevice(LockEndpoint lock, LockCallback callback) {

        if (!isLockDiscovered(lock)) {
            callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            return;
        }
        // Only SPAC locks can be restarted; the other types are rejected after the discovery
        // check.
        if (lock.getType()== LockType.SPAC) {
            spacLockManager.restartDevice(lock, new LockCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(LockError2 error) {
                    callback.onError(error);
                }
            });
        } else if (lock.getType()== LockType.PLATFORM|| lock.getType()== LockType.NORMAL || lock.getType()== LockType.UNKNOWN) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        }

    }


    /**
     * platformDevicesByName is filled only by startPlatformScan, and only with locks in setting
     * mode, so that scan has to run first.
     */
    public void initLock(String address, String lockData, InitCallback callback) {
        // The key is "NAME_" plus the address argument, while startPlatformScan stores under the
        // device name, so address must carry the name the platform scan reported.
        if (!platformDevicesByName.containsKey("NAME_"+address)) {
            {
                callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
                return;
            }
        }
        // Unlike the other commands this skips isLockDiscovered; presence in the platform scan's
        // map is the only check.
        TTLockClient.getDefault().initLock(platformDevicesByName.get("NAME_"+address), new InitLockCallback() {

            @Override
            public void onFail(LockError lockError) {
                // The platform error's message and description are set on what copy() returns
                // before it reaches the caller; the other platform failures below are built the
                // same way.
                LockError2 e= LockError2.COMMAND_INIT_FAILED.copy();
                e.setErrorMessage(lockError.getErrorMsg());
                e.setErrorDescription(lockError.getDescription());
                callback.onError(e);
            }

            @Override
            public void onInitLockSuccess(String lockData, int lockVersion) {
                // The callback's lockData shadows the method parameter, so the caller receives the
                // value the platform returned.
                callback.onLockInitialized(lockData);
            }
        });
    }

    public void setLockTime(LockEndpoint lock,  long epoch, SetTimeCallback callback) {

        if (!isLockDiscovered(lock)) {
            {
                callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
                return;
            }
        }
        if (lock.getType()== LockType.NORMAL) {
            // The NORMAL and SPAC managers receive epoch in the caller's units; only the PLATFORM
            // branch below converts it.
            normalLockManager.setLockTime(lock, epoch, new SetTimeCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(LockError2 error) {
                    callback.onError(error);
                }
            });
        } else if (lock.getType()== LockType.SPAC) {
            spacLockManager.setTime(lock, epoch, new SetTimeCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(LockError2 error) {
                    callback.onError(error);
                }
            });
        } else if (lock.getType()== LockType.PLATFORM) {
            // Callers pass seconds and this branch multiplies by 1000, so 1,700 becomes 1,700,000.
            // The NORMAL and SPAC branches receive the epoch unchanged.
            epoch=epoch*1000;
            AppLogger.log("Setting time as : "+epoch);
            // The platform call works from the lock's data and MAC rather than from a scan result.
            TTLockClient.getDefault().setLockTime(epoch, lock.getLockData(), lock.getLockMac(), new SetLockTimeCallback() {
                @Override
                public void onFail(LockError lockError) {
                    LockError2 e= LockError2.COMMAND_SET_TIME_FAILED.copy();
                    e.setErrorMessage(lockError.getErrorMsg());
                    e.setErrorDescription(lockError.getDescription());
                    callback.onError(e);
                }

                @Override
                public void onSetTimeSuccess() {
                    callback.onSuccess();
                }
            });
        }
    }

    public void getLockTime(LockEndpoint lock, LockTimeCallback callback) {
        if (!isLockDiscovered(lock)) {
            callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            return;
        }
        if (lock.getType()== LockType.NORMAL) {
            normalLockManager.getLockTime(lock, new LockTimeCallback() {
                @Override
                public void onError(LockError2 error) {
                    callback.onError(error);
                }

                @Override
                public void onTimeReceived(long lockTime) {
                    callback.onTimeReceived(lockTime);
                }
            });
        } else if (lock.getType()== LockType.SPAC) {
            spacLockManager.getTime(lock, new LockTimeCallback() {
                @Override
                public void onError(LockError2 error) {
                    callback.onError(error);
                }

                @Override
                public void onTimeReceived(long lockTime) {
                    callback.onTimeReceived(lockTime);
                }
            });
        } else if (lock.getType()== LockType.PLATFORM) {
            TTLockClient.getDefault().getLockTime(lock.getLockData(), lock.getLockMac(), new GetLockTimeCallback() {
                @Override
                public void onFail(LockError lockError) {
                    LockError2 e= LockError2.COMMAND_GET_TIME_FAILED.copy();
                    e.setErrorMessage(lockError.getErrorMsg());
                    e.setErrorDescription(lockError.getDescription());
                    callback.onError(e);
                }

                @Override
                public void onGetLockTimeSuccess(long lockTime) {
                    // The platform reports milliseconds; dividing by 1000 truncates, so
                    // 1,700,000,999 becomes 1,700,000.
                    callback.onTimeReceived(lockTime / 1000);
                }
            });
        }
    }

    /**
     * NORMAL locks need a positive account id, and only UNLOCK and LOCK are accepted. SPAC and
     * PLATFORM locks both go through controlLockViaPlatform, which repeats the discovery check.
     */
    public void controlLock(LockEndpoint lock,  LockAction action, Integer accountId, ActionCallback callback) {
        if (!isLockDiscovered(lock)) {
            {
                callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
                return;
            }
        }
        if (lock.getType()== LockType.NORMAL) {
            // An id of 0, or no stored id at all, fails here before the lock is contacted.
            if (accountId == null || accountId <= 0) {
                callback.onError(LockError2.USERID_INVALID);
                return;
            }
            if (action == LockAction.UNLOCK) {
                normalLockManager.unlock(lock, accountId, new UnlockCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(LockError2 error) {
                        callback.onError(error);
                    }
                });
            } else if (action == LockAction.LOCK) {
                normalLockManager.lock(lock, accountId, new LockCommandCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(LockError2 error) {
                        callback.onError(error);
                    }
                });
            } else {
                callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
            }

        } else if (lock.getType()== LockType.SPAC) {
            controlLockViaPlatform(lock, action, callback);
        } else if (lock.getType()== LockType.PLATFORM) {
            controlLockViaPlatform(lock, action, callback);
        } else if (lock.getType()== LockType.UNKNOWN) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        }

    }

    /**
     * NORMAL locks accept only CredentialType.LOG. SPAC locks take any credential type.
     */
    public void deleteDb(LockEndpoint lock, CredentialType credentialType, LogCallback callback) {
        if (!isLockDiscovered(lock)) {
            callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            return;

        }
        if (lock.getType()== LockType.NORMAL) {
            if (credentialType!= CredentialType.LOG) {
                callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
                return;
            } else {
                normalLockManager.clearAllLogs(lock, new LogCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(LockError2 error) {
                        callback.onError(error);
                    }
                });
            }

        } else if (lock.getType()== LockType.SPAC) {
            spacLockManager.deleteDb(lock, credentialType, new LogCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(LockError2 error) {
                    callback.onError(error);
                }
            });
        } else if (lock.getType()== LockType.PLATFORM) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        }
    }

    /**
     * NORMAL locks accept only CredentialType.LOG, and their callback is passed straight through
     * without wrapping.
     */
    public void deleteDbEntries(LockEndpoint lock, CredentialType credentialType, int startIndex, int gapbetweenIndexes, RecordCallback callback) {
        if (!isLockDiscovered(lock)) {
            callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            return;
        }
        if (lock.getType()== LockType.NORMAL) {
            if (credentialType == CredentialType.LOG) {
                // Only gapbetweenIndexes reaches a NORMAL lock; startIndex is used for SPAC alone.
                normalLockManager.clearLogs(lock, gapbetweenIndexes, callback);
            } else {
                callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
            }
        } else if (lock.getType()== LockType.SPAC) {
            spacLockManager.deleteDbEntries(lock, credentialType, startIndex, gapbetweenIndexes, new RecordCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(LockError2 error) {
                    callback.onError(error);
                }
            });
        } else if (lock.getType()== LockType.PLATFORM) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        }
    }

    /**
     * A non-empty stored list counts as a cache hit and makes no network call. An empty or null
     * list triggers a sync, and if the list is still empty afterwards the caller gets false and
     * null.
     */
    public void fetchAccessibleLocks(AccessCallback callback) {
        // Taken before the stored list is read, so timeTaken in the event includes any network
        // sync.
        long start = currentTimeMillis();
        List<AccessItem> accessItems = accessStore.getAccessList();
        if (accessItems != null && accessItems.size() > 0) {
            reportAccessibleLocks(start, true, true, accessItems);
            // A stored list is returned as it is; no sync runs on this path.
            callback.onAccessResult(true,accessItems);

        } else {
            syncUserAccessList(new SyncCallback() {
                @Override
                public void onError(LockError2 error) {
                    // The failure is reported under the "user/access/list" path, then passed to
                    // the caller.
                    reportNetworkFailure("user/access/list", error);
                    callback.onError(error);
                }

                @Override
                public void onSuccess() {
                    List<AccessItem> accessItems = accessStore.getAccessList();
                    if (accessItems != null && accessItems.size() > 0) {
                        reportAccessibleLocks(start, false, true, accessItems);
                        callback.onAccessResult(true,accessItems);
                    } else {
                        // Passing null gives an empty deviceNames value, since getDeviceNames
                        // turns null into an empty list.
                        reportAccessibleLocks(start, false, false, null);
                        callback.onAccessResult(false, null);
                    }
                }
            });
        }

    }


    public void deleteKey(LockEndpoint device, String passcode, PasscodeCallback callback) {
        if (!isLockDiscovered(device)) {
            callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            return;
        }

        if (device.getType() == LockType.NORMAL) {
            // The caller's callback goes to the NORMAL manager as it is; only the SPAC path gets a
            // wrapper.
            normalLockManager.deleteKey(device, passcode,callback);
        } else if (device.getType() == LockType.SPAC) {
            spacLockManager.deleteOacKey(device, passcode, new PasscodeCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(LockError2 error) {
                    callback.onError(error);
                }
            });
        } else if (device.getType() == LockType.PLATFORM) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        }
    }

    public void provision(LockEndpoint device, String oldPasscode,String oldPasscode2, String newPasscode, String timeStamp, LockResultCallback callback) {
        if (!isLockDiscovered(device)) {
            callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            return;
        }

        // Only NORMAL locks can be provisioned; SPAC and PLATFORM are rejected.
        if (device.getType() == LockType.NORMAL) {
            normalLockManager.provision(device, oldPasscode,oldPasscode2, newPasscode,timeStamp, new LockResultCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(LockError2 error) {
                    callback.onError(error);
                }
            });
        } else if (device.getType() == LockType.SPAC) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        } else if (device.getType() == LockType.PLATFORM) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        }
    }

    public void setConfiguration(LockEndpoint device, KeyInfo key, LockResultCallback callback) {
        if (!isLockDiscovered(device)) {
            callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            return;
        }

        // Only SPAC locks take a configuration; NORMAL and PLATFORM are rejected.
        if (device.getType() == LockType.NORMAL){
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        }

        else if (device.getType() == LockType.SPAC) {
            spacLockManager.setConfiguration(device, key, new LockResultCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(LockError2 error) {
                    callback.onError(error);
                }
            });
        } else if (device.getType() == LockType.PLATFORM) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        }
    }

    public void deleteRfCard(LockEndpoint device, String cardId, DeleteCallback callback) {
        if (!isLockDiscovered(device)) {
            callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            return;
        }

        // Cards are SPAC-only here, as in addRfCard.
        if (device.getType() == LockType.NORMAL) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        } else if (device.getType() == LockType.SPAC) {
            spacLockManager.deleteRfCard(device, cardId, new DeleteCallback() {
                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }

                @Override
                public void onError(LockError2 error) {
                    callback.onError(error);
                }
            });
        } else if (device.getType() == LockType.PLATFORM) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        }
    }



    public void getDbEntries(LockEndpoint lock,CredentialType credentialType, int operation, int deleteTrailingIndexes, StringCallback callback) {
        if (!isLockDiscovered(lock)) {
            callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            return;
        }

        if (lock.getType() == LockType.NORMAL) {
            // The NORMAL path ignores credentialType and asks for logs with the same operation and
            // trailing-index values.
            normalLockManager.getLogs(lock, operation, deleteTrailingIndexes, new StringCallback() {
                @Override
                public void onResult(String logs) {
                    callback.onResult(logs);
                }

                @Override
                public void onError(LockError2 error) {
                    callback.onError(error);
                }
            });
        } else if (lock.getType() == LockType.SPAC) {
            spacLockManager.getDbEntries(lock, credentialType, operation, deleteTrailingIndexes, new StringCallback() {
                @Override
                public void onResult(String json) {
                    callback.onResult(json);
                }

                @Override
                public void onError(LockError2 error) {
                    callback.onError(error);
                }
            });
        } else if (lock.getType() == LockType.PLATFORM) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        }
    }

    /**
     * Only PLATFORM locks are handled; the other types are rejected.
     */
    public void getOperationLog(LockEndpoint lock, StringCallback callback) {
        if (!isLockDiscovered(lock)) {
            callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            return;
        }
        if (lock.getType() == LockType.NORMAL) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);

        } else if (lock.getType() == LockType.SPAC) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        } else if (lock.getType() == LockType.PLATFORM) {
            TTLockClient.getDefault().getOperationLog(12, lock.getLockData(), lock.getLockMac(), new GetOperationLogCallback() {

                @Override
                public void onFail(LockError lockError) {
                    LockError2 e= LockError2.COMMAND_GET_LOGS_FAILED.copy();
                    e.setErrorMessage(lockError.getErrorMsg());
                    e.setErrorDescription(lockError.getDescription());
                    callback.onError(e);
                }

                @Override
                public void onGetLogSuccess(String log) {
                    // The platform's log string is passed to the caller as it comes.
                    callback.onResult(log);
                }
            });
        }

    }

    /**
     * NORMAL locks accept only CredentialType.LOG. SPAC locks depend on the firmware and
     * bootloader data from the scan.
     */
    public void getDbEntriesCount(LockEndpoint lock, CredentialType credentialType, PowerCallback callback) {
        if (!isLockDiscovered(lock)) {
            callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            return;
        }
        if (lock.getType() == LockType.NORMAL) {
            if (credentialType!= CredentialType.LOG) {
                callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
                return;
            } else {
                normalLockManager.getLogsCount(lock, new PowerCallback() {
                    @Override
                    public void onCount(int percent) {
                        callback.onCount(percent);
                    }

                    @Override
                    public void onError(LockError2 error) {
                        callback.onError(error);
                    }
                });
            }

        } else if (lock.getType() == LockType.SPAC) {
            // firmware below 4 with a bootloader version other than 255 reports 0
            LockScanResult device = getDeviceByLock(lock);
            // getDeviceByLock uses the same key that isLockDiscovered checked, so device is not
            // null here.
            if (device.getFirmwareVersion() < 4 && device.getBootloaderVersion() != 255) {
                // Firmware 3 with bootloader 1 gives 0 without contacting the lock, while firmware
                // 3 with bootloader 255, or any firmware from 4, asks the lock.
                callback.onCount(0);
            } else {
                spacLockManager.getDbEntriesCount(lock, credentialType, new PowerCallback() {
                    @Override
                    public void onCount(int percent) {
                        callback.onCount(percent);
                    }

                    @Override
                    public void onError(LockError2 error) {
                        callback.onError(error);
                    }
                });
            }

        } else if (lock.getType() == LockType.PLATFORM) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        }

    }


    public void setTokens(String at, String rt, String mobileNo, String email) {
        // Both tokens are stored as given, null or empty included; only the contact details are
        // filtered.
        accessStore.setAccessToken(at);
        accessStore.setRefreshToken(rt);
        // A null or empty value leaves the stored detail unchanged, but the raw value, null
        // included, is still put in the event.
        if (!(mobileNo==null) && !mobileNo.equals("")) {
            accessStore.setMobileNo(mobileNo);
        }
        if (!(email==null) && !email.equals("")) {
            accessStore.setEmail(email);
        }
        HashMap<String, String> params= new HashMap<>();
        // This is true only for a token that is neither null nor empty.
        params.put("validAT", String.valueOf(! ("").equals(at) && !(at==null)));
        params.put("validRT", String.valueOf(! ("").equals(rt) && !(rt==null)));
        params.put("mobileNo", mobileNo);
        params.put("emailId", email);
        sendEvent("SPSDK_SET_TOKENS", params);
    }





    // Utilties - Platform
    public void startPlatformScan(ScanCallback callbacks) {
        // Results go straight to the callback and never enter devicesByName, so a platform lock
        // still needs the BLE scan before commands guarded by isLockDiscovered.
        TTLockClient.getDefault().startScanLock(
                new ScanLockCallback() {
                    @Override
                    public void onScanLockSuccess(ExtendedBluetoothDevice device) {
                        // Only locks in setting mode are recorded and reported. Entries are never
                        // removed in this class, so they persist across scans.
                        if(device.isSettingMode()) {
                            AppLogger.log("Platform lock found : "+device.getName());
                            // this is a new lock or one ready to be initialized
                            platformDevicesByName.put("NAME_"+device.getName(), device);
                            // Platform results carry no lock type or version data, so an empty
                            // string and zeros fill those places.
                            callbacks.onLockFound(device.getName(), device.getAddress(), device.getRssi(),"",0,0,0);
                        }
                    }

                    @Override
                    public void onFail(LockError lockError) {
                        // Every platform failure becomes the same PLATFORM_SCANNING_FAILED; the
                        // platform's own message is not passed on.
                        callbacks.onError(LockError2.PLATFORM_SCANNING_FAILED);
                    }
                }
        );
    }




    /**
     * Every unlock flow ends here through notifySuccess or notifyFailure. flowState goes back to
     * NONE first, so an unlock callback still pending in executeNextAction sees NONE and does not
     * chain into SET_TIME.
     */
    public void cleanup(boolean programmatically) {
        flowState = FlowState.NONE;

        if (scanState == ScanState.SCANNING) {
            // stopScanning runs only while a scan is on, so ending a flow does not send a second
            // stopped event.
            stopScanning();
        } else {
            AppLogger.log("Scanning is in stopped state already");
        }
        // others cleanup here
        normalLockManager.cleanup();
        // Both managers and the platform service are reset on every cleanup, whether or not they
        // took part in the flow.
        spacLockManager.cleanup();
        TTLockClient.getDefault().stopBTService();
        HashMap<String, String> params = new HashMap<>();
        // programmatically is sent as the text "true" or "false".
        params.put("internalCall", ""+programmatically);
        // The cleanup event is sent before the listener is cleared. With the order reversed, this
        // event would reach no one.
        sendEvent("SPSDK_CLEANUP", params);
        // After this, sendEvent drops every event until setListener is called again. That includes
        // the events of the next scan or flow.
        listener = null;

    }

    public void clearData() {
        // Tokens, contacts, the access list, the user id and cached lock responses all go, since
        // they share one preference file.
        accessStore.clear();
        HashMap<String, String> params= new HashMap<>();
        // The listener is kept, so this event and later ones still reach it.
        sendEvent("SPSDK_CLEAR_DATA_LOGOUT", params);
    }

    /**
     * There is no lock-type branch here: every discovered lock goes to the TTLock client.
     */
    public void addFingerprint(LockEndpoint device, long startDate, long endDate, FingerprintCallback callback) {
        if (!isLockDiscovered(device)) {
            callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            return;
        }

        TTLockClient.getDefault().addFingerprint(startDate, endDate, device.getLockData(),
                device.getLockMac(), new AddFingerprintCallback() {
                    @Override
                    public void onFail(LockError lockError) {
                        LockError2 e= LockError2.COMMAND_ADD_FINGERPRINT_FAILED.copy();
                        e.setErrorMessage(lockError.getErrorMsg());
                        e.setErrorDescription(lockError.getDescription());
                        callback.onError(e);
                    }

                    @Override
                    public void onAddFingerpintFinished(long entrySeq) {
                        // DB Id of fingerprint
                        callback.onFingerprintAdded(entrySeq);

                    }

                    @Override
                    public void onCollectFingerprint(int currentCount) {
                        // Collection progress is forwarded as the platform reports it.
                        callback.onCollectFingerprint(currentCount);
                    }

                    @Override
                    public void onEnterAddMode(int totalTimes) {
                        callback.onEnterAddMode(totalTimes);
                    }
                });
    }

    public void getFirmwareVersion(LockEndpoint device, FirmwareCallback callback) {
        if (!isLockDiscovered(device)) {
            callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            return;
        }

        if (device.getType() == LockType.NORMAL) {

            // Versions come from the scan result, where -1 marks a value the scan did not supply;
            // in that case the lock is asked directly. Type "X" with hardware 2 and firmware 5
            // gives "X_V2_V5".
            LockScanResult scanResult = getDeviceByLock(device);
            // This local lockType hides the static field of the same name.
            String lockType = scanResult.getLockType();
            int hardwareVersion = scanResult.getHardwareVersion();
            int firmwareVersion = scanResult.getFirmwareVersion();
            if (hardwareVersion!= -1 && firmwareVersion != -1) {
                callback.onVersion(lockType+"_V" +hardwareVersion+ "_V" +firmwareVersion);
            } else {
                normalLockManager.getDeviceRevision(device, new FirmwareCallback() {
                    @Override
                    public void onVersion(String firmwareRevision) {
                        callback.onVersion(firmwareRevision);
                    }

                    @Override
                    public void onError(LockError2 error) {
                        callback.onError(error);
                    }
                });
            }
        }
        // A separate if, not else-if: a NORMAL lock falls through to here, fails both tests and
        // gets no second callback.
        if (device.getType() == LockType.SPAC) {
            LockScanResult scanResult = getDeviceByLock(device);
            String lockType = scanResult.getLockType();
            int hardwareVersion = scanResult.getHardwareVersion();
            int firmwareVersion = scanResult.getFirmwareVersion();
            // A sub version of -1 is left out of the text.
            int firmwareSubVersion = scanResult.getExtraVersion();
            int bootloaderVersion = scanResult.getBootloaderVersion();

            // The sub version appears only from firmware 8 up. Type "T" with hardware 3, firmware
            // 9, sub version 1 and bootloader 2 gives "T_V3_V9.1_V2", while firmware 7 gives
            // "T_V3_V7_V2".
            if (firmwareSubVersion!= -1 && firmwareVersion >= 8) {
                callback.onVersion(lockType +"_V"+hardwareVersion +"_V"+firmwareVersion +"."+firmwareSubVersion+"_V"+bootloaderVersion);
            } else {
                callback.onVersion(lockType +"_V"+hardwareVersion +"_V"+firmwareVersion +"_V"+bootloaderVersion);
            }
            return;
        } else if (device.getType() == LockType.PLATFORM) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        }
    }

    /**
     * For SPAC only UNLOCK_ENTRY and UNLOCK_EXIT are accepted, and for PLATFORM only UNLOCK.
     * Anything else gets OPERATION_NOT_SUPPORTED.
     */
    public void controlLockViaPlatform(LockEndpoint lock, LockAction action, ActionCallback callback) {
        if (!isLockDiscovered(lock)) {
            callback.onError(LockError2.LOCK_DEVICE_NOT_DISCOVERED);
            return;
        }
        // controlLock handles NORMAL itself, so a NORMAL lock that reaches this method directly is
        // rejected.
        if (lock.getType()== LockType.NORMAL) {
            callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
        } else if (lock.getType()== LockType.SPAC) {
            if (action == LockAction.UNLOCK_ENTRY) {
                spacLockManager.entryUnlock(lock, new UnlockCallback() {
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(LockError2 error) {
                        callback.onError(error);
                    }

                });
            } else if (action == LockAction.UNLOCK_EXIT){
                spacLockManager.exitUnlock(lock, new ExitCallback(){
                    @Override
                    public void onSuccess() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(LockError2 error) {
                        callback.onError(error);
                    }
                });
            } else {
                callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
            }


        } else if (lock.getType()== LockType.PLATFORM) {
            if (action == LockAction.UNLOCK) {
                // Only UNLOCK is sent to the platform; the action, battery and id it reports on
                // success are not passed on.
                TTLockClient.getDefault().controlLock(3, lock.getLockData(), lock.getLockMac(), new ControlLockCallback() {
                    @Override
                        public void onFail(LockError lockError) {
                            LockError2 e= LockError2.COMMAND_UNLOCK_FAILED.copy();
                            e.setErrorMessage(lockError.getErrorMsg());
                            e.setErrorDescription(lockError.getDescription());
                            callback.onError(e);

                        }

                        @Override
                        public void onControlLockSuccess(int lockAction, int battery, int uniqueId) {
                            callback.onSuccess();
                        }
                    });
            } else {

                callback.onError(LockError2.OPERATION_NOT_SUPPORTED);
            }
        }
        }

    /**
     * The message and description can be null; HashMap accepts null values.
     */
    void reportNetworkFailure(String api, LockError2 error) {
        HashMap<String, String> params= new HashMap<>();
        params.put("URL", api);
        // The code is sent as its decimal text.
        params.put("errorCode", String.valueOf(error.getErrorCode()));
        params.put("errorMessage", error.getErrorMessage());
        params.put("errorDescription", error.getErrorDescription());
        sendEvent("SPSDK_NETWORK_REQUEST_FAIL", params);
    }

    /**
     * The whole access list is serialised into a single event parameter.
     */
    void reportSanityFailure(String unlockname, List<AccessItem> accessItems) {
        HashMap<String, String> params= new HashMap<>();
        params.put("deviceName", unlockname);
        // Gson writes a null list as the text "null".
        String mobileKeySerializer= new Gson().toJson(accessItems);
        params.put("accessList", mobileKeySerializer);
        sendEvent("SPSDK_SANITY_CHECK_FAIL", params);
    }



    public void setListener(ListenerCallback cb) {
        // Must be called again after every cleanup, which clears it.
        this.listener = cb;
    }

    public void scanAndListLocks( List<AccessItem> accessItems, ScanCallback callback) {
        // The names the caller may access are reported before the scan starts.
        reportScanInitiating(accessItems);
        startScan(new LockScanListener() {
            @Override
            public void onError(LockError2 error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

            @Override
            public void onDeviceFound(LockScanResult scanResult) {

                // The scan callback has already stored this object under the same key, so this put
                // normally writes the entry back onto itself.
                devicesByName.put("NAME_"+scanResult.getName(), scanResult);
                boolean drop = false;
                // With no access list every lock is reported. A dropped lock stays in
                // devicesByName, so commands aimed at it still pass isLockDiscovered.
                if (accessItems != null) {
                    // with an access list, only the locks it names are reported
                    drop = !getDeviceNames(accessItems).contains(scanResult.getName());
                }
                if (!drop) {
                    if (callback != null) {
                        // Version values come straight from the scan result.
                        callback.onLockFound(scanResult.getName(), scanResult.getAddress(), scanResult.getRssi(),scanResult.getLockType(),
                                scanResult.getHardwareVersion(), scanResult.getFirmwareVersion(), scanResult.getBootloaderVersion());
                    }
                }
            }
        });
    }

    /**
     * Null input yields an empty list rather than null, so String.join in the report methods never
     * receives null.
     */
    ArrayList<String> getDeviceNames(List<AccessItem> accessItems) {
        if (accessItems == null) {
            return new ArrayList<>();
        } else {
            ArrayList<String> devices = new ArrayList<>();
            for (AccessItem accessItem: accessItems) {
                for (AccessItemDetail accessItemDetail: accessItem.getDetails()) {
                    // Duplicates are skipped by a linear search, so a lock listed as both IN and
                    // OUT, say "A" twice, appears once.
                    if (!devices.contains(accessItemDetail.getValue())) {
                        devices.add(accessItemDetail.getValue());
                    }
                }
            }
            return devices;
        }
    }

    /**
     * This is the precondition for almost every command: the lock's name must have been seen since
     * the last startScanning, because that call empties the map. A null lock throws here.
     */
    boolean isLockDiscovered(LockEndpoint lock) {
            return devicesByName.containsKey("NAME_"+lock.getName());

      }

    LockScanResult getDeviceByName(String name) {
        // Returns null for a name not seen since the last startScanning.
        return devicesByName.get("NAME_"+name);
    }

    LockScanResult getDeviceByLock(LockEndpoint lock) {
        // Callers check isLockDiscovered first, since a null here would throw when its versions
        // are read.
        return devicesByName.get("NAME_"+lock.getName());
    }

    /**
     * Each field holds only the latest caller; every new sync or flow replaces the one before.
     */
    SyncCallback accessListCallback;
    UnlockFlowCallback lockFlowCallback;

    @Override
    public void onSyncFailure(int httpStatus, int apiType, String errorDescription) {
        // Type 9 failures go only to accessListCallback. Types 10 and 13 end the unlock flow
        // through notifyFailure, which also runs cleanup.
        if (apiType == 9) {
            // user access list sync
            if (httpStatus == ApiErrorCode.NO_INTERNET) {
                // Each known HTTP status maps to its own LockError2; with no callback set, the
                // error is dropped.
                if (accessListCallback != null) {
                    accessListCallback.onError(LockError2.ERROR_CODE_NO_INTERNET);
                }
            } else if (httpStatus== ApiErrorCode.DEVICE_RESTRICTED) {
                if (accessListCallback != null) {
                    accessListCallback.onError(LockError2.ERROR_DEVICE_RESTRICTED);
                }
            } else if (httpStatus == ApiErrorCode.RELOGIN) {
                if (accessListCallback != null) {
                    accessListCallback.onError(LockError2.ERROR_RELOGIN);
                }
            }
            else {
                // Any other status becomes ERROR_FAILED, with the server's description set as the
                // message on what copy() returns.
                LockError2 error = LockError2.ERROR_FAILED.copy();
                error.setErrorMessage(errorDescription);
                if (accessListCallback != null) {
                    accessListCallback.onError(error);
                }
            }
        } else if (apiType == 10) {
            // lock access data request
            if (httpStatus== ApiErrorCode.NO_INTERNET) {
                // Each access-key failure is sent to analytics under "device/access/key" before
                // notifyFailure ends the flow and runs cleanup.
                LockError2 error = LockError2.ERROR_CODE_NO_INTERNET;
                reportNetworkFailure("device/access/key", error);
                notifyFailure(error);
            } else if (httpStatus== ApiErrorCode.DEVICE_RESTRICTED) {
                LockError2 error = LockError2.ERROR_DEVICE_RESTRICTED;
                reportNetworkFailure("device/access/key", error);
                notifyFailure(error);
            } else if (httpStatus== ApiErrorCode.RELOGIN) {
                LockError2 error = LockError2.ERROR_RELOGIN;
                reportNetworkFailure("device/access/key", error);
                notifyFailure(error);
            } else {
                LockError2 error = LockError2.ERROR_FAILED;
                reportNetworkFailure("device/access/key", error);
                notifyFailure(error);
            }

        } else if (apiType == 13) {
            // A type-13 failure ends the flow with ERROR_LOGS_SYNC_FAIL and sends no
            // network-failure event.
            notifyFailure(LockError2.ERROR_LOGS_SYNC_FAIL);
        }

        // These lines only log. The errors have already been passed on above.
        if (httpStatus == ApiErrorCode.NO_INTERNET && apiType != 9) {
            AppLogger.log("Unhandled ERROR_NO_INTERNET");
        } else if (httpStatus == ApiErrorCode.FAILED) {
            AppLogger.log("Unhandled ERROR_FAILED");
        } else if (httpStatus == ApiErrorCode.RELOGIN) {
            AppLogger.log("Unhandled ERROR_RELOGIN");
        }
    }

    @Override
    public void onSyncSuccess(Object object, int type) {
        // The list is stored before the callback runs, so fetchAccessibleLocks reads the fresh
        // list from accessStore in its onSuccess.
        if (type == 9) {
            // The reply is cast to AccessListResponse2, and its list replaces the stored one in
            // full.
            AccessListResponse2 accessListResponse = (AccessListResponse2) object;
            accessStore.setAccessList(accessListResponse.getAccessList());
            // The whole reply is logged as JSON.
            AppLogger.log("AccessListResponse : "+new Gson().toJson(object));

            if (accessListCallback!= null) {
                accessListCallback.onSuccess();
            }
        } else if (type == 10) {
            // Type 10 replies drive the unlock flow: handleLockResponse builds lockInfo and runs
            // nextAction.
            handleLockResponse(object);
        }
    }


}
