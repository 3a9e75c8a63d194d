/*
 * Stand-in for Google Sign-In (play-services-auth), sign-in service beside the Play services
 * stand-ins of this folder: only the members the app calls.
 */
package com.google.android.gms.auth.api.signin;

/** What a sign-in asks for: the default scopes and, with requestIdToken, an ID token for a server. */
public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null);

    final String serverClientId;

    private GoogleSignInOptions(String serverClientId) { this.serverClientId = serverClientId; }

    public static final class Builder {
        private String serverClientId;

        public Builder(GoogleSignInOptions options) { this.serverClientId = options.serverClientId; }

        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(serverClientId); }
    }
}
