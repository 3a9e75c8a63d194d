/*
 * Stand-in for the vivo push SDK (not served by Maven Central): the state a push action ended in,
 * 0 for done.
 */
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
