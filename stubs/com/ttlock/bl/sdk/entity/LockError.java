// Stand-in for the TTLock SDK (not served): a PLATFORM lock's error.
package com.ttlock.bl.sdk.entity;

/**
 * A class holding any message, where the SDK's LockError is an enum.
 */
public class LockError {
    private final String errorMsg;
    private final String description;

    public LockError(String errorMsg, String description) {
        this.errorMsg = errorMsg;
        this.description = description;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getDescription() {
        return description;
    }
}
