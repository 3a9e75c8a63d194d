/*
 * Restarts the socket connection for a user on the main thread. launch stores the user id with the
 * camera hub, posts a destroy broadcast for any existing connection, then starts the socket
 * service three seconds later. reconnect only posts the destroy broadcast and starts nothing
 * itself.
 */
package com.brirolin.core.initialization

import android.os.Handler
import android.os.Looper
import com.brirolin.base.toolkit.AppContext
import com.brirolin.module.camera.hub.CameraHub
import com.brirolin.module.socket.SocketIoLauncher
import com.tg.appcommon.android.TgLogger

/**
 * 长连接管理
 *
 */
@Deprecated("请更新为新版SDK！")
internal object ConnectionLauncher {
    private const val TAG = "_PersistentConnection__SocketConnection_"

    private val mainHandler = Handler(Looper.getMainLooper())

    fun launch(userId: Int) {
        CameraHub.getInstance().setWebrtcId(userId)
        TgLogger.infoWithProcess(TAG, "[launch] userId = $userId")
        mainHandler.post(::closeExistingConnection)
        // The 3000 ms delay on the same handler orders the service start after the destroy
        // broadcast posted just above.
        mainHandler.postDelayed({ launchSocketService(userId) }, 3000)
    }

    private fun launchSocketService(userId: Int) {
        SocketIoLauncher.launchService(AppContext.application, userId, 0, "", "")
    }

    private fun closeExistingConnection() {
        SocketIoLauncher.sendDestroyBroadcast(AppContext.application)
    }

    private fun closeConnection() {
        SocketIoLauncher.sendDestroyBroadcast(AppContext.application)
    }

    fun reconnect() {
        mainHandler.post(::closeConnection)
    }
}
