/*
 * Callback that AdEventBus.post calls for each posted event.
 */
package app.core;

public interface AdEventListener {
	void onAdEvent(AdEvent event);
}
