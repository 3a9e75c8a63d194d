package jsonutil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import line.message.JsonSerializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {

    /**
     * Puts value under key; a null value leaves the object as it is.
     */
    public static void putValue(@NonNull JSONObject json, @NonNull String key, @Nullable Object value)
            throws JSONException {
        if (value != null) {
            json.put(key, value);
        }
    }

    /**
     * Puts the list under key as an array, each JsonSerializable item as its own JSON object; a null
     * list leaves the object as it is.
     */
    public static void putList(@NonNull JSONObject json, @NonNull String key, @Nullable List<?> list)
            throws JSONException {
        if (list == null) {
            return;
        }
        JSONArray array = new JSONArray();
        for (Object item : list) {
            array.put(item instanceof JsonSerializable ? ((JsonSerializable) item).toJson() : item);
        }
        json.put(key, array);
    }

    private JsonHelper() {
    }
}
