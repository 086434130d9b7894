/*
 * setGoaSnoozeTimestamp reports through it; only SPAC locks can reach onSuccess.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of a time command, such as the GOA snooze.
 */
public interface TimeCallback {
    void onSuccess();
    void onError(LockError2 error);
}
