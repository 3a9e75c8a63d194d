/*
 * Loads one page of devices and enriches each device with its service status and location before
 * returning the page. The page comes from DeviceCoreQuery as raw JSON, and Gson parses it into a
 * basic pagination response. The device uuids on that page are then sent to two
 * DeviceAdditionalQuery calls, which are zipped together and merged into DeviceItem objects.
 * queryPage exposes paging with an optional name filter. queryDeviceByUuid filters by uuid and
 * accepts only a first device whose uuid matches. Each stage reports failure as an RxResponse with
 * isSuccess false and an errorMsg.
 */
package com.brirolin.feature.device.query

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.brirolin.core.backend.service.response.RxResponse
import com.brirolin.feature.data.structure.DeviceLocationResp
import com.tg.appcommon.android.TgLogger
import com.tg.data.bean.DeviceItem
import com.tg.data.http.entity.DeviceServiceStatusBean
import devicecore.DeviceCoreQuery
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.schedulers.Schedulers

object DeviceQuery {
    private const val TAG = "_DeviceQuery_"

    /**
     * Defaults are page 1 with 100 devices. Because flatMap follows map, the additional queries
     * start only after the basic page arrives. They still run when the basic page failed: the uuid
     * list is then empty, and combinePaginationResponses returns the basic errorMsg.
     */
    private fun fetchPage(
        pageIndex: Int = 1,
        pageLimit: Int = 100,
        deviceNameFilter: String? = null,
        deviceUuid: String? = null,
    ): Observable<RxResponse<DevicePaginationResp>> {
        return DeviceCoreQuery.queryBasicPage(
            pageIndex,
            pageLimit,
            deviceNameFilter,
            deviceUuid,
        )
            .map<RxResponse<DeviceBasicPaginationResp>> { parseBasicPagination(it) }
            .flatMap<RxResponse<DevicePaginationResp>> { queryAdditionalFor(it) }
    }

    /**
     * The result starts as a failure and becomes a success only if the raw response succeeded, has
     * content, and Gson parses that content without throwing.
     */
    private fun parseBasicPagination(rawResponse: RxResponse<*>): RxResponse<DeviceBasicPaginationResp> {
        val response = RxResponse<DeviceBasicPaginationResp>()
        response.isSuccess = false
        if (rawResponse.isSuccess && rawResponse.content != null) {
            try {
                // Non-null content that is not a JsonObject makes this cast throw, and the catch
                // below turns that into an errorMsg.
                val resultJson = rawResponse.content as JsonObject? ?: return response
                response.content = Gson().fromJson(
                    resultJson.toString(),
                    DeviceBasicPaginationResp::class.java,
                )
                // Reached only after parsing succeeds, so any exception leaves isSuccess false.
                response.isSuccess = true
            } catch (exp: Exception) {
                response.errorMsg = exp.toString()
                TgLogger.infoWithProcess(TAG, "[queryDevicePagination] format error $exp")
            }
        } else {
            response.errorMsg = rawResponse.errorMsg
        }

        return response
    }

    /**
     * Adapts queryAdditional to the ObservableSource type that flatMap in fetchPage expects.
     */
    private fun queryAdditionalFor(basicResponse: RxResponse<DeviceBasicPaginationResp>): ObservableSource<RxResponse<DevicePaginationResp>> {
        return queryAdditional(basicResponse)
    }

    /**
     * Only the first device on the page is checked. For example, asking for uuid "A" and receiving
     * a first device with uuid "B" gives "NOT SAME DEVICE RESPONSE".
     */
    private fun extractDevice(
        pageResponse: RxResponse<DevicePaginationResp>,
        deviceUuid: String,
    ): RxResponse<DeviceItem> =
        RxResponse<DeviceItem>().apply {
            isSuccess = false
            // An empty or missing device list goes to the else branch, which copies the page's
            // errorMsg even when the page itself succeeded.
            if (pageResponse.isSuccess && pageResponse.content != null && pageResponse.content?.devices?.size ?: 0 > 0) {
                // A null first element leaves the result failed with no errorMsg.
                val device = pageResponse.content?.devices?.get(0) ?: return@apply
                if (deviceUuid == device.uuid) {
                    isSuccess = true
                    content = device
                } else {
                    errorMsg = "NOT SAME DEVICE RESPONSE"
                    isSuccess = false
                }
            } else {
                errorMsg = pageResponse.errorMsg
                isSuccess = false
            }
        }

    /**
     * Both subscription and emission use the io scheduler, so callers receive results off the main
     * thread.
     */
    fun queryDeviceByUuid(deviceUuid: String): Observable<RxResponse<DeviceItem>> {
        return fetchPage(deviceUuid = deviceUuid)
            .map { matchDeviceResponse(deviceUuid, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    private fun matchDeviceResponse(
        deviceUuid: String,
        pageResponse: RxResponse<DevicePaginationResp>,
    ): RxResponse<DeviceItem> {
        return extractDevice(pageResponse, deviceUuid)
    }

    fun queryPage(
        pageIndex: Int = 1,
        pageLimit: Int = 100,
        deviceNameFilter: String? = null,
    ): Observable<RxResponse<DevicePaginationResp>> {
        return fetchPage(pageIndex, pageLimit, deviceNameFilter, deviceUuid = null)
    }

    private fun queryAdditional(
        basicResponse: RxResponse<DeviceBasicPaginationResp>,
    ): Observable<RxResponse<DevicePaginationResp>> {
        val uuids: List<String> = collectUuids(basicResponse)
        TgLogger.infoWithProcess(TAG, "[queryAdditional] uuids = $uuids")
        // zip waits for one emission from each source and pairs them, so the merge happens only
        // after both service status and location have answered.
        return Observable.zip(
            DeviceAdditionalQuery.fetchServiceStatus(uuids),
            DeviceAdditionalQuery.fetchLocations(uuids),
        ) { serviceResp, locationResp ->
            combinePaginationResponses(
                basicResponse,
                serviceResp,
                locationResp,
            )
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
    }

    /**
     * Devices with a null uuid are skipped. A null response or null content yields an empty list.
     */
    private fun collectUuids(response: RxResponse<DeviceBasicPaginationResp>?): List<String> {
        val uuids: MutableList<String> = ArrayList()
        response?.content?.devices?.let {
            for (resp in it) {
                val uuid = resp.uuid ?: continue
                uuids.add(uuid)
            }
        }
        return uuids
    }

    private fun combinePaginationResponses(
        basicPaginationResp: RxResponse<DeviceBasicPaginationResp>,
        serviceResp: RxResponse<HashMap<String, DeviceServiceStatusBean>>,
        locationResp: RxResponse<HashMap<String, DeviceLocationResp>>,
    ): RxResponse<DevicePaginationResp> {
        TgLogger.infoWithProcess(TAG, "[zipFull] _basicResp = $basicPaginationResp")
        TgLogger.infoWithProcess(TAG, "[zipFull] _serviceResp = $serviceResp")
        TgLogger.infoWithProcess(TAG, "[zipFull] _locationResp = $locationResp")
        val response = RxResponse<DevicePaginationResp>()
        response.isSuccess = false
        // Checks run in the order basic, service, location, and the errorMsg of the first failure
        // is the one returned.
        if (!basicPaginationResp.isSuccess) {
            response.errorMsg = basicPaginationResp.errorMsg
            return response
        }

        if (!serviceResp.isSuccess) {
            response.errorMsg = serviceResp.errorMsg
            return response
        }

        if (!locationResp.isSuccess) {
            response.errorMsg = locationResp.errorMsg
            return response
        }

        // 整合服务状态和位置信息
        val devices: MutableList<DeviceItem> = ArrayList()
        basicPaginationResp.content?.devices?.let {
            for (resp in it) {
                val device = DeviceItemMapper.toDeviceItem(resp)
                // A device without a uuid is looked up under "", so it gets location or status
                // only if an entry keyed by "" exists.
                val uuid = device.uuid ?: ""
                locationResp.content?.get(uuid)?.let { location -> DeviceItemMapper.applyLocation(device, location) }
                serviceResp.content?.get(uuid)?.let { status -> DeviceItemMapper.applyServiceStatus(device, status) }
                devices.add(device)
            }
        }
        val result = DevicePaginationResp()
        // total is copied from the basic response rather than counted from devices, and falls back
        // to 0 when absent.
        result.total = basicPaginationResp.content?.total ?: 0
        result.devices = devices
        response.isSuccess = true
        response.content = result
        return response
    }
}
