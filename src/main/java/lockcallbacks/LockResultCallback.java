/*
 * One shape serves both configuring and provisioning: a data-free success or a LockError2.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of configuring or provisioning a lock.
 */
public interface LockResultCallback {
    void onSuccess();
    void onError(LockError2 error);
}
