// Placeholder while the real class is out of the build (see the compiler excludes in pom.xml).
package services.singularity.securepass.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class SyncAccessWorker extends Worker {
    public SyncAccessWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        return Result.success();
    }
}
