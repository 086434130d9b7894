/*
 * Two outcomes: a data-free onSuccess, or an onError with a LockError2.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of an authorisation command.
 */
public interface AuthCallback {
    void onSuccess();
    void onError(LockError2 error);
}
