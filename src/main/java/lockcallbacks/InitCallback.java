/*
 * The lock data comes back as one String; failures arrive as LockError2.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of initialising a platform lock: its lock data.
 */
public interface InitCallback {
    void onLockInitialized(String lockData);
    void onError(LockError2 error);
}
