/*
 * Reads, stores and switches the backend environment. The chosen Env name lives in a preference:
 * configure writes it and then calls HostConfig and RetrofitClient, and currentEnv reads it back
 * with PRODUCT as the fallback.
 */
package com.brirolin.core.backend.service.ep

import android.text.TextUtils
import app.httplog.HttpLogInterceptor
import com.brirolin.base.toolkit.AppContext
import com.brirolin.base.toolkit.PreferenceUtils
import com.brirolin.core.backend.service.environment.Env
import com.brirolin.core.backend.service.environment.HostConfig
import com.tg.appcommon.android.TgLogger
import api.RetrofitClient

object Environment {

    const val TAG = "_Environment_"

    /**
     * 是否为预发环境
     */
    fun setPreEnv(value: Boolean) {
        HostConfig.setPreEnv(value)
        // Request logging verbosity follows the pre-environment flag.
        HttpLogInterceptor.verbose = value
    }

    /**
     * 获取配置的环境
     */
    fun currentEnv(): Env {
        // Example: a stored name that matches no Env makes valueOf throw, which is logged and
        // turns into PRODUCT; an empty value skips parsing.
        val name = PreferenceUtils.getString(AppContext.application, "com.tg.app.SP_PRE_CHOSE_API_ENV", Env.PRODUCT.name)
        return try {
            if (TextUtils.isEmpty(name)) {
                Env.PRODUCT
            } else {
                Env.valueOf(name)
            }
        } catch (e: Throwable) {
            TgLogger.infoWithProcess(TAG, "[current] error while parse: $e")
            Env.PRODUCT
        }
    }

    /**
     * 配置环境，立刻生效
     */
    fun configure(env: Env) {
        TgLogger.infoWithProcess(TAG, "[configure] ")
        // Stored before the calls below, so any later currentEnv call returns env.
        PreferenceUtils.putString(AppContext.application, "com.tg.app.SP_PRE_CHOSE_API_ENV", env.name)
        HostConfig.configureAll()
        RetrofitClient.reset()
    }

}
