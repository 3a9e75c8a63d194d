/*
 * Builds the JSON for a video message: the base type field, the content URL and the preview image
 * URL.
 */
package line.message;

import androidx.annotation.NonNull;

import com.linecorp.linesdk.message.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoMessage extends BaseMessage{

    @NonNull
    private final String contentUrl;

    @NonNull
    private final String previewUrl;


    public VideoMessage(@NonNull String contentUrl, @NonNull String previewUrl) {
        this.contentUrl  = contentUrl;
        this.previewUrl = previewUrl;
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // The constructor's content URL goes under "originalContentUrl" and its preview URL under
        // "previewImageUrl".
        json.put("originalContentUrl", contentUrl);
        json.put("previewImageUrl", previewUrl);
        return json;
    }

    @Override
    @NonNull
    public Type messageType() {
        return Type.VIDEO;
    }
}
