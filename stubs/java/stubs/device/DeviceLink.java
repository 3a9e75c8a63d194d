/*
 * Part of the stand-in camera (see DeviceHost): the way out of one session, whatever carries it.
 */
package stubs.device;

import java.io.IOException;

interface DeviceLink {
    /**
     * Sends one message (a control message or a media frame) on a channel.
     */
    void send(int channel, byte[] message) throws IOException;
}
