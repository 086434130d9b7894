/*
 * Only failures arrive here; there is no success or progress method.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * Errors of a firmware update; its progress goes to the DfuProgressListener.
 */
public interface ConfigCallback {
    void onError(LockError2 error);
}
