/*
 * Reports the write's outcome: onSuccess without data, or onError with a LockError2.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of writing the Wi-Fi module's settings.
 */
public interface SetEspConfigsCallback {
    void onSuccess();
    void onError(LockError2 error);
}
