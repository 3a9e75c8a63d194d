/*
 * Gson model of the upgrade entry in a version-list response; each nullable property reads the
 * backend key named in its @SerializedName.
 */
package com.brirolin.core.device.manage.version

import com.google.gson.annotations.SerializedName

data class AvailableVersionOldApi (

    @SerializedName("version_no")
    var version: String? = "",

    @SerializedName("download_link")
    var downloadUrl: String? = "",

    @SerializedName("file_size")
    var fileSize: Long? = 0,

    @SerializedName("MD5")
    var md5: String? = "",

    @SerializedName("content")
    var upgradeDesc: String? = ""

)
