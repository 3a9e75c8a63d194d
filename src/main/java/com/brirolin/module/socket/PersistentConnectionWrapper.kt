/*
 * Restarts the socket service through one main-looper handler. launch posts a destroy broadcast at
 * once and starts the service for the user three seconds later, so the old connection is asked to
 * close before the new start. destroy only posts the broadcast.
 */
package com.brirolin.module.socket

import android.os.Handler
import android.os.Looper
import com.brirolin.base.toolkit.AppContext
import com.tg.appcommon.android.TgLogger

object PersistentConnectionWrapper {

    private const val TAG = "_PersistentConnection__Wrapper_"
    private const val DELAY = 3000L

    private val mainHandler = Handler(Looper.getMainLooper())

    private fun launchDelayed(userId: Int) {
        SocketIoLauncher.launchService(AppContext.application, userId, 0, "", "")
    }

    // 先关闭已有连接，延迟后再启动
    fun launch(userId: Int) {
        TgLogger.infoWithProcess(TAG, "[launch] userId = $userId")
        mainHandler.post(this::closeExistingConnection)
        mainHandler.postDelayed({
            launchDelayed(userId)
        }, DELAY)
    }

    fun destroy() {
        TgLogger.infoWithProcess(TAG, "[destroy] ")
        mainHandler.post(this::closeConnection)
    }

    private fun closeExistingConnection() {
        SocketIoLauncher.sendDestroyBroadcast(AppContext.application)
    }

    private fun closeConnection() {
        SocketIoLauncher.sendDestroyBroadcast(AppContext.application)
    }
}
