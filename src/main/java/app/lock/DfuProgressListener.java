/*
 * Firmware-update callbacks, heard in order: started, then progress for each part, then either
 * completed or an error with its code and message.
 */
package app.lock;

/**
 * Progress of a lock's firmware update.
 */
public interface DfuProgressListener {
    void onDfuStarted();

    /**
     * Progress of one part (bootloader or application) of the update.
     */
    void onDfuProgress(int currentPart, int totalParts, int percent);

    void onDfuCompleted();

    void onDfuError(int errorCode, String message);
}
