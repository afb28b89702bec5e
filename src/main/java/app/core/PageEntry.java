package app.core;

/**
 * A page that opens over another one, e.g. a PopupFragment.
 */
public interface PageEntry {
}
