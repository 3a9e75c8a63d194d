/*
 * Builds the JSON for an audio message: the base type field plus the content URL and the duration.
 */
package line.message;

import androidx.annotation.NonNull;

import com.linecorp.linesdk.message.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioMessage extends BaseMessage {

    @NonNull
    private final String url;

    @NonNull
    private final Long duration;


    public AudioMessage(@NonNull String url, @NonNull Long duration) {
        this.url  = url;
        this.duration = duration;
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("originalContentUrl", url);
        // The duration is added as a number, unchanged from the Long passed to the constructor.
        json.put("duration", duration);
        return json;
    }

    @Override
    @NonNull
    public Type messageType() {
        return Type.AUDIO;
    }
}
