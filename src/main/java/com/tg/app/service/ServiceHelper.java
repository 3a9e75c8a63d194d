/*
 * Declares a static prepare(Context, String) entry point whose body contains no statements.
 */
package com.tg.app.service;

import android.content.Context;

public class ServiceHelper {
    public static void prepare(Context context, String server) {
    }
}
