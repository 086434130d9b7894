/*
 * deleteDbEntries reports through it; NORMAL locks get it passed straight to clearLogs.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of clearing a range of records.
 */
public interface RecordCallback {
    void onSuccess();
    void onError(LockError2 error);
}
