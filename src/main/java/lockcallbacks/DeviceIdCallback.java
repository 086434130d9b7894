/*
 * The id arrives as an int through onIntResult, and failures as LockError2.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * A numeric id read from the lock.
 */
public interface DeviceIdCallback {
    void onIntResult(int value);
    void onError(LockError2 error);
}
