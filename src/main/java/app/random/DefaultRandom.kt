package app.random

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random

/**
 * A kotlin Random drawing from the calling thread's ThreadLocalRandom.
 */
class DefaultRandom : Random() {

    override fun nextBits(bitCount: Int): Int =
        ThreadLocalRandom.current().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}
