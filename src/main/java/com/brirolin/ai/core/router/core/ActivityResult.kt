package com.brirolin.ai.core.router.core

import android.content.Intent

/**
 * ActivityResult 数据类，用于封装 startActivityForResult 的返回结果，
 * 包括请求码、结果码和返回的 Intent 数据。
 *
 * @property requestCode 请求码，用于标识请求来源。
 * @property resultCode 结果码，默认为 Int.MAX_VALUE。
 * @property data 返回的 Intent 数据，可为空。
 */
data class ActivityResult(
    val requestCode: Int,
    val resultCode: Int = Int.MAX_VALUE,
    val data: Intent? = null
)
