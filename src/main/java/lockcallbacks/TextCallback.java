/*
 * Delivers one text result through onResult, or a LockError2 through onError.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * Text read from the lock.
 */
public interface TextCallback {
    void onResult(String result);
    void onError(LockError2 error);
}
