// Stand-in for the LINE SDK for Android (com.linecorp.linesdk), which Maven Central does not
// serve here: the LINE user's profile.
package com.linecorp.linesdk;

import java.io.Serializable;

public class LineProfile implements Serializable {
    private final String userId;
    private final String displayName;

    public LineProfile(String userId, String displayName) {
        this.userId = userId;
        this.displayName = displayName;
    }

    public String getUserId() { return userId; }

    public String getDisplayName() { return displayName; }

    @Override
    public String toString() { return "LineProfile{userId='" + userId + "', displayName='" + displayName + "'}"; }
}
