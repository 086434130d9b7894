/*
 * onSuccess takes no arguments; onError receives the failure as a LockError2.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of a provisioning command sent alone.
 */
public interface CommandCallback {
    void onSuccess();
    void onError(LockError2 error);
}
