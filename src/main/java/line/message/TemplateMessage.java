/*
 * Builds the JSON for a template message: the base type field, the alternative text and the layout
 * template's own JSON nested under "template".
 */
package line.message;

import androidx.annotation.NonNull;

import com.linecorp.linesdk.message.Type;
import com.linecorp.linesdk.message.template.LayoutTemplate;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateMessage extends BaseMessage {

    @NonNull private String altText;
    @NonNull private LayoutTemplate template;

    public TemplateMessage(@NonNull String altText, @NonNull LayoutTemplate template) {
        this.altText = altText;
        this.template = template;
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("altText", this.altText);
        // The template produces its own JSON object, which is embedded as a nested object rather
        // than as a string.
        json.put("template", this.template.toJsonObject());

        return json;
    }

    @Override

    @NonNull
    public Type messageType() {
        return Type.TEMPLATE;
    }
}
