// Stand-in for the TTLock SDK (not served).
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface SetLockTimeCallback {
    void onSetTimeSuccess();

    void onFail(LockError error);
}
