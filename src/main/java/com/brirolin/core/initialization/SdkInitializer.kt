/*
 * Applies a configuration to global SDK state in one synchronized pass. It sets the application
 * context and logger, picks the environment, and configures hosts and hub. It then pushes channel,
 * package name, app id and language into the HTTP settings. When the protocol is agreed it also
 * requests the default remote host config, and finally registers the exception reporter with the
 * event tracker.
 */
package com.brirolin.core.initialization

import android.app.Application
import android.text.TextUtils
import com.brirolin.base.toolkit.AppContext
import com.brirolin.core.backend.service.environment.EnvManager
import com.brirolin.core.backend.service.environment.Env
import com.brirolin.core.backend.service.environment.HostConfig
import com.brirolin.core.backend.service.http.HttpConfigurations
import com.brirolin.core.trouble.shooting.logging.ExceptionLogReporter
import com.brirolin.core.trouble.shooting.logging.LogUploader
import com.tg.app.util.EventTracker
import com.tg.appcommon.android.TgLogger
import com.brirolin.module.camera.hub.CameraHub
import app.httplog.HttpLogInterceptor

/**
 * Sdk 初始化
 *
 */
object SdkInitializer {
    private const val TAG = "TGCore_"

    /**
     * initialize calls this itself when userProtocolAgreed is true, after hosts and hub are
     * configured.
     */
    @Deprecated("No need to invoke")
    @Synchronized
    fun initializeAfterAgreement(application: Application) {
        TgLogger.infoWithProcess(TAG, "[initializeAfterProtocolAgreed] ")
        HostConfig.requestRemoteConfigDefault()
    }

    @Synchronized
    fun initialize(configuration: SdkConfiguration) {

        // The logger is initialized before the first infoWithProcess call below.
        AppContext.application = configuration.application
        TgLogger.init(configuration.application)
        TgLogger.infoWithProcess(TAG, "[initialize] VERSION = 2023.0304.0855.8597")

        // A null env falls through to the let branch, so currentEnv is always set, with PRODUCT as
        // the default, before the hosts are configured.
        configuration.env?.apply {
            TgLogger.infoWithProcess(TAG, "[initialize] use custom Environment = $this")
            EnvManager.currentEnv = this
        } ?: let {
            TgLogger.infoWithProcess(TAG, "[initialize] use Environment PRODUCT as default")
            EnvManager.currentEnv = Env.PRODUCT
        }

        HostConfig.configureHosts()
        HostConfig.configureHub()

        HttpLogInterceptor.loadEnabled(configuration.application)

        CameraHub.getInstance().init(configuration.application)
        HttpConfigurations.getInstance()
            .setGoogleChannel(configuration.googleChannel)
        // build already replaces an empty package name, so this check only matters when the field
        // was cleared after build.
        if (!TextUtils.isEmpty(configuration.packageName))
            HttpConfigurations.getInstance()
                .setPackageName(configuration.packageName)

        HttpConfigurations.getInstance().setAppId(configuration.appId)
        HttpConfigurations.getInstance().setLanguage(configuration.language)

        LogUploader.enableDebugMode(configuration.debugEnabled)

        if (configuration.userProtocolAgreed)
            initializeAfterAgreement(configuration.application)

        EventTracker.setListener(ExceptionLogReporter)
    }
}
