/*
 * No card details come back on success; errors arrive as LockError2.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of adding an RFID card.
 */
public interface CardCallback {
    void onSuccess();
    void onError(LockError2 error);
}
