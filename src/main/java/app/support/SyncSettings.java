/*
 * Holds shared static settings for background key sync: work names, period values, a policy code,
 * and two flags that other code sets to record whether a sync is scheduled or running.
 */
package app.support;

public class SyncSettings {

    public static String APP_PACKAGE = "services.singularity.securepass";
    public static String SYNC_UNIQUE_WORK_NAME = "BACKGROUND_KEY_SYNC_UNIQUE";
    public static String SYNC_WORK_NAME = "BACKGROUND_KEY_SYNC";
    public static int SYNC_PERIOD_MINUTES = 360;
    public static int SYNC_PERIOD_SECONDS = 360 * 5;
    public static int SYNC_POLICY = 1;
    public static  boolean syncScheduled = false;
    public static  boolean syncRunning = false;

}
