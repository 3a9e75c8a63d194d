/*
 * Adds named regex group lookup and a platform random source on top of ThrowableHelper, so one
 * PlatformImplementations subclass carries all of these overrides.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package app.regex

import app.exceptions.ThrowableHelper
import app.random.DefaultRandom
import java.util.regex.MatchResult
import java.util.regex.Matcher
import kotlin.random.Random

open class RegexGroupFinder : ThrowableHelper() {

    override fun getMatchResultNamedGroup(matchResult: MatchResult, name: String): MatchGroup? {
        // Lookup by name needs java.util.regex.Matcher; any other MatchResult fails with this
        // exception.
        with (matchResult as? Matcher
            ?: throw UnsupportedOperationException("Retrieving groups by name is not supported on this platform.")) {
            // end is exclusive, so a group with start 3 and end 6 gives the inclusive range 3..5.
            val range = IntRange(start(name), end(name) - 1)
            // start is -1 when the group did not take part in the match
            return if (range.start >= 0) MatchGroup(group(name), range) else null
        }
    }

    override fun defaultPlatformRandom(): Random {
        return DefaultRandom()
    }
}
