/*
 * Listener for a single request: the data and code on success, or an error kind, the code and a
 * message on failure.
 */
package api;

/**
 * Result of a server request, delivered on the main thread with the request code it was sent with.
 */
public interface ApiCallback {
    void onSuccess(Object data, int code);

    void onError(int errType, int code, String msg);
}
