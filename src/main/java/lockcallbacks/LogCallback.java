/*
 * Clearing reports only a data-free success or a LockError2.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of clearing records.
 */
public interface LogCallback {
    void onSuccess();
    void onError(LockError2 error);
}
