// Stand-in for the TTLock SDK (not served) and its PLATFORM locks: the locks in range are kept in
// memory (putInRange), and each operation works on the lock whose MAC it names. A lock's data, as
// initLock hands it out, is "TTLOCK:" followed by its MAC.
package com.ttlock.bl.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.ttlock.bl.sdk.callback.AddFingerprintCallback;
import com.ttlock.bl.sdk.callback.ControlLockCallback;
import com.ttlock.bl.sdk.callback.GetLockTimeCallback;
import com.ttlock.bl.sdk.callback.GetOperationLogCallback;
import com.ttlock.bl.sdk.callback.InitLockCallback;
import com.ttlock.bl.sdk.callback.ScanLockCallback;
import com.ttlock.bl.sdk.callback.SetLockTimeCallback;
import com.ttlock.bl.sdk.entity.LockError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class TTLockClient {
    /** The action code the app's callers send for an unlock; any other locks the door. */
    private static final int UNLOCK = 3;
    private static final TTLockClient DEFAULT = new TTLockClient();
    private final Map<String, PlatformLock> locks = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private static class PlatformLock {
        final String name;
        final String mac;
        boolean settingMode;
        final int battery;
        long clockOffsetMs;
        int fingerprints;
        final JSONArray log = new JSONArray();

        PlatformLock(String name, String mac, boolean settingMode, int battery) {
            this.name = name;
            this.mac = mac;
            this.settingMode = settingMode;
            this.battery = battery;
        }
    }

    public static TTLockClient getDefault() {
        return DEFAULT;
    }

    /** Puts a PLATFORM lock in range; a new lock waits in setting mode to be initialised. */
    public synchronized void putInRange(String name, String mac, boolean settingMode, int battery) {
        locks.put(mac, new PlatformLock(name, mac, settingMode, battery));
    }

    /**
     * Reports each lock in range once, with RSSI always -60, and never calls onFail.
     */
    public synchronized void startScanLock(ScanLockCallback callback) {
        for (PlatformLock lock : locks.values()) {
            ExtendedBluetoothDevice device = new ExtendedBluetoothDevice(lock.name, lock.mac, -60, lock.settingMode);
            main.post(() -> callback.onScanLockSuccess(device));
        }
    }

    /** A scan reports the locks in range at once, so there is nothing left running to stop. */
    public void stopBTService() {
    }

    public synchronized void initLock(ExtendedBluetoothDevice device, InitLockCallback callback) {
        PlatformLock lock = device == null ? null : locks.get(device.getAddress());
        if (lock == null || !lock.settingMode) {
            fail(callback::onFail, "LOCK_INIT_FAILED", "The lock is not waiting to be initialised");
            return;
        }
        lock.settingMode = false;
        // Always reports lock version 1, and the data carries no keys, unlike the SDK's encrypted
        // lock data.
        main.post(() -> callback.onInitLockSuccess("TTLOCK:" + lock.mac, 1));
    }

    public synchronized void controlLock(int action, String lockData, String lockMac, ControlLockCallback callback) {
        PlatformLock lock = find(lockData, lockMac);
        if (lock == null) {
            fail(callback::onFail, "LOCK_CONNECT_FAIL", "The lock is not in range");
            return;
        }
        record(lock, action == UNLOCK ? "UNLOCK" : "LOCK");
        // The unique id is the count of this lock's log entries, and the battery level never
        // changes.
        main.post(() -> callback.onControlLockSuccess(action, lock.battery, lock.log.length()));
    }

    public synchronized void getLockTime(String lockData, String lockMac, GetLockTimeCallback callback) {
        PlatformLock lock = find(lockData, lockMac);
        if (lock == null) {
            fail(callback::onFail, "LOCK_CONNECT_FAIL", "The lock is not in range");
            return;
        }
        long time = System.currentTimeMillis() + lock.clockOffsetMs;
        main.post(() -> callback.onGetLockTimeSuccess(time));
    }

    public synchronized void setLockTime(long timestamp, String lockData, String lockMac, SetLockTimeCallback callback) {
        PlatformLock lock = find(lockData, lockMac);
        if (lock == null) {
            fail(callback::onFail, "LOCK_CONNECT_FAIL", "The lock is not in range");
            return;
        }
        // Stores only an offset from the phone's clock, so a lock set an hour ahead stays an hour
        // ahead.
        lock.clockOffsetMs = timestamp - System.currentTimeMillis();
        main.post(callback::onSetTimeSuccess);
    }

    public synchronized void getOperationLog(int logType, String lockData, String lockMac, GetOperationLogCallback callback) {
        PlatformLock lock = find(lockData, lockMac);
        if (lock == null) {
            fail(callback::onFail, "LOCK_CONNECT_FAIL", "The lock is not in range");
            return;
        }
        // The log type is ignored, so every call returns the lock's whole log.
        String log = lock.log.toString();
        main.post(() -> callback.onGetLogSuccess(log));
    }

    public synchronized void addFingerprint(long startDate, long endDate, String lockData, String lockMac,
                                            AddFingerprintCallback callback) {
        PlatformLock lock = find(lockData, lockMac);
        if (lock == null) {
            fail(callback::onFail, "LOCK_CONNECT_FAIL", "The lock is not in range");
            return;
        }
        // Dates are ignored, numbers count up from 1 per lock, and all four touches are reported
        // in one go.
        long number = ++lock.fingerprints;
        record(lock, "ADD_FINGERPRINT");
        main.post(() -> {
            callback.onEnterAddMode(4);
            for (int i = 1; i <= 4; i++) {
                callback.onCollectFingerprint(i);
            }
            callback.onAddFingerpintFinished(number);
        });
    }

    private PlatformLock find(String lockData, String lockMac) {
        PlatformLock lock = locks.get(lockMac);
        return lock != null && !lock.settingMode && ("TTLOCK:" + lockMac).equals(lockData) ? lock : null;
    }

    private void record(PlatformLock lock, String operation) {
        try {
            lock.log.put(new JSONObject().put("recordType", operation)
                    .put("operateDate", System.currentTimeMillis() + lock.clockOffsetMs));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void fail(java.util.function.Consumer<LockError> onFail, String message, String description) {
        LockError error = new LockError(message, description);
        main.post(() -> onFail.accept(error));
    }
}
