/*
 * Gson fills these fields from snake_case JSON keys; missing keys keep the defaults, but an
 * explicit JSON null stores null.
 */
package app.share

import com.google.gson.annotations.SerializedName

data class ShareCode(
    @SerializedName("created_at")
    var createdAt: Long? = 0L,
    @SerializedName("expired_at")
    var expiresAt: Long? = 0L,
    @SerializedName("device")
    var deviceName: List<String>? = null,
    @SerializedName("nickname")
    var ownerNickName: String? = "",
    @SerializedName("user_id")
    var ownerUserId: Int? = 0
)
