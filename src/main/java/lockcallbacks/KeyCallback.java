/*
 * A key operation ends in either a data-free onSuccess or a LockError2.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of a key operation.
 */
public interface KeyCallback {
    void onSuccess();
    void onError(LockError2 error);
}
