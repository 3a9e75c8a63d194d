// Stand-in for the LINE SDK for Android (com.linecorp.linesdk), which Maven Central does not
// serve here: a page of friends (a result type of app.line.api.LineApi, which nothing calls).
package com.linecorp.linesdk;

public class GetFriendsResponse {
}
