/*
 * A one-method callback that receives a Throwable reported by its source.
 */
package com.brirolin.module.camera.webrtc;

public interface ThrowableListener {
    void onThrowable(Throwable throwable);
}
