/*
 * scanAndListLocks and startPlatformScan call onLockFound for each reported lock; scan failures
 * arrive through onError.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * Locks found by a scan.
 */
public interface ScanCallback {
    void onLockFound(String name, String address, int rssi, String lockType, int hardwareVersion,
                     int firmwareVersion, int bootloaderVersion);
    void onError(LockError2 error);
}
