/*
 * Reacts to boot-completed, screen-on and screen-off broadcasts. After boot it starts
 * PeripheralNotificationService if the experimental-unlock preference is set. Every screen event
 * is logged and its time recorded, and a screen-on that arrives within 2000 ms of the previous
 * screen event starts ForegroundNotificationService with power_clicked_fast set.
 */
package services.singularity.securepass.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.support.Logger;
import app.support.PreferenceStore;

import services.singularity.securepass.service.ForegroundNotificationService;
import services.singularity.securepass.service.PeripheralNotificationService;

public class ScreenReceiver extends BroadcastReceiver {
    /**
     * Wall-clock milliseconds of the last screen on or off seen by this object; starting at 0
     * keeps the first screen-on from counting as fast.
     */
    long lastScreenEventTime = 0;

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Logger.info("Boot completed");

            PreferenceStore preferenceStore = new PreferenceStore(context);

            if(preferenceStore.isExperimentalUnlocked()){
                Logger.info("Experimental unlock enabled");

                Intent serviceIntent = new Intent(context, PeripheralNotificationService.class);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    context.startForegroundService(serviceIntent);
                } else {
                    context.startService(serviceIntent);
                }
            }else{
                Logger.info("Experimental unlock not enabled");
            }
        }

        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Logger.info("Screen ON");
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Logger.info("Screen OFF");
        }

        // Example: screen off at 10000 ms and on at 11500 gives 1500, within 2000, so the scan
        // starts; on at 12500 gives 2500 and nothing starts.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON) && ((System.currentTimeMillis() - lastScreenEventTime)<=2000)) {
            //unlock screen pressed fast, so just start the scan
            Logger.info("Key pressed fast, and now its screen is on. Starting scan");

            Intent serviceIntent = new Intent(context, ForegroundNotificationService.class);
            serviceIntent.putExtra("power_clicked_fast", true);
            context.startService(serviceIntent);
        }

        // Recorded after the check above, so the check compares with the previous event rather
        // than this one.
        if(intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            lastScreenEventTime = System.currentTimeMillis();
        }
    }
}
