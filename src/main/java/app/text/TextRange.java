/*
 * Interface declaring a range's start offset and length, plus closed and empty checks.
 */
package app.text;

public interface TextRange
{
	int startOffset();
	boolean isClosed();
	boolean isEmpty();
	int length();
}
