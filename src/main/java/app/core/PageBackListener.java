package app.core;

/**
 * A page that may take the back press: canBackPress is false when it did.
 */
public interface PageBackListener {
	boolean canBackPress();
}
