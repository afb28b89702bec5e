package app.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted ad event to every registered listener; a listener may unregister while it
 * hears one.
 */
public class AdEventBus {
	private static final AdEventBus INSTANCE = new AdEventBus();

	private final List<AdEventListener> listeners = new CopyOnWriteArrayList<>();

	public static AdEventBus getInstance() {
		return INSTANCE;
	}

	public void register(AdEventListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unregister(AdEventListener listener) {
		listeners.remove(listener);
	}

	public void post(AdEvent event) {
		for (AdEventListener listener : listeners) {
			listener.onAdEvent(event);
		}
	}
}
