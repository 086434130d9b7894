/*
 * Used by controlLock for NORMAL UNLOCK and SPAC entry-unlock results.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of an unlock.
 */
public interface UnlockCallback {
    void onSuccess();
    void onError(LockError2 error);
}
