/*
 * onSuccess carries nothing back; onError receives the failure as a LockError2.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of a lock command.
 */
public interface LockCommandCallback {
    void onSuccess();
    void onError(LockError2 error);
}
