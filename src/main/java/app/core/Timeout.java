package app.core;

/**
 * How long a Source may take; NONE sets no limit.
 */
public class Timeout {
	public static final Timeout NONE = new Timeout();
}
