/*
 * Exit reports only a data-free success or a LockError2 failure.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of an exit unlock.
 */
public interface ExitCallback {
    void onSuccess();
    void onError(LockError2 error);
}
