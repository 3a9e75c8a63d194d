// Stand-in for the LINE SDK for Android (com.linecorp.linesdk), which Maven Central does not
// serve here: the state of an open chat room (a result type of app.line.api.LineApi, which nothing calls).
package com.linecorp.linesdk.openchat;

public enum OpenChatRoomStatus {
}
