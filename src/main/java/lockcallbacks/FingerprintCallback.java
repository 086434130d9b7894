/*
 * onEnterAddMode gives the total number of captures, onCollectFingerprint the count so far, and
 * onFingerprintAdded the new id as a long.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * Progress and result of enrolling a fingerprint.
 */
public interface FingerprintCallback {
    void onFingerprintAdded(long fingerprintId);
    void onCollectFingerprint(int currentCount);
    void onEnterAddMode(int totalTimes);
    void onError(LockError2 error);
}
