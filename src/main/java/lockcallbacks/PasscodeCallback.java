/*
 * Receives the deleteKey outcome; NORMAL locks are handed this callback unwrapped.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of deleting a passcode.
 */
public interface PasscodeCallback {
    void onSuccess();
    void onError(LockError2 error);
}
