/*
 * Stand-in for Google Play services base (client, results, tasks), which no registry here serves:
 * only the members the app calls.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
