/*
 * No name comes back, only a data-free success or a LockError2.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of a name command.
 */
public interface NameCallback {
    void onSuccess();
    void onError(LockError2 error);
}
