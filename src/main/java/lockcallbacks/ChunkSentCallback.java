/*
 * Progress arrives as a String, with no separate completion or error method.
 */
package lockcallbacks;

/**
 * Progress of a command written in chunks.
 */
public interface ChunkSentCallback {
    void onProgress(String progress);
}
