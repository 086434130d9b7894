/*
 * Immutable value holding a lock, door and site identifier, rendered as one phrase for analytics
 * log lines. A null part prints as "null".
 */
package analytics;

/**
 * The lock, door and site an action concerns, as analytics events report them.
 */
public class ActionDetails {
    private final String device;
    private final String door;
    private final String node;

    public ActionDetails(String device, String door, String node) {
        this.device = device;
        this.door = door;
        this.node = node;
    }

    @Override
    public String toString() {
        return "device " + device + ", door " + door + ", site " + node;
    }
}
