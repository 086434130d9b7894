/*
 * Interface declaring character and position queries, a comparison of two ranges, and a
 * buffer-to-buffer copy that takes a target index.
 */
package app.text;

import document.TextBuffer;

public interface TextCursor
{
	char currentChar();
	char lastChar();
	int position();
	
	int compareRanges(TextRange range1, TextRange range2);
	void copyRange(TextBuffer version, TextBuffer version2, int into);
}
