// Stand-in for the LINE SDK for Android (com.linecorp.linesdk), which Maven Central does not
// serve here: whether the user is a friend of the channel (a result type of app.line.api.LineApi, which nothing calls).
package com.linecorp.linesdk;

public class LineFriendshipStatus {
}
