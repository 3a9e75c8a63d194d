/*
 * Part of the stand-in for the WebRTC Android library (org.webrtc), which no registry serves for
 * a plain JVM; see PeerConnection for what the stand-in does.
 */
package org.webrtc;

import java.nio.ByteBuffer;

public class DataChannel {
    public static class Init {
        public boolean ordered = true;
        public int id = -1;
    }

    public static class Buffer {
        public final ByteBuffer data;
        public final boolean binary;

        public Buffer(ByteBuffer data, boolean binary) {
            this.data = data;
            this.binary = binary;
        }
    }

    public interface Observer {
        void onBufferedAmountChange(long previousAmount);

        void onStateChange();

        void onMessage(Buffer buffer);
    }

    public enum State {
        CONNECTING, OPEN, CLOSING, CLOSED
    }

    private final String label;
    private final PeerConnection owner;
    private volatile State state = State.CONNECTING;
    private volatile Observer observer;

    DataChannel(String label, PeerConnection owner) {
        this.label = label;
        this.owner = owner;
    }

    String label() {
        return label;
    }

    public void registerObserver(Observer observer) {
        this.observer = observer;
    }

    public void unregisterObserver() {
        observer = null;
    }

    public State state() {
        return state;
    }

    /**
     * Queues the buffer's remaining bytes on the peer's transport; false unless the channel is
     * open.
     */
    public boolean send(Buffer buffer) {
        if (state != State.OPEN) {
            return false;
        }
        ByteBuffer data = buffer.data.duplicate();
        byte[] bytes = new byte[data.remaining()];
        data.get(bytes);
        return owner.sendOnChannel(this, bytes);
    }

    public void close() {
        setState(State.CLOSED);
    }

    /**
     * Frees the channel; the stand-in holds no native object, so only the observer is let go.
     */
    public void dispose() {
        observer = null;
    }

    void setState(State next) {
        if (state == next || state == State.CLOSED) {
            return;
        }
        state = next;
        Observer o = observer;
        if (o != null) {
            o.onStateChange();
        }
    }

    void deliver(byte[] bytes) {
        Observer o = observer;
        if (o != null && state == State.OPEN) {
            o.onMessage(new Buffer(ByteBuffer.wrap(bytes), true));
        }
    }

    @Override
    public String toString() {
        return "DataChannel[" + label + "," + state + "]";
    }
}
