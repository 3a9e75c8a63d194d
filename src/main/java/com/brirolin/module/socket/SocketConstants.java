/*
 * Shared string keys for the socket module: the server event names passed to socket.on, and the
 * intent actions and extras used for broadcasts inside the app.
 */
package com.brirolin.module.socket;

public class SocketConstants {
    /**
     * Each value must match the server's event name exactly, since SocketIoManager registers
     * listeners under these strings.
     */
    public final static String EVENT_ADD_DEVICE = "add_device";
    public final static String EVENT_UNBIND = "unbind";
    public final static String EVENT_DEVICE_STATUS = "device_status";
    public final static String EVENT_DEVICE_SHARE = "device_share";
    public final static String EVENT_DEVICE_UPDATE_STATUS = "device_update_status";
    public final static String EVENT_ACCOUNT_STATUS= "account_status";
    public final static String EVENT_DEVICE_OPEN = "DEVICE_OPEN";
    public final static String EVENT_DOORBELL = "doorbell";
    public final static String EVENT_REMOTE_LOGIN = "remote_login";
    public final static String EVENT_WEBRTC = "webrtc";
    public final static String EVENT_APP_LOG_UPLOAD = "app_log_upload";


    /**
     * LOG_TAG is the prefix of SocketIoManager's own log tag. ACTION_SOCKET_DESTROY is the action
     * its destroy receiver filters on, and ACTION_SOCKET_EVENT carries dispatched events with the
     * two extras below.
     */
    public final static String LOG_TAG = "_PersistentConnection_";
    public final static String ACTION_SOCKET_DESTROY = "com.brirolin.socket.io.SOCKET_DESTROY_ACTION";
    public final static String ACTION_SOCKET_EVENT = "com.brirolin.socket.io.SOCKET_EVENT_ACTION";
    public final static String EXTRA_SOCKET_EVENT = "com.brirolin.socket.io.SOCKET_EVENT";
    public final static String EXTRA_SOCKET_PARAM = "com.brirolin.socket.io.SOCKET_PARAM";
    public final static String KEY_DATA = "key_data";

    public final static String EVENT_DEVICE_SHUTDOWN = "DEVICE_SHUTDOWN";

    public final static String ACTION_SOCKET_CONNECTED = "ACTION_SOCKET_CONNCETED";
}
