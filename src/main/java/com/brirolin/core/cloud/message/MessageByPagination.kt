/*
 * Holds one page of messages from a paged JSON response, together with the total count.
 */
package com.brirolin.core.cloud.message

import com.google.gson.annotations.SerializedName

data class MessageByPagination(
    @SerializedName("total")
    var total: Int? = 0,

    @SerializedName("items")
    var messages: List<Message>? = null
)
