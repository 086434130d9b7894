// Stand-in for a PLATFORM lock (see LockStandIn): it advertises its name over Bluetooth, so that a
// scan discovers it, and the TTLock stand-in (stubs/com/ttlock) answers its commands.
package lockdevice;

import com.google.gson.JsonObject;
import com.ttlock.bl.sdk.api.TTLockClient;

public class PlatformLockStandIn extends LockStandIn {
    private final boolean settingMode;

    /** A lock of the seed data; in setting mode it waits to be initialised. */
    public PlatformLockStandIn(JsonObject seed, boolean settingMode) {
        super(seed);
        this.settingMode = settingMode;
    }

    @Override
    public void putInRange() {
        TTLockClient.getDefault().putInRange(name, mac, settingMode,
                seed.has("battery") ? seed.get("battery").getAsInt() : 100);
        super.putInRange();
    }

    @Override
    protected byte[] manufacturerData() {
        return new byte[]{0x54, 0x54};
    }

    @Override
    protected void onFrame(byte[] data) {
        // Platform locks are spoken to through the TTLock SDK, not this service.
    }
}
