/*
 * An empty final class that declares no members.
 */
package com.brirolin.module.camera.webrtc;

public final class WebrtcHelper {
}
