/*
 * Gson model of the backend envelope, holding status flags, a message and a raw data element.
 * Callers check isSuccess, then convert data with parse by class or Type, which genericType can
 * build, or read it as a JSON array or object.
 */
package com.brirolin.core.backend.service.request

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.brirolin.base.toolkit.NotProguard
import java.lang.reflect.Type

@NotProguard
data class HttpResponse(
    @SerializedName("ok") var ok: Int? = 1,
    @SerializedName("code") val code: Int? = 0,
    @SerializedName("msg") val message: String? = null,
    @SerializedName("data") val data: JsonElement? = null,
    @SerializedName("status") val status: String? = null,
) {

    fun <T> parse(clazz: Class<T>): T? {
        return try {
            // Null data passes a null string, for which Gson returns null; any parse error also
            // yields null.
            RequestExecutor.gson.fromJson(data?.toString(), clazz)
        } catch (ignored: Throwable) {
            null
        }
    }

    fun <T> parse(type: Type): T? {
        return try {
            RequestExecutor.gson.fromJson(data?.toString(), type)
        } catch (ignored: Throwable) {
            null
        }
    }

    fun asJsonArray(): JsonArray? {
        return if (data?.isJsonArray == true) data.asJsonArray else null
    }

    fun asJsonObject(): JsonObject? {
        return if (data?.isJsonObject == true) data.asJsonObject else null
    }

    inline fun <reified T> genericType(): Type {
        // The anonymous subclass keeps T's generic arguments, e.g. List<Item>, for parse(type).
        return object : TypeToken<T>() {}.type
    }

    /**
     * Both must match: with the defaults ok=1 and code=0, an empty response is not successful.
     */
    fun isSuccess() = ok == 1 && code == 200

}
