/*
 * Adds remote door unlocking to the lock bell call screen. The lock icon opens a password dialog,
 * the password is exchanged for a signed token, and the token is sent to the camera as an
 * open-door IOCtrl command. Replies arrive through the view model's IOCtrl payload and are handled
 * on the UI thread. There, unlockState lets only the first of a command result, an open-door
 * response or a 15-second timeout report to the dialog. The token request and reply handling run
 * only on Android O or later.
 */
package com.tg.app.activity.device.doorlock

import android.app.Activity
import android.os.Build
import android.view.View
import androidx.annotation.RequiresApi
import com.brirolin.base.toolkit.StringUtils
import com.brirolin.base.toolkit.ThreadUtils
import com.brirolin.base.toolkit.postToMainThread
import com.brirolin.feature.video.call.chat.ui.VideoChatComposeUiComponent
import com.brirolin.feature.video.call.chat.vm.VideoChatComposeViewModel
import com.brirolin.module.device.call.R
import com.brirolin.module.device.call.databinding.BrirolinActivityDeviceCallBinding
import com.tg.app.camera.AVIOCTRLDEFs
import com.tg.app.fragment.LockBellPasswordView
import com.tg.appcommon.android.ByteUtils
import com.tg.appcommon.android.CustomDialog
import com.tg.appcommon.android.TgLogger
import com.tg.data.bean.DeviceItem
import com.tg.data.helper.DeviceItemHelper
import com.tg.data.http.entity.LockBellTokenBean
import com.tg.loginex.helper.LockBellUserHelper
import com.tg.loginex.helper.LoginHelper

/**
 * Lock bell video chat UI component.
 * Extends base [VideoChatComposeUiComponent] with a lock icon
 * that opens a password dialog for remote door unlocking.
 */
class LockVideoChatComposeComposeUiComponent(
    activity: Activity,
    device: DeviceItem,
    callTimePoint: Long,
    binding: BrirolinActivityDeviceCallBinding,
    vm: VideoChatComposeViewModel,
    isSupportTumble: Boolean
) : VideoChatComposeUiComponent(activity, device, callTimePoint, binding, vm, isSupportTumble, "") {

    companion object {
        private const val TAG = "_VideoChat_VideoChatUiComponent_#Lock"

        // IOCtrl types and commands
        private const val IOTYPE_COMMAND_RESULT = 1
        /**
         * Open-door request sent to the camera; its id is also matched in command-result replies.
         */
        private const val TCI_CMD_REMOTER_OPENTHEDOOR_REQ = 1114
        /**
         * Response whose first little-endian int is the unlock status; status 0 switches the icon
         * to unlocked.
         */
        private const val TCI_CMD_OPENTHEDOOR_RESP = 1115

        // Unlock state machine
        private const val STATE_NONE = 0
        /**
         * Each send resets to STATE_NONE; the first outcome moves it to SUCCESS or TIMEOUT, and no
         * later outcome reports to the dialog again.
         */
        private const val STATE_SUCCESS = 1
        private const val STATE_TIMEOUT = 2

        /**
         * Milliseconds to wait after a send before reporting status 99 to the dialog.
         */
        private const val UNLOCK_TIMEOUT = 15000L
    }

    private var unlockState = STATE_NONE
    /**
     * Incremented on each send; a pending timeout acts only if no newer send has happened since.
     */
    private var unlockRequestId = 0
    /**
     * Created on the first click and then reused; the later result handlers dereference it with
     * !!, so they expect the dialog to exist already.
     */
    private var passwordDialog: LockBellPasswordView? = null

    override fun onCreate() {
        super.onCreate()
        TgLogger.infoWithProcess(TAG, "[onComponentBind] ")

        // Show lock icon in answered layout
        binding.answeredLayoutRightIv.visibility = View.VISIBLE
        binding.answeredLayoutRightTv.visibility = View.VISIBLE
        binding.answeredLayoutRightIv.setOnClickListener { onUnlockClick() }

        // Observe IOCtrl data from VM
        vm.mediaSourceViewModel.ioctlPayload.observe(this) { pair ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // pair.first is the IOCtrl type and pair.second is its payload.
                onReceiveDeviceCommand(pair.first, pair.second)
            } else {
                TgLogger.infoWithProcess(TAG, "[onComponentBind] onReceiveDeviceCommand error, lower than android O")
            }
        }
    }

    private fun onUnlockClick() {
        // Without a live media connection, a tip is shown instead of the dialog.
        if (!vm.mediaSourceViewModel.connected) {
            vm.tipMessage.postValue(R.string.connecting_please_wait)
            return
        }
        showPasswordDialog()
    }

    private fun showPasswordDialog() {
        // A lock bell with no door-lock password stored gets an information dialog instead of the
        // password prompt.
        if (device.isLockBell && !device.has_doorlock_pwd) {
            showNoPasswordDialog()
            return
        }
        if (passwordDialog == null) {
            passwordDialog = LockBellPasswordView().apply {
                setListener(object : LockBellPasswordView.PasswordListener {
                    override fun onPasswordEntered(text: String) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Below Android O the entered password is dropped.
                            requestLockToken(text)
                        }
                    }
                    override fun onStatusMessage(text: String) {}
                })
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            passwordDialog!!.showDialog(activity)
        }
    }

    private fun showNoPasswordDialog() {
        postToMainThread {
            CustomDialog(activity)
                .createDialog(R.layout.dialog_custom_style2)
                .setMessage(R.string.remote_no_lock_password)
                .setPositiveButton(R.string.sure) {}
                .show()
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun requestLockToken(password: String?) {
        // An empty uuid reports status 1 to the dialog at once, with no token request.
        if (StringUtils.isEmpty(device.uuid)) {
            postToMainThread {
                passwordDialog!!.onSetPwdResult(activity, 1)
            }
            return
        }
        // On success the token and the owner user id go into the open-door command; any error
        // reports status 1, the same as an empty uuid.
        LockBellUserHelper.requestSignedToken(device.uuid, password, object : LoginHelper.LoginCallback<LockBellTokenBean> {
            @RequiresApi(Build.VERSION_CODES.O)
            override fun onSuccess(content: LockBellTokenBean) {
                sendOpenDoorCommand(content.token, content.owner_user_id.toInt())
            }
            @RequiresApi(Build.VERSION_CODES.O)
            override fun onError(code: Int, errorInfo: String) {
                postToMainThread {
                    passwordDialog!!.onSetPwdResult(activity, 1)
                }
            }
            override fun onFinish() {}
        })
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun sendOpenDoorCommand(token: String, userId: Int) {
        // encodeIdString packs the user id and the token into the request payload.
        vm.camera.sendIOCtrl(
            TCI_CMD_REMOTER_OPENTHEDOOR_REQ,
            AVIOCTRLDEFs.IoCtrlPacketBuilder.encodeIdString(userId, token)
        )
        // Each send opens a fresh attempt, so the success or timeout of an earlier attempt does
        // not block this one's result.
        unlockState = STATE_NONE
        // Example: after two sends the id is 2; the first timer captured 1, sees that 1 differs
        // from 2, and does nothing.
        val requestId = ++unlockRequestId
        ThreadUtils.runOnUiThreadDelayed({
            if (requestId == unlockRequestId) onUnlockTimeout()
        }, UNLOCK_TIMEOUT)
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun onReceiveDeviceCommand(type: Int, data: ByteArray) {
        // Handling is moved to the main thread, so changes to unlockState happen on one thread.
        activity.runOnUiThread {
            handleIOCtrl(type, data)
        }
    }

    private fun handleIOCtrl(type: Int, data: ByteArray) {
        TgLogger.infoWithProcess(TAG, "[receiveIOCtrlData] type = $type")
        when (type) {
            IOTYPE_COMMAND_RESULT -> {
                // The command-result payload holds the echoed command id in bytes 0–3 and the
                // result in bytes 4–7, both little-endian ints.
                val msgId = ByteUtils.bytesToIntLEAt(data, 0)
                val result = ByteUtils.bytesToIntLEAt(data, 4)
                // Only a result for the open-door request counts, and only while the attempt is
                // still undecided.
                if (msgId == TCI_CMD_REMOTER_OPENTHEDOOR_REQ && unlockState == STATE_NONE) {
                    unlockState = STATE_SUCCESS
                    ThreadUtils.runOnUiThread {
                        onUnlockResult(result)
                    }
                }
            }
            TCI_CMD_OPENTHEDOOR_RESP -> {
                val result = ByteUtils.bytesToIntLEAt(data, 0)
                TgLogger.infoWithProcess(TAG, "[receiveIOCtrlData][TCI_CMD_OPENTHEDOOR_RESP] status = $result")
                ThreadUtils.runOnUiThread {
                    onUnlockSuccess(result)
                }
                // On a picture lock bell, status 0 also dismisses the response view model.
                if (result == 0 && DeviceItemHelper.isPicLockBell(device)) {
                    vm.responseViewModel.dismiss()
                }
            }
        }
    }

    private fun onUnlockResult(status: Int) {
        passwordDialog!!.onSetPwdResult(activity, status)
    }

    private fun onUnlockSuccess(status: Int) {
        // The icon switches to unlocked on every OPENTHEDOOR_RESP with status 0, whatever the
        // state.
        if (status == 0) {
            binding.answeredLayoutRightIv.setImageResource(R.drawable.ic_brirolin_global_unlock)
        }
        // If a command result has already set SUCCESS, the dialog is not told a second time.
        if (unlockState == STATE_NONE) {
            unlockState = STATE_SUCCESS
            passwordDialog!!.onSetPwdResult(activity, status)
        }
    }

    /**
     * Runs only from the timer of the latest send; status 99 tells the dialog the attempt timed
     * out, and ?. tolerates a missing dialog.
     */
    private fun onUnlockTimeout() {
        if (unlockState == STATE_NONE) {
            unlockState = STATE_TIMEOUT
            passwordDialog?.onSetPwdResult(activity, 99)
        }
    }
}
