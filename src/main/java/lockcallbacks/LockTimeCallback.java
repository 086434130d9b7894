/*
 * The time arrives as a long, comparable with Logger.currentTimestamp's epoch seconds.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The lock's clock, in seconds since the epoch.
 */
public interface LockTimeCallback {
    void onTimeReceived(long lockTime);
    void onError(LockError2 error);
}
