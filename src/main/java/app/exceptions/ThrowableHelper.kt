/*
 * Extends Kotlin's internal PlatformImplementations, which is reachable only because visibility
 * errors are suppressed, and reads and attaches suppressed exceptions directly through Java's
 * Throwable.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.exceptions

import kotlin.internal.PlatformImplementations

open class ThrowableHelper : PlatformImplementations() {

    override fun getSuppressed(exception: Throwable): List<Throwable> {
        return exception.suppressed.asList()
    }

    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }

}
