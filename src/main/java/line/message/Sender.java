package line.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sender of the message.
 */
public class Sender implements JsonSerializable {
    @NonNull private final String label;

    @NonNull private final String iconUrl;

    @Nullable private final String linkUrl;

    /**
     * @param label label of the sender.
     * @param iconUrl URL of an icon.
     * @param linkUrl optional URL; left out of the JSON when null.
     */
    public Sender(@NonNull String label, @NonNull String iconUrl, @Nullable String linkUrl) {
        this.label   = label;
        this.iconUrl = iconUrl;
        this.linkUrl = linkUrl;
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        // A plain object with no "type" key, unlike the message classes. TextMessage nests it
        // under "sentBy".
        final JSONObject json = new JSONObject();
        json.put("label", this.label);
        json.put("iconUrl", this.iconUrl);
        if (linkUrl != null) {
            json.put("linkUrl", this.linkUrl);
        }
        return json;
    }
}
