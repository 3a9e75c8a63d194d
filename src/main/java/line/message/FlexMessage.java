/*
 * Builds the JSON for a flex message: the base type field, the alternative text and the
 * container's own JSON nested under "contents".
 */
package line.message;

import androidx.annotation.NonNull;

import com.linecorp.linesdk.message.Type;
import com.linecorp.linesdk.message.flex.container.FlexMessageContainer;

import org.json.JSONException;
import org.json.JSONObject;

public class FlexMessage extends BaseMessage {

    @NonNull private String altText;
    @NonNull private FlexMessageContainer contents;

    public FlexMessage(@NonNull String altText, @NonNull FlexMessageContainer contents) {
        this.altText = altText;
        this.contents = contents;
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("altText", this.altText);
        // The container converts itself, so this class does not depend on the layout of the flex
        // content.
        json.put("contents", this.contents.toJsonObject());
        return json;
    }

    @Override
    @NonNull
    public Type messageType() {
        return Type.FLEX;
    }
}
