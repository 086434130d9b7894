// Stand-in for the app store's in-app update API (the store can't run here).
package com.google.android.play.core.appupdate;

/**
 * Lacks the library's version code, staleness and priority accessors.
 */
public class AppUpdateInfo {
    private final int updateAvailability;
    private final int installStatus;

    AppUpdateInfo(int updateAvailability, int installStatus) {
        this.updateAvailability = updateAvailability;
        this.installStatus = installStatus;
    }

    /** 1 when there is no update, 2 when one is available. */
    public int updateAvailability() {
        return updateAvailability;
    }

    /** Both flexible (0) and immediate (1) updates are allowed. */
    public boolean isUpdateTypeAllowed(int type) {
        return updateAvailability == 2 && (type == 0 || type == 1);
    }

    public int installStatus() {
        return installStatus;
    }
}
