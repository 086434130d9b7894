// Stand-in for the app store's in-app update API (the store can't run here).
package com.google.android.play.core.install;

/**
 * Does not extend StateUpdatedListener, as the library's interface does.
 */
public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
