package devicecore

import com.brirolin.core.backend.service.request.RequestFactory
import com.brirolin.core.backend.service.response.RxResponse
import com.google.gson.JsonObject
import io.reactivex.Observable

/**
 * The account's devices, one page at a time, as the server sends them: content is the raw
 * `{total, list}` object, left for the caller to parse.
 */
object DeviceCoreQuery {
    private const val PATH_DEVICE_LIST = "/app/device/list/detail"

    /**
     * A null or empty name or uuid is not sent, so it filters nothing.
     */
    fun queryBasicPage(page: Int, limit: Int, name: String?, uuid: String?): Observable<RxResponse<JsonObject>> {
        val builder = RequestFactory.newBlankBuilder()
            .setPath(PATH_DEVICE_LIST)
            .putInt("page", page)
            .putInt("limit", limit)
        if (!name.isNullOrEmpty()) builder.putParam("name", name)
        if (!uuid.isNullOrEmpty()) builder.putParam("uuid", uuid)
        @Suppress("DEPRECATION")
        return builder.postObservable().map { resp ->
            val response = RxResponse<JsonObject>()
            response.isSuccess = resp != null && resp.isSuccess()
            if (response.isSuccess) {
                response.content = resp!!.asJsonObject()
            } else {
                response.errorCode = resp?.code ?: -1
                response.errorMsg = resp?.message
            }
            response
        }
    }
}
