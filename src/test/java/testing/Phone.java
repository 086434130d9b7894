/*
 * Makes a Robolectric test behave like a freshly started app process and lets it wait for
 * asynchronous work. newProcess clears the static singletons of the lock manager classes, the
 * app's stores, FileProvider, AppInitializer and WorkManager, and resets the SyncSettings flags,
 * so that their next use builds them again. startProviders then creates the manifest's content
 * providers, as a process start does. Calling newProcess after startProviders could throw away
 * instances the providers had just set up. await and workState let a test follow work that
 * finishes on the main looper or in WorkManager.
 */
package testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * What a phone does for the app that Robolectric leaves out, and waiting for background work.
 */
public final class Phone {
    private Phone() {
    }

    /** Creates the content providers of the manifest, as the system does when the app starts. */
    @SuppressWarnings("unchecked")
    public static void startProviders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_PROVIDERS fills the providers array from the manifest the test runs with, and each
        // entry's name is the provider's full class name.
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Class<? extends android.content.ContentProvider> type =
                    (Class<? extends android.content.ContentProvider>) Class.forName(provider.name);
            // create(provider) attaches the manifest entry, so the provider is registered under
            // its authority for the content resolver, and then runs its onCreate.
            Robolectric.buildContentProvider(type).create(provider);
        }
    }

    /**
     * Forgets the singletons a previous test left in this JVM, as a new process of the app starts
     * without them.
     */
    public static void newProcess() {
        ReflectionHelpers.setStaticField(services.singularity.singularitysmartlocksdk.sdk.CompositeLockManager.class, "instance", null);
        ReflectionHelpers.setStaticField(lockmanager.CompositeLockManagerInternal.class, "instance", null);
        ReflectionHelpers.setStaticField(lockmanager.SpacManager.class, "instance", null);
        ReflectionHelpers.setStaticField(lockmanager.LockBleManager.class, "instance", null);
        ReflectionHelpers.setStaticField(lockmanager.AccessStore.class, "instance", null);
        ReflectionHelpers.setStaticField(app.support.PreferenceStore.class, "instance", null);
        // FileProvider's cache gets a new empty map instead of null, so later lookups still find a
        // map but none of the previous test's entries.
        ReflectionHelpers.setStaticField(androidx.core.content.FileProvider.class, "sCache", new java.util.HashMap<>());
        ReflectionHelpers.setStaticField(androidx.startup.AppInitializer.class, "sInstance", null);
        // Both WorkManager instances are cleared, so the next getInstance initializes WorkManager
        // again for the current test's application.
        ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(androidx.work.impl.WorkManagerImpl.class, "sDelegatedInstance", null);
        app.support.SyncSettings.syncScheduled = false;
        app.support.SyncSettings.syncRunning = false;
    }

    /** The state of a piece of work, as WorkManager tells it. */
    public static WorkInfo.State workState(Context context, WorkRequest request) {
        try {
            // get() blocks on the future, and any exception is rethrown as an AssertionError, so
            // the test fails with that exception as its cause.
            return WorkManager.getInstance(context).getWorkInfoById(request.getId()).get().getState();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for at most 5 s of real time. */
    public static void await(BooleanSupplier condition) {
        await(condition, 5000);
    }

    /**
     * Runs the main looper, with its clock moving as real time does, until the condition holds.
     */
    public static void await(BooleanSupplier condition, long timeoutMs) {
        // The deadline is wall-clock time. Each round moves the main looper's clock on by 10 ms
        // and then sleeps 10 ms, so the looper's clock keeps pace with real time. With the 5000 ms
        // default, at most about 500 rounds run. The condition is tested before the deadline, so a
        // condition that comes true in the last round still passes.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
