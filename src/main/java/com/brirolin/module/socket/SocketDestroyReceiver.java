package com.brirolin.module.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tg.appcommon.android.TgLogger;

/**
 * Receives SocketConstants.ACTION_SOCKET_DESTROY (sent by SocketIoLauncher.sendDestroyBroadcast)
 * and closes the long connection: the socket is torn down and the connection service unbound.
 */
class SocketDestroyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!SocketConstants.ACTION_SOCKET_DESTROY.equals(intent.getAction())) {
            return;
        }
        TgLogger.infoWithProcess(SocketConstants.LOG_TAG + "SocketDestroyReceiver", "onReceive: destroy connection");
        SocketIoManager.getInstance(context).destroy();
        SocketIoLauncher.destroyService(context);
    }
}
