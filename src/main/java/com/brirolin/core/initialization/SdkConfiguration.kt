/*
 * Holds the settings handed to SDK initialization and builds them through a fluent builder. Each
 * with method sets one builder field and returns the same builder, so calls chain. build copies
 * every field into a new configuration. The constructor is private, so the builder is the only way
 * to make one, though the fields stay mutable vars afterwards.
 */
package com.brirolin.core.initialization

import android.app.Application
import android.text.TextUtils
import com.brirolin.core.backend.service.environment.Env

/**
 * 配置
 */
class SdkConfiguration private constructor(val application: Application) {
    var appId = ""
    var packageName = ""
    var language = ""
    var country = ""
    /**
     * A null env means no custom environment was chosen; SdkInitializer then uses Env.PRODUCT.
     */
    var env: Env? = null
    var userProtocolAgreed = true
    var googleChannel = false
    var debugEnabled = false

    /**
     * Defaults: language "zh-cn", env null, userProtocolAgreed true, the other flags false and the
     * strings empty.
     */
    class SdkConfigurationBuilder(private val application: Application) {
        private var googleChannel = false
        private var debugEnabled = false
        private var env: Env? = null
        private var appId = ""
        private var language = DEFAULT_LANGUAGE
        private var country = ""
        private var packageName = ""
        private var userProtocolAgreed = true
        fun withPackageName(packageName: String): SdkConfigurationBuilder {
            this.packageName = packageName
            return this
        }

        fun withUserProtocolAgreed(userProtocolAgreed: Boolean): SdkConfigurationBuilder {
            this.userProtocolAgreed = userProtocolAgreed
            return this
        }

        fun withAppId(appId: String): SdkConfigurationBuilder {
            this.appId = appId
            return this
        }

        fun withEnv(env: Env): SdkConfigurationBuilder {
            this.env = env
            return this
        }

        fun withGoogleChannel(googleChannel: Boolean): SdkConfigurationBuilder {
            this.googleChannel = googleChannel
            return this
        }

        fun withCountry(country: String): SdkConfigurationBuilder {
            this.country = country
            return this
        }

        fun withDebugEnabled(enable: Boolean): SdkConfigurationBuilder {
            debugEnabled = enable
            return this
        }

        fun withLanguage(language: String): SdkConfigurationBuilder {
            this.language = language
            return this
        }

        fun build(): SdkConfiguration {
            val cfg = SdkConfiguration(application)
            cfg.appId = appId
            cfg.language = language
            cfg.country = country
            cfg.debugEnabled = debugEnabled
            cfg.env = env
            cfg.packageName = packageName
            // An empty or unset package name falls back to the application's own package name, so
            // a configuration built without withPackageName never carries an empty one.
            if (TextUtils.isEmpty(cfg.packageName))
                cfg.packageName = application.packageName

            cfg.userProtocolAgreed = userProtocolAgreed
            cfg.googleChannel = googleChannel
            return cfg
        }

        private companion object {
            const val DEFAULT_LANGUAGE = "zh-cn"
        }
    }
}
