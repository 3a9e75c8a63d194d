// Stand-in for the LINE SDK for Android (com.linecorp.linesdk), which Maven Central does not
// serve here: the permissions a LINE login asks for.
package com.linecorp.linesdk;

public enum Scope {
    PROFILE("profile"), OPENID_CONNECT("openid"), OC_EMAIL("email");

    private final String code;

    Scope(String code) { this.code = code; }

    public String getCode() { return code; }
}
