package app.guard

/**
 * Always throws UnsupportedOperationException when called
 * */
@Suppress("NOTHING_TO_INLINE", "unused", "UNUSED_PARAMETER")
private inline fun rejectUse(value: Any?): Unit {
    // The value is ignored, and being inline, the throw happens at each call site.
    throw UnsupportedOperationException("This function can only be used privately")
}
/**
 * Always throws UnsupportedOperationException when called
 * */
@Suppress("NOTHING_TO_INLINE", "unused", "UNUSED_PARAMETER")
private inline fun rejectAccess(value: Any?): Unit {
    throw UnsupportedOperationException("This function can only be used privately")
}
