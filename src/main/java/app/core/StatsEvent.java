/*
 * Builds an event from a category, a name and a JSON object of parameters filled through chained
 * put calls. send writes all three as one debug log line. The typed putters only box the value and
 * go through put. Sending does not clear the parameters, so a second send logs the same ones
 * again.
 */
package app.core;

import android.util.Log;

import org.json.JSONObject;

/**
 * One analytics event of the news pages; send logs it (no analytics service stands behind it).
 */
public class StatsEvent {
	private final String category;
	private final String event;
	private final JSONObject params = new JSONObject();

	private StatsEvent(String category, String event) {
		this.category = category;
		this.event = event;
	}

	public static StatsEvent create(String category, String event) {
		return new StatsEvent(category, event);
	}

	public StatsEvent put(String key, Object value) {
		JsonUtils.put(params, key, value);
		return this;
	}

	public StatsEvent putLong(String key, long value) {
		return put(key, value);
	}

	public StatsEvent putInt(String key, int value) {
		return put(key, value);
	}

	public StatsEvent putString(String key, String value) {
		return put(key, value);
	}

	public void send() {
		// The parameters appear in their JSON text form after the category and the event name.
		Log.d("StatsEvent", category + " " + event + " " + params);
	}
}
