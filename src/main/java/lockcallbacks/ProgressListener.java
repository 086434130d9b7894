/*
 * Receives progress as free text; it has no success or error method.
 */
package lockcallbacks;

/**
 * Progress of a command written in chunks.
 */
public interface ProgressListener {
    void onProgress(String progress);
}
