/*
 * Aliases the JDK CancellationException and adds private factories that attach a cause through
 * initCause.
 */
@file:JvmName("CancellationExceptionKt")

package coroutines.cancellation

import kotlin.SinceKotlin

@SinceKotlin("1.4")
typealias CancellationException = java.util.concurrent.CancellationException

// Builds a CancellationException that carries the given cause.
@SinceKotlin("1.4")
private inline fun CancellationException(cause: Throwable?): CancellationException =
    CancellationException(cause?.toString()).apply { initCause(cause) }

/**
 * Keeps the given message instead of deriving it from the cause.
 */
@SinceKotlin("1.4")
private inline fun CancellationException(message: String?, cause: Throwable?): CancellationException =
    CancellationException(message).apply { initCause(cause) }
