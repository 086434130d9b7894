/*
 * Two fixed Bluetooth service UUIDs, each a 16-bit short value placed on the standard Bluetooth
 * base UUID.
 */
package app.lock;

import java.util.UUID;

public class ServiceUuids
{
    public static final UUID lockServiceUuid = UUID.fromString("00001110-0000-1000-8000-00805f9b34fb");
    public static final UUID dfuServiceUuid = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
}
