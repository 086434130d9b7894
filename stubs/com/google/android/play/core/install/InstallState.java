// Stand-in for the app store's in-app update API (the store can't run here).
package com.google.android.play.core.install;

/**
 * Has no installErrorCode or packageName, which the library's state carries.
 */
public class InstallState {
    private final int installStatus;
    private final long bytesDownloaded;
    private final long totalBytesToDownload;

    public InstallState(int installStatus, long bytesDownloaded, long totalBytesToDownload) {
        this.installStatus = installStatus;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }

    /** 2 while downloading, 11 once downloaded, 4 once installed. */
    public int installStatus() {
        return installStatus;
    }

    public long bytesDownloaded() {
        return bytesDownloaded;
    }

    public long totalBytesToDownload() {
        return totalBytesToDownload;
    }
}
