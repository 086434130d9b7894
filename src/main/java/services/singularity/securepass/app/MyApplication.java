/*
 * Keeps a static handle to the running application, creates the shared PreferenceStore and ties
 * background work to whole-app visibility. A ProcessLifecycleOwner observer starts
 * PeripheralNotificationService whenever the app as a whole enters or leaves the foreground, but
 * only while the experimental-unlock preference is set. The START_BROADCASTING extra is false on
 * entering the foreground and true on leaving it.
 */
package services.singularity.securepass.app;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.support.Logger;
import app.support.PreferenceStore;

import services.singularity.securepass.receiver.ScreenReceiver;
import services.singularity.securepass.service.PeripheralNotificationService;

public class MyApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null to any caller that runs before that.
     */
    private static MyApplication instance;
    private PreferenceStore preferences;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must be assigned before the observer is added, because the observer's callbacks read it.
        preferences = new PreferenceStore(getApplicationContext());
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());
        // Screen on and off reach only a receiver registered at run time; a fast power press
        // starts the notification unlock service.
        IntentFilter screenEvents = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenEvents.addAction(Intent.ACTION_SCREEN_OFF);
        // One receiver object handles every screen broadcast, so its stored event time carries
        // over from one broadcast to the next.
        registerReceiver(new ScreenReceiver(), screenEvents);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    /**
     * Inner rather than static so it can read preferences and pass MyApplication.this as the
     * Context.
     */
    class AppLifecycleListener implements DefaultLifecycleObserver{
        @Override
        public void onStart(LifecycleOwner owner){
            Logger.info("AppLifecycleListener : App started");

            // The preference is read on every transition, so changing it takes effect at the next
            // start or stop.
            if(preferences.isExperimentalUnlocked()){
                Intent serviceIntent = new Intent(MyApplication.this, PeripheralNotificationService.class);
                serviceIntent.putExtra("START_BROADCASTING", false);

                // From API 26 a background app must use startForegroundService, and the started
                // service then has to call startForeground promptly.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
            }
        }

        @Override
        public void onStop(LifecycleOwner owner){
            Logger.info("AppLifecycleListener : App moved to background");

            if(preferences.isExperimentalUnlocked()){
                Intent serviceIntent = new Intent(MyApplication.this, PeripheralNotificationService.class);
                serviceIntent.putExtra("START_BROADCASTING", true);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    startForegroundService(serviceIntent);
                } else {
                    startService(serviceIntent);
                }
            }
        }

        @Override
        public void onCreate(LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onCreate(owner);
        }

        @Override
        public void onDestroy(LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onDestroy(owner);
        }

        @Override
        public void onResume(LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onResume(owner);
        }

        @Override
        public void onPause(LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onPause(owner);
        }
    }
}
