/*
 * Each event is a name plus a HashMap of String parameters; there is no error method.
 */
package lockcallbacks;

import java.util.HashMap;

/**
 * The SDK's analytics events.
 */
public interface ListenerCallback {
    void onAnalyticsEvent(String eventName, HashMap<String, String> params);
}
