package app.core;

/**
 * Takes, for a MiniAppActivity, the calls that the mini-app makes on its activity.
 */
public interface ActivityProxy {
}
