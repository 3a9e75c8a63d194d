/*
 * Wraps the message category list that Gson reads from the JSON items key.
 */
package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

data class MessageCategoryByResp(
    @SerializedName("items")
    var categories: List<MessageCategory>? = null
)
