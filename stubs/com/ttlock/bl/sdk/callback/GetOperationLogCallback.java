// Stand-in for the TTLock SDK (not served).
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.entity.LockError;

public interface GetOperationLogCallback {
    void onGetLogSuccess(String log);

    void onFail(LockError error);
}
