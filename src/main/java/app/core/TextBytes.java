package app.core;

import java.nio.charset.Charset;

public final class TextBytes {
	private TextBytes() {
	}

	/**
	 * The bytes as text in the named charset.
	 */
	public static String newString(byte[] bytes, String charsetName) {
		return new String(bytes, Charset.forName(charsetName));
	}
}
