/*
 * onSuccess carries no data; onError hands over a LockError2 instead.
 */
package lockcallbacks;

import app.lock.LockError2;

/**
 * The result of an unlock or lock.
 */
public interface ActionCallback {
    void onSuccess();
    void onError(LockError2 error);
}
