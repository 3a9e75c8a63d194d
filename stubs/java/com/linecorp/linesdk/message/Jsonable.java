// Stand-in for the LINE SDK for Android (com.linecorp.linesdk), which Maven Central does not
// serve here: a message part that renders itself as a JSON object.
package com.linecorp.linesdk.message;

import org.json.JSONException;
import org.json.JSONObject;

public interface Jsonable {
    JSONObject toJsonObject() throws JSONException;
}
