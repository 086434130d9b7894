/*
 * Despite the name, no status value comes back, only success or a LockError2.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of a status command.
 */
public interface LockStatusCallback {
    void onSuccess();
    void onError(LockError2 error);
}
