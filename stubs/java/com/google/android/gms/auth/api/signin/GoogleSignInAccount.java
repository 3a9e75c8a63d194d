/*
 * Stand-in for Google Sign-In (play-services-auth), sign-in service beside the Play services
 * stand-ins of this folder: only the members the app calls.
 */
package com.google.android.gms.auth.api.signin;

import java.io.Serializable;

/** A signed-in Google account, as the account picker returns it. */
public class GoogleSignInAccount implements Serializable {
    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final long expirationTimeSecs;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName, long expirationTimeSecs) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.expirationTimeSecs = expirationTimeSecs;
    }

    public String getId() { return id; }

    public String getIdToken() { return idToken; }

    public String getEmail() { return email; }

    public String getDisplayName() { return displayName; }

    public boolean isExpired() { return System.currentTimeMillis() / 1000 >= expirationTimeSecs - 300; }

    @Override
    public String toString() { return "GoogleSignInAccount{id='" + id + "', email='" + email + "'}"; }
}
