// Stand-in for the TTLock SDK (not served).
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface AddFingerprintCallback {
    void onEnterAddMode(int totalCount);
    void onCollectFingerprint(int currentCount);
    void onAddFingerpintFinished(long fingerprintNumber);

    void onFail(LockError error);
}
