/*
 * The version comes through onVersion as a String, not a number.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The lock's firmware version.
 */
public interface FirmwareCallback {
    void onVersion(String version);
    void onError(LockError2 error);
}
