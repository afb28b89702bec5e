package app.core;

public final class StringTransforms {
	private StringTransforms() {
	}

	/**
	 * The text as it goes to a decoder: without leading and trailing whitespace.
	 */
	public static String prepare(String content) {
		return content.trim();
	}
}
