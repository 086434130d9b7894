/*
 * Carries a command's end: onSuccess with no data, or onError with a LockError2.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of a passcode command.
 */
public interface OacCallback {
    void onSuccess();
    void onError(LockError2 error);
}
