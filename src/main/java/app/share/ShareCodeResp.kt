/*
 * Gson model whose single field holds the code returned by getShareCode.
 */
package app.share

import com.google.gson.annotations.SerializedName

data class ShareCodeResp(
    @SerializedName("code")
    var code: String? = "",
)
