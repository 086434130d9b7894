// Stand-in for the TTLock SDK (not served).
package com.ttlock.bl.sdk.callback;

import com.ttlock.bl.sdk.api.ExtendedBluetoothDevice;
import com.ttlock.bl.sdk.entity.LockError;

public interface ScanLockCallback {
    void onScanLockSuccess(ExtendedBluetoothDevice device);

    void onFail(LockError error);
}
