/*
 * Plugs the Nordic DFU service into this app: its notification opens NotificationActivity, and
 * debug output stays off.
 */
package services.singularity.singularitysmartlocksdk.sdk.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

import ui.NotificationActivity;

public class DFUService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return NotificationActivity.class;
    }

    @Override
    protected boolean isDebug() {
        return false;
    }
}
