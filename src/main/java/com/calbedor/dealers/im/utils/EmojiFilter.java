package com.calbedor.dealers.im.utils;

/**
 * Strips emoji typed from the keyboard: characters outside the Basic Multilingual Plane (surrogate
 * pairs), stray surrogates, and the joiners that only glue emoji together.
 */
public class EmojiFilter {

	/**
	 * Always returns a String, equal to the input when nothing was removed; callers compare the
	 * two with equals.
	 */
	public static CharSequence removeEmoji(String source) {
		StringBuilder sb = new StringBuilder(source.length());
		int i = 0;
		while (i < source.length()) {
			int codePoint = source.codePointAt(i);
			if (!isEmoji(codePoint)) {
				sb.appendCodePoint(codePoint);
			}
			i += Character.charCount(codePoint);
		}
		return sb.toString();
	}

	private static boolean isEmoji(int codePoint) {
		return codePoint >= 0x10000
				|| (codePoint >= 0xD800 && codePoint <= 0xDFFF)
				|| codePoint == 0x200D // zero width joiner
				|| codePoint == 0xFE0F; // emoji presentation selector
	}

}
