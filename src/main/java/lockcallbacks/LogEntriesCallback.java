/*
 * All records arrive together as one String rather than as a list.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * Records read from the lock.
 */
public interface LogEntriesCallback {
    void onResult(String entries);
    void onError(LockError2 error);
}
