/*
 * Screen with no layout of its own: it relaunches the app only when it is alone in its task, then
 * always finishes.
 */
package ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the firmware-update notification: brings the app's own screen to the front.
 */
public class NotificationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When something of the app already sits beneath this activity, finishing alone brings it
        // back, so the launch intent is skipped.
        if (isTaskRoot()) {
            Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (launch != null) {
                startActivity(launch);
            }
        }
        finish();
    }
}
