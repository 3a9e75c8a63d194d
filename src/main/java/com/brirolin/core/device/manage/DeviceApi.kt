/*
 * Sends device queries to the backend and turns each reply into a Resp that is handed to the
 * caller's consumer. The batch methods join ids into one device_id parameter, issue a GET, and
 * pass the HttpResponse to a handler that parses a map keyed by device id or reports an error. The
 * single-device methods wrap the id in a one-element list, reuse the batch call, and then pick
 * that id's entry out of the map. Device info goes through queryDeviceList, whose pagination
 * result is either returned whole or narrowed to exactly one entry. No state is kept between
 * calls.
 */
package com.brirolin.core.device.manage

import androidx.core.util.Consumer
import com.google.gson.reflect.TypeToken
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.data.structure.Resp

object DeviceApi {
    /**
     * The caller gets either the whole parsed map or an error carrying the response's code and
     * message. If those are null, code 0 and an empty message are used instead.
     */
    fun fetchThumbnails(deviceList: List<String>, consumer: Consumer<Resp<Map<String, DeviceThumbnail>>>) {
        // Ids are joined with commas: ["a","b"] builds "a,b," and the trailing comma is cut to
        // give "a,b". An empty list is reported as error -1 before any request is sent.
        if (deviceList.isEmpty()) {
            consumer.accept(Resp.Companion.error(-1, "device list empty"))
            return
        }
        val deviceIdsBuilder = StringBuilder()
        for (deviceId in deviceList) {
            deviceIdsBuilder.append(deviceId)
            deviceIdsBuilder.append(",")
        }
        // Drop the trailing comma
        val deviceIds = deviceIdsBuilder.toString().substring(0, deviceIdsBuilder.toString().length - 1)
        // The consumer is called from inside the get callback rather than from this method, so
        // results arrive when RequestFactory delivers the response.
        RequestFactory
            .newBuilder()
            .setPath("v2/device/thumbnail")
            .putParam("device_id", deviceIds)
            .get { response: HttpResponse -> onThumbnailMapResponse(consumer, response) }
    }

    /**
     * Reads one page of devices by offset and limit, filtered by name. Passing an empty device id
     * makes queryDeviceList send empty uuid and device_id values, and a null name is sent as an
     * empty string.
     */
    fun listDevices(offset: Int = 0, limit: Int = 10, name: String? = "", consumer: Consumer<Resp<DeviceInfoPagination>>) {
        queryDeviceList(offset, limit, name, "", consumer)
    }

    /**
     * Reuses the batch call with a one-element list, so the request carries only deviceId.
     * onThumbnailResult then extracts that id's entry, and any other keys in the map are ignored.
     */
    fun fetchThumbnail(deviceId: String, consumer: Consumer<Resp<DeviceThumbnail>>) {
        fetchThumbnails(listOf(deviceId)) { thumbnailMapResp: Resp<Map<String, DeviceThumbnail>> -> onThumbnailResult(deviceId, consumer, thumbnailMapResp) }
    }

    /**
     * Follows the same flow as fetchThumbnails against v2/device/tz, with onTimezoneMapResponse
     * parsing the reply.
     */
    fun fetchTimezones(deviceList: List<String>, consumer: Consumer<Resp<Map<String, DeviceTimezone>>>) {
        // This builds the list the same way as fetchThumbnails, so an empty list reports -1 here too.
        if (deviceList.isEmpty()) {
            consumer.accept(Resp.Companion.error(-1, "device list empty"))
            return
        }
        val deviceIdsBuilder = StringBuilder()
        for (deviceId in deviceList) {
            deviceIdsBuilder.append(deviceId)
            deviceIdsBuilder.append(",")
        }
        // Drop the trailing comma
        val deviceIds = deviceIdsBuilder.toString().substring(0, deviceIdsBuilder.toString().length - 1)
        RequestFactory
            .newBuilder()
            .setPath("v2/device/tz")
            .putParam("device_id", deviceIds)
            .get { response: HttpResponse -> onTimezoneMapResponse(consumer, response) }
    }

    /**
     * Batch call with a one-element list, narrowed to deviceId's entry by onTimezoneResult.
     */
    fun fetchTimezone(deviceId: String, consumer: Consumer<Resp<DeviceTimezone>>) {
        fetchTimezones(listOf(deviceId)) { timezoneMapResp: Resp<Map<String, DeviceTimezone>> -> onTimezoneResult(deviceId, consumer, timezoneMapResp) }
    }

    /**
     * Follows the same flow as fetchThumbnails against v2/device/online, with
     * onOnlineStatusMapResponse parsing the reply.
     */
    fun fetchOnlineStatuses(deviceList: List<String>, consumer: Consumer<Resp<Map<String, DeviceOnlineStatus>>>) {
        // This builds the list the same way as fetchThumbnails, so an empty list reports -1 here too.
        if (deviceList.isEmpty()) {
            consumer.accept(Resp.Companion.error(-1, "device list empty"))
            return
        }
        val deviceIdsBuilder = StringBuilder()
        for (deviceId in deviceList) {
            deviceIdsBuilder.append(deviceId)
            deviceIdsBuilder.append(",")
        }
        // Drop the trailing comma
        val deviceIds = deviceIdsBuilder.toString().substring(0, deviceIdsBuilder.toString().length - 1)
        RequestFactory
            .newBuilder()
            .setPath("v2/device/online")
            .putParam("device_id", deviceIds)
            .get { response: HttpResponse -> onOnlineStatusMapResponse(consumer, response) }
    }

    /**
     * Batch call with a one-element list, narrowed to deviceId's entry by onOnlineStatusResult.
     */
    fun fetchOnlineStatus(deviceId: String, consumer: Consumer<Resp<DeviceOnlineStatus>>) {
        fetchOnlineStatuses(listOf(deviceId)) { onlineStatusMapResp: Resp<Map<String, DeviceOnlineStatus>> -> onOnlineStatusResult(deviceId, consumer, onlineStatusMapResp) }
    }

    /**
     * Sends the same id under both uuid and device_id, and a null id or name becomes an empty
     * string. Offset and limit go as integers; with the defaults they are 0 and 10.
     */
    private fun queryDeviceList(offset: Int = 0, limit: Int = 10, name: String? = "", deviceId: String? = "", consumer: Consumer<Resp<DeviceInfoPagination>>) {
        RequestFactory
            .newBuilder()
            .setPath("v2/device/list")
            .putParam("uuid", deviceId ?: "")
            .putParam("device_id", deviceId ?: "")
            .putParam("name", name ?: "")
            .putInt("offset", offset)
            .putInt("limit", limit)
            .get { response: HttpResponse -> onPaginationResponse(consumer, response) }
    }

    /**
     * Looks up one device through the list endpoint, using offset 0, limit 10 and an empty name.
     * onSingleDeviceInfo then requires the page to hold exactly one entry.
     */
    fun fetchDeviceInfo(deviceId: String, consumer: Consumer<Resp<DeviceInfoBasic>>) {
        queryDeviceList(deviceId = deviceId) { deviceInfoPaginationResp: Resp<DeviceInfoPagination> -> onSingleDeviceInfo(consumer, deviceInfoPaginationResp) }
    }

    /**
     * A missing list, or one with 0 or 2 or more entries, gives error -1. For example, a page of 3
     * devices returned for one id is rejected rather than falling back to the first entry.
     */
    private fun onSingleDeviceInfo(consumer: Consumer<Resp<DeviceInfoBasic>>, deviceInfoPaginationResp: Resp<DeviceInfoPagination>) {
        if (deviceInfoPaginationResp.success) {
            val dataList = deviceInfoPaginationResp.data?.list
            if (dataList == null || dataList.size != 1) {
                consumer.accept(Resp.Companion.error(-1, "data list size illegal"))
            } else {
                val info = dataList[0]
                if (info != null) {
                    consumer.accept(Resp.Companion.success(info))
                }
            }
        } else {
            // Codes and messages from a failed list call are passed through, with 0 and an empty
            // message when they are null.
            consumer.accept(Resp.Companion.error(deviceInfoPaginationResp.code ?: 0, deviceInfoPaginationResp.message ?: ""))
        }
    }

    private fun onThumbnailMapResponse(consumer: Consumer<Resp<Map<String, DeviceThumbnail>>>, response: HttpResponse) {
        if (response.isSuccess()) {
            // The anonymous TypeToken subclass captures the full generic Map type at runtime, so
            // the parser is told the values are DeviceThumbnail. An erased Map class could not
            // carry that.
            val type = object : TypeToken<Map<String?, DeviceThumbnail?>?>() {}.getType()
            val map = response.parse<Map<String, DeviceThumbnail>>(type)
            // A null parse result becomes error -1, so success is reported only with a non-null
            // map.
            if (map == null) {
                consumer.accept(Resp.Companion.error(-1, "failed to parse resp"))
                return
            }
            consumer.accept(Resp.Companion.success(map))
        } else {
            consumer.accept(Resp.Companion.error(response.code ?: 0, response.message ?: ""))
        }
    }

    /**
     * Picks deviceId's entry from the batch map. A missing key or a null value gives error -1, and
     * errors from the batch call are forwarded with their code and message.
     */
    private fun onThumbnailResult(deviceId: String, consumer: Consumer<Resp<DeviceThumbnail>>, thumbnailMapResp: Resp<Map<String, DeviceThumbnail>>) {
        if (thumbnailMapResp.success) {
            val deviceThumbnail = thumbnailMapResp.data?.get(deviceId)
            if (deviceThumbnail != null) {
                consumer.accept(Resp.Companion.success(deviceThumbnail))
            } else {
                consumer.accept(Resp.Companion.error(-1, "data size illegal"))
            }
        } else {
            consumer.accept(Resp.Companion.error(thumbnailMapResp.code ?: 0, thumbnailMapResp.message ?: ""))
        }
    }

    private fun onPaginationResponse(consumer: Consumer<Resp<DeviceInfoPagination>>, response: HttpResponse) {
        if (response.isSuccess()) {
            // A plain class is enough here because DeviceInfoPagination is not generic.
            val paginationResult = response.parse(DeviceInfoPagination::class.java)
            if (paginationResult == null) {
                consumer.accept(Resp.Companion.error(-1, "failed to parse resp"))
                return
            }
            consumer.accept(Resp.Companion.success(paginationResult))
        } else {
            consumer.accept(Resp.Companion.error(response.code ?: 0, response.message ?: ""))
        }
    }

    private fun onTimezoneMapResponse(consumer: Consumer<Resp<Map<String, DeviceTimezone>>>, response: HttpResponse) {
        if (response.isSuccess()) {
            // Uses the same generic capture as onThumbnailMapResponse, here with DeviceTimezone
            // values.
            val type = object : TypeToken<Map<String?, DeviceTimezone?>?>() {}.getType()
            val map = response.parse<Map<String, DeviceTimezone>>(type)
            if (map == null) {
                consumer.accept(Resp.Companion.error(-1, "failed to parse resp"))
                return
            }
            consumer.accept(Resp.Companion.success(map))
        } else {
            consumer.accept(Resp.Companion.error(response.code ?: 0, response.message ?: ""))
        }
    }

    /**
     * Picks deviceId's entry from the timezone map. A missing entry gives error -1, and batch
     * errors are forwarded as they are.
     */
    private fun onTimezoneResult(deviceId: String, consumer: Consumer<Resp<DeviceTimezone>>, timezoneMapResp: Resp<Map<String, DeviceTimezone>>) {
        if (timezoneMapResp.success) {
            val deviceTimezone = timezoneMapResp.data?.get(deviceId)
            if (deviceTimezone != null) {
                consumer.accept(Resp.Companion.success(deviceTimezone))
            } else {
                consumer.accept(Resp.Companion.error(-1, "data size illegal"))
            }
        } else {
            consumer.accept(Resp.Companion.error(timezoneMapResp.code ?: 0, timezoneMapResp.message ?: ""))
        }
    }

    private fun onOnlineStatusMapResponse(consumer: Consumer<Resp<Map<String, DeviceOnlineStatus>>>, response: HttpResponse) {
        if (response.isSuccess()) {
            // Uses the same generic capture as onThumbnailMapResponse, here with
            // DeviceOnlineStatus values.
            val type = object : TypeToken<Map<String?, DeviceOnlineStatus?>?>() {}.getType()
            val map = response.parse<Map<String, DeviceOnlineStatus>>(type)
            if (map == null) {
                consumer.accept(Resp.Companion.error(-1, "failed to parse resp"))
                return
            }
            consumer.accept(Resp.Companion.success(map))
        } else {
            consumer.accept(Resp.Companion.error(response.code ?: 0, response.message ?: ""))
        }
    }

    /**
     * Picks deviceId's entry from the status map. A missing entry gives error -1, and batch errors
     * are forwarded as they are.
     */
    private fun onOnlineStatusResult(deviceId: String, consumer: Consumer<Resp<DeviceOnlineStatus>>, onlineStatusMapResp: Resp<Map<String, DeviceOnlineStatus>>) {
        if (onlineStatusMapResp.success) {
            val onlineStatus: DeviceOnlineStatus? = onlineStatusMapResp.data?.get(deviceId)
            if (onlineStatus != null) {
                consumer.accept(Resp.Companion.success(onlineStatus))
            } else {
                consumer.accept(Resp.Companion.error(-1, "data size illegal"))
            }
        } else {
            consumer.accept(Resp.Companion.error(onlineStatusMapResp.code ?: 0, onlineStatusMapResp.message ?: ""))
        }
    }
}
