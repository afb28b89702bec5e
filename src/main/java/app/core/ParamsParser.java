package app.core;

import org.json.JSONObject;

public class ParamsParser {
	private final String params;

	public ParamsParser(String params) {
		this.params = params;
	}

	/**
	 * The parameters as a JSON object; empty when they are missing or no JSON object.
	 */
	public JSONObject parse() {
		try {
			return new JSONObject(params);
		} catch (Exception e) {
			return new JSONObject();
		}
	}
}
