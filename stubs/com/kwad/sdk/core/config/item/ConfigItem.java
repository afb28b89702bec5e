// Stand-in for the ad SDK's config item (com.kwad.sdk.core.config.item.ConfigItem): a keyed value
// that writes itself to and reads itself from preferences and JSON; subclasses say how.
package com.kwad.sdk.core.config.item;

import android.content.SharedPreferences;

import org.json.JSONObject;

public abstract class ConfigItem<T> {
    private final String key;
    private T value;

    public ConfigItem(String key, T defaultValue) {
        this.key = key;
        this.value = defaultValue;
    }

    public String getKey() {
        return key;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    public abstract void writeTo(SharedPreferences.Editor editor);

    public abstract void readFrom(SharedPreferences preferences);

    public abstract void parseJson(JSONObject json);
}
