/*
 * Keeps a shared registry of config items keyed by their own key and moves their values between a
 * JSON object, a private SharedPreferences file and the items themselves. Items must be registered
 * first, since every fill, load and save only walks what is in the map at that moment. Save and
 * load share one file name, so values written by one are read back by the other.
 */
package com.kwad.sdk.core.config;

import com.kwad.sdk.core.config.item.ConfigItem;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class ConfigManager {

    /**
     * Concurrent, so items can be registered while a fill loop runs; the loop may or may not see
     * them.
     */
    public static Map<String, ConfigItem> items = new ConcurrentHashMap<>();

    //将config转变为写入sp的格式
    public static void fillEditor(final SharedPreferences.Editor editor) {
        if (editor == null) {
            return;
        }
        // Only stages writes; nothing is stored until the editor is committed.
        Set<String> keys = items.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            ConfigItem<?> item = items.get(iterator.next());
            item.writeTo(editor);
        }
    }

    //将sp的格式转变为config形式
    public static void fillFromPreferences(final SharedPreferences preferences) {
        if (preferences == null) {
            return;
        }
        Set<String> keys = items.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            ConfigItem<?> item = items.get(iterator.next());
            item.readFrom(preferences);
        }
    }

    public static <T> void register(@NonNull ConfigItem<T> configItem) {
        // A later item with the same key replaces the earlier one.
        items.put(configItem.getKey(), configItem);
    }

    public static void fillFromJson(final JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        Set<String> keys = items.keySet();
        Iterator<String> iterator = keys.iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            ConfigItem<?> item = items.get(key);
            // Only items whose key is present parse, and each gets the whole object; the rest keep
            // their current values.
            if (jsonObject.has(key)) {
                item.parseJson(jsonObject);
            }
        }
    }

    @WorkerThread
    //将config写入sp
    public static synchronized boolean saveToPreferences(final Context context) {
        if (context == null) {
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("ksadsdk_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        fillEditor(editor);
        // commit blocks on disk I/O and returns false if the write fails.
        return editor.commit();
    }

    //从sp中取出config
    @WorkerThread
    public static synchronized void loadFromPreferences(final Context context) {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("ksadsdk_config", Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            fillFromPreferences(sharedPreferences);
        }
    }
}
