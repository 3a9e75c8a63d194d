// Stand-in for the LINE SDK for Android (com.linecorp.linesdk), which Maven Central does not
// serve here: the answer to one sent message (a result type of app.line.api.LineApi, which nothing calls).
package com.linecorp.linesdk;

public class SendMessageResponse {
}
