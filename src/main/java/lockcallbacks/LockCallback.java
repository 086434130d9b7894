/*
 * Restart reports only a success without data, or a LockError2 on failure.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of restarting a lock.
 */
public interface LockCallback {
    void onSuccess();
    void onError(LockError2 error);
}
