/*
 * Queries one device by id on the io scheduler and calls callback on the main thread with either
 * the device or an error.
 */
package deviceinfo

import com.brirolin.core.data.structure.Device
import com.brirolin.core.data.structure.Resp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import service.DeviceService

/**
 * One device's record (P2P id, password, platform, relay) from the server, answered on the main
 * thread.
 */
object DeviceInfoQuery {

    fun queryDeviceInfo(deviceId: String, callback: (Resp<Device>) -> Unit) {
        // An id that is not a number becomes 0 and is still queried.
        DeviceService.queryDevice(deviceId.toLongOrNull() ?: 0L)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccess && response.content != null) {
                    // A success that carries null content takes the error branch below.
                    callback(Resp.success(response.content))
                } else {
                    // A null server message is passed on as an empty string.
                    callback(Resp.error(response.errorCode, response.errorMsg ?: ""))
                }
            }, { e ->
                callback(Resp.error(-1, e.toString()))
            })
    }
}
