/*
 * Wraps three batch server queries, for device location, battery and service status, as RxJava
 * Observables, each yielding a string-keyed map of per-device results. Each public fetch method
 * creates an Observable whose subscription calls the matching private request method, then logs
 * every emitted response at debug level and passes it on unchanged. The request methods follow one
 * sequence: do nothing for a disposed emitter, answer an empty uuid list locally with a success
 * response, and otherwise join the uuids into one parameter and subscribe a ResponseObserver built
 * around the emitter to the API call.
 */
package com.brirolin.feature.device.query

import com.brirolin.core.backend.service.response.ResponseObserver
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.data.structure.DeviceBatteryResp
import com.brirolin.feature.data.structure.DeviceLocationResp
import com.tg.appcommon.android.TgLogger
import com.tg.data.http.entity.DeviceServiceStatusBean
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import tg.http.biz.BizApiProvider

object DeviceAdditionalQuery {

    private const val TAG = "DeviceAdditionalQuery——"
    private const val UUID_KEY = "uuid"
    private const val UUID_SEPARATOR = ","

    /**
     * Nothing is requested until subscription, because Observable.create runs its block per
     * subscriber, so each subscription issues a fresh request.
     */
    fun fetchLocations(uuids: List<String>): Observable<RxResponse<HashMap<String, DeviceLocationResp>>> {
        return Observable.create<RxResponse<HashMap<String, DeviceLocationResp>>> {
            requestLocation(uuids, it)
        }.map {
            TgLogger.debug(TAG, "[queryLocation] ret = $it")
            it
        }

    }

    fun fetchBatteries(uuids: List<String>): Observable<RxResponse<HashMap<String, DeviceBatteryResp>>> {
        return Observable.create<RxResponse<HashMap<String, DeviceBatteryResp>>> {
            requestBattery(uuids, it)
        }.map {
            TgLogger.debug(TAG, "[queryBattery] ret = $it")
            it
        }
    }

    fun fetchServiceStatus(uuids: List<String>): Observable<RxResponse<HashMap<String, DeviceServiceStatusBean>>> {
        return Observable.create<RxResponse<HashMap<String, DeviceServiceStatusBean>>> {
            requestServiceStatus(uuids, it)
        }.map {
            TgLogger.debug(TAG, "[queryService] ret = $it")
            it
        }
    }

    private fun requestLocation(uuids: List<String>, emitter: ObservableEmitter<RxResponse<HashMap<String, DeviceLocationResp>>>) {
        // A subscriber that has already disposed gets no request, so no network call is made for a
        // result nobody would receive.
        if (emitter.isDisposed) {
            return
        }
        if (uuids.isEmpty()) {
            TgLogger.debug(TAG, "[queryLocation] no devices")
            // An empty list is answered without a network call, with a response whose only set
            // field is the success flag, so callers need no special case for zero devices.
            emitter.onNext(successResponse())
            return
        }
        // The emitter is handed to ResponseObserver, so whatever that observer pushes into it is
        // what subscribers of the outer Observable receive.
        BizApiProvider.getApi().getDevicePositions(buildUuidParams(uuids)).subscribe(ResponseObserver(emitter))
    }

    private fun requestBattery(uuids: List<String>, emitter: ObservableEmitter<RxResponse<HashMap<String, DeviceBatteryResp>>>) {
        if (emitter.isDisposed) {
            return
        }
        if (uuids.isEmpty()) {
            TgLogger.debug(TAG, "[queryBattery] no devices")
            emitter.onNext(successResponse())
            return
        }
        BizApiProvider.getApi().getDeviceBatteries(buildUuidParams(uuids)).subscribe(ResponseObserver(emitter))
    }

    private fun requestServiceStatus(uuids: List<String>, emitter: ObservableEmitter<RxResponse<HashMap<String, DeviceServiceStatusBean>>>) {
        if (emitter.isDisposed) {
            return
        }
        if (uuids.isEmpty()) {
            TgLogger.debug(TAG, "[queryService] no devices")
            emitter.onNext(successResponse())
            return
        }
        BizApiProvider.getApi().getDeviceServiceStatus(buildUuidParams(uuids)).subscribe(ResponseObserver(emitter))
    }

    // Joins the uuids, each followed by the separator, into a single "uuid" request parameter
    private fun buildUuidParams(uuids: List<String>) = HashMap<String, String>().apply {
        // For ["a1", "b2"] this yields "a1,b2,", with a trailing comma; the empty case never
        // arrives here because each caller returns early on an empty list.
        StringBuilder().apply {
            uuids.forEach {
                append(it)
                append(UUID_SEPARATOR)
            }
        }.toString().let {
            put(UUID_KEY, it)
        }
    }

    /**
     * T is inferred from the emitter at each call site, which lets one helper serve all three
     * response types.
     */
    private fun <T> successResponse() = RxResponse<T>().apply {
        isSuccess = true
    }
}
