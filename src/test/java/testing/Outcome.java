/*
 * One object implements many lock callback interfaces, so it can catch the result of any SDK call.
 * Each result method stores its value and marks the call done (onSuccess stores "ok"), and onError
 * stores the error. get and error poll up to 10 seconds for done, then assert the kind of ending
 * the test expects. Each call needs its own Outcome, since nothing here resets it.
 */
package testing;

import app.lock.LockError2;
import lockcallbacks.ActionCallback;
import lockcallbacks.CardCallback;
import lockcallbacks.CreateCallback;
import lockcallbacks.DeleteCallback;
import lockcallbacks.FirmwareCallback;
import lockcallbacks.LockCallback;
import lockcallbacks.LockResultCallback;
import lockcallbacks.LockTimeCallback;
import lockcallbacks.LogCallback;
import lockcallbacks.PasscodeCallback;
import lockcallbacks.PowerCallback;
import lockcallbacks.RecordCallback;
import lockcallbacks.SetTimeCallback;
import lockcallbacks.StringCallback;
import lockcallbacks.TimeCallback;

/**
 * Catches the result of one lock SDK call, whatever its callback type, and waits for it.
 */
public class Outcome implements ActionCallback, CardCallback, CreateCallback, DeleteCallback, FirmwareCallback,
        LockCallback, LockResultCallback, LockTimeCallback, LogCallback, PasscodeCallback, PowerCallback,
        RecordCallback, SetTimeCallback, StringCallback, TimeCallback {
    public Object value;
    public LockError2 error;
    private boolean done;

    /** Waits for the result and returns it; fails on an error. */
    public Object get() {
        // A stored error fails get even when a value was also stored earlier.
        Phone.await(() -> done, 10000);
        if (error != null) {
            throw new AssertionError("lock error " + error);
        }
        return value;
    }

    /** Waits for the error the call must end in. */
    public LockError2 error() {
        Phone.await(() -> done, 10000);
        // A call that succeeds when an error was expected fails with its value in the message.
        if (error == null) {
            throw new AssertionError("no error, result " + value);
        }
        return error;
    }

    private void finish(Object result) {
        value = result;
        done = true;
    }

    @Override
    public void onSuccess() {
        // "ok" is the value the tests compare against for callbacks that carry no value.
        finish("ok");
    }

    @Override
    public void onError(LockError2 lockError) {
        // The value stays unset, so get throws and error returns this error.
        error = lockError;
        done = true;
    }

    @Override
    public void onVersion(String version) {
        finish(version);
    }

    @Override
    public void onTimeReceived(long lockTime) {
        // The time is stored boxed as a Long, which the tests cast back before doing arithmetic.
        finish(lockTime);
    }

    @Override
    public void onCount(int count) {
        // The count is stored as an Integer, so assertEquals against an int literal compares equal
        // values.
        finish(count);
    }

    @Override
    public void onResult(String result) {
        finish(result);
    }
}
