// Stand-in for the LINE SDK for Android (com.linecorp.linesdk), which Maven Central does not
// serve here: the user's membership of an open chat (a result type of app.line.api.LineApi, which nothing calls).
package com.linecorp.linesdk.openchat;

public enum MembershipStatus {
}
