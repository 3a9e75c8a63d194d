package com.tg.push.initialization;

/**
 * How setting up push ended: whether the id reached the server, the error text when not, the
 * channel (aliyun, google, xiaomi, ...) and the push id.
 */
public class PushingConfiguration {
    public final boolean successful;
    public final String error;
    public final String channel;
    public final String pushId;

    public PushingConfiguration(boolean successful, String error, String channel, String pushId) {
        this.successful = successful;
        this.error = error;
        this.channel = channel;
        this.pushId = pushId;
    }

    @Override
    public String toString() {
        return "PushingConfiguration{successful=" + successful + ", error='" + error + "', channel='" + channel
                + "', pushId='" + pushId + "'}";
    }
}
