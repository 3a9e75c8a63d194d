/*
 * Holds the short-lived storage credentials and upload target returned by the log token request,
 * which LogUploader uses to build the OSS client and the bucket and key of the uploaded zip.
 */
package com.brirolin.core.trouble.shooting.logging

import com.google.gson.annotations.SerializedName

/**
 * SerializedName fixes each JSON key, so renaming a property leaves the wire format unchanged.
 */
internal data class CloudStorageToken(
    @SerializedName("from")
    val from: String? = null,
    @SerializedName(value = "endPoint")
    val endPoint: String? = null,
    @SerializedName(value = "AccessKeyId")
    val accessKeyId: String? = null,
    @SerializedName(value = "AccessKeySecret")
    val accessKeySecret: String? = null,
    @SerializedName(value = "SecurityToken")
    val securityToken: String? = null,
    @SerializedName(value = "Expiration")
    val expiration: String? = null,
    @SerializedName(value = "Expiration_int")
    val expirationTime: Int = 0,
    @SerializedName(value = "bucket")
    val bucket: String? = null,
    @SerializedName(value = "rootPath")
    val rootPath: String? = null,
    @SerializedName(value = "region_id")
    val regionId: String? = null,
)
