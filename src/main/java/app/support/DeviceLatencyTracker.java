/*
 * Tracks recent latency readings for each access device and chooses which device to use.
 * recordLatency marks a device as seen and appends a reading. isEligible requires recent activity
 * and, when a threshold was set for the device, an average above it, or otherwise just some
 * readings. The pick and select methods compare the averages of eligible devices and take the
 * highest. selectFastestDevice and pickDeviceForNode share lastSelectedDevice and switch away from
 * it only when a rival is at least SWITCH_MARGIN higher, while pickDeviceForDoor reads the state
 * without changing it.
 */
package app.support;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

import services.singularity.securepass.retrofit.model.DeviceInfo;
import services.singularity.securepass.retrofit.model.DoorInfo;
import services.singularity.securepass.retrofit.model.NodeInfo;

public class DeviceLatencyTracker {
    /**
     * Holds the device returned by the last selectFastestDevice or pickDeviceForNode call, and
     * stays null until some device is chosen.
     */
    private String lastSelectedDevice = null;

    // try to ensure that we don't switch devices too frequently
    final private int SWITCH_MARGIN = 3;

    // the oldest record is dropped once the history grows beyond this size
    final private int MAX_HISTORY_SIZE = 5;

    // a device counts as recently active if seen within this window (short-window devices)
    final private int FRESH_WINDOW_MS = 500;

    // window used for all other devices
    final private int STALE_WINDOW_MS = 4000;

    public DeviceLatencyTracker() {
        latencyHistory = new HashMap<String, Queue<Integer>>();
        latencyThresholds = new HashMap<String, Integer>();
        lastSeenTimes = new HashMap<String, Long>();
        lastSelectedDevice = null;
    }

    /**
     * Stores the recent readings for each device id, oldest first, in the order recordLatency
     * added them.
     */
    private HashMap<
            String, Queue<Integer>
            > latencyHistory;
    /**
     * Per-device thresholds from setThreshold; a device without one is eligible on recency and any
     * history alone.
     */
    private HashMap<
            String, Integer
            > latencyThresholds;
    /**
     * Stores the time in milliseconds of each device's latest recordLatency call, which
     * isRecentlyActive compares against its window.
     */
    private HashMap<
      String, Long
      > lastSeenTimes;

    /**
     * A device is active when last seen strictly within its window, chosen by
     * Logger.usesShortActiveWindow; if seen at 10000 ms, it is still active at 10400 but not at
     * 10600 under the 500 ms window, and under the 4000 ms window it stays active until just
     * before 14000.
     */
    private boolean isRecentlyActive(String deviceId){
        if (lastSeenTimes.containsKey(deviceId)){
            if (Logger.usesShortActiveWindow(deviceId)) {
                if (lastSeenTimes.get(deviceId) > Logger.currentTimeMillis() - FRESH_WINDOW_MS) {
                    return true;
                }
            } else {
                if (lastSeenTimes.get(deviceId) > Logger.currentTimeMillis() - STALE_WINDOW_MS) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Averages with integer division, which truncates toward zero: readings -70 and -71 sum to
     * -141, and -141/2 gives -70 before Math.floor sees it.
     */
    public int getAverageLatency (String deviceId){
        if (latencyHistory.containsKey(deviceId) && latencyHistory.get(deviceId).size() > 0) {
            Queue<Integer> avgQ = latencyHistory.get(deviceId);
            int sum = 0;
            for(Integer i: avgQ){
                sum+=i;
            }
            return (int) Math.floor(sum/avgQ.size());
        }
        // A device with no readings gets -1000, the same value the pick methods start from, so a
        // device averaging -1000 or lower never wins a strict comparison.
        return -1000;
    }

    public String selectFastestDevice(ArrayList<NodeInfo> allNodes) {
        int maxLatency = -1000;
        String devId = null;

        for (int nI = 0; nI < allNodes.size(); nI++) {
            // Checks the in and out device of every door on every node, in order; because the
            // comparison is strict, the first device reaching the highest average wins ties.
            for (int dI = 0; dI < allNodes.get(nI).getDoorInfos().size(); dI++) {
                DoorInfo dInfo = allNodes.get(nI).getDoorInfos().get(dI);
                if (dInfo.getInAccessDevice() != null && isEligible(dInfo.getInAccessDevice().getName())) {
                    if (getAverageLatency(dInfo.getInAccessDevice().getName()) > maxLatency) {
                        maxLatency = getAverageLatency(dInfo.getInAccessDevice().getName());
                        devId = dInfo.getInAccessDevice().getName();
                    }
                }
                if (dInfo.getOutAccessDevice() != null && isEligible(dInfo.getOutAccessDevice().getName())) {
                    if (getAverageLatency(dInfo.getOutAccessDevice().getName()) > maxLatency) {
                        maxLatency = getAverageLatency(dInfo.getOutAccessDevice().getName());
                        devId = dInfo.getOutAccessDevice().getName();
                    }
                }
            }
        }

        // A different device replaces the current one only if its average is at least
        // SWITCH_MARGIN higher, so a current -70 needs -67 or more, or if the current one is no
        // longer eligible. If no device is eligible, the previous selection is still returned.
        if(devId != null && !devId.equals(this.lastSelectedDevice)) {
            if(this.lastSelectedDevice == null || !isEligible(this.lastSelectedDevice)
                    || maxLatency >= getAverageLatency(this.lastSelectedDevice) + SWITCH_MARGIN){
                this.lastSelectedDevice = devId;
            }
        }
        return this.lastSelectedDevice;
    }

    /**
     * Returns the eligible in or out device of one door with the higher average, the in device on
     * a tie, or null if neither is eligible.
     */
    public String pickDeviceForDoor(DoorInfo dInfo){

        int maxLatency = -1000;
        String devId = null;

        if(dInfo.getInAccessDevice() != null && isEligible(dInfo.getInAccessDevice().getName())) {
            if(getAverageLatency(dInfo.getInAccessDevice().getName()) > maxLatency) {
                maxLatency = getAverageLatency(dInfo.getInAccessDevice().getName());
                devId = dInfo.getInAccessDevice().getName();
            }
        }

        if(dInfo.getOutAccessDevice() != null && isEligible(dInfo.getOutAccessDevice().getName())) {
            if(getAverageLatency(dInfo.getOutAccessDevice().getName()) > maxLatency) {
                maxLatency = getAverageLatency(dInfo.getOutAccessDevice().getName());
                devId = dInfo.getOutAccessDevice().getName();
            }
        }
        return devId;
    }

    /**
     * Picks the best eligible device on one node, sticking with the previous selection if it
     * appears on this node and no rival beats it by SWITCH_MARGIN.
     */
    public String pickDeviceForNode(NodeInfo allNodes) {
        int maxLatency = -1000;
        String devId = null;

        //record if we found old device anywhere
        boolean keepDevice = false;

        for (int dI = 0; dI < allNodes.getDoorInfos().size(); dI++) {
            DoorInfo dInfo = allNodes.getDoorInfos().get(dI);
            // The previous device counts as found on this node whether or not it is currently
            // eligible.
            if (dInfo.getInAccessDevice() != null) {
                if (dInfo.getInAccessDevice().getName().equals(lastSelectedDevice)){
                    keepDevice = true;
                }
                if (isEligible(dInfo.getInAccessDevice().getName())) {
                    if (getAverageLatency(dInfo.getInAccessDevice().getName()) > maxLatency) {
                        maxLatency = getAverageLatency(dInfo.getInAccessDevice().getName());
                        devId = dInfo.getInAccessDevice().getName();
                    }
                }
            }
            if (dInfo.getOutAccessDevice() != null) {
                if (dInfo.getOutAccessDevice().getName().equals(lastSelectedDevice)){
                    keepDevice = true;
                }
                if (isEligible(dInfo.getOutAccessDevice().getName())) {
                    if (getAverageLatency(dInfo.getOutAccessDevice().getName()) > maxLatency) {
                        maxLatency = getAverageLatency(dInfo.getOutAccessDevice().getName());
                        devId = dInfo.getOutAccessDevice().getName();
                    }
                }
            }
        }

        // When the previous device is not on this node, the selection becomes devId, possibly
        // null, and the margin check below then sees the two as equal and does nothing.
        if(!keepDevice) {
            // old device is not found, switch to whatever we found
            lastSelectedDevice = devId;
        }

        if(devId != null && !devId.equals(this.lastSelectedDevice)) {
            // This check does not test the old device's eligibility, so an old device with no
            // readings averages -1000 and a rival needs -997 or more to replace it.
            if(this.lastSelectedDevice == null || maxLatency >= getAverageLatency(this.lastSelectedDevice) + SWITCH_MARGIN){
                this.lastSelectedDevice = devId;
            }
        }

        return this.lastSelectedDevice;
    }

    /**
     * Without a threshold, any recent reading qualifies; with one, the average must be strictly
     * greater, so a threshold of -80 rejects an average of -80 and accepts -79.
     */
    public boolean isEligible(String id) {
        if (id == null) return false;

        if (latencyThresholds.get(id) == null) {
            return (isRecentlyActive(id) && latencyHistory.containsKey(id));
        } else {
            return (isRecentlyActive(id) && (getAverageLatency(id) > latencyThresholds.get(id)));
        }
    }

    /**
     * Stamps the device as seen before storing the reading, so one call makes it both recent and
     * present in the history.
     */
    public void recordLatency(String id, int latency) {
        lastSeenTimes.put(id, Logger.currentTimeMillis());

        if (!latencyHistory.containsKey(id)) {
            Queue<Integer> latencyQueue = new LinkedList<Integer>();
            latencyQueue.add(latency);
            latencyHistory.put(id, latencyQueue);
        } else {
            Queue<Integer> latencyQueue = latencyHistory.get(id);
            // A queue that already holds more than five entries drops its oldest first, so a queue
            // holds at most six readings after each add.
            if (latencyQueue.size() > MAX_HISTORY_SIZE) {
                latencyQueue.poll();
            }
            latencyQueue.add(latency);
        }
    }

    /**
     * Replaces any earlier threshold for this device, which is checked on the next isEligible
     * call.
     */
    public void setThreshold(String id, int threshold) {
        latencyThresholds.put(id, threshold);
    }

}
