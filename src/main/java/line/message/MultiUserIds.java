package line.message;

import androidx.annotation.NonNull;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders a list of user IDs as {"userIds": [...]}.
 */
public class MultiUserIds {

    @NonNull
    private List<String> userIds;

    public MultiUserIds(@NonNull List<String> userIds) {
        this.userIds = userIds;
    }

    @NonNull
    private JSONObject toJsonObject() throws JSONException {
       // IDs are copied in list order. Duplicates are kept, and an empty list gives an empty
       // array.
       JSONArray userIdsArray = new JSONArray();
        for (String userId : this.userIds) {
            userIdsArray.put(userId);
        }
        return new JSONObject().put("userIds", userIdsArray);
    }

    /**
     * @return This object as a JSON String.
     * @throws JSONException Occurs when failed to create JSON object.
     */
    @NonNull
    public String toJsonString() throws JSONException {
        return toJsonObject().toString();
    }
}
