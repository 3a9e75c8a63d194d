/*
 * Builds the JSON for a text message: the base type field and the text, plus a "sentBy" object
 * when a sender was given.
 */
package line.message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linesdk.message.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessage extends BaseMessage {

    @NonNull private final String text;
    @Nullable private final Sender sender;

    /**
     * A message built with this constructor never has a "sentBy" field.
     */
    public TextMessage(@NonNull String text) {
        this.text = text;
        this.sender  = null;
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("text", text);
        // A null sender leaves "sentBy" out entirely rather than writing a JSON null.
        if (sender != null) {
            json.put("sentBy", sender.toJson());
        }
        return json;
    }


    public TextMessage(@NonNull String text, @Nullable Sender sender) {
        this.text = text;
        this.sender = sender;
    }


    @Override
    @NonNull
    public Type messageType() {
        return Type.TEXT;
    }
}
