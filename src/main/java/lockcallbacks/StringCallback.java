/*
 * getDbEntries and getOperationLog pass the lock's text through onResult unchanged, or a
 * LockError2.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * Text read from the lock, such as its records.
 */
public interface StringCallback {
    void onResult(String result);
    void onError(LockError2 error);
}
