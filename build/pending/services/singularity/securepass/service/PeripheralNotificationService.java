// Placeholder while the real class is out of the build (see the compiler excludes in pom.xml).
package services.singularity.securepass.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PeripheralNotificationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
