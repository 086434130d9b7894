package document;

/**
 * A buffer of text that ranges are copied between.
 */
public interface TextBuffer {
}
