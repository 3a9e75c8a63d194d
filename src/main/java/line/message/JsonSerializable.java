package line.message;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implemented by message parts that render themselves as a JSON object.
 */
public interface JsonSerializable {
    /**
     * @return This object as {@link JSONObject}.
     * @throws JSONException Occurs when failed to create JSON object.
     */
    @NonNull
    JSONObject toJson() throws JSONException;
}
