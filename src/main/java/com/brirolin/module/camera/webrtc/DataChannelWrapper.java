/*
 * Creates one data channel on a given PeerConnection and forwards its traffic to a
 * DataChannelListener, tagged with the channel id. The constructor does all the work: it opens the
 * channel and registers an observer. From then on the observer turns each incoming buffer into a
 * byte array and reports each state change. The owner reads the channel back through
 * getDataChannel.
 */
package com.brirolin.module.camera.webrtc;

import android.util.Log;

import java.nio.ByteBuffer;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;

public class DataChannelWrapper {

    interface DataChannelListener {
        void onChannelStateChange(int channelId, DataChannel.State state);

        void onChannelMessage(int channelId, byte[] bytes);
    }

    private String logTag = "WebrtcCamera_TGDataChannel";
    private DataChannel dataChannel;
    private int channelId;

    public DataChannelWrapper(int channelId, PeerConnection peerConnection, DataChannelListener listener) {
        this.channelId = channelId;
        DataChannel.Init init = new DataChannel.Init();
        // The channel label is the decimal channel id, for example "5", and the channel uses
        // default Init settings.
        dataChannel = peerConnection.createDataChannel(String.valueOf(channelId), init);
        Log.d("TAG", peerConnection.toString() + " peerConnection createDataChannel:" + dataChannel.toString());
        dataChannel.registerObserver(new DataChannel.Observer() {
            @Override
            public void onBufferedAmountChange(long l) {
            }

            @Override
            public void onMessage(DataChannel.Buffer buffer) {
                ByteBuffer data = buffer.data;
                // Copies capacity() bytes, starting at the buffer's position, into a new array
                // that is handed to the listener.
                byte[] bytes = new byte[data.capacity()];
                data.get(bytes);

                if (listener != null) {
                    listener.onChannelMessage(channelId, bytes);
                }
            }

            @Override
            public void onStateChange() {
                if (listener != null) {
                    // The change callback carries no state, so the current state is read from the
                    // channel at callback time.
                    listener.onChannelStateChange(channelId, dataChannel.state());
                }
            }
        });
    }

    public DataChannel getDataChannel() {
        return dataChannel;
    }

}
