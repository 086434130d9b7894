/*
 * Measures wall-clock milliseconds between named startTimer and endTimer calls through one static
 * map; endTimer removes the name, so a repeat or unstarted call returns -1.
 */
package app.support;

import java.util.HashMap;

public class TimingTracker {

    static HashMap<String, Long> startTimes = new HashMap<String, Long>();

    public static void startTimer(String name) {
        startTimes.put(name, System.currentTimeMillis());
    }

    public static long endTimer(String name) {
        long startTime = System.currentTimeMillis();
        if (startTimes.containsKey(name)) {
            long endTime = startTimes.get(name);
            startTimes.remove(name);
            return startTime - endTime;
        } else {
            return -1;
        }
    }
}
