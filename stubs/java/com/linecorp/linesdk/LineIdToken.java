// Stand-in for the LINE SDK for Android (com.linecorp.linesdk), which Maven Central does not
// serve here: the OpenID token a login with the openid scope returns.
package com.linecorp.linesdk;

import java.io.Serializable;

public class LineIdToken implements Serializable {
    private final String rawString;

    public LineIdToken(String rawString) { this.rawString = rawString; }

    public String getRawString() { return rawString; }
}
