package com.brirolin.core.device.manage.version

import com.google.gson.annotations.SerializedName

/**
 * Available version (target version) info
 */
data class AvailableVersion(

    /** Version number */
    @SerializedName("version") var version: String? = "",

    /** Download link */
    @SerializedName("download_link") var downloadUrl: String? = "",

    /** File size in bytes */
    @SerializedName("file_size") var fileSize: Long? = 0,

    /** MD5 hash string */
    @SerializedName("md5") var md5: String? = "",

    /** Upgrade description / content */
    @SerializedName("content") var upgradeDesc: String? = ""
)
