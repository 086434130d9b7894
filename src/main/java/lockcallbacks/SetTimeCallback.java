/*
 * setLockTime and the unlock flow's clock correction report their outcome through it.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of setting the lock's clock.
 */
public interface SetTimeCallback {
    void onSuccess();
    void onError(LockError2 error);
}
