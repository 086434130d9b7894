/*
 * Delivers one integer, such as the getDbEntriesCount count, or a LockError2.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * A count read from the lock.
 */
public interface PowerCallback {
    void onCount(int count);
    void onError(LockError2 error);
}
