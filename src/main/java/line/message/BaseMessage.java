/*
 * Base for the message types. Each subclass names its Type, and toJson starts every message object
 * with a lowercase "type" field that subclasses extend.
 */
package line.message;

import androidx.annotation.NonNull;

import com.linecorp.linesdk.message.Type;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

public abstract class BaseMessage implements JsonSerializable {
    /**
     * @return The message type.
     */
    @NonNull
    public abstract Type messageType();

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Locale.ROOT keeps the lowercasing independent of the device locale, so for example
        // Type.AUDIO always becomes "audio".
        json.put("type", messageType().name().toLowerCase(Locale.ROOT));

        return json;
    }
}
