/*
 * syncUserAccessList keeps only the latest one; it hears the type-9 replies.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of syncing the access list.
 */
public interface SyncCallback {
    void onSuccess();
    void onError(LockError2 error);
}
