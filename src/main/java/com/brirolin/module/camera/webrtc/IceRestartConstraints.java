/*
 * Holds one shared MediaConstraints whose static block adds the optional IceRestart=true pair;
 * WebrtcCamera passes it to every peer connection it creates.
 */
package com.brirolin.module.camera.webrtc;

import org.webrtc.MediaConstraints;

public class IceRestartConstraints {
  public static final MediaConstraints constraints = new MediaConstraints();

  static {
    constraints.optional.add(new MediaConstraints.KeyValuePair("IceRestart", "true"));
  }
}
