// Stand-in for the LINE SDK for Android (com.linecorp.linesdk), which Maven Central does not
// serve here: an open chat room made (a result type of app.line.api.LineApi, which nothing calls).
package com.linecorp.linesdk.openchat;

public class OpenChatRoomInfo {
}
