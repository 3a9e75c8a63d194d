/*
 * Gson model of one entry in the share list, mapping snake_case JSON keys to Kotlin fields; every
 * field is nullable and has a zero or empty default.
 */
package app.share

import com.google.gson.annotations.SerializedName

data class ShareInfo(
    @SerializedName("share_id")
    var shareId: Int? = 0,
    @SerializedName("share_time")
    var shareTime: String? = "",
    @SerializedName("share_type")
    var shareType: Int? = 0,
    @SerializedName("nickname")
    var nickName: String? = "",
    @SerializedName("user_id")
    var userId: Int? = 0,
) {
    companion object {
        const val SHARE_TYPE_0 = 0
        const val SHARE_TYPE_1 = 1
        const val SHARE_TYPE_2 = 2
    }
}
