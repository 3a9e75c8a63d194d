/*
 * Builds the JSON for a location message: the base type field plus title, address and coordinates,
 * each copied unchanged from the constructor.
 */
package line.message;

import androidx.annotation.NonNull;

import com.linecorp.linesdk.message.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationMessage extends BaseMessage {

    @NonNull
    private final String title;

    @NonNull
    private final String address;

    @NonNull
    private final Double latitude;

    @NonNull
    private final Double longitude;

    /**
     * Initialize a new instance.
     *
     * @param title   LocationMessage title
     * @param address LocationMessage address
     */
    public LocationMessage( @NonNull String title, @NonNull String address, @NonNull Double latitude,
                            @NonNull Double longitude) {

        this.title = title;
        this.address = address;
        this.latitude  = latitude;
        this.longitude = longitude;
    }

    @Override
    @NonNull
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();

        json.put("title", title);
        json.put("address", address);
        // Latitude and longitude are written as JSON numbers from the Double values. Nothing
        // checks their range here.
        json.put("latitude", latitude);
        json.put("longitude", longitude);
        return json;
    }

    @Override
    @NonNull
    public Type messageType() {
        return Type.LOCATION;
    }
}
