package app.core;

/**
 * Options of a resource transform.
 */
public final class Options {
}
