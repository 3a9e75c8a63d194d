package com.brirolin.base.toolkit

import android.app.Application

/**
 * Holds the application for code that has no context of its own. SdkInitializer sets it first
 * thing at start.
 */
object AppContext {

    @JvmStatic
    lateinit var application: Application
}
