/*
 * Wraps the cloud event endpoints: most public methods build a request with RequestFactory's
 * builder, send it with get or post, and pass the HttpResponse to a private callback. That
 * callback turns the response into a Ret or Resp for the caller's Consumer, and every branch calls
 * accept exactly once. Device lists are joined into one comma-separated device_id string, while
 * message ids and tags go through putParamList. Times are in seconds on the wire and in
 * milliseconds in the app, so outgoing times are divided by 1000 and parsed event times multiplied
 * by 1000. The methods at the end wrap one argument in a list and delegate.
 */
package com.brirolin.core.cloud.message

import androidx.core.util.Consumer
import com.google.gson.Gson
import com.google.gson.JsonNull
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.data.structure.Resp
import com.brirolin.core.data.structure.Ret

object CloudMessageApi {
    /**
     * Both bounds default to 0 and are sent as 0. The division is integer division, so 1999 ms
     * becomes 1 s and any sub-second part is lost.
     */
    fun deleteByRange(deviceIds: List<String>, startTime: Long = 0, endTime: Long = 0, consumer: Consumer<Ret>) {
        // If deviceIds is empty, this stays an empty string and is still passed to putParam as
        // device_id.
        var deviceList = ""
        if (deviceIds.isNotEmpty()) {
            val builder = StringBuilder()
            // Each id is followed by a comma, so ["a", "b"] builds "a,b," and the last character
            // is cut off below, giving "a,b".
            deviceIds.forEach { device: String? ->
                builder.append(device)
                builder.append(",")
            }
            deviceList = builder.toString()
            // This branch only runs for a non-empty list, so the string holds at least one comma
            // and length - 1 is never negative.
            deviceList = deviceList.substring(0, builder.toString().length - 1)
        }
        // Times are given in milliseconds, the server expects seconds
        RequestFactory.newBuilder()
            .setPath("v2/cloud/event/delete-by-range")
            .putParam("device_id", deviceList)
            .putLong("start_time", startTime / 1000)
            .putLong("end_time", endTime / 1000)
            .post { response: HttpResponse -> deleteByRangeCallback(consumer, response) }
    }

    /**
     * A missing server code becomes -1 and a missing message becomes an empty string; every
     * callback in this object uses this same error mapping.
     */
    private fun deleteByRangeCallback(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess()) {
            consumer.accept(Ret.success())
        } else {
            consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
        }
    }

    /**
     * messageId is concatenated into the path as given, with no encoding in this method.
     */
    fun getEvent(messageId: String, consumer: Consumer<Resp<Message>>) {
        RequestFactory.newBuilder()
            .setPath("v2/cloud/event/" + messageId)
            .get { response: HttpResponse -> eventByIdCallback(consumer, response) }
    }

    private fun eventByIdCallback(consumer: Consumer<Resp<Message>>, response: HttpResponse) {
        if (response.isSuccess()) {
            // A null parse result is reported as error -1 with "error while parse", not as
            // success.
            val eventPage = response.parse(Message::class.java)
            // A start time of 1700 seconds becomes 1700000 ms. A null start time stays null.
            if (eventPage != null) {
                // Server time is in seconds, convert to milliseconds
                eventPage.startTime?.apply { eventPage.startTime = this * 1000 }
                eventPage.endTime?.apply { eventPage.endTime = this * 1000 }
                consumer.accept(Resp.success(eventPage))
            } else {
                consumer.accept(Resp.error(-1, "error while parse"))
            }
        } else {
            consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
        }
    }

    /**
     * offset and limit select the page, with 30 items by default. tags is handed to putParamList
     * even when it is null.
     */
    fun listEvents(
        deviceIds: List<String>,
        date: String,
        tags: List<String>? = null,
        offset: Int = 0,
        limit: Int = 30,
        consumer: Consumer<Resp<MessageByPagination>>
    ) {
        // This uses the same comma join as deleteByRange: ["a"] builds "a," and then becomes "a".
        var deviceList = ""
        if (deviceIds.isNotEmpty()) {
            val builder = StringBuilder()
            deviceIds.forEach { device: String? ->
                builder.append(device)
                builder.append(",")
            }
            deviceList = builder.toString()
            deviceList = deviceList.substring(0, builder.toString().length - 1)
        }
        RequestFactory.newBuilder()
            .putParam("device_id", deviceList)
            .putParam("date", date)
            .putInt("offset", offset)
            .putParamList("tag", tags)
            .putInt("limit", limit)
            .setPath("v2/cloud/event")
            .post { response: HttpResponse ->
                eventListCallback(consumer, response)
            }
    }

    private fun eventListCallback(consumer: Consumer<Resp<MessageByPagination>>, response: HttpResponse) {
        if (response.isSuccess()) {
            // A JSON null body and an absent body (see below) both give the same empty
            // MessageByPagination(0, null), so an empty result is a success, not an error.
            if (response.data is JsonNull) {
                consumer.accept(Resp.success(MessageByPagination(0, null)))
                return
            }
            if (response.data != null) {
                val eventPage = response.parse(MessageByPagination::class.java)
                if (eventPage != null) {
                    // The messages are changed in place, so the page handed to consumer already
                    // holds millisecond times. A page whose messages are null is passed on
                    // unchanged.
                    val messages = eventPage.messages
                    if (messages != null) {
                        // Server times are in seconds, convert to milliseconds
                        for (i in messages.indices) {
                            val message = messages[i]
                            // endTime is converted the same way, only when it is present.
                            message.startTime?.apply { message.startTime = this * 1000 }
                            message.endTime?.apply { message.endTime = this * 1000 }
                        }
                    }
                    consumer.accept(Resp.success(eventPage))
                } else {
                    consumer.accept(Resp.error(-1, "error while parse"))
                }
            } else {
                consumer.accept(Resp.success(MessageByPagination(0, null)))
            }
        } else {
            consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
        }
    }

    /**
     * An empty deviceIds sends device_id as an empty string, which is what queryAllFilters does.
     */
    fun queryFilters(deviceIds: List<String>, consumer: Consumer<Resp<List<MessageCategory>>>) {
        var deviceList = ""
        if (deviceIds.isNotEmpty()) {
            val builder = StringBuilder()
            deviceIds.forEach { device: String? ->
                builder.append(device)
                builder.append(",")
            }
            deviceList = builder.toString()
            deviceList = deviceList.substring(0, builder.toString().length - 1)
        }
        RequestFactory.newBuilder()
            .setPath("v2/cloud/filter")
            .putParam("device_id", deviceList)
            .post { response: HttpResponse ->
                filterCallback(consumer, response)
            }
    }

    private fun filterCallback(consumer: Consumer<Resp<List<MessageCategory>>>, response: HttpResponse) {
        if (response.isSuccess()) {
            // A JSON null body, an absent body and parsed null categories all become an empty
            // list, so a success here always carries a non-null list.
            if (response.data is JsonNull) {
                consumer.accept(Resp.success(ArrayList()))
                return
            }
            if (response.data != null) {
                val filterGroups = response.parse(MessageCategoryByResp::class.java)
                if (filterGroups != null) {
                    consumer.accept(Resp.success(filterGroups.categories ?: ArrayList()))
                } else {
                    consumer.accept(Resp.error(-1, "error while parse"))
                }
            } else {
                consumer.accept(Resp.success(ArrayList()))
            }
        } else {
            consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
        }
    }

    fun getSwitcher(deviceId: String, consumer: Consumer<Resp<RemotePushConfigure>>) {
        RequestFactory.newBuilder()
            .setPath("v2/cloud/switcher/" + deviceId)
            .get { response: HttpResponse ->
                switcherCallback(consumer, response)
            }
    }

    /**
     * There is no separate JsonNull or null-data case here: success depends only on parse
     * returning a non-null config.
     */
    private fun switcherCallback(
        consumer: Consumer<Resp<RemotePushConfigure>>,
        response: HttpResponse
    ) {
        if (response.isSuccess()) {
            val config = response.parse(RemotePushConfigure::class.java)
            if (config != null) {
                consumer.accept(Resp.success(config))
            } else {
                consumer.accept(Resp.error(-1, "error while parse"))
            }
        } else {
            consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
        }
    }

    /**
     * Ids go as a list under "id" rather than as one comma-joined string like device_id.
     */
    fun deleteByIds(messageIds: List<String>, consumer: Consumer<Ret>) {
        RequestFactory.newBuilder()
            .setPath("v2/cloud/event/delete-by-id")
            .putParamList("id", messageIds)
            .post { response: HttpResponse ->
                deleteByIdCallback(consumer, response)
            }
    }

    private fun deleteByIdCallback(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess()) {
            consumer.accept(Ret.success())
        } else {
            consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
        }
    }

    fun setSwitcher(deviceId: String, configure: LocalPushConfigure, consumer: Consumer<Ret>) {
        // The whole LocalPushConfigure is serialized with Gson and sent as the JSON body, so its
        // serialized field names form the request.
        val body = Gson().toJson(configure)
        // Only success or the server error is reported back; the stored configuration is not
        // returned.
        RequestFactory.newBuilder()
            .setPath("v2/cloud/switcher/" + deviceId)
            .setParamsJson(body)
            .post { response: HttpResponse -> updateSwitcherCallback(consumer, response) }
    }

    private fun updateSwitcherCallback(consumer: Consumer<Ret>, response: HttpResponse) {
        if (response.isSuccess()) {
            consumer.accept(Ret.success())
        } else {
            consumer.accept(Ret.error(response.code ?: -1, response.message ?: ""))
        }
    }

    /**
     * The default time bounds of 0 are forwarded to deleteByRange unchanged.
     */
    fun deleteByDevice(deviceId: String, startTime: Long = 0, endTime: Long = 0, consumer: Consumer<Ret>) {
        deleteByRange(listOf(deviceId), startTime, endTime, consumer)
    }

    fun deleteById(messageId: String, consumer: Consumer<Ret>) {
        deleteByIds(listOf(messageId), consumer)
    }

    fun getFiltersForDevice(deviceId: String, consumer: Consumer<Resp<List<MessageCategory>>>) {
        queryFilters(listOf(deviceId), consumer)
    }

    fun queryAllFilters(consumer: Consumer<Resp<List<MessageCategory>>>) {
        // The empty list skips the comma join, so device_id goes out as an empty string.
        queryFilters(ArrayList(), consumer)
    }

    fun listEventsForDevice(
        deviceId: String,
        date: String,
        tags: List<String>? = null,
        offset: Int = 0,
        limit: Int = 30,
        consumer: Consumer<Resp<MessageByPagination>>
    ) {
        // The one-element list joins to just deviceId, with no comma.
        listEvents(mutableListOf(deviceId), date, tags, offset, limit, consumer)
    }
}
