/*
 * A checked exception with a fixed message and no cause or extra data.
 */
package services.singularity.singularitysmartlocksdk.internal;

public class InvalidDataFromDeviceError extends Exception {
    public InvalidDataFromDeviceError() {
        super("Invalid data from device");
    }
}
