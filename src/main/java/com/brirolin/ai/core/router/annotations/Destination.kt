package com.brirolin.ai.core.router.annotations

/**
 * Marks an activity as the screen a router URL opens. Read at run time by Router, which looks at
 * the activities the manifest declares.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class Destination(val url: String, val description: String = "")
