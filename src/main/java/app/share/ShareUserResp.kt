/*
 * Gson wrapper for the share list, read from the items key.
 */
package app.share

import com.google.gson.annotations.SerializedName

data class ShareUserResp(
    @SerializedName("items")
    var list: MutableList<ShareInfo>? = null,
)
