/*
 * Fetches a device's cloud recordings for one date with a GET request and reports the result
 * through a single consumer. handleResponse turns a failed response, an empty JSON array body or a
 * parse failure into error Resp values. Otherwise it scales each record's times by 1000 and passes
 * the list on.
 */
package com.brirolin.core.media.source.impl.cloud

import androidx.core.util.Consumer
import com.google.gson.JsonArray
import com.brirolin.core.backend.service.request.HttpResponse
import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.data.structure.Resp

/**
 * a simple fetcher
 */
class CloudRecordFetcher(private val deviceId: String) {

    /**
     * The date string is inserted into the request path unchanged.
     */
    fun fetchRecords(date: String, consumer: Consumer<Resp<List<CloudRecord>>>) {
        RequestFactory.newBuilder()
            .setPath("v2/cloud/video/${deviceId}/${date}")
            .get {
                handleResponse(consumer, it)
            }
    }

    private fun handleResponse(
        consumer: Consumer<Resp<List<CloudRecord>>>,
        response: HttpResponse
    ) {
        // A missing code becomes -1 and a missing message becomes an empty string.
        if (!response.isSuccess()) {
            consumer.accept(Resp.error(response.code ?: -1, response.message ?: ""))
            return
        }

        val data = response.data
        // An empty array body means nothing was recorded that day and is reported with
        // NO_DATA_CODE. A non-empty array or any other body goes on to parsing.
        if (data is JsonArray) {
            if (data.size() <= 0) {
                consumer.accept(Resp.error(NO_DATA_CODE, "no data today"))
                return
            }
        }

        val e = response.parse(CloudRecordCollection::class.java)
        if (e == null) {
            consumer.accept(Resp.error(-1, "error while parse"))
        } else {
            // Changes the parsed records in place; for example, startTime 1700 becomes 1700000.
            // Null times stay null, and toDataSource later treats them as 0.
            e.events?.forEach {
                if (it.startTime != null) {
                    it.startTime = it.startTime!! * 1000L
                }
                if (it.endTime != null) {
                    it.endTime = it.endTime!! * 1000L
                }
            }
            // Success carries code 0, and its list is null when the items field was absent.
            consumer.accept(Resp(true, 0, "", e.events))
        }
    }

    companion object {
        const val TAG = "CloudStoragePlayback_"

        /**
         * Kept apart from the -1 failure codes so callers can tell an empty day from an error.
         */
        const val NO_DATA_CODE = -100
    }
}
