/*
 * No passcode data comes back on success; failures arrive as LockError2.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of adding a passcode.
 */
public interface CreateCallback {
    void onSuccess();
    void onError(LockError2 error);
}
