/*
 * Gson wrapper for one response of recordings: a key string plus the record list, either of which
 * may be absent.
 */
package com.brirolin.core.media.source.impl.cloud

import com.google.gson.annotations.SerializedName
import com.brirolin.base.toolkit.NotProguard

@NotProguard
data class CloudRecordCollection(
    @SerializedName("des_key")
    var decryptKey: String? = "",

    @SerializedName("items")
    var events: List<CloudRecord>? = null
)
