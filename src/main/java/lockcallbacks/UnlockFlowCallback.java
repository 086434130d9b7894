/*
 * startUnlockFlow drives it: step events, the lock's clock as read, then success or error.
 */
package lockcallbacks;

import app.lock.LockError2;
import app.lock.LockEvent;

/**
 * The unlock flow: its steps as events, the lock clock, and the end result.
 */
public interface UnlockFlowCallback {
    void onSuccess();
    void onEvent(LockEvent event);
    void onDeviceTime(long deviceTime);
    void onError(LockError2 error);
}
