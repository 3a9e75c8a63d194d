/*
 * Stand-in for Google Play services base (client, results, tasks), which no registry here serves:
 * only the members the app calls.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
