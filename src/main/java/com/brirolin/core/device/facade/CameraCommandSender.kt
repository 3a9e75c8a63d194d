/*
 * Sends each handled instruction to the attached camera as an IO control command, skipping it
 * unless the camera is connected.
 */
package com.brirolin.core.device.facade

import com.tg.app.camera.Camera

internal class CameraCommandSender : EventBroadcaster() {

    var camera: Camera? = null

    override fun handleEvent(instruction: Instruction) {
        camera?.let {
            if (it.isConnected) {
                val data = instruction.data ?: ByteArray(0)
                it.sendIOCtrl(instruction.id, data)
            }
        }
    }

}
