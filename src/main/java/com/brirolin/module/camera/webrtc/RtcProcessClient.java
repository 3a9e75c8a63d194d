/*
 * Bridges this process to a bound service through Android Messengers, one for each direction.
 * connectService binds, and once connected it sends an empty message whose replyTo carries
 * replyMessenger so the service can answer; after that, sendMessage posts text strings to the
 * service. Replies with what == 0 are events, broadcast to every registered MessageReceiver. Other
 * replies are JSON objects, delivered only to the receiver registered under their "from" value. A
 * "disconnect" event parks the current ServiceConnection as stale, and the next connectService or
 * disconnectService unbinds it.
 */
package com.brirolin.module.camera.webrtc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.tg.appcommon.android.TgLogger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RtcProcessClient {

    /**
     * Lazily created singleton. The volatile field and the second null check inside the lock keep
     * concurrent first calls from building two instances.
     */
    private static volatile RtcProcessClient instance = null;

    /**
     * Receivers keyed by a serial string; the key is matched against the "from" field of incoming
     * JSON replies.
     */
    private HashMap<String, MessageReceiver> listeners = new HashMap<>();

    private RtcProcessClient() {
    }

    public static RtcProcessClient getInstance() {
        if (instance == null) {
            synchronized (RtcProcessClient.class) {
                if (instance == null) {
                    instance = new RtcProcessClient();
                }
            }
        }
        return instance;
    }

    /**
     * Set in onServiceConnected; until then sendMessage does nothing.
     */
    private Messenger remoteMessenger;
    private ServiceConnection serviceConnection;
    /**
     * Connection dropped after a disconnect event but not yet unbound; releaseStaleConnection
     * unbinds it and clears the field.
     */
    private ServiceConnection staleConnection;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the singleton, so
     * replies are handled on that thread.
     */
    private Messenger replyMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String arg = msg.getData().getString(BUNDLE_DATA_KEY);
            Log.i("SocketIO#RtcIProcess", "mReplyMessenger_>>mReplyMessenger: 》》 " + arg);

            //Event
            if(msg.what == 0){
                // A "disconnect" event clears the connection, so the next connectService binds
                // again. The old binding is released by the next connectService or disconnectService.
                if(TextUtils.equals("disconnect", arg)) {
                    if (serviceConnection != null) {
                        staleConnection = serviceConnection;
                    }
                    serviceConnection = null;
                }

                // Events go to every registered receiver whatever its key; null values are
                // skipped.
                Iterator<Map.Entry<String, MessageReceiver>> iterator = listeners.entrySet().iterator();
                while (iterator.hasNext()){
                    MessageReceiver receiver = iterator.next().getValue();
                    if(receiver != null){
                        receiver.receivedEvent(arg);
                    }
                }

            }else{
                try {
                    // A non-event reply must be JSON with a non-empty "from". Anything else is
                    // dropped, and parse errors are only printed.
                    JSONObject jsonObject = new JSONObject(arg);
                    String from = jsonObject.optString("from");

                    if(TextUtils.isEmpty(from))return;

                    MessageReceiver receiver = listeners.get(from);
                    if(receiver != null){
                        receiver.receivedMessage(jsonObject);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    });

    /**
     * Posts the text under BUNDLE_DATA_KEY; a null or empty text sends a bundle without the key.
     * The replyTo field lets the service answer through replyMessenger.
     */
    public void sendMessage(String text) {
        if (remoteMessenger != null) {

            Message message = new Message();
            android.os.Bundle bundle = new Bundle();
            Log.d("SocketIO#RtcIProcess", "sendMessage>>> " + text);
            if (!TextUtils.isEmpty(text)) {
                bundle.putString(BUNDLE_DATA_KEY, text);
            }
            message.setData(bundle);
            message.replyTo = replyMessenger;

            try {
                remoteMessenger.send(message);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Unbinds both the stale and the current connection. If no connection is current, the unbind
     * call fails, and the exception is caught and printed.
     */
    public void disconnectService(Context context){

        TgLogger.infoWithProcess("SocketIO#RtcIProcess", "[RtcIProcess] unbindService");

        releaseStaleConnection(context);

        try{
            context.unbindService(serviceConnection);
        }catch (Exception e){
            e.printStackTrace();
        }

        serviceConnection = null;
    }

    private void releaseStaleConnection(Context context){
        if(staleConnection == null)return;
        try{
            context.unbindService(staleConnection);
        }catch (Exception e){
            e.printStackTrace();
        }
        staleConnection = null;
    }

    /**
     * Releases any stale binding first, then returns early if a connection is already current, so
     * repeated calls bind only once.
     */
    public void connectService(Context context, Intent intent){

        TgLogger.infoWithProcess("SocketIO#RtcIProcess", "[RtcIProcess] connectService");

        releaseStaleConnection(context);

        if(serviceConnection != null)return;

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder remoteService) {
                TgLogger.infoWithProcess("SocketIO#RtcIProcess", "[RtcIProcess] onServiceConnected");
                remoteMessenger = new Messenger(remoteService);
                // An empty message hands replyMessenger to the service as its replyTo.
                sendMessage(null);
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                TgLogger.infoWithProcess("SocketIO#RtcIProcess", "[RtcIProcess] onServiceDisconnected");
            }
        };

        context.bindService(intent, serviceConnection , Context.BIND_AUTO_CREATE);

    }

    /**
     * Empty keys and null receivers are ignored; registering the same key again replaces the
     * earlier receiver.
     */
    public void registerListener(String sn, MessageReceiver listener){
        if(TextUtils.isEmpty(sn))return;
        if(listener == null)return;

        listeners.put(sn, listener);

    }

    public void unregisterListener(String sn){
        if(listeners != null && listeners.containsKey(sn)){
            listeners.remove(sn);
        }
    }

    /**
     * Bundle key under which both directions carry their string payload.
     */
    public static final String BUNDLE_DATA_KEY = "RtcIProcess_bundle_data";

}
