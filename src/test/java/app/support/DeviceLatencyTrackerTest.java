/*
 * Checks that DeviceLatencyTracker picks the lock with the strongest recorded signal among a
 * site's doors, and drops it once a threshold makes it ineligible.
 */
package app.support;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import services.singularity.securepass.retrofit.model.NodeInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceLatencyTrackerTest {

    @Test
    public void aSelectedLockThatIsNoLongerEligibleGivesWayToTheBestEligibleOne() {
        // One site, N1, whose two doors carry access devices named SPAC_0001 and BSRLWK_0002,
        // parsed by Gson into the model type.
        NodeInfo node = new Gson().fromJson("{\"nodeId\":\"N1\",\"doors\":["
                + "{\"doorId\":\"D1\",\"inAccessDevice\":{\"name\":\"SPAC_0001\"}},"
                + "{\"doorId\":\"D2\",\"inAccessDevice\":{\"name\":\"BSRLWK_0002\"}}]}", NodeInfo.class);
        ArrayList<NodeInfo> nodes = new ArrayList<>(List.of(node));
        DeviceLatencyTracker tracker = new DeviceLatencyTracker();
        tracker.recordLatency("SPAC_0001", -50);
        tracker.recordLatency("BSRLWK_0002", -70);
        // -50 is stronger than -70, so the first lock wins while both are eligible.
        assertEquals("SPAC_0001", tracker.selectFastestDevice(nodes));

        // The selected lock falls below its action strength; the other is still heard
        tracker.setThreshold("SPAC_0001", -40);
        // -50 is now below the -40 threshold, so the selection falls to BSRLWK_0002 at -70.
        assertEquals("BSRLWK_0002", tracker.selectFastestDevice(nodes));
    }
}
