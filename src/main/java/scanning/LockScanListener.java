/*
 * Callback pair: one call per lock found, or one with a LockError2.
 */
package scanning;

import app.lock.LockError2;
import app.lock.LockScanResult;

/**
 * Locks found by the SDK's BLE scan.
 */
public interface LockScanListener {
    void onDeviceFound(LockScanResult scanResult);

    void onError(LockError2 error);
}
