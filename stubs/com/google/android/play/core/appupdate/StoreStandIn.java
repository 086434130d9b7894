// Stand-in for the app store's in-app update API (the store can't run here): the store has no
// update for the app unless a test offers one. A flexible update then downloads in steps reported to
// the listeners, and completeUpdate installs it.
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;

import java.util.ArrayList;
import java.util.List;

public class StoreStandIn implements AppUpdateManager {
    static final StoreStandIn INSTANCE = new StoreStandIn();
    private static final long SIZE = 4_000_000;
    private final List<InstallStateUpdatedListener> listeners = new ArrayList<>();
    private boolean available;
    private int installStatus;

    /** Puts a newer version of the app in the store. */
    public static void offerUpdate() {
        INSTANCE.available = true;
        INSTANCE.installStatus = 0;
    }

    @Override
    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(new AppUpdateInfo(available ? 2 : 1, installStatus));
    }

    @Override
    public void registerListener(InstallStateUpdatedListener listener) {
        listeners.add(listener);
    }

    @Override
    public void unregisterListener(InstallStateUpdatedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Ignores updateType, activity and requestCode and shows no store dialog. Every type downloads
     * the same way: four steps at 200 ms each, then DOWNLOADED (11) at 1000 ms.
     */
    @Override
    public boolean startUpdateFlowForResult(AppUpdateInfo info, int updateType, Activity activity, int requestCode) {
        if (info.updateAvailability() != 2) {
            return false;
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (int step = 1; step <= 4; step++) {
            long bytes = SIZE * step / 4;
            main.postDelayed(() -> report(new InstallState(2, bytes, SIZE)), step * 200L);
        }
        main.postDelayed(() -> {
            installStatus = 11;
            report(new InstallState(11, SIZE, SIZE));
        }, 1000);
        return true;
    }

    @Override
    public Task<Void> completeUpdate() {
        if (installStatus != 11) {
            return Tasks.forException(new IllegalStateException("No downloaded update to install"));
        }
        // The library restarts the app to install. This only reports INSTALLED (4) and withdraws
        // the offer.
        available = false;
        installStatus = 4;
        report(new InstallState(4, SIZE, SIZE));
        return Tasks.forResult(null);
    }

    private void report(InstallState state) {
        for (InstallStateUpdatedListener listener : new ArrayList<>(listeners)) {
            listener.onStateUpdate(state);
        }
    }
}
