/*
 * Callback pair for one request: either a parsed response or a failure code with text, each tagged
 * with its request type.
 */
package network;

/**
 * Results of the lock SDK's server requests, by request type (9 access list, 10 lock keys).
 */
public interface ApiListener {
    void onSyncSuccess(Object response, int apiType);

    void onSyncFailure(int errorCode, int apiType, String errorDescription);
}
