/*
 * Exposes the internal SyncAccessWorker under the SDK's public workers package, adding nothing
 * beyond passing the constructor arguments up.
 */
package services.singularity.singularitysmartlocksdk.sdk.workers;

import android.content.Context;

import androidx.work.WorkerParameters;

import services.singularity.singularitysmartlocksdk.internal.workers.SyncAccessWorker;

public class SyncAccessKeysWorker extends SyncAccessWorker {

    public SyncAccessKeysWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

}
